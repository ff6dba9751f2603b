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
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class MapViewActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener,

        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.CancelableCallback, OnMapReadyCallback,

        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener {
    protected final static int EXIT_APP_COMPLETELY = 1;

    protected final static int RUN_IN_BACKGROUND_MODE = 2;
    protected static final int SINGLE = 1;
    protected static final int DUAL = 2;
    protected static final int TOAST_IMAGE_LOCKED = 1;
    protected static final int TOAST_IMAGE_UNLOCKED = 2;
    protected static final int REQUEST_CHECK_SETTINGS = 9001;
    private static final String TAG = "MapViewActivity";
    private static final String ismaplaunch = "ismapfirstlaunch";
    /**
     * Preference keys used to save and restore the camera and tracking-mode state across pause and
     * resume; each key must stay unique among them.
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
     * Maximum camera tilt in degrees: 0 keeps the map flat while north-up is locked, and 45 is the
     * limit otherwise.
     */
    public static final float TILTMAX_NORTHUP = 0;
    public static final float TILTMAX = 45;
    /**
     * Camera zoom levels: 16 is the starting zoom, 10 is the level used for threat consolidation,
     * and 6 is the limit for threat display.
     */
    public static final float INITIAL_ZOOM = 16.0f;
    public static final float MAP_ZOOM_LEVEL_FOR_CONSOLIDATION = 10f;
    public static final float MAP_ZOOM_LEVEL_MAX_FOR_THREAT_DISPLAY = 6.0f;

    /**
     * Location updates arriving within 1000 ms of the last handled one are meant to be throttled,
     * measured against lastLocUpdateTime.
     */
    static final long LOC_UPDATE_THROTTLE = 1 * 1000; // 1 second

    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Static and atomic so code outside this activity can check whether the map is currently
     * visible without holding a reference to the activity.
     */
    public static AtomicBoolean isMapOnScreen = new AtomicBoolean(false);
    public static AtomicBoolean newLocationIsFarAway = new AtomicBoolean(false);
    /**
     * These map objects are static, so they are shared across all instances of this activity and
     * outlive any single instance until they are cleared.
     */
    public static RouteDraw mRouteDraw = null;
    public static EnhancedMapView mapView = null;
    public static GoogleMap map = null;
    public static LatLng ltlnLongClick;
    public CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
    static Marker bouncemarker = null;
    /**
     * Tracking-mode flags default to follow-me with tilt, zoom and bearing tracking on and
     * north-up unlocked; being static, they keep their values for as long as the process lives.
     */
    private static float lastBearing = 0;
    private static boolean isFollowMeMode = true;
    private static boolean isTrackTiltEnabled = true;
    private static boolean isTrackZoomEnabled = true;
    private static boolean isTrackBearingEnabled = true;
    private static boolean isNorthUpLocked = false;
    private static ImageButton imgBtnFollowMe = null;
    private static View alertfooterbar = null;
    private static Button btnexpand = null;
    private static Drawable bgFollowMeBtn = null;
    private static Drawable bgNorthUpLockedBtn = null;
    private static Drawable bgScrollModeBtn = null;
    /**
     * Static map of polylines keyed by an integer id; it is shared by all instances and is not
     * cleared by anything shown here.
     */
    private static Map<Integer, Polyline> polylines = new HashMap<Integer, Polyline>();

    private static boolean isScrollableState = false;
    private static boolean isShouldSharedAlertShow = true;
    private static JSONObject DebugObj = new JSONObject();
    static LinearLayout expand;
    /**
     * Z-index layers for map overlays, where a higher value draws on top of a lower one.
     */
    protected static final float ZINDEX_1 = 1, ZINDEX_2 = 2, ZINDEX_3 = 3;
    GroundOverlay highZoomOverlay = null;
    ImageButton btn_nevigate;
    Button btndashboard;
    CircleOptions circle;
    ViewGroup dbgAnimateViewGrp;
    FrameLayout flmuteView1;
    Handler overlapLiveAlertsHandler;
    /**
     * Re-allows shared live alerts to be shown once this runnable is posted and runs, so
     * overlapping alerts are suppressed until then.
     */
    Runnable overlapLiveAlertsRunnable = new Runnable() {

        @Override
        public void run() {
            isShouldSharedAlertShow = true;
        }
    };
    ImageButton mute_button, mute_image_button;
    Intent launchIntent;
    Handler hndCameraNDcar = new Handler();
    Runnable runHndCameraNDcar = null;
    double prvSpeedClamped = 0;
    float prvZoom = 0;
    // Menu stuff
    ImageButton report_image_btn = null;
    ImageButton reportBg_btn = null;
    ImageButton trafficView_btn = null, trafficView_image_btn = null;
    ZoomRange curZoomRange = ZoomRange.NORMAL;
    boolean mapBusyAnimating = false;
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
    private RelativeLayout relLayoutMsgBar;
    private RelativeLayout speedLayout;
    private Timer timerSpeed;
    boolean killRunnable = false;
    ImageButton imgButtonMainMenu = null;
    ImageView ic_map_btconnected = null;
    LinearLayout llbtconnectionstatus = null;
    AreaBounds previousAreaBounds = null;
    /**
     * Messages are processed on the thread that created this handler, so the exit and background
     * paths can touch the activity and start intents.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both exit and background paths clear the alert-state preferences before leaving, so
            // no stale alert state survives into the next launch.
            Logger.i(TAG, "CL: handleMessage = " + msg.what);
            switch (msg.what) {
                case EXIT_APP_COMPLETELY:
                    // Exit the application completely
                    Logger.d(TAG, "Exiting the application");
                    mainApp.exitFromApplication();
                    // The clear uses apply(), which writes asynchronously; the task is removed
                    // right after, so the write may still be pending when the activity finishes.
                    Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().apply();
                    finishAndRemoveTask();
                    break;
                case RUN_IN_BACKGROUND_MODE:
                    // Send the app to the background by showing the home screen
                    Logger.d(TAG, "App going to background");
                    // The conserve-battery watchdog is reset before going to the background, so it
                    // starts a fresh interval while the map is not on screen.
                    CobraLocationManager.getInstance().resetConserveBatteryWatchdog();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    // FLAG_ACTIVITY_NEW_TASK is needed to start the home screen as a separate
                    // task; without it this activity's task would host the launcher intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SharedPreferences pref = Utility.getAlertStatePreference(mainApp.getApplicationContext());
                    // The clear uses commit(), which writes synchronously on the handler's thread,
                    // so the preferences are empty before the home screen is started.
                    pref.edit().clear().commit();
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
    private boolean isResume = false;
    private int MAP = 1;
    private Intent switchIntent = null;
    private boolean isClickOnModeCar = false;
    private Toast toast = null;
    // Handles mute, lock and unlock-limit messages from the radar service
    public SafeBroadcastReceiver mBroadcastReceiver = new SafeBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts whose action is exactly the radar service action are handled; any
            // other action, or a null intent, is ignored.
            if (intent != null && "com.escort.bluetooth.RadarService".equals(intent.getAction())) {
                // This assumes the intent carries extras; an intent with this action but no extras
                // bundle would throw here. A missing key reads as 0, which matches no case below.
                int messageType = intent.getExtras().getInt("bt_message_type");
                // Message 1008 triggers mute, 1009 triggers the lock button action, and 1014 shows
                // the maximum-unlock-requests message; any other type is ignored.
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
    private long lastLocUpdateTime = 0;
    /**
     * Copy-on-write set, so it can be iterated while another thread adds or removes threats
     * without a concurrent-modification failure.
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
    private BitmapDescriptor m_blueBall = null;
    private BitmapDescriptor m_redBall = null;
    private BitmapDescriptor m_greenBall = null;
    private BitmapDescriptor m_CarDrawable = null;
    private BitmapDescriptor m_FlagDrawable = null;
    private Marker userLocationMarker = null;
    private Marker mkrLongPress = null;
    private TextView txtDebugMap = null;
    private TextView txtmodelname = null;
    View.OnClickListener expansion = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            expandnew();
        }
    };
    private LeftSlideMenu leftslidemenu = null;
    private ConnectionResult mConnectionResult = null;
    private BalloonCalloutManager callout = null;

    /**
     * Zoom bands that pick how threats are drawn: NORMAL by default, then DOTS and CONTINENTAL.
     */
    enum ZoomRange {
        NORMAL,
        DOTS,
        CONTINENTAL
    }

    /**
     * Route display state, starting at NOROUTE; ROUTEOVERVIEW is a separate state from ROUTE.
     */
    enum RouteStatus {
        NOROUTE, ROUTE, ROUTEOVERVIEW
    }

}
