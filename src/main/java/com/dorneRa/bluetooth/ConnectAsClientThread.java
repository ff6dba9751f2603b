/*
 * Opens a Bluetooth RFCOMM client connection to the device in BTData as an AsyncTask and reports
 * the result to BTManager. The constructor builds an insecure service-record socket through
 * reflection and stops discovery. doInBackground then blocks on connect, and on IOException it
 * retries on channel 1. connectedOK carries the outcome to onPostExecute, which either passes the
 * socket to BTManager.connected or closes it and calls onConnectFailed.
 */
package com.dorneRa.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import com.dorneRa.CobraApplication;
import com.dorneRa.utils.Logger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConnectAsClientThread extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "ConnectAsClientThread";

    /**
     * Fixed UUID passed to the service-record socket factory in the constructor.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private CobraApplication mainApp = null;


    private BluetoothAdapter mAdapter = null;
    boolean connectflag = false;

    private BluetoothSocket mmSocket = null;
    private AtomicBoolean isAdapterEnabled = new AtomicBoolean(false);
    /**
     * Starts true; doInBackground resets it on each run and clears it on any failure, and
     * onPostExecute reads it on the main thread.
     */
    AtomicBoolean connectedOK = new AtomicBoolean(true);

    public ConnectAsClientThread() {
        mainApp = (CobraApplication) CobraApplication.getAppContext();
        BluetoothSocket tmpsocket = null;
        mAdapter = BluetoothAdapter.getDefaultAdapter();

        try {
            Logger.i(TAG, "Creating RFCOMM Connect socket");
            // BTData.getBtDevice() must be non-null here, since the surrounding block catches only
            // SecurityException and IllegalArgumentException.
            BTManager.saveaddress(BTData.getBtDevice().getAddress());
            Method m = null;

            try {
                m = BTData.getBtDevice().getClass().getMethod("createInsecureRfcommSocketToServiceRecord", new Class[]{UUID.class});
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            try {
                // If invoke throws, tmpsocket stays null, and doInBackground then reports failure
                // because mmSocket is null.
                tmpsocket = (BluetoothSocket) m.invoke(BTData.getBtDevice(), MY_UUID);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        mmSocket = tmpsocket;
        mAdapter.cancelDiscovery();

        // Snapshot of the adapter state; doInBackground skips connecting if the adapter was off at
        // construction.
        isAdapterEnabled.set(mAdapter.isEnabled());
    }

    protected void onPostExecute(Void connected) {
        Logger.i(TAG, "onPostExecute");

        // Cleared on both the success and failure paths.
        BTManager.connectflag = false;


        // Success still needs a socket and a device; otherwise this falls through to the failure
        // branch.
        if (connectedOK.get()) {
            if (this.mmSocket != null && BTData.getBtDevice() != null) {
                BTManager.getInstance().connected(mmSocket);
            } else connectedOK.set(false);


        }

        if (!connectedOK.get()) {
            Logger.i(TAG, "reconnect..");
            killBluetoothSocket();
            BTManager.getInstance().onConnectFailed();
        }


    }

    /**
     * Runs instead of onPostExecute, so onConnectFailed is not called when the task is cancelled.
     * It closes the socket, which the fallback below may have connected after stopTask.
     */
    protected void onCancelled() {
        Logger.i(TAG, "onCancelled");
        connectedOK.set(false);
        killBluetoothSocket();
        this.cancel(true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Thread.currentThread().setName("Connect As Client Thread");
        Logger.i(TAG, "doInBackground");
        boolean useFallback = false;
        connectedOK.set(true);
        if (isAdapterEnabled.get()) {
            if (mmSocket != null) {
                Logger.i(TAG, "Connect blocking call");

                try {
                    BTManager.startthread();
                    // This is a blocking call
                    mmSocket.connect();
                } catch (IOException e) {
                    useFallback = true;
                }

                // Retry on RFCOMM channel 1 when the service record connect fails
                if (useFallback == true)
                    try {
                        // Any exception here, from reflection or from connect, marks failure;
                        // whatever socket mmSocket then holds is closed by killBluetoothSocket in
                        // onPostExecute.
                        Method m = BTData.getBtDevice().getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                        mmSocket = (BluetoothSocket) m.invoke(BTData.getBtDevice(), Integer.valueOf(1));
                        mmSocket.connect();
                        connectedOK.set(true);
                    } catch (Exception exc) {
                        connectedOK.set(false);
                    }
            } else connectedOK.set(false);
        } else connectedOK.set(false);
        return null;
    }

    /**
     * Synchronized so that stopTask, onPostExecute and onCancelled do not close the socket twice,
     * although doInBackground assigns mmSocket without this lock.
     */
    private synchronized void killBluetoothSocket() {
        Logger.i(TAG, "killBluetoothSocket");
        try {
            if (this.mmSocket != null) {
                this.mmSocket.close();
                // Nulling after close makes repeated calls harmless.
                this.mmSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopTask() {
        // Closing first makes a blocking connect() on the worker thread throw IOException;
        // cancel(true) then routes completion to onCancelled instead of onPostExecute.
        killBluetoothSocket();
        this.cancel(true);
    }


}
