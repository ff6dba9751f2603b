package com.dorneRa.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.NetworkHelper;

/**
 * Receives CONNECTIVITY_ACTION. When the network comes back, the server commands that waited
 * offline are sent: the threat server queue and the queued alert history votes.
 */
public class networkChangeListner extends BroadcastReceiver {
    private static final String TAG = "networkChangeListner";

    public networkChangeListner() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = NetworkHelper.isNetworkAvailable();
        Logger.d(TAG, "network available " + available);
        if (available) {
            TLTServerHelper.getInstance().executecmd();
            AlertHistoryDb.sendqueueCall();
        }
    }
}
