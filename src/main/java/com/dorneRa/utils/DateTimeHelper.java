package com.dorneRa.utils;

import android.content.res.Resources;
import android.util.Log;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateTimeHelper {
    private static final String TAG = "DateTimeHelper";
    private static final int HOURS_IN_DAY = 24;
    private static final int MINUTES_IN_HOUR = 60;
    private static final int SECONDS_IN_MINUTE = 60;
    private static final int MILLIS_IN_SECOND = 1000;
    private static final int HALF_DAY = HOURS_IN_DAY / 2;
    private static final int HALF_HOUR = MINUTES_IN_HOUR / 2;

    /**
     * Despite the names, these two values hold seconds: 30 and 365 days respectively.
     */
    public static long lMilliSecondsinMonth =  (30 *  86400); // seconds
    public static long lMilliSecondsinYear =  (365 *  86400); // seconds
    /**
     * Method to convert the date time string received from messages to the long representation of the time.
     * This method should create the long time stamps for us that are "Year, Month, Date, Hour, Minutes, Seconds"
     *
     * @param strDateTime
     *
     * @return dateTime
     */
    public static long convertDateTimeStringToLongDateTime(String strDateTime)
    {
        // Example: 2014.12.07-13:28:22

        int iYear = 0;
        int iMonth = 0;
        int iDay = 0;
        int iHours = 0;
        int iMinutes = 0;
        int iSeconds = 0;

        // All '.', '-' and ':' characters are stripped, leaving "yyyyMMddHHmmss". For example,
        // "2014.12.07-13:28:22" becomes "20141207132822". Any string shorter than 14 characters
        // after stripping throws an exception.
        strDateTime = strDateTime.replace(".", "");
        strDateTime = strDateTime.replace("-", "");
        strDateTime = strDateTime.replace(":", "");

        iYear = Integer.parseInt(strDateTime.substring(0,4));
        iMonth = Integer.parseInt(strDateTime.substring(4,6)) - 1/* Java months start at 0 */;
        iDay = Integer.parseInt(strDateTime.substring(6,8));
        iHours = Integer.parseInt(strDateTime.substring(8,10));
        iMinutes = Integer.parseInt(strDateTime.substring(10,12));
        iSeconds = Integer.parseInt(strDateTime.substring(12,14));

        // The fields are read as GMT. MILLISECOND is cleared because set() does not reset it, and
        // leaving it would carry over the current milliseconds.
        Calendar calendar = new GregorianCalendar( TimeZone.getTimeZone( "GMT" ) );
        calendar.set(iYear, iMonth, iDay, iHours, iMinutes, iSeconds);
        calendar.set( Calendar.MILLISECOND, 0 );
        return calendar.getTimeInMillis();
    }

    /**
     * Should convert the timestamp in milliseconds passed to the formatted time
     * @param fTimeStamp
     *
     * @param bIsTZ boolean to know if UTC time zone is used or not
     */
    public static String convertFloatMSValuetoFormattedStringDateTime(long fTimeStamp, boolean bIsTZ)
    {
        // Without bIsTZ, the output uses the device's default time zone.
        SimpleDateFormat dt = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
        if (bIsTZ) {
            dt.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        return dt.format((new Date(fTimeStamp)));
    }

    /**
     * Method that takes a {@link Date} object as a long time stamp and returns a formatted {@link String}
     * @param timestamp
     * @return time since passed {@link Date}
     */
    public static String timeSince(long timestamp) {
        Resources res = CobraApplication.appContext.getResources();
        long difference = System.currentTimeMillis() - timestamp;
        String message = "";
        Log.e(TAG, "timeSince: "+timestamp );
        Log.e(TAG, "timeSince: "+difference );

        // The cutoffs are 30 minutes (1,800,000 ms) and 12 hours (43,200,000 ms). Units round to
        // the nearest whole number, so 90 seconds shows as 2 minutes.
        if (difference < 1800000L) {    // less then 30 minutes
            int minutes = Math.round(difference / 60000.0F);   // convert to minutes
            if (minutes == 1) {
                message = res.getString(R.string.about_one_minute_ago);
            }
            else if (minutes > 1) {
                message = String.format(res.getString(R.string.about_x_minutes_ago), minutes);
            }
            else {
                // A timestamp in the future gives a negative difference, which is clamped to 0
                // minutes.
                if (minutes < 0) {
                    minutes = 0;
                }
                message = String.format(res.getString(R.string.about_x_minute_ago), minutes);
            }
        }
        else if (difference < 43200000L) {    // less than 12 hours
            // The hours value is at least 1 here, because the difference is already 30 minutes or
            // more.
            int hours = Math.round(difference / 3.6E06F);   // convert to hours
            if (hours == 1) {
                message = res.getString(R.string.about_one_hour_ago);
            }
            else if (hours > 1) {
                message = String.format(res.getString(R.string.about_x_hours_ago), hours);
            }
            else {
                message = String.format(res.getString(R.string.about_x_hour_ago), hours);
            }
        }
        else {                                              // more than or equal to 12 hours
            int days = Math.round(difference / 8.64E07F);     // convert to days
            if (days == 1) {
                message = res.getString(R.string.about_one_day_ago);
            }
            else if (days > 1) {
                message = String.format(res.getString(R.string.about_x_days_ago), days);
            }
            else {
                message = String.format(res.getString(R.string.about_x_day_ago), days);
            }
        }

        return message;
    }
    /**
     * Same bands as timeSince, but with short strings where the count is placed before a fixed
     * suffix.
     */
    public static String timetoSince(long timestamp) {
        Resources res = CobraApplication.appContext.getResources();
        long difference = System.currentTimeMillis() - timestamp;
        String message = "";

        if (difference < 1800000L) {    // less then 30 minutes
            int minutes = Math.round(difference / 60000.0F);   // convert to minutes
            if (minutes <= 1) {
                message = res.getString(R.string.min_ago);
            }
            else {
                message = String.valueOf(minutes)+" "+String.format(res.getString(R.string.minutes_ago));
            }
        }
        else if (difference < 43200000L) {    // less than 12 hours
            int hours = Math.round(difference / 3.6E06F);   // convert to hours
            if (hours <= 1) {
                message = res.getString(R.string.one_hour_ago);
            }
            else {
                message = String.valueOf(hours) + " " + String.format(res.getString(R.string.hours_ago));
            }
        }
        else {                                              // more than or equal to 12 hours
            int days = Math.round(difference / 8.64E07F);     // convert to days
            if (days <= 1) {
                message = res.getString(R.string.day_ago);
            }
            else {
                message = String.valueOf(days) + " " + String.format(res.getString(R.string.days_ago));
            }
        }

        return message;
    }
    /**
     * <p>Method that takes the number of specified days to determine if the {@link Long} milliseconds time stamp passed has elapsed</p>
     *
     * @param timestamp
     * @param durationInDays
     * @return true if the duration has already elapsed or false if the duration has not yet elapsed
     */
    public static boolean hasDurationElapsed(Long timestamp, int durationInDays) {
        // The 24L literal makes the product a long, so large day counts do not overflow an int. A
        // null timestamp throws when it is unboxed.
        long duration = durationInDays * 24L * 60 * 60 * 1000;
        return (System.currentTimeMillis() - timestamp) >= duration;
    }
    public static String getTimeStamp()
    {
        String strTimeSec = "" + System.currentTimeMillis() / 1000;
        return strTimeSec;
    }
    /**
     * startTime is in epoch seconds, not millis. The window is 30 days. Returns whole days left,
     * with 0 in the last partial day, and -1 when the window has ended or startTime is 0.
     */
    public static int getDaysRemainingToConnectDetector(long startTime) {

        if (startTime == 0) return -1;
        long remainingTime = 0;

        {
            remainingTime = ((startTime + 30*24*3600) - System.currentTimeMillis()/1000);
            if (remainingTime > 0) {
               return (int)(remainingTime /(3600*24));

            } else {
                return -1;
            }
        }
    }

    public static boolean is4MonthPassed(long startTime) {
            if (startTime==0) return true;
            // The value is negative days since startTime (in seconds). Below -120, roughly four
            // months have passed. A startTime of 0 counts as passed.
            int dayremain = (int)((startTime - System.currentTimeMillis()/1000)/(3600*24));
        Logger.e(TAG,"start20MinuteHandler: "+dayremain);
            if (dayremain < -120) /*4 months have passed*/ {
                return true;
            } else {
                return false;
            }

    }
}
