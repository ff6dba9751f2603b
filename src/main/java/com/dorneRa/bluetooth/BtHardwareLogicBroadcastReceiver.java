package com.dorneRa.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorneRa.utils.BluetoothDeviceManager;
import com.dorneRa.utils.Logger;

/**
 * Follows the phone's Bluetooth hardware for the classic (SPP) link: when the adapter goes off
 * the link is stopped; when the adapter comes back on, or an eligible detector has just been
 * bonded, the connection is set up again.
 */
public class BtHardwareLogicBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "BtHardwareLogicBroadcastReceiver";

    private final Context mContext;

    public BtHardwareLogicBroadcastReceiver(Context context) {
        mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            Logger.i(TAG, "adapter state " + state);
            if (state == BluetoothAdapter.STATE_OFF) {
                BTManager.stop(false);
            } else if (state == BluetoothAdapter.STATE_ON) {
                reconnect();
            }
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                    BluetoothDevice.BOND_NONE);
            Logger.i(TAG, "bond state " + bondState);
            if (bondState == BluetoothDevice.BOND_BONDED && device != null
                    && device.getName() != null
                    && BTData.isEligibleDevice(device.getName().toLowerCase())) {
                reconnect();
            }
        }
    }

    private void reconnect() {
        if (BTData.isDeviceConnected()) {
            return;
        }
        Logger.w("BTEDiver", "104. Reset Bluetooth: BtHardwareLogicBroadcastReceiver");
        BTManager.getInstance();
        BTManager.resetBTDeviceAndStartBluetoothConnection(true);
        BluetoothDeviceManager.getDefaultManager().scanEligibleDevicesAppStartUp();
    }
}
