package com.dorneRa.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for the alert history list.
 */
public class timeHelper {
    private static final String TAG = "timeHelper";

    /**
     * Turns a time in epoch milliseconds, as text, into the day header of the alert history,
     * e.g. "Mon, Jan 06, 2025", in the device's time zone. Text that is not a number gives "".
     */
    public static String convertSimpleDayFormat(String epochMillis) {
        try {
            long millis = Long.parseLong(epochMillis.trim());
            return new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.getDefault()).format(new Date(millis));
        } catch (Exception e) {
            Logger.e(TAG, "convertSimpleDayFormat: " + epochMillis);
            return "";
        }
    }
}
