/*
 * Gathers the app's shared constants and process-wide state into one holder of static members. It
 * holds string names for stored settings and intent extras, and numeric codes for messages,
 * requests, alert kinds, connection states and subscription states. It also holds unit-conversion
 * factors, device-name lists and user-facing help texts. Nested enums carry message kinds, setting
 * defaults and validation results, some with an int read back through a getter. Next to the
 * constants sit public mutable static fields for timing, token and speed-limit request
 * bookkeeping, which live as long as the class stays loaded. Two helpers compute values: one picks
 * a display timer period and stores it in a static field, the other strips a leading prefix from a
 * byte array.
 */
package com.dorneRa.utils;

import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.model.Places;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Every member is static, so callers use the class name and never need an instance. No constructor
 * is declared, so Java supplies a public no-argument one.
 */
public class ConstantCodes {
    /**
     * These two labels are plain String constants; comparing them elsewhere should use equals
     * rather than == to be independent of string interning.
     */
    public static final String PREMIUMUSERSTRING="Premium User";
    public static final String BASICUSERSTRING="Basic User";
    /**
     * An enum without explicit values, so the only way to tell its two states apart is by identity
     * or ordinal (Connected is 0, Disconnected is 1).
     */
    public enum ConnectionEvents{
        Connected,
        Disconnected
    }
    public enum TrackingEvents{
        User_Events,
        Connection_Events
    }
    /**
     * static final String fields set from literals are compile-time constants, so javac copies
     * their values into every class that reads them. Changing one here takes effect only once
     * those classes are recompiled.
     */
    public static final String StayedConnectedTag="Connection time";
    public static final String ContentDescriptionExtraStringKey="ContentDescriptionExtraStringKey";
    public static final String GPS_LOCATION_EXTRA = "GPS_LOCATION_EXTRA";
    public static final String F_PREFERENCE="FLURRY_PREFERENCE";

    /**
     * These two result codes differ (3 and 2), so a single result handler can tell the directions
     * screen from the legend screen by value.
     */
    public static final int GET_DIRECTIONS_RESULT_CODE = 3;
    public static final int MAP_LEGEND_RESULT_CODE = 2;
    public static final String DATA_SUBMITTED_KEY="DATA_SUBMITTED_KEY";
    public static final String LOGIN_DATA_SUBMITTED_KEY="LOGIN_DATA_SUBMITTED_KEY";
    public static final String SPEED_VALUE_KEY = "SpeedValue";
    public static final String LAST_CITY_MODE_KEY = "LAST_CITY_MODE_KEY";
    public static final String TRAFFIC_DISPLAY_KEY = "TrafficDisplayState";
    public static final String MUSIC_CONTROL_DISPLAY_KEY = "MusicControlDisplayState";
    public static final String INAPP_GPS_COUNTRY_KEY = "INAPP_GPS_COUNTRY_KEY";
    public static final String REGISTRATION_SUBSCRIPTION_ID_KEY = "subscriptionid";
    public static final String REGISTRATION_TRIAL_ID_KEY = "trialid";
    public static final String REGISTRATION_ANONYMOUS_ID_KEY = "registration";
    public static final String REGISTRATION_GOOGLE_RECEIPT_KEY = "GoogleReceipt";
    public static final String APPLICATION_VERSION_KEY = "ApplicationVersionKey";
    public static final String VOICE_MODE_KEY = "VoiceSettingValue";
    public static final String SPEED_UNITS_KEY = "SpeedUnit";
    public static final String CURRENT_SPEED_LIMIT = "CurrentSpeedLimit";
    public static final String CURRENT_SPEED_LIMIT_SYNC = "CurrentSpeedLimitSync";
    public static final String CURRENT_ROAD_RANK = "CurrentRoadRank";
    public static final String STREET_INFO = "StreetInfo";
    public static final String CURRENT_STREET_NAME = "CurrentStreetName";
    public static final String ALERT_AUDIO_KEY = "ALERT_AUDIO_KEY";
    public static final String AID_KEY = "AID_KEY";
    public static final String ALERT_INITIAL = "ALERT_INITIAL";
    public static final String ALERT_SAVE_STATE = "ALERT_SAVE_STATE";
    public static final String ALERT_TAG = "ALERT_TAG";
    public static final String LAST_NAME_KEY = "LAST_NAME_KEY";
    public static final String FIRST_NAME_KEY = "FIRST_NAME_KEY";
    public static final String FIRST_LAST_NAME_KEY = "FIRST_LAST_NAME_KEY";
    public static final String EMAIL_KEY = "EMAIL_KEY";
    public static final String EMAIL_REGISTERED = "emailRegistered";
    public static final String SUBSCRIPTION_EXPIRED_DISPLAYED = "subscriptionExpired";
    public static final String AUTO_CITI_HW_SPEED_PREFERENCE = "AutoCityHwSpeedPreference";
    public static final String AUTO_CITI_HW_SPEED_VALUE_KEY = "AutoCityHwSpeedValue";
    public static final String AUTO_CITI_HW_SPEED_UNITS_KEY = "AutoCityHwSpeedUnit";
    public final static String OUT_PACKET = "out_packet";
    public final static String FILE_NAME_FOR_PACKET = "PACKET_LOG";
    public static final String RCV_UPDATES_KEY = "RCV_UPDATES_KEY";

    /**
     * Names ending in _PREFERENCE and those ending in _KEY come in pairs or groups, but nothing in
     * this class ties a key to a particular preference name; that link lives wherever the values
     * are read and written.
     */
    public static final String ALL_SETTINGS = "ALL_SETTINGS";
    public static final String REGISTRATION_PREFERENCE="Registration";
    public static final String SUBSCRIPTION_FLAG="SUBSCRIPTION_FLAG";
    public static final String INAPP_PREFERENCE="INAPP_PREFERENCE";
    public static final String EMAIL_PREFERENCE="EMAIL_PREFERENCE";
    public static final String FIRST_TIME_LAUNCH="FIRST_TIME_LAUNCH";
    public static final String FOURMONTH_TIMESTAMP="FOURMONTH_TIMESTAMP";
    public static final String IS_SUBSCRIBE_FOR_UPDATE="IS_SUBSCRIBE_FOR_UPDATE";
    public static final String RADAR_CONNECTED="RADAR_CONNECTED";
    public static final String RADAR_DISCONNECTED="RADAR_DISCONNECTED";
    public static final String VOICE_MODE_PREFERENCE = "VoicePreference";
    public static final String MUTE_PREFERENCE = "MutePreference";
    public static final String SPEED_BASED_MUTE_PREFERENCE = "SpeedBasedMutePreference";
    public static final String SPEED_BASED_MUTE_SPEED_VALUE_KEY = "SpeedBasedMuteSpeedValue";
    public static final String SPEED_BASED_MUTE_SPEED_UNITS_KEY = "SpeedBasedMuteSpeedUnit";
    public static final String MUTE_STATE = "MuteState";
    public static final String APPLICATION_VERSION_PREFERENCE = "ApplicationVersion";
    public static final String SPEED_PREFERENCE = "SpeedPreference";
    public static final String TRAFFIC_PREFERENCE = "TrafficOn";
    public static final String MUSIC_CONTROLS_PREFERENCE = "MusicControlOn";
    public static final String SUBSCRIPTION_TIME_PREFERENCE = "SubTimeInfo";
    public static final String BT_TIME_PREFERENCE = "BtTimeInfo";
    public static final String PAID_SUB_GOOGLE_TYPE_KEY = "PaidSubGoogleTypeInfo";
    public static final String PAID_SUB_GOOGLE_STATE_KEY = "PaidSubGoogleStateInfo";
    public static final String PAID_SUB_GOOGLE_PURCHASE_TIME_KEY = "PaidSubGooglePurchaseTime";
    public static final String PAID_SUB_TLT_TYPE_KEY = "PaidSubTLTTypeInfo";
    public static final String PAID_SUB_TLT_STATE_KEY = "PaidSubTLTStateInfo";
    public static final String PAID_SUB_PURCHASE_TLT_REMAIN_DAYS_KEY = "SubPurchaseRemainDays";
    public static final String PASSWORD_KEY = "PASSWORD_KEY";
    public static final String JWT="JWT";
    public static final String JWT_PREFERENCE="JWT_PREFERENCE";
    public static final String QRsubscription="QRsubscription";
    public static final String KEY_LATITUDE = "latitude";
    public static final String kEY_LONGITUDE = "longitude";
    public static final String SUBSCRIPTION_STATE_PREFERENCE = "SubStatesInfo";
    public static final String TRIAL_SUB_STATE_KEY = "TrialSubStateInfo";
    public static final String BT_CONNECTED_TIME_KEY = "BtConnectedTime";
    public static final String SUBSCRIPTION_REMINDER_INFO_PREFERENCE = "SubRemInfo";
    public static final String SUBSCRIPTION_REMAINING_DAYS_KEY = "days";
    public static final String SUBSCRIPTION_REM_INFO_SNOOZE_TIMETAMP_KEY = "SubRemSnoozeTimestamp";
    public static final String SUBSCRIPTION_REM_INFO_SNOOZE_TYPE_KEY = "SubRemSnoozeType";
    public static final String SUBSCRIPTION_REM_INFO_SNOOZE_DURATION_KEY = "SubRemSnoozeDuration";
    public static final String DETECTOR_TIMER_INFO = "DETECTOR_TIMER_INFO";
    public static final String DETECTOR_THEME_INFO = "DETECTOR_THEME_INFO";
    public static final String DETECTOR_SETTINGS_PREFERENCE = "DetectorSettings";
    public static final String NON_DETECTOR_SETTINGS_PREFERENCE = "NonDetectorSettings";
    public static final String BLUETOOTH_DISCONNECT_LOCATION_PREFERENCE = "BT_DISCONN_LOCATION_PREF";
    public static final String BT_DISCONN_LATITUDE_KEY = "BT_DISCONN_LATITUDE_KEY";
    public static final String BT_DISCONN_LONGITUDE_KEY = "BT_DISCONN_LONGITUDE_KEY";
    public static final String BT_DISCONN_TIMESTAMP_KEY = "BT_DISCONN_TIMESTAMP_KEY";
    public static final String CAR_FINDER_DESC_PREF_FILE_NAME="CAR_FINDER_ROUTE_MODE_PREF";
    public static final String CAR_FINDER_MARKER_DROPPED_KEY="CAR_FINDER_ROUTE_MODE";
    public static final String CAR_LATITUDE_KEY = "CAR_LATITUDE_KEY";
    public static final String CAR_LONGITUDE_KEY = "CAR_LONGITUDE_KEY";
    public static final String CAR_ADDRESS_KEY = "CAR_ADDRESS_KEY";
    public static final String GUI_MAP_CAR_FINDER_EXTRA="GUI_MAP_CAR_FINDER_EXTRA";

    /**
     * Short field names such as "type" and "val" are separate constants from the longer setting
     * names above, even where the wording overlaps.
     */
    public static final String SETTINGS_CHANGED_TYPE_KEY = "type";
    public static final String SETTINGS_CHANGED_VAL_KEY = "val";
    public static final String ERROR_TYPE_KEY = "error_type";
    public static final String THREAT_VOTE_BY_USER_KEY = "user_vote";
    public static final String BT_NEW_STATE_KEY = "new_state";
    public static final String BT_OLD_STATE_KEY = "old_state";

    /**
     * The value 100 is shared by several unrelated constants in this class (TOGGLE_TRAFFIC,
     * INTENT_FLAG, IRADAR_WITH_DISPLAY_THREAT_UPDATE), so a numeric match between them carries no
     * meaning.
     */
    public static final int BT_PIPE_DELAY_BETWEEN_MESSAGES_FOR_DETECTORS_WITH_DISPLAY = 100;
    /**
     * Zero stands for a detector setting that has never been set; the default values of
     * NonDetectorSettings are 102 or 111, so neither collides with it.
     */
    public static final int DETECTOR_SETTING_NEVER_SET = 0;

    public static final int BT_BATTERY_UPDATE_TIMEOUT = 250;
    public static final int SEQUENTIAL_BEEP_TIMEOUT = 1800;
    public static final int LBA_ALERT_FEEDBACK_TO_DETECTOR_TIMEOUT = 5000;

    /**
     * Each constant stores an int default in its constructor, read back through getDefaultValue.
     * The stored value stays fixed even if constants are reordered, unlike ordinal().
     */
    public enum NonDetectorSettings {
        DISABLE_AUTOLOCK_SETTING (111),
        SHARED_USER_LOCATIONS_SETTING (111),
        AUTO_LAUNCH_SETTING (102),
        PHOTO_ENFORCEMENT_SETTING (111),
        CAUTION_AREAS_SETTING (111),
        SPEED_TRAP_SETTING (102),
        USER_LOCATION_SETTING (111),
        CAR_FINDER_SETTING (111),
        SPEED_WARNING_SETTING (102),
        POP_VISUAL_NOTIFICATIONS (111),
        PLAY_AUDIO_ALERTS (111),
        BACKGROUND_ACTIVITY (111),
        SPEED_BASED_MUTE(102),
        AIR_PETROL_SETTING (111),
        AVERAGE_SPEED_ZONE_SETTINGS (111),
        PROXIMITY_RING_SETTING(111),
        SPEED_CAMERA_SETTING(111);

        /**
         * Written only by the constructor and never reassigned, so each constant's default is
         * fixed for the life of the class.
         */
        private int defaultValue;

        private NonDetectorSettings(int defaultVal) {
            this.defaultValue = defaultVal;
        }

        public int getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * Four distinct adapter states, 0 through 3, with 0 meaning ready for reset; a new state
     * should take 4 to stay unique.
     */
    public static final int BT_ADAPTER_READY_FOR_RESET = 0;
    public static final int BT_ADAPTER_DISABLED_BY_APP = 1;
    public static final int BT_ADAPTER_ENABLED_BY_APP = 2;
    public static final int BT_ADAPTER_WAS_RESET_BY_APP = 3;

    /**
     * These three IDs feed the overlay titles further down, so changing one also changes its title
     * string.
     */
    public static final int WAYPOINT_LOCATION_ID = 103;
    public static final int USER_LOCATION_ID = 102;
    public static final int CAR_LOCATION_ID = 101;
    public static final int LOCATION_TYPE_CAR = 0;
    public static final int LOCATION_TYPE_USER = 0;
    public static final int LOCATION_TYPE_DIRECTIONS_BALLOON = 0;
    public static final int TOGGLE_TRAFFIC = 100;
    public static final int INTENT_FLAG = 100;
    public static final String ALERT_INTENT = "ALERT_INTENT";
    public static final int TOAST_IMAGE_REPORTED = 0;

    /**
     * Dashboard colours run 0 through 4 without gaps, and the refresh rate beside them is a long
     * so it can take part in millisecond arithmetic without widening.
     */
    public static final int DASHBOARD_GREEN = 0;
    public static final int DASHBOARD_RED = 1;
    public static final int DASHBOARD_YELLOW = 2;
    public static final int DASHBOARD_GREY = 3;
    public static final int DASHBOARD_WHITE_GREY = 4;
    public static final long DASHBOARD_REFRESH_RATE_MS = 500L;

    /**
     * The two timeout values carry an L suffix and are declared long, so they add to
     * System.currentTimeMillis()-style values without int overflow.
     */
    public static final int PLAY_MUTED_BEEP_PREREQUISITE = 4;
    public static final long PLAY_VOICE_PROMPT_FOR_VOICE_MODE_PHONE_TIMEOUT = 10000L;
    public static final long BELOW_EXCESSIVE_SPEED_THRESHOLD_TIME_REQUIRED_BEFORE_NEW_ALERT = 30000L;

    /**
     * Message codes 11, 12, 15 and 17 are distinct from each other here;
     * RESULT_VOICE_SEARCH_FAILED (2) belongs to a different group and may repeat values from other
     * groups.
     */
    public static final int MSG_GPS_STATUS = 15;
    public static final int MSG_UPDATE_VOLT = 17;
    public static final int MUTE_ALERT_RECEIVED = 12;
    public static final int RADAR_SETTINGS_RECEIVED = 11;
    public static final int RESULT_VOICE_SEARCH_FAILED = 2;
    /**
     * The two-dash text is a display placeholder for an unknown speed, kept as a String so it can
     * replace a formatted number directly.
     */
    public static final String SPEED_UNKNOWN = "--";


    public static final int NO_THREAD = -1;
    /**
     * Declared as boxed Double rather than double, so they are not compile-time constants and each
     * use in a double context auto-unboxes.
     */
    public static final Double DEFAULT_LATITUDE = 41.914466;
    public static final Double DEFAULT_LONGITUDE = -87.789563;
    /**
     * Built once at class initialisation from the IDs above. CAR_LOCATION_ID is 101, so this title
     * is "101"; the other two become "102" and "103".
     */
    public static final String carLocationOverlayTitle = Integer.toString(ConstantCodes.CAR_LOCATION_ID);
    public static final String userLocationOverlayTitle = Integer.toString(ConstantCodes.USER_LOCATION_ID);
    public static final String waypointLocationOverlayTitle = Integer.toString(ConstantCodes.WAYPOINT_LOCATION_ID);


    /**
     * Integer defaults for the speed-related settings (60, 20 and 50). The car-finder snapshot
     * default starts disabled.
     */
    public static final int DEFAULTAUTOCITYHWSPEEDLIMIT = 60;
    public static final int DEFAULTSPEEDBASEDMUTESPEEDLIMIT = 20;
    public static final boolean DEFAULTSTOREGPSSNAPSHOTENABLECARFINDER = false;
    public static final int DEFAULTSPEEDLIMIT = 50;
    /**
     * Alert tags take the distinct values 0 through 4, so any of them can key a switch statement.
     */
    public static final int NO_ALERT_TAG = 3;
    public static final int DUAL_ALERT_TAG  = 2;
    public static final int LIVE_ALERT_TAG = 1;
    public static final int GPS_ALERT_TAG = 0;
    public static final int LIVE_ALERT_MAP_TAG = 4;
    /**
     * Request codes 222 to 225 sit in one block and CONNECTION_FAILURE_RESOLUTION_REQUEST uses
     * 9000, so none of them overlap each other.
     */
    public static final int INFO_REQUEST_CODE = 222;
    public static final int LOCATION_REQUEST_CODE = 223;
    public static final int TOOLS_MENU_REQUEST_CODE = 224;
    public static final int GET_DIRECTIONS = 101;
    public static final int VOICE_SEARCH_REQUEST_CODE = 225;
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    public static final int SHOW_TRAFFIC_RESULT_CODE = 0;
    public static final int MUSIC_CONTROL_RESULT_CODE = 1;
    public static final int EXIT_APP_CODE = 99;

    /**
     * Multiplying a speed in knots by this float gives metres per second: 10 knots × 0.5144445 =
     * 5.144445 m/s.
     */
    public static final float KNOTS_TO_METERS_PER_SECOND = 0.5144445F;


    /**
     * Unlike most fields here, these two are not final, so any class can change them and every
     * later reader sees the new value.
     */
    public static  int milliseconds= 1000;
    public static int seconds=60;


    /**
     * Alert source codes 0 to 3, one per way an alert can be backed.
     */
    public static final int VERIFIEDBYDETECTOR = 0;
    public static final int LIVEALERT = 1;
    public static final int VERIFIEDBYUSER = 2;
    public static final int SHAREDALERT = 3;


    /**
     * Series and model strings compared as plain text; the two model strings are lower-case with a
     * space, so any match against them depends on how the caller normalises case.
     */
    public static final String iRADAR_SPX_SERIES = "SPX";
    public static final String iRADAR_S_SERIES = "S";
    public static final String iRADAR_S_SERIES_EUROPEAN_MODEL = "s125r eu";
    public static final String iRADAR_S_SERIES_RUSSIAN_MODEL = "s155r ru";


    /**
     * The kEY_ prefix with a lower-case k is how these names stand; they are ordinary String
     * constants like the rest.
     */
    public static final String payloadString = "payload";
    public static final String kEY_ID = "id";
    public static final String kEY_NAME = "name";
    public static final String kEY_ADDRESS = "address";
    public static final String kEY_LAST_PLACES = "lastPlaces";

    /**
     * Constants without explicit values, so ordinal() gives UNKNOWN_OR_NEVER_SET 0 and CITY_MAX 4.
     * Inserting a constant shifts every later ordinal, which matters if ordinals are ever stored.
     */
    public enum LastSelectedCityMode {
        UNKNOWN_OR_NEVER_SET,
        CITY_X,
        CITY_X_K,
        CITY_X_K_KA,
        CITY_MAX
    }

    /**
     * A public mutable flag that starts false, shared process-wide.
     */
    public static boolean MUTE_LONG_PRESSED_TOAST_DISPLAY = false;
    /**
     * The four hs_ values and the four red/yellow values together take 1 through 8, each used
     * once, so they can share one switch.
     */
    public static final int hs_blank = 2;
    public static final int hs_dot1 = 1;
    public static final int hs_dot2 = 3;
    public static final int hs_icon = 4;

    public static final int red_icon = 5;
    public static final int red_dot = 6;
    public static final int yellow_icon = 7;
    public static final int yellow_dot = 8;



    public static final int IRADAR_WITH_DISPLAY_THREAT_UPDATE = 100;
    /**
     * Not final, because getIradarWithDisplayTimerUpdate overwrites it on every call; until the
     * first call it holds 1000.
     */
    public static int IRADAR_WITH_DISPLAY_TIMER_UPDATE = 1000;


    /**
     * Typed as CharSequence, which String.contains accepts directly. Because the type is not
     * String, these are not compile-time constants and are read from this class at run time.
     */
    public static final CharSequence I_RADAR_100_IDENTIFIER = "100";
    public static final CharSequence I_RADAR_200_IDENTIFIER = "200";
    public static final CharSequence I_RADAR_900_IDENTIFIER = "900";
    public static final CharSequence I_RADAR_950_IDENTIFIER = "950";
    
    public static final CharSequence I_RADAR_7800_BT_IDENTIFIER = "7800";
    public static final CharSequence I_RADAR_9200_BT_IDENTIFIER = "9200";
    public static final CharSequence DRIVE_HD_855_BT_IDENTIFIER = "855";
    public static final CharSequence DRIVE_HD_875G_BT_IDENTIFIER = "875G";
    public static final CharSequence DRIVE_HD_CDR_IDENTIFIER = "CDR";
    public static final CharSequence DRIVE_HD_DASH_IDENTIFIER = "DASH";
    public static final CharSequence I_RADAR_IRAD_IDENTIFIER = "iRAD";
    public static final CharSequence CB_RADIO_29_LX_MAX_IDENTIFIER = "29 LX MAX";
    public static final CharSequence CB_RADIO_29_LXMAX_IDENTIFIER = "29LX MAX";

    public static final CharSequence I_RADAR_S_120R_IDENTIFIER = "S120R";
    public static final CharSequence I_RADAR_S_120EU_IDENTIFIER= "S120EU";

    /**
     * Arrays.asList returns a fixed-size list backed by an array, so set works but add or remove
     * throws UnsupportedOperationException. Entries mix upper and lower case.
     */
    public static final List<String> BT_DEVICE_NAMES = Arrays.asList(
            "ix", "live", "smartcord", "redline", "passport", "max360", "max 360", "escort", "max 360",
            "smartradar", "gt", "iradar", "S125", "S120", "S155", "7800", "9200", "drive hd", "drivehd", "iRAD" ,
            "29lx max", "29 lx max");
    /**
     * Wrapping in a new ArrayList makes this list resizable; final fixes only the reference, so
     * any class can add or remove names and every reader sees the change.
     */
    public static final List<String> BT_DEVICE_NAMES_iradar = new ArrayList<String>(Arrays.asList("iradar", "S125", "S120", "S155", "7800", "9200", "drive hd", "drivehd", "iRAD" , "29lx max" , "29 lx max","Road Scout","DualPro"));
    /**
     * Built the same way as the list above, so it too is resizable behind a final reference. Some
     * names appear more than once, which has no effect on contains checks.
     */
    public static final List<String> BT_DEVICE_NAMES_Escort = new ArrayList<String>(Arrays.asList("ix", "live", "smartcord", "redline", "passport", "max360","escort", "max 360", "gt","live", "max ci","gt","rx65","gx65",       "sti","bel","dsp","drive","cdr", "29lx","max","MAX Ci 360"));
    /**
     * No initialiser, so this list stays null until some class assigns it; readers must check for
     * null first.
     */
    public static List<ThreatObject> ChainThreatObjectList;



    /**
     * Shared flags and long fields with their starting values; nothing in this class writes them
     * after initialisation.
     */
    public static boolean isStartedUnlockProtocolTimer = false;
    public static boolean isReceivedRadarResponseUnlockRequest = false;
    public static boolean isUnplugAndReconnecMessageShown = false;
    public static long isRadarServiceOnStartCommand = 0L;
    public static long isRadarServiceOnStart = 0L;
    public static long isRadarServiceOnBind = 0L;
    public static long isRadarServiceOnUnbind = 0L;
    public static long isRadarServiceOnCreate = 0L;
    public static long isRadarServiceOnRebind = 0L;
    public static long isRadarServiceOnDestroy = 0L;

    public static int key = 5;
    public static String INRIXVendorID = "YOUR_INRIX_VENDOR_ID";
    public static String INRIXConsumerID = "YOUR_INRIX_CONSUMER_ID";

    /**
     * Token bookkeeping starts with no expiry date (null) and no request pending.
     */
    public static Date tokenExpireDate = null;
    public static String token ="";
    public static boolean isTokenRequested = false;
    public static long tokenServerRequestTime = 0;
    public static long speedLimitServerRequestTime = 0;
    public static boolean isSpeedLimitRequested = false;
    public static boolean InrixServer = true;
    public static long timeOflastLocationReceived = 0;
    public static long timeOflastSpeedlimitsent = 0;
    /**
     * SPEEDLIMITDELAYFORIDLE and SPEEDLIMITDELAYFORGPSCALL are computed from ONESEC once, at class
     * initialisation: 10 × 1000 = 10000 and 8 × 1000 = 8000. Reassigning ONESEC later does not
     * change either of them.
     */
    public static long ONESEC = 1000;
    public static long SPEEDLIMITDELAY = 1400;
    public static long SPEEDLIMITDELAYFORIDLE = 10 * ONESEC;
    public static long SPEEDLIMITDELAYFORGPSCALL = 8 * ONESEC;
    public static boolean ISGPSCALL = false;
    public static long  SPEEDLIMITALERTDELAY=1200;
    public static String valueoflastSpeedlimitsent="";
    public static long timeReadWrite=0;

    public static boolean isPreferencesPaused=true;


    /**
     * Mutable UI state flags and an alert type that start false, false and 0.
     */
    public static boolean minimizedNew = false;
    public static boolean lockedoutNew = false;
    public static int alertType=0;

    /**
     * Unlike the final string keys above, these names are plain static fields and can be
     * reassigned at run time.
     */
    public static String SUBSCRIPTION_NEW="SUBSCRIPTION_NEW";
    public static String SUBSCRIPTION_TYPE="SUBSCRIPTION_TYPE";
    public static String SPEEDLIMITTAG="SpeedLimit";
    public static int FIFTY_MILES=50;
    /**
     * Starts null and stays so until another class assigns a Places value.
     */
    public static Places ROUTE_PLACES=null;
    public static boolean permissondialogopen=false;



    /**
     * Order-only enum; the constants step from not sent, through awaiting and accepted states, to
     * an error state, with ordinals 0 to 6.
     */
    public enum UserDataCollectionRequestState {
        UserDataNotSent,
        UserDataSentAwaitingResponse,
        UserDataRejected,
        UserDataAcceptedOneGETCall,
        UserDataAcceptedTwoGETCalls,
        UserDataAccepted,
        UserDataErrorText
    }

    /**
     * Message kinds identified by enum identity. The last line packs several constants together;
     * they are ordinary constants like the rest and follow the same ordinal order.
     */
    public enum CobraInternalMessages {
        VOLUME_LEVEL_CHANGE,
        MIXED_INFO_CHANGED,
        LBA_ALERT,
        LBA_PROXIMITY_ALERT_ADD,
        LBA_PROXIMITY_ALERT_REMOVE,
        SET_SPEED_To_ZERO,
        RADAR_ALERT,
        SPEED_ALERT,
        CANCEL_LBA_ALERT,
        CANCEL_RADAR_ALERT,
        CANCEL_BOTH_LBA_AND_RADAR_ALERT,
        CANCEL_SPEED_ALERT,
        FINISH_SPEED_ALERT,
        FINISH_LBA_ALERT_DISPLAY,
        FINISH_RADAR_ALERT_DISPLAY,
        CANCEL_RADAR_ZONE_ALERT,
        RADAR_ZONE_CHANGED,
        GUI_MAP_CAR_FINDER_REMOVE,
        GUI_MAP_CAR_FINDER_ROUTE,
        GUI_MAP_REFRESH_STATIC_ROUTE,
        GUI_MAP_CAR_FINDER_DROP,
        GUI_MAP_THREAT_DB_UPDATED,
        GUI_MAP_AREATHREAT_DB_UPDATED,
        GUI_MAP_THREAT_REPORT_DONE,
        GUI_MAP_CONTENT_UPDATED,
        BT_RADAR_DISCONNECTED,
        BT_RADAR_CONNECTED,
        BT_STATE_CHANGE,
        BT_CITY_MODE_UPDATE_FROM_IRAD,
        BT_DEVICE_INFO_UPDATE,
        BT_CONNECT_REQUEST,
        BT_UPDATE_BATTERY,
        APP_BACKGROUND_MSG,
        APP_POSSIBLE_FOREGROUND_MSG,
        APP_FOREGROUND_MSG,
        AUTOCONNECT_SETTING_CHANGED,
        NEW_RADAR_SETTINGS_RCVD_VIA_BT,
        MUTE_ALERT_RCVD,
        SETTING_CHANGED_MSG,
        GUI_ROUTE_DRAW_STARTED,
        GUI_ROUTE_DRAW_FAILED,
        GUI_ROUTE_DRAW_SUCCESS,
        GUI_MAP_CAR_FINDER_ENABLED,
        START_ADDRESS_SEARCH,
        MUSIC_CONTROLS_REFRESH,
        NEW_GCM_REGID_RECEIVED,
        REGISTER_GCM_REGID,
        GCM_REGID_REGISTERED_TLT,
        LOGIN_RESULT,
        REGISTRATION_RESULT,
        FORGOTPW_RESULT,
        MYACCOUNT_RESULT,
        GPS_LOCATION_UPDATE,
        MAP_AVAILABILITY_UPDATED,
        BACKGROUND_ALERTS_SETTINGS_MODIFIED,
        SUBSCRIPTION_REMAINING_DAYS_RCVD,
        APP_EXIT, LBA_DISTANCE_UPDATE, THREAT_UPDATE, SPEED_LIMIT_UPDATE, ALERT_UPDATE, GPS_ALERT_UPDATE, DUAL_ALERT_UPDATE, PERMISSION_DENIED, PERMISSION_ASK,SUBSCRIPTION_RESPONSE_RECEIVED,SUBSCRIPTION_EXPIRED,QR_VALIDATE,QR_REDEEM,NETWORK_ERROR,QR_REDEEMPTION_CALL,DELETE_ACCOUNT_SUCCESS,DELETE_ACCOUNT_FAIL
    }


    /**
     * Adding this to a single digit gives its ASCII character code: 7 + 48 = 55, which is the code
     * of '7'.
     */
    public final static int INTEGER_VALUE_TO_ASCII_CODE_CONVERSION = 48;


    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_HIGH = 1;


    public static final String MOCKLOCATION_ON = "MOCKLOCATION_ON";
    /**
     * Multiply metres by this for feet: 100 m × 3.2808399 = 328.08 ft.
     */
    public static final double METERS_TO_FEET = 3.2808399d;
    public static final double METERS_TO_MILES = 0.000621371192d;
    /**
     * The value is 5 × 0.44704 = 2.2352, the number of metres per second in 5 mph.
     */
    public static final double MPH2MS_5 =2.2352d;
    public static final double MPH4ROTATION = 1.5d;
    /**
     * Scales degrees to integer-sized values: 41.5 × 1E06 = 41,500,000.
     */
    public static final double GEOPOS_MULTIPLE = 1E06;
    public static final double EARTHRADIUSKM = 6371.0;
    /**
     * The mile figures match the kilometre ones times KM2MI: 6371.0 × 0.621371192 ≈ 3958.8 and
     * 40075.017 × 0.621371192 ≈ 24901.46.
     */
    public static final double EARTHRADIUSMI = 3958.8;
    public static final double EARTHCIRCKM = 40075.017;
    public static final double EARTHCIRCMI = 24901.461;
    public static final double EARTHRADIUSEQUATORMETERS = 6378137;
    /**
     * MPH2KPH and MI2KM share 1.609344, while MILES_PER_HOUR_TO_KPH below uses 1.60934, so 100 mph
     * converts to 160.9344 with the first and 160.934 with the second.
     */
    public static final double MPH2KPH = 1.609344d;
    public static final double METERS_PER_SEC_TO_MPH = 2.24;
    public static final double METERS_PER_SEC_TO_KPH = 3.6;
    public static final float MAX_BEARING_CHANGE = 45f;

    /**
     * Same factor as METERS_PER_SEC_TO_KPH: 10 m/s × 3.6 = 36 km/h.
     */
    public static final double METERSPERSEC2KPH = 3.6;
    public final static double KM2MI = 0.621371192;
    public final static double MI2KM = 1.609344;
    public static final double KPH2MPH = 0.621371192;
    public static final double PI = 3.14;


    /**
     * 10 ft × 0.3048 = 3.048 m; 100 m × 1.0936133 ≈ 109.36 yd.
     */
    public static final double FEET_TO_METERS = 0.3048d;
    public static final double M2YDS =  1.093613298337708d;


    public static final int NOW_SPEED_CRITERIA = 100;
    public static final int NOW_SPEED_HIGH_CRITERIA = 135;
    public static final int NOW_SPEED_MEDIUM_CRITERIA = 75;
    public static final int NOW_SPEED_LOW_CRITERIA = 30;
    public static final int INCREASE_MEDIUM_SENSITIVITY = 50;
    public static final int INCREASE_LOW_SENSITIVITY = 25;
    public static final int DECREASE_MEDIUM_SENSITIVITY = 45;
    public static final int DECREASE_LOW_SENSITIVITY = 20;
    /**
     * Message codes 1 and 555 to 557 stay apart from each other so one handler can switch on them.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_POSSIBLE_FOREGROUND_CHANGE = 555;
    public static final int MESSAGE_BACKGROUND_CHANGE = 556;
    public static final int MESSAGE_AUTOCONNECT_SETTING_CHANGE = 557;

    /**
     * STATE_NONE and STATE_Disconnected are both 0, so a single switch cannot list both as
     * separate case labels (Java rejects duplicate case constants). Value 4 is not used by any
     * state here.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_Disconnected = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_PAIRING_START = 5;
    public static final int STATE_PAIRING_FINISH = 6;
    public static final int STATE_CONNECTING_Partial = 7;

    public static final int IS_APPSTART_SCAN = 0;
    public static final int IS_RECONN_SCAN = 1;
    public static final int IS_DEVICE_ACTSCAN = 2;

    /**
     * Android treats two notifications posted with the same ID by one app as the same
     * notification, so these two IDs must stay distinct.
     */
    public static final int NOTIFICATION_ID_BT_RADAR_SERVICE = 2;
    public static final int NOTIFICATION_ID_POP_ALERTS = 3;

    /**
     * Codes run 1000 to 1011 in declaration order; D_KUBAND (1013) is declared before
     * D_SPEEDWARNING (1012), so a new code should take 1014 to stay unique.
     */
    public static final int D_XBAND = 1000;
    public static final int D_KBAND = 1001;
    public static final int D_KABAND = 1002;
    public static final int D_VG2 = 1003;
    public static final int D_LASER = 1004;
    public static final int D_SAFTYALERT = 1005;
    public static final int D_LOWVOLTAGE = 1006;
    public static final int D_EV = 1007;
    public static final int D_RH = 1008;
    public static final int D_RR = 1009;
    public static final int D_POP = 1010;
    public static final int D_DEFAULTBAND = 1011;
    public static final int D_KUBAND = 1013;
    public static final int D_SPEEDWARNING = 1012;

    public static final double INVALID_LATITUDE = 0.0;
    public static final double INVALID_LONGITUDE = 0.0;


    /**
     * Route-draw failure reasons use 1 to 5, leaving 0 free.
     */
    public static final int ROUTE_DRAW_FAILED_NO_INTERNET = 1;
    public static final int ROUTE_DRAW_FAILED_QUERY_FAILED = 2;
    public static final int ROUTE_DRAW_NO_CAR_LOCATION = 3;
    public static final int ROUTE_DRAW_FAILED_REASON_UNKNOWN = 4;
    public static final int ROUTE_DRAW_NO_STATIC_ROUTE = 5;

    /**
     * Boxed Integer constants. Values 0 to 4 fall inside the range that Integer.valueOf caches, so
     * autoboxing yields the same objects.
     */
    public static final Integer ADDRESS_SEARCH_NO_INTERNET_ERROR = 0;
    public static final Integer ADDRESS_SEARCH_NO_GPS_ERROR = 1;
    public static final Integer ADDRESS_SEARCH_DIRECTIONS_SERVER_NOT_RESPONDING_ERROR = 2;
    public static final Integer ADDRESS_SEARCH_DIRECTIONS_GPS_ACCURACY_ERROR = 3;
    public static final Integer ADDRESS_SEARCH_DIRECTIONS_NO_RESULTS_FOUND_ERROR = 4;


    /**
     * Each constant stores an int, read through getSpeed. The number shrinks as the named speed
     * rises, from 1500 for SLOW_SPEED to 200 for HYPER_SPEED.
     */
    public enum MockLocationSpeed {
        SLOW_SPEED(1500),
        NORMAL_SPEED(1000),
        FAST_SPEED(800),
        VERY_FAST_SPEED(600),
        ULTRA_SPEED(400),
        HYPER_SPEED(200);
        private int speed;

        private MockLocationSpeed(int speed) {
            this.speed = speed;
        }

        public int getSpeed() {
            return speed;
        }
    }


    /**
     * Stored results 0 to 6 match the declaration order. Because getResult returns the stored int,
     * reordering the constants would keep each result while changing its ordinal.
     */
    public enum EmailValidationResult {
        EMAIL_VALID(0),
        FIRST_NAME_FAILED(1),
        LAST_NAME_FAILED(2),
        EMAIL_FAILED(3),
        PASSWORD_FAILED(4),
        PASSWORD_VALID(5),
        CONFIRM_PASSWORD(6);

        private int result;

        private EmailValidationResult(int res) {
            this.result = res;
        }

        public int getResult() {
            return result;
        }
    }

    /**
     * Order-only enum naming alert fields; its constants carry no values of their own.
     */
    public enum AlertParameters {
        RADAR_ALERT_TYPE, RADAR_ALERT_STRENGTH, RADAR_ALERT_FREQUENCY, RADAR_ALERT_LATITUDE,
        RADAR_ALERT_LONGITUDE, LBA_ALERT_TYPE, RADAR_ALERT_DIRECTION, THREAT_QUALIFIER_1,
        THREAT_QUALIFIER_2, LATITUDE, LONGITUDE, THREAT_ID, LBA_ALERT_ZONE, SPEED_TRAP,
        SPEED_EXCESS, THREAT_ADD_LIST, THREAT_DELETE_LIST, THREAT_UPDATE_LIST,
        LBA_THREAT_DIST, THREAT_CERTAINTY,PROXIMITY_RADIUS,PROXIMITY_ZONE,RADAR_ALERT_Lockedout,LBA_ALERT_TIME,LBA_THREAT_AGE

    }

    public static final double MILES_PER_HOUR_TO_KPH = 1.60934d;
    public static final int MESSAGE_SETTING_CHANGED = 6;
    /**
     * Small caps on list size and retry count: at most 10 remembered places and 2 reverse-geocode
     * attempts.
     */
    public static final int MAX_PLACES_HISTORY_LIMIT = 10;
    public static final int MAX_REVERSE_GEOCODE_ADDRESS_TRIES = 2;
    public static final int BIG_MOVE_DISTANCE = 1000;
    public static final long MoveToleranceInPx = 12L;

    public static final String DEVICE_NAME = "device_name";
    public static final String SIMULATION_ON = "simulation_on";


    /**
     * Subscription product name strings, kept as compile-time String constants.
     */
    public static final String monthlyDET="monthlyDET";
    public static final String annualVD="annualVD";
    public static final String monthlyVD="monthlyVD";
    public static final String annualSL="annualSL";
    public static final String monthlySL="monthlySL";
    public static final String annualSLVD="annualSLVD";
    public static final String monthlySLVD="monthlySLVD";
    /**
     * Subscription type (0 to 5), purchase type (0 to 3) and state (0 to 6) are three separate
     * code groups whose values overlap, so a stored int only has meaning once its group is known.
     */
    public static final int SUB_TYPE_UNKNOWN=0;
    public static final int SUB_TYPE_TRIAL=1;
    public static final int SUB_TYPE_PAID_TLT=2;
    public static final int SUB_TYPE_PAID_GOOGLE=3;
    public static final int SUB_TYPE_PAID_US_TLT=4;
    public static final int SUB_TYPE_PAID_US_GOOGLE=5;
    public static final int SUB_PURCHASE_TYPE_MONTHLY=0;
    public static final int SUB_PURCHASE_TYPE_ANNUAL=1;
    public static final int SUB_PURCHASE_TYPE_US_MONTHLY=2;
    public static final int SUB_PURCHASE_TYPE_US_ANNUAL=3;
    public static final int SUB_STATE_UNKNOWN=0;
    public static final int SUB_STATE_PENDING=1;
    public static final int SUB_STATE_NONE=2;
    public static final int SUB_STATE_TRIAL=3;
    public static final int SUB_STATE_MONTHLY=4;
    public static final int SUB_STATE_ANNUAL=5;
    public static final int SUB_STATE_EXPIRED=6;
    public static final String platform = "Android";
   /**
    * User-facing help texts held as constants; "\n\n" inside them starts a new paragraph when the
    * text is shown.
    */
   public static final String key_community_radar = "Turn ON to alert as you approach locations where other users have detected radar signals.  This is the best way to receive sufficient warning of fast acting detection technologies like Laser and Instant On Radar.\n\nAccess to Community Radar requires a Premium Subscription. \n\nNote that even if you turn alerts from a specific band OFF, you will still receive the alert if other users have confirmed the threat by pressing Live Police.";
    public static final String key_preference_day_night_mode = "Optimizes map colors for day or night time driving. \n\nAuto automatically adjusts map color based on sunrise and sunset times.";
    public static final String key_overspeed_warning = "Provides a warning when you exceed the speed limit by the set amount.  Note that this feature only works in areas where speed limit data is available. \n\nAccess to Over Speed Limit Alerts requires a Premium Subscription.";
    public static final String key_enable_car_finder = "Car Finder automatically saves the last known location where you were connected with an Escort device.  An icon is dropped on the map so  you never lose track of your car in a crowded parking lot.";
    public static final String key_community_radar_subscription = "Subscription Required  :  To enable, please activate a Virtual Radar Detector or Premium Subscription through the Subscriptions page.";
    public static final String key_preference_background_activity = "Background Activity allows you to receive visual or audio alerts on your phone while the app is running in the background.";
    public static final String preference_alert_setting = "Community Radar\nTurn ON to automatically share and receive radar/laser alerts from other detector users.  Alert sharing is completely anonymous and not traceable to individual users.  \n\nAccess to Community Radar requires a Virtual Radar or Premium Subscription.";
    public static final String preference_alert_audio = "Turning Alert Audio to Auto allows you to avoid overlapping audible alerts from both your phone and connected device.  If there is no connected device, alerts will be played through your phone.\n\nIf there is a connected device, alerts will be played through the device. Switching to Phone will ensure that all alerts are played through the phone regardless of connection status.  This is ideal if you're routing audio through your car stereo or another Bluetooth device.  Make sure to turn down the volume on your connected device to avoid overlapping audio.";
    public static final String preference_bluetooth_settings = "Connection Delay configures the detector to delay initializing a Bluetooth connection for the specified time period. \n\nThis is useful in isolated instances if you're experience interference connecting to multiple Bluetooth devices at the same time. Changing this setting is only necessary if you're experiencing Bluetooth connection issues.";
    public static final String key_preference_usage_analytics = "Test";

    // Escort devices refresh faster (700 ms) than other detectors with a display (1000 ms).
    public static int getIradarWithDisplayTimerUpdate() {
        // The result is written into the static field before it is returned, so code that reads
        // IRADAR_WITH_DISPLAY_TIMER_UPDATE directly sees the value from the most recent call.
        if (UartService.isIsEscortflag()) {
            IRADAR_WITH_DISPLAY_TIMER_UPDATE = 700;
        } else {
            IRADAR_WITH_DISPLAY_TIMER_UPDATE = 1000;
        }
        return IRADAR_WITH_DISPLAY_TIMER_UPDATE;
    }

    // Returns a copy of the array without its first "offset" bytes.
    public static byte[] copyByte(byte[] bytes, int offset) {
        // A null input returns null instead of throwing, so callers must handle a null result.
        if (bytes == null) {
            return null;
        }
        // Requires 0 ≤ offset ≤ bytes.length. A larger offset gives a negative size and Java
        // throws NegativeArraySizeException; a negative offset makes the loop read bytes[-1] and
        // throw ArrayIndexOutOfBoundsException.
        byte[] result = new byte[bytes.length - offset];
        // Copies byte by byte from position offset onward: for {a, b, c, d} and offset 1, the
        // result is {b, c, d} of length 3. An offset equal to the length returns an empty array.
        for (int index = 0; index < bytes.length - offset; index++) {
            result[index] = bytes[index + offset];
        }
        return result;
    }
}
