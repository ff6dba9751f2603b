package com.dorneRa.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.utils.Logger;

/**
 * Bluetooth LE link to the detector through UartService. connectBLE binds the service and
 * connects to the device in BTData; once the GATT services are discovered, notifications are
 * enabled and the link is reported connected (state 3). Escort packets are posted to the
 * RadarService handler by UartService itself; 32-byte frames of other detectors arrive here as
 * ACTION_DATA_AVAILABLE and go to PacketProcessing.
 */
public class BtBle {
    private static final String TAG = "BtBle";

    /**
     * Set while a connect call is under way; cleared when the link drops or is reset, so that the
     * next connectBLE connects again.
     */
    public static boolean connectInProgress = false;

    // BTManager makes a new BtBle for every connection setup, so the binding and the receiver are
    // shared by all instances and registered only once
    private static UartService mService = null;
    private static boolean mBound = false;
    private static boolean mReceiverRegistered = false;
    private final Context mContext;

    public BtBle() {
        mContext = CobraApplication.getAppContext();
    }

    private static final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            Logger.i(TAG, "onServiceConnected");
            mService = ((UartService.LocalBinder) rawBinder).getService();
            if (!mService.initialize()) {
                Logger.e(TAG, "Unable to initialize Bluetooth");
                connectInProgress = false;
                return;
            }
            connectDevice();
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            Logger.i(TAG, "onServiceDisconnected");
            mService = null;
            mBound = false;
        }
    };

    private static final BroadcastReceiver mUartStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (UartService.ACTION_GATT_CONNECTED.equals(action)) {
                Logger.i(TAG, "UART_CONNECT_MSG");
            } else if (UartService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                Logger.i(TAG, "UART services discovered");
                final UartService service = mService;
                if (service == null) {
                    return;
                }
                // enabling the notifications waits for the device, so it runs off the main thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (BTData.isEscortDevice()) {
                            service.enableTXNotificationEscort();
                        } else {
                            service.enableTXNotificationCobra();
                        }
                        BTManager.setState(3);
                    }
                }, "BtBle enable notification").start();
            } else if (UartService.ACTION_GATT_DISCONNECTED.equals(action)) {
                Logger.i(TAG, "UART_DISCONNECT_MSG");
                connectInProgress = false;
                if (mService != null) {
                    mService.close();
                }
                BTManager.setConnectionLost();
            } else if (UartService.ACTION_DATA_AVAILABLE.equals(action)) {
                byte[] data = intent.getByteArrayExtra(UartService.EXTRA_DATA);
                if (data != null && !BTData.isEscortDevice()) {
                    PacketProcessing.getInstance().receiveNew(data.clone());
                }
            } else if (UartService.DEVICE_DOES_NOT_SUPPORT_UART.equals(action)) {
                Logger.e(TAG, "Device doesn't support UART. Disconnecting");
                if (mService != null) {
                    mService.disconnect();
                }
            }
        }
    };

    public void connectBLE() {
        Logger.i(TAG, "connectBLE");
        if (connectInProgress) {
            Logger.i(TAG, "connect already called");
            return;
        }
        connectInProgress = true;
        if (!mReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(UartService.ACTION_GATT_CONNECTED);
            intentFilter.addAction(UartService.ACTION_GATT_DISCONNECTED);
            intentFilter.addAction(UartService.ACTION_GATT_SERVICES_DISCOVERED);
            intentFilter.addAction(UartService.ACTION_DATA_AVAILABLE);
            intentFilter.addAction(UartService.DEVICE_DOES_NOT_SUPPORT_UART);
            LocalBroadcastManager.getInstance(mContext)
                    .registerReceiver(mUartStatusChangeReceiver, intentFilter);
            mReceiverRegistered = true;
        }
        if (mService != null) {
            connectDevice();
        } else if (!mBound) {
            Intent bindIntent = new Intent(mContext, UartService.class);
            mBound = mContext.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            if (!mBound) {
                Logger.e(TAG, "UartService bind failed");
                connectInProgress = false;
            }
        }
    }

    private static void connectDevice() {
        BluetoothDevice device = BTData.getBtDevice();
        if (device == null || !mService.connect(device.getAddress())) {
            Logger.e(TAG, "connect failed");
            connectInProgress = false;
        }
    }

    public void sendTxData(byte[] data) {
        if (mService == null) {
            Logger.e(TAG, "sendTxData: UartService not bound");
            return;
        }
        mService.writeRXCharacteristic(data);
    }

    /**
     * Drops the GATT link. With AutoReconnectProtocol set (service teardown) the receiver and the
     * UartService binding are released as well; otherwise they stay for the next connectBLE.
     */
    public void stop(boolean AutoReconnectProtocol) {
        Logger.i(TAG, "stop " + AutoReconnectProtocol);
        connectInProgress = false;
        if (mService != null) {
            mService.disconnect();
            mService.close();
        }
        if (AutoReconnectProtocol) {
            if (mReceiverRegistered) {
                LocalBroadcastManager.getInstance(mContext)
                        .unregisterReceiver(mUartStatusChangeReceiver);
                mReceiverRegistered = false;
            }
            if (mBound) {
                try {
                    mContext.unbindService(mServiceConnection);
                } catch (IllegalArgumentException e) {
                    Logger.e(TAG, "unbindService " + e.getMessage());
                }
                mBound = false;
            }
            mService = null;
        }
    }
}
