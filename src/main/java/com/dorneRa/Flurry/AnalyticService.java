/*
 * Receives analytics requests as Intent extras and forwards them to FlurryManager.postParams on
 * the IntentService worker thread, so callers never touch the Flurry SDK on their own thread.
 */
package com.dorneRa.Flurry;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import com.dorneRa.Helper.NotificationCreator;
import com.dorneRa.utils.Logger;

import java.util.HashMap;

public class AnalyticService extends IntentService {
    private static final String TAG = "AnalyticService";

    public AnalyticService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // On Android O and later FlurryManager starts this service with startForegroundService,
        // and the platform requires startForeground to be called soon after or the app is stopped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
        }

        if (intent != null) {
            String eventType = intent.getStringExtra(FlurryManager.FLURRY_EVENT);
            HashMap<String, String> parameters = (HashMap<String, String>) intent.getSerializableExtra(FlurryManager.FLURRY_PARAMS);
            boolean listenEndEvent = intent.getBooleanExtra(FlurryManager.FLURRY_LISTEN_END_EVENT, false);

            if (eventType != null && parameters != null) {
                Logger.i(TAG, "User Type is" + parameters);
                FlurryManager.postParams(eventType, parameters, listenEndEvent);
            }
        }
    }
}
