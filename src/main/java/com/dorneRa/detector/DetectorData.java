/*
 * Holds the connected detector's state in static fields: search status, display capability,
 * battery voltage, firmware, model and serial number. The model and firmware getters store
 * "Unknown" in place of a missing value, and the serial getter stores an empty string in place of
 * null. The model string drives classification by substring matching against identifiers from
 * ConstantCodes. getConnectionText combines model and search status into a localized status line.
 * Setting the search status broadcasts a device info update, and enabling display capability while
 * a device is present resets the alert stop timer.
 */
package com.dorneRa.detector;

import android.content.Context;
import android.content.Intent;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CobraBTRadarService;
import com.dorneRa.utils.ConstantCodes;

public class DetectorData {

    /**
     * Values kept in searching; its initial 0 matches none of them, and getConnectionText then
     * shows the model name alone.
     */
    public static final int SEARCHING_FLAG = 1;
    public static final int SEARCHING_STOP_FLAG = 2;
    public static final int SEARCHING_CONNECTING_FLAG = 3;
    public static final int SEARCHING_CONNECTED_FLAG = 4;

    private static int searching;
    private static boolean hasDisplayCapability;
    private static double batteryVoltage;
    private static String fwNum;
    /**
     * Starts empty so the classification checks can run before a model arrives; they call contains
     * on it directly, so setModelNum needs a non-null value.
     */
    private static String modelNum = "";
    private static String SNnumber;

    public static int getSearching(){
        return searching;
    }

    public static void setSearching(int stopped){
        searching = stopped;
        // The broadcast goes out on every call, even if the value has not changed.
        Intent lIntent = new Intent(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
        CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(lIntent);
    }

    public static boolean getDisplayCapability(){
        return hasDisplayCapability;
    }

    public static void setDisplayCapability(boolean displayType){
        hasDisplayCapability = displayType;
            if (hasDisplayCapability && BTData.getBtDevice() != null) { /* reset the alert stop timer */
            BTManager.resetAlertStopTimer();
        }
    }

    public static double getBatteryVoltage(){
        return batteryVoltage;
    }

    public static void setBatteryVoltage(double batVoltage){
        batteryVoltage = batVoltage;
    }

    public static String getModelNum(){
        // Stores "Unknown" in place of a null or empty model, so the classification checks
        // afterwards match against that text.
        if (modelNum == null || modelNum.length() == 0){
            modelNum = "Unknown";
        }

        return modelNum;
    }

    public static void setModelNum(String modNum){
        modelNum = modNum;
    }

    public static String getFWNum(){
        if (fwNum == null || fwNum.length() == 0){
            fwNum = "Unknown";
        }

        return fwNum;
    }

    public static void setFWNum(String fwNumber){
        fwNum = fwNumber;
    }

    public static String getConnectionText() {
        String displayText = "";
        String modelName = getModelNum();
        Context context = CobraApplication.getAppContext();
        // With no known model but a known device, e.g. a device named "X", the result is "X " plus
        // the connecting text, whatever the search status.
        if (modelName.equals("Unknown") && BTData.getBtDevice() != null) { //if we don't know the model and we are aware of a device
            displayText = BTData.getBtDevice().getName() + " " + context.getString(R.string.connecting);
        } else {
            int searchingStatus = getSearching();
            // e.g. model "M" with SEARCHING_CONNECTED_FLAG gives "M " followed by the connected
            // string.
            if (searchingStatus == DetectorData.SEARCHING_FLAG) {
                displayText = context.getString(R.string.device_searching);
            } else if (searchingStatus == DetectorData.SEARCHING_STOP_FLAG) {
                displayText = context.getString(R.string.disconnected);
            } else if (searchingStatus == DetectorData.SEARCHING_CONNECTING_FLAG) {
                displayText = modelName + " " + context.getString(R.string.connecting);
            } else if (searchingStatus == DetectorData.SEARCHING_CONNECTED_FLAG) {
                displayText = modelName + " " + context.getString(R.string.connected);
            } else {
                displayText = modelName;
            }
        }

        return displayText;
    }

    public static boolean hasDisplayScreen() {
        // Uses the strict 9200 check, so a model that equals the bare iRAD identifier alone does
        // not count as having a screen.
        return isStrict9200Model() || is7800Model() || isCDRModel() || isCBRadioModel();
    }

    public static boolean is9200Model(){
        // contentEquals requires the whole model to be the iRAD identifier, whereas contains
        // accepts the 9200 identifier anywhere in it.
        return (modelNum.contains(ConstantCodes.I_RADAR_9200_BT_IDENTIFIER) || modelNum.contentEquals(ConstantCodes.I_RADAR_IRAD_IDENTIFIER));
    }

    public static boolean isStrict9200Model(){
        return (modelNum.contains(ConstantCodes.I_RADAR_9200_BT_IDENTIFIER));
    }

    public static boolean is7800Model(){
        return (modelNum.contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER));
    }

    public static boolean isiRadModel(){
        // isiRadOther excludes legacy and atom models, so it only adds models that neither of them
        // matched.
        return isiRadLegacy() || isAtomModel() || isiRadOther();
    }

    public static boolean isAtomModel(){
        return (modelNum.contains(ConstantCodes.I_RADAR_900_IDENTIFIER) || modelNum.contains(ConstantCodes.I_RADAR_950_IDENTIFIER));
    }

    public static boolean isSSeriesModel(){
        return (modelNum.contains(ConstantCodes.I_RADAR_S_120R_IDENTIFIER) || modelNum.contains(ConstantCodes.I_RADAR_S_120EU_IDENTIFIER));
    }

    public static boolean isiRadLegacy(){
        //This is set to be backing 100/200 radars, order is important
        return !isStrict9200Model() && (modelNum.contains(ConstantCodes.I_RADAR_100_IDENTIFIER) || modelNum.contains(ConstantCodes.I_RADAR_200_IDENTIFIER));
    }

    public static boolean isiRadOther(){
        return !isiRadLegacy() && !isAtomModel() && modelNum.contains(ConstantCodes.I_RADAR_IRAD_IDENTIFIER);
    }

    public static boolean isStrictiRAD(){
        // Unlike isiRadOther, this requires the model to equal the iRAD identifier exactly, not
        // just contain it.
        return !isiRadLegacy() && !isAtomModel() && modelNum.equals(ConstantCodes.I_RADAR_IRAD_IDENTIFIER);
    }

    public static boolean isCDRModel(){
        return (modelNum.contains(ConstantCodes.DRIVE_HD_855_BT_IDENTIFIER) || modelNum.contains(ConstantCodes.DRIVE_HD_CDR_IDENTIFIER) || modelNum.contains(ConstantCodes.DRIVE_HD_DASH_IDENTIFIER) || modelNum.contains(ConstantCodes.DRIVE_HD_875G_BT_IDENTIFIER));
    }

    public static boolean isCBRadioModel(){
        return (modelNum.contains(ConstantCodes.CB_RADIO_29_LX_MAX_IDENTIFIER) || modelNum.contains(ConstantCodes.CB_RADIO_29_LXMAX_IDENTIFIER));
    }

    public static void setSerialNumber(String detectorSerialNum){
        SNnumber = detectorSerialNum;
    }
    public static String getSNnumber(){
        // Only null is replaced, and the empty string is stored; an empty serial that was set
        // explicitly stays empty.
        if (SNnumber == null){
            SNnumber = "";
        }
        return SNnumber;
    }

}
