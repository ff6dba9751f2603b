/*
 * Bridges the app and a Bluetooth radar detector as a foreground, bindable service. Outgoing
 * requests go from the RadarInterface methods to a RadarAdapter. Incoming packets arrive as
 * Handler messages, which the adapter parses into RadarResponse objects that are then dispatched
 * by response code. An unlock exchange, repeated by a timer, comes first; then an 800 ms timer
 * keeps calling initRadarDetectorState until every query is answered, and for detectors without
 * GPS a 5 s lockout timer keeps the lockout mask current. Static fields such as mRadarStatus, the
 * two unlock flags and mRadarService share connection state with other classes, and results leave
 * as global RADAR_SERVICE_ACTION broadcasts and as local broadcasts.
 */
package com.dorneRa.bluetooth;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.avacata.helpers.AppHelper;
import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.NotificationCreator;
import com.dorneRa.Helper.RuntimePermissionHelper;
import com.dorneRa.Helper.liveAlertParameters;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.AreaBounds;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.Threat;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.alertDisplayManager.AlertParameters;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.builder.RadarAlertsBuilder;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.lockouthelper.AlertManager;
import com.dorneRa.model.RadarAlert;
import com.dorneRa.model.RadarAlertLockedDB;
import com.dorneRa.model.RadarAlertSTR;
import com.dorneRa.model.RadarMarkedLocation;
import com.dorneRa.model.RadarModel;
import com.dorneRa.model.RadarStatus;
import com.dorneRa.settings.RadarSetting;
import com.dorneRa.settings.RadarSettingsManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.LockedoutListHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.SafeBroadcastReceiver;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class RadarService extends IntentService implements RadarInterface {
    private static final String TAG = "RadarService";
    private static final boolean DEBUG_MODE_STATE = false;
    private static final boolean DEBUG_MODE_LOCKOUT = false;
    private static final boolean DEBUG_MODE_RADAR_RESPONSE = false;
    public static final String LOOKOUT_SERVICE_ACTION = "com.escort.androidui.gps.LookoutService.action";
    /**
     * Action of every global broadcast this service sends through sendBroadcast. Receivers tell
     * the kinds apart by the MESSAGE_KEY_BT_TYPE extra, which holds either the raw Handler message
     * code or one of the MESSAGE_* codes below that a response handler writes over it.
     */
    public static final String RADAR_SERVICE_ACTION = "com.escort.bluetooth.RadarService";
    public static final String USER_PLACEMARK_ACTION = "com.escort.androidui.model.UserPlacemark";
    /**
     * Extra keys: the state change key carries an int state; the write and read keys carry raw
     * byte arrays or, for serial numbers, a String; the type key carries the message code.
     */
    public static final String MESSAGE_KEY_BT_STATE_CHANGE = "bt_state_change";
    public static final String MESSAGE_KEY_BT_WRITE = "bt_write";
    public static final String MESSAGE_KEY_BT_READ = "bt_read";
    public static final String MESSAGE_KEY_BT_TYPE = "bt_message_type";
    /**
     * This equals the Handler code for a state change, so the Handler path and
     * radarResponseStatusResponse both tag their broadcasts with 1. The codes from 1001 up are
     * written only by the response handlers in this class.
     */
    public static final int MESSAGE_BT_STATE_CHANGE = 1;
    public static final int MESSAGE_ALERTUI = 1001;
    public static final int MESSAGE_SETTINGS_UPDATE = 1002;
    public static final int MESSAGE_BAND_ENABLES_SUPPORTED_UPDATE = 1003;
    public static final int MESSAGE_BAND_ENABLES_UPDATE = 1004;
    public static final int MESSAGE_MARKER_ENABLES_SUPPORTED_UPDATE = 1005;
    public static final int MESSAGE_MARKER_ENABLES_UPDATE = 1006;

    public static final int MESSAGE_MUTE_BUTTON_PRESS = 1008;
    public static final int MESSAGE_LOCK_BUTTON_PRESS = 1009;
    public static final int MESSAGE_MODEL_NUMBER_REQUEST_ACKNOWLEDGE = 1010;
    public static final int MESSAGE_FIRMWARE_UPDATE_STATUS = 1011;
    public static final int MESSAGE_UPDATE_APPROVAL_ACKNOWLEDGE = 1012;
    public static final int MESSAGE_BLUETOOTH_SERIAL_NUMBER = 1013;
    public static final int MESSAGE_BLUETOOTH_MAXIMUM_NUMBER_UNLOCK_REQUESTS = 1014;
    public static final int MESSAGE_BLUETOOTH_SETTINGS_UPDATE = 1015;
    public static final int MESSAGE_GATT_SERIAL_NUMBER = 1016;


    /**
     * Receives packet-layer events from the PacketProcessing created in onStartCommand. latch
     * lives in this anonymous class, so it survives between messages. It is true while an alert
     * list is being shown, and this lets only the first empty alert reply end the display.
     */
    private final Handler mHandler = new Handler() {
        private boolean latch = false;

        @Override
        public void handleMessage(Message msg) {
            Calendar calendar = Calendar.getInstance();
            String ts = calendar.get(Calendar.HOUR_OF_DAY) + ": " + calendar.get(Calendar.MINUTE) + ": " + calendar.get(Calendar.SECOND) + ": " + calendar.get(Calendar.MILLISECOND);
            Logger.d("HandleMessage#", "Msg :" + msg.what + "time " + ts);
            // Each message starts from an intent tagged with its own code; handlers that broadcast
            // a result overwrite the type extra first.
            Intent intent = new Intent(RadarService.RADAR_SERVICE_ACTION);
            intent.putExtra(RadarService.MESSAGE_KEY_BT_TYPE, msg.what);
            switch (msg.what) {
                case 3:
                    Logger.d("RadarResponse", "MESSAGE_BT_WRITE");

                    messageBTWrite(msg, intent);
                    break;
                case 2:
                    Logger.d("RadarResponse", "MESSAGE_BT_READ");
                    Logger.d("BTMESSAGE", "MESSAGE_BT_READ");
                    byte[] readBuf = (byte[]) msg.obj;
                    // The raw bytes are broadcast before parsing, so listeners see every read,
                    // including packets that the parser rejects or that the unlock gate later
                    // drops.
                    sendBroadcast(new Intent(intent).putExtra(MESSAGE_KEY_BT_READ, readBuf));

                    // A null parse result or code -1 ends processing here without changing latch.
                    RadarResponse radarResponse = mRadarAdapter.parseMessage(readBuf);
                    if (radarResponse == null) {
                        Logger.e(TAG, "Radar Detector message is null");
                        return;
                    }
                    if (radarResponse.responseCode == -1)
                        return;
                    // The switch returns latch, which only the alert cases -126 and -87 change;
                    // storing it back keeps the value for the next read.
                    latch = responseCodeSwitchCase(msg, intent, radarResponse, latch);

                    break;
                case 1:
                    Logger.d("RadarResponse", "BTChange");

                    messageBTStateChange(msg, intent);
                    break;
                case 6:
                    Logger.d("RadarResponse", "MESSAGE_GATT_SERIAL_NUMBER");

                    radarResponseGATTSerialNumberResponse(msg, intent);
                    break;
            }
        }
    };

    /**
     * Dispatches one parsed response by its code to the handler that updates the matching state
     * flag or broadcasts the result, and returns the possibly updated latch. Codes with no case
     * are only logged.
     */
    private boolean responseCodeSwitchCase(Message msg, Intent intent, RadarResponse radarResponse, boolean latch) {
        // Until a status has arrived and both sides have finished the unlock exchange, only the
        // unlock request (-95), unlock status (-93), unlock response (-94), status response
        // (-103) and unsupported request (-16, which carries a detector's rejection of the unlock
        // protocol) get through. Everything else is dropped and the latch is returned unchanged.
        if (mRadarStatus == null || !isUnlockProtocolCompletedApplication || !isUnlockProtocolCompletedRadarDetector) {
            // unlock protocol and status messages are handled before the detector is unlocked
            if (radarResponse.responseCode != -95 && radarResponse.responseCode != -93
                    && radarResponse.responseCode != -94 && radarResponse.responseCode != -103
                    && radarResponse.responseCode != -16)
                return latch;
        }
        Logger.d("BTMESSAGE", "responseCodeSwitchCase" + radarResponse.responseCode);
        switch (radarResponse.responseCode) {
            case -118:
                radarResponseSettingResponse(intent);
                Logger.d("CASE", "SETTINGS_RESPONSE");
                break;
            case -117:

                processSettingInfoResponse(radarResponse);
                break;
            case -116:

                radarResponseBandEnablesResponse(intent);
                break;
            case -113:

                radarResponseBandEnablesSupportedResponse(intent);
                break;
            case -105:

                radarResponseMarkerEnablesResponse(intent);
                break;
            case -101:

                radarResponseMarkerEnablesSupportedResponse(intent);
                break;
            case -127:

                radarResponseGpsEquippedResponse(radarResponse);
                break;
            case -126:
                // A non-null list means alerts are active: they are processed and the latch is
                // closed. An empty reply ends the display only while the latch is closed. For
                // replies alert, empty, empty, the first empty one sends the finish broadcast and
                // the second does nothing.
                if (radarResponse.responseObject != null) {
                    radarResponseAlertsAvailable(intent, radarResponse);
                    latch = true;
                } else {
                    //no longer a threat
                    if (latch) {
                        Logger.i(TAG, "Latch opened");
                        radarResponseAlertsNotAvailable(intent);
                        latch = false;
                    }
                }
                break;
            case -87:
                // -87 follows the same latch rules as -126.
                if (radarResponse.responseObject != null) {
                    radarResponseAlertsAvailable(intent, radarResponse);
                    latch = true;
                } else if (latch) {
                    Logger.i(TAG, "Latch opened");
                    radarResponseAlertsNotAvailable(intent);
                    latch = false;
                }
                break;

            case -88:
                radarResponseDisplayCapabilities(radarResponse);
                break;

            case -123:
                radarResponseDisplayLengthResponse(radarResponse);
                break;

            case -90:
                radarResponseSpeedInformationRequest(radarResponse);
                break;

            case -89: {
                // The over-speed setting is sent as its value plus 64 in one byte, with -1 mapped
                // to 0; a setting of 10 gives byte 74. The flag is set first because
                // sendOverSpeedLimitUpdate sends nothing while it is false.
                int overSpeedWarning = getOverSpeedWarningDoubleToInt();
                setOverspeedRequest(true);
                Logger.d("OverSpeed Warning", "Overspeed value" + overSpeedWarning);
                if (overSpeedWarning == -1) {
                    Logger.d("OverSpeed Warning", "OverSpeed Zero");
                    sendOverSpeedLimitUpdate((byte) 0);
                } else {
                    sendOverSpeedLimitUpdate((byte) (overSpeedWarning + 64));
                }
                break;
            }

            case -124:
                break;

            case -128:
                // A mute press counts only while the last active alert has a non-zero type; a
                // press with no alert on screen is ignored.
                if (AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType != 0) {
                    responseRadarMuteButtonPress(intent);
                }
                break;
            case -99:
                radarResponseModelNumberRequest(intent);
                break;

            case -100:
                // The -100 reply triggers a live report of the current alert or, when none
                // qualifies, a police-here report.
                report();
                break;

            case -108:
                radarResponseFirmwareUpdateStatus(msg, intent);
                break;
            case -16:
                Logger.e("UNSUPPORTED RADAR RESP", radarResponse.responseCode + "");
                // For -16 the payload is the request byte that the detector rejected. Besides
                // radarResponseUnsupportedRequest, two rejections are turned into defaults by
                // passing null. Display capabilities then fall back to tones and messages without
                // location, and enable/disable falls back to unsupported and enabled.
                byte temp = (Byte) radarResponse.responseObject;
                radarResponseUnsupportedRequest(radarResponse);
                if (temp == RadarRequest.DISPLAY_CAPABILITIES.value()) {
                    radarResponseDisplayCapabilities(null);
                } else if (temp == RadarRequest.DISABLE_ENABLE_RADAR.value())
                    radarResponseEnableDisableSupportResponse(null);
                break;
            case -96:
                radarResponseUpdateApproval(msg, intent, radarResponse);
                break;
            case -121:
                Logger.d("Marked", "Marked Location");
                radarResponseMarkedLocation(radarResponse);
                break;
            case -103:
                radarResponseStatusResponse(intent, radarResponse);
                break;
            case -107:
                Logger.d("MODEL_INFO_RESPONSE", "MODEL_INFO_RESPONSE");
                radarResponseModelInfoResponse(radarResponse);
                break;
            case -110:
                // Only the flag is kept; the version payload is not stored.
                isVersionRequested = true;
                Logger.d("CASE", "VERSION_RESPONSE");
                break;
            case -112:
                flashErased(radarResponse);
                break;
            case -91:
                radarResponseBTSerialNumberResponse(intent, radarResponse);
                break;
            case -92:
                radarResponseBTConnectionDelayResponse(intent);
                break;
            case -94:
                Logger.d("InitialProtocol ", "RECIVED BLUETOOTH_PROTOCOL_UNLOCK_RESPONSE");
                radarResponseBTProtocolUnlockResponse(radarResponse);
                Logger.d("processSettingInfoResp", "BLUETOOTH_PROTOCOL_UNLOCK_RESPONSE");

                break;
            case -93:
                Logger.d("RECIVED MESSAGE", "RECIVED MESSAGE BLUETOOTH_PROTOCOL_UNLOCK_STATUS");
                radarResponseBTProtocolUnlockStatus(intent, radarResponse);
                break;
            case -95:
                radarResponseBTProtocolUnlockRequest(msg);
                Logger.d("RECIVED MESSAGE", "RECIVED MESSAGE BLUETOOTH_PROTOCOL_UNLOCK_REQUEST");
                Logger.d("InitialProtocol ", "RECIVED MESSAGE BLUETOOTH_PROTOCOL_UNLOCK_REQUEST");
                break;
            case -85:
                radarResponseEnableDisableSupportResponse(radarResponse);
                break;
            default:
                Logger.e("RADAR RESPONSE", radarResponse.responseCode + "");
                break;
        }
        return latch;
    }

    /**
     * Each setting-information reply names one setting by id. The matching isdetectorsent entry is
     * set so that initRadarDetectorState stops asking for it, and for the older ids a per-setting
     * flag is set too. Id 23 marks three entries at once. An unmatched id marks nothing and is
     * logged only when debugging is on.
     */
    private void processSettingInfoResponse(RadarResponse radarResponse) {
        RadarSetting[] mRadarSettings = RadarSettingsManager.getInstance().getSettings();
        if ((Byte) radarResponse.responseObject == 1) {
            isSensitivityRequested = true;
            mRadarSettings[RadarSetting.SENSITIVITY].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 2) {
            isBrightnessRequested = true;
            mRadarSettings[RadarSetting.BRIGHTNESS].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 4) {
            isPilotRequested = true;
            mRadarSettings[RadarSetting.PILOT].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 6) {
            isMeterModeRequested = true;
            mRadarSettings[RadarSetting.METER_MODE].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 27) {
            isArrowModeRequested = true;
            mRadarSettings[RadarSetting.ARROW_MODE].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 7) {
            isAutoMuteRequested = true;
            mRadarSettings[RadarSetting.AUTO_MUTE].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 21) {
            isLanguageRequested = true;
            mRadarSettings[RadarSetting.LANGUAGE].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 22) {
            isColorRequested = true;
            mRadarSettings[RadarSetting.COLOR].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 19) {
            isCruiseAlertRequested = true;
            mRadarSettings[RadarSetting.CRUISE_ALERT].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 26) {
            isUserModeRequested = true;
            mRadarSettings[RadarSetting.USER_MODE].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 13) {
            isAutoPowerRequested = true;
            mRadarSettings[RadarSetting.AUTO_POWER].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 23) {
            isDisplaySpeedRequested = true;
            mRadarSettings[RadarSetting.RES1].isdetectorsent = true;
            mRadarSettings[RadarSetting.RES2].isdetectorsent = true;
            mRadarSettings[RadarSetting.VEHICLE_SPEED].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 8) {
            isAudioTonesRequested = true;
            mRadarSettings[RadarSetting.AUDIO_TONES].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 14) {
            isUnitsRequested = true;
            mRadarSettings[RadarSetting.UNITS].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 20) {
            isOverSpeedAlertRequested = true;
            mRadarSettings[RadarSetting.OVER_SPEED_ALERT].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 9) {
            isZr3AlertRequested = true;
            mRadarSettings[RadarSetting.ZR3_MODE].isdetectorsent = true;
        }  else if ((Byte) radarResponse.responseObject == 28) {
            isSpeedAlertLimitRequested = true;
            mRadarSettings[RadarSetting.OVER_SPEED_LIMIT_ALERT].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 29) {
            mRadarSettings[RadarSetting.BLUETOOTH_ENABLE].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 30) {
            mRadarSettings[RadarSetting.WIFI_ENABLE].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 31) {
            mRadarSettings[RadarSetting.AUTO_UPDATE].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 32) {
            mRadarSettings[RadarSetting.SCANNING_BAR].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 33) {
            mRadarSettings[RadarSetting.FREQUENCY].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 34) {
            mRadarSettings[RadarSetting.ALERT_RING].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 35) {
            mRadarSettings[RadarSetting.INTERFACE_MODE].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 36) {
            mRadarSettings[RadarSetting.DETAIL_MODE].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 37) {
            mRadarSettings[RadarSetting.SCREEN_SAVER].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 38) {
            mRadarSettings[RadarSetting.SMART_POWER].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 39) {
            mRadarSettings[RadarSetting.VEHICLE_VOLTAGE_DISPLAY].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 40) {
            mRadarSettings[RadarSetting.LOW_VOLTAGE_ALERT].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 41) {
            mRadarSettings[RadarSetting.QIUET_DRIVE].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 42) {
            mRadarSettings[RadarSetting.K_NOTCH_FILTER].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 15) {
            mRadarSettings[RadarSetting.GPS_FILTER].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 10) {
            mRadarSettings[RadarSetting.VOICE].isdetectorsent = true;
        } else if ((Byte) radarResponse.responseObject == 16) {
            mRadarSettings[RadarSetting.AUTO_LEARN].isdetectorsent = true;
        } else {
            if (Logger.isDebug()) {
                Logger.e("RADAR SETTINGS RESPONSE", "NOT SUPPORTED BY APPLICATION");
            }
        }

        // The first sensitivity reply triggers one MESSAGE_SETTINGS_UPDATE broadcast.
        // clearRadarDetectorState does not reset prefupdate, so later reconnections within the
        // same service instance do not repeat it.
        if ( isSensitivityRequested && !prefupdate)
        {
            prefupdate = true;
            Intent intent=new Intent(RadarService.RADAR_SERVICE_ACTION);
            intent.putExtra(RadarService.MESSAGE_KEY_BT_TYPE, RadarService.MESSAGE_SETTINGS_UPDATE);
            sendBroadcast(intent);
        }
    }

    public Handler getmHandler() {
        return mHandler;
    }

    /**
     * When the unlock timer starts, the app side is set false and the detector side true. The app
     * side turns true once the detector accepts our unlock response. The detector side turns false
     * on an incoming unlock request and back to true on unlock status 0. A -16 rejection of the
     * unlock status sets both. Until both are true, responseCodeSwitchCase and the speed-limit
     * receiver ignore ordinary traffic.
     */
    public static boolean isUnlockProtocolCompletedApplication;

    public static boolean isUnlockProtocolCompletedRadarDetector;

    /**
     * Set to this instance in onStartCommand and returned by getRadarService; it is null until the
     * first start command.
     */
    public static RadarService mRadarService;
    private SharedPreferences mSettings;
    private boolean isVersionRequested;
    private boolean isMarkerEnablesSupportedRequested;
    private boolean isMarkerEnablesRequested;
    public boolean isEnableDisableSupported = false;
    private boolean isRecentlyLocked;
    private boolean isRecentlyUnlocked;
    private boolean isradarDisableEnableRequested;
    public boolean isRadarDisabled = false;
    private boolean isBluetoothConnectionDelayRequested;
    private boolean isBluetoothSerialNumberRequested;
    private boolean isAutoLockoutEnabled;
    private BluetoothAdapter mBtAdapter;
    private BtBle mBluetoothService;
    private RadarAdapter mRadarAdapter;
    PacketProcessing packetProcessing;
    Set<BluetoothDevice> pairedDevices;
    private String mConnectedDeviceName;
    public boolean isstatusrecieved = false;
    /**
     * The init and lockout timers restart themselves from onFinish, so they repeat until
     * cancelled. The init timer also stops once initialized or when the UartService flag check
     * fails. mUnlockProtocolTimer is nulled once the app side finishes unlocking, and other code
     * tests it for null to see whether an unlock exchange is still running.
     */
    private CountDownTimer mInitRadarDetectorStateTimer;
    public CountDownTimer mUnlockProtocolTimer;
    private CountDownTimer bluetoothDelayTimer;
    private RadarModel mRadarModel;
    /**
     * Counts lockout-timer ticks, about one per second, while auto lockout is on.
     * clearAutolockoutEnabled and lockoutAlert reset it, and the location receiver requires it to
     * exceed 4 before auto lockout may expire by distance.
     */
    private int mSecondsSinceLastSignal;
    private int mDisplayLength;
    /**
     * Region that the latest alert batch was merged into or stored as. lockoutAlert does nothing
     * while it is null, and it is nulled when a batch yields no usable region.
     */
    private RadarAlertSTR mNearestTrackingRegion;
    private CountDownTimer mLockoutTimer;
    private boolean overspeedRequest;
    /**
     * Last status whose low two bits differed from the previous one. Null means no status yet; it
     * is reset on every Bluetooth state change, which closes the gate in responseCodeSwitchCase
     * until a new status arrives.
     */
    public static RadarStatus mRadarStatus;
    private long mLastTryReconnection;
    private boolean mReconnectionTry;
    /**
     * Static, and cleared by clearRadarDetectorState. It selects between detector-side lockouts
     * (true) and app-side lockout tracking with masks sent to the detector (false).
     */
    public static boolean isGpsEquipped;
    public String mLastAddress;
    public String mSerialNumber;
    public boolean isBeepSupported;
    public boolean isDisplayLocationSupported;
    public boolean isDisplayMessageSupported;
    public boolean isFlashErasingFinish;
    public boolean isFlashErasingOk;

    /**
     * One flag per setting id handled in processSettingInfoResponse; clearRadarDetectorState
     * clears most of them. Within this class, only isSensitivityRequested is read again, by the
     * one-time settings broadcast.
     */
    private boolean isSensitivityRequested;
    private boolean isBrightnessRequested;
    private boolean isPilotRequested;
    private boolean isMeterModeRequested;
    private boolean isArrowModeRequested;
    private boolean isAutoMuteRequested;
    private boolean isLanguageRequested;
    private boolean isAutoPowerRequested;
    private boolean isDisplaySpeedRequested;
    private boolean isAudioTonesRequested;
    private boolean isUnitsRequested;
    private boolean isColorRequested;
    private boolean isCruiseAlertRequested;
    private boolean isUserModeRequested;
    private boolean isOverSpeedAlertRequested;
    private boolean isZr3AlertRequested;
    private boolean isSpeedAlertLimitRequested;

    /**
     * isSettingsRequested turns true on the settings response and gates most later steps of
     * initRadarDetectorState. isIndividualSettingsRequested stays true only after a pass finds no
     * unsent supported setting.
     */
    private boolean isSettingsRequested;
    private boolean isIndividualSettingsRequested;
    private boolean isHomeActivityUpdated = false;
    private boolean isGpsEquippedRequested;
    private boolean isDisplayLengthRequested;
    private boolean isDisplayCapabilitiesRequested;
    private boolean isBandEnablesRequested;
    public CobraApplication mainApp;
    private boolean isBandEnablesSupportedRequested;

    boolean prefupdate = false;
    private boolean isAppTurningOff = false;
    private int numberOfSecondsConnecting = 0;

    private int mInitRadarDetectorCounter = 0;

    private int mutingCounter;

    /**
     * Low two bits of the last speed information request: 1 asks for the speed limit, 2 for
     * current speed, 3 for both, and 0 for neither. The value is 1 until the detector asks.
     */
    private int receivedSpeedReq = 1;
    private boolean isDisplayMessageOn = true;
    private final IBinder mBinder = new ThisBinder();

    /**
     * Field initializers have already run, and mainApp is taken from the static application
     * context and cast to the app's Application class for the local broadcast calls.
     */
    public RadarService() {
        super("RadarService");
        mainApp = (CobraApplication) CobraApplication.getAppContext();
    }

    public static RadarService getRadarService() {
        return mRadarService;
    }

    /**
     * Listens on LocalBroadcastManager for Bluetooth state changes. Missing state extras read as
     * 0, and only devices passing the BTData device check reset the detector state.
     */
    private BroadcastReceiver localBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "onRecieve " + intent.getAction());
            if (intent.getAction().equals(ConstantCodes.CobraInternalMessages.BT_STATE_CHANGE.name())) {
                int newState = intent.getIntExtra("new_state", 0);
                int oldState = intent.getIntExtra("old_state", 0);
                Logger.i(TAG, "Message state change" + Integer.toString(oldState) + "->" + Integer.toString(newState));
                if (BTData.isEscortDevice())
                    messageBTStateChangeNew(newState);
            }
        }
    };

    /**
     * Every state change drops the status and resets all detector query flags. On state 3, a BLE
     * device starts the unlock timer, guarded by the global ConstantCodes flag so that it starts
     * only once. If mUnlockProtocolTimer is still null afterwards, polling starts at once, so
     * non-BLE devices go straight to initialization. Any other state cancels and drops a running
     * unlock timer.
     */
    private void messageBTStateChangeNew(int newState) {
        mRadarStatus = null;
        clearRadarDetectorState();
        switch (newState) {
            case 3:
                if (BTManager.isBLE(BTData.getBtDevice()) && !ConstantCodes.isStartedUnlockProtocolTimer) {
                    Logger.d("InitialProtocol","messageBTStateChangeNew startUnlockProtocolTimer()");
                    Logger.d("messageBTStateChange", "startUnlockProtocolTimer");
                    startUnlockProtocolTimer();
                    ConstantCodes.isStartedUnlockProtocolTimer = true;
                }
                // A freshly started unlock timer is non-null here, so polling waits for that
                // timer's onFinish instead.
                if (mUnlockProtocolTimer == null) {
                    Logger.d("InitialProtocol", "startInitRadarDetectorStateTimer()");
                    startInitRadarDetectorStateTimer();
                }
                break;
            default:
                if (mUnlockProtocolTimer != null) {
                    mUnlockProtocolTimer.cancel();
                    mUnlockProtocolTimer = null;
                }
                break;
        }
    }

    /**
     * Handler path for state changes: it broadcasts msg.arg1 under the state key and drops the
     * status, which closes the unlock gate. Unlike messageBTStateChangeNew, it leaves the query
     * flags and timers alone.
     */
    private void messageBTStateChange(Message msg, Intent intent) {
        int state = msg.arg1;
        intent.putExtra(MESSAGE_KEY_BT_STATE_CHANGE, state);
        sendBroadcast(intent);
        mRadarStatus = null;
    }

    /**
     * Registration is local, so only broadcasts from inside the app arrive. It runs on each
     * onStartCommand and is undone in onDestroy.
     */
    private void registerBTchangeReceiver() {
        Logger.d(TAG, "RegisterMapRefreshMessagesReceiver");
        IntentFilter intentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.BT_STATE_CHANGE.name());
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(localBluetoothReceiver, intentFilter);
    }

    public RadarStatus getmRadarStatus() {
        return mRadarStatus;
    }

    private void unregisterBTchangeReceiver()
    {
        Logger.d(TAG, "unregisterMapRefreshMessagesReceiver");
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(localBluetoothReceiver);
    }

    /**
     * From Android O on, a started service must call startForeground promptly. From Q the
     * connected-device type is declared as well, and below O the service is not made foreground.
     * threadStart then registers the speed-limit and placemark receiver.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("Radar Service", "onCreate");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NotificationCreator.getNotificationId(),
                        NotificationCreator.getNotification(RadarService.this), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
            }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(RadarService.this));
        }

        if (Logger.isDebug()) {
            Logger.d(TAG, "onCreate: ");
        }

        threadStart();
        Logger.d("start","reconnect()");
        Logger.d("start","sendSpeedLimitIfNoGPS()");
        String model=Build.MODEL;


    }

    /**
     * May run many times per instance. It publishes the instance, records timestamps, re-registers
     * both receivers and returns START_STICKY, so the system recreates the service after killing
     * it. Most RadarInterface methods dereference mRadarAdapter directly, so they must not run
     * before the first start command.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        ConstantCodes.isRadarServiceOnStartCommand=System.currentTimeMillis();
        mRadarService = RadarService.this;
        ConstantCodes.isRadarServiceOnStart=System.currentTimeMillis();
        threadStart();
        Logger.i(TAG, "onStart: " + startId);

        if (Logger.isDebug()) {
            Logger.d(TAG, "onStartCommand: " + startId);
        }

        // Both objects are created together under one null check. PacketProcessing is handed
        // mHandler, which is how packets reach the switch above.
        if (packetProcessing == null) {
            packetProcessing = new PacketProcessing(mHandler);
            mRadarAdapter = new RadarAdapter();
        }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NotificationCreator.getNotificationId(),
                        NotificationCreator.getNotification(RadarService.this), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(RadarService.this));
            }

        registerBTchangeReceiver();
        return START_STICKY;
    }

    /**
     * Left empty; the work happens on the Handler and the timers.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        ConstantCodes.isRadarServiceOnStart=System.currentTimeMillis();
        Logger.i(TAG, "onStart: " + startId);
    }

    @Override
    public void onRebind(Intent intent) {
        ConstantCodes.isRadarServiceOnRebind=System.currentTimeMillis();
        Logger.i(TAG, "onRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ConstantCodes.isRadarServiceOnUnbind=System.currentTimeMillis();
        Logger.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.d("Radar Service", "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Cancels the Bluetooth link and all three timers, leaves the foreground state and unregisters
     * the local receiver before calling super.onDestroy. Any exception is swallowed, and the
     * remaining steps are skipped.
     */
    @Override
    public void onDestroy() {
        try {
            Logger.d("Radar Service", "onDestroy");

                Logger.d("onDestroy", "Radar Service");


            ConstantCodes.isRadarServiceOnDestroy=System.currentTimeMillis();
            cancelNotification();
            if (mBluetoothService != null) {
                mBluetoothService.stop(true);
                mBluetoothService = null;
            }
            if (mUnlockProtocolTimer != null) {
                mUnlockProtocolTimer.cancel();
                mUnlockProtocolTimer = null;
            }
            if (mInitRadarDetectorStateTimer != null) {
                mInitRadarDetectorStateTimer.cancel();
                mInitRadarDetectorStateTimer = null;
            }

            if (mLockoutTimer != null) {
                mLockoutTimer.cancel();
                mLockoutTimer = null;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(STOP_FOREGROUND_REMOVE);
                stopSelf();
            }

            unregisterBTchangeReceiver();

            super.onDestroy();
            Logger.i(TAG, "onDestroy2");

            Logger.i(TAG, "onDestroy 1");
        } catch (Exception e) {

        }
    }

    private void cancelNotification() {

    }

    /**
     * Binding clients receive ThisBinder, which hands out this instance for direct calls.
     */
    @Override
    public IBinder onBind(Intent intent) {
        ConstantCodes.isRadarServiceOnBind=System.currentTimeMillis();
        Logger.i(TAG, "onBind");
        return mBinder;
    }

    /**
     * Starts or restarts the unlock exchange. The app side is cleared, and the detector side is
     * assumed done until the detector sends its own unlock request. By default the timer runs 10 s
     * with a 2 s tick. A device name containing the first substring gives 100 s at 4 s; one
     * containing the second multiplies the current values by 10 and 4, so the defaults become 100
     * s at 8 s.
     */
    public void startUnlockProtocolTimer() {
        if (mUnlockProtocolTimer != null) {
            mUnlockProtocolTimer.cancel();
        }
        RadarService.isUnlockProtocolCompletedApplication = false;
        isstatusrecieved = false;
        RadarService.isUnlockProtocolCompletedRadarDetector = true;
        long milisecondUntilFinished = 10000;
        long milisecondsInterval = 2 * 1000;
        BluetoothDevice receivedDevice=BTData.getBtDevice();
        if(receivedDevice!=null && (receivedDevice.getName()).toLowerCase().contains("max 360c")) {
            milisecondUntilFinished = 100000;
            milisecondsInterval = 4 * 1000;
        }
        if(receivedDevice!=null && (receivedDevice.getName()).toLowerCase().contains("road scout")) {
            milisecondUntilFinished =milisecondUntilFinished* 10;
            milisecondsInterval = milisecondsInterval * 4;
        }
            mUnlockProtocolTimer = new CountDownTimer(milisecondUntilFinished, milisecondsInterval) {


            // Each tick resends our unlock request until the app side is done; at that point the
            // timer cancels itself and the field is dropped.
            @Override
            public void onTick(long l) {
                Logger.d("Timers", "mUnlockProtocolTimer " + "Ontick()");

                    Logger.d("mUnlockProtocolTimer", "mUnlockProtocolTimer" + l / 1000);
                if(!isUnlockProtocolCompletedApplication) {
                    Logger.d("InitialProtocol ", "bluetoothProtocolUnlockRequest()");
                    bluetoothProtocolUnlockRequest();
                }else {
                    mUnlockProtocolTimer.cancel();
                    mUnlockProtocolTimer=null;
                }
            }

            // If both sides are done when time runs out, the service requests a status and starts
            // polling. Otherwise it shows the two failure toasts, clears the global started flag
            // so a later connection can begin a new exchange, and stops Bluetooth.
            @Override
            public void onFinish() {
                Logger.d("isUnlockProtCompleteRD", "" + isUnlockProtocolCompletedRadarDetector);
                Logger.d("isUnlockProtCompleteApp", "" + isUnlockProtocolCompletedApplication);
                if (isUnlockProtocolCompletedRadarDetector && isUnlockProtocolCompletedApplication) {
                    Logger.d("startUnlockProtocol", "startUnlockProtocolTimer");
                    Logger.d("Timers", "Status Request()");
                    statusRequest();
                    startInitRadarDetectorStateTimer();
                } else {
                    AppHelper.showtoast(CobraApplication.getAppContext(), CobraApplication.getAppContext().getString(R.string.bt_device_unlocking_failed));
                    AppHelper.showtoast(CobraApplication.getAppContext(), CobraApplication.getAppContext().getString(R.string.home_activity_dialog_max_number_unlock_requests_message));
                    ConstantCodes.isStartedUnlockProtocolTimer = false;
                    BTManager.stop(false);
                    Intent intent = new Intent(RadarService.RADAR_SERVICE_ACTION);
                    intent.putExtra(RadarService.MESSAGE_KEY_BT_STATE_CHANGE, 0);
                    intent.putExtra(RadarService.MESSAGE_KEY_BT_TYPE, RadarService.MESSAGE_BT_STATE_CHANGE);
                }
            }
        }.start();

    }

    /**
     * Polls initialization. Each 800 ms run checks the status and calls initRadarDetectorState
     * when the detector reports powered and communicating. It then restarts itself through
     * CountDownTimer.start() until a pass succeeds. Calling this method resets the attempt counter
     * and cancels a running lockout timer, so a new status restarts initialization from attempt 0.
     */
    public void startInitRadarDetectorStateTimer() {
        mInitRadarDetectorCounter = 0;
        Logger.d("startInitRadarDetector", "startInitRadarDetectorStateTimer");
        if (mInitRadarDetectorStateTimer != null) {
            mInitRadarDetectorStateTimer.cancel();
        }
        if (mLockoutTimer != null)
            mLockoutTimer.cancel();
        mInitRadarDetectorStateTimer = new CountDownTimer(800, 200 /* Tick Interval */) {
            private static final boolean DEBUG = DEBUG_MODE_STATE;
            private static final String TAG = "RadarService.InitRadarDetectorStateTimer";

            @Override
            public void onTick(long millisecondsUntilFinished) {
            }

            @Override
            public void onFinish() {
                Logger.i(TAG, "onFinish");
                // When the UartService flag check fails, the timer stops without restarting, and
                // polling stays off until this method is called again.
                if (!UartService.isIsEscortflag()) {
                    return;
                }

                boolean initialized = false;

                if (mRadarStatus != null) {
                    if (mRadarStatus.detectorPowered && mRadarStatus.detectorCommunicating) {

                        initialized = initRadarDetectorState();
                        Logger.e("initialized", initialized + "");
                    }
                }

                mInitRadarDetectorCounter++;

                Logger.d("mInitRadarDetectorCtr", mInitRadarDetectorCounter + "");

                // After ten failed runs, about 8 s, a non-BLE connection that never received an
                // unlock request gets one failure notice and is stopped. The shown flag keeps the
                // notice from repeating until an initialization succeeds. The counter is reset
                // only on the non-BLE path.
                if ((!initialized) && (mInitRadarDetectorCounter >= 10)) {
                    if(!BTManager.isUseBLE()) {
                        mInitRadarDetectorCounter = 0;
                        if (!ConstantCodes.isReceivedRadarResponseUnlockRequest && !ConstantCodes.isUnplugAndReconnecMessageShown && BTData.isDeviceConnected()) {
                            ConstantCodes.isUnplugAndReconnecMessageShown = true;
                            Logger.e("startInitRadarDetector", "Unlocking failed, radar detector not answering");
                            AppHelper.showtoast(CobraApplication.getAppContext(), CobraApplication.getAppContext().getString(R.string.bt_device_unlocking_failed));
                            AppHelper.showtoast(CobraApplication.getAppContext(), CobraApplication.getAppContext().getString(R.string.home_activity_dialog_max_number_unlock_requests_message));
                            BTManager.stopNew(false);

                        }
                    }
                }

                // start() here is CountDownTimer.start() on this same timer. Success ends polling,
                // and detectors without GPS then hand over to the lockout timer.
                if (!initialized) {
                    start();
                } else {

                    if(!isGpsEquipped){

                        startLockoutTimer();
                    }
                }
                if (initialized) {
                    ConstantCodes.isUnplugAndReconnecMessageShown = false;
                    mInitRadarDetectorCounter = 0;

                }

            }
        }.start();
    }



    /**
     * Runs 5 s with 1 s ticks and restarts itself from onFinish, so it repeats until stop,
     * onDestroy or a new initialization cancels it. Each cycle reloads the locked-out alerts into
     * AlertManager on a background task and sends the current mask. The send runs right after
     * execute and does not wait for that load.
     */
    private void startLockoutTimer(){
        mLockoutTimer = new CountDownTimer(5000, 1000 /* Tick Interval */) {
            private static final boolean DEBUG = DEBUG_MODE_LOCKOUT;
            private static final String TAG = "RadarService.LockoutTimer";

            @Override
            public void onTick(long l) {
                Logger.i(TAG, "onTick");
                if (isAutoLockoutEnabled) {
                    mSecondsSinceLastSignal++;
                }
            }

            @Override
            public void onFinish() {
                if (Logger.isDebug()) {
                    Logger.i(TAG, "onFinish");
                }
                AsyncTask<Void, String, Void> async = new AsyncTask<Void, String, Void>() {
                    @Override
                    protected Void doInBackground(Void... arg0) {
                        RadarAlertsBuilder builder = new RadarAlertsBuilder();
                        try {
                            List<RadarAlertLockedDB> alerts = builder.getRadarAlertsLocked();
                            AlertManager manager = AlertManager.getInstance();
                            manager.initLockedoutAlerts(alerts);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                };
                async.execute();
                sendLockoutMaskToRadarDetector();
                start();
            }
        }.start();
    }

    /**
     * Full teardown for callers: it stops Bluetooth, cancels the timers, resets everything learned
     * from the detector and stops the service.
     */
    public void stop(){
        if (mBluetoothService != null) {
            mBluetoothService.stop(true);
            mBluetoothService = null;
        }
        if (mUnlockProtocolTimer != null) {
            mUnlockProtocolTimer.cancel();
            mUnlockProtocolTimer = null;
        }

        if (mInitRadarDetectorStateTimer != null) {
            mInitRadarDetectorStateTimer.cancel();
            mInitRadarDetectorStateTimer = null;
        }

        if (mLockoutTimer != null) {
            mLockoutTimer.cancel();
            mLockoutTimer = null;
        }
       clearRadarDetectorState();
        stopSelf();
    }

    /**
     * Returns "na" while no model info response has arrived since the last reset.
     */
    public String getRadarModel() {
        return mRadarModel == null ? "na" : mRadarModel.model;
    }

    public int getState() {
        return BTManager.getState();
    }



    public String getConnectedDeviceName() {
        return mConnectedDeviceName;
    }

    /**
     * The RadarInterface methods from here on forward to mRadarAdapter. Only displayMessage,
     * playTone and sendSpeedLimitUpdate check it for null; settingChange and
     * sendOverSpeedLimitUpdate swallow exceptions instead.
     */
    @Override
    public void init() {
        mRadarAdapter.init();
    }


    @Override
    public void lockRequest() {
        mRadarAdapter.lockRequest();
    }

    @Override
    public void unlockRequest() {
        mRadarAdapter.unlockRequest();
    }

    @Override
    public void settingsInformation(byte request) {
        mRadarAdapter.settingsInformation(request);
    }

    @Override
    public void settingChange(byte sensitivity, byte value) {
        try {
            mRadarAdapter.settingChange(sensitivity, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void settingsRequest() {
        mRadarAdapter.settingsRequest();

    }

    @Override
    public void bandEnablesSet(byte k_enables, byte x_enables, byte ka_enables, byte mp_enables, byte ll_enables, byte la_enables) {
        mRadarAdapter.bandEnablesSet(k_enables, x_enables, ka_enables, mp_enables, ll_enables, la_enables);
    }

    @Override
    public void bandEnablesRequest() {
        mRadarAdapter.bandEnablesRequest();
    }

    @Override
    public void bandEnablesSupported() {
        mRadarAdapter.bandEnablesSupported();
    }

    @Override
    public void markedLocation(byte type, byte byte1, byte byte2, byte byte3, byte byte4, byte byte5, byte byte6, byte byte7, byte byte8,
                               byte byte9, byte byte10, byte byte11, byte byte12) {
        mRadarAdapter.markedLocation(type, byte1, byte2, byte3, byte4, byte5, byte6, byte7, byte8, byte9, byte10, byte11, byte12);
    }


    @Override
    public void modelInfoRequest() {
        mRadarAdapter.modelInfoRequest();
    }

    @Override
    public void markerEnablesRequest() {
        mRadarAdapter.markerEnablesRequest();
    }

    @Override
    public void markerEnablesSet(byte markerEnables, byte markerEnables1) {
        mRadarAdapter.markerEnablesSet(markerEnables, markerEnables1);
    }

    @Override
    public void statusRequest() {
        mRadarAdapter.statusRequest();
    }

    @Override
    public void markerEnablesSupported() {
        mRadarAdapter.markerEnablesSupported();
    }

    @Override
    public void markerEnablesDefaults() {
        mRadarAdapter.markerEnablesDefaults();
    }

    @Override
    public void gpsEquippedRequest() {
        Logger.d("gpsEquippedRequest", "gpsEquippedRequest");
        mRadarAdapter.gpsEquippedRequest();
    }

    /**
     * Sends the five lockout mask bytes; the log line prints them in hex.
     */
    @Override
    public void lockoutList(byte byte1, byte byte2, byte byte3, byte byte4, byte byte5) {
        Logger.i(TAG, String.format("TEST_LOCKOUT.LOCKOUTLIST: %02x %02x %02x %02x %02x",
                byte1, byte2, byte3, byte4, byte5));
        mRadarAdapter.lockoutList(byte1, byte2, byte3, byte4, byte5);
    }

    @Override
    public void displayClearLocation() {
        Logger.d("Clearalert", "displayclearmessage");
        mRadarAdapter.displayClearLocation();
    }

    /**
     * A type of 0 is not sent.
     */
    @Override
    public void displayLocation(byte type, int latitude, int longitude, int time, boolean highlight) {
        Logger.d("displayLocation RS", "displayLocation RS");
        if (type != 0) {
            mRadarAdapter.displayLocation(type, latitude, longitude, time, highlight);
        }
    }

    @Override
    public void versionRequest() {
        mRadarAdapter.versionRequest();
    }

    @Override
    public void displayCapabilities() {
        mRadarAdapter.displayCapabilities();
    }

    @Override
    public void displayLength() {
        mRadarAdapter.displayLength();
    }

    /**
     * Does nothing unless the display capabilities reply set the message bit. isDisplayMessageOn
     * records whether a non-empty message was requested, even when the adapter is missing.
     */
    @Override
    public void displayMessage(String message, byte priority) {
        if (!isDisplayMessageSupported)
            return;

        if (mRadarAdapter != null) {
            mRadarAdapter.displayMessage(message, priority);
        }
        isDisplayMessageOn = message != null && message.length() != 0;
    }

    /**
     * Sends a tone only when the display capabilities reply set the tone bit.
     */
    @Override
    public void playTone(byte tone) {
        if (!isBeepSupported)
            return;
        if (mRadarAdapter != null) {
            mRadarAdapter.playTone(tone);
        }
    }

    @Override
    public void modelNumberResponseAcknowledge() {
        mRadarAdapter.modelNumberResponseAcknowledge();
    }

    @Override
    public void modelNumberResponseWithNumber(byte aByte, byte aByte1, byte aByte2) {
        mRadarAdapter.modelNumberResponseWithNumber(aByte, aByte1, aByte2);
    }

    @Override
    public void mute(boolean bool) {
        mRadarAdapter.mute(bool);
    }

    @Override
    public void updateApprovalAcknowledge() {
        mRadarAdapter.updateApprovalAcknowledge();
    }

    @Override
    public void updateApprovalAccept() {
        mRadarAdapter.updateApprovalAccept();
    }

    @Override
    public void updateApprovalDecline() {
        mRadarAdapter.updateApprovalDecline();
    }

    @Override
    public void bluetoothProtocolUnlockRequest() {
        mRadarAdapter.bluetoothProtocolUnlockRequest();
    }

    @Override
    public void bluetoothProtocolUnlockStatus(byte status) {
        mRadarAdapter.bluetoothProtocolUnlockStatus(status);
    }

    @Override
    public void bluetoothProtocolUnlockResponse(byte[] response) {
        mRadarAdapter.bluetoothProtocolUnlockResponse(response);
    }

    @Override
    public void bluetoothConnectionDelayRequest() {
        mRadarAdapter.bluetoothConnectionDelayRequest();
    }

    @Override
    public void bluetoothConnectionDelaySet(int connectionDelay) {
        mRadarAdapter.bluetoothConnectionDelaySet(connectionDelay);
    }

    @Override
    public void bluetoothSerialNumberRequest() {
        mRadarAdapter.bluetoothSerialNumberRequest();
    }

    /**
     * Sends only when a device is known, passes the BTData device check and an adapter exists.
     * SendSpeedRadarUpdate depends on this to drop updates while no detector is attached.
     */
    @Override
    public void sendSpeedLimitUpdate(byte[] currentSpeedLimitData) {
        Logger.d("RS","sendSpeedLimitUpdate");
        if(BTData.getBtDevice()!=null && BTData.isEscortDevice() && mRadarAdapter!=null) {
            mRadarAdapter.sendSpeedLimitUpdate(currentSpeedLimitData);
        }
    }

    @Override
    public void sendCurrentSpeedData(byte[] currentSpeedData) {
        mRadarAdapter.sendCurrentSpeedData(currentSpeedData);

    }

    /**
     * Sends only after a -89 request has set overspeedRequest; any exception is swallowed.
     */
    @Override
    public void sendOverSpeedLimitUpdate(byte overSpeed) {
        try {
            Logger.i("RadarService", " isOverspeedRequest:" + isOverspeedRequest());
            if (isOverspeedRequest()) {
                mRadarAdapter.sendOverSpeedLimitUpdate(overSpeed);
                Logger.i("RadarService", " Overspeed:" + overSpeed);
            }
        } catch (Exception e) {

        }


    }

    /**
     * Turns app-side auto lockout off and restarts the seconds count. It is used on lockout
     * expiry, on user unlocks and on state resets.
     */
    public void clearAutolockoutEnabled() {
        isAutoLockoutEnabled = false;
        mSecondsSinceLastSignal = 0;
    }

    /**
     * Marks the next alert reply as locked out. Until the GPS-equipped reply arrives, the detector
     * is asked to lock. A GPS-equipped detector is asked only when updateDetector is false, and a
     * detector without GPS is handled on the app side through lockoutAlert.
     */
    public void sendLockoutRequest(boolean updateDetector) {
        isRecentlyUnlocked = false;
        isRecentlyLocked = true;
        if (!isGpsEquippedRequested) {
            lockRequest();
        } else if (isGpsEquipped) {
            if (!updateDetector) {
                lockRequest();
            }
        } else {
            lockoutAlert();
        }
    }

    /**
     * Mirror of sendLockoutRequest. For a detector without GPS it sends an all-zero mask at once,
     * turns auto lockout off, and has AlertManager unlock the stored lockouts on a background
     * task.
     */
    public void sendUnlockRequest(boolean updateDetector) {
        clearAutolockoutEnabled();
        isRecentlyUnlocked = true;
        isRecentlyLocked = false;
        if (!isGpsEquippedRequested) {
            unlockRequest();
        } else if (isGpsEquipped) {
            if (!updateDetector) {
                unlockRequest();
            }
        } else {
            Logger.d("LockoutAlert", "Lockout Mask is null");
            lockoutList((byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00);
            clearAutolockoutEnabled();
            AsyncTask<Void, String, Void> async = new AsyncTask<Void, String, Void>() {
                @Override
                protected Void doInBackground(Void... arg0) {
                    AlertManager.getInstance().unlockLockedoutAlerts();
                    return null;
                }
            };
            async.execute();
        }
    }

    /**
     * Acts only once the detector has reported having no GPS. With auto lockout on, it sends a
     * fixed full mask. Otherwise it sends the mask bytes of AlertManager's next locked-out alert,
     * or five zero bytes when there is none.
     */
    public void sendLockoutMaskToRadarDetector() {
        if (isGpsEquippedRequested && !isGpsEquipped) {
            if (isAutoLockoutEnabled) {
                Logger.d("LockoutAlert", "send full mask");
                lockoutList((byte)0x7F, (byte)0x7F, (byte)0x7F, (byte)0x7F, (byte)0x0b);
            } else {
                RadarAlertLockedDB alert = AlertManager.getInstance().getNextLockedoutAlert();
                if (alert == null) {
                    if (Logger.isDebug()) {
                        Logger.d("LockoutAlert", "Lockout Mask is null");
                    }
                    lockoutList((byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00);
                } else {
                    if (Logger.isDebug()) {
                        Logger.d("LockoutAlert", "Lockout Mask is not null");
                    }
                    lockoutList(alert.byte1, alert.byte2, alert.byte3, alert.byte4, alert.byte5);
                }
            }
        }
    }

    /**
     * Locks out the region of the current signal, found in mNearestTrackingRegion. A stored alert
     * within 563.2704 m of that region, measured in metres by Location.distanceBetween, is merged
     * with it; a farther one is replaced; with none stored, the region is converted into a new
     * one. Auto lockout is switched on before the send, so any mask sent here is the full mask.
     */
    public void lockoutAlert() {
        mSecondsSinceLastSignal = 0;

        if (mNearestTrackingRegion == null) {
            return;
        }
        isAutoLockoutEnabled = true;
        RadarAlertLockedDB alert = AlertManager.getInstance().getNextLockedoutAlert();
        if (alert != null) {
            if (Logger.isDebug()) {
                Logger.d("LockoutAlert", "Lockout alert found in database");

            }
            float[] results = new float[3];
            Location.distanceBetween(mNearestTrackingRegion.latitude, mNearestTrackingRegion.longitude, alert.latitude, alert.longitude, results);

            if (results[0] <= 563.2704f) {
                AlertManager.getInstance().mergeWithLockedoutAlert(alert, mNearestTrackingRegion);
                sendLockoutMaskToRadarDetector();
            } else {
                AlertManager.getInstance().replaceNextLockedoutAlert(mNearestTrackingRegion);
                sendLockoutMaskToRadarDetector();
            }
        } else {
            if (Logger.isDebug()) {
                Logger.d("LockoutAlert", "Lockout alert not found in database");
            }
            AlertManager.getInstance().convertToLockedoutAlert(mNearestTrackingRegion);
            sendLockoutMaskToRadarDetector();
        }
    }

    public boolean isGpsEquipped() {
        return isGpsEquipped;
    }

    private SharedPreferences preferences;
    /**
     * Finds the first supported setting whose request value equals arg1 and stores
     * radarDetectionSetting in its isdetectorsent. Unsupported entries met before the match are
     * marked sent so that initialization skips them.
     */
    public void manageRadarDetectorSettingsRequest(byte arg1, boolean radarDetectionSetting) {
        RadarSetting[] mRadarSettings=RadarSettingsManager.getInstance().getSettings();

        for (int i = 0; i < mRadarSettings.length; i++) {
            if (mRadarSettings[i] != null && mRadarSettings[i].supported) {
                if (arg1 == mRadarSettings[i].type.getReqvalue()) {
                    mRadarSettings[i].isdetectorsent = radarDetectionSetting;
                    break;
                }
            } else {
                mRadarSettings[i].isdetectorsent = true;
            }
        }
    }


    /**
     * One initialization pass: every unanswered query is sent again, and true is returned only
     * when a pass sends nothing. The response handlers set the flags checked here, so with the 800
     * ms timer each request repeats until it is answered. Model info must arrive before anything
     * beyond the serial number. The settings reply must arrive before the later queries, except
     * marker-enables-supported, which needs only GPS.
     */
    public boolean initRadarDetectorState() {
        Logger.d("initRadarDetectorState","START");
        Logger.d("InitialProtocol","START");
        checkDebugInfo();
        boolean initialized = true;
        if (!isBluetoothSerialNumberRequested) {
            mRadarAdapter.bluetoothSerialNumberRequest();
            Logger.d("initRadarDetectorState", "isBluetoothSerialNumberRequested");
            initialized = false;
        }

        // Returning here skips everything below until the model is known, so the first passes send
        // at most the serial and model queries.
        if (mRadarModel == null) {
            mRadarAdapter.modelInfoRequest();
            return false;
        }
        RadarSetting[] mRadarSettings=RadarSettingsManager.getInstance().getSettings();
        if (!isSettingsRequested) {
            mRadarAdapter.settingsRequest();
            isIndividualSettingsRequested = false;
            Logger.d("initRadarDetectorState", "isSettingsRequested");
            initialized = false;

        } else if (!isIndividualSettingsRequested && isSettingsRequested) {
            // Second settings phase: at most four unsent supported settings are queried per pass.
            // An entry stays unsent until its reply arrives. With six pending, the first pass asks
            // for the first four; if all four answer in time, the next pass asks for the last two.
            // Unsupported entries are marked sent along the way.
            isIndividualSettingsRequested = true;
            int requestCount = 0;
            for (int i = 0; i < mRadarSettings.length; i++) {
                if (requestCount >= 4) {
                    break;
                }
                Logger.d("SettingsDetector", "SettingName " + mRadarSettings[i].type + " Value " + mRadarSettings[i].type.getReqvalue() + " Supported " + mRadarSettings[i].supported);
                if (mRadarSettings[i] != null && mRadarSettings[i].supported) {
                    if (!mRadarSettings[i].isdetectorsent) {
                        isIndividualSettingsRequested = false;
                        Logger.d("SettingsDetector", "SettingName " + mRadarSettings[i].type + " Value " + mRadarSettings[i].type.getReqvalue() + " Supported " + mRadarSettings[i].supported + " isdetectorsent " + mRadarSettings[i].isdetectorsent + " " + isIndividualSettingsRequested);
                        requestCount++;
                        mRadarAdapter.settingsInformation(mRadarSettings[i].type.getReqvalue());
                        initialized = false;
                    }
                } else {
                    mRadarSettings[i].isdetectorsent = true;
                }
            }
            // Fewer than four queries are still held by the adapter; they go out in this pass too.
            mRadarAdapter.flushSettingsInformation();
        }

        if (!isGpsEquippedRequested && isSettingsRequested) {
            mRadarAdapter.gpsEquippedRequest();
            Logger.d("initRadarDetectorState", "isBluetoothSerialNumberRequested");
            initialized = false;
        }

        if (!isVersionRequested && isSettingsRequested) {
            mRadarAdapter.versionRequest();
            Logger.d("initRadarDetectorState", "isVersionRequested");
            initialized = false;
        }

        if (!isDisplayCapabilitiesRequested && isSettingsRequested) {
            mRadarAdapter.displayCapabilities();
            Logger.d("initRadarDetectorState", "isDisplayCapabilitiesRequested");
            initialized = false;
        }

        if (!isDisplayLengthRequested && isSettingsRequested) {
            mRadarAdapter.displayLength();
            Logger.d("initRadarDetectorState", "isBluetoothSerialNumberRequested");
            initialized = false;
        }

        if (!isradarDisableEnableRequested && isSettingsRequested) {
            mRadarAdapter.radarEnableDisableSupported();
            initialized = false;
        }

        if (!isBandEnablesSupportedRequested && isSettingsRequested) {
            mRadarAdapter.bandEnablesSupported();
            Logger.d("initRadarDetectorState", "isBandEnablesSupportedRequested");
            initialized = false;
        }

        // Marker queries go only to GPS-equipped detectors.
        if (isGpsEquipped && !isMarkerEnablesSupportedRequested) {
            mRadarAdapter.markerEnablesSupported();
            Logger.d("initRadarDetectorState", "isMarkerEnablesSupportedRequested");
            initialized = false;
        }

        if (!isBandEnablesRequested && isSettingsRequested) {
            mRadarAdapter.bandEnablesRequest();
            Logger.d("initRadarDetectorState", "isBandEnablesRequested");
            initialized = false;
        }

        if (isGpsEquipped && !isMarkerEnablesRequested && isSettingsRequested) {
            mRadarAdapter.markerEnablesRequest();
            Logger.d("initRadarDetectorState", "isGpsEquipped");
            initialized = false;
        }
        Logger.d("initRadarDetectorState","STOP"+initialized);

        return initialized;
    }


    public int getReceivedSpeedReq() {
        return receivedSpeedReq;
    }

    public void setReceivedSpeedReq(int receivedSpeedReq) {
        this.receivedSpeedReq = receivedSpeedReq;
    }

    /**
     * Maintains app-side signal regions, only for detectors without GPS. Each call rebuilds one
     * region from the given alerts, skipping bands 1, 4 and 5. With location permission held, an
     * alert without a position first gets the current location from the app's location manager,
     * then the network provider's last fix, then the application's own lookup. Any exception in
     * that lookup abandons the whole update.
     */
    private void updateSignalTrackingRegions(HashMap<Byte, RadarAlert> radarAlerts) {
        if (isGpsEquippedRequested && !isGpsEquipped) {
            if (mSignalTrackingRegions == null) {
                mSignalTrackingRegions = new HashMap<String, RadarAlertSTR>();
            }
            RadarAlertSTR region = new RadarAlertSTR();
            for (RadarAlert alert : radarAlerts.values()) {
                if (alert.location == null) {
                    try {
                        if (RuntimePermissionHelper.runtimePermissionHelper != null &&
                                (RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable("android.permission.ACCESS_COARSE_LOCATION")
                                        ||
                                        RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable("android.permission.ACCESS_FINE_LOCATION"))) {
                            Location location = CobraLocationManager.getInstance().getCurrentLocation();
                            if (location == null) {
                                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                if (location == null)
                                    location = CobraApplication.getLastKnownLocation(locationManager);
                            }
                            if (location != null) {
                                alert.setLocation(location);
                            }
                        }
                    }
                    catch(Exception e){
                        return;
                    }
                }
                if ((alert.band != 4) && (alert.band != 5) && (alert.band != 1)) {
                    region.latitude = alert.latitude;
                    region.longitude = alert.longitude;
                    LockedoutListHelper.updateMaskWithAlert(region, alert);
                }
            }
            // A latitude still equal to Double.MIN_VALUE is taken to mean no usable alert:
            // tracking is reset and auto lockout is switched off. Otherwise the region is merged
            // into its nearest stored neighbour or stored under the key "lat~lon". It then becomes
            // both the lockout target and the point that the location receiver measures distance
            // from.
            if (region.latitude == Double.MIN_VALUE) {
                mNearestTrackingRegion = null;
                Logger.i("clearAutolockoutEnabled","CLEAR 4");
                clearAutolockoutEnabled();
                mLastSignalLocation = null;
            } else {
                RadarAlertSTR nearestNeighbor = LockedoutListHelper.findNearestNeighborSTR(region, mSignalTrackingRegions);
                if (nearestNeighbor == null) {
                    mSignalTrackingRegions.put(region.latitude + "~" + region.longitude, region);
                    mNearestTrackingRegion = region;
                } else {
                    LockedoutListHelper.mergeRegionSTR(nearestNeighbor, region);
                    // keep track of nearest region for lockout check
                    mNearestTrackingRegion = nearestNeighbor;
                }
                mLastSignalLocation = region;
                // With auto lockout already on, lockoutAlert runs again so that the lockout
                // follows the updated region.
                if (isAutoLockoutEnabled) {
                    lockoutAlert();
                }
            }
        }
    }

    private HashMap<String, RadarAlertSTR> mSignalTrackingRegions;

    private RadarAlertSTR mLastSignalLocation;


    /**
     * Runs on a -100 reply. With an active alert, types 75 and 88 that are neither locked out nor
     * already reported are reported once with report code 68. Types 65 and 76 take the live-alert
     * path, with 76 using code 69. Everything else, including no alert at all, becomes a
     * police-here report at the current location. For a fresh type 75 alert, the first call
     * reports it and marks it reported, so a second call falls through to police-here.
     */
    public void report() {
        int alertType = 0;
        boolean lockedout = false;
        boolean alreadyReported = false;
        AlertParameters.RadarAlertParameters radarAlert = null;
        int alertStrength = 0;
        float alertFrequency = 0.0F;
        // This value is kept only when no alert is active, and in that case the police-here path
        // runs, so it is never sent.
        int AlertType = 9917;
        if (AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType != 0) {
            radarAlert = AlertDisplayScreenSelector.getLastActiveRadarAlert();
            alertType = radarAlert.alertType;
            lockedout = radarAlert.lockedout;
            alreadyReported = radarAlert.reported;
            alertStrength = radarAlert.alertStrength;
            alertFrequency = radarAlert.alertFrequency;
            AlertType = (Integer) Threat.livethreatreporttype().first;
        }
        Location location = CobraLocationManager.getInstance().getCurrentLocation();

        boolean reportableAlert = false;
        boolean liveAlert = false;
        if (radarAlert != null && lockedout == false && alreadyReported == false && (alertType == 75 || alertType == 88))
            reportableAlert = true;

        if (radarAlert != null && (alertType != 75 || alertType != 88 || lockedout == false || alreadyReported == false) && (alertType == 65 || alertType == 76))
            liveAlert = true;

        if (lockedout) {
            Logger.d("MuteReported", "LockedOut");

        }
        Logger.d("MuteReported", "AlreadyReported");

        int typereport;

        if (alertType == 76) {

            typereport = 69;
        } else {

            typereport = 68;
        }

        if (reportableAlert && liveAlert == false) {
            if (radarAlert != null) {
                radarAlert.reported = true;
            }
            reportLiveAlerts(AlertType, location, alertStrength, alertFrequency,typereport);
            Logger.d("MuteReported", "reportableAlert API call");
            Logger.eS("MuteReported", "reportableAlert API call");

        } else if (liveAlert) {
            // The live-alert path needs a location; without one it does nothing and leaves the
            // alert unreported.
            if (location != null) {
                if (radarAlert != null) {
                    radarAlert.reported = true;
                }

                reportLiveAlerts(AlertType, location, alertStrength, alertFrequency,typereport);
                Logger.d("MuteReported", " liveAlert API call");


            } else {
                Logger.d("MuteReported", "INVALID Location");

            }
        } else {
            Logger.d("MuteReported", "LIVE POLICE API call");
            reportLivePoliceHere(location);
        }

    }

    /**
     * The preference stores a list position as a string, defaulting to "0". That index picks an
     * entry of the overspeed_values array, which is parsed as a double and truncated to int. Any
     * failure, such as a non-numeric or out-of-range position, is printed and 0 is returned.
     */
    public int getOverSpeedWarningDoubleToInt() {
        int overSpeedWarningValueDouble = 0;
        try {
            mSettings = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());

            if (mSettings != null) {
                int mSelectOverSpeedWarningListPosition = Integer.parseInt(mSettings.getString(getResources()
                        .getString(R.string.key_preference_speed_limits), "0"));
                overSpeedWarningValueDouble = ((int) Double.parseDouble(getResources().getStringArray(R.array.overspeed_values)[mSelectOverSpeedWarningListPosition]));
                if (overSpeedWarningValueDouble == (-1)) {
                    overSpeedWarningValueDouble = (int) -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return overSpeedWarningValueDouble;
    }

    /**
     * Sets the toast flag even when no location is known. With a location, it sends one report
     * whose start and end are the same point, with the current bearing. Errors are swallowed.
     */
    public void reportLivePoliceHere(Location location) {
        try {
            ConstantCodes.MUTE_LONG_PRESSED_TOAST_DISPLAY = true;

            if(location==null){
                return;
            }

            TLTServerHelper.getInstance().ThreatVectorReport(location.getLatitude(), location.getLongitude(), location.getLatitude(), location.getLongitude(), 64, 1, 1, 0, (int) location.getBearing(), 1, 2, 0.0F, 0, "Android");


        } catch (Exception e) {

        }
    }


    /**
     * Same report shape as police-here, but with the caller's report code, alert type, frequency
     * and strength. Errors are swallowed, including the one a null location causes.
     */
    public void reportLiveAlerts(int type, Location location, int alertStrength, float alertFrequency, int typereport) {
        try {
            ConstantCodes.MUTE_LONG_PRESSED_TOAST_DISPLAY = true;
            TLTServerHelper.getInstance().ThreatVectorReport(location.getLatitude(), location.getLongitude(), location.getLatitude(), location.getLongitude(), typereport, type, 1, 1, (int) location.getBearing(), 0, 2, alertFrequency, alertStrength, "Android");


        } catch (Exception e) {

        }
    }



    /**
     * Counts mute presses during one alert. The first press, while minimizedNew is false,
     * broadcasts MESSAGE_MUTE_BUTTON_PRESS and sets the count to 1. A later press with a count of
     * at most 1 adds two. A press with a count above 1 resets it and, for types 76, 75 and 88,
     * broadcasts MESSAGE_LOCK_BUTTON_PRESS. So presses one, two and three give mute, count 3, then
     * lock. A locked-out alert sets minimizedNew beforehand, skipping the mute broadcast.
     */
    private void responseRadarMuteButtonPress(Intent intent) {
        if (Logger.isDebug()) {
            Logger.d("Lockoutcheck", "MutingCounterValue minimizedNew" + ConstantCodes.minimizedNew);
        }
        if (ConstantCodes.minimizedNew == false) {
            mutingCounter = 1;
            ConstantCodes.minimizedNew = true;
            intent.putExtra(RadarService.MESSAGE_KEY_BT_TYPE, RadarService.MESSAGE_MUTE_BUTTON_PRESS);
            sendBroadcast(intent);
            if (Logger.isDebug()) {
                Logger.d("Lockoutcheck", "MutingCounterValue First Loop" + mutingCounter);
            }
        } else {
            if (mutingCounter > 1) {
                mutingCounter = 0;
                if (AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType == 76 || AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType == 75
                        || AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType == 88) {
                    intent.putExtra(RadarService.MESSAGE_KEY_BT_TYPE, RadarService.MESSAGE_LOCK_BUTTON_PRESS);
                    sendBroadcast(intent);
                }
                if (Logger.isDebug()) {
                    Logger.d("Lockoutcheck", "MutingCounterValue Second Loop" + mutingCounter);
                }

            } else {
                if (ConstantCodes.minimizedNew) {
                    mutingCounter++;
                }
                if (mutingCounter == 1) {
                    new CountDownTimer(3 * 1000, 1000) {

                        @Override
                        public void onTick(long arg0) {

                        }

                        @Override
                        public void onFinish() {
                            if (mutingCounter == 1) {
                                mutingCounter = 0;
                            }
                            if (Logger.isDebug()) {
                                Logger.d("Lockoutcheck", "MutingCounterValue finish Loop" + mutingCounter);
                            }

                        }
                    };
                }
                mutingCounter++;
                if (Logger.isDebug()) {
                    Logger.d("Lockoutcheck", "MutingCounterValue Third" + mutingCounter);
                }
            }
        }
    }

    /**
     * Acknowledges first, then cancels any running unlock timer and tells listeners through
     * MESSAGE_MODEL_NUMBER_REQUEST_ACKNOWLEDGE.
     */
    private void radarResponseModelNumberRequest(Intent intent) {
        modelNumberResponseAcknowledge();
        if (mUnlockProtocolTimer != null) {
            mUnlockProtocolTimer.cancel();
            mUnlockProtocolTimer = null;
        }
        intent.putExtra(MESSAGE_KEY_BT_TYPE, MESSAGE_MODEL_NUMBER_REQUEST_ACKNOWLEDGE);
        sendBroadcast(intent);
    }

    /**
     * Acts only when there is no status yet or the low two bits change. For example, a status of
     * 0b01 followed by 0b11 is stored and broadcast as a state change, resets the detector state,
     * and, because both bits are set, starts polling. A repeat of 0b11 is ignored, so steady
     * status replies do not restart initialization.
     */
    private void radarResponseStatusResponse(Intent intent, RadarResponse radarResponse) {
        RadarStatus resultantStatus = (RadarStatus) radarResponse.responseObject;
        Logger.d("radarResponseStatusResp", resultantStatus.status + "");
        if (mRadarStatus == null || (mRadarStatus.status & 3) != (resultantStatus.status & 3)) {
            intent.putExtra(MESSAGE_KEY_BT_TYPE, MESSAGE_BT_STATE_CHANGE);
            mRadarStatus = resultantStatus;
            intent.putExtra(MESSAGE_KEY_BT_STATE_CHANGE, getState());
            sendBroadcast(intent);
            clearRadarDetectorState();
            if ((resultantStatus.status & 3) == 3) {

                isstatusrecieved = true;
                Logger.d("InitialProtocol", "radarResponseStatusResponse startInitRadarDetectorStateTimer");
                startInitRadarDetectorStateTimer();
            }

        }
    }

    /**
     * Stores the model, which lets initRadarDetectorState move on to settings. It also publishes
     * the model: a local broadcast whose action is the model string itself, the DetectorData
     * record, the message log, and a BT_DEVICE_INFO_UPDATE local broadcast.
     */
    private void radarResponseModelInfoResponse(RadarResponse radarResponse) {
        mRadarModel = (RadarModel) radarResponse.responseObject;

        Logger.d("mRadarModel", mRadarModel.model + "");
        HashMap<String, String>DetectorConnectionStatusEvent=new HashMap<>();
        DetectorConnectionStatusEvent.put("Detector Name", mRadarModel.model);
        Intent DetectoName = new Intent(mRadarModel.model);
        CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(DetectoName);
        DetectorData.setModelNum(mRadarModel.model);
        Logger.d("Bluetooth Connection", "Connected TO: " + mRadarModel.model);
        RadarAdapter.WriteMessageLog(null, "Connected TO: " + mRadarModel.model);
        DetectorData.setSearching(4);
        Intent Bt_device_info_update = new Intent(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
        LocalBroadcastManager.getInstance(CobraApplication.appContext).sendBroadcast(Bt_device_info_update);
    }

    private void radarResponseFirmwareUpdateStatus(Message msg, Intent intent) {
        intent.putExtra(MESSAGE_KEY_BT_TYPE, MESSAGE_FIRMWARE_UPDATE_STATUS);
        intent.putExtra(MESSAGE_KEY_BT_READ, (byte[]) msg.obj);
        sendBroadcast(intent);
    }

    /**
     * This handler and the next three broadcast their update and then set the flag that stops
     * initRadarDetectorState from asking again.
     */
    private void radarResponseMarkerEnablesSupportedResponse(Intent intent) {
        intent.putExtra(MESSAGE_KEY_BT_TYPE, MESSAGE_MARKER_ENABLES_SUPPORTED_UPDATE);
        sendBroadcast(intent);
        isMarkerEnablesSupportedRequested = true;
    }

    private void radarResponseMarkerEnablesResponse(Intent intent) {
        intent.putExtra(MESSAGE_KEY_BT_TYPE, MESSAGE_MARKER_ENABLES_UPDATE);
        sendBroadcast(intent);
        isMarkerEnablesRequested = true;
    }

    private void radarResponseBandEnablesSupportedResponse(Intent intent) {
        intent.putExtra(MESSAGE_KEY_BT_TYPE, MESSAGE_BAND_ENABLES_SUPPORTED_UPDATE);
        sendBroadcast(intent);
        isBandEnablesSupportedRequested = true;
    }

    private void radarResponseBandEnablesResponse(Intent intent) {
        intent.putExtra(MESSAGE_KEY_BT_TYPE, MESSAGE_BAND_ENABLES_UPDATE);
        sendBroadcast(intent);
        isBandEnablesRequested = true;
    }

    /**
     * A rejected unlock status request (-93) is treated as the detector lacking the unlock
     * exchange. Both sides are marked unlocked, a status is requested and polling starts.
     */
    private void radarResponseUnsupportedRequest(RadarResponse radarResponse) {
        if ((Byte) radarResponse.responseObject == -93) {
            RadarService.isUnlockProtocolCompletedRadarDetector = true;
            RadarService.isUnlockProtocolCompletedApplication = true;
            statusRequest();
            Logger.d("InitialProtocol", "radarResponseUnsupportedRequest startInitRadarDetectorStateTimer");
            startInitRadarDetectorStateTimer();
        }
    }

    /**
     * A result byte of 0 marks the erase as successful; the finish flag is set in either case.
     */
    private void flashErased(RadarResponse radarResponse) {
        Byte result = (Byte) radarResponse.responseObject;
        isFlashErasingFinish = true;
        isFlashErasingOk = (result.byteValue() == 0);
    }

    private void isLockoutsupported(RadarResponse radarResponse) {
        Byte result = (Byte) radarResponse.responseObject;
        if (result.byteValue() == -1) {
            messageToast(getResources().getString(R.string.Lockout_support));
        }
    }

    /**
     * The serial arrives already parsed as a String; setting the flag ends serial queries in
     * initRadarDetectorState.
     */
    private void radarResponseBTSerialNumberResponse(Intent intent, RadarResponse response) {
        String serial = (String) response.responseObject;

        isBluetoothSerialNumberRequested = true;
        mSerialNumber = serial;
        Logger.i(TAG, String.format("sn: %s", serial));
        intent.putExtra(MESSAGE_KEY_BT_TYPE, MESSAGE_BLUETOOTH_SERIAL_NUMBER);
        intent.putExtra(MESSAGE_KEY_BT_READ, serial);
        sendBroadcast(intent);
    }

    /**
     * Handler message 6 carries a serial read over GATT directly as msg.obj, so it bypasses the
     * parser and the unlock gate. It updates mSerialNumber but not the serial-requested flag.
     */
    private void radarResponseGATTSerialNumberResponse(Message msg, Intent intent) {
        String serial = (String) msg.obj;
        mSerialNumber = serial;
        Logger.i(TAG, String.format("gatt sn: %s", serial));
        intent.putExtra(MESSAGE_KEY_BT_TYPE, MESSAGE_GATT_SERIAL_NUMBER);
        intent.putExtra(MESSAGE_KEY_BT_READ, serial);
        sendBroadcast(intent);
    }

    private void radarResponseBTConnectionDelayResponse(Intent intent) {
        intent.putExtra(MESSAGE_KEY_BT_TYPE, MESSAGE_BLUETOOTH_SETTINGS_UPDATE);
        sendBroadcast(intent);
        isBluetoothConnectionDelayRequested = true;
        Logger.d("radarResponseBTConnDel", "radarResponseBTConnectionDelayResponse");
    }

    /**
     * The payload is a Boolean. On true, the service confirms with unlock status 0 and marks the
     * app side done, so the next unlock timer tick cancels the timer. On false nothing changes and
     * the timer keeps resending.
     */
    private void radarResponseBTProtocolUnlockResponse(RadarResponse radarResponse) {
        boolean isPasswordRecreateNeeded = (Boolean) radarResponse.responseObject;
        if (isPasswordRecreateNeeded) {
            bluetoothProtocolUnlockStatus((byte) 0);
            isUnlockProtocolCompletedApplication = true;
            Logger.d("isUnlockProtComplApp", "isUnlockProtocolCompletedApplication = true;");
            onAttached();
        }
    }

    protected void onAttached() {
    }

    /**
     * Status 0 from the detector completes its side. Statuses 1 and 2 are only logged, so that
     * side stays incomplete until the unlock timer runs out.
     */
    private void radarResponseBTProtocolUnlockStatus(Intent intent, RadarResponse radarResponse) {
        int unlockStatus = (Byte) radarResponse.responseObject;
        if (unlockStatus == 0) {
            Logger.d("InitialProtocol ", "RECIVED MESSAGE BLUETOOTH_PROTOCOL_UNLOCK_STATUS");
            Logger.d("isUnlockProtCompletedRD", "isUnlockProtocolCompletedRadarDetector = true");
            RadarService.isUnlockProtocolCompletedRadarDetector = true;
            onAttached();
            Logger.d("Timers", "radarResponseBTProtocolUnlockStatus" + " startUnlockProtocolTimer()");
        } else if (unlockStatus == 1) {
            Logger.e("RS radarResponseBTProt", "Locked");
        }
        if (unlockStatus == 2) {
            Logger.e("RS radarResponseBTProt", "Unlock Attempts Exheeded");
        }
    }

    /**
     * An unlock request from the detector marks its side incomplete. The answer is built from the
     * raw packet in msg.obj, not from the parsed object.
     */
    private void radarResponseBTProtocolUnlockRequest(Message msg) {
        ConstantCodes.isReceivedRadarResponseUnlockRequest = true;
        RadarService.isUnlockProtocolCompletedRadarDetector = false;
        bluetoothProtocolUnlockResponse((byte[]) msg.obj);
    }

    /**
     * The request is always acknowledged first. A null payload is declined automatically;
     * otherwise the raw packet is broadcast with MESSAGE_UPDATE_APPROVAL_ACKNOWLEDGE.
     */
    private void radarResponseUpdateApproval(Message msg, Intent intent, RadarResponse radarResponse) {
        updateApprovalAcknowledge();
        if (mUnlockProtocolTimer != null) {
            mUnlockProtocolTimer.cancel();
            mUnlockProtocolTimer = null;
        }
        if (radarResponse.responseObject == null) {
            updateApprovalDecline();
        } else {
            intent.putExtra(MESSAGE_KEY_BT_TYPE, MESSAGE_UPDATE_APPROVAL_ACKNOWLEDGE);
            intent.putExtra(MESSAGE_KEY_BT_READ, (byte[]) msg.obj);
            sendBroadcast(intent);
        }
    }


    /**
     * Keeps the local store of user-marked threats in step with the detector. Types 1, 2 and 3 map
     * to threat types 28, 15 and 24, and any other type leaves 0. A stored mark within
     * 2.8498397664 m is treated as the same mark. Found and flagged for deletion, it is deleted.
     * Not found and not flagged, it is added unless a nearby police-here record duplicates it. The
     * other two combinations change nothing.
     */
    private void radarResponseMarkedLocation(RadarResponse radarResponse) {
        if (radarResponse.responseObject != null) {
            Logger.d("radarResponseMarkedLoc", "radarResponseMarkedLocation");
            RadarMarkedLocation response = (RadarMarkedLocation) radarResponse.responseObject;
            boolean isDuplicate = false;
            int Threat_Type = 0;
            switch (response.type) {
                case 1: {
                    Threat_Type = 28;

                }
                break;
                case 2: {
                    Threat_Type = 15;

                }
                break;
                case 3:
                    Threat_Type = 24;

                    break;
            }
            // This Location is newly built, so getSpeed() returns 0 and the bounding box is the
            // one ThreatGrid gives for speed 0.
            Location lastLocationFound = new Location(LocationManager.GPS_PROVIDER);
            lastLocationFound.setLatitude(response.getLatitude());
            lastLocationFound.setLongitude(response.getLongitude());
            double boundingbox = ThreatGrid.getThreatBoundingbox(lastLocationFound.getSpeed());
            AreaBounds lAreaBounds = ThreatGrid.gpsBounds(lastLocationFound.getLatitude(), lastLocationFound.getLongitude(), boundingbox);
            List<ThreatObject> lDBThreats = ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(lAreaBounds, "usermarkedthreat", "threat_type=" + Threat_Type);
            int threatID = 0;
            for (int lIter = 0; lIter < lDBThreats.size(); lIter++) {
                ThreatObject threatObject = null;
                threatObject = lDBThreats.get(lIter);
                float[] results = new float[3];
                Location.distanceBetween(response.getLatitude(), response.getLongitude(), threatObject.m_ThreatVector.startLatitude, threatObject.m_ThreatVector.startLongitude, results);
                //is its duplicate
                if (results[0] <= 2.8498397664) {
                    threatID = threatObject.m_RecordID;
                    break;
                }
            }
            if (threatID != 0 && response.toDelete) {
                //delete curr record
                ThreatStoreDBOpenHelper.getInstance().deleteUserMarkedThreatDataToLocalStore(threatID);
                return;
            } else if (threatID == 0 && !response.toDelete) {
                //Now also check if threat matches in police here records
                List<ThreatObject> lDBPoliceHereThreats = ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(lAreaBounds, "threat", "threat_type=" + Threat_Type);
                for (int Iter = 0; Iter < lDBPoliceHereThreats.size(); Iter++) {
                    ThreatObject lDBThreatObject = null;
                    lDBThreatObject = lDBPoliceHereThreats.get(Iter);
                    isDuplicate = ThreatGrid.isDuplicateLatLon(lDBThreatObject.m_ThreatVector.startLatitude,
                            lDBThreatObject.m_ThreatVector.startLongitude,
                            response.getLatitude(),
                            response.getLongitude());
                    if (isDuplicate) {
                        //we have a duplicate entry, so dont add in Local DB
                        Iter = lDBPoliceHereThreats.size();
                    }
                }
                if (!isDuplicate) {
                    // Coordinates of 0,0 are replaced by the current location. If there is none,
                    // or either coordinate is zero, a toast says the mark was not stored.
                    if (response.getLatitude() == 0 && response.getLongitude() == 0) {

                        lastLocationFound = CobraLocationManager.getInstance().getCurrentLocation();

                        if (lastLocationFound == null || lastLocationFound.getLatitude() == 0 || lastLocationFound.getLongitude() == 0) {
                            Toast.makeText(getApplicationContext(), "No GPS Signal\nMarked Location Not Stored.",
                                    Toast.LENGTH_LONG).show();

                            return;
                        }
                    }
                    insertUserMarkedLocation(Threat_Type, lastLocationFound);
                }
            } else
                return;
        }
    }

    /**
     * Stores a single-point threat, with start equal to end and stamped with the current time,
     * then announces the change with a local GUI_MAP_THREAT_DB_UPDATED broadcast carrying
     * THREAT_ID 0.
     */
    void insertUserMarkedLocation(int Threat_Type, Location lastLocationFound) {
        ThreatObject lThreatObject= new ThreatObject();
        lThreatObject.m_ThreatType = Threat_Type;
        lThreatObject.m_ThreatVector.startLatitude = lastLocationFound.getLatitude();
        lThreatObject.m_ThreatVector.startLongitude = lastLocationFound.getLongitude();
        lThreatObject.m_ThreatVector.endLongitude = lastLocationFound.getLongitude();
        lThreatObject.m_ThreatVector.endLatitude =lastLocationFound.getLatitude();
        lThreatObject.ls = 2;
        lThreatObject.m_c1 = 1;
        lThreatObject.m_DateTime = System.currentTimeMillis();

        ThreatStoreDBOpenHelper.getInstance().AddUserMarkedThreatDataToLocalStore( lThreatObject);

        Intent lIntent = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_DB_UPDATED.name());
        lIntent.putExtra(ConstantCodes.AlertParameters.THREAT_ID.name(), 0);
        LocalBroadcastManager.getInstance(mainApp.getApplicationContext()).sendBroadcast(lIntent);
    }

    /**
     * Keeps only the low two bits of the request byte. For example, 0x07 gives 3, so from then on
     * both the speed limit and current speed are sent.
     */
    private void radarResponseSpeedInformationRequest(RadarResponse radarResponse) {
        Byte result = (Byte) radarResponse.responseObject;
        receivedSpeedReq = 1;
        receivedSpeedReq = (byte) (result & 0x03);
        Logger.d("radarResponseSpeedInfo", receivedSpeedReq + "");
        Logger.i("SPEED_INFORMATION_REQUEST", receivedSpeedReq + "");
    }


    /**
     * Notifies listeners with the MESSAGE_SETTINGS_UPDATE key that the settings were received.
     */
    private void radarResponseSettingResponse(Intent intent) {
        Logger.d("radarResponseSettingResponse", "Update");
        intent.putExtra(MESSAGE_KEY_BT_TYPE, MESSAGE_SETTINGS_UPDATE);
        sendBroadcast(intent);
        isSettingsRequested = true;
    }

    /**
     * Bit 0 enables tones, bit 1 messages and bit 2 location display; 0x05 gives tones and
     * location without messages. A null response, from a -16 rejection, uses 0x03: tones and
     * messages but no location.
     */
    private void radarResponseDisplayCapabilities(RadarResponse radarResponse) {
        Byte result = (byte) (0x03);
        if (radarResponse != null) {
            result = (Byte) radarResponse.responseObject;

        }
        isBeepSupported = (result & 0x01) == 0x01;
        isDisplayMessageSupported = (result & 0x02) == 0x02;
        isDisplayLocationSupported = (result & 0x04) == 0x04;
        isDisplayCapabilitiesRequested = true;
        DetectorData.setDisplayCapability(true);
        Logger.d("RadarService", " radarResponseDisplayCapabilities");
        Logger.d("RadarService", " isDisplayLocationSupported:" + isDisplayLocationSupported);
    }

    private void radarResponseDisplayLengthResponse(RadarResponse radarResponse) {
        mDisplayLength = (Integer) radarResponse.responseObject;
        isDisplayLengthRequested = true;
    }

    /**
     * Handles a non-empty alert list. For each alert, the lockout bit is cleared after a recent
     * unlock or for bands 4 and 5. Otherwise it is set when auto lockout covers an unlocked alert
     * or a lock was just requested. By Java precedence the second test reads ((!lockedout & auto)
     * || recentlyLocked). A band 2 alert that is not locked out, with auto lockout on, leaves
     * locked out with alert type 75.
     */
    private void radarResponseAlertsAvailable(Intent intent, RadarResponse response) {
        List<RadarAlert> alerts = (List<RadarAlert>) response.responseObject;
        Logger.d("radarResponseAlertsAv", "radarResponseAlertsAvailable");
        HashMap<Byte, RadarAlert> radarAlerts = new HashMap<Byte, RadarAlert>(alerts.size());
        long currentTimeMillis = System.currentTimeMillis();
        for (RadarAlert ra : alerts) {
            Logger.d("ra.band  RESPONSE", ra.band + "");
            Logger.d("ra.signalStrength", ra.signalStrength + "");
            Logger.d("ra.signalStrength", ra.signalStrengthRear + "");
            Logger.d("ra.frequency  RESPONSE", ra.frequency + "");
            Logger.d("ra.lockedout  RESPONSE", ra.lockedout + "");
            Logger.d("ra.lockedout  RESPONSE", ra.signalDirection + "");


            Logger.i("Cosmos", String.format("%s, raw alert type %s locked out: %b ", TAG, ra.bandString(), ra.lockedout));
            Logger.i("Cosmos", String.format("%s, raw alert type %s isAutoLockoutEnabled: %b ", TAG, ra.bandString(), isAutoLockoutEnabled));
            Logger.i("Cosmos", String.format("%s, raw alert type %s isRecentlyLocked: %b ", TAG, ra.bandString(), isRecentlyLocked));
            Logger.i("Cosmos", String.format("%s, raw alert type %s clause 1: %b ", TAG, ra.bandString(), ra.lockedout && (isRecentlyUnlocked || ra.band == 4 || ra.band == 5)));
            Logger.i("Cosmos", String.format("%s, raw alert type %s clause 2: %b ", TAG, ra.bandString(), !ra.lockedout & isAutoLockoutEnabled || isRecentlyLocked));
            if (ra.lockedout && (isRecentlyUnlocked || ra.band == 4 || ra.band == 5)) {
                ra.lockedout = false;
            } else if ((!ra.lockedout & isAutoLockoutEnabled || isRecentlyLocked) && (ra.band != 4 && ra.band != 5)) {
                ra.lockedout = true;
            }
            // These global flags end up reflecting the last alert in the list. A locked-out alert
            // also marks the mute sequence as already started.
            if (ra.lockedout) {
                ConstantCodes.lockedoutNew = true;
                ConstantCodes.minimizedNew = true;
            } else {
                ConstantCodes.lockedoutNew = false;
            }
            Logger.i("Cosmos", String.format("%s, AFTER FUNKY SECTION raw alert type %s locked out: %b ", TAG, ra.bandString(), ra.lockedout));
            float convertFrequency = ra.frequency;
            int Alerttype = getThreattypeEscorttoradar(ra.band);
            Logger.d("LiveAlerts", " ra.frequency  RESPONSE " + ra.frequency + " Alerttype " + Alerttype);

            Logger.d("RadarAlert Signal Strength", "Signal " + ra.signalStrength);

            Intent lRadarAlertIntent = new Intent(ConstantCodes.CobraInternalMessages.RADAR_ALERT.name());
            lRadarAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name(), Alerttype);
            lRadarAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_DIRECTION.name(), ra.signalDirection);
            lRadarAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_Lockedout.name(), ra.lockedout);
            lRadarAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name(), (int) ra.signalStrength);
            lRadarAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_LATITUDE.name(), ra.latitude);
            lRadarAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name(), convertFrequency);
            lRadarAlertIntent.putExtra(ConstantCodes.AlertParameters.RADAR_ALERT_LONGITUDE.name(), ra.longitude);
            LocalBroadcastManager.getInstance(mainApp).sendBroadcast(lRadarAlertIntent);

            Threat.UpdateRadarThreatEscort(Alerttype, ra.signalStrength, convertFrequency);
            radarAlerts.put(ra.band, ra);

            // This call sits inside the loop and receives the map built so far. A list of three
            // alerts therefore rebuilds the region three times, the last time from all three.
            updateSignalTrackingRegions(radarAlerts);
        }
    }


    /**
     * Maps the detector's band code to the app's alert type. Bands 0 to 12 other than 3 have a
     * type; band 3 and any other value give 0.
     */
    int getThreattypeEscorttoradar(byte ra) {
        int Alerttype = 0;
        switch (ra) {
            case 0:
                Alerttype = 88;
                break;
            case 1:
                Alerttype = 85;
                break;
            case 2:
                Alerttype = 75;
                break;
            case 4:
                Alerttype = 65;
                break;
            case 5:
                Alerttype = 80;

                break;
            case 6:
                Alerttype = 76;
                break;
            case 7:
                Alerttype = -120;
                break;
            case 8:
                Alerttype = -119;
                break;
            case 9:
                Alerttype = -118;
                break;
            case 10:
                Alerttype = -117;
                break;
            case 11:
                Alerttype = 0x56;
                break;
            case 12:

                Alerttype = 0x72;
                break;
            default:
                Logger.i(TAG, "CL: default case");

                break;

        }
        return Alerttype;
    }


    /**
     * Ends the alert display and resets per-alert state: the recent lock and unlock marks, and
     * minimizedNew, so the next alert's first mute press counts as a first press again.
     */
    private void radarResponseAlertsNotAvailable(Intent intent) {
        Logger.i(TAG, "ALERT_RESPONSE blank");
        Logger.d("radarResponseAlertsAv", "radarResponseAlertsNotAvailable");
        liveAlertParameters.resetparams();
        Intent lRadarAlertIntent = new Intent(ConstantCodes.CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name());
        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(lRadarAlertIntent);


        isRecentlyUnlocked = false;
        isRecentlyLocked = false;

        ConstantCodes.minimizedNew = false;

    }

    /**
     * Any non-zero byte means GPS is fitted. The requested flag lets initialization and the
     * lockout code act on the answer.
     */
    private void radarResponseGpsEquippedResponse(RadarResponse radarResponse) {
        isGpsEquipped = ((Byte) radarResponse.responseObject) != 0x00;
        Logger.d("isGpsEquipped", isGpsEquipped + "");
        isGpsEquippedRequested = true;
    }

    private void messageBTWrite(Message msg, Intent intent) {

        intent.putExtra(MESSAGE_KEY_BT_WRITE, (byte[]) msg.obj);
        sendBroadcast(intent);
    }

    @Override
    public void flashErase() {
        mRadarAdapter.flashErase();
    }

    /**
     * Asks the detector whether enabling and disabling it is supported
     */
    @Override
    public void radarEnableDisableSupported() {
        mRadarAdapter.radarEnableDisableSupported();
    }


    /**
     * To Handle response recieved after sending Enable Disable support for the escort
     *
     * @param radarResponse
     */
    private void radarResponseEnableDisableSupportResponse(RadarResponse radarResponse) {
        // Bit 1 says enable/disable is supported and bit 0 says the detector is disabled, so 0x03
        // makes both true. A null response, from a -16 rejection, counts as 0: unsupported and
        // enabled.
        Byte result = (byte) 0x00;
        if (radarResponse != null)
            result = (Byte) radarResponse.responseObject;
        isEnableDisableSupported = (result & 0x02) == 0x02;
        isRadarDisabled = (result & 0x01) == 0x01;
        isradarDisableEnableRequested = true;
    }

    /**
     * Send Request To the Radar detector to enable or disable it
     *
     * @param isRadarDisabled
     */
    @Override
    public void radarEnableDisableChange(byte isRadarDisabled) {
        mRadarAdapter.radarEnableDisableChange(isRadarDisabled);
    }

    public boolean isDisplayLocationSupported() {
        return isDisplayLocationSupported;
    }


    /**
     * Splits x into 7-bit groups: the low 7 bits go in data[0], and x >> 7 cast to a byte goes in
     * data[1]. bytes must be at least 2, and only the first two entries are filled. 200 gives {72,
     * 1}; 55 gives {55, 0}.
     */
    private byte[] IntToBytes(int x, int bytes) {
        byte[] data = new byte[bytes];
        data[0] = (byte) (x & (int) (Math.pow(2, 7) - 1));
        data[1] = (byte) (x >> 7);
        return data;
    }

    /**
     * Reads the speed-limit string. "--" gives 0; an MPH value is rounded; a KPH value is
     * converted with KPH2MPH and then rounded; any other unit gives 0. "55" in MPH gives 55.
     */
    int getSpeedLimit(Location location) {
        int SpeedLimit=0;
        String ls=CobraLocationManager.getSpeedLimit();
        if( ls.equals("--")) {
            if (this.getResources().getConfiguration().locale.getCountry().equals("US")) {
                SpeedLimit = 0x0;
            }
        } else if (!ls.equals("--")) {
            if ( CobraLocationManager.getSpeedUnit().equalsIgnoreCase("MPH")) {
                SpeedLimit =(int) Math.round(Double.parseDouble(ls));
            } else if (CobraLocationManager.getSpeedUnit().equalsIgnoreCase("KPH")) {
                double v = Double.parseDouble(ls) * ConstantCodes.KPH2MPH;
                SpeedLimit = (int)(Math.round(Double.valueOf(v)));
            }
        }
        else{
                double speed=0;
                if(location!=null){
                    speed=location.getSpeed();
                }
        }
        Logger.d("sendingSpeedLimitToRadar", SpeedLimit + "");
        return SpeedLimit;
    }
    /**
     * Runs only while a status is known. Speed in m/s is converted with METERS_PER_SEC_TO_MPH and
     * rounded, and both values are packed by IntToBytes. Without a location, both are zeroed
     * whenever a request is set. The last speed request then picks what is sent: 1 the limit, 2
     * current speed, 3 both, and 0 nothing.
     */
    public void SendSpeedRadarUpdate(Location location) {
        int speedRequest = getReceivedSpeedReq();
        if (getmRadarStatus() != null) {
            mReconnectionTry = true;
            int currentSpeed = 0;
            byte[] currentSpeedData;
            if (location != null) {
                currentSpeed = ((int) Math.round(location.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_MPH));
            }
            int speedlimit = getSpeedLimit(location);
            byte[] currentSpeedLimitData = IntToBytes(speedlimit, 2);
            currentSpeedData = IntToBytes(currentSpeed, 2);
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < currentSpeedLimitData.length; i++) {
                result.append(String.format("%02X ", currentSpeedLimitData[i]));
            }
            if (Logger.isDebug()) {
                Logger.d("currentSpeedLimitData", result + "");
            }
            if (speedRequest > 0 && location == null) {
                currentSpeedData[0] = 0;
                currentSpeedData[1] = 0;
                currentSpeedLimitData[0] = 0;
                currentSpeedLimitData[1] = 0;
            } else if (speedRequest > 0) {
                long currentTimeMill = System.currentTimeMillis();
                long locationTime = location.getTime();
            }
            switch (speedRequest) {
                case 1:
                    sendSpeedLimitUpdate(currentSpeedLimitData);
                    break;
                case 3:
                    sendCurrentSpeedData(currentSpeedData);
                    sendSpeedLimitUpdate(currentSpeedLimitData);
                    break;
                case 2:
                    sendCurrentSpeedData(currentSpeedData);
            }
        }
    }

    private void messageToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void checkDebugInfo() {
    }

    public boolean isOverspeedRequest() {
        return overspeedRequest;
    }

    public void setOverspeedRequest(boolean overspeedRequest) {
        this.overspeedRequest = overspeedRequest;
    }


    /**
     * Resets everything learned from the detector so that the next initRadarDetectorState pass
     * starts over. Settings are reinitialised and cleared; the query flags, GPS state, model and
     * display-message flag are cleared; the mute count is zeroed; and auto lockout is switched
     * off.
     */
    private void clearRadarDetectorState() {
        Logger.d("clearRadarDetectorState","clearRadarDetectorState()");
        RadarSettingsManager.getInstance().initializeAllSettings(getApplicationContext());

        RadarSettingsManager.getInstance().clearSettings();
        isBluetoothSerialNumberRequested = false;
        isGpsEquippedRequested = false;
        isGpsEquipped = false;
        isDisplayLengthRequested = false;
        isDisplayCapabilitiesRequested = false;
        isSensitivityRequested = false;
        isBrightnessRequested = false;
        isPilotRequested = false;
        isMeterModeRequested = false;
        isArrowModeRequested = false;
        isAutoMuteRequested = false;
        isLanguageRequested = false;
        isAutoPowerRequested = false;
        isDisplaySpeedRequested = false;
        isAudioTonesRequested = false;
        isUnitsRequested = false;
        isColorRequested = false;
        isCruiseAlertRequested = false;
        isUserModeRequested = false;
        isOverSpeedAlertRequested = false;
        isZr3AlertRequested = false;
        isSettingsRequested = false;
        isBandEnablesRequested = false;
        isBandEnablesSupportedRequested = false;
        isradarDisableEnableRequested = false;
        isEnableDisableSupported = false;
        isMarkerEnablesRequested = false;
        isMarkerEnablesSupportedRequested = false;
        isBluetoothConnectionDelayRequested = false;
        mRadarModel = null;
        isVersionRequested = false;
        isDisplayMessageOn = false;
        mutingCounter = 0;
        Logger.i("clearAutolockoutEnabled", "CLEAR 3");
        clearAutolockoutEnabled();
    }

    public class ThisBinder extends Binder {
        public RadarService getService() {
            return RadarService.this;
        }
    }

    public RadarService getinstance() {
        return this;
    }

    /**
     * Re-registers mBroadcastReceiver for the speed-limit and placemark actions as non-exported.
     * On the first call the receiver is not registered yet, so unregisterReceiver throws
     * IllegalArgumentException and the catch performs the registration instead.
     */
    void threadStart() {
        try {
            try {
                if(mBroadcastReceiver!=null) {
                    unregisterReceiver(mBroadcastReceiver);
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.dorneRa.GPS.Speed_Limit");
                filter.addAction(USER_PLACEMARK_ACTION);
                registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.dorneRa.GPS.Speed_Limit");
                filter.addAction(USER_PLACEMARK_ACTION);
                registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
            if (thread != null && !thread.isAlive()){
                if (Logger.isDebug()) {
                    Logger.d(TAG, "reconnect()");
                }
                if(thread!=null) {
                    thread.interrupt();
                }
            }
        } catch (Exception e) {

        }

    }

    private Thread thread;
    private Thread thread2;

    /**
     * Serves two purposes. Once the unlock gate is open, speed-limit broadcasts are forwarded to
     * the detector. On every broadcast, for a detector without GPS, auto lockout expires when the
     * current position is more than 214.4016 m from the last signal and more than 4 lockout ticks
     * have passed, or at once when there is no last signal. Expiry switches auto lockout off and
     * resends the mask.
     */
    private SafeBroadcastReceiver mBroadcastReceiver = new SafeBroadcastReceiver() {
        private static final String TAG = "TEST_LOCKOUT.RadarService.BroadcastReceiver";
        private static final boolean DEBUG = DEBUG_MODE_LOCKOUT;
        private long timee;
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (mRadarStatus != null && RadarService.isUnlockProtocolCompletedApplication && RadarService.isUnlockProtocolCompletedRadarDetector) {
                if ("com.dorneRa.GPS.Speed_Limit".equals(action)) {
                    try {
                        ConstantCodes.timeOflastSpeedlimitsent = System.currentTimeMillis();
                        Location lReceivedlocation = intent.getParcelableExtra("Location");
                        SendSpeedRadarUpdate(lReceivedlocation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Location location = CobraLocationManager.getInstance().getCurrentLocation();
            float[] results = new float[3];
            // Float.MIN_VALUE is the smallest positive float, so without both positions the
            // distance test can never pass and expiry relies on the null check below.
            if (mLastSignalLocation == null || location == null) {
                results[0] = Float.MIN_VALUE;
            } else {

                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        mLastSignalLocation.latitude, mLastSignalLocation.longitude, results);
            }

            if (Logger.isDebug()) {
                Logger.i(TAG, String.format("distance: %f, seconds: %d, isAutoLockoutEnabled: %s",
                        results[0], mSecondsSinceLastSignal, isAutoLockoutEnabled));
            }

            if (isGpsEquippedRequested && (!isGpsEquipped)) {
                if (Logger.isDebug()) {
                    Logger.i(TAG, "NEW_CURRENT_LOCATION_ACTION");
                }
                if (isAutoLockoutEnabled) {
                    if (mLastSignalLocation != null) {
                        if (results[0] > 214.4016f && mSecondsSinceLastSignal > 4) { // 214.4016 meters = 703 feet
                            if (Logger.isDebug()) {
                                Logger.i("clearAutolockoutEnabled", "CLEAR 1");

                            }
                            clearAutolockoutEnabled();
                            sendLockoutMaskToRadarDetector();
                        }
                    } else {
                        if (Logger.isDebug()) {
                            Logger.i(TAG, String.format("mLastSignalLocation: null"));
                        }
                        Logger.i("clearAutolockoutEnabled", "CLEAR 2");
                        clearAutolockoutEnabled();
                        sendLockoutMaskToRadarDetector();
                    }

                }
            } else if (isGpsEquippedRequested && isGpsEquipped && isMarkerEnablesRequested) {
                // Placemarks go only to GPS-equipped detectors whose marker enables are known. The
                // action test lets LOOKOUT_SERVICE_ACTION through only when location display is
                // supported, and always lets other actions through.
                if ((!LOOKOUT_SERVICE_ACTION.equals(action)) || isDisplayLocationSupported()) {
                    if (USER_PLACEMARK_ACTION.equals(action)) {
                        // Missing extras default to MIN values and false. The placemark is
                        // converted to 13 bytes and sent only when RadarMarkedLocation reports it
                        // as enabled.
                        int type = intent.getIntExtra("type", Integer.MIN_VALUE);
                        double latitude = intent.getDoubleExtra("latitude", Double.MIN_VALUE);
                        double longitude = intent.getDoubleExtra("longitude", Double.MIN_VALUE);
                        boolean toDelete = intent.getBooleanExtra("delete", false);
                        RadarMarkedLocation markedLocation = new RadarMarkedLocation(type, latitude, longitude, toDelete);
                        if (markedLocation.isEnabled) {
                            byte[] radarBytes = markedLocation.toRadarBytes(getApplicationContext());
                            markedLocation(radarBytes[0], radarBytes[1],radarBytes[2], radarBytes[3],
                                    radarBytes[4], radarBytes[5], radarBytes[6], radarBytes[7], radarBytes[8],
                                    radarBytes[9], radarBytes[10], radarBytes[11], radarBytes[12]);
                        }
                    }
                }
            }
        }
    };



}
