package com.dorneRa.utils;

import android.util.Log;

/**
 * The app's log front: every call goes to android.util.Log under the caller's tag.
 */
public class Logger {

    /** Debug output (and the map's debug view): off, the app as its users run it is not a debug build. */
    private static final boolean DEBUG = false;
    /** The logging (test) build's switch; this build is not one. */
    private static final boolean LOGGING_ON = false;

    public static boolean isDebug() {
        return DEBUG;
    }

    public static boolean isLoggingOn() {
        return LOGGING_ON;
    }

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        if (DEBUG) Log.v(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /** An error that is always logged, whatever the build. */
    public static void eS(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
