/*
 * Turns each location reading into speed warnings, speed-limit lookups and location-based threat
 * alerts, which reach the app as local broadcasts and a paired detector as Bluetooth packets.
 * Readings from the platform LocationManager, the fused client, a mock track or
 * mockSimulatedLocation all arrive at the one listener built by initLocationListener, so
 * setupLocationSource must run first. The listener stores each reading in the static
 * currentLocation and calls checkSpeed, preconditionInrix and updateAlerts. updateAlerts runs
 * checkThreat, which picks the closest LBA threat or radar zone and keeps the previous winners in
 * fields. An active LBA alert is resent to the detector by a main-looper Runnable until shutdown
 * is set.
 */
package com.dorneRa.GPS;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.AudioManager.AlertAudioManager;
import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.Helper.ObjectWrapperForBinder;
import com.dorneRa.Helper.RuntimePermissionHelper;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.AreaBounds;
import com.dorneRa.ThreatManager.GridCoordinate;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.ThreatDataManager;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.ThreatManager.ThreatValidation;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.alertDisplayManager.NotificationsManager;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.bluetooth.RadarAdapter;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.bluetooth.protocol.LBAThreatDetectorRecord;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.ps.DetailedCityModeHelper;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.AlertHelper;
import com.dorneRa.screens.SubscriptionCondition;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.LocationBasedUtilityMethods;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class CobraLocationManager {
    private static final String TAG = "CobraLocationManager";

    private static final int PRIORITY_1 = 1;
    private static final int PRIORITY_2 = 2;
    private static final int PRIORITY_3 = 3;
    private static final int PRIORITY_4 = 4;
    /**
     * Speed in meters per second at or below which a reading's course is not trusted.
     * speedlimitheading returns false at once at or below it. Below it, distanceValidate stops
     * sizing the required travel from the current speed.
     */
    private static final double MINIMUM_SPEED_FOR_LOCATION_COURSE = 1.34112;

    private static final long BACK_LOG_PREVENTION = 2000L;

    /**
     * These second counts are multiplied by a speed in distanceValidate to get the travel needed
     * before another request. When aContext is true the 30-second value applies, so at 20 m/s the
     * next area query needs 600 m of travel.
     */
    private static final int SECONDS_BETWEEN_CALLS_SPEED_LIMIT = 5;
    private static final int SECONDS_BETWEEN_CALLS_AREA_UPDATE = 30;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;

    /**
     * Created on the first getInstance call. The private constructor reads the application
     * context, so CobraApplication must already be initialized by then.
     */
    private static CobraLocationManager _instance;
    /**
     * Read by the repeating alert Runnable on the main thread and written from other paths, hence
     * volatile. While true, the Runnable does not post itself again. Only ActivateLBAAlert sets it
     * false, just before startSendAlertsTimer.
     */
    private volatile boolean shutdown;
    /**
     * One-shot timer replaced on every accepted reading. If 3 seconds pass with no newer reading,
     * it restarts fused updates and reports a speed of zero.
     */
    private Timer speedTimer;
    /**
     * Latest accepted reading, shared by all callers and also written from the speed timer's
     * thread. The listener assigns a fresh copy instead of changing it in place, so older
     * references keep their old position. retrieveLastKnownLocation gives it default coordinates
     * when permission is held but nothing is known, because many methods read it without a null
     * check.
     */
    public static Location currentLocation;

    /**
     * Filled only while ExternalParameter.automation is set, with the latitude, longitude and
     * whole-degree bearing current at each setStreetInfo call. Any failure there, such as a null
     * currentLocation, is swallowed.
     */
    public static JSONObject Debugobj = new JSONObject();

    /**
     * Action of a system-wide broadcast, sent with Context.sendBroadcast rather than
     * LocalBroadcastManager. It carries a Location under the "Location" extra and is sent from
     * both the listener and the alert Runnable.
     */
    public static final String Speed_Limit = "com.dorneRa.GPS.Speed_Limit";
    /**
     * Sentinel for the stored anonymous ID. While the persisted ID still equals it,
     * initializeAndSetAID generates and saves a new one.
     */
    private static final String DEFAULT_VALUE = "13579";

    private static Timer sendAlertsTimer;
    /**
     * The repeating alert task; each startSendAlertsTimer call replaces it. A running task
     * re-posts whatever object this field holds at that moment.
     */
    private static Runnable myRunnable;
    /**
     * Reading at which the last speed-limit request was started. speedlimitheading measures travel
     * and bearing change from it, and null means no request has been made yet.
     */
    public static Location lastSpeedLimitUpdate = null;

    /**
     * Value of pi used by RADIANS_TO_DEGREES.
     */
    private static double M_PI = 3.141592653589793;

    /**
     * Record that the alert Runnable is currently repeating to the detector; null means none. The
     * listener treats a null here, together with no active radar zone, as the cue to clear the
     * detector's message.
     */
    public static LBAThreatDetectorRecord lbaActiveAlertsSentToDevice;
    /**
     * Meters from the reading last seen by DisplayLBAAlert to the active LBA threat's start point.
     * The alert Runnable reads it through getLBADistanceToThreat on every repeat, so the value
     * only changes when DisplayLBAAlert runs again.
     */
    public static double metersToLBAThreat;
    /**
     * The listener snapshots both values whenever no radar zone and no LBA record are active.
     * checkHeading widens its tolerance while the current radar zone's record ID still equals
     * prevARadarZone.
     */
    private static double lbaPrevAlertsSentToDevice = -1.0;
    private static double prevARadarZone = -1.0;
    /**
     * Application object captured by the constructor. The static prompt and broadcast helpers use
     * it, so they need an instance to exist first.
     */
    private static CobraApplication mainApp = null;
    /**
     * True from the first over-limit reading in checkSpeed until finishSpeedAlert or the cancel
     * broadcast clears it. Only its change from false to true stamps lastSpeedExcessTime.
     */
    private static AtomicBoolean exceedingSpeed = new AtomicBoolean(false);

    /**
     * Zone of the last LBA alert accepted by DisplayLBAAlert; cancelLBAAlert and finishLBAAlert
     * reset it to 0. lastRadarZonePriority holds the priority pushed by
     * UpdateAppAndAlertUserOfCurrentRadarZone.
     */
    private static int lastAlertZone = 0;
    private static int lastRadarZonePriority = 0;

    /**
     * MIN_TIME_MS and MIN_DIST_METERS are the platform request limits: at most one update every
     * 800 ms, and only after 5 m of movement. The fused request in startFusedLocationUpdates uses
     * its own literal intervals.
     */
    private static final int MIN_TIME_MS = 800;
    private static final int MIN_DIST_METERS = 5;
    private static final int MIN_TIME_MS_FASTEST_INTERVAL = 800;
    private static final int MIN_TIME_MS_INTERVAL = 1000;
    /**
     * Plays a track from a file through the GPS test provider. The started flag keeps
     * setupLocationSource from adding the test provider more than once per process.
     */
    private static MockLocationProvider mockLocationProvider;

    private static boolean mockLocationProviderSingletonStarted = false;
    /**
     * Reading at which the last periodic area query was sent. updateAlerts passes it to
     * distanceValidate and replaces it only when a query actually goes out.
     */
    private static Location lastAreaUpdate = null;
    /**
     * Speed limit, street, road rank and unit are written together by setStreetInfo. "--" is the
     * placeholder before any response, or when a response gave no usable limit.
     */
    private static String mCurrentSpeedLimit = "--";
    private static String mCurrentStreet = null;
    /**
     * Bound to the main looper, so the alert Runnable and the broadcasts it sends run on the UI
     * thread.
     */
    private Handler handler;
    /**
     * Set true once the alert Runnable has run. cancelSendAlertsTimer clears the Handler queue
     * only when it is set, and the non-BLE branch of ActivateLBAAlert resets it.
     */
    private boolean isRunnableHandle = false;

    private static String mUnit;
    private static String mCurrentRoadRank;
    /**
     * Anonymous vehicle ID sent with speed-limit requests; initializeAndSetAID loads or creates
     * it.
     */
    private static String m_strAnonymousID = DEFAULT_VALUE;

    /**
     * Lateral allowances in meters from which checkHeading derives its tolerance angle. The 150
     * value applies while the same radar zone stays active or an LBA alert is on screen, so an
     * alert already showing tolerates a larger heading difference.
     */
    private static final int DEVIATION_150 = 150;
    private static final int DEVIATION_50 = 50;
    /**
     * Makes setupLocationSource call setfusedClient only once per instance.
     */
    boolean isfusedsetup = false;
    /**
     * The single platform listener that every location source feeds. It is null until
     * initLocationListener runs, and stopLocationUpdates sets it back to null, after which
     * mockSimulatedLocation drops its readings.
     */
    private static LocationListener mLocationListener = null;
    /**
     * Repeat period of the alert Runnable in milliseconds. startSendAlertsTimer changes it to 700
     * when UartService.isIsEscortflag() is true, and nothing here sets it back.
     */
    int Delay = 1000;

    /**
     * True while a proximity ring has been broadcast, so ProximityRing sends exactly one remove
     * broadcast once no proximity threat qualifies.
     */
    private boolean mprevproximity = false;
    /**
     * Placeholder built with -1; ProximityRing does not read it.
     * The previous-object and zone fields record the last ring shown.
     */
    private ThreatObject HighestActiveCurrentLBAProximityThreatObject = new ThreatObject(-1);
    private ThreatObject HighestActivePreviousLBAProximityThreatObject = null;
    private int PreviousProximityZone = -1;

    /**
     * Set by cancelLBAAlert and finishLBAAlert. checkThreat uses it to avoid re-showing the same
     * threat ID after a cancel, and clears it when a different threat wins or an alert is shown.
     */
    private boolean mActiveLBAThreatCanceled = false;
    /**
     * mSpeedWarningAlertPlayed limits the voice prompt and detector packet to one per over-speed
     * episode. mSpeedWarningCanceled is set by the CANCEL_SPEED_ALERT receiver and blocks
     * checkSpeed warnings until resetLastSpeedTimer clears it.
     */
    private boolean mSpeedWarningAlertPlayed = false;
    private boolean mSpeedWarningCanceled = false;

    /**
     * Record ID of the last LBA alert that raised a notification, so the notification and
     * background prompt come once per threat rather than once per reading.
     */
    private int mLastLbaThreatId = 0;
    /**
     * Watchdog that resetConserveBatteryWatchdog rebuilds on every reading; 600000 ms is ten
     * minutes.
     */
    private Timer conserveBatteryTimer = new Timer("Conserve Battery", false);
    private static final int CONSERVE_BATTERY_TIMER = 600000;

    /**
     * Rebuilt by updateAlerts for each reading that has a bearing. The plain lists cover the
     * speed-based bounding box and the proximity lists a box ten times larger; each merges the
     * threat and usermarkedthreat tables.
     */
    private List<ThreatObject> ThreatObjectList = null;
    private List<ThreatObject> UserMarkedThreatObjectList = null;
    private List<ThreatObject> UserMarkedProximityThreatObjectList = null;

    private List<ThreatObject> ProximityThreatObjectList = null;
    /**
     * Grid cell of the last reading handled by updateAlerts. A change of cell triggers a
     * REGISTER_GCM_REGID broadcast.
     */
    private GridCoordinate m_lastGAID = new GridCoordinate();
    private AtomicBoolean isNewLBA = new AtomicBoolean(false);
    /**
     * elapsedRealtime in milliseconds when the current over-speed episode began; 0 after
     * resetLastSpeedTimer.
     */
    private AtomicLong lastSpeedExcessTime = new AtomicLong(0L);
    /**
     * Receiver for CANCEL_SPEED_ALERT. registerSpeedAlertReceiver creates it on demand and
     * unregisterSpeedAlertReceiver drops it.
     */
    private BroadcastReceiver mReceiver = null;

    /**
     * Edge flag that lets sendSpeedBasedMutingToDetector send its mute packet only once per
     * stretch at or below the threshold.
     */
    private AtomicBoolean isSpeedBasedMutingSet = new AtomicBoolean(false);

    /**
     * Zone ID last given to setTimeZoneID, and the timer that compares it with the device default
     * every minute.
     */
    private String mTimeZoneID = "";
    private Timer checkTimeZoneTimer = null;

    // Last known locations collected while the simulator is on
    private ArrayList<Location> lastknowLocationListForSimulation = new ArrayList<>();
    /**
     * The listener drops readings whose reported accuracy radius exceeds this many meters.
     */
    private float INVALIDACCURACY = 300.0f;

    // Speed limit request filter parameters
    private double SPEEDLIMIT_CHECK_LOW_SPEED = 11.176;
    /**
     * Thresholds used by speedlimitheading. Speeds are in meters per second, distances in meters
     * travelled since lastSpeedLimitUpdate, and the heading threshold is a bearing change in
     * degrees; meeting any test allows a new speed-limit request.
     */
    private double SPEEDLIMIT_CHECK_LOW_DISTANCE = 80.46;
    private double SPEEDLIMIT_CHECK_MEDIUM_SPEED = 22.352;
    private double SPEEDLIMIT_CHECK_MEDIUM_DISTANCE = 160.93;
    private double SPEEDLIMIT_CHECK_HIGH_DISTANCE = 321.86;
    private double SPEEDLIMIT_CHECK_HEADING_THRESHOLD = 30.0;

    // For fused location
    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Fused results go to the same listener as platform updates, so they pass the same
            // accuracy filter and alert logic. A null result is ignored and leaves the request
            // active.
            if (locationResult == null) {
                return;
            }
            stopFusedLocationUpdates(); // we have a callback. hence, we can cancel.
            Logger.d(TAG, "Fused Location locationCallback " + locationResult.getLocations());
            // Each reading in the batch is delivered in order. Nothing is delivered once
            // stopLocationUpdates has cleared the listener.
            for (Location location : locationResult.getLocations()) {
                if (mLocationListener != null) {
                    mLocationListener.onLocationChanged(location);
                }
            }
        }
    };


    private GpsStatus.Listener mGPSStatuslistener = new GpsStatus.Listener() {

        @Override
        public void onGpsStatusChanged(int event) {

            // On GPS_EVENT_STARTED, platform updates are requested again when either location
            // permission is held. The SecurityException catch covers a permission lost between the
            // check and the request. Other events are only logged.
            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    Logger.i(TAG, "GPS status: started");
                    if (locationManager != null && (RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(Manifest.permission.ACCESS_COARSE_LOCATION) || RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(Manifest.permission.ACCESS_FINE_LOCATION))) {
                        Logger.d(TAG, "requestLocationUpdate");
                        try {
                            startGPSUpdate();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    Logger.i(TAG, "GPS status: stopped");
                    break;
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Logger.i(TAG, "GPS status: Received first fix");
                    break;
            }
        }
    };

    // For Android N and above
    private GnssStatus.Callback mGPSStatuslisteneraboveN = new GnssStatus.Callback() {
        @Override
        public void onStarted() {
            // On newer platforms the GNSS start event does what GPS_EVENT_STARTED does in the
            // older listener: it requests updates again through startGPSUpdate when a location
            // permission is available.
            Logger.i(TAG, "GPS status: started");

            if (locationManager != null && (RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(Manifest.permission.ACCESS_COARSE_LOCATION) || RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(Manifest.permission.ACCESS_FINE_LOCATION))) {
                Logger.d(TAG, "requestLocationUpdate");
                try {
                    startGPSUpdate();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onFirstFix(int ttffMillis) {
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
        }
    };

    /**
     * FilterThreatObjectsList refills these from ThreatObjectList on every checkThreat run. Types
     * up to 65 go to the LBA list and higher types to the radar-zone list.
     */
    private LinkedList<ThreatObject> FilteredActiveLBAThreatList = new LinkedList<>();
    private LinkedList<ThreatObject> FilteredActiveRadarZoneThreatList = new LinkedList<>();
    /**
     * Winners kept between readings so checkThreat can hold or clear an alert when nothing new
     * qualifies. They start as ThreatObjects built with -1, the same form the Obtain methods
     * return when nothing qualifies.
     */
    private ThreatObject PreviousHighestPriorityActiveLBAThreatObject = new ThreatObject(-1);
    private ThreatObject PreviousHighestPriorityActiveRadarZoneThreatObject = new ThreatObject(-1);


    /**
     * Synchronized on the class, like setStreetInfo, so a reader sees values from one complete
     * update. Returns "--" while the limit is null.
     */
    public static synchronized String getSpeedLimit() {
        if (mCurrentSpeedLimit == null)
            return "--";
        else
            return mCurrentSpeedLimit;
    }

    /**
     * Not synchronized. Returns null until a response names a street; an empty name is also stored
     * as null.
     */
    public static String getstreetname() {
        return mCurrentStreet;
    }

    /**
     * Unit as parsed from the response, such as "MPH", or "--" before any response.
     */
    public static synchronized String getSpeedUnit() {
        if (mUnit == null)
            return "--";
        else
            return mUnit;
    }

    /**
     * Called from the background speed-limit task and synchronized on the class with the getters.
     * The UI hears of the change through SPEED_LIMIT_UPDATE only when broadcast is true, which
     * needs mainApp and therefore an existing instance.
     */
    public static synchronized void setStreetInfo(String speedLimit, String streetName, String roadRank, String unit, boolean broadcast) {
        mCurrentSpeedLimit = speedLimit;
        mCurrentStreet = streetName;
        mCurrentRoadRank = roadRank;
        mUnit = unit;
        if (ExternalParameter.automation) {
            try {
                Debugobj.put("CurrentLat", currentLocation.getLatitude());
                Debugobj.put("CurrentLon", currentLocation.getLongitude());
                Debugobj.put("Bearing", (int) currentLocation.getBearing());
            } catch (Exception e) {
            }
        }
        if (broadcast) {
            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.SPEED_LIMIT_UPDATE.name());
            LocalBroadcastManager.getInstance(mainApp.getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * Loads the persisted anonymous ID. If it still equals DEFAULT_VALUE, a random hash replaces
     * it, upper-cased and stored, so later launches reuse the same ID. Runs before each request
     * built by getSpeedLimit(String, Location).
     */
    private static void initializeAndSetAID() {
        m_strAnonymousID = PersistentStoreHelper.getAnonymousID();
        if (m_strAnonymousID.equalsIgnoreCase(DEFAULT_VALUE)) {
            m_strAnonymousID = makeRegistrationHash(DEFAULT_VALUE).toUpperCase();
            PersistentStoreHelper.storeAnonymousID(m_strAnonymousID);

        }
        Log.i(TAG, m_strAnonymousID);
    }

    /**
     * Hashes the input, the input reversed and a random UUID; for "123" the hashed text begins
     * "123321". The UUID makes the result differ on every call, so it must be stored to stay
     * stable.
     */
    private static String makeRegistrationHash(String phoneNumber) {
        String result = "";
        StringBuffer reverseKey = new StringBuffer(phoneNumber);
        String combinedToHash = phoneNumber + reverseKey.reverse().toString();
        combinedToHash += UUID.randomUUID().toString();
        result = md5(combinedToHash);
        return result;
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters. Each byte is masked with 0xFF so
     * negative bytes map to 00 to ff, and single digits are left-padded, so 0x0A becomes "0a". If
     * MD5 is unavailable, the exception is printed and an empty string returned.
     */
    private static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer(50);
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Caches the application, a main-looper Handler and the system LocationManager, then seeds
     * currentLocation through retrieveLastKnownLocation.
     */
    private CobraLocationManager() {
        mainApp = (CobraApplication) CobraApplication.getAppContext();
        handler = new Handler(Looper.getMainLooper());

        locationManager = (LocationManager) mainApp.getSystemService(Context.LOCATION_SERVICE);
        retrieveLastKnownLocation();
    }

    /**
     * Returns the shared instance, creating it on first use; creation also seeds currentLocation.
     */
    public static CobraLocationManager getInstance() {
        if (_instance == null) {
            _instance = new CobraLocationManager();
        }
        return _instance;
    }

    /**
     * Audio plays on the phone when a connected detector has DetectorData.isSSeriesModel() true,
     * when no detector is connected, or when the voice mode setting is "Phone"; && binds tighter
     * than ||, giving these three alternatives. When false, prompts go to the detector as alert
     * packets instead.
     */
    private static boolean isToPlayAlertOnPhone() {
        boolean phoneAudio = false;
        if (BTData.isDeviceConnected() && DetectorData.isSSeriesModel() ||
                !BTData.isDeviceConnected() ||
                PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase("Phone")) {
            phoneAudio = true;
        }

        Logger.i(TAG, "CL: isToPlayAlertOnPhone:" + phoneAudio);
        return phoneAudio;
    }

    /**
     * Maps an internal prompt code to a raw clip on the phone, or else to an alert-mode packet for
     * a detector without display capability. Codes 84 and 86 send their packet even to a detector
     * with a display. Several codes send a different packet type: 88, 108, 75 and 85 send 65,
     * while 76, 83 and -117 send 72. Unlisted codes do nothing.
     */
    private static void PlayVoicePrompt(int threatType) {
        Logger.d(TAG, "CL: Send Voice Prompt" + threatType);
        switch (threatType) {
            case 5:
            case 6:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.average_speed_zone_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(threatType, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 9:
            case 11:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.caution_air_patrol_area, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(threatType, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 65:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.threat, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 72:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.voice_photo_enforcement_area, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(72, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 80:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.live_police_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(80, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 88:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.x_band_alert, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 108:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.laser_alert, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 67:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.voice_caution_area, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(67, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 68:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.voice_user_location_area, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    // For code 68 with BTData.isEscortDevice() true, the packet comes from
                    // constructAlertModePacketEscort with its extra zero arguments. The
                    // constructAlertModePacket-and-BTManager-write pattern used elsewhere is not
                    // used here.
                    if (BTData.isEscortDevice()) {
                        PacketProcessing.constructAlertModePacketEscort(threatType, 0, 0, 0, 49, 86, 0,
                                0, 0, 0, 0.0, 0.0, 0, 0);
                    } else {
                        byte[] message = PacketProcessing.constructAlertModePacket(threatType, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                        BTManager.getInstance().write(message);
                    }
                }
                break;
            case 114:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.robot_alert, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(threatType, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 115:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.strelka_alert, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(threatType, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case -119:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.multa_radar_cd_alert, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(threatType, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case -118:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.multa_radar_ct_alert, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(threatType, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case -117:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.gatso_alert, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(72, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 75:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.k_band_alert, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 76:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.red_light_camera_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(72, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 77:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.voice_speed_trap_area, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(77, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 83:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.speed_camera_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(72, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 84:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.chimetwo, -1);
                } else {
                    byte[] message = PacketProcessing.constructAlertModePacket(84, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 85:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.ku_band_alert, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 86:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.vg2_alert, -1);
                } else {
                    byte[] message = PacketProcessing.constructAlertModePacket(threatType, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Plays the "live" variant clip for each band code. Every packet sent to a detector uses type
     * 65 whatever the code, and code 115 uses the five-argument constructAlertModePacket overload.
     */
    private static void PlayVoicePromptLiveFromMapAlert(int threatType) {
        Logger.d(TAG, "CL: Send Voice Prompt");
        switch (threatType) {
            case 65:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.live_ka_band_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 75:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.live_k_band_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 88:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.live_x_band_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 108:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.live_laser_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 85:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.live_ku_band_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 86:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.live_vg_2_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 114:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.live_robot_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 115:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.live_strelka_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 0);
                    BTManager.getInstance().write(message);
                }
                break;
            case -119:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.live_multa_radar_cd_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case -118:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.live_multa_radar_ct_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case -117:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.live_gatso_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(65, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles codes that PlayVoicePrompt also uses, but with different clips; for example, 77
     * plays mobile_camera_ahead here and voice_speed_trap_area there. Code 80 sends its packet
     * even to a detector with a display, and 77 and 83 send type 72. Other codes are ignored.
     */
    private static void PlayVoicePromptForDuplicateIDs(int threatType) {
        Logger.d(TAG, "CL: Send Voice Prompt1" + threatType);
        switch (threatType) {
            case 65:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.ka_band_alert, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(threatType, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 77:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.mobile_camera_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(72, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 80:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.pop_alert, -1);
                } else {
                    byte[] message = PacketProcessing.constructAlertModePacket(threatType, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 83:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.red_lightand_speed_camera_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(72, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
        }


    }

    /**
     * Covers the road_hazard, accident, work_zone, detour and traffic_jam clips. Whenever the
     * detector path is taken, the packet type is 68 whatever the code.
     */
    private static void PlayVoicePromptNoCommandsToDetector(int threatType) {
        Logger.d(TAG, "CL: Send Voice Prompt");
        switch (threatType) {

            case 79:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.road_hazard_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(68, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 65:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.accident_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(68, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 87:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.work_zone_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(68, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 68:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.detour_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(68, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
            case 84:
                if (isToPlayAlertOnPhone()) {
                    AlertAudioManager.playSound(1, R.raw.traffic_jam_ahead, -1);
                } else if (!DetectorData.getDisplayCapability()) {
                    byte[] message = PacketProcessing.constructAlertModePacket(68, 0, 0, 0, 49, 86, 0, 0, 0, 0L);
                    BTManager.getInstance().write(message);
                }
                break;
        }


    }

    /**
     * Single-argument form: collapses raw threat types into four prompt codes; type 15, for
     * example, becomes 72 and plays voice_photo_enforcement_area. It posts no notification and
     * ignores qualifiers.
     */
    public static void PlayLBAAlertPrompt(int threatType) {
        switch (threatType) {
            case 64:
            case 999:
                PlayVoicePrompt(68);
                break;
            case 1:
            case 2:
            case 3:
            case 15:
            case 16:
            case 22:
            case 24:
                PlayVoicePrompt(72);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 14:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 25:
            case 26:
            case 27:
                PlayVoicePrompt(67);
                break;
            case 10:
            case 11:
            case 13:
            case 28:
                PlayVoicePrompt(77);
                break;
            default:
                break;
        }
    }


    /**
     * Posts a notification titled by ThreatDataManager, then chooses a prompt. Type 64 is split by
     * qualifiers: qualifier1 2 with qualifier2 3 goes to PlayVoicePromptForDuplicateIDs(77), while
     * qualifier1 1 with qualifier2 outside 0 to 2 plays nothing. Type 66 maps qualifier1 values 0
     * to 11 to band prompts. Types 15, 22 and 24 map differently here than in the single-argument
     * overload.
     */
    public static void PlayLBAAlertPrompt(int threatType, int ThreatQualifier1, int ThreatQualifier2) {
        NotificationsManager.showNotification(mainApp, ThreatDataManager.getThreatTitle(threatType, ThreatQualifier1, ThreatQualifier2));

        switch (threatType) {
            case 64:
                if (ThreatQualifier1 == 3) {
                    PlayVoicePrompt(67);
                } else if (ThreatQualifier1 == 1) {
                    if (ThreatQualifier2 == 1 || ThreatQualifier2 == 0 || ThreatQualifier2 == 2) {
                        PlayVoicePrompt(80);
                    }
                } else if (ThreatQualifier1 == 2) {
                    if (ThreatQualifier2 == 1) {
                        PlayVoicePrompt(76);
                    } else if (ThreatQualifier2 == 2) {
                        PlayVoicePrompt(83);
                    } else if (ThreatQualifier2 == 3) {
                        PlayVoicePromptForDuplicateIDs(77);
                    } else {
                        PlayVoicePrompt(72);
                    }
                } else if (ThreatQualifier1 == 5) {
                    PlayVoicePromptNoCommandsToDetector(65);
                } else if (ThreatQualifier1 == 8) {
                    PlayVoicePromptNoCommandsToDetector(68);
                } else if (ThreatQualifier1 == 6) {
                    PlayVoicePromptNoCommandsToDetector(87);
                } else if (ThreatQualifier1 == 7) {
                    PlayVoicePromptNoCommandsToDetector(79);
                } else if (ThreatQualifier1 == 4) {
                    PlayVoicePromptNoCommandsToDetector(84);
                } else {
                    PlayVoicePrompt(68);
                }
                break;
            case 66:
                switch (ThreatQualifier1) {
                    case 0:
                        PlayVoicePrompt(88);
                        break;
                    case 1:
                        PlayVoicePrompt(75);
                        break;
                    case 2:
                        PlayVoicePromptForDuplicateIDs(65);
                        break;
                    case 3:
                        PlayVoicePrompt(85);
                        break;
                    case 4:
                        PlayVoicePrompt(108);
                        break;
                    case 5:
                        PlayVoicePromptForDuplicateIDs(80);
                        break;
                    case 6:
                        PlayVoicePrompt(86);
                        break;
                    case 7:
                        PlayVoicePrompt(114);
                        break;
                    case 8:
                        PlayVoicePrompt(115);
                        break;
                    case 9:
                        PlayVoicePrompt(-119);
                        break;
                    case 10:
                        PlayVoicePrompt(-118);
                        break;
                    case 11:
                        PlayVoicePrompt(-117);
                        break;
                    default:
                        break;
                }
                break;
            case 69:
                PlayVoicePrompt(108);
                break;
            case 999:
                PlayVoicePrompt(68);
                break;
            case 1:
            case 2:
            case 3:
            case 16:
                PlayVoicePrompt(72);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 14:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 25:
            case 26:
            case 27:
                PlayVoicePrompt(67);
                break;
            case 10:
            case 11:
            case 13:
            case 28:
                PlayVoicePrompt(77);
                break;
            case 15:
                PlayVoicePromptForDuplicateIDs(83);
                break;
            case 22:
                PlayVoicePrompt(83);
                break;
            case 24:
                PlayVoicePrompt(76);
                break;
            case 29:
            case 30:
                PlayVoicePrompt(9);
                break;
            case 31:
            case 32:
                PlayVoicePrompt(5);
                break;
            default:
                break;
        }
    }

    /**
     * Live-report form: types 66 and 68 share the qualifier1 band mapping, and 69 plays the live
     * laser clip. Any other type only gets the notification.
     */
    public static void PlayLiveFromMapAlertPrompt(int threatType, int ThreatQualifier1, int ThreatQualifier2) {
        NotificationsManager.showNotification(mainApp, ThreatDataManager.getThreatTitle(threatType, ThreatQualifier1, ThreatQualifier2));

        if (threatType == 66 || threatType == 68) {
            switch (ThreatQualifier1) {
                case 0:
                    PlayVoicePromptLiveFromMapAlert(88);
                    break;
                case 1:
                    PlayVoicePromptLiveFromMapAlert(75);
                    break;
                case 2:
                    PlayVoicePromptLiveFromMapAlert(65);
                    break;
                case 3:
                    PlayVoicePromptLiveFromMapAlert(85);
                    break;
                case 4:
                    PlayVoicePromptLiveFromMapAlert(108);
                    break;
                case 5:
                    PlayVoicePromptLiveFromMapAlert(80);
                    break;
                case 6:
                    PlayVoicePromptLiveFromMapAlert(86);
                    break;
                case 7:
                    PlayVoicePromptLiveFromMapAlert(114);
                    break;
                case 8:
                    PlayVoicePromptLiveFromMapAlert(115);
                    break;
                case 9:
                    PlayVoicePromptLiveFromMapAlert(-119);
                    break;
                case 10:
                    PlayVoicePromptLiveFromMapAlert(-118);
                    break;
                case 11:
                    PlayVoicePromptLiveFromMapAlert(-117);
                    break;
                default:
                    break;
            }
        } else if (threatType == 69) {
            PlayVoicePromptLiveFromMapAlert(108);
        }
    }

    /**
     * Plays the three-argument prompt only when the app is in the background, the audio-alerts
     * preference (default true) is on, and the "islogin" value in the FirstBootup preferences
     * equals 1.
     */
    public static void playVoiceForBackground(int alerttype, int threatqualifier1, int threatqualifier2) {

        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(CobraApplication.getAppContext());
        if (Utility.isAppIsInBackground() && sharedPreferences.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_audio_alerts), true)) {
            SharedPreferences f = CobraApplication.getAppContext().getSharedPreferences(
                    "FirstBootup", Context.MODE_PRIVATE);
            int isLogin = f.getInt("islogin", 0);
            if (isLogin == 1) {
                PlayLBAAlertPrompt(alerttype, threatqualifier1, threatqualifier2);
            }
        }
    }

    /**
     * Feeds a simulated reading straight into the listener, bypassing every provider. Any
     * NullPointerException, including one from a listener not yet created, is printed and the
     * reading is lost.
     */
    public static void mockSimulatedLocation(Location location) {
        try {

            mLocationListener.onLocationChanged(location);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the fused client once; startFusedLocationUpdates and stopFusedLocationUpdates depend
     * on it.
     */
    public void setfusedClient() {
        Logger.d(TAG, "setfusedClient()");
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(CobraApplication.getAppContext());
        }

    }

    /**
     * Returns silently unless fine or coarse permission is granted. Requests high-accuracy updates
     * every 1000 ms, fastest 800 ms, delivered on the main looper. locationCallback removes the
     * request after the first result. The speed timer calls this when readings stop.
     */
    private void startFusedLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(CobraApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(CobraApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Logger.d(TAG, "startFusedLocationUpdates()");
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1000)
                .setFastestInterval(800);
        mFusedLocationClient.requestLocationUpdates(
                mLocationRequest,
                locationCallback,
                Looper.getMainLooper());
    }

    /**
     * Any failure, including a client that setfusedClient never created, is swallowed, so callers
     * need no checks.
     */
    private void stopFusedLocationUpdates() {
        try {
            Logger.d(TAG, "stopFusedLocationUpdates()");
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        } catch (Exception e) {

        }
    }


    /**
     * Acts only when the permission helper exists. With a location permission, it reads the
     * platform's last known location unless the "simulation_on" preference is set, and falls back
     * to the ConstantCodes default coordinates if currentLocation is still null. Without
     * permission, it asks for it and leaves currentLocation as it was, possibly null.
     */
    private Location retrieveLastKnownLocation() {
        Logger.d(TAG, "retrieveLastKnownLocation()");

        if (RuntimePermissionHelper.runtimePermissionHelper != null) {
            if (RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(Manifest.permission.ACCESS_COARSE_LOCATION) || RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(Manifest.permission.ACCESS_FINE_LOCATION)) {
                try {
                    boolean simulationOn = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean("simulation_on", false);
                    if (!simulationOn) {
                        currentLocation = CobraApplication.getLastKnownLocation(locationManager);
                        Logger.d(TAG, "getCurrentLocation: 1171 : " + currentLocation);
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                if (currentLocation == null) {
                    currentLocation = new Location("CobraLocationManager");
                    Logger.e(TAG, "getCurrentLocation: 1177 : " + currentLocation);
                    currentLocation.setLatitude(ConstantCodes.DEFAULT_LATITUDE);
                    currentLocation.setLongitude(ConstantCodes.DEFAULT_LONGITUDE);
                }
            } else {
                RuntimePermissionHelper.runtimePermissionHelper.requestPermissionsIfDenied();
            }
        }
        return currentLocation;
    }

    /**
     * While "simulation_on" is set, each last known platform location not already in
     * lastknowLocationListForSimulation is appended to it; when the preference is off, the list is
     * emptied. Returns the shared currentLocation object itself, filled lazily if null.
     */
    public Location getCurrentLocation() {
        try {
            boolean simulationOn = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean("simulation_on", false);
            if (simulationOn) {
                try {
                    Location location = CobraApplication.getLastKnownLocation(locationManager);
                    if (location != null) {
                        if (!lastknowLocationListForSimulation.contains(location)) {
                            lastknowLocationListForSimulation.add(location);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                lastknowLocationListForSimulation.clear();
            }

        } catch (Exception e) {

        }
        if (currentLocation == null)
            retrieveLastKnownLocation();
        Logger.d("SpeedIndicator", "getCurrentLocation() " + currentLocation);

        return currentLocation;
    }

    /**
     * Public and replaceable: stopLocationUpdates sets it to null and setupLocationSource
     * recreates it. startGPSUpdate, stopGPSUpdate and isGpsProviderEnabled catch the resulting
     * exceptions.
     */
    public LocationManager locationManager;

    /**
     * Starts location delivery, in an order that matters. The listener comes first because every
     * source feeds it, then the manager and fused client, then finishLBAAlert clears alert state
     * left from earlier. With a location permission, it either starts the mock track or registers
     * the status callback and platform updates; without permission nothing is requested.
     */
    public void setupLocationSource() {
        Logger.d(TAG, "setupLocationSource()");

        if (mLocationListener == null)
            initLocationListener();

        if (locationManager == null) {
            locationManager = (LocationManager) mainApp.getSystemService(Context.LOCATION_SERVICE);
            retrieveLastKnownLocation();
        }

        if (!isfusedsetup) {
            isfusedsetup = true;
            setfusedClient();
        }
        finishLBAAlert();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Logger.d(TAG, "CLTIME: UTC time   " + sdf.format(new Date()));
        TimeZone tz = TimeZone.getDefault();
        Logger.d(TAG, "CLTIME:TimeZone   " + tz.getID());
        Logger.d(TAG, "CLTIME:useDaylightTime   " + tz.useDaylightTime());
        Logger.d(TAG, "CL offset =   " + tz.getRawOffset() / 1000);
        if (RuntimePermissionHelper.runtimePermissionHelper != null) {

            if (RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(Manifest.permission.ACCESS_COARSE_LOCATION) || RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // The mock path runs once per process. It adds and enables the GPS test provider
                // with altitude, speed and bearing support, requests updates from it, then plays
                // the track file into it.
                if (mainApp.usingMockLocations() && !mockLocationProviderSingletonStarted) {
                    mockLocationProviderSingletonStarted = true;

                    // Allow mock locations
                    locationManager.addTestProvider(LocationManager.GPS_PROVIDER,
                            false, false, false, false, true, true, true,
                            0, 5);
                    locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);


                    Logger.d(TAG, "requestLocatinoUpdates" + " minimum distance (m) " + String.valueOf(MIN_DIST_METERS));
                    try {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                MIN_TIME_MS, MIN_DIST_METERS, mLocationListener);

                        // Mock GPS track read from data.txt
                        List<String> data = new ArrayList<String>();
                        // The track is data.txt in a folder named after the app at the root of
                        // external storage, and every line is read into memory before playback.
                        // Any earlier provider is stopped before the new one starts. Any failure,
                        // such as a missing file, is printed and leaves updates requested with no
                        // track playing.
                        String path = Environment.getExternalStorageDirectory()
                                .getPath()
                                + "/"
                                + CobraApplication.getAppContext().getString(R.string.app_name)
                                + "/";
                        Logger.i(TAG, "Root: " + Environment.getRootDirectory().toString());
                        Logger.i(TAG, "FilePath: " + path);
                        BufferedReader reader = new BufferedReader(new FileReader(path + "data.txt"));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            data.add(line);
                        }
                        reader.close();

                        Logger.i(TAG, "" + data.size() + " lines");
                        if (mockLocationProvider != null) {
                            mockLocationProvider.removeMockLocationProvider();
                            mockLocationProvider.stop();
                            mockLocationProvider = null;
                        }
                        mockLocationProvider = new MockLocationProvider(locationManager, LocationManager.GPS_PROVIDER, data, true);
                        mockLocationProvider.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Real path: the status callback requests updates again whenever GPS
                        // restarts, and updates are requested right away if the listener exists.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            locationManager.registerGnssStatusCallback(mGPSStatuslisteneraboveN);
                        } else {
                            locationManager.addGpsStatusListener(mGPSStatuslistener);
                        }

                        if (mLocationListener != null) {
                            Logger.d(TAG, "requestLocationUpdates");
                            startGPSUpdate();
                        }

                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void initLocationListener() {
        Logger.d(TAG, "initLocationListener");
        try {
            mLocationListener = new LocationListener() {
                // Runs for every reading from every source. It logs in debug builds, drops
                // inaccurate readings, may clear the detector message, and restarts the stationary
                // timer and battery watchdog. It then runs threat alerts and stores the reading.
                // Next it sends the reading to capable detectors, handles the speed limit or speed
                // warning, and adjusts auto city sensitivity. Finally it broadcasts
                // GPS_LOCATION_UPDATE.
                @Override
                public void onLocationChanged(Location loc) {
                    Logger.d(TAG, "Location changed" + loc);
                    if (Logger.isDebug()) {
                        AlertHelper.setTxtDebugMessage(loc);
                        RadarAdapter.WriteLocationLog(loc.toString());
                    }
                    // A reading with accuracy 350 m is discarded before any state changes; one at
                    // exactly 300 m is kept.
                    float accuracy = loc.getAccuracy();
                    if (loc == null || (loc != null && accuracy > INVALIDACCURACY))
                        return;

                    Logger.d(ConstantCodes.SPEEDLIMITTAG, "Location changed 1" + loc);

                    // With no radar zone active and no LBA record being sent, the current radar
                    // record ID is snapshotted for checkHeading. When BTManager state is 3,
                    // UartService.isIsEscortflag() is true and the radar model is not "na", the
                    // detector's message is also cleared. Failures are ignored.
                    if (RadarZoneData.getCurrentRadarZone().m_ThreatType == 0 && lbaActiveAlertsSentToDevice == null) {
                        CobraLocationManager.prevARadarZone = RadarZoneData.getCurrentRadarZone().m_RecordID;
                        CobraLocationManager.lbaPrevAlertsSentToDevice = (lbaActiveAlertsSentToDevice == null ? -1 : lbaActiveAlertsSentToDevice.getrecordid());
                        try {

                            if (BTManager.getState() == 3) {
                                if (UartService.isIsEscortflag() && !RadarService.mRadarService.getRadarModel().equals("na")) {
                                    PacketProcessing.clearmessage("Clear message 1");
                                }
                            }
                        } catch (Exception e) {
                        }

                    }

                    setSpeedToZeroIfStationary(loc);  // pushes a speed of zero with this location if no newer fix arrives

                    // Because the watchdog restarts here, its ten-minute task runs only after that
                    // long with no accepted reading.
                    resetConserveBatteryWatchdog();

                    // Threat alerts need a course for the heading filters, so readings without a
                    // bearing skip them. updateAlerts runs before currentLocation is replaced, so
                    // during it currentLocation still holds the previous reading.
                    if (loc.hasBearing()) {
                        updateAlerts(loc);
                    }

                    // A stopped or speedless reading takes the previous reading's bearing, so the
                    // stored copy and the broadcast keep the last travel direction.
                    if (!loc.hasSpeed() || loc.getSpeed() == 0) {
                        loc.setBearing(CobraLocationManager.currentLocation.getBearing());
                    }

                    currentLocation = new Location(loc);

                    Logger.d(TAG, "getCurrentLocation: 1348 : " + currentLocation);

                    // Records the wall-clock time of the latest reading in ConstantCodes and
                    // clears ISGPSCALL.
                    ConstantCodes.timeOflastLocationReceived = System.currentTimeMillis();
                    if (ConstantCodes.ISGPSCALL) {
                        ConstantCodes.ISGPSCALL = false;
                    }

                    // When BTData.isDriveHdOrCBRadioDevice() is true, each reading is sent as
                    // command packet 76 carrying the new currentLocation.
                    if (BTData.isDeviceConnected()) {
                        if (BTData.isDriveHdOrCBRadioDevice()) {
                            Logger.d(TAG, "CL: DIR_MOB_IRAD_CMD_SET_LOCATION");
                            byte[] message = PacketProcessing.constructCommandModePacket(76, currentLocation);
                            BTManager.getInstance().write(message);
                        }
                    }
                    // With an active subscription, the speed-limit request and Speed_Limit
                    // broadcast take the place of the local speed warning. Without one, checkSpeed
                    // runs on the reading's speed in m/s.
                    SubscriptionCondition subscription = new SubscriptionCondition();
                    if (subscription.subscriptionConditions()) {
                        preconditionInrix();
                        PersistentStoreHelper.setLastSpeedSync();
                        // The broadcast is skipped when less than SPEEDLIMITDELAY has passed since
                        // timeOflastSpeedlimitsent and valueoflastSpeedlimitsent is the same
                        // String object as mCurrentSpeedLimit, compared with ==. A response
                        // carrying a formatted limit installs a new String, which lets the next
                        // broadcast through.
                        if (System.currentTimeMillis() - ConstantCodes.timeOflastSpeedlimitsent < ConstantCodes.SPEEDLIMITDELAY && ConstantCodes.valueoflastSpeedlimitsent == mCurrentSpeedLimit) {
                            Logger.d("timeOflastSpeedlimitsent", "ignored");
                        } else {
                            Logger.d("timeOflastSpeedlimitsent", "timeOflastSpeedlimitsent " + ConstantCodes.timeOflastSpeedlimitsent + "valueoflastSpeedlimitsent " + ConstantCodes.valueoflastSpeedlimitsent);
                            Logger.d(ConstantCodes.SPEEDLIMITTAG, "Cobra location manager speed limit send ");
                            ConstantCodes.valueoflastSpeedlimitsent = mCurrentSpeedLimit;
                            Intent intent = new Intent(Speed_Limit);
                            intent.putExtra("Location", loc);
                            CobraApplication.getAppContext().sendBroadcast(intent);
                        }
                    } else {
                        checkSpeed(loc.getSpeed());
                    }

                    // The mph speed is stored and city sensitivity adjusted only when: BTManager
                    // state is 3, BTData.isEscortDevice() is false, DetectorData.isStrictiRAD() is
                    // true, and the city mode setting is 72, 67 or 77. previous_speed is read
                    // before the store, so setSensitivityAuto gets the old and new values.
                    int speedInMPH = LocationBasedUtilityMethods.getSpeedInMPH(loc.getSpeed());
                    int previous_speed = PersistentStoreHelper.getAutoCityHWSpeedValue();
                    Logger.d(TAG, "CL: loc.getSpeed()" + loc.getSpeed() + "  : new : " + speedInMPH);

                    // Only update the stored speed while a detector in city mode is connected
                    Logger.d(TAG, "CL: previous_speed :" + previous_speed + "  : new : " + speedInMPH);
                    if (BTManager.getState() == 3 && !BTData.isEscortDevice()) {
                        if ((PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) == 72
                                || PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) == 67
                                || PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name()) == 77)
                                && DetectorData.isStrictiRAD()) {
                            PersistentStoreHelper.setAutoCityHWSpeedValue(speedInMPH);
                            DetailedCityModeHelper.setSensitivityAuto(speedInMPH, previous_speed);
                        }
                    }

                    // Broadcasts the reading as received, after the bearing carry-over, not the
                    // copy held in currentLocation.
                    Intent intent = new Intent(ConstantCodes.CobraInternalMessages.GPS_LOCATION_UPDATE.name());
                    intent.putExtra("GPS_LOCATION_EXTRA", loc);
                    LocalBroadcastManager.getInstance(CobraLocationManager.mainApp.getApplicationContext()).sendBroadcast(intent);
                }


                // Cancels the previous timer and schedules a new 3000 ms one-shot, so it fires
                // only after 3 seconds with no accepted reading. When it fires, it restarts fused
                // updates to get a fresh reading and stores a copy of this last reading. It then
                // calls checkSpeed(0) so speed-based muting and auto city mode see a stop; the
                // reading's own speed is left unchanged.
                private void setSpeedToZeroIfStationary(final Location loc) {
                    Logger.d(TAG, "setSpeedToZeroIfStationary");
                    try {
                        if (speedTimer != null)
                            speedTimer.cancel();
                        speedTimer = new Timer("SpeedTimer", false);
                        speedTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    stopFusedLocationUpdates();
                                    startFusedLocationUpdates();
                                    Logger.d(TAG, "Speed ZERO");
                                    currentLocation = new Location(loc);
                                    Logger.d(TAG, "getCurrentLocation: 1470 : " + currentLocation);
                                    checkSpeed(0);
                                } catch (IllegalArgumentException | IllegalStateException e) {
                                }
                            }
                        }, 3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Provider and status callbacks only log; turning GPS on or off changes nothing
                // here, since restarts are driven by the status listeners.
                @Override
                public void onProviderDisabled(String provider) {
                    Logger.d(TAG, "onProviderDisabled " + provider);
                }


                @Override
                public void onProviderEnabled(String provider) {
                    Logger.d(TAG, "onProviderEnabled " + provider);
                }


                @Override
                public void onStatusChanged(String provider, int status,
                                            Bundle extras) {
                    Logger.d(TAG, "onStatusChanged to " + status);
                }

            };
        } catch (Exception e) {
        }

    }

    /**
     * Converts metersToLBAThreat to whole meters or yards, truncating; 500 m gives 500 metric or
     * 546 yards.
     */
    public int getLBADistanceToThreat(boolean isMetric) {
        // Meters, or yards when not metric
        return (int) (isMetric ? metersToLBAThreat : metersToLBAThreat * 1.093613298337708);
    }


    /**
     * Clears the excess timestamp and the user's cancel, so the next over-limit reading can start
     * a new warning.
     */
    public void resetLastSpeedTimer() {
        lastSpeedExcessTime.set(0L);
        mSpeedWarningCanceled = false;
    }

    /**
     * Converts m/s to km/h (×3.6), then to mph when the units setting is mph: 30 m/s gives 108
     * km/h, about 67.1 mph. That value always drives auto city mode and speed-based muting. A
     * warning also needs setting 111, no user cancel, no radar or LBA alert on screen, and a speed
     * above the stored maximum.
     */
    public void checkSpeed(float location_speed) {
        float current_speed = speedInUserUnits(location_speed);
        Logger.i(TAG, "CL: Current speed " + Float.toString(current_speed) + " " + PersistentStoreHelper.getSpeedUnits());

        switchAutoCityHW(current_speed);

        sendSpeedBasedMutingToDetector(current_speed);
        if (PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_WARNING_SETTING.name()) == 111
                && !mSpeedWarningCanceled && !AlertDisplayScreenSelector.getInstance().isRadarOrLbaAlertDisplayUp()
                && current_speed > PersistentStoreHelper.getMaxAllowedSpeedValue()) {
            // The first over-limit reading only stamps the start, so its elapsed time is 0.
            // The warning runs only while the elapsed time is strictly between 30 and 300 seconds.
            long currentTimeTick = SystemClock.elapsedRealtime();
            if (!exceedingSpeed.get()) {
                exceedingSpeed.set(true);
                lastSpeedExcessTime.set(currentTimeTick);
            }
            long current_time = (currentTimeTick - lastSpeedExcessTime.get()) / 1000;
            if (current_time > 30 && current_time < 300) {
                registerSpeedAlertReceiver();
                // The detector packet and phone voice prompt go out once per episode, through
                // mSpeedWarningAlertPlayed. In the background, the SPEED_ALERT broadcast replaces
                // the voice and is sent on every qualifying reading.
                if (!mSpeedWarningAlertPlayed && DetectorData.getDisplayCapability()) {
                    sendSpeedWarningAlertToDetector(true);
                }
                if (mainApp.isAppInForeground.get()) {
                    if (!mSpeedWarningAlertPlayed) {
                        PlayVoicePrompt(84);
                    }
                    Logger.i(TAG, "checkSpeed excess show dialog!");
                } else {
                    Intent intent = new Intent(ConstantCodes.CobraInternalMessages.SPEED_ALERT.name());
                    LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);
                    Logger.i(TAG, "checkSpeed excess show notification!");
                }
                mSpeedWarningAlertPlayed = true;
            }
        }
    }


    /**
     * Acts only during an over-speed episode. It turns off the detector warning, resets the played
     * flag, drops the cancel receiver and broadcasts FINISH_SPEED_ALERT. checkThreat calls it
     * before showing an LBA alert.
     */
    public void finishSpeedAlert() {
        if (exceedingSpeed.get()) {
            if (DetectorData.getDisplayCapability()) {
                sendSpeedWarningAlertToDetector(false);
            }
            mSpeedWarningAlertPlayed = false;
            unregisterSpeedAlertReceiver();
            exceedingSpeed.set(false);
            Intent speedAlertFinishIntent = new Intent(ConstantCodes.CobraInternalMessages.FINISH_SPEED_ALERT.name());
            LocalBroadcastManager.getInstance(mainApp).sendBroadcast(speedAlertFinishIntent);
        }
    }

    /**
     * The speed warning is alert packet type 84. Turning it on sends 1 and 67 in the fifth and
     * sixth arguments; turning it off sends zeros.
     */
    private void sendSpeedWarningAlertToDetector(boolean isOn) {
        Logger.d(TAG, "CL: sendSpeedWarningAlertToDetector isOn= " + isOn);
        byte[] message = PacketProcessing.constructAlertModePacket(84, 0, 0, 0, isOn ? 1 : 0, isOn ? 67 : 0, 0, 0, 0, 0L);
        BTManager.getInstance().write(message);
    }

    /** A speed in m/s in the user's units: km/h (×3.6), then mph when the units setting is mph. */
    private static float speedInUserUnits(float metersPerSecond) {
        float speed = metersPerSecond * 3.6F;
        if (PersistentStoreHelper.getSpeedUnits().equals(CobraApplication.getAppContext().getString(R.string.mph)))
            speed *= 0.6213712F;
        return speed;
    }

    /**
     * Resends auto city and muting state using the current location's speed, converted as in
     * checkSpeed to km/h or mph.
     */
    public void updateSpeedBasedSettingsToDetector() {
        float speed = speedInUserUnits(getCurrentLocation().getSpeed());
        switchAutoCityHW(speed);
        sendSpeedBasedMutingToDetector(speed);
    }

    /**
     * Passes the stored mute threshold minus one, so the threshold counts as at or above the
     * speed. The mute packet then goes out if it has not been sent already and the feature setting
     * is not 102; a threshold of 20 is tested against 19.
     */
    public void initSpeedBasedSettingsToDetector() {
        sendSpeedBasedMutingToDetector(PersistentStoreHelper.getSpeedBasedMuteValue() - 1);
    }

    /**
     * Applies only to a connected detector with DetectorData.isStrict9200Model() or isiRadOther()
     * true. Muting holds while the threshold is at or above the truncated speed: threshold 25 with
     * speed 25.9 truncates to 25 and mutes. Command 109 is sent once; when the speed rises above
     * the threshold, only the flag is cleared and no packet is sent.
     */
    private void sendSpeedBasedMutingToDetector(float speed) {
        Logger.d(TAG, "CL: sendSpeedBasedMutingToDetector, newSpeed = " + speed);
        Logger.d(TAG, "CL: feature SPEED_BASED_MUTE = " + PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name()));
        Logger.d(TAG, "CL: BTData.isDeviceConnected() = " + BTData.isDeviceConnected());

        if (BTData.isDeviceConnected() && (DetectorData.isStrict9200Model() || DetectorData.isiRadOther())) {
            int speedMuteSetting = PersistentStoreHelper.getSpeedBasedMuteValue();
            Logger.d(TAG, "CL: speedMuteSetting = " + speedMuteSetting);
            Logger.d(TAG, "CL: isSpeedBasedMutingSet.get() = " + isSpeedBasedMutingSet.get());
            if (speedMuteSetting >= (int) speed && PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_BASED_MUTE.name()) != 102) {
                if (!isSpeedBasedMutingSet.get()) {
                    isSpeedBasedMutingSet.set(true);
                    Logger.d(TAG, "CL: MUTE_ALL_ALERTS");
                    byte[] message = PacketProcessing.constructCommandModePacket(109, 0);
                    BTManager.getInstance().write(message);
                }
            } else {
                if (isSpeedBasedMutingSet.get()) {
                    isSpeedBasedMutingSet.set(false);
                    Logger.d(TAG, "CL: UNMUTE_ALL_ALERTS");
                }
            }
        }
    }

    /**
     * Applies only to a connected detector with DetectorData.isStrict9200Model() true; the speed
     * is truncated to an int first.
     */
    private void switchAutoCityHW(float speed) {
        Logger.d(TAG, "CL: SwitchAutoCityHW");
        if (BTData.isDeviceConnected() && DetectorData.isStrict9200Model()) {
            DetailedCityModeHelper.setAutoCityHW((int) speed);
        }
    }


    /**
     * Stationary readings return at once. Otherwise it broadcasts on a grid-cell change, then
     * loads threats from both tables (rows with hs not 2) inside a speed-based box and a box ten
     * times larger. It asks the server for the cell when nothing is stored for it, and sends a
     * periodic area push when distanceValidate allows. Last, it calls checkThreat, which uses the
     * lists just loaded.
     */
    private void updateAlerts(final Location loc) {
        Logger.d(TAG, "CobraLocationManager.callLocationUpdate");
        if (loc.getSpeed() == 0 || loc.getSpeed() == 0) {
            return;
        }
        // Cells from ThreatGrid.returnCurrentGAID are compared with equals, so a new object for
        // the same cell does not broadcast again.
        final GridCoordinate curGAID = ThreatGrid.returnCurrentGAID(loc.getLatitude(), loc.getLongitude());
        if (!curGAID.equals(m_lastGAID)) {
            m_lastGAID = curGAID;
            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.REGISTER_GCM_REGID.name());
            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
        }


        // At 25 m/s the box size is 1524 m and the proximity box 15240 m; at 5 m/s they are 304.8
        // m and 3048 m.
        double DistanceBoundingBoxSize = getThreatBoundingbox(loc.getSpeed());
        if (Logger.isDebug()) {
            Logger.d("ThreatboundingBox", "ThreatboundingBox" + DistanceBoundingBoxSize);

        }
        AreaBounds currentBoundingBox = ThreatGrid.gpsBounds(loc.getLatitude(), loc.getLongitude(), DistanceBoundingBoxSize);
        AreaBounds ProximityBoundingBox = ThreatGrid.gpsBounds(loc.getLatitude(), loc.getLongitude(), 10.0 * DistanceBoundingBoxSize);
        ThreatObjectList = ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(currentBoundingBox, "threat", "hs!=2");
        UserMarkedThreatObjectList = ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(currentBoundingBox, "usermarkedthreat", "hs!=2");
        // The usermarkedthreat rows are appended to the list returned for the threat table, so
        // both kinds are filtered together.
        ThreatObjectList.addAll(UserMarkedThreatObjectList);
        ProximityThreatObjectList = ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(ProximityBoundingBox, "threat", "hs!=2");
        UserMarkedProximityThreatObjectList = ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(ProximityBoundingBox, "usermarkedthreat", "hs!=2");
        ProximityThreatObjectList.addAll(UserMarkedProximityThreatObjectList);

        // An empty box triggers AreaQuery type 5 only when the store has no data for the whole
        // grid cell; an empty stretch inside a loaded cell sends nothing.
        if (ThreatObjectList != null && ThreatObjectList.isEmpty()) {
            if (!ThreatStoreDBOpenHelper.getInstance().AreThreatsStoredLocally(curGAID)) {
                TLTServerHelper.getInstance().AreaQuery(true, curGAID, 5);
            }
        }
        // The type-13 area push is rate-limited by travel since lastAreaUpdate, and lastAreaUpdate
        // moves only when a push is sent.
        Pair<Boolean, Location> areaUpdateNeeded = distanceValidate(lastAreaUpdate, true);
        if (areaUpdateNeeded.first) {
            TLTServerHelper.getInstance().AreaQuery(true, curGAID, 13);
            lastAreaUpdate = areaUpdateNeeded.second;
            Logger.d("CobraLocation API", "AREA_QUERY_CMD_TYPE_PUSH Call");
        }
        checkThreat(loc);
    }


    /**
     * Tells the UI to take down the proximity ring.
     */
    private void removeProximity() {
        Intent lbaAlertRemove = new Intent(ConstantCodes.CobraInternalMessages.LBA_PROXIMITY_ALERT_REMOVE.name());
        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(lbaAlertRemove);
    }

    /**
     * Broadcasts SET_SPEED_To_ZERO to the UI.
     */
    private void removealertsZerospeed() {
        Intent intent = new Intent(ConstantCodes.CobraInternalMessages.SET_SPEED_To_ZERO.name());
        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);
    }

    /**
     * Shows or removes the proximity ring for the nearest proximity threat that passes the heading
     * filter. At 15 m/s, a threat 4000 m away falls in zone 2, so an add broadcast goes out with
     * zone 2 and radius 900. A zone of 0 returns without sending anything, leaving any earlier
     * ring in place.
     */
    private void ProximityRing(Location loc) {
        ThreatObject Threat = FilterProximityList(loc);

        if (Threat.m_RecordID == -1) {
            if (mprevproximity) {
                removeProximity();
                mprevproximity = false;
                Logger.d("Proximity", "Proximity Not available");
            }
            return;
        }
        Logger.d("Proximity", "Proximity  available");
        double distance = distanceToLatLong(loc, Threat.m_ThreatVector.startLatitude, Threat.m_ThreatVector.startLongitude);
        HashMap proximitydata = getProximityZoneBasedOnSpeedAndDistance((int) loc.getSpeed(), distance);
        int zone = (Integer) proximitydata.get("Zone");
        if (zone == 0) {
            return;
        }
        mprevproximity = true;
        Bundle bundle = new Bundle();
        bundle.putBinder("object_value", new ObjectWrapperForBinder(Threat));
        PreviousProximityZone = zone;
        HighestActivePreviousLBAProximityThreatObject = Threat;
        double lbaAlertLatitudeToDevice = Threat.m_ThreatVector.startLatitude;
        double lbaAlertLongitudeToDevice = Threat.m_ThreatVector.startLongitude;

        Intent lbaAlertCarAdded = new Intent(ConstantCodes.CobraInternalMessages.LBA_PROXIMITY_ALERT_ADD.name());
        lbaAlertCarAdded.putExtra(ConstantCodes.AlertParameters.LATITUDE.name(), lbaAlertLatitudeToDevice);
        lbaAlertCarAdded.putExtra(ConstantCodes.AlertParameters.LONGITUDE.name(), lbaAlertLongitudeToDevice);
        lbaAlertCarAdded.putExtra(ConstantCodes.AlertParameters.THREAT_CERTAINTY.name(), Threat.m_Certainty);
        lbaAlertCarAdded.putExtras(bundle);
        lbaAlertCarAdded.putExtra(ConstantCodes.AlertParameters.PROXIMITY_RADIUS.name(), 900);
        lbaAlertCarAdded.putExtra(ConstantCodes.AlertParameters.PROXIMITY_ZONE.name(), ((Integer) proximitydata.get("Zone")).intValue());
        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(lbaAlertCarAdded);
    }

    /**
     * Handles the proximity ring first, then, if the alert box holds threats, filters them and
     * picks winners. A valid radar-zone winner cancels any LBA alert. Otherwise the nearest LBA
     * threat is shown, unless it is the same threat already cancelled. A vanished LBA winner is
     * held while the course still points at it. The radar-zone section then applies or holds the
     * zone.
     */
    private void checkThreat(Location loc) {
        if (ProximityThreatObjectList != null && !ProximityThreatObjectList.isEmpty()) {
            ProximityRing(loc);
        }
        if (ThreatObjectList != null && !ThreatObjectList.isEmpty()) {
            FilterThreatObjectsList(loc);
            ThreatObject newHighestPriorityActiveLBAThreatObject = ObtainHighestPriorityLBA(loc);
            ThreatObject newHighestpriorityActiveRadar = ObtainHighestPriorityRadarZone(loc, PreviousHighestPriorityActiveRadarZoneThreatObject, newHighestPriorityActiveLBAThreatObject);
            // ObtainHighestPriorityRadarZone already drops the radar zone when the LBA threat is
            // closer, so a valid result here means the radar zone wins.
            if (newHighestpriorityActiveRadar.isValid()) {
                Logger.d("AlertDisplayScreenSelector", "resetLBAAlertParameters_Cobralocation");
                AlertDisplayScreenSelector.resetLBAAlertParameters(); // Reset the LBA alert states
                cancelLBAAlert();   // Stop sending alerts to the detector
            } else {
                if (newHighestPriorityActiveLBAThreatObject.isValid()) {
                    boolean skipDisplay = false;
                    // A different threat ID clears the cancelled flag when a valid earlier alert
                    // existed. The same ID after a cancel sets skipDisplay, so the alert is not
                    // raised again on every reading.
                    if (newHighestPriorityActiveLBAThreatObject.AreThreatIDsDifferent(PreviousHighestPriorityActiveLBAThreatObject)) {
                        if (PreviousHighestPriorityActiveLBAThreatObject.isValid()) {
                            mActiveLBAThreatCanceled = false;
                        }
                    } else if (mActiveLBAThreatCanceled) {
                        // The same threat was canceled; no further processing needed
                        skipDisplay = true;
                    }
                    if (!skipDisplay) {
                        finishSpeedAlert();
                        Log.d("AlertZone", "LBAAlert");
                        DisplayLBAAlert(newHighestPriorityActiveLBAThreatObject, loc);
                        mActiveLBAThreatCanceled = false;

                        // Showing an LBA alert removes any active radar zone, first recording its
                        // type in m_PreviousThreatType.
                        if (PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatType != 0) { // Radar zone active
                            PreviousHighestPriorityActiveRadarZoneThreatObject.m_PreviousThreatType = PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatType;
                            RadarZoneData.getInstance().removeRadarZone();
                            PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatType = 0;
                        }
                    }
                } else {
                    // Keep the previous LBA alert while still heading toward it, otherwise clear it
                    if (PreviousHighestPriorityActiveLBAThreatObject.isValid()) {
                        Location PreviousLocation = new Location("Threat Object");
                        PreviousLocation.setLatitude(PreviousHighestPriorityActiveLBAThreatObject.m_ThreatVector.startLatitude);
                        PreviousLocation.setLongitude(PreviousHighestPriorityActiveLBAThreatObject.m_ThreatVector.startLongitude);
                        // The fixed distance 1523 and speed 23 always select zone 1, so the hold
                        // depends only on heading. For types other than isdefender ones, the
                        // course must be within 15 degrees, because the zone-1 tolerance is
                        // smaller: asin(50/1523) is about 1.9 degrees and asin(150/1523) about 5.6
                        // degrees. isdefender types use their own 15-degree checks.
                        if (checkHeading(loc, PreviousLocation, 1523.0, 23, PreviousHighestPriorityActiveLBAThreatObject.heading, PreviousHighestPriorityActiveLBAThreatObject.m_ThreatType)) {
                            newHighestPriorityActiveLBAThreatObject = PreviousHighestPriorityActiveLBAThreatObject;
                        } else {
                            finishLBAAlert();
                        }
                    }
                }
                // The new winner, or the held previous one, becomes the reference for the next
                // reading.
                PreviousHighestPriorityActiveLBAThreatObject = newHighestPriorityActiveLBAThreatObject;
            }
            // Radar zones
            if (mActiveLBAThreatCanceled && newHighestpriorityActiveRadar.isValid()) {
                // cancelLBAAlert in the radar branch above sets mActiveLBAThreatCanceled, so every
                // valid radar winner reaches here and is stored and pushed to RadarZoneData.
                AlertDisplayScreenSelector.resetLBAAlertParameters(); // Reset the LBA alert states
                if (!newHighestpriorityActiveRadar.isValid() && PreviousHighestPriorityActiveRadarZoneThreatObject.isValid()) {
                    newHighestpriorityActiveRadar = PreviousHighestPriorityActiveRadarZoneThreatObject;
                }
                Log.d("AlertZone", "RadarZone");
                PreviousHighestPriorityActiveRadarZoneThreatObject = newHighestpriorityActiveRadar;
                UpdateAppAndAlertUserOfCurrentRadarZone(newHighestpriorityActiveRadar);
            } else {
                // With no new radar winner, an earlier zone is kept while the course still points
                // at its start. Otherwise it is invalidated and pushed, which updates
                // RadarZoneData with the invalidated object.
                if (PreviousHighestPriorityActiveRadarZoneThreatObject.isValid()) {
                    Location PreviousLocation = new Location("Threat Object");
                    PreviousLocation.setLatitude(PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatVector.startLatitude);
                    PreviousLocation.setLongitude(PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatVector.startLongitude);
                    if (!checkHeading(loc, PreviousLocation, 1523.0, 23, PreviousHighestPriorityActiveRadarZoneThreatObject.heading, PreviousHighestPriorityActiveRadarZoneThreatObject.m_ThreatType)) {
                        PreviousHighestPriorityActiveRadarZoneThreatObject.invalidate();
                        UpdateAppAndAlertUserOfCurrentRadarZone(PreviousHighestPriorityActiveRadarZoneThreatObject);
                    }
                } else {
                    Logger.d("cLMessage", "resetLBAAlertParameters1");
                    PreviousHighestPriorityActiveRadarZoneThreatObject.invalidate();
                }
            }
        }
    }

    /**
     * Stores the zone's priority in lastRadarZonePriority and hands the object to
     * RadarZoneData.changeRadarZone. An invalidated object is passed the same way; type 0 is only
     * logged.
     */
    private void UpdateAppAndAlertUserOfCurrentRadarZone(ThreatObject newHighestpriorityActiveRadar) {
        int currentRadarZoneLevel = getRadarZoneThreatPriority(newHighestpriorityActiveRadar.m_ThreatType);
        lastRadarZonePriority = currentRadarZoneLevel;
        if (newHighestpriorityActiveRadar.m_ThreatType == 0) {
            Logger.i(TAG, "Updating with THREAT_NONE");
        }
        RadarZoneData.getInstance().changeRadarZone(newHighestpriorityActiveRadar);
    }

    /**
     * Plays prompt 65: the threat clip on the phone, or a type-65 packet.
     */
    private void PlayRadarZoneLevelIncreaseWarningSound() {
        PlayVoicePrompt(65);
    }

    /**
     * The highest getRadarZoneThreatPriority wins, and ties go to the nearer start point; at equal
     * distance the later item wins, because the test is <=. The first item with priority above 0
     * wins regardless of distance, while priority-0 types must be within 1500 m.
     */
    private ThreatObject ObtainHighestPriorityRadarZonePriority(Location loc, ThreatObject PreviousHighestPriorityActiveRadarZoneThreatObject) {

        ThreatObject chosenPriorityThreatObject = new ThreatObject(-1);
        long maxPriorityTS = PreviousHighestPriorityActiveRadarZoneThreatObject.m_DateTime;
        double closestDistanceRadarThreat = 1500;
        int maxPriority = 0;
        for (int index = 0; index < FilteredActiveRadarZoneThreatList.size(); index++) {
            ThreatObject currentThreatObject = FilteredActiveRadarZoneThreatList.get(index);
            double currentDistance = distanceToLatLong(loc, currentThreatObject.m_ThreatVector.startLatitude, currentThreatObject.m_ThreatVector.startLongitude);


            if (getRadarZoneThreatPriority(currentThreatObject.m_ThreatType) > maxPriority) {
                chosenPriorityThreatObject = currentThreatObject;
                maxPriority = getRadarZoneThreatPriority(currentThreatObject.m_ThreatType);
                closestDistanceRadarThreat = currentDistance;

            } else if (getRadarZoneThreatPriority(currentThreatObject.m_ThreatType) == maxPriority) {
                maxPriority = getRadarZoneThreatPriority(currentThreatObject.m_ThreatType);
                if (currentDistance <= closestDistanceRadarThreat) {
                    chosenPriorityThreatObject = currentThreatObject;
                    closestDistanceRadarThreat = currentDistance;

                }
            }
        }
        return chosenPriorityThreatObject;
    }

    /**
     * LBA counterpart: getLBAThreatPriority ranks types 66 to 69 at 4 and all others at 1. Any
     * item therefore takes the first slot, and ties go to the nearest.
     */
    private ThreatObject ObtainHighestPriorityLBAPriority(Location loc) {
        ThreatObject chosenPriorityThreatObject = new ThreatObject(-1);
        double closestDistanceLBA = 1500;
        int maxPriority = 0;
        for (int index = 0; index < FilteredActiveLBAThreatList.size(); index++) {
            ThreatObject currentThreatObject = FilteredActiveLBAThreatList.get(index);

            if (getLBAThreatPriority(currentThreatObject.m_ThreatType, currentThreatObject.m_ThreatQualifier1, currentThreatObject.m_ThreatQualifier2) > maxPriority) {
                chosenPriorityThreatObject = currentThreatObject;
                maxPriority = getLBAThreatPriority(currentThreatObject.m_ThreatType, currentThreatObject.m_ThreatQualifier1, currentThreatObject.m_ThreatQualifier2);
                closestDistanceLBA = distanceToLatLong(loc, currentThreatObject.m_ThreatVector.startLatitude, currentThreatObject.m_ThreatVector.startLongitude);

            } else if (getLBAThreatPriority(currentThreatObject.m_ThreatType, currentThreatObject.m_ThreatQualifier1, currentThreatObject.m_ThreatQualifier2) == maxPriority) {
                maxPriority = getLBAThreatPriority(currentThreatObject.m_ThreatType, currentThreatObject.m_ThreatQualifier1, currentThreatObject.m_ThreatQualifier2);
                double currentDistance = distanceToLatLong(loc, currentThreatObject.m_ThreatVector.startLatitude, currentThreatObject.m_ThreatVector.startLongitude);
                if (currentDistance <= closestDistanceLBA) {
                    chosenPriorityThreatObject = currentThreatObject;
                    closestDistanceLBA = currentDistance;

                }
            }
        }
        return chosenPriorityThreatObject;
    }

    /**
     * Picks the nearest filtered LBA threat within 1500 m of its start point, ignoring priority;
     * at equal distance a later item wins. Returns the -1 object when none is that close.
     */
    private ThreatObject ObtainHighestPriorityLBA(Location loc) {
        ThreatObject chosenPriorityThreatObject = new ThreatObject(-1);
        double closestDistanceLBA = 1500;
        for (int index = 0; index < FilteredActiveLBAThreatList.size(); index++) {
            ThreatObject currentThreatObject = FilteredActiveLBAThreatList.get(index);
            double currentDistance = distanceToLatLong(loc, currentThreatObject.m_ThreatVector.startLatitude, currentThreatObject.m_ThreatVector.startLongitude);
            if (currentDistance <= closestDistanceLBA) {
                chosenPriorityThreatObject = currentThreatObject;
                closestDistanceLBA = currentDistance;

            }
        }
        return chosenPriorityThreatObject;
    }


    /**
     * Takes the nearest radar zone within 1500 m, then drops it if the LBA winner is strictly
     * closer. A zone at 800 m loses to an LBA threat at 600 m; at equal distances the zone stays.
     */
    private ThreatObject ObtainHighestPriorityRadarZone(Location loc, ThreatObject PreviousHighestPriorityActiveRadarZoneThreatObject, ThreatObject HighestPriorityLBA) {
        ThreatObject chosenRadarZoneThreatObject = new ThreatObject(-1);
        long maxPriorityTS = PreviousHighestPriorityActiveRadarZoneThreatObject.m_DateTime;
        double closestDistanceRadarThreat = 1500;
        for (int index = 0; index < FilteredActiveRadarZoneThreatList.size(); index++) {
            ThreatObject currentThreatObject = FilteredActiveRadarZoneThreatList.get(index);
            double currentDistance = distanceToLatLong(loc, currentThreatObject.m_ThreatVector.startLatitude, currentThreatObject.m_ThreatVector.startLongitude);

            if (currentDistance <= closestDistanceRadarThreat) {
                chosenRadarZoneThreatObject = currentThreatObject;
                closestDistanceRadarThreat = currentDistance;

            }
        }
        if (HighestPriorityLBA.m_RecordID != -1 && chosenRadarZoneThreatObject.m_RecordID != -1) {
            double RadarDistance = distanceToLatLong(loc, chosenRadarZoneThreatObject.m_ThreatVector.startLatitude, chosenRadarZoneThreatObject.m_ThreatVector.startLongitude);
            double LBADistance = distanceToLatLong(loc, HighestPriorityLBA.m_ThreatVector.startLatitude, HighestPriorityLBA.m_ThreatVector.startLongitude);

            if (LBADistance < RadarDistance) { // LBA threat is closer than the radar zone
                chosenRadarZoneThreatObject = new ThreatObject(-1);
            }
        }
        return chosenRadarZoneThreatObject;
    }

    /**
     * Picks the nearest proximity threat that passes the proximity heading filter, but only within
     * 1500 m, even though the filter accepts up to 15240 m. A threat 3000 m ahead can pass the
     * filter and still not be chosen.
     */
    private ThreatObject FilterProximityList(Location loc) {
        double distanceLBA = 1500;
        ThreatObject ChosenproximityThreatObject = new ThreatObject(-1);
        for (int index = 0; index < ProximityThreatObjectList.size(); index++) {
            ThreatObject currentThreatObject = ProximityThreatObjectList.get(index);
            if (FilterBasedOnIntelliscopeProximity(loc, currentThreatObject)) {
                double currentDistance = distanceToLatLong(loc, currentThreatObject.m_ThreatVector.startLatitude, currentThreatObject.m_ThreatVector.startLongitude);
                if (currentDistance <= distanceLBA) {
                    ChosenproximityThreatObject = currentThreatObject;
                    distanceLBA = currentDistance;
                }

            }


        }
        return ChosenproximityThreatObject;
    }

    /**
     * Priority-ranked form of FilterProximityList: ranks with getLBAThreatPriority and breaks ties
     * by distance.
     */
    private ThreatObject FilterProximityListPriority(Location loc) {
        double distanceLBA = 1500;
        int maxPriority = 0;
        ThreatObject ChosenproximityThreatObject = new ThreatObject(-1);
        for (int index = 0; index < ProximityThreatObjectList.size(); index++) {

            ThreatObject currentThreatObject = ProximityThreatObjectList.get(index);
            if (FilterBasedOnIntelliscopeProximity(loc, currentThreatObject)) {
                if (getLBAThreatPriority(currentThreatObject.m_ThreatType, currentThreatObject.m_ThreatQualifier1, currentThreatObject.m_ThreatQualifier2) > maxPriority) {
                    ChosenproximityThreatObject = currentThreatObject;
                    maxPriority = getLBAThreatPriority(currentThreatObject.m_ThreatType, currentThreatObject.m_ThreatQualifier1, currentThreatObject.m_ThreatQualifier2);
                    distanceLBA = distanceToLatLong(loc, currentThreatObject.m_ThreatVector.startLatitude, currentThreatObject.m_ThreatVector.startLongitude);

                } else if (getLBAThreatPriority(currentThreatObject.m_ThreatType, currentThreatObject.m_ThreatQualifier1, currentThreatObject.m_ThreatQualifier2) == maxPriority) {
                    maxPriority = getLBAThreatPriority(currentThreatObject.m_ThreatType, currentThreatObject.m_ThreatQualifier1, currentThreatObject.m_ThreatQualifier2);
                    double currentDistance = distanceToLatLong(loc, currentThreatObject.m_ThreatVector.startLatitude, currentThreatObject.m_ThreatVector.startLongitude);
                    if (currentDistance <= distanceLBA) {
                        ChosenproximityThreatObject = currentThreatObject;
                        distanceLBA = currentDistance;

                    }
                }
            }


        }
        return ChosenproximityThreatObject;
    }

    /**
     * Straight-line distance in meters from loc to the given point, via Location.distanceTo.
     */
    private double distanceToLatLong(Location loc, double latitude, double longitude) {
        Location ThreatLocation = new Location("Threat Object");
        ThreatLocation.setLatitude(latitude);
        ThreatLocation.setLongitude(longitude);
        return loc.distanceTo(ThreatLocation);
    }

    /**
     * Empties both filtered lists and refills them from ThreatObjectList. A heading-matching
     * threat of type 65 or below is an LBA threat; type 66 and above is a radar zone.
     */
    private void FilterThreatObjectsList(Location loc) {
        FilteredActiveLBAThreatList.clear();
        FilteredActiveRadarZoneThreatList.clear();

        for (int index = 0; index < ThreatObjectList.size(); index++) {
            ThreatObject currentThreatObject = ThreatObjectList.get(index);
            if (FilterBasedOnIntelliscope(loc, currentThreatObject)) {
                if (currentThreatObject.m_ThreatType <= 65) {
                    FilteredActiveLBAThreatList.add(currentThreatObject);
                } else {
                    FilteredActiveRadarZoneThreatList.add(currentThreatObject);
                }
            }


        }
    }

    /**
     * Accepts a threat if either end of its vector passes checkHeading, using the real distance to
     * that end and the speed truncated to whole m/s. The start point is tested first.
     */
    private boolean FilterBasedOnIntelliscope(Location loc, ThreatObject currentThreatObject) {
        Location objloc = new Location("Threat Object");
        objloc.setLatitude(currentThreatObject.m_ThreatVector.startLatitude);
        objloc.setLongitude(currentThreatObject.m_ThreatVector.startLongitude);
        if (checkHeading(loc, objloc, loc.distanceTo(objloc), (int) loc.getSpeed(), currentThreatObject.heading, currentThreatObject.m_ThreatType)) {
            Logger.d("Threatdistance", "currentSpeed  " + (int) loc.getSpeed() + "distance  " + loc.distanceTo(objloc) + "Threattype " + currentThreatObject.m_ThreatType);
            return true;
        }
        objloc.setLatitude(currentThreatObject.m_ThreatVector.endLatitude);
        objloc.setLongitude(currentThreatObject.m_ThreatVector.endLongitude);
        if (checkHeading(loc, objloc, loc.distanceTo(objloc), (int) loc.getSpeed(), currentThreatObject.heading, currentThreatObject.m_ThreatType)) {
            return true;
        }
        return false;
    }

    /**
     * Same two-end test with the proximity rules; the record ID is passed only for logging.
     */
    private boolean FilterBasedOnIntelliscopeProximity(Location loc, ThreatObject currentThreatObject) {
        Location objloc = new Location("Threat Object");
        objloc.setLatitude(currentThreatObject.m_ThreatVector.startLatitude);
        objloc.setLongitude(currentThreatObject.m_ThreatVector.startLongitude);
        if (checkHeadingProximity(loc, objloc, loc.distanceTo(objloc), (int) loc.getSpeed(), currentThreatObject.heading, currentThreatObject.m_RecordID)) {
            return true;
        }
        objloc.setLatitude(currentThreatObject.m_ThreatVector.endLatitude);
        objloc.setLongitude(currentThreatObject.m_ThreatVector.endLongitude);
        if (checkHeadingProximity(loc, objloc, loc.distanceTo(objloc), (int) loc.getSpeed(), currentThreatObject.heading, currentThreatObject.m_RecordID)) {
            return true;
        }
        return false;
    }


    /**
     * Tolerance angle for threats within 1524 m. Beyond that it is 0, so only an exact course
     * match passes the band test.
     */
    private double calculateHeadingDelta(double distance, double deviation, int zoneType) {
        if (distance <= 1524.0) {
            return calculateDegreesDelta(distance, deviation);
        } else {
            return 0;
        }
    }

    /**
     * Proximity tolerance angle: computed up to 15000 m, 0 beyond.
     */
    private double calculateHeadingDeltaProximity(double distance, double deviation, int zoneType) {
        if (distance <= 15000.0) {
            return calculateDegreesDelta(distance, deviation);
        } else {
            return 0;
        }
    }

    /**
     * Angle, in degrees, subtended by the lateral deviation at the given distance.
     */
    private double calculateDegreesDelta(double distance, double deviation) {
        return RADIANS_TO_DEGREES(calculateRadiansDelta(distance, deviation));
    }

    /**
     * Angle whose sine is deviation over distance; 50 m at 500 m gives asin(0.1), about 5.7
     * degrees. If the deviation exceeds the distance the ratio would pass 1, so it returns
     * asin(1), 90 degrees, and a very close threat accepts any course.
     */
    private double calculateRadiansDelta(double distance, double deviation) {
        if (deviation > distance) {
            return Math.asin(1);
        }
        return Math.asin(deviation / distance);
    }

    /**
     * Radians to degrees, using M_PI.
     */
    private double RADIANS_TO_DEGREES(double x) {
        return (x / M_PI) * 180.0;
    }

    /**
     * Decides whether the device is heading toward a target point. bearingTo's range of -180 to
     * 180 is shifted to 0 to 359. isdefender types need both the target bearing and the threat
     * heading within 15 degrees of the course. Other types first require a positive threat heading
     * within 15 of the target bearing; a heading of 0 or less takes the target bearing. They then
     * pass at a course difference of 15 or less, or within the band tolerance when the distance
     * fits the speed band.
     */
    private boolean checkHeading(Location deviceLoc, Location targetLoc, double distancetoThreat, int Currentspeed, int simpleHeading, int mThreatType) {

        if (targetLoc != null && deviceLoc != null) {
            int deviceCourse = (int) (deviceLoc.getBearing());
            int targetHeading = (int) deviceLoc.bearingTo(targetLoc);
            if (targetHeading < 0) {
                targetHeading += 360;
            }
            Log.e(TAG, "checkHeading: " + targetHeading);
            if (isdefender(mThreatType)) {
                if (getHeadingDifference(targetHeading, deviceCourse) > 15.0) {
                    return false;
                }
                if (getHeadingDifference(simpleHeading, deviceCourse) > 15.0) {
                    return false;
                }
                return true;
            }

            if (simpleHeading > 0) {
                if (getHeadingDifference(targetHeading, simpleHeading) >= 15) {
                    return false;
                }
            } else {
                simpleHeading = targetHeading;
            }
            // Folds the difference around the circle: courses of 350 and 10 give 20, not 340.
            int diff = Math.abs(simpleHeading - deviceCourse);

            if (diff > 180)
                diff = 360 - diff;

            if (diff <= 15)
                return true;
            int distanceZone = getDistanceZoneBasedOnSpeedAndDistance(Currentspeed, distancetoThreat);
            int Deviation = DEVIATION_50;
            // The 150 m allowance applies while the radar zone snapshotted in prevARadarZone is
            // still current, or while an LBA alert is on screen.
            if ((RadarZoneData.getCurrentRadarZone().m_ThreatType != 0 && prevARadarZone == RadarZoneData.getCurrentRadarZone().m_RecordID)
                    || AlertDisplayScreenSelector.getInstance().isLbaAlertDisplayUp()) {
                Logger.d("deviation", "deviation 150");
                Deviation = DEVIATION_150;
            } else {
                Logger.d("deviation", "deviation 50");
            }
            double headingDelta = calculateHeadingDelta(distancetoThreat, Deviation, distanceZone);
            // This band test matters only when the tolerance exceeds 15 degrees. At 3 m/s and 100
            // m the zone is 3 and the tolerance asin(0.5) = 30 degrees, so a difference of 25
            // passes. At 25 m/s and 1000 m the tolerance is about 2.9 degrees, so nothing beyond
            // the 15-degree test passes.
            if (Currentspeed > 22.35) {
                if (distanceZone == 1 && diff <= headingDelta) {
                    return true;
                }
            } else if (Currentspeed <= 22.35 && Currentspeed > 11.18) {
                if (distanceZone == 2 && diff <= headingDelta) {
                    return true;
                }
            } else if (Currentspeed <= 11.18) {
                if (Currentspeed >= 0 && distanceZone == 3 && diff <= headingDelta) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Proximity form of checkHeading, without the isdefender branch or the 15-degree shortcut.
     * After the threat-heading test, the course difference must be within asin(50/distance), and
     * the distance must fit the proximity band for the speed: 15240, 6096 or 3048 m. At 25 m/s and
     * 5000 m the tolerance is about 0.57 degrees.
     */
    private boolean checkHeadingProximity(Location deviceLoc, Location targetLoc, double distancetoThreat, int Currentspeed, int simpleHeading, int ThreatID) {

        if (targetLoc != null && deviceLoc != null) {
            int deviceCourse = (int) (deviceLoc.getBearing());
            int targetHeading = (int) deviceLoc.bearingTo(targetLoc);
            if (targetHeading < 0) {
                targetHeading += 360;
            }
            Logger.d("proximitybearing", "Threatid " + ThreatID + " bearingTo " + targetHeading + " sbearing " + simpleHeading + " currentBearing " + deviceCourse + " cL " + deviceLoc.getLatitude() + "," + deviceLoc.getLongitude() + " aL " + targetLoc.getLatitude() + "," + targetLoc.getLongitude());
            if (simpleHeading > 0) {
                if (getHeadingDifference(targetHeading, simpleHeading) >= 15) {
                    return false;
                }
            } else {
                simpleHeading = targetHeading;
            }
            int diff = Math.abs(simpleHeading - deviceCourse);

            // Unlike checkHeading, a difference of exactly 180 is folded too, to 180.
            if (diff >= 180) {
                diff = 360 - diff;
            }

            HashMap hashmapObject = getProximityZoneBasedOnSpeedAndDistance(Currentspeed, distancetoThreat);
            int z = (Integer) hashmapObject.get("Zone");
            double headingDelta = calculateHeadingDeltaProximity(distancetoThreat, 50.0, z);
            if (Currentspeed > 22.35) {
                if (z == 1 && diff <= headingDelta) {
                    return true;
                }
            } else if (Currentspeed <= 22.35 && Currentspeed > 11.18) {
                if (z == 2 && diff <= headingDelta) {
                    return true;
                }
            } else if (Currentspeed <= 11.18) {
                if (Currentspeed >= 0 && z == 3 && diff <= headingDelta) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Returns a map with "Zone" and "Radius" keys. Above 22.35 m/s it is zone 1 up to 15240 m;
     * above 11.18, zone 2 up to 6096 m; otherwise zone 3 up to 3048 m. Anything farther is zone 0
     * with radius 0. At 15 m/s and 4000 m the result is zone 2, radius 200.
     */
    private HashMap getProximityZoneBasedOnSpeedAndDistance(int currentSpeed, double distance) {
        HashMap data = new HashMap();
        if (currentSpeed > 22.35) {
            if (distance <= 15240.0) {
                data.put("Zone", 1);
                data.put("Radius", 1500);
            } else {
                data.put("Zone", 0);
                data.put("Radius", 0);
            }

        } else if (currentSpeed <= 22.35 && currentSpeed > 11.18) {
            if (distance <= 6096.0) {
                data.put("Zone", 2);
                data.put("Radius", 200);
            } else {
                data.put("Zone", 0);
                data.put("Radius", 0);
            }
        } else if (currentSpeed <= 11.18) {
            if (distance <= 3048.0) {
                Log.d("AlertZone", "RED");
                data.put("Zone", 3);
                data.put("Radius", 50);
            } else {
                data.put("Zone", 0);
                data.put("Radius", 0);
            }
        } else {
            data.put("Zone", 0);
            data.put("Radius", 0);
        }

        return data;
    }

    /**
     * Shows the chosen LBA threat unless its threat setting is off. Distance is measured to the
     * start point, and coordinates of exactly 0,0 count as 0 m. A zone of 0 gets a second try with
     * checkHeading against currentLocation, which still holds the previous reading here, and
     * becomes zone 1 if that passes.
     */
    private void DisplayLBAAlert(ThreatObject alertDetails, Location loc) {
        Logger.i(TAG, "ALERTTEST: alert to be displayed. Type:" + alertDetails.m_ThreatType);
        if (!ThreatValidation.isThreatSettingOn(alertDetails.m_ThreatType, alertDetails)) {
            Logger.i(TAG, "ALERTTEST: abort. ThreatSetting no on for this alert.");
            return;
        }
        int threatAge = alertDetails.m_c1;
        if (Logger.isDebug()) {
            Log.d("LBA_THREAT_AGE", "LBA_THREAT_AGE" + threatAge);
        }
        int lbaAlertTypeToDevice = alertDetails.m_ThreatType;
        int lbaAlertThreatQualifier1ToDevice = alertDetails.m_ThreatQualifier1;
        int lbaAlertThreatQualifier2ToDevice = alertDetails.m_ThreatQualifier2;
        int lbaAlertThreatIdToDevice = alertDetails.m_RecordID;
        int deviceSpeedInMetersSec = (int) loc.getSpeed();
        long lbaAlertTimeToDevice = alertDetails.m_DateTime;
        double lbaAlertLatitudeToDevice = alertDetails.m_ThreatVector.startLatitude;
        double lbaAlertLongitudeToDevice = alertDetails.m_ThreatVector.startLongitude;
        int lbaAlertZoneToDevice = 0;
        int lbaAlertlowSpeed = alertDetails.ls;

        metersToLBAThreat = distanceToLatLong(loc, lbaAlertLatitudeToDevice, lbaAlertLongitudeToDevice);

        if ((lbaAlertLatitudeToDevice == 0) && (lbaAlertLongitudeToDevice == 0)) {
            metersToLBAThreat = 0;
        }

        // The zone comes from the speed band and the distance; 15 m/s at 500 m gives zone 2, at
        // 700 m zone 0.
        lbaAlertZoneToDevice = getDistanceZoneBasedOnSpeedAndDistance(deviceSpeedInMetersSec, metersToLBAThreat);
        if (lbaAlertZoneToDevice == 0) {
            Location targetLoc = new Location("temp");
            targetLoc.setLatitude(lbaAlertLatitudeToDevice);
            targetLoc.setLongitude(lbaAlertLongitudeToDevice);
            Location deviceloc = CobraLocationManager.currentLocation;
            if (checkHeading(deviceloc, targetLoc, metersToLBAThreat, (int) deviceloc.getSpeed(), alertDetails.heading, lbaAlertTypeToDevice)) {
                lbaAlertZoneToDevice = 1;
            }
        }
        Logger.d("DisplayLBAAlert", " threatType: " + lbaAlertTypeToDevice + " threatQualifier1: " + lbaAlertThreatQualifier1ToDevice + "threatQualifier2 :" + lbaAlertThreatQualifier2ToDevice);
        Logger.i(TAG, "ALERTTEST: speed: " + deviceSpeedInMetersSec +
                " dist: " + metersToLBAThreat +
                " zone: " + lbaAlertZoneToDevice + "threatID :" + lbaAlertThreatIdToDevice);

        // A zone at or below lastAlertZone is activated and stored. A higher zone is activated but
        // not stored, except zone 1 of type 64, which is stored but not shown. With lastAlertZone
        // 0 and a new zone of 2, the alert is activated on every reading while lastAlertZone stays
        // 0.
        if (lbaAlertZoneToDevice <= lastAlertZone) {
            ActivateLBAAlert(lbaAlertThreatIdToDevice, lbaAlertTypeToDevice, lbaAlertThreatQualifier1ToDevice, lbaAlertThreatQualifier2ToDevice, lbaAlertZoneToDevice, deviceSpeedInMetersSec, lbaAlertLatitudeToDevice, lbaAlertLongitudeToDevice, loc, lbaAlertTimeToDevice, threatAge, lbaAlertlowSpeed);
            Logger.i(TAG, "ALERTTEST: abort. newZone < lastAlertZone. " + lbaAlertZoneToDevice + " vs " + lastAlertZone);
            lastAlertZone = lbaAlertZoneToDevice;
        } else {
            if (lbaAlertZoneToDevice == 1 && lbaAlertTypeToDevice == 64) {
                Logger.i(TAG, "ALERTTEST: abort. green zone and manual alert.");
                lastAlertZone = lbaAlertZoneToDevice;
                return;
            } else {
                ActivateLBAAlert(lbaAlertThreatIdToDevice, lbaAlertTypeToDevice, lbaAlertThreatQualifier1ToDevice, lbaAlertThreatQualifier2ToDevice, lbaAlertZoneToDevice, deviceSpeedInMetersSec, lbaAlertLatitudeToDevice, lbaAlertLongitudeToDevice, loc, lbaAlertTimeToDevice, threatAge, lbaAlertlowSpeed);
            }
        }
    }

    /**
     * Resets the alert zone. With a display-capable detector, it also stops the repeat and sends
     * the close message for the active record. In every case it sets shutdown and marks the alert
     * cancelled, so checkThreat will not raise the same threat again.
     */
    public void cancelLBAAlert() {
        Logger.i(TAG, "cancelLBAAlert");

        lastAlertZone = 0;
        if (DetectorData.getDisplayCapability()) {
            Logger.i(TAG, "Cancel SendAlerts Timer 3");

            cancelSendAlertsTimer();
            if (lbaActiveAlertsSentToDevice != null) {
                lbaActiveAlertsSentToDevice.sendAlertCloseInfoToDetector();
                lbaActiveAlertsSentToDevice = null;

            }

        }
        shutdown = true;
        mActiveLBAThreatCanceled = true;
    }

    /**
     * Full teardown. It invalidates the previous LBA winner so checkThreat stops holding it, and
     * broadcasts FINISH_LBA_ALERT_DISPLAY. It then stops the repeat and closes any active detector
     * record, whatever the display capability, and marks shutdown and cancelled. Errors are
     * swallowed.
     */
    public void finishLBAAlert() {
        try {
            if (PreviousHighestPriorityActiveLBAThreatObject != null) {
                PreviousHighestPriorityActiveLBAThreatObject.invalidate();
            }
            Logger.i(TAG, "finishLBAAlerts");

            lastAlertZone = 0;
            Intent lbaAlertCarDetected = new Intent(ConstantCodes.CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name());
            LocalBroadcastManager.getInstance(mainApp).sendBroadcast(lbaAlertCarDetected); // Finish the app alert as well
            Logger.i(TAG, "DetectorData.getDisplayCapability() = " + DetectorData.getDisplayCapability());

            Logger.i(TAG, "Cancel SendAlerts Timer 4");
            cancelSendAlertsTimer();

            if (lbaActiveAlertsSentToDevice != null) {
                lbaActiveAlertsSentToDevice.sendAlertCloseInfoToDetector();
                lbaActiveAlertsSentToDevice = null;
            }
            shutdown = true;
            mActiveLBAThreatCanceled = true;
        } catch (Exception e) {

        }
    }

    /**
     * Broadcasts LBA_ALERT with the threat's details on every call. A new record ID also gets a
     * notification and, when the app is in the background, a voice prompt. Only display-capable
     * detectors then receive the repeating record.
     */
    private void ActivateLBAAlert(final int lbaAlertThreatIdToDevice, final int lbaAlertTypeToDevice, final int lbaAlertThreatQualifier1ToDevice, final int lbaAlertThreatQualifier2ToDevice, final int lbaAlertZoneToDevice, final int deviceSpeedInMetersSec, final double lbaAlertLatitudeToDevice, final double lbaAlertLongitudeToDevice, Location loc, final long lbaAlertTimeToDevice, final int threatAge, final int lowSpeed) {

        Intent lbaAlertCarDetected = new Intent(ConstantCodes.CobraInternalMessages.LBA_ALERT.name());
        lbaAlertCarDetected.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name(), lbaAlertTypeToDevice);
        lbaAlertCarDetected.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name(), lbaAlertThreatQualifier1ToDevice);
        lbaAlertCarDetected.putExtra(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name(), lbaAlertThreatQualifier2ToDevice);
        lbaAlertCarDetected.putExtra(ConstantCodes.AlertParameters.LATITUDE.name(), lbaAlertLatitudeToDevice);
        lbaAlertCarDetected.putExtra(ConstantCodes.AlertParameters.LONGITUDE.name(), lbaAlertLongitudeToDevice);
        lbaAlertCarDetected.putExtra(ConstantCodes.AlertParameters.THREAT_ID.name(), lbaAlertThreatIdToDevice);
        lbaAlertCarDetected.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name(), lbaAlertZoneToDevice);
        lbaAlertCarDetected.putExtra(ConstantCodes.AlertParameters.LBA_ALERT_TIME.name(), lbaAlertTimeToDevice);
        lbaAlertCarDetected.putExtra(ConstantCodes.AlertParameters.LBA_THREAT_AGE.name(), threatAge);
        Logger.i(TAG, "ALERTTEST: activeLBAAlert" + "send ====" + LocalBroadcastManager.getInstance(mainApp).sendBroadcast(lbaAlertCarDetected));
        Logger.d("startSendAlertsTimer", "ActivateLBAAlert");
        if (mLastLbaThreatId != lbaAlertThreatIdToDevice) {
            NotificationsManager.showNotification(mainApp, ThreatDataManager.getThreatTitle(
                    lbaAlertTypeToDevice,
                    lbaAlertThreatQualifier1ToDevice, lbaAlertThreatQualifier2ToDevice));
            playVoiceForBackground(lbaAlertTypeToDevice, lbaAlertThreatQualifier1ToDevice, lbaAlertThreatQualifier2ToDevice);
            mLastLbaThreatId = lbaAlertThreatIdToDevice;
        }

        if (DetectorData.getDisplayCapability()) {
            if (BTManager.isBleDevice()) {
                // The record is built on every call but installed only when the repeat restarts;
                // its distance is the metersToLBAThreat that DisplayLBAAlert just set.
                LBAThreatDetectorRecord lbaRecord = new LBAThreatDetectorRecord(lbaAlertThreatIdToDevice, lbaAlertTypeToDevice,
                        lbaAlertThreatQualifier1ToDevice, lbaAlertThreatQualifier2ToDevice, lbaAlertZoneToDevice, lbaAlertLatitudeToDevice,
                        lbaAlertLongitudeToDevice, (int) metersToLBAThreat, lbaAlertTimeToDevice, lowSpeed, threatAge);

                Logger.i(TAG, "ALERTTEST: will send BLE version");

                Logger.e(TAG, "lbaActiveAlertsSentToDevice 1!!! ");
                int lastThreatType = 0;
                if (lbaActiveAlertsSentToDevice != null) {
                    Logger.e(TAG, "lbaActiveAlertsSentToDevice 2!!! ");
                    lastThreatType = lbaActiveAlertsSentToDevice.getThreatType();
                }

                Logger.e(TAG, "lastThreatType " + lastThreatType + "==threatType==" + lbaAlertTypeToDevice);
                // For BLE devices the repeat restarts only when the threat type changes or no
                // record is active. A same-type alert from a different threat leaves the old
                // record and its data in place.
                if ((lastThreatType != lbaAlertTypeToDevice) || (lbaActiveAlertsSentToDevice == null)) {
                    Logger.i(TAG, "Cancel SendAlerts Timer 5");
                    cancelSendAlertsTimer();

                    lbaActiveAlertsSentToDevice = lbaRecord;
                    Logger.e(TAG, "lbaActiveAlertsSentToDevice is new now!!! ");

                    shutdown = false;

                    startSendAlertsTimer();
                }

            } else {
                isRunnableHandle = false;
                LBAThreatDetectorRecord lbaRecord = new LBAThreatDetectorRecord(lbaAlertThreatIdToDevice, lbaAlertTypeToDevice,
                        lbaAlertThreatQualifier1ToDevice, lbaAlertThreatQualifier2ToDevice, lbaAlertZoneToDevice, lbaAlertLatitudeToDevice,
                        lbaAlertLongitudeToDevice, (int) metersToLBAThreat, lbaAlertTimeToDevice, lowSpeed, threatAge);
                Logger.i(TAG, "ALERTTEST: will send non-BLE version");

                int lastThreatType = 0;
                if (lbaActiveAlertsSentToDevice != null) {
                    lastThreatType = lbaActiveAlertsSentToDevice.getThreatType();

                }

                // Non-BLE devices also restart when the zone differs from lastAlertZone, which
                // DisplayLBAAlert updates only after this call, in its lower-zone branch.
                if (lastThreatType != lbaAlertTypeToDevice || lastAlertZone != lbaAlertZoneToDevice) {
                    Logger.i(TAG, "Cancel SendAlerts Timer 2");
                    cancelSendAlertsTimer();
                    shutdown = false;

                    lbaActiveAlertsSentToDevice = lbaRecord;
                    startSendAlertsTimer();

                }
            }
        }
    }

    /**
     * Cancels the Timer if one exists and sets shutdown. It clears the Handler queue only after
     * the Runnable has run at least once.
     */
    private void cancelSendAlertsTimer() {
        if (sendAlertsTimer != null) {
            sendAlertsTimer.cancel();
            sendAlertsTimer.purge();
            sendAlertsTimer = null;
        }
        shutdown = true;
        if (myRunnable != null && isRunnableHandle) {
            handler.removeCallbacks(myRunnable);
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Posts a Runnable that runs after Delay ms and posts itself again while shutdown is false.
     * Each run with an active record sends the record with the current distance, in yards when
     * units are mph; BLE devices also get an LBA_DISTANCE_UPDATE broadcast. When
     * UartService.isIsEscortflag() is true and SPEEDLIMITALERTDELAY has passed, it also
     * rebroadcasts Speed_Limit.
     */
    private void startSendAlertsTimer() {
        Logger.d("startSendAlertsTimer", "Alert 1");
        if (UartService.isIsEscortflag()) {
            Delay = 700;
        }
        myRunnable = new Runnable() {
            @Override
            public void run() {
                isRunnableHandle = true;
                Logger.d("startSendAlertsTimer", "Alert 2");
                Logger.d(TAG, "startSendAlertsTimer(), shutdown = " + shutdown);

                if (!shutdown) {
                    Logger.d("startSendAlertsTimer", "Alert 3");
                    // If the record has been cleared, the queue is emptied, but the task still
                    // posts itself again afterwards, so only shutdown ends the loop.
                    if (myRunnable != null && lbaActiveAlertsSentToDevice != null) {
                        Logger.d("startSendAlertsTimer", "Alert 45");
                        Logger.d("displaylocationduplicate", "lat" + CobraLocationManager.getInstance().getCurrentLocation().getLatitude() + "long" + CobraLocationManager.getInstance().getCurrentLocation().getLongitude());
                        // isMetric is false only when the units setting equals the mph resource
                        // string, ignoring case.
                        Boolean isMetric = true;
                        if (!PersistentStoreHelper.getSpeedUnits().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.mph))) {
                            isMetric = true;
                        } else {
                            isMetric = false;
                        }
                        int distanceToThreat = getLBADistanceToThreat(isMetric);
                        if (System.currentTimeMillis() - ConstantCodes.timeOflastSpeedlimitsent >= ConstantCodes.SPEEDLIMITALERTDELAY && UartService.isIsEscortflag()) {
                            Intent intent = new Intent(Speed_Limit);
                            intent.putExtra("Location", getCurrentLocation());
                            CobraApplication.getAppContext().sendBroadcast(intent);
                        }
                        if (BTManager.isBleDevice()) {
                            lbaActiveAlertsSentToDevice.sendAlertStartInfoToDetector(distanceToThreat);
                            Logger.d(TAG, "startSendAlertsTimer(), dist = " + distanceToThreat);
                            Logger.e(TAG, "updateDistance :" + "startSendAlertsTimer ->" + distanceToThreat);
                            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.LBA_DISTANCE_UPDATE.name());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(ConstantCodes.AlertParameters.LBA_THREAT_DIST.name(), distanceToThreat);
                            Logger.e(TAG, "LocalBroadcastManager broacast ->" + LocalBroadcastManager.getInstance(CobraApplication.getAppContext())
                                    .sendBroadcast(intent));
                        } else {
                            Logger.e(TAG, "startSendAlertsTimer(), else dist = " + distanceToThreat);
                            lbaActiveAlertsSentToDevice.sendAlertStartInfoToDetector(distanceToThreat);
                        }
                    } else {
                        Logger.i(TAG, "Cancel SendAlerts Timer 1");
                        if (myRunnable != null) {
                            Logger.d("startSendAlertsTimer", "Alert 4");
                            handler.removeCallbacks(myRunnable);
                            handler.removeCallbacksAndMessages(null);
                        }
                    }
                    handler.postDelayed(myRunnable, Delay);
                }

            }
        };

        Logger.d("startSendAlertsTimer", "Alert 5");
        handler.postDelayed(myRunnable, Delay);
    }

    /**
     * Returns false on any failure, including a locationManager cleared by stopLocationUpdates.
     */
    public boolean isGpsProviderEnabled() {
        Logger.d(TAG, "isGpsProviderEnabled");
        try {
            return locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (SecurityException se) {
            Logger.d(TAG,
                    "Security exception: " + se.getLocalizedMessage());
        } catch (IllegalArgumentException ex) {
            Logger.d(TAG, "Illegal argument: " + ex.getLocalizedMessage());
        } catch (Exception e) {
            Logger.d(TAG, "Exception thrown: " + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * With mock locations, it stops the track and removes the test provider. Otherwise it
     * unregisters the listener and clears both listener and manager, so setupLocationSource must
     * run again before readings flow. Both timers are cancelled in either case; the watchdog comes
     * back on the next resetConserveBatteryWatchdog.
     */
    public void stopLocationUpdates() {
        // remove gps updates
        if (mainApp.usingMockLocations()) {
            if (mockLocationProvider != null) {
                mockLocationProvider.removeMockLocationProvider();
                mockLocationProvider.stop();
                mockLocationProvider = null;
            }
        } else {
            if (locationManager != null) {
                if (mLocationListener != null) {
                    Logger.i(TAG, "removeLocationListener going through");
                    locationManager.removeUpdates(mLocationListener);
                    mLocationListener = null;
                }
                locationManager = null;
            }
        }
        if (speedTimer != null) {
            speedTimer.cancel();
            speedTimer.purge();
        }
        if (conserveBatteryTimer != null) {
            conserveBatteryTimer.cancel();
            conserveBatteryTimer.purge();
        }
    }


    /**
     * Starts a timer that checks the time zone every minute and,
     * while a detector is connected, resends time zone and time when it changed.
     */
    public void setTimeZoneID(String tzID) {
        // The checker starts once. Every minute, while a detector is connected and the default
        // zone ID differs from mTimeZoneID, it sends command packets 90 and 84. The checker never
        // changes mTimeZoneID, so these packets repeat every minute until setTimeZoneID receives
        // the new ID. On disconnect the timer cancels itself and is cleared, so a later call
        // starts a new one.
        mTimeZoneID = tzID;
        if (checkTimeZoneTimer == null) {
            checkTimeZoneTimer = new Timer("checkTimeZoneTimer", false);
            checkTimeZoneTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (checkTimeZoneTimer != null && BTData.isDeviceConnected()) {
                        if (!TimeZone.getDefault().getID().equals(mTimeZoneID)) {
                            byte[] message = PacketProcessing.constructCommandModePacket(90, null);
                            BTManager.getInstance().write(message);

                            message = PacketProcessing.constructCommandModePacket(84, null);
                            BTManager.getInstance().write(message);
                        }
                    } else {
                        // cancel the checker because we are disconnected.
                        if (checkTimeZoneTimer != null) {
                            checkTimeZoneTimer.cancel();
                            checkTimeZoneTimer = null;
                        }
                    }
                }
            }, 60000, 60000);
        }
    }

    public String getTimeZoneID() {
        return mTimeZoneID;
    }


    /**
     * Cancels the watchdog inside a block synchronized on the current timer object, then leaves
     * the field null.
     */
    private void stopConserverBatteryWatchdog() {
        if (conserveBatteryTimer != null) {
            synchronized (conserveBatteryTimer) {
                if (conserveBatteryTimer != null) {
                    conserveBatteryTimer.cancel();
                }
                conserveBatteryTimer = null;
            }
        }
    }

    /**
     * Called on every accepted reading: the old timer is cancelled and a fresh one scheduled. Its
     * task first runs after ten minutes with no readings, then every ten minutes. If BTManager
     * state is not 3 when it runs, switchPowerSaveMode(false) is called on the application.
     */
    public void resetConserveBatteryWatchdog() {
        stopConserverBatteryWatchdog();
        conserveBatteryTimer = new Timer("conserveBatteryTimer", false);
        synchronized (conserveBatteryTimer) {
            conserveBatteryTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (mainApp != null) {
                        if (BTManager.getState() == 3) {
                            Logger.d("conserveBatteryTimer state ", "state " + BTManager.getState());
                        } else {
                            Logger.d("conserveBatteryTimer Not Connected ", "state " + BTManager.getState());
                            mainApp.switchPowerSaveMode(false);
                        }
                    }
                }
            }, CONSERVE_BATTERY_TIMER, CONSERVE_BATTERY_TIMER);
        }
    }


    // Country from the user settings, else the locale's country
    private String getCountry() {
        if (!"".equals(PersistentStoreHelper.getCountry()))
            return PersistentStoreHelper.getCountry();
        return CobraApplication.getAppContext().getResources().getConfiguration().locale
                .getDisplayCountry();
    }

    /**
     * True when no country is stored, since getCountry then returns the locale's display country,
     * or when the stored name matches it ignoring case. Display names follow the device language.
     */
    public boolean isDefaultCountry() {
        return getCountry().equalsIgnoreCase(
                CobraApplication.getAppContext().getResources().getConfiguration().locale
                        .getDisplayCountry());
    }


    /**
     * Registers only once. The receiver turns off the detector warning, unregisters itself, ends
     * the over-speed episode and sets mSpeedWarningCanceled, which blocks warnings until
     * resetLastSpeedTimer. mSpeedWarningAlertPlayed is left as it was.
     */
    private void registerSpeedAlertReceiver() {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equalsIgnoreCase(ConstantCodes.CobraInternalMessages.CANCEL_SPEED_ALERT.name())) {
                        if (DetectorData.getDisplayCapability()) {
                            sendSpeedWarningAlertToDetector(false);
                        }
                        unregisterSpeedAlertReceiver();
                        exceedingSpeed.set(false);
                        mSpeedWarningCanceled = true;
                    }
                }
            };
            IntentFilter filter = new IntentFilter(ConstantCodes.CobraInternalMessages.CANCEL_SPEED_ALERT.name());
            LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Unregisters the current receiver and clears the field, so registerSpeedAlertReceiver creates
     * a fresh one next time.
     */
    private void unregisterSpeedAlertReceiver() {
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    /**
     * Runs on the AsyncTask thread. Only when ConstantCodes.InrixServer is set does it build a UTC
     * timestamp in yyyy-MM-dd'T'HH:mm:ss'Z' form and, for US or Canada locales, fetch the speed
     * limit. Errors are printed.
     */
    private void Inrix(final Location Loc) {
        String dateNTime = "";
        if (ConstantCodes.InrixServer) {
            Log.d("INRIX", "INRIX");
            try {
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = new Date();
                dateNTime = sdf.format(date);
                if (Utility.IsUSorCanadaLocale()) {
                    getINRIXSpeedLimit(dateNTime, Loc);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Builds a speed-limit URL from the stored token, the timestamp, the anonymous ID, the
     * position, the whole-degree bearing and the speed in mph, then hands it to
     * TLTServerHelper.SpeedLimitData. The speed uses a factor of 2.24 and is truncated, so 20 m/s
     * becomes 44; "%%20" in the template becomes "%20" after formatting.
     */
    private void getSpeedLimit(String dateNTime, Location Loc) {
        Logger.d("getSpeedLimit", "getSpeedLimit");

        initializeAndSetAID();
        int currentSpeed = (int) (Loc.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_MPH);
        String request = "https://203.0.113.19/radar/api/2.0/speed_limit/?Action=GetRoadSpeedAtPoints&Token=%s&" +
                "FcdPoint%%20pointId=1" +
                "&timeStamp=%s&" +
                "anonymousVehicleId=%s&" +
                "latitude=%f&" +
                "longitude=%f&" +
                "heading=%d&" +
                "includemapdata=true&" +
                "Speed=%d&" +
                "SpeedUnit=%s&" +
                "SpeedOutputfields=postedSpeedLimit,FRC";

        request = String.format(request, ConstantCodes.token, dateNTime, m_strAnonymousID, Loc.getLatitude(), Loc.getLongitude(),
                ((int) Loc.getBearing()), currentSpeed, "MPH");
        TLTServerHelper.getInstance().SpeedLimitData(request);
    }

    /**
     * Requests a token with the configured vendor and consumer IDs and 15-second timeouts. The
     * body is joined and stripped of all whitespace. Then result.token is URL-encoded and
     * result.tokenExpireDtUtc parsed with sdf. ConstantCodes is updated only when both succeed, so
     * any failure keeps the previous token.
     */
    private void getToken(DateFormat sdf) {

        Log.e("getToken", "getToken");

        String request = "https://api.inrix.com/traffic/inrix.ashx?action=getsecuritytoken&VendorID=%s&ConsumerID=%s&format=JSON";

        request = String.format(request, ConstantCodes.INRIXVendorID, ConstantCodes.INRIXConsumerID);
        int HTTP_TIMEOUT = 15000;

        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT);
        DefaultHttpClient client = new DefaultHttpClient(httpParameters);
        HttpGet get = new HttpGet(request);
        try {
            long tim = System.currentTimeMillis();
            HttpResponse response = client.execute(get);
            Log.d("WaitingForINRIXToken", Long.toString(System.currentTimeMillis() - tim));
            if (response == null) {
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));
            StringBuffer response_buffer = new StringBuffer();

            String line = null;
            String ls = System.getProperty("line.separator");
            while ((line = reader.readLine()) != null) {
                response_buffer.append(line + ls);
            }
            reader.close();
            String responseString = response_buffer.toString();
            responseString = responseString.replaceAll("\\s+", "");

            JSONObject jObject;
            JSONObject jObject1;
            Date tokenExpirationDate = null;
            String tokenString = null;
            try {
                jObject = new JSONObject(responseString);
                jObject1 = jObject.getJSONObject("result");
                tokenString = jObject1.getString("token");
                tokenString = URLEncoder.encode(tokenString, "UTF-8");
                String date = jObject1.getString("tokenExpireDtUtc");
                tokenExpirationDate = sdf.parse(date);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (tokenExpirationDate != null && tokenString != null) {
                ConstantCodes.tokenExpireDate = tokenExpirationDate;
                ConstantCodes.token = tokenString;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking request with 15-second connect and read timeouts, run from the background task. The
     * response is scanned as plain text rather than parsed. The outcome always goes to
     * setStreetInfo with broadcast on, unless an exception ends the method first.
     */
    private void getINRIXSpeedLimit(String dateNTime, Location loc) {

        int currentSpeed = (int) (loc.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_MPH);
        String request = "https://live.speedlimit.example/api/3.0/speed_limit/?Action=GetRoadSpeedAtPoints&Token=%s&" +
                "FcdPoint%%20pointId=1" +
                "&timeStamp=%s&" +
                "anonymousVehicleId=%s&" +
                "latitude=%f&" +
                "longitude=%f&" +
                "heading=%d&" +
                "includemapdata=true&" +
                "Speed=%d&" +
                "SpeedUnit=%s&" +
                "SpeedOutputfields=postedSpeedLimit,FRC";

        request = String.format(request, null, dateNTime, m_strAnonymousID, loc.getLatitude(), loc.getLongitude(),
                ((int) loc.getBearing()), currentSpeed, "MPH");

        Log.e(TAG, "getINRIXSpeedLimit: " + request);


        String speedLimit = null;
        String streetName = null;
        String unit = "";
        String roadRank = null;
        String frcLevel = null;

        int HTTP_TIMEOUT = 15000;

        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT);
        DefaultHttpClient client = new DefaultHttpClient(httpParameters);
        HttpGet get = new HttpGet(request);
        try {
            long tim = System.currentTimeMillis();
            HttpResponse response = client.execute(get);
            Log.d("InrixResponse", response.toString());
            Log.d("WaitingINRIXSpeedLmt", Long.toString(System.currentTimeMillis() - tim));
            if (response == null) {
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));
            StringBuffer response_buffer = new StringBuffer();

            String line = null;
            String ls = System.getProperty("line.separator");
            while ((line = reader.readLine()) != null) {
                response_buffer.append(line + ls);
            }
            reader.close();
            String responseStringWithSpaces = response_buffer.toString();
            // Fields are read from a copy with all whitespace removed. The street name is taken
            // from the original text, so spaces inside names survive.
            String responseString = responseStringWithSpaces.replaceAll("\\s+", "");


            if (responseString.contains("postedSpeedLimit") && responseString.contains("postedIsVerified")) {
                // The slice starts after the key plus two characters and stops one character
                // before postedIsVerified. For postedSpeedLimit="55.0"postedIsVerified it takes
                // 55.0, which the format turns into "55".
                speedLimit = responseString.substring(responseString.indexOf("postedSpeedLimit") + 18, responseString.indexOf("postedIsVerified") - 1);
                speedLimit = String.format("%.0f", Double.parseDouble(speedLimit));
            }
            if (responseString.contains("unit=")) {
                // The unit is the three characters after "unit=" and one more character;
                // unit="MPH" yields MPH.
                unit = responseString.substring(responseString.indexOf("unit=") + 6, responseString.indexOf("unit=") + 9);
            }
            if (responseStringWithSpaces.contains("<Name>") && responseStringWithSpaces.contains("</Name>")) {
                Pattern pattern = Pattern.compile("<Name>(.+?)</Name>", Pattern.DOTALL);
                Matcher matcher = pattern.matcher(responseStringWithSpaces);
                matcher.find();
                streetName = matcher.group(1);
            }
            if (responseString.contains("RoadInfoFRCLevel=")) {
                // The level is the single character after the 17-character key and one more
                // character. Levels 1 and 2 become ranks 5 and 4, levels 3 and 4 become 2, and any
                // other digit 1; a non-digit leaves frcLevel null.
                frcLevel = responseString.substring(responseString.indexOf("RoadInfoFRCLevel=") + 18, responseString.indexOf("RoadInfoFRCLevel=") + 19);
                if (frcLevel != null) {
                    try {
                        // Map the functional road class to a road rank
                        int roadRankValue;
                        switch (Integer.parseInt(frcLevel)) {
                            case 1:
                                roadRankValue = 5;
                                break;
                            case 2:
                                roadRankValue = 4;
                                break;
                            case 3:
                            case 4:
                                roadRankValue = 2;
                                break;
                            default:
                                roadRankValue = 1;
                                break;
                        }
                        frcLevel = "" + roadRankValue;
                    } catch (Exception e) {
                        e.printStackTrace();
                        frcLevel = null;
                    }

                }
            }

            if (streetName != null && streetName.equals("")) {
                streetName = null;
            }
            if (frcLevel != null && !frcLevel.equals("")) {
                roadRank = frcLevel;
            }
            // The limit becomes "--" when it is missing or empty, or when the unit is neither MPH
            // nor KPH. Because && binds tighter, an empty unit also forces "--".
            if (speedLimit == null || speedLimit.equals("") || !unit.equalsIgnoreCase("MPH") && !unit.equalsIgnoreCase("KPH")) {
                speedLimit = "--";
            }

            Logger.e("streetName", "" + streetName);
            Logger.d("roadRank INRIX", "" + roadRank);
            Logger.d("unit INRIX", "" + unit);
            Logger.d("CLspeedLimit", "" + speedLimit);
            setStreetInfo(speedLimit, streetName, roadRank, unit, true);   // Broadcast to update the UI

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Does nothing unless speedlimitheading allows it. lastSpeedLimitUpdate moves before the
     * request runs, so a failed request still counts as done. The background task reads
     * currentLocation when it runs, which may already be a newer reading.
     */
    private void preconditionInrix() {
        if (!speedlimitheading()) {

            return;
        }
        lastSpeedLimitUpdate = currentLocation;
        new AsyncTask<Void, String, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Logger.d("CobraLocation API", "SPEED_LIMIT Call");
                Inrix(currentLocation);
                return null;
            }
        }.execute();
    }


    /**
     * False at or below the minimum course speed. Otherwise true on the first request, on a
     * bearing change of 30 degrees or more, or after enough travel for the speed: more than
     * 80.46 m at up to 11.176 m/s, more than 160.93 m up to 22.352 m/s, and more than the high
     * distance above that. On the first call, the log line's null dereference is caught, so the
     * result stays true.
     */
    private boolean speedlimitheading() {
        if (currentLocation.getSpeed() <= MINIMUM_SPEED_FOR_LOCATION_COURSE) {
            return false;
        }
        try {
            double distanceValue = 0;
            float[] results = new float[3];
            if (lastSpeedLimitUpdate != null) {
                Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(),
                        lastSpeedLimitUpdate.getLatitude(), lastSpeedLimitUpdate.getLongitude(), results);
                distanceValue = results[0];
            }
            if (lastSpeedLimitUpdate == null || Math.abs(currentLocation.getBearing() - lastSpeedLimitUpdate.getBearing()) >= SPEEDLIMIT_CHECK_HEADING_THRESHOLD ||
                    (currentLocation.getSpeed() <= SPEEDLIMIT_CHECK_LOW_SPEED && distanceValue > SPEEDLIMIT_CHECK_LOW_DISTANCE) ||
                    (currentLocation.getSpeed() <= SPEEDLIMIT_CHECK_MEDIUM_SPEED && distanceValue > SPEEDLIMIT_CHECK_MEDIUM_DISTANCE) ||
                    (currentLocation.getSpeed() > SPEEDLIMIT_CHECK_MEDIUM_SPEED && distanceValue > SPEEDLIMIT_CHECK_HIGH_DISTANCE)) {


                try {
                    Logger.d("speedlimitlog", " Lastlat " + lastSpeedLimitUpdate.getLatitude() + " Lastlon " + lastSpeedLimitUpdate.getLongitude() +
                            " CurrentLat " + currentLocation.getLatitude() + "CurrentLon " + currentLocation.getLongitude() +
                            " locationspeed " + currentLocation.getSpeed() + " distanceValue " + distanceValue + " speedlimitheading " + "true");
                } catch (Exception e) {

                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * Gates server requests: no connectivity service, no active network or no current location
     * gives false. Required travel is current speed × seconds when moving, else the last update's
     * speed × seconds if that one was moving, else 100 m. At 20 m/s with aContext true that is 600
     * m. The first call passes. A missing bearing is filled in on the shared currentLocation from
     * the last update's bearing toward it.
     */
    Pair<Boolean, Location> distanceValidate(Location lastAreaUpdate, boolean aContext) {
        int seconds = SECONDS_BETWEEN_CALLS_SPEED_LIMIT;
        if (aContext) {
            seconds = SECONDS_BETWEEN_CALLS_AREA_UPDATE;
        }
        ConnectivityManager connManager = (ConnectivityManager) CobraApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null)
            return new Pair<>(false, null);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo == null)  // Network is not available
            return new Pair<>(false, null);
        if (!networkInfo.isConnectedOrConnecting())
            return new Pair<>(false, null);

        Location location = currentLocation;
        if (location == null) {
            return new Pair<>(false, location);
        }
        if (lastAreaUpdate != null) {
            float distanceValidation;
            if (location.hasSpeed() && !(location.getSpeed() < MINIMUM_SPEED_FOR_LOCATION_COURSE)) {
                distanceValidation = location.getSpeed() * seconds;
            } else if (!lastAreaUpdate.hasSpeed() || lastAreaUpdate.getSpeed() < MINIMUM_SPEED_FOR_LOCATION_COURSE) {
                distanceValidation = 100.0F;
            } else {
                distanceValidation = lastAreaUpdate.getSpeed() * seconds;
            }

            if (lastAreaUpdate.distanceTo(location) < distanceValidation) {
                return new Pair<>(false, location);
            }
        }
        if (!location.hasBearing() && lastAreaUpdate != null) {
            location.setBearing(lastAreaUpdate.bearingTo(location));
        }
        return new Pair<>(true, location);
    }

    /**
     * Requests GPS updates every 800 ms and 5 m into the shared listener. Failures, such as a
     * cleared manager or a missing permission, are printed.
     */
    public void startGPSUpdate() {
        try {
            Logger.d(TAG, "Start GPS Update");
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DIST_METERS,
                    mLocationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a fresh LocationManager from the system, so it works even after stopLocationUpdates
     * cleared the field. The null Looper makes callbacks arrive on the calling thread's looper.
     * Any failure, including one from a cleared listener, is printed.
     */
    public void startGPSSingleUpdate() {
        try {
            LocationManager mLocationManager = (LocationManager) mainApp.getSystemService(Context.LOCATION_SERVICE);
            Logger.d(TAG, "Start GPS Update");
            try {
                mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, mLocationListener, null);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the listener from the manager but keeps both objects, so startGPSUpdate can resume
     * later.
     */
    public void stopGPSUpdate() {
        try {
            Logger.d(TAG, "Stop GPS Update");
            locationManager.removeUpdates(mLocationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the absolute difference when the raw gap is at most 180. Otherwise each angle above
     * 180 is replaced by 360 minus it, and the two results are added: 350 and 10 give 10 + 10 =
     * 20.
     */
    double getHeadingDifference(double angle1, double angle2) {
        double angle = angle2 - angle1;
        double cur = Math.abs(angle);
        if (Math.abs(angle) > 180) {
            cur = angle2 > 180 ? (360 - angle2) : angle2;
            double sample = angle1 > 180 ? (360 - angle1) : angle1;
            cur = cur + sample;
        }
        return Math.abs(cur);
    }

    /**
     * Zone 1 above 22.35 m/s within 1524 m, zone 2 above 11.18 within 609.6 m, zone 3 otherwise
     * within 304.8 m, else 0. The speed is in whole m/s, so 22 m/s falls in zone 2's band: 500 m
     * gives 2, 700 m gives 0.
     */
    private int getDistanceZoneBasedOnSpeedAndDistance(int currentSpeed, double distance) {
        int zone = 0;
        if (currentSpeed > 22.35) {
            if (distance <= 1524.0) {
                zone = 1;
            }
        } else if (currentSpeed <= 22.35 && currentSpeed > 11.18) {
            if (distance <= 609.6) {
                zone = 2;
            }
        } else if (currentSpeed <= 11.18) {
            if (distance <= 304.8) {
                zone = 3;
            }
        }
        return zone;
    }

    /**
     * Qualifiers are ignored: types 66 to 69 rank 4 and everything else 1.
     */
    private int getLBAThreatPriority(int threatType, int ThreatQualifier1, int ThreatQualifier2) {
        switch (threatType) {
            case 66:
            case 67:
            case 68:
            case 69:
                return 4;
            default:
                return 1;

        }
    }

    /**
     * Qualifier-aware ranking. For type 64, qualifier1 2 with qualifier2 3 gives 2, and qualifier1
     * 1 with qualifier2 5 gives 0. Listed types rank 2 or 1, types 66 to 69 rank 4, and all others
     * 0.
     */
    private int getLBAThreatPriorityOld(int threatType, int ThreatQualifier1, int ThreatQualifier2) {
        if (threatType == 64) {
            if (ThreatQualifier1 == 1) {
                if (ThreatQualifier2 != 1 && ThreatQualifier2 != 0 && ThreatQualifier2 != 2) {
                    return 0;
                }
                return 3;
            }
            if (ThreatQualifier1 == 3) {
                return 1;
            }
            if (ThreatQualifier1 != 2) {
                if (ThreatQualifier1 == 5 || ThreatQualifier1 == 8 || ThreatQualifier1 == 6 || ThreatQualifier1 == 7 || ThreatQualifier1 == 4) {
                    return 1;
                }
                return 0;
            }
            if (ThreatQualifier2 != 1 && ThreatQualifier2 != 2 && ThreatQualifier2 != 3) {
                return 0;
            }
            return 2;
        }
        switch (threatType) {
            case 1:
            case 2:
            case 3:
            case 15:
            case 16:
            case 22:
            case 24:
            case 29:
            case 30:
            case 31:
            case 32:
                return 2;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 25:
            case 26:
            case 27:
            case 28:
                return 1;
            case 66:
            case 67:
            case 68:
            case 69:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Types 68 and 69 rank 3, 66 ranks 2, 67 ranks 1, and all others 0.
     */
    private int getRadarZoneThreatPriority(int threatType) {
        switch (threatType) {

            case 66:
                return 2;
            case 67:
                return 1;
            case 68:
            case 69:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Size passed to ThreatGrid.gpsBounds: 1524 at 25 m/s, 609.6 at 15 m/s, 304.8 for slower or
     * negative speeds. Only NaN fails every comparison and gets 200.
     */
    private double getThreatBoundingbox(final float speed) {
        if (speed > 22.35) {
            return 1524.0;
        } else if (speed <= 22.35 && speed > 11.18) {
            return 609.6;
        } else if (speed <= 11.18) {
            return 304.8;
        }
        return 200.0;
    }

    /**
     * True for every type except 64 and 66 to 69. So all LBA types other than 64, including 65,
     * take checkHeading's strict 15-degree branch.
     */
    private boolean isdefender(int Threattype) {
        switch (Threattype) {
            case 64:
            case 66:
            case 67:
            case 68:
            case 69:
                return false;
        }
        return true;
    }

    /**
     * Returns 1500 m above 22.35 m/s, 500 m above 11.18, and 200 m from 0 upward; a negative or
     * NaN speed falls through to 1500.
     */
    public double getGreenZoneDistanceBasedOnSpeed(double speedInMetersSec) {
        if (speedInMetersSec > 22.35) {
            return 1500.0;
        } else if (speedInMetersSec <= 22.35 && speedInMetersSec > 11.18) {
            return 500.0;
        } else if (speedInMetersSec <= 11.18 && speedInMetersSec >= 0) {
            return 200.0;
        }
        return 1500.0;
    }
}
