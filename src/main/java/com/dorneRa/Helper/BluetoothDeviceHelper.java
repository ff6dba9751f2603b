/*
 * Static filters that decide whether a Bluetooth device qualifies. isEligibleDevice accepts any
 * LE-only device outright. Other devices need an address beginning with one of four fixed
 * prefixes, while SMARTCORD_DEVICES_ONLY is true, and a name containing a keyword.
 * isPairedEligibleDevice checks only the name, against a longer keyword list.
 */
package com.dorneRa.Helper;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceHelper {
    /**
     * Public and mutable; setting it to false skips the address prefix check in isEligibleDevice.
     */
    public static boolean SMARTCORD_DEVICES_ONLY = true;
    public static String SMARTCORD_MAC_ADDRESS_PATTERN_1 = "D8:76:0A";
    public static String SMARTCORD_MAC_ADDRESS_PATTERN_2 = "B0:B4:48";
    public static String SMARTCORD_MAC_ADDRESS_PATTERN_3 = "00:25:CA";
    public static String SMARTCORD_MAC_ADDRESS_PATTERN_4 = "24:71:89";

    /**
     * Matching is by lowercase substring, so "ix" or "gt" matches any name containing those
     * letters. Example: a non-LE device whose address starts with the first prefix and whose name
     * is "Radar GT" gives "radar gt", which contains "gt", so the method returns true.
     */
    public static boolean isEligibleDevice(BluetoothDevice device) {
        if (isBLE(device)) {
            return isEligibleBLEDevice(device);
        }
        if (SMARTCORD_DEVICES_ONLY) {
                    if (!device.getAddress().startsWith(SMARTCORD_MAC_ADDRESS_PATTERN_1)
                            && !device.getAddress().startsWith(SMARTCORD_MAC_ADDRESS_PATTERN_2)
                            && !device.getAddress().startsWith(SMARTCORD_MAC_ADDRESS_PATTERN_3)
                            && !device.getAddress().startsWith(SMARTCORD_MAC_ADDRESS_PATTERN_4)) {
                        return false;
        } }
        // A device with no name is rejected here rather than failing on toLowerCase.
        if (device.getName() == null) {
            return false;
        }
        String name = device.getName().toLowerCase();
        if ((name.contains("smartcord") || name.contains("live") || name.contains("escort") || name.contains("max 360") ||
                name.contains("max ci") || name.contains("ix") ||  name.contains("smartradar")
                || name.contains("passport")  || name.contains("redline") || name.contains("gt"))) {
            return true;
        }

        return false;
    }

    /**
     * There is no address check and no LE shortcut; only a non-null name containing a keyword
     * qualifies.
     */
    public static boolean isPairedEligibleDevice(BluetoothDevice device) {
        if (device.getName() != null) {
            String name = device.getName().toLowerCase();
            if (name.contains("smartcord") || name.contains("live") || name.contains("escort") || name.contains("max 360") ||
                    name.contains("max ci") || name.contains("ix") || name.contains("smartradar")
                    || name.contains("passport")  || name.contains("redline") || name.contains("gt") || name.contains("rx65") || name.contains("gx65") || name.contains("sti")
                    || name.contains("bel") ||  name.contains("escort") || name.contains("dsp") || name.contains("drive") || name.contains("iradar") || name.contains("cdr") || name.contains("irad")
                    || name.contains("29lx") ||  name.contains("max") || name.contains("smartcord")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBLE(BluetoothDevice device) {
        // Only the LE-only type returns true. Dual and classic devices return false and go through
        // the address and name checks.
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE && device.getType() != BluetoothDevice.DEVICE_TYPE_DUAL) {
            return true;
        }
        return false;
    }

    private static boolean isEligibleBLEDevice(BluetoothDevice device){
        // Always true, so every LE-only device is accepted without any address or name test.
        return true;
    }

}
