/*
 * Stand-in for com.avacata.reachability.ReachabilityManager (the maker's own helper library, not
 * published): watches the network and the threat server and reports changes as local broadcasts
 * NOTIF_ONLINE / NOTIF_OFFLINE and NOTIF_SERVER_AVAILABLE / NOTIF_SERVER_UNAVAILABLE. It has no
 * setup call, so it uses the app's context and the app's server address (ExternalParameter).
 */
package com.avacata.reachability;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.utils.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReachabilityManager {
    private static final String TAG = "ReachabilityManager";
    private static final int SERVER_TIMEOUT = 10000;
    private static ReachabilityManager instance;

    private Context context;
    private ConnectivityManager connectivityManager;
    private final ExecutorService serverCheckExecutor = Executors.newSingleThreadExecutor();
    private boolean monitoring = false;

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            networkChanged(true);
        }

        @Override
        public void onLost(Network network) {
            networkChanged(isNetworkConnected());
        }
    };

    public static synchronized ReachabilityManager sharedInstance() {
        if (instance == null) {
            instance = new ReachabilityManager();
        }
        return instance;
    }

    public synchronized void initialize() {
        context = CobraApplication.getAppContext();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Reports the present state at once, then every network change until stopMonitoring.
     */
    public synchronized void startMonitoring() {
        if (connectivityManager == null) {
            initialize();
        }
        if (monitoring || connectivityManager == null) {
            return;
        }
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
        monitoring = true;
        networkChanged(isNetworkConnected());
    }

    public synchronized void stopMonitoring() {
        if (!monitoring) {
            return;
        }
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (IllegalArgumentException e) {
            Logger.d(TAG, "stopMonitoring: callback was not registered");
        }
        monitoring = false;
    }

    private boolean isNetworkConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void networkChanged(boolean online) {
        Logger.d(TAG, "online " + online);
        send(online ? "NOTIF_ONLINE" : "NOTIF_OFFLINE");
        if (!online) {
            send("NOTIF_SERVER_UNAVAILABLE");
            return;
        }
        serverCheckExecutor.execute(new Runnable() {
            @Override
            public void run() {
                send(isServerReachable() ? "NOTIF_SERVER_AVAILABLE" : "NOTIF_SERVER_UNAVAILABLE");
            }
        });
    }

    /**
     * The server counts as reachable when it answers a HEAD request with any HTTP status.
     */
    private boolean isServerReachable() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ExternalParameter.getserverURL()).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(SERVER_TIMEOUT);
            connection.setReadTimeout(SERVER_TIMEOUT);
            return connection.getResponseCode() > 0;
        } catch (Exception e) {
            Logger.d(TAG, "server not reachable: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void send(String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
