package com.dorneRa.Helper;

/**
 * Told by a TaskCompleteListener when a device search ends and when a connection is started.
 */
public interface TaskCompleteObserver {
    void onDeviceFound(boolean isFound);

    void onConnectionCall();
}
