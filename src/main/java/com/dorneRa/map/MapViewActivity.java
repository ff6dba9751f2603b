/*
 * Runs the map screen: a Google Maps view showing the user's vehicle marker, threat markers read
 * from the local threat store, a static route, a car-finder marker and alert banners. Location,
 * threat-store, routing, Bluetooth and alert events arrive as local broadcasts.
 * localBluetoothReceiver dispatches them to updateThreatMarkers, locationHasChanged, the alert
 * screen helpers and the route and car-finder methods. Much of the state is static and shared with
 * other classes, directly or through AlertHelper: map, mapView, the follow-me flags and
 * bouncemarker. The lifecycle methods hand off to setoncreate and setonresume, delayed slightly on
 * first launch, and onMapReady finishes the map setup once the map object exists.
 */
package com.dorneRa.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avacata.helpers.AppHelper;
import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.AreaBounds;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.custom.SpeedLimit;
import com.dorneRa.map.mapdata.RouteDraw;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.SafeBroadcastReceiver;
import com.dorneRa.utils.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.VectorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.Helper.ObjectWrapperForBinder;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.Helper.RuntimePermissionHelper;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.ThreatManager.GridCoordinate;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.ThreatManager.ThreatValidation;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.alertDisplayManager.NotificationsManager;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CobraBTRadarService;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.action.CenterRouteOnMapAsyncTask;
import com.dorneRa.map.action.SetParkingLocationAsyncTask;
import com.dorneRa.map.action.SetStaticRouteDestinationAsyncTask;
import com.dorneRa.map.mapdata.NavigationPath;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.map.utils.LongPressHelper;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.remoteconfig.RemoteConfigManager;
import com.dorneRa.screens.AboutActivity;
import com.dorneRa.screens.AlertHelper;
import com.dorneRa.screens.AlertHistory;
import com.dorneRa.screens.Alertscreens;
import com.dorneRa.screens.CombineAlertScreens;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.screens.DeviceListActivity;
import com.dorneRa.screens.GPSAlertScreens;
import com.dorneRa.screens.IntroScreenActivity;
import com.dorneRa.screens.ReportLocationActivity;
import com.dorneRa.screens.SocialActivity;
import com.dorneRa.screens.SpeedLimitActivity;
import com.dorneRa.screens.Storeactivity;
import com.dorneRa.screens.SubscriptionCondition;
import com.dorneRa.screens.ToolsActivity;
import com.dorneRa.screens.WarningActivity;
import com.dorneRa.settings.Preferences;
import com.dorneRa.utils.ConstCar;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.MemoryCleanup;
import com.dorneRa.utils.ShowLogToast;
import com.dorneRa.utils.ViewAnimationUtils;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimerTask;

/**
 * Listens to map clicks, long clicks and camera events itself, and receives slide-menu item
 * clicks. Most map work waits for onMapReady to set the static map field. Before then, many
 * methods do nothing, or hit a null map and have the exception swallowed by their own catch.
 */
public class MapViewActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener,

        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.CancelableCallback, OnMapReadyCallback,

        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener {
    /**
     * Message codes handled by handler: the exit dialog's quit button sends 1 and its background
     * button sends 2.
     */
    protected final static int EXIT_APP_COMPLETELY = 1;

    protected final static int RUN_IN_BACKGROUND_MODE = 2;
    /**
     * Alert counts matching the argument layoutdec takes: 1 selects a single alert container, 2
     * the dual one.
     */
    protected static final int SINGLE = 1;
    protected static final int DUAL = 2;
    /**
     * Image levels for toastAlertAction; lockButtonPress passes the same values 1 and 2 as
     * literals.
     */
    protected static final int TOAST_IMAGE_LOCKED = 1;
    protected static final int TOAST_IMAGE_UNLOCKED = 2;
    /**
     * Request code for the location settings resolution; displayLocationSettingsRequest passes the
     * same value 9001 as a literal.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 9001;
    private static final String TAG = "MapViewActivity";
    /**
     * Preference key marking that the map has been shown once; onCreate, onResume and onStart use
     * the same string literally, and while it is absent the setup work runs after a short delay.
     */
    private static final String ismaplaunch = "ismapfirstlaunch";
    /**
     * Keys of the activity's private preferences under which onPause saves the camera and mode
     * flags and onMapReady restores them; both methods write the same strings as literals rather
     * than through these constants.
     */
    private static final String FOLLOW_ME_MODE_ON_PAUSE = "FollowMeModeOnPause";

    private static final String TILT_ON_PAUSE = "TiltOnPause";

    private static final String LATITUDE_ON_PAUSE = "LatitudeOnPause";

    private static final String LONGITUDE_ON_PAUSE = "LongitudeOnPause";

    private static final String ZOOM_ON_PAUSE = "ZoomOnPause";

    private static final String BEARING_ON_PAUSE = "BearingOnPause";

    private static final String TRACK_TILT_ENABLED_ON_PAUSE = "TrackTiltEnabledOnPause";

    private static final String TRACK_ZOOM_ENABLED_ON_PAUSE = "TrackZoomEnabledOnPause";

    private static final String TRACK_BEARING_ENABLED_ON_PAUSE = "TrackBearingEnabledOnPause";

    private static final String NORTH_UP_LOCKED_ON_PAUSE = "NorthUpLockedOnPause";

    private static final String SCROLL_MODE_ON_PAUSE = "ScrollModeOnPause";

    private static final String CUR_ZOOM_RANGE_ON_PAUSE = "CurZoomRangeOnPause";
    /**
     * Tilt values in degrees; getCustAngle returns the same 0 for north-up and 45 otherwise, and
     * onMapReady restores tilt with 45 as its default.
     */
    public static final float TILTMAX_NORTHUP = 0;
    public static final float TILTMAX = 45;
    /**
     * Same value onMapReady uses as the default restored zoom.
     */
    public static final float INITIAL_ZOOM = 16.0f;
    /**
     * Zoom thresholds matching the literals in updateThreatMarkers: above 10 each threat gets its
     * own marker, above 6 up to 10 all threats become dots in one overlay, at 6 or below nothing
     * per threat is drawn.
     */
    public static final float MAP_ZOOM_LEVEL_FOR_CONSOLIDATION = 10f;
    public static final float MAP_ZOOM_LEVEL_MAX_FOR_THREAT_DISPLAY = 6.0f;

    /**
     * One second in milliseconds; the GPS_LOCATION_UPDATE branch applies the same 1000 ms limit as
     * a literal.
     */
    static final long LOC_UPDATE_THROTTLE = 1 * 1000; // 1 second

    /**
     * Request code passed with the Play services error dialog; onActivityResult only logs its
     * result.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * True from setonresume until onPause. The route-draw-started broadcast shows its progress
     * dialog only while it is set, and renderView opens the directions box only then.
     */
    public static AtomicBoolean isMapOnScreen = new AtomicBoolean(false);
    /**
     * Set by openDialogLongPress before the info window is shown, and read by
     * contextualMenuLongPress to choose the far or near menu layout.
     */
    public static AtomicBoolean newLocationIsFarAway = new AtomicBoolean(false);
    /**
     * Created and opened in routeDrawInit, then closed and set back to null in onDestroy.
     */
    public static RouteDraw mRouteDraw = null;
    // The instance of the EnhancedMapView
    public static EnhancedMapView mapView = null;
    /**
     * Set in onMapReady. Being static, other classes and later activity instances see the same
     * object. Most methods here assume it is non-null.
     */
    public static GoogleMap map = null;
    /**
     * Point of the last long press, or the camera target when the directions box asks for
     * directions to here; longClickCall consumes it and sets it back to null.
     */
    public static LatLng ltlnLongClick;
    /**
     * UI Element declarations
     */
    // The main application object
    public CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
    /**
     * The single proximity marker raised by BounceLBAToMap and shared with AlertHelper. Its tag
     * holds the ThreatObject, which the GPS and threat-update code read to drop the marker once
     * that threat type's setting is turned off.
     */
    static Marker bouncemarker = null;
    /**
     * Rotation kept from the last replaced threat marker in the marker update task; the dot-band
     * branch applies it to the recreated user location marker.
     */
    private static float lastBearing = 0;
    /**
     * These flags are static, so follow-me, tilt, zoom and north-up state outlive a single
     * activity instance and are shared by all of them.
     */
    // Whether the map follows the user's location
    private static boolean isFollowMeMode = true;
    /**
     * Tracking flags saved in onPause and restored in onMapReady. onScroll clears tilt tracking in
     * follow-me mode, scaleGesture clears zoom tracking, and performFollowMeClick sets tilt and
     * zoom tracking back on.
     */
    private static boolean isTrackTiltEnabled = true;
    private static boolean isTrackZoomEnabled = true;
    private static boolean isTrackBearingEnabled = true;
    // Map Rotatable/ lock north/ scrollable states
    private static boolean isNorthUpLocked = false;
    /**
     * Static so the static setters can reach it. buttonsInit must find this view before
     * setScrollMode, setFollowMeMode or setFollowMeButtonImage is called.
     */
    private static ImageButton imgBtnFollowMe = null;
    /**
     * Alert variable declarations
     */
    private static View alertfooterbar = null;
    /**
     * Expand button, shared with AlertHelper and painted GreenLime by resetbars and
     * checkAlertState.
     */
    private static Button btnexpand = null;
    /**
     * Backgrounds chosen by setFollowMeButtonImage, loaded in buttonsInit.
     */
    private static Drawable bgFollowMeBtn = null;
    private static Drawable bgNorthUpLockedBtn = null;
    private static Drawable bgScrollModeBtn = null;
    /**
     * Chain lines keyed by threat record id. chainPlotToMap replaces the entry for a repeated id,
     * and the delete list in updateThreatMarkers removes from the map any line whose key matches a
     * deleted id.
     */
    private static Map<Integer, Polyline> polylines = new HashMap<Integer, Polyline>();
    /** Runs the threat marker updates one at a time, apart from the app's other AsyncTasks. */
    private static final Executor markerExecutor = Executors.newSingleThreadExecutor();

    // Disabling the slide menu
    private static boolean isScrollableState = false;
    /**
     * Cleared when a radar alert arrives. It is set again 2000 ms after that alert finishes, or on
     * resume. updateThreatInfoBar shows the live shared alert only while it is true.
     */
    private static boolean isShouldSharedAlertShow = true;
    private static JSONObject DebugObj = new JSONObject();
    /**
     * The alert container. Its tag records which alert screen is open: 0 GPS, 1 radar, 2 dual, 4
     * live alert from checkAlertState, and 3 as set at creation, for which checkAlertState does
     * nothing. The finish broadcasts read the tag to choose which screen to close, and onDestroy
     * saves it under ALERT_TAG.
     */
    static LinearLayout expand;
    protected static final float ZINDEX_1 = 1, ZINDEX_2 = 2, ZINDEX_3 = 3;
    /**
     * Ground overlay carrying the dot bitmap for zoom levels between 6 and 10. It is removed when
     * the zoom leaves that band or when performFollowMeClick switches follow-me back on.
     */
    GroundOverlay highZoomOverlay = null;
    ImageButton btn_nevigate;
    Button btndashboard;
    CircleOptions circle;
    ViewGroup dbgAnimateViewGrp;
    FrameLayout flmuteView1;
    /**
     * Created in setoncreate; posts overlapLiveAlertsRunnable after a radar alert finishes.
     */
    Handler overlapLiveAlertsHandler;
    /**
     * Re-allows shared live alerts to be shown once this runnable is posted and runs, so
     * overlapping alerts are suppressed until then.
     */
    // Allows shared-pin alerts again once the delay after a radar alert has passed.
    Runnable overlapLiveAlertsRunnable = new Runnable() {

        @Override
        public void run() {
            isShouldSharedAlertShow = true;
        }
    };
    ImageButton mute_button, mute_image_button;
    /**
     * Set by appavailable from AppHelper.appavailable. When non-null the navigate button is shown,
     * and a click launches the other app instead of opening its store page.
     */
    Intent launchIntent;
    /**
     * Main-thread handler and the current marker-animation runnable from
     * moveCameraNDcarWithBearing. Only one runnable is kept, and onPause removes it.
     */
    Handler hndCameraNDcar = new Handler();
    Runnable runHndCameraNDcar = null;
    /**
     * Last clamped speed and zoom that getCustZoomLevel accepted. Both start at 0 and give the
     * speed-based zoom its hysteresis.
     */
    double prvSpeedClamped = 0;
    float prvZoom = 0;
    // Menu stuff
    ImageButton report_image_btn = null;
    ImageButton reportBg_btn = null;
    ImageButton trafficView_btn = null, trafficView_image_btn = null;
    /**
     * Zoom band updateThreatMarkers last handled, saved in onPause and restored in onMapReady. It
     * lets the dot band clear the map only when entering the band, not on every camera stop.
     */
    ZoomRange curZoomRange = ZoomRange.NORMAL;
    /**
     * Global Variable Declarations
     */
    boolean mapBusyAnimating = false;
    /**
     * Decides whether the directions box is open. showDirectionMsgBox opens it only for
     * ROUTEOVERVIEW, while a tap on the bar opens it for ROUTE and ROUTEOVERVIEW.
     */
    RouteStatus routeStatus = RouteStatus.NOROUTE;
    // Footer bar views
    View alert = null;
    LinearLayout singalalert = null;
    LinearLayout dualalert = null;
    // Large alert box fields
    private View include_directMsgBox;
    private LinearLayout linMsgBoxExit;
    private TextView txtMsgBoxTitle;
    private LinearLayout linMsgBoxStart;
    private TextView txtMsgBoxStart;
    private TextView txtMsgBoxTime;
    private TextView txtMsgBoxDistance;
    // ///////DirectionMsgBox//////////
    private RelativeLayout relLayoutMsgBar;
    private RelativeLayout speedLayout;
    /**
     * Refreshes the speed limit view every 500 ms after a 3 s delay; created in mainObjInit and
     * cancelled in onDestroy.
     */
    private Timer timerSpeed;
    /**
     * Control the connecting-icon flicker in setBluetoothIcon. killRunnable stops the loop on its
     * next tick, and flickerRunning stops a second loop from starting.
     */
    boolean killRunnable = false;
    private boolean flickerRunning = false;
    ImageButton imgButtonMainMenu = null;
    ImageView ic_map_btconnected = null;
    LinearLayout llbtconnectionstatus = null;
    /**
     * Map bounds remembered by locationHasChanged. While the user marker stays inside them the
     * style is refreshed with managemapstyle(true); once it leaves, they are replaced.
     */
    AreaBounds previousAreaBounds = null;
    /**
     * Main-thread handler for the exit and background codes. Both clear the saved alert state
     * first, so no stale alert is replayed later. Other codes fall to default and do nothing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.i(TAG, "CL: handleMessage = " + msg.what);
            switch (msg.what) {
                case EXIT_APP_COMPLETELY:
                    // Exit the application completely
                    Logger.d(TAG, "Exiting the application");
                    mainApp.exitFromApplication();
                    Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().apply();
                    finishAndRemoveTask();
                    break;
                case RUN_IN_BACKGROUND_MODE:
                    // Send the app to the background by showing the home screen
                    Logger.d(TAG, "App going to background");
                    CobraLocationManager.getInstance().resetConserveBatteryWatchdog();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SharedPreferences pref = Utility.getAlertStatePreference(mainApp.getApplicationContext());
                    pref.edit().clear().commit();
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set in setonresume so the next locationHasChanged turns the user marker to the fix's bearing
     * once, then cleared there.
     */
    private boolean isResume = false;
    /**
     * Screen id given to AlertHelper.setSCREEN in setoncreate.
     */
    private int MAP = 1;
    /**
     * Alert intent rebuilt by checkAlertState from the saved URI string.
     */
    private Intent switchIntent = null;
    /**
     * True while a recentre from the follow-me button is in progress. Meanwhile locationHasChanged
     * skips its camera animation and the marker animation skips rotation. showCurrentLocation's
     * delayed runnable clears it one second later, and setonresume also clears it.
     */
    private boolean isClickOnModeCar = false;
    private Toast toast = null;
    // Handles mute, lock and unlock-limit messages from the radar service
    public SafeBroadcastReceiver mBroadcastReceiver = new SafeBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the radar service action is handled. The bt_message_type extra selects the
            // response: 1008 mutes, 1009 toggles lockout, 1014 shows the unlock-limit toast, and
            // any other value is ignored.
            if (intent != null && "com.escort.bluetooth.RadarService".equals(intent.getAction())) {
                int messageType = intent.getExtras().getInt("bt_message_type");
                if (messageType == 1008) {
                    mute();
                } else if (messageType == 1009) {
                    lockButtonPress();
                } else if (messageType == 1014) {
                    String message = getString(R.string.home_activity_dialog_max_number_unlock_requests_message);
                    AppHelper.showtoast(getApplicationContext(), message);
                }
            }
        }
    };
    private ImageButton btIcon = null;
    private FrameLayout fLFollowme = null;
    private FrameLayout flmuteView = null;
    private FrameLayout fltrafficView = null;
    private FrameLayout flReportbtn = null;
    private SpeedLimit speedlimit = null;
    /**
     * Time in ms of the last accepted GPS broadcast. It starts at 0, so the first fix always
     * passes the one-second limit.
     */
    private long lastLocUpdateTime = 0;
    /**
     * Threats whose markers are on the map. A CopyOnWriteArraySet is used because the NORMAL-band
     * task changes it on a background thread while the UI thread iterates it, and because removing
     * during a for-each is allowed on its snapshot iterators. It is recreated whenever found null
     * or empty.
     */
    private CopyOnWriteArraySet<ThreatObject> viewSet = null;
    // Car finder overlays
    private Marker carFinderRouteStart = null;
    private Marker carFinderSpot = null;
    private Polyline carFinderRoute = null;
    private LatLng carFinderPosition = null;
    // Static route overlays
    private Marker staticRouteStart = null;
    private Marker staticRouteEnd = null;
    private Polyline staticRoute = null;
    // Custom icons to differentiate among different alert types
    private BitmapDescriptor m_RLCameraDrawable = null;
    private BitmapDescriptor m_RadarDrawable = null;
    private BitmapDescriptor m_Livealert_dot = null;
    private BitmapDescriptor m_LaserDrawable = null;
    private BitmapDescriptor m_LaserDrawableBlueRed = null;
    private BitmapDescriptor m_LaserDrawableYellow = null;
    private BitmapDescriptor m_SpeedTrapDrawable = null;
    private BitmapDescriptor m_SpeedCameraDrawable = null;
    private BitmapDescriptor m_CautionAreaDrawable = null;
    private BitmapDescriptor m_UserReportedStationaryCopDrawable = null;
    private BitmapDescriptor m_UserReportedMovingCopDrawable = null;
    private BitmapDescriptor m_UserReportedRedLightDrawable = null;
    private BitmapDescriptor m_UserReportedDetourDrawable = null;
    private BitmapDescriptor m_UserReportedWorkZoneDrawable = null;
    private BitmapDescriptor m_UserReportedCarAccidentDrawable = null;
    private BitmapDescriptor m_UserReportedTrafficDrawable = null;
    private BitmapDescriptor m_UserReportedSpeedCameraDrawable = null;
    private BitmapDescriptor m_UserReportedCautionAreaDrawable = null;
    private BitmapDescriptor m_AirPetrolDrawable = null;
    private BitmapDescriptor m_AvgSpeedZoneDrawable = null;
    private BitmapDescriptor m_AvgSpeedZoneDrawableYellow = null;
    private BitmapDescriptor m_SpeedTrapDrawableYellow = null;
    private BitmapDescriptor m_SpeedCameraDrawableYellow = null;
    private BitmapDescriptor m_UserReportedSpeedCameraDrawableYellow = null;
    private BitmapDescriptor m_StationaryCopDrawableYellow = null;
    private BitmapDescriptor m_RLCameraDrawableYellow = null;
    private BitmapDescriptor m_UserReportedRedLightDrawableYellow = null;
    private BitmapDescriptor m_RadarDrawableYellow = null;
    private BitmapDescriptor m_MovingCopDrawableYellow = null;
    private BitmapDescriptor m_RedAndSpeedCameraDrawable = null;
    private BitmapDescriptor m_UserReportedMobileCameraDrawable = null;
    private BitmapDescriptor m_RedAndSpeedCameraDrawableYellow = null;
    private BitmapDescriptor m_UserReportedMobileCameraDrawableYellow = null;
    /**
     * Icons used for the various threat markers on the map (Google Maps API)
     */
    private BitmapDescriptor m_Proximity_RLCameraDrawable = null;
    private BitmapDescriptor m_Proximity_RadarDrawable = null;
    private BitmapDescriptor m_Proximity_LaserDrawable = null;
    private BitmapDescriptor m_Proximity_LaserDrawableYellow = null;
    private BitmapDescriptor m_Proximity_SpeedTrapDrawable = null;
    private BitmapDescriptor m_Proximity_SpeedCameraDrawable = null;
    private BitmapDescriptor m_Proximity_CautionAreaDrawable = null;
    private BitmapDescriptor m_Proximity_UserReportedStationaryCopDrawable = null;
    private BitmapDescriptor m_Proximity_UserReportedMovingCopDrawable = null;
    private BitmapDescriptor m_Proximity_UserReportedRedLightDrawable = null;
    private BitmapDescriptor m_Proximity_UserReportedDetourDrawable = null;
    private BitmapDescriptor m_Proximity_UserReportedWorkZoneDrawable = null;
    private BitmapDescriptor m_Proximity_UserReportedCarAccidentDrawable = null;
    private BitmapDescriptor m_Proximity_UserReportedTrafficDrawable = null;
    private BitmapDescriptor m_Proximity_UserReportedSpeedCameraDrawable = null;
    private BitmapDescriptor m_Proximity_UserReportedCautionAreaDrawable = null;
    private BitmapDescriptor m_Proximity_AirPetrolDrawable = null;
    private BitmapDescriptor m_Proximity_AvgSpeedZoneDrawable = null;
    private BitmapDescriptor m_Proximity_AvgSpeedZoneDrawableYellow = null;
    private BitmapDescriptor m_Proximity_SpeedTrapDrawableYellow = null;
    private BitmapDescriptor m_Proximity_SpeedCameraDrawableYellow = null;
    private BitmapDescriptor m_Proximity_UserReportedSpeedCameraDrawableYellow = null;
    private BitmapDescriptor m_Proximity_StationaryCopDrawableYellow = null;
    private BitmapDescriptor m_Proximity_RLCameraDrawableYellow = null;
    private BitmapDescriptor m_Proximity_UserReportedRedLightDrawableYellow = null;
    private BitmapDescriptor m_Proximity_RadarDrawableYellow = null;
    private BitmapDescriptor m_Proximity_MovingCopDrawableYellow = null;
    private BitmapDescriptor m_Proximity_RedAndSpeedCameraDrawable = null;
    private BitmapDescriptor m_Proximity_UserReportedMobileCameraDrawable = null;
    private BitmapDescriptor m_Proximity_RedAndSpeedCameraDrawableYellow = null;
    private BitmapDescriptor m_Proximity_UserReportedMobileCameraDrawableYellow = null;
    /**
     * User location icon. Despite the name, vehicleicon sets it to the car, dot or arrow image
     * chosen in preferences. m_redBall marks the start of the static route.
     */
    private BitmapDescriptor m_blueBall = null;
    private BitmapDescriptor m_redBall = null;
    private BitmapDescriptor m_greenBall = null;
    private BitmapDescriptor m_CarDrawable = null;
    private BitmapDescriptor m_FlagDrawable = null;
    /**
     * The vehicle marker. locationHasChanged returns early while it is null; it is created by
     * vehicleicon(true) or by the dot-band branch of updateThreatMarkers.
     */
    private Marker userLocationMarker = null;
    /**
     * Marker placed by openDialogLongPress; the info window adapter compares marker ids against it
     * to recognise the long-press menu.
     */
    private Marker mkrLongPress = null;
    private TextView txtDebugMap = null;
    private TextView txtmodelname = null;
    /**
     * Click listener for the Bluetooth icon, toggling the connection status panel through
     * expandnew.
     */
    View.OnClickListener expansion = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            expandnew();
        }
    };
    private LeftSlideMenu leftslidemenu = null;
    private ConnectionResult mConnectionResult = null;
    /**
     * Builds the threat, car finder and route-end callout views for renderView.
     */
    private BalloonCalloutManager callout = null;

    /**
     * Zoom bands handled by updateThreatMarkers. NORMAL, above zoom 10, has one marker per threat.
     * DOTS, above 6 up to 10, has all threats drawn as dots in one bitmap overlay. CONTINENTAL, at
     * 6 or below, has nothing drawn per threat.
     */
    enum ZoomRange {
        NORMAL,
        DOTS,
        CONTINENTAL
    }

    /**
     * Map state variables
     */
    // enum to store whether a route is being displayed
    enum RouteStatus {
        /**
         * NOROUTE after the route is exited or missing, ROUTE after a follow-me click while a
         * static route exists, ROUTEOVERVIEW after a route has been drawn and centred.
         */
        NOROUTE, ROUTE, ROUTEOVERVIEW
    }


    /**
     * Converts dp to pixels with the display density, rounding by adding 0.5 before the int cast.
     * With density 2.0, 59 dp gives 118 + 0.5 = 118.5, truncated to 118; with density 1.5 it gives
     * 88.5 + 0.5 = 89.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

    /**
     * Stores scroll mode in the shared static flag and redraws the follow-me button at once, so
     * buttonsInit must already have run.
     */
    public static void setScrollMode(boolean isScrollable) {
        isScrollableState = isScrollable;
        setFollowMeButtonImage();
    }

    /**
     * Picks the follow-me background from two flags. Scroll mode always wins with bgScrollModeBtn.
     * Otherwise a north-up lock shows bgFollowMeBtn and heading-up shows bgNorthUpLockedBtn.
     */
    private static void setFollowMeButtonImage() {
        if (isScrollableState) {
            imgBtnFollowMe.setBackground(bgScrollModeBtn);
        } else {
            if (isNorthUpLocked) {
                imgBtnFollowMe.setBackground(bgFollowMeBtn);
            } else {
                imgBtnFollowMe.setBackground(bgNorthUpLockedBtn);
            }
        }
    }

    /**
     * Renders a vector drawable into a new ARGB_8888 bitmap at its intrinsic size. setBounds to
     * the full canvas is needed, because a drawable draws into its bounds and has none until they
     * are set.
     */
    private static Bitmap getBitmap(VectorDrawable vectorDrawable) {
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    // Stores the alert display state ("init" or "finish") in the alert preferences
    void initAndFinishAlert(Context context, String state) {
        Utility.getAlertStatePreference(context).edit().putString("ALERT_INITIAL", state).apply();
    }

    /**
     * Forwards to Alertscreens.mute and ignores any exception it throws, so a mute message can
     * never break the receiver.
     */
    public void mute() {
        try {
            Alertscreens.mute();
        } catch (final Exception ignore) {

        }
    }

    /**
     * Toggles lockout of the last active radar alert; a last alert type of 0 means there is
     * nothing to lock, so the press is ignored. ConstantCodes.lockedoutNew, not the alert's own
     * flag, decides the direction. When it is false a lockout request goes out with the locked
     * toast. When true an unlock request goes out with the unlocked toast, and minimizedNew is
     * cleared. The alert's lockedout flag is then flipped and both alert screens redraw their lock
     * state.
     */
    public void lockButtonPress() {
        if (AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType == 0) {
            return; // this would "silently" ignore the press if no new alert
        }
        if (!ConstantCodes.lockedoutNew) {
            if (Logger.isDebug())
                Logger.d("Lockoutcheck", "lockButtonPress  sendLockoutRequest");
            Logger.d("Toast", "TOAST_IMAGE_LOCKED");
            toastAlertAction(1, getResources().getString(R.string.toast_locked));
            RadarService.mRadarService.sendLockoutRequest(false);

        } else {
            if (Logger.isDebug())
                Logger.d("Lockoutcheck", "lockButtonPress  sendUnlockRequest");
            Logger.d("Toast", "TOAST_IMAGE_UNLOCKED");
            toastAlertAction(2, getResources().getString(R.string.toast_unlocked));
            ConstantCodes.minimizedNew = false;
            RadarService.mRadarService.sendUnlockRequest(false);
        }

        AlertDisplayScreenSelector.getLastActiveRadarAlert().lockedout = !AlertDisplayScreenSelector.getLastActiveRadarAlert().lockedout;
        Alertscreens.lockoutUiUpdate();
        CombineAlertScreens.lockoutUiUpdate();
    }

    /**
     * Dispatches the local broadcasts registered in registerMapRefreshMessagesReceiver by action
     * name. The outer catch swallows any exception, so a branch that fails, for instance before
     * the map or alert views exist, only loses that one message. Several alert branches run only
     * while ReusedMethod.getLastActiveScreen returns true.
     */
    private final BroadcastReceiver localBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {


                String action = intent.getAction();

                if (action != null) {
                    if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_DROP.name())) {
                        // The extra holds latitude at index 0 and longitude at index 1.
                        double[] location = intent.getDoubleArrayExtra("GUI_MAP_CAR_FINDER_EXTRA");
                        Logger.d("MapViewActivity", "GUI_MAP_CAR_FINDER_DROP (" + location[0] + ", " + location[1] + ")");

                        // Set the parking location
                        setParkingLocation(location[0], location[1]);
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_ENABLED.name())) {
                        // Places the marker from the stored parking position or, failing that, the
                        // Bluetooth disconnect position.
                        placeCarFinderMarkerFromPreferences();
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_REMOVE.name())) {
                        removeCarFinderMarker();
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_REFRESH_STATIC_ROUTE.name())) {

                        // Without a static route, fall back to NOROUTE and hide the directions view
                        if (!RoutingState.isStaticRouteAvailable()) {
                            routeStatus = RouteStatus.NOROUTE;
                            include_directMsgBox.setVisibility(View.GONE);
                        }
                        // Redraws the route either way. addStaticRouteToMap removes the old
                        // overlays first, so with no route this only clears them.
                        addStaticRouteToMap();
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())
                            || action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())
                            || action.equals(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name())) {
                        //sync with the bluetooth connection status on the map top and alerts ribbon

                        refreshLeftSlideMenuTitle();
                        setBluetoothIcon();




                    } else if (action.equals(ConstantCodes.CobraInternalMessages.BT_UPDATE_BATTERY.name())) {

                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_FAILED.name())
                            || action.equals(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_SUCCESS.name())) {

                        //dismiss the getting directions progress dialog
                        RouteDraw.hideGettingDirectionsDialog();
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_STARTED.name())) {
                        //show the getting directions progress dialog
                        // only while the map is on screen
                        if (isMapOnScreen.get()) {
                            RouteDraw.showGettingDirectionsDialog(MapViewActivity.this);
                        }

                    } else if (action.equals(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name())) {
                        Logger.d("MapViewActivity", "Open the directions address input screen");
                        Intent i = new Intent("AddressSearch");
                        startActivityForResult(i, ConstantCodes.LOCATION_REQUEST_CODE);
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.MUSIC_CONTROLS_REFRESH.name())) {

                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GPS_LOCATION_UPDATE.name())) {

                        Location loc = intent.getParcelableExtra("GPS_LOCATION_EXTRA");
                        Logger.d("MapViewActivity", "GPS_LOCATION_UPDATE " + loc);

                        if (loc != null) {

                            // Fixes at exactly 0 latitude or 0 longitude are treated as unset and
                            // skipped, as is every fix before the map exists.
                            if (map != null && loc.getLatitude() != 0 && loc.getLongitude() != 0) {
                                final Date now = new Date();

                                // limit update rate to 1 per sec
                                if (now.getTime() - lastLocUpdateTime > 1000) {
                                    locationHasChanged(loc);
                                    // The time moves only when a fix is accepted. For fixes 600 ms
                                    // and 1200 ms after an accepted one, the first is dropped and
                                    // the second accepted, since 1200 > 1000.
                                    lastLocUpdateTime = now.getTime();
                                }
                            }
                        }

                        // Runs for every location broadcast. If the proximity marker's threat type
                        // has been switched off in settings, the marker is removed; the empty
                        // branch keeps it while the setting is on.
                        if (bouncemarker != null) {
                            try {
                                ThreatObject threatObject = ((ThreatObject) bouncemarker.getTag());
                                if (ThreatValidation.isThreatSettingOn(threatObject.m_ThreatType, threatObject)) {

                                } else {
                                    bouncemarker.remove();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (action.equals(ConstantCodes.CobraInternalMessages.RADAR_ZONE_CHANGED.name())) {
                        if (ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext())) {
                            Log.e("MapViewActivity", "onReceive: RADAR_ZONE_CHANGED");
                            // The radar zone is shown as a live alert, but only while this is the
                            // active screen.
                            updateUIWithNewRadarZoneTheme(intent);
                        }

                    } else if (action.equals(ConstantCodes.CobraInternalMessages.APP_EXIT.name())) {
                        MapViewActivity.this.finish();
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_DB_UPDATED.name())) {

                        Bundle extra = intent.getExtras();

                        // Needs a current location. The record id from the extras, or 0 without
                        // extras, tells updateThreatMarkers which single marker to replace.
                        Location loc = CobraLocationManager.getInstance().getCurrentLocation();
                        if (loc != null) {
                            int threatId = 0;
                            if (extra != null)
                                threatId = extra.getInt(ConstantCodes.AlertParameters.THREAT_ID.name());

                            updateThreatMarkers(loc.getLatitude(), loc.getLongitude(), threatId);
                        }
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_AREATHREAT_DB_UPDATED.name())) {
                        Log.e("MapViewActivity", "AreaPushThreatquery Result GUI_MAP_AREATHREAT_DB_UPDATED");
                        Bundle extra = intent.getExtras();

                        // Applies the add, update and delete id lists to the markers directly
                        // instead of recomputing the whole visible set. Without a location or
                        // extras nothing happens.
                        Location loc = CobraLocationManager.getInstance().getCurrentLocation();
                        if (loc != null) {
                            if (extra != null) {
                                ArrayList<Integer> mThreatAddList = extra.getIntegerArrayList(ConstantCodes.AlertParameters.THREAT_ADD_LIST.name());
                                ArrayList<Integer> mThreatUpdateList = extra.getIntegerArrayList(ConstantCodes.AlertParameters.THREAT_UPDATE_LIST.name());
                                ArrayList<Integer> mThreatDeleteList = extra.getIntegerArrayList(ConstantCodes.AlertParameters.THREAT_DELETE_LIST.name());
                                updateThreatMarkers(mThreatAddList, mThreatUpdateList, mThreatDeleteList);
                            }

                        }
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_REPORT_DONE.name())) {

                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_CONTENT_UPDATED.name())) {
                        // recreate rebuilds the activity, so all markers and views are made again
                        // from the updated content.
                        MapViewActivity.this.recreate();
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.THREAT_UPDATE.name())) {
                        boolean isVote = intent.getBooleanExtra("user_vote", false);
                        if (isVote) {
                            GPSAlertScreens.setrealclick();
                            Alertscreens.setrealclick();
                        } else {
                            GPSAlertScreens.setfalseclick();
                            Alertscreens.setfalseclick();
                        }
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())) {
                        // When the map stops being available, this screen finishes and the
                        // dashboard opens with the same slide animation used elsewhere.
                        if (CobraApplication.sharedInstance().isMapAvailable.get() == false) {
                            Intent in = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
                            MapViewActivity.this.finish();
                            startActivity(in);
                            MapViewActivity.this.overridePendingTransition(R.anim.rightto, R.anim.left);
                        }
                    } else if (action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.LBA_PROXIMITY_ALERT_ADD.name())) {
                        // The proximity marker is raised only when the proximity ring setting
                        // equals 111 and the threat type's setting is on. The ThreatObject comes
                        // through the binder wrapper in the extras. Without a bundle it stays
                        // null, the setting check throws, and the outer catch ends the message.
                        int proximityAlertRingSetting = PersistentStoreHelper.
                                getNonDetectorSetting(ConstantCodes.NonDetectorSettings.PROXIMITY_RING_SETTING.name());
                        ThreatObject threatObject = null;
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            ObjectWrapperForBinder wrapper = (ObjectWrapperForBinder) bundle.getBinder("object_value");
                            threatObject = (ThreatObject) wrapper.getData();
                        }
                        if (proximityAlertRingSetting == 111) {
                            if (ThreatValidation.isThreatSettingOn(threatObject.m_ThreatType, threatObject)) {
                                BounceLBAToMap(threatObject);
                            }
                        }
                    } else if (action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name())) {
                        if (ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext()))
                        {

                        // Clears the stored circle and the proximity marker. Tag 0 closes the GPS
                        // screen and tag 2 the dual screen, passing 0; with tag 1 the radar alert
                        // is left open.
                        circle = null;
                        stopbounce();
                        if ((int) expand.getTag() == 0) {
                            GPSAlertScreens.finishalert(CobraApplication.getAppContext(), expand);
                            initAndFinishAlert(context, "finish");

                        } else if ((int) expand.getTag() == 2) {
                            CombineAlertScreens.finishalert(CobraApplication.getAppContext(), expand, 0);
                            initAndFinishAlert(context, "finish");
                        }
                        }

                    } else if (action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.SPEED_LIMIT_UPDATE.name())) {
                        speedlimit.refreshspeedlimit(context);
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.PERMISSION_DENIED.name())) {

                    } else if (action.equals(ConstantCodes.CobraInternalMessages.PERMISSION_ASK.name())) {
                        // Asks again only when neither coarse nor fine location is granted.
                        if (!RuntimePermissionHelper.getInstance(MapViewActivity.this).isPermissionAvailable(Manifest.permission.ACCESS_COARSE_LOCATION)
                                && !RuntimePermissionHelper.getInstance(MapViewActivity.this).isPermissionAvailable(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            RuntimePermissionHelper.getInstance(MapViewActivity.this).requestPermissionsIfDenied();
                        }
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.ALERT_UPDATE.name())) {
                        if (ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext())) {
                            Logger.d("alertscreen", " Mapview ALERT_UPDATE");
                            // Sets up the single-alert layout and marks tag 1 so
                            // FINISH_RADAR_ALERT_DISPLAY closes this screen. The intent is saved
                            // so checkAlertState can replay it after a rotation.
                            layoutdec(1);
                            expand.setTag(1);

                            //recent radar alert sent then no need to show shared pin alert
                            isShouldSharedAlertShow = false;


                            Alertscreens.initalert(intent, alert, CobraApplication.getAppContext(), expand, getResources().getConfiguration().orientation);
                            initAndFinishAlert(context, "init");

                            savealertIntent(intent, 1);

                        }

                    } else if (action.equals(ConstantCodes.CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name())) {
                        if (ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext())) {
                            Logger.d("alertscreen", " Mapview FINISH_RADAR_ALERT_DISPLAY");
                            // Shows the speed limit again, which the dual layout hides, and closes
                            // whichever screen matches the tag. Shared live alerts are allowed
                            // again after 2000 ms.
                            speedLayout.setVisibility(View.VISIBLE);
                            if ((int) expand.getTag() == 1) {

                                Alertscreens.finishalert(CobraApplication.getAppContext(), expand);
                                initAndFinishAlert(context, "finish");


                            } else if ((int) expand.getTag() == 2) {
                                CombineAlertScreens.finishalert(CobraApplication.getAppContext(), expand, 1);
                                initAndFinishAlert(context, "finish");
                            }

                            overlapLiveAlertsHandler.postDelayed(overlapLiveAlertsRunnable, 2000);
                        }
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.LBA_DISTANCE_UPDATE.name())) {
                        if (ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext())) {
                            GPSAlertScreens.updateLba(intent);
                        }

                    } else if (action.equals(ConstantCodes.CobraInternalMessages.GPS_ALERT_UPDATE.name())) {
                        if (ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext())) {
                            Logger.d("ALERTBROADCAST", "MAP_GPS_ALERT_UPDATE");
                            // Tag 0 ties this GPS alert to FINISH_LBA_ALERT_DISPLAY, and the
                            // intent is saved under tag 0 for replay.
                            layoutdec(1);
                            expand.setTag(0);
                            GPSAlertScreens.initgpsalert(intent, alert, CobraApplication.getAppContext(), expand, getResources().getConfiguration().orientation);
                            initAndFinishAlert(context, "init");
                            savealertIntent(intent, 0);
                        }
                    } else if (action.equals(ConstantCodes.CobraInternalMessages.DUAL_ALERT_UPDATE.name())) {
                        if (ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext())) {
                            Logger.d("ALERTBROADCAST", "MAP_DUAL_ALERT_UPDATE");

                            // Dual layout with tag 2. Either finish broadcast closes it: the LBA
                            // finish passes 0 to CombineAlertScreens.finishalert and the radar
                            // finish passes 1.
                            layoutdec(2);
                            expand.setTag(2);

                            CombineAlertScreens.initalert(intent, alert, CobraApplication.getAppContext(), expand, getResources().getConfiguration().orientation);
                            initAndFinishAlert(context, "init");

                            savealertIntent(intent, 2);
                        }
                    } else if (action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.LBA_PROXIMITY_ALERT_REMOVE.name())) {
                        stopbounce();
                        Log.e("MapViewActivity", "onReceive: LBA_PROXIMITY_ALERT_REMOVE");
                    } else if (action.equalsIgnoreCase(ConstantCodes.CobraInternalMessages.SET_SPEED_To_ZERO.name())) {
                        ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext());
                    }
                }
            } catch (Exception ignored) {

            }
        }
    };

    /**
     * Hides all four alert containers, portrait and landscape, single and dual, whichever is in
     * use.
     */
    void hidealertviews() {


        dualalert.setVisibility(View.GONE);
        singalalert.setVisibility(View.GONE);
        View land = findViewById(R.id.alertland);
        View dualland = findViewById(R.id.dualalertland);
        land.setVisibility(View.GONE);
        dualland.setVisibility(View.GONE);

    }

    /**
     * Toggles the connection status panel from the Bluetooth icon. When the panel is hidden, the
     * alert views are hidden and the panel opens with the current connection text. When it is
     * shown, it collapses only if no alert container is visible.
     */
    void expandnew() {


        if (expand.getVisibility() != View.VISIBLE) {
            hidealertviews();
            llbtconnectionstatus.setVisibility(View.VISIBLE);
            txtmodelname.setVisibility(View.VISIBLE);
            setheadertext(DetectorData.getConnectionText());
            ViewAnimationUtils.expand(expand);

        } else {
            if (dualalert.getVisibility() != View.VISIBLE && singalalert.getVisibility() != View.VISIBLE && findViewById(R.id.alertland).getVisibility() != View.VISIBLE && findViewById(R.id.dualalertland).getVisibility() != View.VISIBLE) {
                if (expand.getVisibility() == View.VISIBLE) {
                    ViewAnimationUtils.collapse(expand);
                } else {
                    hidealertviews();
                    ViewAnimationUtils.expand(expand);
                }

            }
        }
    }


    /**
     * Shows a custom short toast whose image level is imageLevel: 1 locked, 2 unlocked, 0 from
     * addLBAToMap's reported toast. Any toast still showing is cancelled first so rapid presses do
     * not queue. It is centred and shifted 50 px down.
     */
    void toastAlertAction(int imageLevel, String str) {
	LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	View layout = inflater.inflate(R.layout.toast_alert_action, null, false);

	ImageView actionImage = (ImageView) layout.findViewById(R.id.image);
	actionImage.setImageLevel( imageLevel );
	
	TextView txtToast = (TextView) layout.findViewById(R.id.text);
	txtToast.setText(str);
	
	if( toast != null ) {
	    toast.cancel();
	}
            toast = new Toast(this);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 50);
        toast.show();
    }



    /**
     * Returns true only when Play services report SUCCESS. Any other status shows the library's
     * error dialog and returns false, and an exception also returns false. setoncreate creates no
     * map view when this is false.
     */
    public boolean playServicesConnected() {
	Log.d("MapViewActivity", "servicesConnected entered");

	try {
	    int nStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

	    if (nStatus == ConnectionResult.SUCCESS) {
		Logger.d("MapViewActivity", "Google Play Services are available.");
		return true;
	    }

	    showErrorDialog(nStatus);
	    return false;
	} catch (Exception e) {
	    Logger.d("MapViewActivity", e.getLocalizedMessage());
	    return false;
	}
    }

    public void showErrorDialog(int errorCode) {
	Log.d("MapViewActivity", "showErrorDialog");
	// getErrorDialog can return null for a status it has no dialog for, hence the check below.
	Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, CONNECTION_FAILURE_RESOLUTION_REQUEST);

	if (dialog != null) {
	    dialog.show();
	}
    }

    /**
     * Redoes layout work after a rotation, but only while ReusedMethod.getLastActiveScreen is
     * true. The alert screens reset their layout state and the slide menu is re-shown. AlertHelper
     * then learns the orientation before toggling the action buttons, and checkAlertState replays
     * any alert still marked init. Portrait shows the top bars and refreshes the navigate button;
     * landscape hides the bars. Finally the camera is recentred as a first retrieval.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
	
	super.onConfigurationChanged(newConfig);
	try {
	    if (ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext())) {
		Logger.d("onConfigurationChanged", "Mapview");
		/**
		 * for correcting the action button on orientation change
		 */
		
		resetconfig();
		reinitSlidesIfNecessary();
		
		AlertHelper.setOrientation(this.getResources().getConfiguration().orientation);
		AlertHelper.hideShowMapActionButtonsorientation();
		checkAlertState();	
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		    findViewById(R.id.map_topbar).setVisibility(View.VISIBLE);
		    findViewById(R.id.map_top_graybar).setVisibility(View.VISIBLE);
		    ConstCar.calculatePosDynamic(this, false);
		    appavailable();

		}else{
		    findViewById(R.id.map_topbar).setVisibility(View.GONE);
		    findViewById(R.id.map_top_graybar).setVisibility(View.GONE);
		    ConstCar.calculatePosDynamic(this, true); 
		}
		try {
			showCurrentLocation(false, true);
			} catch (Exception e) {
			    e.printStackTrace();
			}
		Logger.i("MapViewActivity", "onConfigurationChanged");
	    }
	} catch (Exception e) {

	}
    }
  
    void resetconfig(){
    	CombineAlertScreens.onconfigurationchange();
    	Alertscreens.onconfigurationchange();
    	GPSAlertScreens.onconfigurationchange();
    }

    public boolean getFollowMeMode() {
	return isFollowMeMode;
    }

    /**
     * Static so other classes can switch follow-me. Like setScrollMode it redraws the button
     * immediately, so the button must exist.
     */
    public static void setFollowMeMode(boolean followMe) {
	Logger.d("MapViewActivity", "setFollowMeMode" +followMe);
		isFollowMeMode = followMe;
	setFollowMeButtonImage();
    }

    /**
     * The map view needs its own state saved. mapView is null when Play services were missing, and
     * the catch covers that.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
	Logger.i("MapViewActivity", "onSaveInstanceState");
	super.onSaveInstanceState(outState);
	try
	{
		mapView.onSaveInstanceState(outState);
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
    }

    // Applies the added, updated and deleted threat IDs to the threat markers on the map
    private void updateThreatMarkers(final ArrayList<Integer> threatAddList, final ArrayList<Integer> threatUpdateList,
	    final ArrayList<Integer> threatDeleteList) 
	    
	  {
	try
	{
	    Logger.i("MapViewActivity", "CL: updateThreatMarkers!!! ");
	    Logger.i("MapViewActivity", "CL: threatAddList = " + threatAddList);
	    Logger.i("MapViewActivity", "CL: threatIDUpdateList = " + threatUpdateList);
	    Logger.i("MapViewActivity", "CL: threatIDDeleteList = " + threatDeleteList);

	    // The store is queried for the visible bounds and only for threat records, so an id
	    // outside the view or among user-marked threats finds no match and draws nothing.
	    AreaBounds area = getMapBoundingBoxLatLong();

	    List<ThreatObject> ThreatList = ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(area, "threat",
		    null);

	    // Recreated when empty as well as when null; an empty set loses nothing by it.
	    if (viewSet == null || viewSet.isEmpty()) {
		viewSet = new CopyOnWriteArraySet<ThreatObject>();
	    }

	    // For each updated id, the matching viewSet entry's marker, diamond and line are removed.
	    // Then the fresh record is found in the store list and drawn again. Removing from viewSet
	    // inside its own loop is allowed because its iterator walks a snapshot.
	    if (threatUpdateList != null) {
		for (Integer threatID : threatUpdateList) {

		    for (ThreatObject firstThreatObject : viewSet) {
			// While scanning, the proximity marker is removed whenever a scanned threat of its
			// type has that type's setting off.
			if (!ThreatValidation.isThreatSettingOn(firstThreatObject.m_ThreatType, firstThreatObject)) {
			    if (bouncemarker != null) {
				if (((ThreatObject) bouncemarker.getTag()).m_ThreatType == firstThreatObject.m_ThreatType) {
				    bouncemarker.remove();
				}
			    }
			}
			if (threatID == firstThreatObject.m_RecordID) {
			    if (firstThreatObject.m_Marker != null) {
				firstThreatObject.m_Marker.remove();
				firstThreatObject.m_Marker = null;
			    }
			    if (firstThreatObject.m_ThreatDiamond != null) {
				firstThreatObject.m_ThreatDiamond.remove();
				firstThreatObject.m_ThreatDiamond = null;
			    }
			    if(firstThreatObject.m_ThreatLine != null){
				firstThreatObject.m_ThreatLine.remove();
				firstThreatObject.m_ThreatLine = null;
			    }
			    
			    viewSet.remove(firstThreatObject);
			    break;
			}
		    }

		    for (ThreatObject secondThreatObject : ThreatList) {
			if (!ThreatValidation.isThreatSettingOn(secondThreatObject.m_ThreatType, secondThreatObject)) {
			    if (bouncemarker != null) {
				if (((ThreatObject) bouncemarker.getTag()).m_ThreatType == secondThreatObject.m_ThreatType) {
				    bouncemarker.remove();
				}
			    }
			}
			if (threatID == secondThreatObject.m_RecordID) {
			    // Drawing rule, shared with the add list. A setting that is off draws nothing.
			    // Type 66 or above, other than 999, gets a marker plus a chain line through
			    // speedTrap; any other type gets a marker only. For example, type 22 with its
			    // setting on gets addLBAToMap only and type 67 gets both. With the setting off
			    // either gets neither, yet still joins viewSet.
			    if((secondThreatObject.m_ThreatType >65  && secondThreatObject.m_ThreatType!=999) || !ThreatValidation.isThreatSettingOn(secondThreatObject.m_ThreatType, secondThreatObject)){
				if(secondThreatObject.m_ThreatType>=66 && secondThreatObject.m_ThreatType != 999 && ThreatValidation.isThreatSettingOn(secondThreatObject.m_ThreatType, secondThreatObject)){
				  addLBAToMap(secondThreatObject);
				  speedTrap(secondThreatObject);
				}
			    }else{
				  addLBAToMap(secondThreatObject);
			    }
			    viewSet.add(secondThreatObject);
			  
			    break;
			}
		    }

		}
	    }

	    // Same drawing rule for new ids. The match is searched only in the store list, since a new
	    // id is not yet in viewSet.
	    if (threatAddList != null) {
		for (Integer threatID : threatAddList) {
		    for (ThreatObject threatObject : ThreatList) {
			if (!ThreatValidation.isThreatSettingOn(threatObject.m_ThreatType, threatObject)) {
			    if (bouncemarker != null) {
				if (((ThreatObject) bouncemarker.getTag()).m_ThreatType == threatObject.m_ThreatType) {
				    bouncemarker.remove();
				}
			    }
			}
			if (threatID == threatObject.m_RecordID) {
			    if((threatObject.m_ThreatType >65 && threatObject.m_ThreatType !=999) || !ThreatValidation.isThreatSettingOn(threatObject.m_ThreatType, threatObject)){
				if(threatObject.m_ThreatType>=66 && threatObject.m_ThreatType != 999 && ThreatValidation.isThreatSettingOn(threatObject.m_ThreatType, threatObject)){
				speedTrap(threatObject);
				addLBAToMap(threatObject);
				}
			    }else{
				 addLBAToMap(threatObject);
			    }
			    viewSet.add(threatObject);
			    break;
			}
		    }
		}
	    }

	    // For each deleted id, the marker, diamond and line are removed and the entry leaves
	    // viewSet. Any chain polyline stored under that id is removed from the map too.
	    if (threatDeleteList != null && !threatDeleteList.isEmpty()) {
		for (Integer threatID : threatDeleteList) {
		    Logger.d("MapViewActivity", "ThreatID in DeleteSet = " + threatID);
		    for (ThreatObject threatObject : viewSet) {
			if (threatID == threatObject.m_RecordID) {
			    if (threatObject.m_Marker != null) {
				threatObject.m_Marker.remove();
				threatObject.m_Marker = null;
			    }
			    if (threatObject.m_ThreatDiamond != null) {
				threatObject.m_ThreatDiamond.remove();
				threatObject.m_ThreatDiamond = null;
			    }
			   if(threatObject.m_ThreatLine != null){
				threatObject.m_ThreatLine.remove();
				threatObject.m_ThreatLine = null;
			    }
			    viewSet.remove(threatObject);
			    break;
			}
		    }
		    for (Map.Entry<Integer, Polyline> item : polylines.entrySet()) {
			int k = item.getKey();
			Polyline v = item.getValue();
			if (k == threatID) {
			    v.remove();
			}
		    }
		}
	    }

	}catch(Exception ex)
	{
		
	}
    } 

    /**
     * Recomputes the threat display for the camera view according to the zoom level. If the grid
     * area containing the given point has no locally stored threats, only a server area query
     * starts and nothing is drawn on this pass. Above zoom 10 a background task works out which
     * markers to add and remove. Above 6 up to 10 all threats become dots in one ground overlay;
     * at 6 or below only the band is recorded. A non-zero newThreatID names a record whose old
     * marker must be replaced.
     */
    private void updateThreatMarkers(final double point_lat, final double point_lon, final int newThreatID) {
    	// Updates the threat markers around the given position from the local threat store

	Logger.i("MapViewActivity", "updateThreatMarkers " + point_lat + ", " + point_lon);

	/* ASync Thread to add/remove markers to the map */
	try {
	    float zoomLevel = map.getCameraPosition().zoom;
		
	    // Outside the dot band the previous dot overlay is removed first, so it never lingers
	    // under individual markers or at continental zoom.
	    if ( ( zoomLevel < 6.0f ) || ( zoomLevel > 10.0f ) ) {
		if ( highZoomOverlay != null ) {
		    highZoomOverlay.remove();
		    highZoomOverlay = null;
		}
	    }
	    
	    // Get current map view bounds
	    final AreaBounds mapViewBounds = getMapBoundingBoxLatLong();
	    if ( Logger.isDebug() ) {
		Logger.d("MapViewActivity", "Map view bounds in degrees are, SW to NE " + mapViewBounds.south + ", "
			+ mapViewBounds.west + " - " + mapViewBounds.north + ", " + mapViewBounds.east);
	    }

	    // Get all threats and user-marked threats stored in the threat store within the map view bounds
	    final List<ThreatObject> threatList = ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(
		    mapViewBounds, "threat", null /* No specific FeedName */);
	    // User-marked threats join the same list, so both kinds are diffed and drawn together.
	    threatList.addAll(ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(mapViewBounds,
		    "usermarkedthreat", null /* No specific FeedName */));
	    
	    GridCoordinate threatGACoord = ThreatGrid.returnCurrentGAID(point_lat, point_lon);
	    Logger.d("MapViewActivity", "The current grid area is (" + threatGACoord.region.x + ", " + threatGACoord.region.y + ")");
	    boolean fAreThreatsStoredForCurrGA = ThreatStoreDBOpenHelper.getInstance().AreThreatsStoredLocally(threatGACoord);

	    // The stored-data check covers only the grid area around the given point, not the whole
	    // view.
	    if (!fAreThreatsStoredForCurrGA) {
		Logger.d("MapViewActivity", "Threats aren't stored locally so retrieve them from the TLT server.");
		TLTServerHelper.getInstance().AreaQuery(true, threatGACoord, 4);
	    } else {
		Logger.d("MapViewActivity", "Threats are stored locally, recurse one time?");
		Logger.d("MapViewActivity", "Threat cache contains data");
		
		Logger.e("MapViewActivity", "updateThreatMarkers: " + zoomLevel );
		if ( zoomLevel > 10.0f ) {
		    curZoomRange = ZoomRange.NORMAL;
		    
		    // The set arithmetic runs on markerExecutor, one task at a time, so two camera stops
		    // never merge into viewSet together. The map calls then run on the UI thread in
		    // onProgressUpdate. Example: viewSet {A, B} and store {B, C} give keepSet {B},
		    // deleteSet {A} and addSet {C}, and viewSet becomes {B, C}. Matching relies on
		    // ThreatObject equality.
		    new AsyncTask<Void, Void, Void>() {

			private HashSet<ThreatObject> threatSet = null;

			private HashSet<ThreatObject> keepSet = null;
			private HashSet<ThreatObject> deleteSet = null;
			private HashSet<ThreatObject> addSet = null;
			private Marker updatedMarker = null;

			@Override
			protected Void doInBackground(Void... params) {
			    Logger.d("MapViewActivity", "doInBackground" );
			    threatSet = new HashSet<ThreatObject>(threatList);
			    // This is the local cache
			    if (viewSet == null || viewSet.isEmpty()) {
				viewSet = new CopyOnWriteArraySet<ThreatObject>();
			    }
			    // Take the updated threat out of viewSet; its old marker is removed on the UI thread
			    if (newThreatID != 0) {
				for (final ThreatObject threatObj : viewSet) {
				    if (newThreatID == threatObj.m_RecordID) {
					updatedMarker = threatObj.m_Marker;
					viewSet.remove(threatObj);
					break;
				    }
				}
			    }

			    // Keep threats that are both on the map and in the store
			    keepSet = new HashSet<ThreatObject>(threatSet);
			    keepSet.retainAll(viewSet);

			    // Delete markers which are nolonger nearby
			    deleteSet = new HashSet<ThreatObject>(viewSet);
			    deleteSet.removeAll(keepSet);

			    // Add those that are nearby but don't exist on the map yet
			    addSet = new HashSet<ThreatObject>(threatSet);
			    addSet.removeAll(keepSet);

			    if (Logger.isDebug()) {
				Logger.d("Markersetvalues", "keepSet-->" + keepSet.size() + "deleteSet-->" + deleteSet.size()
					+ "addSet-->" + addSet.size());
			    }
			    // Merge the changes to the viewSet
			    viewSet.removeAll(deleteSet);
			    viewSet.addAll(addSet);

			    // Hands the map work to the UI thread, where Google Map objects must be changed;
			    // onPostExecute is not used.
			    publishProgress();

			    return null;
			}

			@Override
			protected void onProgressUpdate(Void... values) {
			    Logger.d("MapViewActivity", "onProgressUpdate");

			    // Remove the previous version of the updated marker from the map view
			    if (updatedMarker != null) {
				try {
				    // The replaced marker's rotation is kept in lastBearing before it is removed.
				    lastBearing = updatedMarker.getRotation();
				    updatedMarker.remove();
				    updatedMarker = null;
				} catch (Exception ex) {
				}
			    }

			    // 1. Delete the markers not required
			    for (final ThreatObject threatObj : deleteSet) {
				if (threatObj.m_Marker != null) {
				    threatObj.m_Marker.remove();
				    threatObj.m_Marker = null;
				}
				if (threatObj.m_ThreatDiamond != null) {
				    threatObj.m_ThreatDiamond.remove();
				    threatObj.m_ThreatDiamond = null;
				}
				if (threatObj.m_ThreatLine != null) {
				    threatObj.m_ThreatLine.remove();
				    threatObj.m_ThreatLine = null;
				}
			    }

			    // 2. Add new markers 
			    for (final ThreatObject threatObj : addSet) {
				// Since above 80 implies above 65, the test is: type above 80 other than 999, or
				// setting off. Type 69 gets a marker either way. A type above 80 with its setting
				// on gets only speedTrap's chain line, and other types with their setting off get
				// nothing. Everything else, such as type 67 with its setting on, goes through
				// addLBAToMap.
				if((threatObj.m_ThreatType > 65 && threatObj.m_ThreatType >80 && threatObj.m_ThreatType!=999)
					|| !ThreatValidation.isThreatSettingOn(threatObj.m_ThreatType, threatObj)){
					if(threatObj.m_ThreatType ==69 ){
					      addLBAToMap(threatObj);
					
					}
				      else
					if(threatObj.m_ThreatType >= 66 && threatObj.m_ThreatType!=999 && ThreatValidation.isThreatSettingOn(threatObj.m_ThreatType, threatObj)){
					      speedTrap(threatObj);
					}
					  
					}else {
					    addLBAToMap(threatObj);
					}
			    }
			}
		    }.executeOnExecutor(markerExecutor);
		} else if ( zoomLevel > 6.0f ) {
		    
		    Logger.d( "MapViewActivity", "High zoom level" );
		    
		    // map.clear removes every marker, line and overlay, so it runs only on entering the
		    // dot band. viewSet is emptied because its markers are gone, and the user marker, car
		    // finder and static route are put back.
		    if ( curZoomRange != ZoomRange.DOTS ) {
			// Remove all markers etc.
			map.clear();
			
			if ( viewSet != null ) {
			    viewSet.clear();
			}
			
			// Add current location marker
			Location curLocation = CobraLocationManager.getInstance().getCurrentLocation();
			if (curLocation != null) {
			userLocationMarker = map.addMarker(new MarkerOptions().icon(m_blueBall).flat(true)
				.position(new LatLng(curLocation.getLatitude(), curLocation.getLongitude())).anchor(0.5f, 0.5f).visible(true));
			userLocationMarker.setRotation(lastBearing);	
			}
			// Nulled because clear removed the marker, so addCarFinderMarker creates a new one at
			// carFinderPosition instead of moving the removed one.
			carFinderSpot = null;
		        if (RoutingState.isAutoCarFinderEnabled() && RoutingState.isCarFinderDropped()) {
		            Logger.d("MapViewActivity","Restoring car finder");
		            addCarFinderMarker(carFinderPosition);
		        }
			
			// Add the static route to map
			Logger.d("MapViewActivity", "Restoring the static route");
			addStaticRouteToMap();
		    }
		    
		    curZoomRange = ZoomRange.DOTS;
		    
		    
		    // The view size is read here on the UI thread and captured for the background task.
		    final int viewWidth = mapView.getWidth();
		    final int viewHeight = mapView.getHeight();

		    Logger.d( "MapViewActivity", "Map view dimensions in pixels are " + viewWidth + " by " + viewHeight );
		    
		    // Draws on a pool thread into an off-screen bitmap; only swapping the overlay happens
		    // on the UI thread.
		    new AsyncTask<Void, Void, Void>() {

			Bitmap bm = null;
			
			@Override
			protected Void doInBackground(Void... params) {

			    Logger.d( "MapViewActivity", "doInBackground" );
			    
			    bm = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			    Logger.d( "MapViewActivity", "Created bitmap dimensions are " + bm.getWidth() + " by " + bm.getHeight() );

			    bm.eraseColor(Color.TRANSPARENT);

			    Canvas canvas = new Canvas(bm);
			    Logger.d( "MapViewActivity", "Canvas dimensions are " + canvas.getWidth() + " by " + canvas.getHeight() );
			    
			    double mapWidth = mapViewBounds.getWidthInDegrees();
			    double mapHeight = mapViewBounds.getHeightInDegrees();
			    Logger.d( "MapViewActivity", "Map dimensions in degrees are " + mapWidth + " by " + mapHeight );
			    
			    // Pixels per degree on each axis. Example: 1080 px over 0.5 degrees of longitude
			    // gives 2160 px per degree, so a threat 0.1 degrees east of the west edge lands at
			    // x = 216.
			    float widthRatio = (float)( viewWidth / mapWidth );
			    float heightRatio = (float)( viewHeight / mapHeight );
			    Logger.d( "MapViewActivity", "Scaling ratios are width " + widthRatio + " and height " + heightRatio );
			    
			    //
			    // Flip the canvas otherwise the image in the canvas will be upside down
			    //
			    
			    canvas.translate(0, canvas.getHeight());
			    canvas.scale(1, -1);
			    
			    //
			    // Draw the icons
			    //
			    
			    Logger.d( "MapViewActivity", "Threats in threatList " + threatList.size());
			    
			    for (final ThreatObject threatObj : threatList) {

				// Skips threats whose setting is off, except types above 80, which are drawn
				// regardless.
				if ( !ThreatValidation.isThreatSettingOn(threatObj.m_ThreatType, threatObj) 
					&& !( threatObj.m_ThreatType > 65 && threatObj.m_ThreatType > 80 ) ) {
				    continue;
				}
				
				LatLng threatLatLng = threatObj.getPosition();

				double widthDegrees = threatLatLng.longitude - mapViewBounds.west;
				// The offset from the south edge becomes pixels up from the bottom, which the
				// flipped canvas makes correct: 0.1 degrees at 4800 px per degree gives y = 480
				// from the bottom.
				double heightDegrees = threatLatLng.latitude - mapViewBounds.south;
				float pixelX = (float)( widthDegrees * widthRatio );
				float pixelY = (float)( heightDegrees * heightRatio );

				// Draw each marker on the canvas
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL);
				// An m_c1 of 1 draws a red dot; any other value draws yellow.
				if (threatObj.m_c1 == 1) {
					canvas.drawBitmap(ReusedMethod.getBitmapFromVectorDrawable(mainApp,R.drawable.ic_map_marker_dot_red), pixelX, pixelY, paint);
				}
				else{
					canvas.drawBitmap(ReusedMethod.getBitmapFromVectorDrawable(mainApp,R.drawable.ic_map_marker_dot_yellow), pixelX, pixelY, paint);
				}
			    }
			    
			    publishProgress();
			    
			    return null;
			}

			@Override
			protected void onProgressUpdate(Void... values) {

			    Logger.d( "MapViewActivity", "onProgressUpdate" );
			    
			    // An empty list removes the overlay rather than adding an empty bitmap. Otherwise
			    // the old overlay is swapped for a new one stretched over the same bounds the
			    // pixels were computed from.
			    if (threatList.isEmpty()) {
				
				Logger.d( "MapViewActivity", "No threats, removing dot overlay" );
				
				if (highZoomOverlay != null) {
				    highZoomOverlay.remove();
				    highZoomOverlay = null;
				}
				
			    } else {

				// Put the canvas bitmap onto the map
				BitmapDescriptor threatBalls = BitmapDescriptorFactory.fromBitmap(bm);
				if (highZoomOverlay != null) {
				    highZoomOverlay.remove();
				}

				Logger.d( "MapViewActivity", "Creating new ground overlay" );

				GroundOverlayOptions options = new GroundOverlayOptions();
				options = options.image(threatBalls).positionFromBounds(mapViewBounds.getLatLngBounds());
				
				highZoomOverlay = map.addGroundOverlay(options);
			    }
			}
		    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
		    curZoomRange = ZoomRange.CONTINENTAL;
		}
	    }
	} catch (Exception ex) {

	}
    }



/**
 * Adds the normal map marker for one threat. The icon depends on the type and, for most types, on
 * m_c1: 1 gives the plain variant, anything else the Yellow one. Types 66 to 69 first ask
 * chainIcon how to appear and draw their chain line at once. The marker is added only above zoom
 * 10; at 6 or below overLayIcon draws a dot instead, and in between nothing is drawn. m_Marker is
 * set so later updates can remove it.
 */
private void addLBAToMap(ThreatObject object) {
    float anchorV = 1.0f;
    try{

        String infoWdwTitle = null;
        // One-shot toast: the flag is cleared here, so only the first marker added after it was
        // set shows the reported toast.
        if(ConstantCodes.MUTE_LONG_PRESSED_TOAST_DISPLAY == true) {
            Logger.eS("MuteReported", "addLBAToMap");
            ConstantCodes.MUTE_LONG_PRESSED_TOAST_DISPLAY = false;
            toastAlertAction(0, getString(R.string.toast_reported));
        }

        // Types without a case keep this default icon.
        BitmapDescriptor lba_markerImage = m_RLCameraDrawable; // default marker image
        LatLng pos = new LatLng(object.m_ThreatVector.startLatitude, object.m_ThreatVector.startLongitude);

        Logger.d("ADD_LBA",object.m_ThreatType+"---pos:"+pos);

        Logger.d("C1_TAG",object.m_c1+"");
        int oc1 = object.m_c1;

        switch (object.m_ThreatType) {
            case 1:
            case 2:
            case 3:
            case 16:
            case 24:
            {
                lba_markerImage= oc1 == 1 ? m_RLCameraDrawable: m_RLCameraDrawableYellow;
                infoWdwTitle = mainApp.getString(R.string.gps_alert_red_light_camera);

                Logger.d("ADD_LBA","case : THREAT_CAMERA_GATSO1---infoWdwTitle:"+infoWdwTitle);
            } break;
            case 15: {
                lba_markerImage = oc1 == 1 ? m_RedAndSpeedCameraDrawable : m_RedAndSpeedCameraDrawableYellow;
                infoWdwTitle = mainApp.getString(R.string.speed_and_red_light_camera);
            } break;
            case 22:{
               lba_markerImage =oc1 == 1 ? m_SpeedCameraDrawable :  m_SpeedCameraDrawableYellow;
                infoWdwTitle = mainApp.getString(R.string.gps_alert_speed_camera);
                Logger.d("ADD_LBA","case : THREAT_CAMERA_SPEED_AND_RED_LIGHT15-THREAT_CAMERA_SPEED:22---infoWdwTitle:"+infoWdwTitle);
            } break;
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
            {
                lba_markerImage = m_CautionAreaDrawable;
                infoWdwTitle = mainApp.getString(R.string.gps_alert_caution_area);
                Logger.d("ADD_LBA","case : THREAT_CAUTION_AREA27---infoWdwTitle:"+infoWdwTitle);
            } break;
            case 29:
            case 30:
            {
                lba_markerImage = m_AirPetrolDrawable;
                infoWdwTitle = mainApp.getString(R.string.gps_alert_air_petrol);
                Logger.d("ADD_LBA","case : THREAT_AIRCRAFT_START29---infoWdwTitle:"+infoWdwTitle);
            } break;
            case 31:
            case 32:
            {
                lba_markerImage = oc1 == 1 ? m_AvgSpeedZoneDrawable : m_AvgSpeedZoneDrawableYellow;
                infoWdwTitle = mainApp.getString(R.string.gps_alert_avg_speed_zone);
                Logger.d("ADD_LBA","case : THREAT_AVG_SPEED_ZONE_END32---infoWdwTitle:"+infoWdwTitle);
            } break;

            case 10:
            case 11:
            case 13:
            case 28:
            {
                lba_markerImage =  oc1 == 1 ?m_SpeedTrapDrawable: m_SpeedTrapDrawableYellow;
                Logger.d("ADD_LBA","case : THREAT_SPEED_TRAP28---infoWdwTitle:"+null);
            } break;

            case 64:
            {
                // user reported threats, told apart by their qualifiers
                if(object.m_ThreatQualifier1 == 1){
                    // Qualifier1 picks the kind and, for 1 and 2, qualifier2 picks the variant.
                    // Qualifier1 1 with qualifier2 other than 0, 1 or 2 keeps the default icon and
                    // no title, as does qualifier1 2 with qualifier2 outside 1 to 3.
                    if(object.m_ThreatQualifier2 == 1 || object.m_ThreatQualifier2 == 0) {

                        lba_markerImage = oc1 == 1 ? m_UserReportedStationaryCopDrawable :m_StationaryCopDrawableYellow;
                        infoWdwTitle = mainApp.getString(R.string.gps_alert_stationary_cop);
                    }
                    else if(object.m_ThreatQualifier2 == 2){

                        lba_markerImage = oc1 == 1 ? m_UserReportedMovingCopDrawable :m_MovingCopDrawableYellow;
                        infoWdwTitle = mainApp.getString(R.string.gps_alert_moving_cop);
                    }
                }

                else if(object.m_ThreatQualifier1 == 3) {
                    lba_markerImage = m_UserReportedCautionAreaDrawable;
                    infoWdwTitle = mainApp.getString(R.string.gps_alert_caution_area);
                }
                else if(object.m_ThreatQualifier1 == 2) {

                    if(object.m_ThreatQualifier2 == 1) {

                        lba_markerImage = oc1 == 1 ? m_UserReportedRedLightDrawable : m_UserReportedRedLightDrawableYellow;
                        infoWdwTitle = mainApp.getString(R.string.gps_alert_red_light_camera);
                    }
                    else if(object.m_ThreatQualifier2 == 2) {

                        lba_markerImage = oc1 == 1 ? m_UserReportedSpeedCameraDrawable : m_UserReportedSpeedCameraDrawableYellow;
                        infoWdwTitle = mainApp.getString(R.string.gps_alert_speed_camera);

                    }
                    else if(object.m_ThreatQualifier2 == 3) {

                        lba_markerImage = oc1 == 1 ? m_UserReportedMobileCameraDrawable : m_UserReportedMobileCameraDrawableYellow;
                        infoWdwTitle = mainApp.getString(R.string.gps_alert_mobile_camera);
                    }
                }
                else if(object.m_ThreatQualifier1 == 5) {
                    lba_markerImage = m_UserReportedCarAccidentDrawable;
                    infoWdwTitle = mainApp.getString(R.string.gps_alert_accident);
                }
                else if(object.m_ThreatQualifier1 == 8) {
                    lba_markerImage = m_UserReportedDetourDrawable;
                    infoWdwTitle = mainApp.getString(R.string.gps_alert_detour);
                }
                else if(object.m_ThreatQualifier1 == 6) {
                    lba_markerImage = m_UserReportedWorkZoneDrawable;
                    infoWdwTitle = mainApp.getString(R.string.gps_alert_work_zone);
                }
                else if(object.m_ThreatQualifier1 == 7) {
                    lba_markerImage = m_UserReportedCautionAreaDrawable;
                    infoWdwTitle = mainApp.getString(R.string.gps_alert_road_hazard);
                }
                else if(object.m_ThreatQualifier1 == 4)
                {
                    lba_markerImage = m_UserReportedTrafficDrawable;
                    infoWdwTitle = mainApp.getString(R.string.gps_alert_traffic_jam);
                }
                else {
                    lba_markerImage = m_UserReportedCautionAreaDrawable;
                    infoWdwTitle = mainApp.getString(R.string.User_Reported).toUpperCase();
                }
                Logger.d("ADD_LBA","case : THREAT_MANUAL64"+"m_ThreatQualifier1"+object.m_ThreatQualifier1+"m_ThreatQualifier2"+object.m_ThreatQualifier2+"---infoWdwTitle:"+infoWdwTitle);
            } break;
            case 66:
            case 67:
            case 68: {
                // chainIcon returns 0 for an hs outside 1 to 4; that matches none of the tests
                // below, so the default icon stays. The chain line is drawn before the return for
                // 2, so such a threat shows only its line.
                int temp = chainIcon(object);
                addSpeedTrapToMap(object);
                // 2: no marker of its own
                if(temp == 2) {
                    return;
                }
                // 6: dot icon, anchored at its centre
                if(temp == 6) {
                    anchorV = 0.5f;
                    lba_markerImage = m_Livealert_dot;
                }
                // 5: red icon, 7: yellow icon
                if(temp == 5) {
                    lba_markerImage = m_RadarDrawable;
                }
                if(temp == 7) {
                    lba_markerImage = m_RadarDrawableYellow;
                }

                // Qualifier1 4 repeats the choice with laser icons in place of radar ones. Calling
                // chainIcon and addSpeedTrapToMap again gives the same result, and chainPlotToMap
                // replaces the line stored under this id.
                if (object.m_ThreatQualifier1 == 4) {
                    temp = chainIcon(object);
                    addSpeedTrapToMap(object);
                    if(temp == 2) {
                        return;
                    }
                    if(temp == 6) {
                        anchorV = 0.5f;
                        lba_markerImage = m_Livealert_dot;
                    }
                    if(temp == 5) {
                        lba_markerImage = m_LaserDrawable;
                    }
                    if(temp == 7) {
                        lba_markerImage = m_LaserDrawableYellow;
                    }
                }


            } break;
            case 69: {
                int temp = chainIcon(object);
                addSpeedTrapToMap(object);
                if(temp == 2) {
                    return;
                }
                if(temp == 6) {
                    anchorV = 0.5f;
                    lba_markerImage = m_Livealert_dot;
                }
                if(temp == 5) {
                    lba_markerImage = m_LaserDrawable;
                }
                if(temp == 7) {
                    lba_markerImage = m_LaserDrawableYellow;
                }
            } break;
            default:
                infoWdwTitle = null;
                break;
        }
        MarkerOptions marker = new MarkerOptions()
                .icon(lba_markerImage)
                .zIndex(1.0f)
                .position(pos);
        // An x anchor of 0.5 centres the icon horizontally. A y anchor of 1.0 puts its bottom edge
        // on the position; 0.5 for the dot icon puts the dot's centre there.
        marker.anchor(0.5f,anchorV);
        float zoom = map.getCameraPosition().zoom;
        if(zoom>10){
        Logger.d("MapViewActivity","Adding marker type " + object.m_ThreatType +" at (" + pos.latitude +", "+ pos.longitude+")");
        // Threats with ls 2 get a JSON tag holding type, position and record id on their marker;
        // all others get no tag.
        if(object.ls == 2) {
            JSONObject myJSON = new JSONObject();
            try {
                myJSON.put("ttype", object.m_ThreatType);
                myJSON.put("latitude", object.m_ThreatVector.startLatitude);
                myJSON.put("longitude", object.m_ThreatVector.startLongitude);
                myJSON.put("id", object.m_RecordID);
            } catch (Exception e) {e.printStackTrace();}
            object.m_Marker = map.addMarker(marker);
            object.m_Marker.setTag(myJSON);
            if (ExternalParameter.automation == true) object.m_Marker.setTitle(infoWdwTitle);
        } else {
            object.m_Marker = map.addMarker(marker);
            if (ExternalParameter.automation == true) object.m_Marker.setTitle(infoWdwTitle);
        }
        }
        else if(zoom <=6){

            overLayIcon(object);
        }
    } catch (Exception e){}
}
    /**
     * Maps the threat's hs value to a display code for addLBAToMap. hs 1 or 3 gives 6, the dot
     * icon; hs 4 gives 5 when m_c1 is 1 and 7 otherwise; hs 2 gives 2, no marker; any other hs
     * gives 0.
     */
    int chainIcon(ThreatObject object){
        if(object.hs == 1 || object.hs == 3){
            return 6;
        }

        else  if(object.hs == 4) {
            if(object.m_c1 ==1) {
                return 5;
            }
            else {
                return 7;
            }
        } else if(object.hs == 2){

            return  2;
        }
        return 0;
    }


	/**
	 * Shows the proximity marker for one threat, using the proximity icon set with the same type
	 * and m_c1 rules as addLBAToMap. Only one exists at a time: it replaces bouncemarker, sits at
	 * zIndex 2 above normal markers at 1, and is shared with AlertHelper. Above zoom 10 it is
	 * placed; at 6 or below it is removed and overLayIcon draws a dot; in between nothing changes.
	 * Nothing happens while the type's setting is off.
	 */
	private void BounceLBAToMap(ThreatObject lba)
	{
		try
		{


			BitmapDescriptor mCurrentMapMarker = m_Proximity_RLCameraDrawable;
			/**
			 * Position of the threat's start point, used for the marker.
			 */
			LatLng currentMapMarkerPos = new LatLng(lba.m_ThreatVector.startLatitude,
					lba.m_ThreatVector.startLongitude);
			Logger.d("ADD_LBA",lba.m_ThreatType + "---pos:"+currentMapMarkerPos);
			Logger.d("C1_TAG","" + lba.m_c1);
			String infoWdwTitle = null;
			// channel 1 selects the normal icon, anything else the yellow one
			int channel1 = lba.m_c1;

			switch (lba.m_ThreatType)
			{
				case 1:
				case 2:
				case 3:
				case 16:
				case 24:
					mCurrentMapMarker = (channel1==1)?m_Proximity_RLCameraDrawable:m_Proximity_RLCameraDrawableYellow;
					Logger.d("ADD_LBA","case : THREAT_CAMERA_GATSO1"+"---infoWdwTitle:"+mainApp.getString(R.string.gps_alert_red_light_camera));
					break;


				case 10:
				case 11:
				case 13:
				case 28:
					mCurrentMapMarker = (channel1==1)?m_Proximity_SpeedTrapDrawable:
							m_Proximity_SpeedTrapDrawableYellow;
					Logger.d("ADD_LBA","case : THREAT_SPEED_TRAP28"+"---infoWdwTitle:");
					break;


				case 64:
					if ( lba.m_ThreatQualifier1==1 )
					{
						if ( lba.m_ThreatQualifier2==1 || lba.m_ThreatQualifier2==0 )
						{
							mCurrentMapMarker = (channel1==1)?m_Proximity_UserReportedStationaryCopDrawable:
									m_Proximity_StationaryCopDrawableYellow;
							infoWdwTitle = mainApp.getString(R.string.gps_alert_stationary_cop);
						} else
						if ( lba.m_ThreatQualifier2==2 )
						{
							mCurrentMapMarker = (channel1==1)?m_Proximity_UserReportedMovingCopDrawable:
									m_Proximity_MovingCopDrawableYellow;
							infoWdwTitle = mainApp.getString(R.string.gps_alert_moving_cop);
						}
					} else
					if ( lba.m_ThreatQualifier1==3 )
					{
						mCurrentMapMarker = m_Proximity_UserReportedCautionAreaDrawable;
						infoWdwTitle = mainApp.getString(R.string.gps_alert_caution_area);
					} else
					if ( lba.m_ThreatQualifier1==2 )
					{
						if ( lba.m_ThreatQualifier2==1 )
						{
							mCurrentMapMarker = (channel1==1)?m_Proximity_UserReportedRedLightDrawable:
									m_Proximity_UserReportedRedLightDrawableYellow;
							infoWdwTitle = mainApp.getString(R.string.gps_alert_red_light_camera);
						} else
						if ( lba.m_ThreatQualifier2==2 )
						{
							mCurrentMapMarker = (channel1==1)?m_Proximity_UserReportedSpeedCameraDrawable:
									m_Proximity_UserReportedSpeedCameraDrawableYellow;
							infoWdwTitle = mainApp.getString(R.string.gps_alert_speed_camera);
						} else if ( lba.m_ThreatQualifier2==3 ) {
							mCurrentMapMarker = (channel1==1)?m_Proximity_UserReportedMobileCameraDrawable:
									m_Proximity_UserReportedMobileCameraDrawableYellow;
							infoWdwTitle = mainApp.getString(R.string.gps_alert_mobile_camera);
						}
					} else
					if ( lba.m_ThreatQualifier1==5 )
					{
						mCurrentMapMarker = m_Proximity_UserReportedCarAccidentDrawable;
						infoWdwTitle = mainApp.getString(R.string.gps_alert_accident);
					} else
					if ( lba.m_ThreatQualifier1==8 )
					{
						mCurrentMapMarker = m_Proximity_UserReportedDetourDrawable;
						infoWdwTitle = mainApp.getString(R.string.gps_alert_detour);
					} else
					if ( lba.m_ThreatQualifier1==6 )
					{
						mCurrentMapMarker = m_Proximity_UserReportedWorkZoneDrawable;
						infoWdwTitle = mainApp.getString(R.string.gps_alert_work_zone);
					} else
					if ( lba.m_ThreatQualifier1==7 )
					{
						mCurrentMapMarker = m_Proximity_UserReportedCautionAreaDrawable;
						infoWdwTitle = mainApp.getString(R.string.gps_alert_road_hazard);
					} else
					if ( lba.m_ThreatQualifier1==4 )
					{
						mCurrentMapMarker = m_Proximity_UserReportedTrafficDrawable;
						infoWdwTitle = mainApp.getString(R.string.gps_alert_traffic_jam);
					} else
					{
						mCurrentMapMarker = m_Proximity_UserReportedCautionAreaDrawable;
						infoWdwTitle = mainApp.getString(R.string.User_Reported).toUpperCase();
					}
					Logger.d("ADD_LBA","case : THREAT_MANUAL64m_ThreatQualifier1"+lba.m_ThreatQualifier1+"m_ThreatQualifier2"
							+lba.m_ThreatQualifier2+"---infoWdwTitle:"+infoWdwTitle);
					break;

				case 15:
				case 22:
					// The outer choice is by m_c1, the inner by type. Type 15 with m_c1 of 1 gets
					// the plain red-and-speed icon; type 22 with m_c1 of 2 gets the Yellow speed
					// camera icon.
					mCurrentMapMarker = (channel1==1)?((lba.m_ThreatType==15)?  m_Proximity_RedAndSpeedCameraDrawable:m_Proximity_SpeedCameraDrawable):
							((lba.m_ThreatType==15)?  m_Proximity_RedAndSpeedCameraDrawableYellow:m_Proximity_SpeedCameraDrawableYellow);

					infoWdwTitle = (lba.m_ThreatType==15)?
							mainApp.getString(R.string.speed_and_red_light_camera):
							mainApp.getString(R.string.gps_alert_speed_camera);
					Logger.d("ADD_LBA","case : THREAT_CAMERA_SPEED_AND_RED_LIGHT15-THREAT_CAMERA_SPEED:22"+"---infoWdwTitle:"+infoWdwTitle);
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
					mCurrentMapMarker = m_Proximity_CautionAreaDrawable;
					infoWdwTitle = mainApp.getString(R.string.gps_alert_caution_area);
					Logger.d("ADD_LBA","case : THREAT_CAUTION_AREA27"+"---infoWdwTitle:"+infoWdwTitle);
					break;


				case 66:
				case 67:
				case 68:
					mCurrentMapMarker = (channel1==1)?m_Proximity_RadarDrawable:
							m_Proximity_RadarDrawableYellow;
					// qualifier 4 marks a laser source
					if ( lba.m_ThreatQualifier1 == 4 )
					{
						mCurrentMapMarker = (channel1==1)?m_Proximity_LaserDrawable:
								m_Proximity_LaserDrawableYellow;
					}
					break;


				case 69:
					mCurrentMapMarker = (channel1==1)?m_Proximity_LaserDrawable:
							m_Proximity_LaserDrawableYellow;
					break;


				case 31:
				case 32:
					mCurrentMapMarker = (channel1==1)?m_Proximity_AvgSpeedZoneDrawable:
							m_Proximity_AvgSpeedZoneDrawableYellow;
					infoWdwTitle = mainApp.getString(R.string.gps_alert_avg_speed_zone);
					Logger.d("ADD_LBA","case : THREAT_AVG_SPEED_ZONE_END32"+"---infoWdwTitle:"+infoWdwTitle);
					break;


				case 29:
				case 30:
					mCurrentMapMarker = m_Proximity_AirPetrolDrawable;
					infoWdwTitle = mainApp.getString(R.string.gps_alert_air_petrol);
					Logger.d("ADD_LBA","case : THREAT_AIRCRAFT_START29"+"---infoWdwTitle:"+infoWdwTitle);
					break;

				default:
					break;
			}


			if(ThreatValidation.isThreatSettingOn(lba.m_ThreatType, lba)) {

				MarkerOptions aMarkerOptions = new MarkerOptions()
						.icon(mCurrentMapMarker)
						.zIndex(2.0f)
						.position(currentMapMarkerPos);
				aMarkerOptions.anchor(0.5f, 1.0f);  // anchor at the bottom centre of the icon

				// Checked only here because the icon choice above does not touch the map; without
				// the map no marker can be added.
				if (null == map) {
					return;
				}

				float zoomlevel = map.getCameraPosition().zoom;

				if (zoomlevel > 10) {
					Logger.d("MapViewActivity", "Adding marker type " + lba.m_ThreatType + " at (" + currentMapMarkerPos.latitude + ", " + currentMapMarkerPos.longitude + ")");

					// A threat at the same latitude and longitude as the current bounce marker is
					// taken as already shown. This keeps the marker from being removed and re-added
					// on every update.
					if (bouncemarker != null &&
							((bouncemarker.getPosition().latitude == currentMapMarkerPos.latitude) &&
									(bouncemarker.getPosition().longitude == currentMapMarkerPos.longitude))) {
						// Same position as the current proximity marker means it is already shown,
						// so it is neither removed nor re-added.
						return;
					}
					if (bouncemarker != null) {
						bouncemarker.remove();
					}
					bouncemarker = map.addMarker(aMarkerOptions);
					bouncemarker.setTag(lba);

			        AlertHelper.setBouncemarker(bouncemarker);

			    } else if(zoomlevel<=6){
            	if(bouncemarker!=null) {
					bouncemarker.remove();
				}
            	overLayIcon(lba);
			}
		}
	}catch (Exception e)
		{

		}
	}

	/**
	 * Removes the proximity marker and tells AlertHelper it is gone by passing it the now-null
	 * field.
	 */
	void stopbounce() {
		// Remove last icon-threat marker
		if (null != bouncemarker) {
			bouncemarker.remove();
			bouncemarker = null;
			AlertHelper.setBouncemarker(bouncemarker);
		}
	}

	/**
	 * Draws one 6 px radius dot for the threat into a transparent bitmap the size of the map view.
	 * The position becomes pixels the same way as in the dot band of updateThreatMarkers. The
	 * colour goes by type: 64 green, 67 blue, 68 red, other types of 66 or more yellow, and the
	 * rest red. Types 66, 67 and 68 are drawn only when the subscription conditions hold.
	 */
	void overLayIcon(ThreatObject lba){
		AreaBounds aabb = getMapBoundingBoxLatLong();

		int mapWidth = mapView.getWidth();
		int mapHeight = mapView.getHeight();
		SubscriptionCondition subscriptionCondition = new SubscriptionCondition();
		boolean subscription = subscriptionCondition.subscriptionConditions();


		Bitmap mSnapImage = Bitmap.createBitmap(mapWidth, mapHeight, Bitmap.Config.ARGB_8888);
		Logger.d("MapViewActivity", "Created bitmap dimensions are " + mSnapImage.getWidth() + " by " + mSnapImage.getHeight());
		mSnapImage.eraseColor(0);    //  0 = transparent
		Canvas canvas = new Canvas(mSnapImage);
		Logger.d("MapViewActivity", "Canvas dimensions are " + canvas.getWidth() + " by " + canvas.getHeight());
		double boundingBoxWidthInDegrees = aabb.getWidthInDegrees();
		double boundingBoxHeightInDegrees = aabb.getHeightInDegrees();
		Logger.d("MapViewActivity", "Map dimensions in degrees are " + boundingBoxWidthInDegrees +
				" by " + boundingBoxHeightInDegrees);
		float scalingWidth = (float) (mapWidth / boundingBoxWidthInDegrees);
		float scalingHeight = (float) (mapHeight / boundingBoxHeightInDegrees);
		Logger.d("MapViewActivity","Scaling ratios are width " + scalingWidth + " and height " + scalingHeight);

		canvas.translate(0, canvas.getHeight());    // Move origin to left bottom corner.
		canvas.scale((float) 1.0, (float) -1.0);    // Reflect so origin is at bottom left



		LatLng touchLocationInLatLong = lba.getPosition();

		double offsetLongitude = touchLocationInLatLong.longitude - aabb.west;
		double offsetLatitude = touchLocationInLatLong.latitude - aabb.south;
		// Example: with 1080 px spanning 0.5 degrees, a threat 0.25 degrees east of the west edge
		// gets x = 540, the middle of the view.
		float touchCircleX = (float) (offsetLongitude * scalingWidth);
		float touchCircleY = (float) (offsetLatitude * scalingHeight);
		Paint circlePaint = new Paint();
		circlePaint.setStyle(Paint.Style.FILL);
		if (lba.m_ThreatType == 64)
		{
			circlePaint.setColor(Color.GREEN);
		} else if (lba.m_ThreatType == 67)
		{
			circlePaint.setColor(Color.BLUE);
		}else if(lba.m_ThreatType==68){
			circlePaint.setColor(Color.RED);
		}else if (lba.m_ThreatType >= 66)
		{
			circlePaint.setColor(Color.YELLOW);
		}
		else
		{
			circlePaint.setColor(Color.RED);
		}

		// types 66 to 68 are only drawn with a subscription
		if((lba.m_ThreatType!=66)&&
				(lba.m_ThreatType!=67)&&
				(lba.m_ThreatType!=68)) {
			canvas.drawCircle(touchCircleX, touchCircleY, 6, circlePaint);
		}
		else if(subscription){
			canvas.drawCircle(touchCircleX, touchCircleY, 6, circlePaint);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		Logger.i("MapViewActivity", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Handles the address search. OK with a stored destination starts routing and resets the box's
	 * button to Start. OK without one, or result code 2, shows the no-results warning; a cancel
	 * from back only logs. Request 222 cancelled posts message 0 to handler.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.d("MapViewActivity", "onActivityResult " + requestCode + ", " + resultCode);

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ConstantCodes.LOCATION_REQUEST_CODE)
		{
			if (resultCode == RESULT_OK)
			{
				Logger.i("MapViewActivity", "Get Directions Location search completed OK");
				txtMsgBoxStart.setText(getResources().getString(R.string.start));
				if (ConstantCodes.ROUTE_PLACES != null)
					onDestinationChange(new LatLng(ConstantCodes.ROUTE_PLACES.getLatitude(), ConstantCodes.ROUTE_PLACES.getLongitude()));
				else
				{
					RouteDraw.hideGettingDirectionsDialog();
					WarningActivity.launch(this, ConstantCodes.ADDRESS_SEARCH_DIRECTIONS_NO_RESULTS_FOUND_ERROR);
				}
			} else if (resultCode == 2)
			{
				WarningActivity.launch(this, ConstantCodes.ADDRESS_SEARCH_DIRECTIONS_NO_RESULTS_FOUND_ERROR);
				Logger.i("MapViewActivity", "Location search cancelled");
			} else if (resultCode == RESULT_CANCELED)  //for back press
			{
				Logger.d("MapViewActivity", "Back button pressed");
			}
		} else if(requestCode == 222){
			if(resultCode == RESULT_CANCELED) {
				handler.sendEmptyMessage(0);
			}
		}
		else if (requestCode == CONNECTION_FAILURE_RESOLUTION_REQUEST)
		{
			Logger.d("MapViewActivity", "Received CONNECTION_FAILURE_RESOLUTION_REQUEST");
		}
	}


	private void appswitchinternaltesting()
	{
		launchIntent.putExtra("username",PersistentStoreHelper.getSubmittedEmail());
		launchIntent.putExtra("password",PersistentStoreHelper.getLoginSubmittedPassword());
		launchIntent.setAction("com.escort.androidui.root.loginact");
		launchIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		launchIntent.setComponent(new ComponentName("com.cobra.iradar","com.dorneRa.Helper.Appswitch"));
		CobraApplication.getAppContext().sendBroadcast(launchIntent);
	}

	/**
	 * Starts the other app through its intent action. The application context is not an Activity,
	 * so FLAG_ACTIVITY_NEW_TASK is required.
	 */
	private void appswitchinternaltestingNew()
	{
		Intent intent = new Intent();
		intent.setAction("com.cedarelectronics.smartsight");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CobraApplication.getAppContext().startActivity(intent);
	}

	/**
	 * Finds the navigate button and shows it only when AppHelper.appavailable returns a launch
	 * intent; the frame flmuteView1 stays hidden either way. Called from onCreate, onResume and
	 * portrait configuration changes, so the button follows installs and removals of the other
	 * app.
	 */
	private void appavailable()
	{
		flmuteView1= (FrameLayout)	findViewById(R.id.flmuteView1);
		btn_nevigate= (ImageButton)findViewById(R.id.btn_nevigate);
		AlertHelper.setFlmuteViewbtnnavigate(flmuteView1);
		launchIntent = AppHelper.appavailable();
		if ((launchIntent!=null))
		{
			flmuteView1.setVisibility(View.GONE);
			btn_nevigate.setVisibility(View.VISIBLE);
		} else
		{
			flmuteView1.setVisibility(View.GONE);
			btn_nevigate.setVisibility(View.GONE);
		}

		btn_nevigate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (launchIntent!=null) {
					Logger.d("AppSwitch","callanotherapp");
					appswitchinternaltestingNew();
				} else {
					// open the store page, falling back to the web store
					try {

						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cedarelectronics.smartsight")));

					} catch (ActivityNotFoundException anfe) {

						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cedarelectronics.smartsight")));

					}
				}

			}
		});
	}


	/**
	 * Builds the view, then leaves the rest to setoncreate. On the first launch, while the
	 * ismapfirstlaunch key is missing, setoncreate waits 200 ms; otherwise it runs at once.
	 * requestWindowFeature must come before setContentView. The inflater factory gives Buttons and
	 * dialog message texts the typeface from TypefaceManager, the messages at 16 dip. Missing
	 * Bluetooth permissions are requested with code 2, and remote config is initialised.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d("MapViewActivity", "onCreate");
        com.dorneRa.utils.Logger.d("Appswitch", "escort");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.map_view);

		appavailable();

		SharedPreferences sharedPref = this.getPreferences(Context.MODE_PRIVATE);

		// Makes sure the folder under external storage exists.
		File dir = new File(Environment.getExternalStorageDirectory().toString() + "/EscortNMEA/");
		if (!dir.exists()) {
			dir.mkdir();
		}

		final Typeface font = TypefaceManager.typeface_roboto_regular(MapViewActivity.this);

		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				View v = Utility.tryInflate(name, context, attrs);
				if (v instanceof Button) {
					Button b = (Button) v;
					b.setTypeface(font);
				}
				if (v instanceof TextView) {
					if (v.getId() == android.R.id.message) {
						TextView tv = (TextView) v;
						tv.setTypeface(font);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
					}
				}
				return v;
			}
		});
		super.onCreate(savedInstanceState);

		if (!sharedPref.contains("ismapfirstlaunch")) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					MapViewActivity.this.setoncreate(savedInstanceState);
					ConstantCodes.MUTE_LONG_PRESSED_TOAST_DISPLAY = false;
				}
			}, 200);
		} else {
			Logger.d("test", "t");
			setoncreate(savedInstanceState);
			ConstantCodes.MUTE_LONG_PRESSED_TOAST_DISPLAY = false;
		}

		// Request the bluetooth runtime permissions
		if(!RuntimePermissionHelper.btPermissionCheck()){
			ActivityCompat.requestPermissions(this,new String[]{
					Manifest.permission.BLUETOOTH_CONNECT,
					Manifest.permission.BLUETOOTH_SCAN,
					Manifest.permission.BLUETOOTH_ADMIN},2);

		}

		RemoteConfigManager.INSTANCE.init();

	}

	/**
	 * Main setup, run once from onCreate. It marks this as the active screen and resets
	 * AlertHelper's screen and thread ids. The map view is created only if Play services are
	 * available; otherwise it returns before any button, receiver or service setup. The map starts
	 * at (0, 0) zoom 1 until getMapAsync calls onMapReady. buttonsInit needs btIcon found above,
	 * and receivers are registered only after the views they touch exist. Any exception ends the
	 * setup silently.
	 */
	void setoncreate(Bundle savedInstanceState) {
		try {
			BTManager.getInstance(); // Initialise bluetooth manager and
			// libraries
			ReusedMethod.setLastActiveScreen(this, true);
			AlertHelper.setSCREEN(MAP);
			AlertHelper.setCancelThreadId(-1);
			AlertHelper.setCurrentThreadId(-1);
			AlertHelper.setIsCloseThreat(false);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				ConstCar.calculatePosDynamic(MapViewActivity.this, false);
			} else {
				ConstCar.calculatePosDynamic(MapViewActivity.this, true);
			}

			btIcon = (ImageButton) findViewById(R.id.bt_icon_button);
			
			if (playServicesConnected()) {
				LinearLayout mapViewHolder1 = (LinearLayout) findViewById(R.id.myMapViewHolder);
				GoogleMapOptions options = new GoogleMapOptions();
				options.camera(new CameraPosition(new LatLng(0, 0), 1, 0, 0));
				mapView = new EnhancedMapView(this, options);
				mapViewHolder1.addView(mapView);
				mapView.setupCallout(
						getPixelsFromDp(getApplicationContext(), 59f));
				// getMapAsync calls onMapReady later on the main thread; MapView also needs its
				// lifecycle calls forwarded, starting with onCreate.
				mapView.getMapAsync(this);
				mapView.onCreate(savedInstanceState);

			} else {
				mapView = null;
			}
			
			if (mapView == null) {
				return;
			}

			try {
				MapsInitializer.initialize(this);
			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception ex0) {
					com.dorneRa.utils.Logger.d("MapViewActivity", "GooglePlayServicesNotAvailableException code " + ex0.getMessage());
					ex0.printStackTrace();
				}
			}

			AlertHelper.setExpand(expand = (LinearLayout) findViewById(R.id.expand));
			// Tag 3 marks that no alert screen is open yet.
			expand.setTag(3);
			com.dorneRa.utils.Logger.d("layoutdec", "MapviewCreate");

			singalalert = (LinearLayout) findViewById(R.id.alert);
			dualalert = (LinearLayout) findViewById(R.id.dualalert);

			alertfooterbar = (View) findViewById(R.id.alertfooterbarmap);
			callout = new BalloonCalloutManager(MapViewActivity.this);
			RuntimePermissionHelper.getInstance(MapViewActivity.this).setActivity(this);
			servicesInit();
			buttonsInit(); // Initialize buttons
			routeDrawInit();
			mainObjInit();

			registerMapRefreshMessagesReceiver();
			registerescort();

			AlertHelper.setAlertfooterbar(alertfooterbar);
			AlertHelper.setFltrafficView(fltrafficView);
			AlertHelper.setfLFollowme(fLFollowme);
			AlertHelper.setFlmuteView(flmuteView);
			overlapLiveAlertsHandler = new Handler();
			setBluetoothIcon();
			Logger.d("MapViewActivity", "Exiting onCreate");
			AlertHelper.setOrientation(getResources().getConfiguration().orientation);
			AlertHelper.hideShowMapActionButtonsorientation();
			SharedPreferences sharedPref3 = this.getSharedPreferences("FirstBootup", Context.MODE_PRIVATE);
			// After a login, a subscription flag of 0 shows the expired dialog. Separately, a flag
			// of 1 shows the dialog while the subscriptionExpired preference is still false.
			if (sharedPref3.getBoolean("fromLogin", false) == true) {
				if (PersistentStoreHelper.getSubscriptionFlag() == 0)
					Utility.showSubscriptionExpiredDialog(PersistentStoreHelper.getSubscriptionFlag(), this);
			}
			if (sharedPref3.getBoolean("subscriptionExpired", false) == false
					&& PersistentStoreHelper.getSubscriptionFlag() == 1) {
				Log.d("subscription", "subscription dialog");
				Utility.showSubscriptionExpiredDialog(PersistentStoreHelper.getSubscriptionFlag(), this);
			}
			if (ExternalParameter.automation)
				dbgAnimateViewGrp.setVisibility(View.VISIBLE);

			displayLocationSettingsRequest(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Asks Play services whether the location settings allow high-accuracy updates every 10 s,
	 * fastest 5 s. setAlwaysShow marks location as required, which changes the dialog's wording.
	 * If the settings must change, the resolution dialog is started with request code 9001; other
	 * failures are ignored. The GoogleApiClient is connected for the check and disconnected when
	 * it completes.
	 */
	private void displayLocationSettingsRequest(Context context) {
		final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
				.addApi(LocationServices.API).build();
		googleApiClient.connect();

		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(10000);
		locationRequest.setFastestInterval(5000);
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(locationRequest);

		builder.setAlwaysShow(true);

		LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
				.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {

			@Override
			public void onComplete(Task<LocationSettingsResponse> task) {
				googleApiClient.disconnect();
				try {
					LocationSettingsResponse response = task.getResult(ApiException.class);
				} catch (ApiException e) {
					if (e.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
						try {
							// Show the dialog by calling startResolutionForResult(),
							// and check the result in onActivityResult().
							((ResolvableApiException) e).startResolutionForResult(
									MapViewActivity.this,
									9001);
						} catch (IntentSender.SendIntentException | ClassCastException ex) {
							// Ignore the error.
						}
					}
				}
			}
		});
	}

	/**
	 * Sets the Bluetooth icon from the connection state. A connecting text shows the disconnected
	 * icon with the overlay icon flickering every 100 ms; a connected device shows the connected
	 * icon; anything else shows the disconnected icon. Leaving the connecting state sets
	 * killRunnable, so a running loop hides the overlay and stops on its next tick. That stop
	 * clears flickerRunning, so a later connecting state can start a new loop.
	 */
	void setBluetoothIcon() {
		final ImageButton btIconConneting = (ImageButton) findViewById(R.id.ic_icon_connecting);

		final Handler flickerHandler = new Handler();
		Runnable flickerRunnable = new Runnable() {
			@Override
			public void run() {

				if (btIconConneting.getVisibility() == View.VISIBLE) {
					btIconConneting.setVisibility(View.INVISIBLE);
				} else {
					btIconConneting.setVisibility(View.VISIBLE);
				}
				if (!killRunnable)
					flickerHandler.postDelayed(this, 100);
				else {
					btIconConneting.setVisibility(View.INVISIBLE);
					flickerHandler.removeCallbacks(this);
					flickerRunning = false;
				}
			}
		};

		Logger.e("MapViewActivity", "setBluetoothIcon: " + DetectorData.getConnectionText());

		if (DetectorData.getConnectionText().contains(getString(R.string.connecting))) {
			btIcon.setBackgroundResource(R.drawable.ic_bt_disconnected);
			killRunnable = false;

			if (!flickerRunning) {
				flickerRunning = true;
				flickerHandler.postDelayed(flickerRunnable, 100);
			}

		} else if (BTData.isDeviceConnected()) {
			killRunnable = true;
			btIconConneting.setVisibility(View.INVISIBLE);
			btIcon.setBackgroundResource(R.drawable.ic_bt_connected);
		} else {
			killRunnable = true;
			btIconConneting.setVisibility(View.INVISIBLE);
			btIcon.setBackgroundResource(R.drawable.ic_bt_disconnected);

		}

	}

	/**
	 * Releases the map view, receivers, car finder marker and route drawer. It saves the alert tag
	 * so the next instance knows which alert screen was open, unbinds the map holder's views and
	 * stops the speed limit timer.
	 */
	@Override
	protected void onDestroy() {
		Logger.i("MapViewActivity", "ACtivity_onDestroy");
		super.onDestroy();
		try {
			mapView.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

		unregisterMapRefreshMessagesReceiver();

		if (carFinderSpot != null) {
			carFinderSpot.remove();
			carFinderSpot = null;
		}

		if (mRouteDraw != null) {
			mRouteDraw.close();
			mRouteDraw = null;
		}

		SharedPreferences.Editor editor = Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit();
		editor.putInt("ALERT_TAG", Integer.parseInt("" + expand.getTag()));
		editor.apply();

		MemoryCleanup.unbinreferences(MapViewActivity.this, R.id.myMapViewHolder);

		System.gc();

		if (timerSpeed != null) {
			timerSpeed.cancel();
			timerSpeed.purge();
			timerSpeed = null;
		}
	}

	/**
	 * Back first closes the slide menu if it is open. Otherwise it offers quit or background
	 * through the dialog and consumes the key, so the screen stays under the dialog; other keys
	 * go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean exit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (leftslidemenu != null && leftslidemenu.menuIsShown) {
				leftslidemenu.hide(true, MapViewActivity.this, 1);
				return true;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(MapViewActivity.this);
			builder.setMessage(getString(R.string.exit_or_background));
			builder.setCancelable(true);

			// Message 1 is EXIT_APP_COMPLETELY and 2 is RUN_IN_BACKGROUND_MODE in handler; going
			// to the background also posts the app's notification.
			builder.setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.sendEmptyMessage(1);
				}
			});
			builder.setNegativeButton(getString(R.string.background), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.sendEmptyMessage(2);
					NotificationsManager.showNotification(MapViewActivity.this);
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			exit = true;
		}
		if (!exit) {
			return super.onKeyDown(keyCode, event);
		}
		return exit;
	}

	/**
	 * Saves the camera and mode flags for onMapReady to restore, stops the marker animation and
	 * marks the map off screen. Latitude and longitude are stored as raw long bits because
	 * SharedPreferences has no double type; onMapReady converts them back with longBitsToDouble.
	 * Camera values are written only when the map exists; otherwise onMapReady falls back to the
	 * current location. If the map is no longer available, the dashboard replaces this screen.
	 */
	@Override
	protected void onPause() {
		try {
			com.dorneRa.utils.Logger.d("layoutdec", "MapviewOnpause");
			Logger.i("MapViewActivity", "ACtivity_onPause");
			super.onPause();
			ReusedMethod.setLastActiveScreen(this, true);
			mapView.onPause();
			resetbars();

			if (runHndCameraNDcar != null)
				hndCameraNDcar.removeCallbacks(runHndCameraNDcar);

			isMapOnScreen.set(false);

			SharedPreferences preference = this.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putBoolean("FollowMeModeOnPause", isFollowMeMode);
			editor.putBoolean("ScrollModeOnPause", isScrollableState);
			editor.putBoolean("TrackTiltEnabledOnPause", isTrackTiltEnabled);
			editor.putBoolean("TrackZoomEnabledOnPause", isTrackZoomEnabled);
			editor.putBoolean("TrackBearingEnabledOnPause", isTrackBearingEnabled);
			editor.putBoolean("NorthUpLockedOnPause", isNorthUpLocked);
			editor.putString("CurZoomRangeOnPause", curZoomRange.name());

			if (map != null) {
				editor.putFloat("ZoomOnPause", map.getCameraPosition().zoom);
				editor.putFloat("TiltOnPause", map.getCameraPosition().tilt);
				editor.putFloat("BearingOnPause", map.getCameraPosition().bearing);
				editor.putLong("LatitudeOnPause", Double.doubleToRawLongBits(map.getCameraPosition().target.latitude));
				editor.putLong("LongitudeOnPause",
						Double.doubleToRawLongBits(map.getCameraPosition().target.longitude));
			}

			editor.apply();
			editor.commit();

			WakeLockManager.getInstance().unRegisterDisableAutoLock();

			mainApp.setAppInBackground();
			BalloonCalloutManager.reset();

			if (!CobraApplication.sharedInstance().isMapAvailable.get()) {
				finish();
				AppHelper.openActivityAsNewHome(CobraApplication.getAppContext(), getIntent(),
						DashboardActivity.class);
				overridePendingTransition(R.anim.rightto, R.anim.left);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * setIntent makes later getIntent calls, such as the one passed to openActivityAsNewHome, see
	 * the newest intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Runs setonresume after 250 ms on the first launch, followed by showDirectionMsgBox;
	 * otherwise it runs at once. The first-launch key is written here, after that check. From
	 * Build.VERSION_CODES.Q the background location permission is asked only while
	 * ConstantCodes.permissondialogopen is false, and the flag is set before asking.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		final SharedPreferences sharedPref = this.getPreferences(Context.MODE_PRIVATE);

		if (!sharedPref.contains("ismapfirstlaunch")) {
			Handler handler3 = new Handler();
			handler3.postDelayed(new Runnable() {
				@Override
				public void run() {
					MapViewActivity.this.setonresume();
					showDirectionMsgBox();

				}
			}, 250);
		} else {
			setonresume();
		}

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("ismapfirstlaunch", true);
		editor.apply();
		editor.commit();
		appavailable();

		if (!ConstantCodes.permissondialogopen) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ConstantCodes.permissondialogopen = true;
				RuntimePermissionHelper.askbackgroundpermission(MapViewActivity.this);
			}
		}

	}

	/**
	 * Resets the alert screens' ids and the per-resume flags, calls bindRadarService, rechecks the
	 * subscription and refreshes the speed limit. The map view resumes and the camera follows the
	 * current location only when the map is ready; before that, onMapReady resumes the view
	 * itself. The map style, vehicle icon and bars are refreshed, and the speed limit is shown or
	 * hidden after one second.
	 */
	void setonresume() {
		try {
			Alertscreens.resetalertids();
			GPSAlertScreens.resetalertids();
			CombineAlertScreens.resetalertids();

			isResume = true;
			isShouldSharedAlertShow = true;
			isClickOnModeCar = false;
			ReusedMethod.setLastActiveScreen(this, true);
			bindRadarService();
			TLTServerHelper.getInstance().SubscriptionCheckNew();
			speedlimit.refreshspeedlimit(MapViewActivity.this);
			boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();

			if (!isMapAvailable) {
				finish();
				AppHelper.openActivityAsNewHome(CobraApplication.getAppContext(), getIntent(),
						DashboardActivity.class);
				overridePendingTransition(R.anim.rightto, R.anim.left);
			}

			if (isMapAvailable && mapView != null && map != null) {
				mapView.onResume();
				if(CobraLocationManager.getInstance().getCurrentLocation() != null){
					locationHasChanged(CobraLocationManager.getInstance().getCurrentLocation());
				}
			}

			isMapOnScreen.set(true);

			// Current mode is showing is set here.
			managemapstyle(false);
			Logger.i("MapViewActivity", "ACtivity_onResume");

			if (mainApp != null) {
				WakeLockManager.getInstance().registerDisableAutoLock();
				mainApp.setAppInForeground();
			}

			resetconfig();
			resetbars();

			AlertHelper.setAlertfooterbar(alertfooterbar);
			AlertHelper.setFltrafficView(fltrafficView);
			AlertHelper.setfLFollowme(fLFollowme);
			AlertHelper.setFlmuteView(flmuteView);
			AlertHelper.setTxtDebugMap(txtDebugMap);
			com.dorneRa.utils.Logger.d("layoutdec", "AlertOrientation-->On Resume");
			vehicleicon(false);

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				findViewById(R.id.map_topbar).setVisibility(View.VISIBLE);
				findViewById(R.id.map_top_graybar).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.map_topbar).setVisibility(View.GONE);
				findViewById(R.id.map_top_graybar).setVisibility(View.GONE);
			}
			AlertHelper.hideShowMapActionButtonsorientation();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					speedlimit.hideShowSpeedLimit();
				}
			}, 1000);

		} catch (Exception e) {
		}
	}

	/**
	 * Returns the alert area to idle. Every alert container is hidden, the footer bar and expand
	 * button turn GreenLime, and AlertHelper's thread and current ids are cleared. Called from
	 * onPause and setonresume, so no alert stays visible across a pause.
	 */
	void resetbars() {
		try {
			LinearLayout singalalertland = (LinearLayout) findViewById(R.id.alertland);
			LinearLayout dualalertland = (LinearLayout) findViewById(R.id.dualalertland);
			expand.setVisibility(View.GONE);
			AlertHelper.colorBars(CobraApplication.getAppContext(), alertfooterbar, R.color.GreenLime);
			AlertHelper.colorBars(CobraApplication.getAppContext(), btnexpand, R.color.GreenLime);

			AlertHelper.setAlertfooterbar(alertfooterbar);
			AlertHelper.setCancelThreadId(-1);
			AlertHelper.setCurrentThreadId(-1);
			AlertHelper.setExpand(expand);
			dualalert.setVisibility(View.GONE);
			singalalert.setVisibility(View.GONE);
			dualalertland.setVisibility(View.GONE);
			singalalertland.setVisibility(View.GONE);
			AlertHelper.resetcurrentId();
		} catch (Exception e) {
		}
	}


    /*Sets the user location marker icon chosen in preferences*/
    void vehicleicon(boolean ChangeStyle){
        try {
            String title = "";
            SharedPreferences mpref = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());
            // With the car key stored, car wins over dot and arrow is the fallback, so the three
            // flags need not be exclusive.
            if (mpref.contains(MapViewActivity.this.getString(R.string.key_enable_car))) {
               if (mpref.getBoolean(getString(R.string.key_enable_car), false)) {
                   // car icon
                   m_blueBall = BitmapDescriptorFactory.fromResource(R.drawable.ic_car_icon);
                   title=MapViewActivity.this.getString(R.string.preference_car);
               }
               else if (mpref.getBoolean(getString(R.string.key_enable_dot), false)) {
                   // dot icon
                   m_blueBall = BitmapDescriptorFactory.fromResource(R.drawable.ic_dot);
                   title=MapViewActivity.this.getString(R.string.preference_dot);
               }
               else {
                   m_blueBall = BitmapDescriptorFactory.fromResource(R.drawable.ic_arrow);
                   title=MapViewActivity.this.getString(R.string.preference_arrow);
               }
            } else {
               SharedPreferences.Editor editor = mpref.edit();
                editor.putBoolean(getString(R.string.key_enable_car), true);
                editor.putBoolean(getString(R.string.key_enable_dot), false);
                editor.putBoolean(getString(R.string.key_enable_arrow), false);
                editor.apply();
                editor.commit();
                // With no saved choice car, the default, is stored and applied.
                m_blueBall = BitmapDescriptorFactory.fromResource(R.drawable.ic_car_icon);
                title=MapViewActivity.this.getString(R.string.preference_car);
            }
            // An existing marker only changes its icon. With no marker, one is created only when
            // ChangeStyle is true, as onMapReady passes; it goes at the default coordinates with
            // zIndex 3, above threat markers.
            if (userLocationMarker != null) {
                userLocationMarker.setIcon(m_blueBall);
            } else if (ChangeStyle) {
                userLocationMarker = map.addMarker(new MarkerOptions()
                        .icon(m_blueBall)
                        .zIndex(3).position(new LatLng(ConstantCodes.DEFAULT_LATITUDE,
                                ConstantCodes.DEFAULT_LONGITUDE))
                        .flat(true).anchor(0.5f, 0.5f).visible(true));
            }
            if (ExternalParameter.automation) userLocationMarker.setTitle(title);
        }catch (Exception e) {
        }
    }
    /*Applies the map style chosen in preferences*/
    void managemapstyle(boolean ChangeStyle) {
            if (mapView == null) return;
            if (map == null) return;
                SharedPreferences mpref = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());
                // The auto key only marks that a choice was saved. Day sets an empty style array,
                // which gives the default map look; night loads the JSON style from resources;
                // with neither selected, autoMapMode decides. With no saved choice, auto is stored
                // as the default.
                if (mpref.contains(MapViewActivity.this.getString(R.string.key_enable_auto))) {
                    if (mpref.getBoolean(MapViewActivity.this.getString(R.string.key_enable_day), false)) {
                        map.setMapStyle(new MapStyleOptions("[]"));
                    } else if (mpref.getBoolean(MapViewActivity.this.getString(R.string.key_enable_night), false)) {
                        map.setMapStyle(new MapStyleOptions(getResources().getString(R.string.night_style_json)));
                    }
                     else {
                         autoMapMode(ChangeStyle);
                    }
                } else {
                    SharedPreferences.Editor editor = mpref.edit();
                    editor.putBoolean(MapViewActivity.this.getString(R.string.key_enable_day), false);
                    editor.putBoolean(MapViewActivity.this.getString(R.string.key_enable_night), false);
                    editor.putBoolean(MapViewActivity.this.getString(R.string.key_enable_auto), true);
                    editor.apply();
                    editor.commit();
                    autoMapMode(ChangeStyle);
                }
    }
    /**
     * Utility.isDay, given ChangeStyle, picks day or night. setMapStyle returns false when the
     * style JSON cannot be parsed, which is only logged.
     */
    private void autoMapMode(boolean ChangeStyle){
        try {
            boolean isDay = Utility.isDay(ChangeStyle);
            if (isDay) {
                // Default (day) styling of the base map.
                boolean success = map.setMapStyle(
                        new MapStyleOptions("[]"));
                if (!success) {
                    Log.e("MapViewActivity", "Style parsing failed.");
                }
            } else {
                // Night styling of the base map, from a JSON string resource.
                final boolean success = map.setMapStyle(
                        new MapStyleOptions(getResources().getString(R.string.night_style_json)));
                if (!success) {
                    Log.e("MapViewActivity", "Style parsing failed.");
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView == null) return;
        mapView.onLowMemory();
    }

    /**
     * Saves the alert intent as a URI string and its tag for checkAlertState, which parses the
     * string back with Intent.parseUri after a rotation. commit writes synchronously, so the state
     * is stored before anything reads it.
     */
    void savealertIntent(Intent i, int eventid) {
        SharedPreferences sharedpref = Utility.getAlertStatePreference(MapViewActivity.this);
        String uri = i.toUri(100);
        sharedpref.edit().putString("ALERT_INTENT", uri).commit();
        sharedpref = Utility.getAlertStatePreference(mainApp.getApplicationContext());
        sharedpref.edit().putInt("ALERT_TAG", eventid).commit();
    }

    /**
     * Clears zoom tracking; performFollowMeClick sets it again and onPause saves it.
     */
    public void scaleGesture(){
        isTrackZoomEnabled = false;
    }

    /**
     * swipe listener to control the left slide menu
     */
    public void launch2FingerSwipeListener() {
        Logger.d("MapViewActivity","launch2FingerSwipeListener");
        mapView.setOnSwipeListener(new EnhancedMapView.On2FingerSwipeListener() {

            @Override
            public void onFling(boolean toLeft) {

                // The fling direction decides whether the left slide menu is shown or hidden

                if (toLeft) {
                    if (!leftslidemenu.menuIsShown) {
                        Logger.i("MapViewActivity", "CL: leftslidemenu is not show");
                        Logger.i("MapViewActivity", "CL: right slidemenu is not show, show leftslidemenu now");
                        leftslidemenu.setHeaderText(DetectorData.getConnectionText());
                        leftslidemenu.show(true, MapViewActivity.this, 333, 0);
                    }
                } else {
                    Logger.i("MapViewActivity", "CL: rightslidemenu is not show");
                    if (!leftslidemenu.menuIsShown) {
                        Logger.i("MapViewActivity", "CL: leftslidemenu is not show, show rightslidemenu now");
                    } else {
                        Logger.i("MapViewActivity", "CL: leftslidemenu is show, hide leftslidemenu now");
                        leftslidemenu.hide(true, MapViewActivity.this, 1);
                    }
                }
            }

            @Override
            public void onScroll(boolean isScroll) {

                Log.e("isScroll",""+isScroll);

                // A scroll while in follow-me mode clears tilt tracking.
                if(getFollowMeMode()){
                    isTrackTiltEnabled = false;
                }
            }
        });
    }

    /**
     * Only one long-press marker exists: the old one is removed before the new point is stored and
     * its marker and menu are shown.
     */
    @Override
    public void onMapLongClick(LatLng point) {
        closeDialogLongPress();
        ltlnLongClick = point;
        openDialogLongPress();

    }
    /**
     * Most items open their screen and clear the saved alert state so returning does not replay an
     * old alert; the subscription item opens SpeedLimitActivity without clearing it. Directions
     * sends START_ADDRESS_SEARCH, which this activity's own receiver turns into the address search
     * screen. Logout blanks the stored login data and flags, then starts the intro screen in a
     * new, cleared task.
     */
    @Override
    public void onSlideMenuItemClick(int itemId) {
        Intent mintent = new Intent();
        switch (itemId) {

            case R.id.item_settings:
                mintent.setClass(CobraApplication.getAppContext(),Preferences.class);
               startActivity(mintent);
                Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_about:
                mintent.setClass(CobraApplication.getAppContext(),AboutActivity.class);
                startActivity(mintent);
                Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_subscription:
                mintent.setClass(CobraApplication.getAppContext(), SpeedLimitActivity.class);
                startActivity(mintent);
                break;
            case R.id.item_get_direction:
                if (CobraApplication.sharedInstance().isMapAvailable.get()) {
                    Intent intent = new Intent(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name());
                   LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
                } else {
                    ShowLogToast.ShowToast(CobraApplication.getAppContext(), getResources().getString(R.string.not_supported), 1);
                }
                break;
            case R.id.item_store:
                mintent.setClass(CobraApplication.getAppContext(),Storeactivity.class);
               startActivity(mintent);
                Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_devices:
                mintent.setClass(CobraApplication.getAppContext(),DeviceListActivity.class);
               startActivity(mintent);
                Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_alert_history:
                mintent.setClass(CobraApplication.getAppContext(),AlertHistory.class);
               startActivity(mintent);
                Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_refer_friend:
                mintent.setClass(CobraApplication.getAppContext(),SocialActivity.class);
               startActivity(mintent);
                Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_logout:
                //setting login status false and after that make all local stored value blank
                PersistentStoreHelper.setLoginDataSubmitted(false);
                PersistentStoreHelper.setSubmittedEmail("");
                PersistentStoreHelper.setLoginSubmittedPassword("");
                PersistentStoreHelper.setFUser("");

                SharedPreferences pref = getSharedPreferences("FirstBootup", 0);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("islogin",0);
                editor.putInt("isskipped",0);
                editor.commit();
                finish();
                Intent intent = new Intent(this, IntroScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }
    /**
     * Returns the most accurate last known location among the enabled providers.
     *
     * @return The most accurate last known location, or null when location permission is missing or none is known.
     */
    private  Location getLastKnownLocation(){
        Location bestResult=null;
        if(RuntimePermissionHelper.runtimePermissionHelper!=null){
            if(RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(Manifest.permission.ACCESS_COARSE_LOCATION)||RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(Manifest.permission.ACCESS_FINE_LOCATION)) {
                LocationManager mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

                List<String> matchingProviders = mLocationManager.getProviders(true);
                for (String provider : matchingProviders) {
                    Location location = mLocationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        // A lower accuracy value means a tighter fix, so 12 m beats 30 m whichever
                        // provider supplied it.
                        if (bestResult == null || location.getAccuracy() < bestResult.getAccuracy())
                            bestResult = location;
                    }
                }
            }
        }
        return bestResult;
    }

    /**
     * Null-safe. Each field is cleared so addStaticRouteToMap and renderView see the overlays as
     * gone.
     */
    public void removeStaticRouteFromMap() {
        Logger.d("MapViewActivity","removeStaticRouteFromMap");
        if (staticRoute != null) {
            staticRoute.remove();
            staticRoute = null;
        }
        if (staticRouteStart != null) {
            staticRouteStart.remove();
            staticRouteStart = null;
        }
        if (staticRouteEnd != null) {
            staticRouteEnd.remove();
            staticRouteEnd = null;
        }
    }

    /**
     * Removes the car finder line, its start marker and the car marker; unlike
     * removeCarFinderMarker, it leaves the stored parking location alone.
     */
    public void removeCarFinderRouteFromMap() {
        Logger.d("MapViewActivity","removeCarFinderRouteFromMap");
        if (carFinderRoute != null) {
            carFinderRoute.remove();
            carFinderRoute = null;
        }
        if (carFinderRouteStart != null) {
            carFinderRouteStart.remove();
            carFinderRouteStart = null;
        }
        if(carFinderSpot!=null){
            carFinderSpot.remove();
            carFinderSpot = null;
        }
    }
    /**
     * Redraws the static route from RoutingState.staticRouteGeoPointList. The route is a 15 px
     * line, with a flat red dot centred on the first point and a flag whose bottom-left corner
     * sits on the last. Old overlays are removed first so repeated calls never stack lines. An
     * empty list throws IndexOutOfBoundsException at get(0) after the line is added, and that
     * exception is logged.
     */
    public void addStaticRouteToMap() {
        Logger.d("MapViewActivity","addStaticRouteToMap");
        try {
            removeStaticRouteFromMap();
            if (RoutingState.isStaticRouteAvailable()) {
                Logger.d("MapViewActivity","Adding the static route, size " + RoutingState.staticRouteGeoPointList.size());
                PolylineOptions polylineOptions = new PolylineOptions()
                        .addAll(RoutingState.staticRouteGeoPointList)
                        .width(15)
                        .color(ContextCompat.getColor(CobraApplication.currentContext, R.color.route_color));
                staticRoute = map.addPolyline(polylineOptions);

                LatLng startOfRoute = RoutingState.staticRouteGeoPointList.get(0);
                Logger.d("MapViewActivity","Adding start marker to map at " + startOfRoute.toString());
                MarkerOptions startOfRouteMarkerOptions = new MarkerOptions()
                        .icon(m_redBall)
                        .position(startOfRoute)
                        .flat(true)
                        .anchor(0.5f, 0.5f);
                staticRouteStart = map.addMarker(startOfRouteMarkerOptions);

                LatLng endOfRoute = RoutingState.staticRouteGeoPointList.
                        get(RoutingState.staticRouteGeoPointList.size() - 1);
                Logger.d("MapViewActivity","Adding end marker at " + endOfRoute.toString());
                MarkerOptions endOfRouteMarkerOptions = new MarkerOptions()
                        .icon(m_FlagDrawable)
                        .title(ConstantCodes.waypointLocationOverlayTitle)
                        .snippet(ConstantCodes.userLocationOverlayTitle)
                        .position(endOfRoute)
                        .anchor(0.0f, 1.0f);
                staticRouteEnd = map.addMarker(endOfRouteMarkerOptions);
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.d("MapViewActivity",e.getLocalizedMessage());
        }

    }

    /**
     * Creates the car marker once and remembers its position in carFinderPosition; later calls
     * only move it. Exceptions, such as a null map, are swallowed.
     */
    public void addCarFinderMarker(LatLng startOfRoute){
        try {
            Logger.d("MapViewActivity","addCarFinderMarker");
            if (carFinderSpot == null ) {
                carFinderPosition = startOfRoute;

                MarkerOptions markerOptions = new MarkerOptions()
                        .icon(m_CarDrawable)
                        .position(startOfRoute)
                        .anchor(0.5f, 0.5f);
                carFinderSpot = map.addMarker(markerOptions);

            } else {
                carFinderSpot.setPosition(startOfRoute);
            }
        }catch (Exception e){}

    }

    /**
     * If the position equals the current marker's, the marker is only made visible and marked
     * dropped. Otherwise the old marker is removed, which zeroes the stored coordinates, so the
     * new ones are stored after that. SetParkingLocationAsyncTask then places the marker.
     * Positions are compared with exact double equality.
     */
    public void setParkingLocation(double latitude,double longitude){
        try {
            Logger.d("MapViewActivity","setParkingLocation");
            if(carFinderSpot!=null&&carFinderSpot.getPosition().latitude==latitude&&carFinderSpot.getPosition().longitude==longitude){
                if(!carFinderSpot.isVisible())
                    carFinderSpot.setVisible(true);
                RoutingState.setCarFinderMarkerDropped(true);
            }else{
                if(carFinderSpot!=null&&(carFinderSpot.getPosition().latitude!=latitude||carFinderSpot.getPosition().longitude!=longitude))
                    removeCarFinderMarker();

                RoutingState.setCarFinderMarkerDropped(true);
                PersistentStoreHelper.setCarLatitude(latitude);
                PersistentStoreHelper.setCarLongitude(longitude);
                new SetParkingLocationAsyncTask(latitude,longitude,MapViewActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
        }catch (Exception e){}

    }

    /**
     * Forgets the parking place everywhere: routing state, the dropped flag and the stored
     * coordinates, set to 0 and 0, then removes the marker.
     */
    public void removeCarFinderMarker(){
        try {
            Logger.d("MapViewActivity","removeCarFinderMarker");
            if (carFinderSpot != null) {
                Logger.d("MapViewActivity","carFinderSpot != null");
            } else {
                Logger.d("MapViewActivity","carFinderSpot == null");
            }
            RoutingState.setParkedCarLocation(null);
            RoutingState.setCarFinderMarkerDropped(false);
            PersistentStoreHelper.setCarLatitude(0D);
            PersistentStoreHelper.setCarLongitude(0D);
            if (carFinderSpot != null) {
                carFinderSpot.remove();
                carFinderSpot = null;
            }
        }catch (Exception e){}

    }
    /**
     * Draws the chain line only when the subscription conditions hold, on a new thread;
     * chainPlotToMap moves the map call back to the UI thread.
     */
    private void speedTrap(final ThreatObject threat) {
        SubscriptionCondition subscriptionCondition = new SubscriptionCondition();
        if(subscriptionCondition.subscriptionConditions()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    addSpeedTrapToMap(threat);
                }
            }).start();
        }

    }
    /**
     * Builds a red 8 px geodesic line from the threat's end point to its start. It needs a
     * non-zero m_ch and a non-zero end latitude and longitude. Otherwise null goes to
     * chainPlotToMap, which then draws nothing.
     */
    private void addSpeedTrapToMap(ThreatObject threat){
        Logger.d("MapViewActivity","addRadarThreatsOnMap record ID is "+threat.m_RecordID);
        PolylineOptions polylineOptions = null;
        LatLng threatLatLngPoint = new LatLng(threat.m_ThreatVector.startLatitude,
                threat.m_ThreatVector.startLongitude);
        if (threat.m_ch != 0 && threat.m_ThreatVector.endLatitude != 0 && threat.m_ThreatVector.endLongitude != 0) {
            LatLng alertEndPoint = new LatLng(threat.m_ThreatVector.endLatitude, threat.m_ThreatVector.endLongitude);
            polylineOptions = new PolylineOptions()
                    .add(alertEndPoint, threatLatLngPoint)
                    .width(8)
                    .color(0xffff0000)
                    .geodesic(true);
        }
        if (Logger.isDebug())
            Logger.d("chainPlot", " ThreatID " + threat.m_RecordID
                    + " startLatitude " + threat.m_ThreatVector.startLatitude + " startLongitude " + threat.m_ThreatVector.startLongitude + " endLatitude " + threat.m_ThreatVector.endLatitude + " endLongitude " + threat.m_ThreatVector.endLongitude);
        chainPlotToMap(threat.m_RecordID, polylineOptions);
    }
    /**
     * The line is added on the UI thread, which the map needs, and is stored by threat id; a
     * repeated id replaces the map entry and removes the earlier line from the map.
     */
    public void chainPlotToMap(final int threatid, final PolylineOptions chainline){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(chainline!= null){
                    Polyline opolyLine;
                    opolyLine= map.addPolyline(chainline);
                    Polyline previousLine = polylines.put(threatid, opolyLine);
                    if (previousLine != null) {
                        previousLine.remove();
                    }
                }
            }
        });
    }

    /**
     * @return current map bounding box in lat/long degrees
     */
    private AreaBounds getMapBoundingBoxLatLong() {
        AreaBounds areaBounds = new AreaBounds();

        // When map is null the synchronized statement throws; the catch then returns an AreaBounds
        // whose fields keep their starting values.
        try {
            synchronized (map) {
                VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
                LatLngBounds visibleBounds = visibleRegion.latLngBounds;

                areaBounds.north = visibleBounds.northeast.latitude;
                areaBounds.south = visibleBounds.southwest.latitude;
                areaBounds.east = visibleBounds.northeast.longitude;
                areaBounds.west = visibleBounds.southwest.longitude;
            }
        } catch (Exception e) {
        }

        return areaBounds;
    }
    /**
     * Registers mBroadcastReceiver for the radar service action. RECEIVER_NOT_EXPORTED keeps
     * broadcasts from other apps from reaching it.
     */
    private void registerescort(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.escort.bluetooth.RadarService");
        registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }


	/**
	 * Builds one filter listing the actions localBluetoothReceiver reacts to. Registering through
	 * LocalBroadcastManager keeps these messages inside the app process;
	 * unregisterMapRefreshMessagesReceiver undoes it in onDestroy.
	 */
	private void registerMapRefreshMessagesReceiver() {

		Logger.d("MapViewActivity", "RegisterMapRefreshMessagesReceiver");

		IntentFilter intentFilter = new IntentFilter(
				ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_REMOVE
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_REFRESH_STATIC_ROUTE
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_ROUTE
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_ENABLED
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED
						.name());

		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.BT_UPDATE_BATTERY
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_FAILED
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_STARTED
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_SUCCESS
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.MUSIC_CONTROLS_REFRESH
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GPS_LOCATION_UPDATE
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.RADAR_ZONE_CHANGED
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_DROP
						.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.APP_EXIT
				.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_DB_UPDATED
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_AREATHREAT_DB_UPDATED
						.name());

		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_REPORT_DONE
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_CONTENT_UPDATED
						.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.THREAT_UPDATE
				.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.LBA_PROXIMITY_ALERT_ADD
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.LBA_PROXIMITY_ALERT_REMOVE
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.SET_SPEED_To_ZERO
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.LBA_DISTANCE_UPDATE
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.PERMISSION_DENIED
						.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.PERMISSION_ASK
				.name());


		intentFilter.addAction(ConstantCodes.CobraInternalMessages.SPEED_LIMIT_UPDATE.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.GPS_ALERT_UPDATE.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.ALERT_UPDATE.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.DUAL_ALERT_UPDATE.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name());

		intentFilter.addAction(ConstantCodes.CobraInternalMessages.SUBSCRIPTION_EXPIRED.name());


		// Map refresh messages arrive through the local broadcast manager.
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(localBluetoothReceiver, intentFilter);
	}

	/**
	 * Unregisters the map refresh message receiver and the broadcast receiver.
	 */
	private void unregisterMapRefreshMessagesReceiver() {

		Logger.d("MapViewActivity", "unregisterMapRefreshMessagesReceiver");

		// local broadcast Manager.
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(localBluetoothReceiver);


		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, as happens when setoncreate returned early, hence the catch.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) { }
	}

	/**
	 * Starts both radar services. From API 26 a start from the background requires
	 * startForegroundService, and each service must then call startForeground soon after. Failures
	 * are ignored.
	 */
	private void servicesInit() {
		try {
			Logger.d("MapViewActivity", "ServicesInit");

			// Reset the conserve battery watchdog
			CobraLocationManager.getInstance().resetConserveBatteryWatchdog();

			Intent bluetoothService = new Intent(
					CobraApplication.getAppContext(), CobraBTRadarService.class);
			Logger.d("Services", "CobraBTRadarService");

			if (Build.VERSION.SDK_INT >= 26) {
				this.startForegroundService(bluetoothService);
			} else {
				this.startService(bluetoothService);
			}

			Intent radarService = new Intent(CobraApplication.getAppContext(), RadarService.class);
			Logger.d("Services", "RadarService");

			if (Build.VERSION.SDK_INT >= 26) {
				this.startForegroundService(radarService);
			} else {
				this.startService(radarService);
			}

		} catch (Exception ex) { }
	}

	/**
	 * Despite its name this starts RadarService again; starting a running service only delivers
	 * another onStartCommand to it.
	 */
	public void bindRadarService() {
		this.startService(new Intent(CobraApplication.getAppContext(), RadarService.class));
	}


	/**
	 * Keeps the stored state and the map's traffic layer in step: enabled shows the enabled icon
	 * on the report colour, disabled the disabled icon on white. Example: with stored false, true
	 * stores true and turns traffic on, while false stores false again and turns it off.
	 */
	private void trafficViewOnOFFClick(boolean longPress) {
		boolean enable_state = PersistentStoreHelper.getTrafficDisplayState();
		Drawable shadow_round_drawable = getResources().getDrawable(R.drawable.shadow_oval);
		// true toggles the stored state, false re-applies it
		if(longPress){

			if (!enable_state) {
				PersistentStoreHelper.storeTrafficDisplayState(true);

				trafficView_image_btn
						.setBackground(getResources().getDrawable(R.drawable.ic_trafficjam_enable));
				trafficView_btn.setBackground(ReusedMethod.setDrawbleColor(mainApp,ContextCompat.getColor(CobraApplication.currentContext,R.color.navigation_report_bg), shadow_round_drawable));

				map.setTrafficEnabled(true);
			} else {
				PersistentStoreHelper.storeTrafficDisplayState(false);

				trafficView_image_btn
						.setBackground(getResources().getDrawable(R.drawable.ic_trafficjam_disable));
				trafficView_btn.setBackground(ReusedMethod.setDrawbleColor(mainApp,ContextCompat.getColor(mainApp,R.color.white), shadow_round_drawable));

				map.setTrafficEnabled(false);
			}

		}else {

			if (enable_state) {
				PersistentStoreHelper.storeTrafficDisplayState(true);

				trafficView_image_btn
						.setBackground(getResources().getDrawable(R.drawable.ic_trafficjam_enable));
				trafficView_btn.setBackground(ReusedMethod.setDrawbleColor(mainApp,ContextCompat.getColor(mainApp,R.color.navigation_report_bg), shadow_round_drawable));

				map.setTrafficEnabled(true);
			} else {
				PersistentStoreHelper.storeTrafficDisplayState(false);

				trafficView_image_btn
						.setBackground(getResources().getDrawable(R.drawable.ic_trafficjam_disable));
				trafficView_btn.setBackground(ReusedMethod.setDrawbleColor(mainApp,ContextCompat.getColor(mainApp,R.color.white), shadow_round_drawable));

				map.setTrafficEnabled(false);
			}


		}

	}

	/**
	 * Sets up the slide menu, debug views, speed limit view and its refresh timer. When Play
	 * services are available it also builds every marker icon. Any earlier timer is cancelled
	 * first, so a second call never runs two refresh loops. An exception stops the setup where it
	 * occurs.
	 */
	private void mainObjInit() {
		try {
			Logger.d("MapViewActivity", "mainObjInit");

			leftslidemenu = (LeftSlideMenu) findViewById(R.id.leftslideMenu);
			leftslidemenu.init(MapViewActivity.this, R.menu.slidemain,
					MapViewActivity.this, 333);
			leftslidemenu
					.setHeaderImage(CobraApplication.getAppContext()
							.getResources()
							.getDrawable(R.drawable.logo_iradar_2x));
			dbgAnimateViewGrp = (ViewGroup) findViewById(R.id.debugAnimateViewGrp);
			dbgAnimateViewGrp.setVisibility(Logger.isDebug() ? View.VISIBLE
					: View.INVISIBLE);
			txtDebugMap = (TextView) findViewById(R.id.debugMapAnimate);
			AlertHelper.setTxtDebugMap(txtDebugMap);

			txtmodelname= (TextView) findViewById(R.id.txtmodelname);

			ic_map_btconnected = (ImageView) findViewById(R.id.ic_map_btconnected);
			llbtconnectionstatus = (LinearLayout) findViewById(R.id.llbtconnectionstatus);
			speedlimit = (SpeedLimit) findViewById(R.id.speed);
			speedLayout = speedlimit.init(this, "Mapview");

			if (timerSpeed != null) {
				timerSpeed.cancel();
				timerSpeed.purge();
				timerSpeed = null;
			}

			timerSpeed = new Timer();

			// The task runs on the Timer's own thread, so the view work is posted to the UI
			// thread.
			timerSpeed.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					MapViewActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							speedlimit.refreshspeedlimit(MapViewActivity.this);
							if (ExternalParameter.automation) {
								CobraLocationManager.getInstance();
								AlertHelper.debug(CobraLocationManager.Debugobj);
							}
						}
					});
				}
			}, 3000, 500);

			final int isOK = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(getApplicationContext());
			if (isOK == ConnectionResult.SUCCESS) {
				m_CarDrawable = BitmapDescriptorFactory
						.fromResource(R.drawable.ic_car_finder_car);
				m_CarDrawable =  BitmapDescriptorFactory.fromBitmap(getBitmap((VectorDrawable) getDrawable(R.drawable.ic_destination_search)));
				m_FlagDrawable = BitmapDescriptorFactory
						.fromResource(R.drawable.flag);
				m_redBall = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_red_dots);
				m_greenBall = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_yellow_dots);
				m_SpeedCameraDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_speed_camera_red_white);
				m_UserReportedSpeedCameraDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_speed_camera_red_blue);
				m_SpeedCameraDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_speed_camera_yellow_white);
				m_UserReportedSpeedCameraDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_speed_camera_yellow_blue);
				m_RLCameraDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_red_light_red_white);
				m_UserReportedRedLightDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_red_light_red_blue);
				m_RLCameraDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_red_light_yellow_white);
				m_UserReportedRedLightDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_red_light_yellow_blue);
				m_RedAndSpeedCameraDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_redandspeed_camera_red_white);
				m_RedAndSpeedCameraDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_redandspeed_camera_red_white);
				m_UserReportedMobileCameraDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_mobile_camera_red_blue);
				m_UserReportedMobileCameraDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_mobile_camera_yellow_blue);
				m_RadarDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_radar_red_blue_star);
				m_RadarDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_radar_yellow_blue_star);
				m_Livealert_dot  = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_red_dot);
				m_LaserDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_laser_red_blue_star);
				m_LaserDrawableBlueRed = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_laser_red_blue_star);
				m_LaserDrawableYellow =  ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_laser_yellow_blue_star);
				m_StationaryCopDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_stationary_cop_yellow_white_star);
				m_UserReportedStationaryCopDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_stationary_cop_red_blue_star);
				m_UserReportedMovingCopDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_moving_cop_red_blue_star);
				m_MovingCopDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_moving_cop_yellow_white_star);
				m_AvgSpeedZoneDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_avg_speed_red_white);
				m_AvgSpeedZoneDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_avg_speed_yellow_white);
				m_CautionAreaDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_caution_area_yellow_white);
				m_UserReportedCautionAreaDrawable =ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_caution_area_yellow_blue);
				m_UserReportedDetourDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_detour_yellow_blue);
				m_UserReportedWorkZoneDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_work_zone_yellow_blue);
				m_UserReportedCarAccidentDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_car_accident_yellow_blue);
				m_UserReportedTrafficDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_traffic_yellow_blue);
				m_AirPetrolDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_air_petrol_red_white);

				// for proximity alert
				m_Proximity_SpeedCameraDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_speed_camera_red_white);
				m_Proximity_UserReportedSpeedCameraDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_speed_camera_red_blue);
				m_Proximity_SpeedCameraDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_speed_camera_yellow_white);
				m_Proximity_UserReportedSpeedCameraDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_speed_camera_yellow_blue);
				m_Proximity_RLCameraDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_red_light_red_white);
				m_Proximity_UserReportedRedLightDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_red_light_red_blue);
				m_Proximity_RLCameraDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_red_light_yellow_white);
				m_Proximity_UserReportedRedLightDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_red_light_yellow_blue);
				m_Proximity_RedAndSpeedCameraDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_redandspeed_camera_red_white);
				m_Proximity_RedAndSpeedCameraDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_redandspeed_camera_red_white);
				m_Proximity_UserReportedMobileCameraDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_mobile_camera_red_blue);
				m_Proximity_UserReportedMobileCameraDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_mobile_camera_yellow_blue);
				m_Proximity_RadarDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_radar_red_blue_star);
				m_Proximity_RadarDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_radar_yellow_blue_star);
				m_Proximity_LaserDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_laser_red_blue_star);
				m_Proximity_LaserDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_laser_yellow_blue_star);
				m_Proximity_StationaryCopDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_stationary_cop_yellow_white_star);
				m_Proximity_UserReportedStationaryCopDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_stationary_cop_red_blue_star);
				m_Proximity_UserReportedMovingCopDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_moving_cop_red_blue_star);
				m_Proximity_MovingCopDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_moving_cop_yellow_white_star);
				m_Proximity_AvgSpeedZoneDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_avg_speed_red_white);
				m_Proximity_AvgSpeedZoneDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_avg_speed_yellow_white);
				m_Proximity_CautionAreaDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_caution_area_yellow_white);
				m_Proximity_UserReportedCautionAreaDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_caution_area_yellow_blue);
				m_Proximity_UserReportedDetourDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_detour_yellow_blue);
				m_Proximity_UserReportedWorkZoneDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_work_zone_yellow_blue);
				m_Proximity_UserReportedCarAccidentDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_car_accident_yellow_blue);
				m_Proximity_UserReportedTrafficDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_traffic_yellow_blue);
				m_Proximity_AirPetrolDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_air_petrol_red_white);


				GooglePlayServicesUtil.getErrorDialog(isOK, this, isOK);
			}

		} catch (Exception e) {
		}
		Logger.d("MapViewActivity", "Exiting mainObjInit");
	}

	

	/**
	 * Stores the new mute state and shows the matching icon. The click handler passes the inverse
	 * of the stored state, so each tap toggles.
	 */
	private void muteUnmuteClick(boolean mute) {
		PersistentStoreHelper.setMuteUnmuteState(mute);
		if(mute){
			mute_image_button.setBackground(getResources().getDrawable(R.drawable.ic_muted));
		}else {
			mute_image_button.setBackground(getResources().getDrawable(R.drawable.ic_unmute));
		}
	}


	/**
	 * Methods for the class
	 */
	private void buttonsInit() {

		Logger.d("MapViewActivity", "buttonsInit");
		btIcon.setOnClickListener(expansion);
		btnexpand = (Button) findViewById(R.id.btnexpandmap);
		AlertHelper.setBtnexpand(btnexpand);
		FrameLayout expandframe = (FrameLayout) findViewById(R.id.flbtnexpandmap);
		LinearLayout llabvebtnexpand = (LinearLayout) findViewById(R.id.llabovebtnexpand_map);
		Button btnexpandinner = (Button) findViewById(R.id.btnexpand_inside_map);

		// On touch down: collapse the alert if it is shown, otherwise expand it
		View.OnTouchListener expandTouchLister = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (expand.getVisibility() == View.VISIBLE) {
						ViewAnimationUtils.collapseOnTouch(expand);
						AlertHelper.setCancelThreadId(AlertHelper.getCurrentThreadId());
						AlertHelper.setIsCloseThreat(true);
					} else {
						AlertHelper.setCancelThreadId(-1);
						AlertHelper.setCurrentThreadId(-1);
						AlertHelper.setIsCloseThreat(false);
						expandnewOnTouch();
					}
				}
				// Returning false leaves the touch unconsumed, so the views' normal press handling
				// still runs.
				return false;
			}
		};

		expandframe.setOnTouchListener(expandTouchLister);
		btnexpand.setOnTouchListener(expandTouchLister);
		llabvebtnexpand.setOnTouchListener(expandTouchLister);
		btnexpandinner.setOnTouchListener(expandTouchLister);

		ImageButton handler_button = (ImageButton) findViewById(R.id.handler_button);
		initDirectionMsgBox();
		handler_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MapViewActivity.this, ToolsActivity.class);
				startActivity(intent);
				Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
			}
		});
		imgButtonMainMenu = (ImageButton) findViewById(R.id.map_view_main_menu);
		imgButtonMainMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				leftslidemenu.setHeaderText(DetectorData.getConnectionText());
				if (!leftslidemenu.menuIsShown) {

					leftslidemenu.show(true, MapViewActivity.this, 333, 0);
				}

			}
		});

		LinearLayout ll_menu_icon = (LinearLayout) findViewById(R.id.ll_header_menu_icon);
		ll_menu_icon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					leftslidemenu.setHeaderText(DetectorData.getConnectionText());
					if (!leftslidemenu.menuIsShown) {
						leftslidemenu.show(true, MapViewActivity.this, 333, 0);
					}

				}
				// Returning true consumes the touch, so the rest of the gesture also comes to this
				// listener.
				return true;
			}
		});

		reportBg_btn = (ImageButton) findViewById(R.id.reportBg_btn);
		trafficView_btn = (ImageButton) findViewById(R.id.trafficView_btn);
		trafficView_image_btn =  (ImageButton) findViewById(R.id.trafficView_image_btn);
		Drawable shadowTrafficDrawable = getResources().getDrawable(R.drawable.shadow_oval);
		trafficView_image_btn.setBackground(null);
		trafficView_btn.setBackground(null);

		mute_button = (ImageButton) findViewById(R.id.mute_btn);
		mute_image_button = (ImageButton) findViewById(R.id.unmute_image_btn);

		mute_button.setBackground(ReusedMethod.setDrawbleColor(mainApp,
				ContextCompat.getColor(mainApp, R.color.navigation_report_bg), shadowTrafficDrawable));
		boolean isUnmute = PersistentStoreHelper.isMuted();
		// Passing the stored state back in rewrites it unchanged and makes the icon match it.
		muteUnmuteClick(isUnmute);

		View.OnClickListener muteClick = new View.OnClickListener() {
			public void onClick(View v) {
				muteUnmuteClick(!PersistentStoreHelper.isMuted());
			}
		};
		mute_button.setOnClickListener(muteClick);
		mute_image_button.setOnClickListener(muteClick);

		trafficView_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				trafficViewOnOFFClick(true);
			}
		});
		trafficView_image_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				trafficViewOnOFFClick(true);
			}
		});

		reportBg_btn.setBackground(ReusedMethod.setDrawbleColor(mainApp,
				ContextCompat.getColor(mainApp, R.color.navigation_report_bg), shadowTrafficDrawable));

		report_image_btn = (ImageButton) findViewById(R.id.report_image_btn);

		report_image_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ActivityIntent = new Intent();
				ActivityIntent.setClass(MapViewActivity.this, ReportLocationActivity.class);
				startActivity(ActivityIntent);
				overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_steady);
			}
		});

		reportBg_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ActivityIntent = new Intent();
				ActivityIntent.setClass(MapViewActivity.this, ReportLocationActivity.class);
				startActivity(ActivityIntent);
				overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_steady);
			}
		});

		btndashboard = (Button) findViewById(R.id.btndashboard);

		btndashboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit()
						.putInt("ALERT_TAG", Integer.parseInt((expand.getTag()+""))).commit();
				Intent intent = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});
		try {
			bgFollowMeBtn = mainApp.getResources().getDrawable(R.drawable.ic_follow_me);
			bgScrollModeBtn = mainApp.getResources().getDrawable(R.drawable.ic_scrollmode);
			bgNorthUpLockedBtn = AppCompatResources.getDrawable(MapViewActivity.this, R.drawable.ic_followme_double_arrow);
			imgBtnFollowMe = (ImageButton) findViewById(R.id.follow_me_image_btn);

			fLFollowme = (FrameLayout) findViewById(R.id.fLFollowme);
			flmuteView = (FrameLayout) findViewById(R.id.flmuteView);
			fltrafficView = (FrameLayout) findViewById(R.id.fltrafficView);
			flReportbtn = (FrameLayout) findViewById(R.id.flReportbtn);

			imgBtnFollowMe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.d("MapViewActivity", "onClick");
					performFollowMeClick();
				}
			});
			setFollowMeButtonImage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recentres on the user, but only with a location permission and when no recentre is in
	 * progress. Each run flips isNorthUpLocked, so taps alternate between north-up and heading-up.
	 * It also leaves scroll mode, turns tilt and zoom tracking back on, and removes the dot
	 * overlay when follow-me was off. With a static route the status becomes ROUTE, which
	 * collapses the directions box. showCurrentLocation(true, false) then animates to the
	 * location.
	 */
	private void performFollowMeClick() {
		if (!isClickOnModeCar && (RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(Manifest.permission.ACCESS_COARSE_LOCATION) || RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(Manifest.permission.ACCESS_FINE_LOCATION))) {
		isScrollableState = false;
		isNorthUpLocked = !isNorthUpLocked;

		isTrackTiltEnabled = true;
		isTrackZoomEnabled = true;

		if (!isFollowMeMode) {
			isFollowMeMode = true;
			if (highZoomOverlay != null) {
				highZoomOverlay.remove();
				highZoomOverlay = null;
			}
		}
		if (RoutingState.isStaticRouteAvailable()) {
			routeStatus = RouteStatus.ROUTE;
		}
		setFollowMeButtonImage();

		showDirectionMsgBox();
			// The flag holds further clicks off until the next location fix or resume clears it.
			isClickOnModeCar = true;
		showCurrentLocation(true, false);

	}
	}

	/**
	 * A result for request code 4 retries the follow-me action, which checks the permission again
	 * itself.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 4) {
			performFollowMeClick();
		}
	}

	/**
	 * onDrawComplete runs once a route has been drawn. centerRouteOnMap sets ROUTEOVERVIEW before
	 * showDirectionMsgBox reads routeStatus, so the box opens, and the route overlays are then
	 * redrawn. open() is paired with close() in onDestroy.
	 */
	private void routeDrawInit() {
		Logger.d("MapViewActivity", "routeDrawInit");
		mRouteDraw = new RouteDraw(this) {
			@Override
			public void onDrawComplete() {
				Logger.i("MapViewActivity", "onDrawComplete");
				centerRouteOnMap();
				showDirectionMsgBox();
				addStaticRouteToMap();
			}
		};
		mRouteDraw.open();

	}

	/**
	 * The stored parking position wins; if it is not valid the Bluetooth disconnect position is
	 * used; if neither is valid nothing happens.
	 */
	private void placeCarFinderMarkerFromPreferences() {
		Logger.d("MapViewActivity", "placeCarFinderMarkerFromPreferences");
		double latitude = PersistentStoreHelper.getCarLatitude();
		double longitude = PersistentStoreHelper.getCarLongitude();

		if (RoutingState.isLatLonValid(latitude, longitude)) {
			setParkingLocation(latitude, longitude);
		} else {
			
			double btDisconnectLatitude = PersistentStoreHelper.getBTDisconnectLatitude();
			double btDisconnectLongitude = PersistentStoreHelper.getBTDisconnectLongitude();
			if (RoutingState.isLatLonValid(btDisconnectLatitude, btDisconnectLongitude)) {
				setParkingLocation(btDisconnectLatitude, btDisconnectLongitude);
			} else {
				Logger.d("MapViewActivity", "Neither stored location, car parked or disconnect, is valid.");
			}
		}
	}

	/**
	 * layoutdec(1) runs first so alert points at the single-alert container that
	 * updateThreatInfoBar draws into.
	 */
	private void updateUIWithNewRadarZoneTheme(Intent intent) {

		if (null != mapView) {
			// Only show the alert when the subscription conditions hold
			SubscriptionCondition obj = new SubscriptionCondition();
			if (obj.subscriptionConditions()) {
				layoutdec(1);
				updateThreatInfoBar(intent);
			}
		}
	}

	/**
	 * updateThreatInfoBar: Shows the current threat on top of the map. When
	 * the threat type is none, removes the radar zone and stops the bounce.
	 * 
	 * @param intent
	 */
	private void updateThreatInfoBar(Intent intent) {

		int m_ThreatType = RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatType;
		Log.e("MapViewActivity", "updateThreatInfoBar: "+m_ThreatType);
		/**
		 * Update ThreatInfoBar visibility
		 */

		if (isShouldSharedAlertShow) {
			Logger.d("alertscreen", "Mapview updateThreatInfoBar");
			Alertscreens.liveAlertFromMap(CobraApplication.getAppContext(), alert, expand, intent);
		}

		if (m_ThreatType == 0) {
			Logger.d("alertscreen", "Mapview updateThreatInfoBar THREAT_NONE");
			RadarZoneData.getInstance().removeRadarZone();
			stopbounce();
		}

	}

	private void centerRouteOnMap() {
		Logger.d("MapViewActivity", "centerRouteOnMap");
		(new CenterRouteOnMapAsyncTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		routeStatus = RouteStatus.ROUTEOVERVIEW;
	}

	/**
	 * An open slide menu is hidden and shown again so it is laid out for the new orientation; a
	 * closed one is left alone.
	 */
	private void reinitSlidesIfNecessary() {
		if (leftslidemenu != null && leftslidemenu.menuIsShown) {
			try {
				leftslidemenu.hide(true, MapViewActivity.this, 1);
				leftslidemenu.show(true, MapViewActivity.this, 1, 0);
			}catch(Exception e){
				Logger.w("MapViewActivity",e.toString());
			}
		} 
	}

	/**
	 * Always updates the status header text. An open slide menu is re-shown only when its header
	 * differs from the new text.
	 */
	private void refreshLeftSlideMenuTitle() {
		String connectionString = DetectorData.getConnectionText();
         setheadertext(connectionString);
		if(null != leftslidemenu){
			if (leftslidemenu.menuIsShown) {
				if (!connectionString.equals((String) leftslidemenu.getHeaderText())) {
					try {
						leftslidemenu.hide(false, MapViewActivity.this, 1);
						leftslidemenu.setHeaderText(connectionString);
						leftslidemenu.show(false, MapViewActivity.this, 1, 0);
					}catch(Exception e){
						Logger.w("MapViewActivity",e.toString());
					}
				}	
			}
		}
	}
	
	/**
	 * Text containing the disconnected string, or whose lower-cased form contains the unknown
	 * string, is replaced by the no_disconnected text. That state and the connecting and searching
	 * states show no trailing icon and hide ic_map_btconnected. Any other text gets the connected
	 * icon at its end.
	 */
	void setheadertext(String connectionString) {
		if(connectionString.contains(getString(R.string.disconnected)) || 
				connectionString.toLowerCase().contains (getString(R.string.unknown))){
			   connectionString =getString(R.string.no_disconnected);	
			   txtmodelname.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
			   txtmodelname.setGravity(17);
		       ic_map_btconnected.setVisibility(View.GONE);
		}else if(connectionString.contains(getString(R.string.connecting))){
				txtmodelname.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
				txtmodelname.setGravity(17);
				ic_map_btconnected.setVisibility(View.GONE);
		} else if (connectionString.contains(getString(R.string.device_searching))) {
			txtmodelname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtmodelname.setGravity(17);
			ic_map_btconnected.setVisibility(View.GONE);
		}else{
			txtmodelname.setGravity(19);
			txtmodelname.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_map_btconnected, 0);  
		}
		txtmodelname.setText( connectionString);
		
	}

	/**
	 * On later starts the directions box is shown here; on the first launch onResume's delayed
	 * runnable shows it instead.
	 */
	@Override
	protected void onStart() {
		Logger.i("MapViewActivity", "ACtivity_onStart");
		super.onStart();
		try {
			mapBusyAnimating = false;

			Logger.isDebug();

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			boolean isMapFirstLaunch = prefs.getBoolean("ismapfirstlaunch", false);

			if (prefs.contains("ismapfirstlaunch")) {
				showDirectionMsgBox();
			}
			NotificationsManager.cancelNotification(this);
			AlertHelper.setOrientation(this.getResources().getConfiguration().orientation);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.i("MapViewActivity", "ACtivity_onRestart");
		NotificationsManager.clearNotification();
	}

	@Override
	protected void onStop() {
		Logger.i("MapViewActivity", "ACtivity_onStop");
		super.onStop();
	}

	/**
	 * A map tap dismisses callouts and the long-press menu and collapses the directions box.
	 */
	@Override
	public void onMapClick(LatLng latlng) {
		BalloonCalloutManager.reset();
		closeDialogLongPress();
		showDirectionMsgBoxAnim(false);
		Logger.i("MapViewActivity", "Received onMapClick");

	}

	/**
	 * Callbacks of the camera animations started with this activity as CancelableCallback;
	 * cancelled or finished, the animation is over.
	 */
	@Override
	public void onCancel() {
		Logger.d("MapViewActivity", "onCancel");
		mapBusyAnimating = false;
		Logger.isDebug();
	}

	@Override
	public void onFinish() {
		Logger.d("MapViewActivity", "onFinish");
		mapBusyAnimating = false;
		Logger.isDebug();
	}

	/**
	 * Chooses the alert container for the orientation and alert count. Landscape uses alertland
	 * for 1 and dualalertland otherwise; portrait uses alert for 1 and dualalert otherwise. Only
	 * the chosen container is visible, the dual ones also hide the speed limit, and the choice is
	 * stored in alert. The local variable expand shadows the field, so the field keeps pointing at
	 * R.id.expand.
	 */
	public void layoutdec(int whichalert) {
		try {
			LinearLayout expand, expandland, expandlandNotTriggered;
			// Alert
			singalalert = (LinearLayout) findViewById(R.id.alert);
			dualalert = (LinearLayout) findViewById(R.id.dualalert);

			// Alert
			expandland = (LinearLayout) findViewById(R.id.alertland);
			expandlandNotTriggered = (LinearLayout) findViewById(R.id.dualalertland);

			alertfooterbar = (View) findViewById(R.id.alertfooterbarmap);
			AlertHelper.setAlertfooterbar(alertfooterbar);

			AlertHelper.hideShowMapActionButtons(whichalert);

			btnexpand = (Button) findViewById(R.id.btnexpandmap);
			AlertHelper.setBtnexpand(btnexpand);
			llbtconnectionstatus.setVisibility(View.GONE);
			if (callout!=null) {
				BalloonCalloutManager.reset();
			}

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (whichalert == 1) {
					Logger.d("layoutdec", "AlertOrientation-->" + "SINGLE LANDSCAPE");
					singalalert.setVisibility(View.GONE);
					dualalert.setVisibility(View.GONE);
					expandland.setVisibility(View.VISIBLE);
					expandlandNotTriggered.setVisibility(View.GONE);

					expand = expandland;

				} else {
					Logger.d("layoutdec", "AlertOrientation-->" + "DUAL LANDSCAPE");
					speedLayout.setVisibility(View.GONE);
					singalalert.setVisibility(View.GONE);
					dualalert.setVisibility(View.GONE);
					expandland.setVisibility(View.GONE);
					expandlandNotTriggered.setVisibility(View.VISIBLE);

					expand = expandlandNotTriggered;
				}
			} else {
				if (whichalert == 1) {
					Logger.d("layoutdec", "AlertOrientation-->" + "SINGLE POTRAIT");

					expand = singalalert;
					Logger.d("viewid", "Mapview-->" + singalalert.getId());
					singalalert.setVisibility(View.VISIBLE);
					dualalert.setVisibility(View.GONE);
					expandland.setVisibility(View.GONE);
					expandlandNotTriggered.setVisibility(View.GONE);

				} else {
					Logger.d("layoutdec", "AlertOrientation-->" + "DUAL POTRAIT");

					expand = dualalert;
					speedLayout.setVisibility(View.GONE);
					singalalert.setVisibility(View.GONE);
					dualalert.setVisibility(View.VISIBLE);
					expandland.setVisibility(View.GONE);
					expandlandNotTriggered.setVisibility(View.GONE);
				}
			}

			alert = expand;

		} catch (Exception exception) {
		}
	}


	/**
	 * Replays the last alert after a configuration change when its saved state is init. The saved
	 * URI is parsed back to an intent, and the saved tag picks the screen: 0 GPS, 1 radar, 2 dual,
	 * 4 live alert, while 3 shows nothing. A finish state only paints the footer bar and expand
	 * button GreenLime.
	 */
	@SuppressWarnings("static-access")
	private void checkAlertState() {
		if (Utility.getAlertStatePreference(mainApp.getApplicationContext()).getString("ALERT_INITIAL", "finish").equalsIgnoreCase("init")) {
			String intentToAlert = Utility.getAlertStatePreference(mainApp.getApplicationContext()).getString("ALERT_INTENT", "");
			try {
				switchIntent = Intent.parseUri(intentToAlert, 0);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			if(switchIntent.getAction() != Intent.ACTION_VIEW){
				int state = Utility.getAlertStatePreference(mainApp.getApplicationContext()).getInt("ALERT_TAG", 3);
				switch (state) {
					case 0:
						layoutdec(1);
						expand.setTag(0);
						GPSAlertScreens.initgpsalert(switchIntent, alert,
								CobraApplication.getAppContext(), expand, getResources().getConfiguration().orientation);
						break;
					case 1:
						layoutdec(1);
						expand.setTag(1);
						Alertscreens.initalert(switchIntent, alert, CobraApplication
								.getAppContext(), expand, getResources().getConfiguration().orientation);
						break;
					case 2:
						Logger.e("MapViewActivity", "checkAlertState: IF2");
						layoutdec(2);
						expand.setTag(2);
						CombineAlertScreens.initalert(switchIntent, alert,
								CobraApplication.getAppContext(), expand, getResources()
								.getConfiguration().orientation);
						break;
					case 4:
						Logger.d("alertscreen", "Mapview updateThreatInfoBar");
						layoutdec(1);
						expand.setTag(4);
						Alertscreens.liveAlertFromMap(
								CobraApplication.getAppContext(), alert,
								expand,
								switchIntent);
						break;
					case 3:
						break;
				}
			}
		} else {
			AlertHelper.colorBars(CobraApplication.getAppContext(), alertfooterbar, R.color.GreenLime);
			AlertHelper.colorBars(CobraApplication.getAppContext(), btnexpand, R.color.GreenLime);
		}
	}

	/**
	 * Binds the direction message box views and their click handlers.
	 */

	private void initDirectionMsgBox() {
		relLayoutMsgBar = (RelativeLayout) findViewById(R.id.relLayoutMsgBar);
		include_directMsgBox = findViewById(R.id.include_directMsgBox);

		txtMsgBoxTitle = (TextView) findViewById(R.id.txtMsgBoxTitle);
		txtMsgBoxDistance = (TextView) findViewById(R.id.txtMsgBoxDistance);
		txtMsgBoxTime = (TextView) findViewById(R.id.txtMsgBoxTime);
		linMsgBoxStart = (LinearLayout) findViewById(R.id.linMsgBoxStart);
		txtMsgBoxStart = (TextView) findViewById(R.id.txtMsgBoxStart);

		linMsgBoxExit = (LinearLayout) findViewById(R.id.linMsgBoxExit);
		linMsgBoxExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Disable navigation
				RoutingState.disableStaticRouteWithMessage();
				// The overlays and destination are cleared and routeStatus set to NOROUTE before
				// showDirectionMsgBox runs, so the box collapses.
				removeStaticRouteFromMap();
				ConstantCodes.ROUTE_PLACES = null;
				routeStatus = RouteStatus.NOROUTE;
				showDirectionMsgBox();
				fLFollowme.setVisibility(View.VISIBLE);
				flReportbtn.setVisibility(View.VISIBLE);

			}
		});

		linMsgBoxStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's text holds the state. Resume re-routes to the stored destination
				// and switches back to Start; with no stored destination, it asks for directions
				// to the camera centre through longClickCall. Start runs the follow-me action and
				// switches to Resume.
				if (txtMsgBoxStart.getText().toString().equalsIgnoreCase(getResources().getString(R.string.resume))) {
					if (ConstantCodes.ROUTE_PLACES != null) {
						onDestinationChange(new LatLng(ConstantCodes.ROUTE_PLACES.getLatitude(), ConstantCodes.ROUTE_PLACES.getLongitude()));
						txtMsgBoxStart.setText(getResources().getString(R.string.start));
					} else {
						LongPressHelper.btnReportLivePoliceClicked.set(false);
						LongPressHelper.btnSetParkingClicked.set(false);
						LongPressHelper.btnDirectionsToHereClicked.set(true);
						ltlnLongClick = map.getCameraPosition().target;
						longClickCall();

					}

				} else {
					performFollowMeClick();
					txtMsgBoxStart.setText(getResources().getString(R.string.resume));
				}
			}
		});

		relLayoutMsgBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("relLayoutMsgBar", "Click Event");
				// A tap collapses an open box; a closed box opens only while a route exists.
				if (include_directMsgBox.getVisibility() == View.VISIBLE) {
					showDirectionMsgBoxAnim(false);
				} else {
					switch (routeStatus) {
						case NOROUTE:
							showDirectionMsgBoxAnim(false);
							break;
						case ROUTE:
							showDirectionMsgBoxAnim(true);
							break;
						case ROUTEOVERVIEW:
							showDirectionMsgBoxAnim(true);
							break;
					}
				}

			}
		});
	}

	/**
	 * The follow-me and report buttons are hidden while the box is open and shown again when it
	 * collapses.
	 */
	private void showDirectionMsgBoxAnim(boolean showView) {
		try {
			if (showView) {
				expandMessageBoxOnTouch();
				fLFollowme.setVisibility(View.INVISIBLE);
				flReportbtn.setVisibility(View.INVISIBLE);
			} else {
				fLFollowme.setVisibility(View.VISIBLE);
				flReportbtn.setVisibility(View.VISIBLE);
				ViewAnimationUtils.collapseOnTouch(include_directMsgBox);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Refreshes the title with the destination address, with NUL characters removed, plus the
	 * distance and duration texts from NavigationPath's JSON, left blank when there is none. Only
	 * ROUTEOVERVIEW opens the box; NOROUTE and ROUTE collapse it. Does nothing before the map view
	 * exists.
	 */
	public void showDirectionMsgBox() {
		if (mapView != null) {

			try {
				txtMsgBoxTitle.setText(String.format("%s%s",
						getResources().getString(R.string.SHOWING_DIRECTIONS_TO) + " ",
						RoutingState.mStaticRouteDestinationAddress.replace("\0", "")));
				Map<String, JSONObject> routePath = NavigationPath
						.getDistanceAndTimeForRoute();
				if (routePath != null && routePath.size() > 0) {
					String distance = routePath.get("distance").getString("text");
					String timetopreach = routePath.get("duration").getString("text");

					txtMsgBoxDistance.setText(distance);
					txtMsgBoxTime.setText(timetopreach);
				} else {

					txtMsgBoxDistance.setText("");
					txtMsgBoxTime.setText("");

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			switch (routeStatus) {
				case NOROUTE:
					showDirectionMsgBoxAnim(false);
					break;
				case ROUTE:
					showDirectionMsgBoxAnim(false);
					break;
				case ROUTEOVERVIEW:
					showDirectionMsgBoxAnim(true);
					break;

			}

		}
	}

	void expandMessageBoxOnTouch() {
		ViewAnimationUtils.expandOnTouch(include_directMsgBox);

	}

	/**
	 * With an alert container visible, the containers are hidden and the status shown unless
	 * AlertHelper reports an alert showing, then the panel expands. With none visible, the panel
	 * expands with the connection status.
	 */
	void expandnewOnTouch() {

		if (dualalert.getVisibility() == View.VISIBLE ||
				singalalert.getVisibility() == View.VISIBLE ||
				findViewById(R.id.alertland).getVisibility() == View.VISIBLE ||
				findViewById(R.id.dualalertland).getVisibility() == View.VISIBLE) {

			if (!AlertHelper.isAlertShowing) {
				hidealertviews();
				llbtconnectionstatus.setVisibility(View.VISIBLE);
				txtmodelname.setVisibility(View.VISIBLE);
				setheadertext(DetectorData.getConnectionText());

			}
			ViewAnimationUtils.expandOnTouch(expand);

		} else if (dualalert.getVisibility() != View.VISIBLE
				&& singalalert.getVisibility() != View.VISIBLE
				&& findViewById(R.id.alertland).getVisibility() != View.VISIBLE
				&& findViewById(R.id.dualalertland).getVisibility() != View.VISIBLE) {

			llbtconnectionstatus.setVisibility(View.VISIBLE);
			txtmodelname.setVisibility(View.VISIBLE);
			setheadertext(DetectorData.getConnectionText());
			ViewAnimationUtils.expandOnTouch(expand);

		}

	}

	/**
	 * Finishes map setup once Google Maps hands over the map: listeners, the custom info window
	 * adapter, the swipe listener, hidden controls, and no rotate or tilt gestures, since the code
	 * sets bearing and tilt itself. Without a current location it stops there. Otherwise it
	 * restores the values saved in onPause, each defaulting to the current location or the usual
	 * zoom and tilt, and moves the camera at once. Then it applies the vehicle icon, map style and
	 * traffic layer and recentres.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		try {
			map = googleMap;
			// Setting and initializing the google maps
			MapsInitializer.initialize(getApplicationContext());
			// The built-in location dot stays off because userLocationMarker draws the vehicle.
			map.setMyLocationEnabled(false);
			map.setInfoWindowAdapter(new BalloonInfoWindowAdapter());
			map.setOnMapClickListener(this);
			map.setOnMapLongClickListener(this);
			map.setOnCameraIdleListener(this);
			map.setOnCameraMoveStartedListener(this);
			map.setOnCameraMoveListener(this);
			map.setOnCameraMoveCanceledListener(this);
			// for 2finger swipe ups
			launch2FingerSwipeListener();
			mapView.initialize(this);
			mapView.onResume();

			// Hide unwanted map UI controls
			UiSettings uiSettings = map.getUiSettings();
			uiSettings.setZoomControlsEnabled(false);
			uiSettings.setMyLocationButtonEnabled(false);
			uiSettings.setCompassEnabled(false);
			uiSettings.setRotateGesturesEnabled(false);
			uiSettings.setTiltGesturesEnabled(false);

			// Default mode is follow-me mode
			setFollowMeMode(true);

			// If the location hasn't been acquired yet, there's nothing to do
			Location currentLocation = CobraLocationManager.getInstance()
					.getCurrentLocation();
			if (currentLocation == null) {
				return;
			}

			// Coming back from a pause, so restore previous zoom, tilt, bearing
			// lat, and long
			SharedPreferences restore = getPreferences(0);
			float zoom = restore.getFloat("ZoomOnPause", 16.0F);
			float tilt = restore.getFloat("TiltOnPause", 45.0F);
			float bearing = restore.getFloat("BearingOnPause", currentLocation.getBearing());
			double latitude = Double.longBitsToDouble(restore.getLong("LatitudeOnPause", Double
					.doubleToLongBits(currentLocation.getLatitude())));
			double longitude = Double.longBitsToDouble(restore.getLong("LongitudeOnPause",
					Double.doubleToLongBits(currentLocation.getLongitude())));

			// Restore other preferences
			curZoomRange = ZoomRange.valueOf(restore.getString("CurZoomRangeOnPause",
					ZoomRange.NORMAL.name()));
			isFollowMeMode = restore.getBoolean("FollowMeModeOnPause", isFollowMeMode);
			isScrollableState = restore.getBoolean("ScrollModeOnPause",
					isScrollableState);
			isTrackTiltEnabled = restore.getBoolean("TrackTiltEnabledOnPause",
					isTrackTiltEnabled);
			isTrackZoomEnabled = restore.getBoolean("TrackZoomEnabledOnPause",
					isTrackZoomEnabled);
			isTrackBearingEnabled = restore.getBoolean("TrackBearingEnabledOnPause",
					isTrackBearingEnabled);
			isNorthUpLocked = restore.getBoolean("NorthUpLockedOnPause", isNorthUpLocked);

			// Now move the map to the restored location
			if (mapView != null) {
				CameraPosition camPos = null;

				SharedPreferences ifFirstTime = getSharedPreferences("FirstBootup", 0);
				// With isthisfirstlaunch equal to 1 the saved camera is restored exactly.
				// Otherwise the saved position and bearing go through setMapCameraPosition, which
				// recomputes zoom and tilt and shifts the target along the bearing.
				if (ifFirstTime.getInt("isthisfirstlaunch", 0) == 1) {
					camPos = new CameraPosition.Builder().zoom(zoom).tilt(tilt)
							.bearing(bearing).target(new LatLng(latitude, longitude)).build();
				} else {
					currentLocation.setBearing(bearing);
					currentLocation.setLatitude(latitude);
					currentLocation.setLongitude(longitude);
					camPos = setMapCameraPosition(currentLocation);
				}

				CameraUpdate camUpdt = CameraUpdateFactory.newCameraPosition(camPos);
				map.moveCamera(camUpdt); // Now move the camera instantaneously
				// A dropped car finder whose marker is missing, as in a fresh instance, is placed
				// again from storage.
				if (RoutingState.isCarFinderDropped() && carFinderSpot == null) {
					placeCarFinderMarkerFromPreferences();
				}
			}

			vehicleicon(true);
			managemapstyle(false);
			trafficViewOnOFFClick(false);


			setFollowMeButtonImage();
			showCurrentLocation(false, true);
		} catch (Exception e) {

		}

	}

	/**************Longpress Click************/
	public void closeDialogLongPress() {
		// Removes the long-press marker and hides its menu if it is open.
		if (mkrLongPress != null) {
			mkrLongPress.remove();
			if (mkrLongPress.isInfoWindowShown()) {
				mkrLongPress.hideInfoWindow();
			}
		}
	}

	/**
	 * Acts on the menu choice held in LongPressHelper's flags at ltlnLongClick, checked in order:
	 * set parking, report police, directions to here, remove parking. Parking needs the auto car
	 * finder setting; without it a toast asks to enable it. The point is cleared afterwards, so
	 * each choice runs once.
	 */
	public void longClickCall() {
		if (ltlnLongClick != null) {
			if (LongPressHelper.btnSetParkingClicked.get()) {
				if (RoutingState.isAutoCarFinderEnabled()) {
					setParkingLocation(ltlnLongClick.latitude, ltlnLongClick.longitude);
					LongPressHelper.btnSetParkingClicked.set(false);
				} else {
					ShowLogToast.ShowToast(mainApp.getApplicationContext(),
							"Please on Car Finder setting on from Setting -> Car Finder", 1);
				}
			} else if (LongPressHelper.btnReportLivePoliceClicked.get()) {
				policeSpotted();
				LongPressHelper.btnReportLivePoliceClicked.set(false);
			} else if (LongPressHelper.btnDirectionsToHereClicked.get()) {
				LongPressHelper.btnDirectionsToHereClicked.set(false);
				txtMsgBoxStart.setText(getResources().getString(R.string.start));
				ConstantCodes.ROUTE_PLACES = null;
				onDestinationChange(ltlnLongClick);
			} else if (LongPressHelper.btnRemoveParkingClicked.get()) {
				removeCarFinderMarker();
			}
			ltlnLongClick = null;
		}
	}

	// Reports a live police sighting at the long-pressed position
	private void policeSpotted() {
		try {
			// Start and end are the same long-pressed position, and the heading is the current
			// location's bearing. Without a current location getBearing throws and nothing is
			// reported.
			TLTServerHelper.getInstance().ThreatVectorReport(ltlnLongClick.latitude, ltlnLongClick.longitude,
					ltlnLongClick.latitude, ltlnLongClick.longitude, 64, 1, 1, 0,
					(int) CobraLocationManager.getInstance().getCurrentLocation().getBearing(), 1, 2, 0.0F, 0,
					"Android");
		} catch (Exception e) {
		}
	}

	/**
	 * Routing to the destination runs in SetStaticRouteDestinationAsyncTask on the thread pool.
	 */
	public void onDestinationChange(LatLng destination) {
		new SetStaticRouteDestinationAsyncTask(destination).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
	}

	/**
	 * Adds the long-press marker and shows its menu. newLocationIsFarAway must be set before
	 * showInfoWindow, because showing the window calls the adapter, which reads it to pick the
	 * layout.
	 */
	private void openDialogLongPress() {

		BitmapDescriptor marker = ReusedMethod.bitmapDescriptorFromVectorNew(CobraApplication.getAppContext(), R.drawable.ic_map_longpressed);
		mkrLongPress = map.addMarker(new MarkerOptions()
				.icon(marker)
				.flat(true)
				.infoWindowAnchor(0.5F, 0.5F)
				.position(new LatLng(ltlnLongClick.latitude, ltlnLongClick.longitude))
				.anchor(0.5F, 0.5F).visible(true));

		if(ExternalParameter.automation){
			mkrLongPress.setTitle("LongpressDialog");
		}
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm != null ? wm.getDefaultDisplay() : null;
		Point point = Utility.getDisplaySize(display);
		int width = point.x;
		int height = point.y;
		int rad = (int) Math.sqrt(width * width + height * height);


		newLocationIsFarAway.set(LongPressHelper.newLocationIsFarAway(map.getCameraPosition()));
		mkrLongPress.showInfoWindow();
	}

	/**
	 * Moves the view to a new fix and does nothing until the user marker exists. The style is
	 * refreshed with managemapstyle(true) while the marker stays inside the remembered bounds,
	 * false once it leaves them. A jump of more than 500 m places the marker at once rather than
	 * sliding it. Unless scroll mode or a recentre is active, the camera animates to the computed
	 * position over one second. The marker animation runs in every case.
	 */
	private void locationHasChanged(Location location) {

		if (userLocationMarker == null) {
			return;
		}
		AreaBounds mapBounds = getMapBoundingBoxLatLong();
		if (previousAreaBounds == null) {
			previousAreaBounds = mapBounds;
		}
		if (userLocationMarker != null && previousAreaBounds.getLatLngBounds().contains(userLocationMarker.getPosition())) {
			managemapstyle(true);
		} else {
			previousAreaBounds = mapBounds;
			managemapstyle(false);
		}
		float[] distanceBetmarker = new float[1];
		if (userLocationMarker != null) {
			Location.distanceBetween(userLocationMarker.getPosition().latitude, userLocationMarker.getPosition().longitude, location.getLatitude(), location.getLongitude(), distanceBetmarker);
		}
		if (userLocationMarker != null && isResume) {
			userLocationMarker.setRotation(location.getBearing());
			isResume = false;
		}

		if (distanceBetmarker[0] > 500) {
			userLocationMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
		}
		try {
			if (!isScrollableState && !isClickOnModeCar) {
				CameraPosition curPos = setMapCameraPosition(location);
				map.animateCamera(CameraUpdateFactory.newCameraPosition(curPos), 1000, this);
				moveCameraNDcarWithBearing(location);

			} else {
				moveCameraNDcarWithBearing(location);
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * True when the bearing differs from the marker's current rotation by at least
	 * minimumBearingChange degrees, either way. Example with minimum 2: bearing 10 against
	 * rotation 7 differs by 3, so true; 10 against 9, false. Without a marker the difference
	 * counts as 0.
	 */
	private boolean isMinimumBearingDifferenceBearing(float bearing, int minimumBearingChange) {
		float valueToMoveOnLeft;
		if (userLocationMarker != null && (bearing - userLocationMarker.getRotation()) < 0) {
			valueToMoveOnLeft = (bearing - userLocationMarker.getRotation()) * -1;
		} else if (userLocationMarker != null && (userLocationMarker.getRotation() - bearing) < 0) {
			valueToMoveOnLeft = (userLocationMarker.getRotation() - bearing) * -1;
		} else {
			valueToMoveOnLeft = 0;
		}
		if (valueToMoveOnLeft >= minimumBearingChange) {
			return true;
		}
		return false;
	}

	/**
	 * After every camera stop the marker set is rebuilt around the new centre with no single
	 * record to replace, and AlertHelper learns the visible centre.
	 */
	@Override
	public void onCameraIdle() {

		Logger.d("MapCamera", "The camera has stopped moving.");
		AlertHelper.setMapcenter(map.getProjection().getVisibleRegion().latLngBounds.getCenter());
		CameraPosition cameraPosition = map.getCameraPosition();
		updateThreatMarkers(cameraPosition.target.latitude, cameraPosition.target.longitude, 0);
	}

	@Override
	public void onCameraMoveCanceled() {
		Logger.d("MapCamera", "Camera movement canceled.");
	}


	/**
	 * Slides the user marker from where it is to the fix over 2100 ms by linear interpolation,
	 * reposting every 10 ms; at 1050 ms t is 0.5 and the marker is halfway. Unless a recentre is
	 * active, the marker turns to the fix's bearing in north-up or scroll mode, else to the camera
	 * bearing, each only for changes of 2 degrees or more. The previous runnable is removed first.
	 * After t reaches 1 the runnable keeps reposting without moving the marker until removed.
	 */
	public void moveCameraNDcarWithBearing(final Location destLoc){ //Location

		final LatLng startPosition = userLocationMarker.getPosition();
		
		final long start = SystemClock.uptimeMillis();
		userLocationMarker.setVisible(true);

		if (runHndCameraNDcar != null){
			hndCameraNDcar.removeCallbacks(runHndCameraNDcar);	
		}

		runHndCameraNDcar = new Runnable() {

			@Override
			public void run() {					

				long elapsed = SystemClock.uptimeMillis() - start;
				float duration = 2100;
				float t = elapsed / duration;				

				if (t<1.0){

					double lng = destLoc.getLongitude() * t + startPosition.longitude * (1 - t);
					double lat = destLoc.getLatitude() * t + startPosition.latitude * (1 - t);
					LatLng InterPolatedNewLocation = new LatLng(lat, lng);
					userLocationMarker.setPosition(InterPolatedNewLocation);

					if (!isClickOnModeCar){
						if (isNorthUpLocked || isScrollableState){
							if (isMinimumBearingDifferenceBearing(destLoc.getBearing(), 2)) {	

								userLocationMarker.setRotation(destLoc.getBearing());
							}
						}
						else {
							if (isMinimumBearingDifferenceBearing(map.getCameraPosition().bearing, 2)){ 

								userLocationMarker.setRotation(map.getCameraPosition().bearing);
							}
						}
					}

				} else{
					userLocationMarker.setVisible(true);
				}
					
				hndCameraNDcar.postDelayed((Runnable) this, 10); //Goes for recursive call to Handler..after predefined Interval..	
			}		
		};

		hndCameraNDcar.post(runHndCameraNDcar);			


	}	


	// Resets the location of the user in the map and updates the UI and camera angle

	protected void showCurrentLocation(boolean getLatestLocationFromLocationManager, boolean isFirstLocationRetrieval) {

		// // setting user location marker 
		if (userLocationMarker !=null ){
			userLocationMarker.setVisible(true);
		}

		// Needs coarse or fine location permission. The manager's current location is used,
		// falling back to the most accurate last known fix.
		if ( !RuntimePermissionHelper.getInstance(MapViewActivity.this).isPermissionAvailable(android.Manifest.permission.ACCESS_COARSE_LOCATION) && 
				!RuntimePermissionHelper.getInstance(MapViewActivity.this).isPermissionAvailable(android.Manifest.permission.ACCESS_FINE_LOCATION) ){
			return;
		}

		Location loc = CobraLocationManager.getInstance().getCurrentLocation();

		// Deprecated still will use as a security base case
		if (loc == null){

			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (locationManager != null) {
				loc = getLastKnownLocation();
			}
		}

		if (loc != null){

			// // Initialize locations spaces and UI space
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

				findViewById(R.id.map_topbar).setVisibility(View.VISIBLE);
				findViewById(R.id.map_top_graybar).setVisibility(View.VISIBLE);

				ConstCar.calculatePosDynamic(MapViewActivity.this, false);

			} else {

				findViewById(R.id.map_topbar).setVisibility(View.GONE);
				findViewById(R.id.map_top_graybar).setVisibility(View.GONE);

				ConstCar.calculatePosDynamic(MapViewActivity.this, true);
			}

			// // Auto Reset map on first appearance or when the user forces a map reset (by clicking the btCenterOnCar)
			if (isClickOnModeCar || isFirstLocationRetrieval){

				// // Camera update for changes in user location
				CameraPosition campos = setMapCameraPosition(loc);

				// The camera animates and the marker moves. One second later the marker turns to
				// the camera bearing unless north-up is locked, and isClickOnModeCar is cleared so
				// follow-me clicks and camera following resume.
				map.animateCamera(CameraUpdateFactory.newCameraPosition(campos), 1000, MapViewActivity.this);

				locationHasChanged(loc);	// update user marker

				// // Car Instrument Update
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (isClickOnModeCar || isFirstLocationRetrieval){
							if (userLocationMarker != null && !isNorthUpLocked) {
								userLocationMarker.setRotation(map.getCameraPosition().bearing);
							}
							isClickOnModeCar = false;
						}
					}
				}, 1000);
			}
		}
	}


	// If the map is not locked north up, the camera target is shifted from the user position along the bearing,
	// by a distance that depends on the zoom level, so the car is drawn off the center of the screen.
	private CameraPosition setMapCameraPosition(final Location loc) {

		if (mapView == null) {
			return null;
		}

		double speedClamped = loc.getSpeed()*ConstantCodes.METERS_PER_SEC_TO_KPH * ConstantCodes.KPH2MPH;// meter/sec -> kph -> mph

		float zoom = getCustZoomLevel(speedClamped);// for each speed, that is within the range of 25 to 120 mph, the zoom level will change.
		float bearing = getCustBearing(loc, speedClamped);// in degree one of the prop for camera position
		LatLng pos = new LatLng(loc.getLatitude(), loc.getLongitude());

		if (!isNorthUpLocked){

			// The offset scales with 40075.017 / 2^zoom, halving per zoom step: about 0.6115 at
			// zoom 16 and 1.223 at zoom 15, multiplied by the ConstCar constants.
			double positionZoomRatio = ConstCar.CAR_REL_CTR;
			double metersPerPixelFullScreen = ConstCar.CAR_REL_BOTTOM_PER * 40075.017 * ConstCar.CAR_REL_BOTTOM_POWER /  Math.pow(2, zoom);
			double pixels = metersPerPixelFullScreen * positionZoomRatio;
			pos = Utility.Destination(loc.getLatitude(), loc.getLongitude(), bearing, pixels);	
		}

		CameraPosition.Builder builder = new CameraPosition.Builder();
		builder.target(pos);
		builder.zoom(zoom);
		// North-up keeps bearing 0 and, through getCustAngle, tilt 0; otherwise the chosen bearing
		// and 45 degrees.
		builder.bearing(isNorthUpLocked?0:bearing);
		builder.tilt(getCustAngle());

		CameraPosition camPos = builder.build();
		return camPos;
	}

	// default 45 degree
	private float getCustAngle() {

		if (isNorthUpLocked){
			return 0 ;	
		}
		return 45.0f ;
	}

	/**
	 * Uses the fix's bearing only while the converted speed is above 1.5 and the bearing is not
	 * negative. Otherwise the camera's bearing is kept, so a slow or stopped car keeps its
	 * heading. The catch repeats the same choice.
	 */
	private float getCustBearing(final Location loc, double speedClamped) {

		try {

			// Enable bearing user update based on current road orientation if the user is moving
			if (loc.getBearing() >= 0 && speedClamped > 1.5) {
				return loc.getBearing();
			} else {	
				return map.getCameraPosition().bearing;	
			}

		} catch (Exception e) {

			if (loc.getBearing() >= 0 && speedClamped > 1.5) {
				return loc.getBearing();
			} else {
				return map.getCameraPosition().bearing;
			}
		}
	}

	// Map zooming feature based on speed

	// for each speed, that is within range of 25 - 120, the zoom level will change.
	//Less the speed, more closely we will zoom..vice-versa
	private float getCustZoomLevel(double speed) {

		double speedClamped = Utility.clamp(speed, 25.0, 120.0);

		float zoomLvl = (float) Utility.lg(Utility.getDisplaySize(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).y * 21 * 24901.461 / (640 * speedClamped));

		// Zoom changes only when the clamped speed moves more than 5.0 from the last accepted one,
		// so small speed changes do not make the zoom jitter. Example: last 40, now 43 returns the
		// previous zoom; now 46 recomputes and stores 46. prvSpeedClamped starts at 0, so a first
		// speed above 5.0 recomputes.
		if( (prvSpeedClamped - speedClamped > 5.0) || (speedClamped - prvSpeedClamped > 5.0)){
			prvZoom = zoomLvl;
			prvSpeedClamped = speedClamped;
			return zoomLvl;
		}else{
			return prvZoom;
		}
	}	

	@Override
	public void onCameraMove() {

	}

	@Override
	public void onCameraMoveStarted(int reason) {

	}

	/**
	 * Supplies info window views: the long-press menu for mkrLongPress, and callouts for threat
	 * markers, the car finder marker and the route end. In the Maps API getInfoWindow is asked
	 * first, a null return falls back to getInfoContents, and null from both gives the default
	 * window.
	 */
	class BalloonInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoContents(Marker mark) {

			try
			{
				Logger.d("BalloonInfoWindowAdapter", "inside");

				mark.getTag();

				// Compares marker ids. Before any long press mkrLongPress is null, the comparison
				// throws, and the catch returns null.
				if (mark.getId() != null && mark.getId().equalsIgnoreCase(mkrLongPress.getId()))
				{
					return contextualMenuLongPress(mark);
				}

				return renderView(mark);

			}
			catch (Exception ex)
			{
				Logger.d("BalloonInfoWindowAdapter", ex.getMessage().toString());
				return null;
			}

		}

		@Override
		public View getInfoWindow(Marker mark) {

			try
			{
				Logger.d("getInfoWindow", "inside");
				if(mark != null){

					if(mark.getId() != null && mark.getId().equalsIgnoreCase(mkrLongPress.getId())){
						return contextualMenuLongPress(mark);
					}
				}
				return renderView(mark);

			}
			catch (Exception ex)
			{
				Logger.d("getInfoWindow", ex.getMessage().toString());
				return renderView(mark);
			}
		}

		/**
		 * Inflates the far layout, which has no police report button, when newLocationIsFarAway is
		 * set, and the near layout otherwise. Maps draws an info window as a static image, so
		 * plain click listeners inside it never fire. Each button instead gets an
		 * OnInfoWindowElemTouchListener tied to the marker, whose onClickConfirmed sets exactly
		 * one LongPressHelper flag and calls longClickCall.
		 */
		private ViewGroup contextualMenuLongPress(Marker mark){

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup infoWindow = null;
			LinearLayout btnReportLivePolice = null ;

			boolean longPressDistance = newLocationIsFarAway.get();

			if (longPressDistance){ // too far away show report live police ..

				infoWindow = (ViewGroup) inflater.inflate(R.layout.contextual_menu_lp_activity_far, null);
			} else {				

				infoWindow =(ViewGroup) inflater.inflate(R.layout.contextual_menu_lp_near_new, null);
				btnReportLivePolice = (LinearLayout) infoWindow.findViewById(R.id.rlLivePoliceTemp);
			}

				LinearLayout btnSetParking = (LinearLayout) infoWindow.findViewById(R.id.rlSaveParkingLocationTemp);
				LinearLayout btnDirectionsToHere	= (LinearLayout) infoWindow.findViewById(R.id.rlGetDirectionsTemp);	


			if(btnReportLivePolice != null){


					OnInfoWindowElemTouchListener infoButtonListener = new OnInfoWindowElemTouchListener(btnReportLivePolice,
							getResources().getDrawable(R.drawable.transparent_rectangle),
							getResources().getDrawable(R.drawable.transparent_rectangle)) {

						@Override
						protected void onClickConfirmed(View v, Marker marker) {

							marker.hideInfoWindow();	// hiding the contextual menu
							mkrLongPress.remove();	// removing the long pressed marker

							LongPressHelper.btnReportLivePoliceClicked.set(true);
							LongPressHelper.btnSetParkingClicked.set(false);
							LongPressHelper.btnDirectionsToHereClicked.set(false);
							LongPressHelper.btnStartSimulationClicked.set(false);

							longClickCall();
						}

					};
					infoButtonListener.setMarker(mark);
					btnReportLivePolice.setOnTouchListener(infoButtonListener);
				
			}

				OnInfoWindowElemTouchListener btnSetParkingListener = new OnInfoWindowElemTouchListener(btnSetParking,
						getResources().getDrawable(R.drawable.transparent_rectangle),
						getResources().getDrawable(R.drawable.transparent_rectangle)) {

					@Override
					protected void onClickConfirmed(View v, Marker marker) {

						marker.hideInfoWindow();	// hiding the contextual menu
						mkrLongPress.remove();	// removing the long pressed marker

						LongPressHelper.btnReportLivePoliceClicked.set(false);
						LongPressHelper.btnSetParkingClicked.set(true);
						LongPressHelper.btnDirectionsToHereClicked.set(false);
						LongPressHelper.btnStartSimulationClicked.set(false);

						longClickCall();
					}
				};
				btnSetParkingListener.setMarker(mark);
				btnSetParking.setOnTouchListener(btnSetParkingListener);

				OnInfoWindowElemTouchListener btnDirectionsToHereListener = new OnInfoWindowElemTouchListener(btnDirectionsToHere,
						getResources().getDrawable(R.drawable.transparent_rectangle),
						getResources().getDrawable(R.drawable.transparent_rectangle)) {

					@Override
					protected void onClickConfirmed(View v, Marker marker) {

						mkrLongPress.remove();	// removing the long pressed marker

						LongPressHelper.btnReportLivePoliceClicked.set(false);
						LongPressHelper.btnSetParkingClicked.set(false);
						LongPressHelper.btnDirectionsToHereClicked.set(true);
						LongPressHelper.btnStartSimulationClicked.set(false);


						longClickCall();
					}
				};
				btnDirectionsToHereListener.setMarker(mark);
				btnDirectionsToHere.setOnTouchListener(btnDirectionsToHereListener); 
		
			mapView.setMarkerWithInfoWindow(mark, infoWindow);

			return infoWindow;
		}

		/**
		 * Looks in viewSet for the threat whose m_Marker is this marker. For a threat marker the
		 * callout view goes to mapView and null is returned. The car finder and route-end markers
		 * return their callout view, and the route end also opens the directions box while the map
		 * is on screen. Other markers return null.
		 */
		ViewGroup renderView(Marker marker) { // display the right info window 

			ViewGroup balloonView = null;
			ThreatObject threats = null;
			if (viewSet != null) {
				for (ThreatObject threat : viewSet) { 

					if (marker.equals(threat.m_Marker)) {
						threats = threat;	
						break;
					}
				}
			}

			if (threats != null) {

				callout.reset();
				callout.setMarkerBackground(threats,marker);    // this one sets the marker in the baloon adapter 
				
				mapView.setMarkerWithInfoWindow(marker, BalloonCalloutManager.infoWindow);	
				return null;
			} else if (marker.equals(carFinderSpot)) {
				callout.carFinderDestinationCallout(marker);
				mapView.setMarkerWithInfoWindow(marker, BalloonCalloutManager.infoWindow);
				return BalloonCalloutManager.infoWindow;
			} else if (marker.equals(staticRouteEnd)) {
				callout.staticRouteDestinationCallout(marker);
				mapView.setMarkerWithInfoWindow(marker, BalloonCalloutManager.infoWindow);

				if (isMapOnScreen.get()) {
					if (include_directMsgBox.getVisibility() == View.GONE || include_directMsgBox.getVisibility() == View.INVISIBLE){						
						showDirectionMsgBoxAnim(true);
					}
				} 
				Log.e("MapViewActivity", "renderView: " );
				return BalloonCalloutManager.infoWindow;
			} 
			return balloonView;

		}
	}
}
