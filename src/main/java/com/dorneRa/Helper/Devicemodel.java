package com.dorneRa.Helper;

import android.bluetooth.BluetoothDevice;

/**
 * A row of the Bluetooth device list: the device, its connection state and its row type (paired
 * or other device).
 */
public class Devicemodel {
    private final BluetoothDevice btdevice;
    private final int state;
    private final int type;

    public Devicemodel(BluetoothDevice btdevice, int state, int type) {
        this.btdevice = btdevice;
        this.state = state;
        this.type = type;
    }

    public BluetoothDevice getBtdevice() {
        return btdevice;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }
}
