/*
 * Static, process-wide Bluetooth state: a thread-safe connected flag, the current device and a
 * separate pairing device. Helpers classify the current device or a given name. They lowercase the
 * name and match it as a substring against name lists in ConstantCodes, usually after removing
 * whitespace. Queries on the device catch their exceptions and fall back to false or
 * DEVICE_TYPE_UNKNOWN.
 */
package com.dorneRa.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.dorneRa.CobraApplication;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.BluetoothDeviceManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class BTData {

    /**
     * These match Android's BluetoothDevice type values (0 to 3), so they compare directly with
     * what getBtDeviceType returns from getType().
     */
    public static int DEVICE_TYPE_UNKNOWN = 0;
    public static int DEVICE_TYPE_CLASSIC = 1;
    public static int DEVICE_TYPE_LE = 2;
    public static int DEVICE_TYPE_DUAL = 3;

    /**
     * AtomicBoolean lets timer threads and the broadcast receiver read and write the flag without
     * extra locking.
     */
    private static AtomicBoolean isDeviceConnected = new AtomicBoolean(false);

    private static final String TAG = "BTData";

    private static BluetoothDevice btDevice = null;
    static BluetoothDevice pairingDevice;


    public static boolean isDeviceConnected() {
        return isDeviceConnected.get();
    }


    public static void setDeviceConnected(boolean isdeviceConnected) {

        if (isDeviceConnected.get() == true && isdeviceConnected == false) {
            CobraApplication appContext = (CobraApplication) CobraApplication.getAppContext();
            try {
                BTData.getBtDevice().getName();
            } catch (Exception ex) {
            }
        }

        // Stored whatever the previous value was; the check above only reads the old value before
        // it is replaced.
        isDeviceConnected.set(isdeviceConnected);
    }

    /**
     * Example: a connected device whose name contains "drive hd" gives false, and a disconnected
     * device always gives false.
     */
    public static boolean isDeviceWithAutomaticSubscriptionConnected() {
        boolean retVal = isDeviceConnected();

        if (retVal) {
            if (BTData.isDriveHdDevice()) {
                retVal = false;
            }
        }

        return retVal;
    }

    /**
     * A BLE device always gives false; otherwise the result is true only when the stored
     * AUTO_LAUNCH_SETTING equals 111.
     */
    public static boolean getAutoConnectViaBluetooth() {
        boolean retVal = false;
        if (!BTManager.isBleDevice()) {
            if (PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name()) ==
                    111) {
                Logger.w("BTEDiver", "AutoConnect is ON");
                retVal = true;
            }
        }

        return retVal;
    }

    public static BluetoothDevice getBtDevice() {
        return btDevice;
    }

    public static void setBtDevice(BluetoothDevice btDevice) {
        BTData.btDevice = btDevice;
    }

    public static boolean isDriveHdOrCBRadioDevice()
    {
        return isDriveHdDevice() || isCBRadioDevice();
    }


    /**
     * The match is a case-insensitive substring test on the device name. Any exception, such as
     * one from a null name, leaves the result false.
     */
    public static boolean isDriveHdDevice() {

        boolean bisDriveHdDevice = false;

        try {

            if ((BTData.btDevice != null) && (BTData.btDevice.getName().toLowerCase().contains("drive hd"))) {
                bisDriveHdDevice = true;
            }
        } catch (Exception exe) {

        }

        return bisDriveHdDevice;
    }
    public static boolean isCBRadioDevice() {

        boolean isCBRadioDevice = false;

        try {

            if ((BTData.btDevice != null) && (BTData.btDevice.getName().toLowerCase().contains("29lx max"))) {
                isCBRadioDevice = true;
            }
        } catch (Exception exe) {

        }

        return isCBRadioDevice;
    }

    /**
     * getType() failures go to the inner catch for NoSuchMethodError, which is an Error and not an
     * Exception. All such cases, and a null device, yield DEVICE_TYPE_UNKNOWN.
     */
    public static int getBtDeviceType() {
        int retVal = DEVICE_TYPE_UNKNOWN;


        try {
            BluetoothDevice bluetoothDevice = getBtDevice();
            if (bluetoothDevice != null) {


                try {
                    retVal = bluetoothDevice.getType();
                } catch (NoSuchMethodError er) {

                }

            }
        } catch (Exception ex) {

        }
        return retVal;
    }

    /**
     * Reads a flag kept by UartService instead of matching names like the overload below does.
     */
    public static boolean isEscortDevice() {
        return UartService.isIsEscortflag();
    }

    /**
     * Both sides are lowercased with whitespace removed, so "Device X 1" matches an entry
     * "devicex1". The loop keeps scanning after a hit, and null gives false.
     */
    public static boolean isEscortDevice(String deviceName) {
        boolean isEscortDevice = false;
        String name;
        if (deviceName != null) {
            name = deviceName.toLowerCase().replaceAll("\\s+", "");

            for (int i = 0; i < ConstantCodes.BT_DEVICE_NAMES_Escort.size(); i++) {
                if (name.contains(ConstantCodes.BT_DEVICE_NAMES_Escort.get(i).toLowerCase().replaceAll("\\s+", ""))) {
                    isEscortDevice = true;
                }
            }
        }
        return isEscortDevice;
    }


    public static boolean isCobraDevice(String deviceName) {
        boolean isCobraDevice = false;
        String name;
        if (deviceName != null) {
            name = deviceName.toLowerCase().replaceAll("\\s+", "");

            for (int i = 0; i < ConstantCodes.BT_DEVICE_NAMES_iradar.size(); i++) {
                if (name.contains(ConstantCodes.BT_DEVICE_NAMES_iradar.get(i).toLowerCase().replaceAll("\\s+", ""))) {
                    isCobraDevice = true;
                }
            }
        }
        return isCobraDevice;
    }

    /**
     * True when the name matches either the Escort list or the iradar list; null gives false for
     * both.
     */
    public static boolean iseligibledevice(String deviceName) {
        boolean iseligibledevice = isEscortDevice(deviceName) || isCobraDevice(deviceName);

        return iseligibledevice;

    }

    /**
     * deviceName must be non-null, since it is dereferenced without a check. List entries are only
     * lowercased here, not stripped of whitespace.
     */
    public static boolean isEligibleDevice(String deviceName) {
        String name;

        name = deviceName.toLowerCase().replaceAll("\\s+", "");


        Boolean IsEligible = false;
        for (int i = 0; i < ConstantCodes.BT_DEVICE_NAMES.size(); i++) {
            if (name.contains(ConstantCodes.BT_DEVICE_NAMES.get(i).toLowerCase())) {
                IsEligible = true;
            }
        }
        return IsEligible;
    }

    /**
     * The name test is the same as isEligibleDevice, including the non-null precondition.
     */
    public static boolean isScannedDevice(String deviceName) {


        BluetoothDeviceManager manager = BluetoothDeviceManager.getDefaultManager();

        manager.getEligibleDevices();

        String name;

        name = deviceName.toLowerCase().replaceAll("\\s+", "");


        Boolean IsEligible = false;
        for (int i = 0; i < ConstantCodes.BT_DEVICE_NAMES.size(); i++) {
            if (name.contains(ConstantCodes.BT_DEVICE_NAMES.get(i).toLowerCase())) {
                IsEligible = true;

            }
        }
        return IsEligible;
    }


    /**
     * Kept apart from btDevice, so setting a pairing device does not change what the device-name
     * checks see.
     */
    public static BluetoothDevice getPairingDevice() {
        return pairingDevice;
    }

    public static void setPairingDevice(BluetoothDevice bluetoothDevice) {
        BTData.pairingDevice = bluetoothDevice;
    }
}
