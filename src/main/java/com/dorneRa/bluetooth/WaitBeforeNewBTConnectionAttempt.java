package com.dorneRa.bluetooth;

import android.os.AsyncTask;

import com.dorneRa.utils.Logger;

/**
 * Delayed reconnect: sleeps for BTManager.sleepDuration milliseconds in the background, then
 * starts a new RFCOMM connect attempt on the main thread unless stopTask was called meanwhile.
 */
public class WaitBeforeNewBTConnectionAttempt extends AsyncTask<Void, Void, Boolean> {
    public static final String TAG = "WaitBeforeNewBTConnectionAttempt";

    private volatile boolean stopped = false;

    @Override
    protected Boolean doInBackground(Void... params) {
        Thread.currentThread().setName("Wait Before New BT Connection Attempt");
        long sleep = BTManager.sleepDuration.get();
        Logger.i(TAG, "sleep " + sleep + "ms");
        try {
            Thread.sleep(sleep);
        } catch (InterruptedException e) {
            return false;
        }
        return !stopped;
    }

    @Override
    protected void onPostExecute(Boolean connect) {
        if (connect != null && connect && !stopped) {
            Logger.i(TAG, "connectSPP");
            BTManager.connectSPP();
        }
    }

    public void stopTask() {
        stopped = true;
        this.cancel(true);
    }
}
