package com.dorneRa.utils;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * A BroadcastReceiver that can be unregistered whether or not it was ever registered.
 */
public abstract class SafeBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "SafeBroadcastReceiver";

    /**
     * Unregisters this receiver from context; a receiver that is not registered there is only
     * logged.
     */
    public void unregister(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            Logger.d(TAG, "unregister: receiver was not registered");
        }
    }
}
