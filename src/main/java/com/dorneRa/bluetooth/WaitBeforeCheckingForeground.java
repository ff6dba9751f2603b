package com.dorneRa.bluetooth;

import android.os.AsyncTask;

import com.dorneRa.CobraApplication;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

/**
 * Started when the app may have left the foreground. Moving from one screen to the next also
 * passes through the background for a moment, so the state is checked again after a delay: if
 * the app is still not in the foreground it is marked as permanently in the background, and with
 * the background activity setting off it also goes into power save mode.
 */
public class WaitBeforeCheckingForeground extends AsyncTask<Void, Void, Boolean> {
    public static final String TAG = "WaitBeforeCheckingForeground";

    private static final long WAIT_BEFORE_CHECKING_MS = 5000;

    private volatile boolean stopped = false;

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Thread.sleep(WAIT_BEFORE_CHECKING_MS);
        } catch (InterruptedException e) {
            return false;
        }
        return !stopped;
    }

    @Override
    protected void onPostExecute(Boolean check) {
        if (check == null || !check || stopped) {
            return;
        }
        CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
        if (!mainApp.isAppInForeground.get()) {
            Logger.i(TAG, "app is in background");
            mainApp.isAppInBackgroundPermanently.set(true);
            if (PersistentStoreHelper.getNonDetectorSetting(
                    ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name()) != 111) {
                mainApp.switchPowerSaveMode(false);
            }
        }
    }

    public void stopTask() {
        stopped = true;
        this.cancel(true);
    }
}
