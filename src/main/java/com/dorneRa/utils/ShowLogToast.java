package com.dorneRa.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short-hands for a toast and a debug log line.
 */
public class ShowLogToast {
    private static final String TAG = "ShowLogToast";

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void ShowToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void ShowLog(String message) {
        Logger.d(TAG, message);
    }
}
