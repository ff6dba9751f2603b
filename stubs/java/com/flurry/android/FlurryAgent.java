/*
 * Stand-in for com.flurry.android.FlurryAgent (Flurry analytics SDK). There is no analytics
 * service here: events are written to the log, and timed events are kept in memory until ended.
 */
package com.flurry.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private static final Map<String, Long> timedEventStarts = new HashMap<String, Long>();
    private static String userId;

    private FlurryAgent() {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        logEvent(eventId, parameters, false);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        if (timed) {
            synchronized (timedEventStarts) {
                timedEventStarts.put(eventId, System.currentTimeMillis());
            }
        }
        Log.i(TAG, "event " + eventId + (timed ? " (timed)" : "") + " " + parameters + " user " + userId);
    }

    public static void endTimedEvent(String eventId) {
        Long start;
        synchronized (timedEventStarts) {
            start = timedEventStarts.remove(eventId);
        }
        if (start != null) {
            Log.i(TAG, "event " + eventId + " ended after " + (System.currentTimeMillis() - start) + " ms");
        }
    }

    public static void setUserId(String id) {
        userId = id;
    }
}
