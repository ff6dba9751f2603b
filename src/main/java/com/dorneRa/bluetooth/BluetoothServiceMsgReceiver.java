/*
 * Receives the app's internal broadcast actions and reacts to Bluetooth state changes, foreground
 * and background changes, autoconnect changes, newly received settings, connect requests and
 * device-info updates. On a connect, a non-Escort device gets a repeating timer. BLE devices poll
 * the identification request and others poll the all-settings request. The
 * NEW_RADAR_SETTINGS_RCVD_VIA_BT and BT_DEVICE_INFO_UPDATE broadcasts cancel those timers later.
 * Escort devices instead start the unlock-protocol or init-state timers on RadarService.
 * settingTimer, idTimer and lastsettingtime are shared between onReceive and the timer threads.
 */
package com.dorneRa.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.AsyncTaskCompat;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.DateTimeHelper;
import com.dorneRa.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles Message sent by Bluetooth service into Application
 *
 */

public class BluetoothServiceMsgReceiver extends BroadcastReceiver {

    private final String TAG = "BluetoothServiceMsgHandler";

    /**
     * Initial delay of both request timers started on connect, in milliseconds.
     */
    private final static long GET_SETTINGS_INTERVAL = 3000;
    /**
     * Period of the non-BLE all-settings poll: a request every 2000 ms.
     */
    private final static long SETTINGS_UPDATE_INTERVAL = 2 * 1000;
    private CobraApplication mainApp;
    private Timer settingTimer;
    /**
     * Replaced by a fresh task on each possible-foreground message, so it is never null when
     * checked there.
     */
    private WaitBeforeCheckingForeground waitThread;
    private Timer idTimer;

    public BluetoothServiceMsgReceiver() {

        mainApp = (CobraApplication) CobraApplication.getAppContext();

        settingTimer = null;
        idTimer = null;

        waitThread = null;
        waitThread = new WaitBeforeCheckingForeground();
    }
    /**
     * Time in ms of the last settings request sent by the device-info timer; it keeps such
     * requests at least 2000 ms apart.
     */
    long lastsettingtime = 0;
    @Override
    public void onReceive(Context context , Intent intent) {
        final String action = intent.getAction();

        if (action.equals(ConstantCodes.CobraInternalMessages.BT_STATE_CHANGE.name())) {

            // A missing extra defaults to 0, which is handled as the "none" state.
            int newState = intent.getIntExtra("new_state", 0);
            int oldState = intent.getIntExtra("old_state", 0);
            Logger.i(TAG, "Message state change" + Integer.toString(oldState) + "->" + Integer.toString(newState));
            // 0 = none, 1 = listening, 2 = connecting, 3 = connected
            switch (newState) {
                case 1:
                    Logger.i(TAG, "Listening");
                    break;
                case 0:
                    Logger.i(TAG, "None");
                    
                    // Clearing the flag lets the next Escort connection start the unlock-protocol
                    // timer again.
                    ConstantCodes.isStartedUnlockProtocolTimer = false;

                    // Both the service and its timer may be absent, so each is checked before
                    // cancelling.
                    if (RadarService.mRadarService != null && RadarService.mRadarService.mUnlockProtocolTimer != null) {
                        RadarService.mRadarService.mUnlockProtocolTimer.cancel();
                        RadarService.mRadarService.mUnlockProtocolTimer = null;
                    }
                    break;
                case 2:
                    Logger.i(TAG, "Connecting");
                    break;
                case 3:
                    Logger.i(TAG, "CL: BT Connected" + " at " + System.currentTimeMillis() / 1000);

                    // This runs before setDeviceConnected(true) below, so it sees the connected
                    // flag left by earlier messages. A Drive HD device is already excluded by the
                    // first call.
                    if (BTData.isDeviceWithAutomaticSubscriptionConnected() == true && BTData.isDriveHdDevice() == false) {
                        PersistentStoreHelper.setBTConnectTimeStamp(System.currentTimeMillis() / 1000);
                        TLTServerHelper.getInstance().SubscriptionCheckNew();
                    }

                    // Set before the broadcast and before any timer runs, since both the listeners
                    // and the timer tasks check this flag.
                    BTData.setDeviceConnected(true);
                    Intent radarIntent = new Intent(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());

                    CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(radarIntent);

                    if(BTData.getBtDevice()!=null) {
                        // The model number is taken from the device name when a device is set.
                        DetectorData.setModelNum(BTData.getBtDevice().getName());
                    }
                    TLTServerHelper.getInstance().Subscribe("monthlyDET", 31, null);



                    if (!BTData.isEscortDevice())
                    {
                        if(BTManager.isUseBLE()) {

                            // A timer is created only if none exists, as a daemon thread so it
                            // does not keep the process alive.
                            if (idTimer == null) {
                                idTimer = new Timer("IDTimer", true);
                            }
                            // First run comes after 3000 ms and then every 5000 ms, until
                            // BT_DEVICE_INFO_UPDATE cancels idTimer or a run finds the device
                            // disconnected.
                            idTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {

                                    // BT_DEVICE_INFO_UPDATE sets the field to null when it cancels
                                    // the timer, and a run that still fires afterwards sends
                                    // nothing.
                                    if(idTimer!=null)
                                    {
                                        if (BTData.isDeviceConnected()) {
                                            Logger.i(TAG,"CL: constructCommandModePacket to get IDENTIFICATION ");
                                            Logger.e(TAG,"CL: constructCommandModePacket to get IDENTIFICATION ");
                                            // identification request
                                            byte[] requestEliteID = PacketProcessing.constructCommandModePacket(73,0);
                                            BTManager.getInstance().write(requestEliteID);
                                        }
                                        else
                                        {
                                            // Stops this task. Clearing the field makes the next
                                            // connect create a new Timer, because a cancelled
                                            // Timer cannot take new tasks.
                                            cancel();
                                            idTimer = null;
                                        }


                                    }

                                }
                            }, GET_SETTINGS_INTERVAL, 5000);
                        }
                        else {

                            // Timer throws IllegalStateException if it is already cancelled and
                            // IllegalArgumentException for a negative delay or period. Both are
                            // ignored, and then no settings poll runs.
                            try {
                                if (settingTimer == null) {
                                    settingTimer = new Timer("SettingTimer", true);
                                }
                                // Fixed-rate: first request after 3000 ms, then every 2000 ms,
                                // until NEW_RADAR_SETTINGS_RCVD_VIA_BT cancels settingTimer or the
                                // device disconnects.
                                settingTimer.scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        Logger.i(TAG, "Schedule settings timer");

                                         Logger.e(TAG, "DIR_MOB_IRAD_CMD_GET_ALLSETTINGS requested1");
                                        if (BTData.isDeviceConnected()) {

                                            // all settings request
                                            byte[] packet = PacketProcessing.constructCommandModePacket(83, 0);
                                            BTManager.getInstance().write(packet);
                                        } else {
                                            cancel();
                                        }
                                    }
                                }, GET_SETTINGS_INTERVAL, SETTINGS_UPDATE_INTERVAL);
                        }
                            catch(IllegalArgumentException|IllegalStateException ex){

                        }
                        }
                    } else {

                        if (BTData.isEscortDevice()) {

                            Logger.d("Bluetooth Connection",
                                    "BluetoothServiceMsgReceiver");

                            // The flag makes the unlock-protocol timer start once per connection,
                            // until state 0 clears it.
                            if(ConstantCodes.isStartedUnlockProtocolTimer == false) {

                                Logger.d("messageBTStateChange","startUnlockProtocolTimer");

                                try {
                                    Logger.d("InitialProtocol", "BluetoothServiceMsgHandler startUnlockProtocolTimer");
                                    Logger.d("Bluetooth Connection",
                                            "startUnlockProtocolTimer()");

                                    // mRadarService is not null-checked here. Any exception is
                                    // printed and the flag stays false, so a later connect tries
                                    // again.
                                    RadarService.mRadarService.startUnlockProtocolTimer();
                                    ConstantCodes.isStartedUnlockProtocolTimer = true;
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }


                            // The init-state timer starts only when no unlock-protocol timer
                            // exists.
                            if (RadarService.mRadarService != null && RadarService.mRadarService.mUnlockProtocolTimer == null ) {

                                Logger.d("InitialProtocol", "BluetoothServiceMsgHandler startInitRadarDetectorStateTimer()");

                                RadarService.mRadarService.startInitRadarDetectorStateTimer();
                            }
                        }
                    }
                    break;
            }
        }
        if (action.equals(ConstantCodes.CobraInternalMessages.APP_POSSIBLE_FOREGROUND_MSG.name())) {
            Logger.i(TAG,"Possible foreground state change:" + Boolean.toString(mainApp.isAppInForeground.get()));
            // An AsyncTask can run only once, so any running wait task is stopped and a new one is
            // executed in parallel.
            if (mainApp.isAppInForeground.get() == false) {
                Logger.i(TAG, "Start waiting asynctask");
                if ((waitThread.isCancelled()) == false) {
                    waitThread.stopTask();
                    waitThread = null;
                }
                waitThread = new WaitBeforeCheckingForeground();
                AsyncTaskCompat.executeParallel(waitThread, null);
            }
        } else if (action.equals(ConstantCodes.CobraInternalMessages.APP_BACKGROUND_MSG.name())) {
            Logger.i(TAG, "Application background change");
            Logger.i(TAG, "is device connected:" + Boolean.toString(BTData.isDeviceConnected()));
            Logger.i(TAG, "auto connect via BT setting:" + Boolean.toString(BTData.getAutoConnectViaBluetooth()));
            Logger.i(TAG, "is app in background:" + Boolean.toString(mainApp.isAppInBackgroundPermanently.get()));
            //Restart bluetooth connection
            if (BTData.isDeviceConnected() == false
                    && BTManager.getState() == 0
                    && (BTData.getAutoConnectViaBluetooth() ||
                            (mainApp.isAppInBackgroundPermanently.get() == false
                                    && mainApp.isAppInPowerSaveMode.get() == false))) {
                // Reached only when no device is connected, BTManager state is 0, and either
                // autoconnect is on or the app is neither permanently backgrounded nor in
                // power-save mode.
                try {
                    Logger.i(TAG, "Restart Bluetooth code");

                    // The reset gets false for BLE and true for the serial-port path.
                    if(BTManager.isUseBLE())
                    {
                        Logger.w("BTEDiver","101. Reset Bluetooth: BLE APP_BACKGROUND_MSG");
                        BTManager.resetBTDeviceAndStartBluetoothConnection(false);
                    }
                    else{
                        Logger.w("BTEDiver","102. Reset Bluetooth: SPP APP_BACKGROUND_MSG");
                        BTManager.resetBTDeviceAndStartBluetoothConnection(true);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            } else {
                Logger.i(TAG, "is device connected:" + Boolean.toString(BTData.isDeviceConnected()));
                Logger.i(TAG, "auto connect via BT setting:" + Boolean.toString(BTData.getAutoConnectViaBluetooth()));
                Logger.i(TAG, "is app in background:" + Boolean.toString(mainApp.isAppInBackgroundPermanently.get()));
            }
        }
        else if (action.equals(ConstantCodes.CobraInternalMessages.AUTOCONNECT_SETTING_CHANGED.name())) {
            Logger.i(TAG, "Autoconnect feature change");
            // Reconnects only when nothing is connected and the new autoconnect value is on; it
            // always uses the true reset path.
            if (BTData.isDeviceConnected() == false && BTData.getAutoConnectViaBluetooth() == true) {
                Logger.w("BTEDiver","103. Reset Bluetooth: AUTOCONNECT_SETTING_CHANGED");
                BTManager.resetBTDeviceAndStartBluetoothConnection(true);
            }
        }
        else if (action.equals(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name())) {
            // New radar settings have been received, notify radarConnected

            if (settingTimer != null) {
                // The settings have arrived, so the all-settings poll stops. The field is cleared
                // so the next connect builds a usable Timer.
                settingTimer.cancel();
                settingTimer = null;
            }


            Intent radarIntent = new Intent(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());

            CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(radarIntent);

            // Records the first-connection time only once: when the key already exists nothing is
            // written. commit() writes synchronously.
            SharedPreferences sharedPreferences = CobraApplication.getAppContext().getSharedPreferences("FirstConnected", 0);

            if (!sharedPreferences.contains("firstConnected")) {
                SharedPreferences.Editor editor = CobraApplication.getAppContext().getSharedPreferences("FirstConnected", 0).edit();
                editor.putString("firstConnected", DateTimeHelper.convertFloatMSValuetoFormattedStringDateTime(System.currentTimeMillis(),true));
                editor.commit();
            }
            //send req for getId
            if(!BTManager.isBleDevice()) {
                // A non-BLE device gets one identification request here. A BLE device only gets
                // the two packets below, and only when it is Drive HD or CB radio.
                byte[] requestEliteID = PacketProcessing.constructCommandModePacket(73, 0);
                BTManager.getInstance().write(requestEliteID);
            }
            else
            {
                if (BTData.isDriveHdOrCBRadioDevice()) {
                    byte[] timeZonePacket = PacketProcessing.constructCommandModePacket(90, null);
                    BTManager.getInstance().write(timeZonePacket);

                    byte[] dateTimePacket = PacketProcessing.constructCommandModePacket(84, null);
                    BTManager.getInstance().write(dateTimePacket);
                }
            }
        }
        else if (action.equals(ConstantCodes.CobraInternalMessages.BT_CONNECT_REQUEST.name())) {

            Logger.i(TAG,"Connect Bluetooth request msg");

            BTManager.connect(true);
            if (Logger.isDebug()) {
                Logger.d("Hashvalues",
                        "BT_CONNECT_REQUEST");
            }
        }
        else if (action.equals(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name())) {

       
		 // Device details have arrived, so the repeating identification request stops.
		 if (idTimer != null) {
            idTimer.cancel();
            idTimer = null;
        }
		//reset auto connect after all details received
            int autoconnectval = PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name()) ;

            // Changes the stored AUTO_LAUNCH_SETTING from 111 to 102 only for a connected device
            // that is not an Atom, 7800 or legacy iRad model.
            if(BTData.isDeviceConnected() && !DetectorData.isAtomModel() && !DetectorData.is7800Model() && !DetectorData.isiRadLegacy()&& autoconnectval == 111){
                PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name(), 102);
            }
            
        
            // BLE non-Escort only: runs first after 1000 ms, then every 2000 ms. It sends one
            // all-settings request once connected and at least 2000 ms after lastsettingtime, then
            // cancels itself. Example: with the last request sent 1500 ms earlier, that run skips
            // and the next one sends.
            if (!BTData.isEscortDevice()&& BTManager.isBleDevice()) {
                if (settingTimer == null) {
                    settingTimer = new Timer("SettingTimer", true);
                }
                settingTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        Logger.i(TAG, "Schedule settings timer");
                        Logger.e(TAG, "DIR_MOB_IRAD_CMD_GET_ALLSETTINGS requested2");
                        if (BTData.isDeviceConnected() && System.currentTimeMillis()-lastsettingtime>2000) {
                            Logger.d("settings","bt1");
                            byte[] packet = PacketProcessing.constructCommandModePacket(83, 0);
                            BTManager.getInstance().write(packet);
                            lastsettingtime = System.currentTimeMillis();
                            cancel();

                        }
                    }
                }, 1000, 2000);
            }

        }
    }

    /**
     * Lets other code stop the all-settings poll. It does nothing when no timer exists and clears
     * the field so a later connect can create a new one.
     */
    public void cancelSettingsTimer() {
        if (settingTimer != null) {
            settingTimer.cancel();
            settingTimer = null;
        } 

}

}
