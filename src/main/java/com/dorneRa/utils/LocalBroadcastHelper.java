/*
 * Sends an Intent through LocalBroadcastManager after a delay, using a new java.util.Timer on each
 * call. The timer's background thread fires once, then cancels its timer.
 */
package com.dorneRa.utils;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;

import java.util.Timer;
import java.util.TimerTask;

public class LocalBroadcastHelper {
    private static String TAG = "LocalBroadcastHelper";

    public static void sendDelayedLocalBroadcast(final int durationInMilliseconds, final Intent intent) {
        final CobraApplication mainApp = (CobraApplication)CobraApplication.getAppContext();
        Logger.i(TAG, String.format("send %d ms delayed broadcast(%s) START", durationInMilliseconds, intent.getAction()));
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.i(TAG, String.format("send %d ms delayed broadcast(%s) SEND", durationInMilliseconds, intent.getAction()));
                LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);
                // Cancelling ends the Timer's thread; without it, each call would leave an idle
                // thread behind.
                t.cancel();
            }
        }, durationInMilliseconds);
    }
}
