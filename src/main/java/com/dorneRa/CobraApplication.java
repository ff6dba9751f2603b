package com.dorneRa;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.avacata.helpers.AppHelper;
import com.avacata.reachability.ReachabilityManager;
import com.dorneRa.AudioManager.AlertAudioManager;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.Helper.RuntimePermissionHelper;
import com.dorneRa.Helper.networkChangeListner;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.alertDisplayManager.NotificationsManager;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CobraBTRadarService;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.db.DbAppService;
import com.dorneRa.db.DbService;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.emailRegistration.EmailRegistrationManager;
import com.dorneRa.map.LocationDriverService;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.BluetoothDeviceManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.RegistrationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Application object, started by the operating system before the starting activity and its related objects.
 * It also tracks the activity lifecycle through ActivityLifecycleCallbacks.
 */
public class CobraApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static final boolean USE_MOCK_LOCATION = false;
    public static final boolean SIMULATE_DASHBOARD_SPEED = false;
    public static final ConstantCodes.MockLocationSpeed MOCK_LOCATION_SIMULATION_SPEED = ConstantCodes.MockLocationSpeed.HYPER_SPEED;
    public static final boolean GPS_CHIP_DEBUG = false;
    public static final String PREVIOUS_DEVICE_ADDRESS = "previousDeviceAddress";
    public static final String FIRST_BOOTUP = "FirstBootup";
    public static final String ISLOGIN = "islogin";
    public static final String PREVIOUS_LOCATION_LATITUDE = "previousLocationLatitude";
    public static final String PREVIOUS_LOCATION_LONGITUDE = "previousLocationLongitude";
    public static final String PREVIOUS_MAP_AVAILABILITY = "previousMapAvailability";
    public static String TAG = "CobraApplication";
    /**
     * All the variable initialized as are static so that it will be accessed from any other activity By using CobraApplication.
     */
    public static boolean isUIAvailable = false;
    public static boolean isServerAvailable = false;
    public static boolean isBackground = false;
    public static boolean isActivated = false;
    public static boolean isInitialized = false;
    public static boolean isReady = false;
    public static boolean isConnectedToInternet = false;
    public static boolean isConnectedToServer = false;
    public static boolean isGooglePlayServicesAvailable = false;
    public static Context appContext;
    /**
     * Gets or sets the current UI context. This property is set automatically
     * if the application has been configured to use lifecycle callbacks, by invoking
     * <code>registerActivityLifecycleCallbacks</code> method during application start-up.
     * If support for lifecycle callbacks is not available, you should manually create
     * a routine to track life cycle events and update this property manually.
     */
    public static Context currentContext;
    static long lastlogincall = 0;
    private static CobraApplication instance;
    private static Activity prevactivity = null;
    /**
     * Broadcast Receiver to handle online event
     */
    //This event occurs when the device is Online
    private final BroadcastReceiver onlineEventReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Every connectivity or server change runs checkLocation again, but it only looks up
            // the location again while hasCheckedLocation is false.
            CobraApplication.sharedInstance().checkLocation();
            Logger.i(TAG, "#################### " + intent.getAction());
            isConnectedToInternet = true;
        }
    };
    /**
     * Broadcast Receiver to handle off line event
     */
    //This event occurs when the device is in offline mode
    private final BroadcastReceiver offlineEventReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Logger.i(TAG, "#################### " + intent.getAction());
            isConnectedToInternet = false;
            isConnectedToServer = false;
            CobraApplication.sharedInstance().checkLocation();
        }
    };
    /**
     * Broadcast Receiver to handle server unavailable event
     */
    //This event occurs when the device server could be unavailable
    private final BroadcastReceiver serverUnavailableEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CobraApplication.sharedInstance().checkLocation();
            Logger.i(TAG, "#################### " + intent.getAction());
            isConnectedToServer = false;
        }
    };
    /**
     * Broadcast Receiver to handle server available event
     */
    //This event occurs when the device server is available to connect with client
    private final BroadcastReceiver serverAvailableEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i(TAG, "#################### " + intent.getAction());
            isConnectedToServer = true;
            CobraApplication.sharedInstance().checkLocation();


        }
    };
    public long lastExitTime = 0;
    /**
     * AtomicBoolean is present in the java.util.concurrent.atomic package. It provides an atomic reference to use the boolean variable.
     * The methods of the AtomicBoolean class are atomic.
     */
    public AtomicBoolean isAppInForeground = new AtomicBoolean(false);
    public AtomicBoolean isAppInBackgroundPermanently = new AtomicBoolean(false);
    public AtomicBoolean isAppInPowerSaveMode = new AtomicBoolean(false);
    public AtomicBoolean appWasPreviouslyInPowerSaveMode = new AtomicBoolean(true);
    public long lastConnectTime = 0;
    public AtomicBoolean isMapAvailable = new AtomicBoolean(true);
    public String currentCountryCode = null;
    /**
     * Flag to determine if its the 1st location update since the application is launched
     */
    boolean isFirst = false;
    /**
     * Whether the current location has already been checked for map availability
     */
    private AtomicBoolean hasCheckedLocation = new AtomicBoolean(false);
    /**
     * Runs the geocoder lookups off the main thread one at a time, in the order asked, so the
     * answer for an earlier position never lands after the answer for a later one
     */
    private final ExecutorService geoCodeExecutor = Executors.newSingleThreadExecutor();
    private Location lastLocation = null;

    public CobraApplication() {
        if (Logger.isDebug()) {
            Logger.d(TAG, "CobraApplication");
        }
        appContext = this;
    }

    public static Context getAppContext() {

        // The network-change receiver is registered once per process, on the first call.
        // appContext must already be set by the constructor or onCreate. RECEIVER_NOT_EXPORTED
        // keeps other apps from sending to it.
        if (!created) {

            IntentFilter networkChangeFilter = new IntentFilter();
            networkChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            appContext.registerReceiver(new networkChangeListner(), networkChangeFilter, RECEIVER_NOT_EXPORTED);
            created=true;
        }

        return appContext;
    }

    /**
     * Not synchronized, so concurrent first calls to getAppContext could register the receiver
     * twice.
     */
    static boolean created=false;

    /**
     * Only one instance of an application may be active at any given time.
     * To ensure this, a synchronized method should be used.
     * <p>
     * Synchronized methods create a mutex that prevents multiple threads from accessing the same resource.
     * In this case, Android Application object instantiation.
     *
     * @return A known Application instance.
     */
    public static synchronized CobraApplication sharedInstance() {
        // Android creates the Application object itself, and onCreate stores it in instance. A new
        // CobraApplication here has no base context, so system-service and preference calls on it
        // would fail. This is only safe to call after onCreate.
        if (instance == null) {
            instance = new CobraApplication();
        }
        return instance;
    }

    /**
     * Finds the most accurate last known location over all enabled location providers.
     * Requests the location permissions if neither of them is granted.
     *
     * @return The most accurate last known location, or null if none is available.
     */
    public static Location getLastKnownLocation(LocationManager locationManager) {
        Location bestLocation = null;
        if (RuntimePermissionHelper.runtimePermissionHelper != null) {
            // Returns null and asks for permission only when both coarse and fine location are
            // denied. If the helper is null, the result is null without asking.
            if (!RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable("android.permission.ACCESS_COARSE_LOCATION") && !RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable("android.permission.ACCESS_FINE_LOCATION")) {
                RuntimePermissionHelper.runtimePermissionHelper.requestPermissionsIfDenied();
                return null;
            } else {
                if (locationManager == null) {
                    return null;
                }
                List<String> providers = locationManager.getProviders(true);
                for (String provider : providers) {
                    Location l = locationManager.getLastKnownLocation(provider);
                    if (l == null) {
                        continue;
                    }
                    // A lower accuracy value is a smaller error radius, so the tightest fix across
                    // all enabled providers wins.
                    if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                        bestLocation = l;
                    }
                }
            }
        }
        return bestLocation;
    }

    /**
     * This method exists the applications.
     */
    public void exitFromApplication() {
        // Stops the SIMULATION if running
        stopSimulationOnKill();

        lastExitTime = SystemClock.elapsedRealtime();
        if (RoutingState.isStaticRouteAvailable()) {
            RoutingState.disableStaticRoute();
        }


        switchPowerSaveMode(true);
    }

    /**
     * Sets the value of App In Foreground.
     */
    public void setAppInForeground() {
        // Resetting the init flag before getserverURL makes the server URL be looked up again on
        // each foreground entry.
        ExternalParameter.init = false;
        ExternalParameter.getserverURL();

        isAppInPowerSaveMode.set(false);
        isAppInForeground.set(true);

        // The background message goes out only on the first foreground entry after a permanent
        // background, and the flag is cleared first so it is sent once.
        if (isAppInBackgroundPermanently.get()) {
            isAppInBackgroundPermanently.set(false);

            Logger.d(TAG, "CL: setAppInForeground()");
            //Send a Broadcast
            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.APP_BACKGROUND_MSG.name());
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
        }
    }

    /**
     * Sets the value of App In Background.
     */
    public void setAppInBackground() {
        // The foreground check makes repeated calls send the broadcast only once per transition.
        if (isAppInForeground.get()) {
            Logger.d(TAG, "CL: setAppInBackground()");

            isAppInForeground.set(false);
            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.APP_POSSIBLE_FOREGROUND_MSG.name());
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
        }
    }

    /**
     * Switch power in power save mode.
     *
     * @param exitFromForeground boolean true in case of exit from foreground.
     */
    public void switchPowerSaveMode(boolean exitFromForeground) {
        // Shutdown runs on an explicit exit or when the app is already out of the foreground, so a
        // call from the foreground without exit does nothing.
        if (exitFromForeground || !isAppInForeground.get()) {
            isAppInPowerSaveMode.set(true);

            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

            // The Bluetooth radar service is kept alive when auto-connect is on; it is stopped
            // only when auto-connect is off.
            if (!BTData.getAutoConnectViaBluetooth()) {
                // getRunningServices only lists this app's own services on newer Android versions,
                // which is enough for this lookup by class name.
                List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
                for (ActivityManager.RunningServiceInfo service : services) {
                    if ("com.dorneRa.bluetooth.CobraBTRadarService".equals(service.service.getClassName())) {
                        Logger.d("UART", "STOP Cobra Service");
                        Intent Cobraintent = new Intent(this, CobraBTRadarService.class);
                        Cobraintent.putExtra("Exit from foreground", exitFromForeground);
                        stopService(Cobraintent);
                        break;
                    }
                }
            }

            CobraLocationManager.getInstance().stopLocationUpdates();

            //Send a Broadcast
            Intent intent = new Intent(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);

            /*
             Instead of having close in each and every activity, it would be easier to have these lines here.
            */
            ThreatStoreDBOpenHelper.getInstance().close();
            AlertAudioManager.deallocateMemoryAndFinalize();
            TLTServerHelper.getInstance().close();
            AlertDisplayScreenSelector.getInstance().unregisterAlertScreenSelector();
            NotificationsManager.getInstance().unregisterNotificationManager();

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        TLTServerHelper tltServerHelper = new TLTServerHelper();
        tltServerHelper.DriveSmarterUserLoginQuery();

        if (Logger.isDebug()) {
            Logger.d(TAG, "onCreate");
        }
        super.onCreate();

        // A simulation left on by a killed process is switched off before anything else reads the
        // flag.
        stopSimulationOnKill();

        this.instance = this;
        this.currentContext = this.appContext = this.getApplicationContext();

        // Set default value
        isMapAvailable.set(previousMapAvailability());

        registerActivityLifecycleCallbacks(this);

        //Create Database and Database file for first time app launch
        createDB();

        // register stuff here that is needed across all Activities
        LocalBroadcastManager.getInstance(appContext).registerReceiver(onlineEventReceiver, new IntentFilter("NOTIF_ONLINE"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(offlineEventReceiver, new IntentFilter("NOTIF_OFFLINE"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(serverAvailableEventReceiver, new IntentFilter("NOTIF_SERVER_AVAILABLE"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(serverUnavailableEventReceiver, new IntentFilter("NOTIF_SERVER_UNAVAILABLE"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(gpsLocationUpdateReceiver, new IntentFilter(ConstantCodes.CobraInternalMessages.GPS_LOCATION_UPDATE.name()));

        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

    }

    //This method is for when the app exits
    @Override
    public void onTerminate() {

        currentContext = this.appContext;
        if (Logger.isDebug()) {
            Logger.d(TAG, "TERMINATE_APP in onTerminate");
        }
        ReachabilityManager.sharedInstance().stopMonitoring();
        clean();

        super.onTerminate();
    }

    /**
     * Method getting call when the application is on low memory. Any cleanings activities are done here.
     */
    //This method is for when the system Memory is at Low
    @Override
    public void onLowMemory() {
        clean();
        super.onLowMemory();
    }

    /**
     * Method getting call when the application is on trim memory. Any cleanings activities are done here.
     */
    @Override
    public void onTrimMemory(int level) {
        // At TRIM_MEMORY_UI_HIDDEN and above, which includes the background and critical levels,
        // the app is treated as backgrounded. Lower running levels only call clean().
        if (level >= TRIM_MEMORY_UI_HIDDEN) {
            onBackground();
        } else {
            clean();
        }
        super.onTrimMemory(level);
    }

    /**
     * Logic to setup the application when launched from "killed" state into the foreground.
     */
    //This method is for when we come from the background to the foreground
    public void onForeground() {
        Logger.i(TAG, "Entering foreground");

        ReachabilityManager.sharedInstance().startMonitoring();


        isBackground = false;
    }

    /**
     * Logic to prepare the application from foreground to running into the background.
     */
    private void prepareForBackground() {
        if (Logger.isDebug()) {
            Logger.d(TAG, "prepareForBackground");
        }
    }

    /**
     * Logic to clean up the applications when entering the background.
     */
    //This method is for when we come from the foreground to the background
    public void onBackground() {
        Logger.i(TAG, "Entering background");

        ReachabilityManager.sharedInstance().stopMonitoring();


        clean();
        prepareForBackground();

        // These flags are cleared so the next onForeground and onUIAvailable start monitoring
        // again.
        isActivated = false;
        isReady = false;
        isBackground = true;

    }

    //This method is for when the UI is available while this is graphics available
    public void onUIAvailable() {
        Logger.i(TAG, "Application UI is available");
        AppHelper.sendBroadcast("NOTIF_APP_UI_AVAILABLE", null);

        isUIAvailable = true;

        Logger.i(TAG, "Check to see if Google Play Services are available");
        isGooglePlayServicesAvailable = AppHelper.checkIfGooglePlayServicesAvailable();
        if (Logger.isDebug()) {
            Logger.d(TAG, "googlePlayServicesAvailable=" + isGooglePlayServicesAvailable);
        }


        Logger.i(TAG, "Initialize");
        if (!isInitialized) {
            initialize();
        }

        Logger.i(TAG, "Application is launched");
        AppHelper.sendBroadcast("NOTIF_APP_LAUNCHED", null);



    }

    /**
     * Handles onCreate event.
     *
     * @param activity which got created.
     */

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Logger.v(TAG, "########## onActivityCreated; activity=" + activity);

        if (activity == null) {
            return;
        }

        currentContext = activity;

        // onUIAvailable runs once per process, on the first activity created; isUIAvailable is
        // never reset here.
        if (!isUIAvailable) {
            onUIAvailable();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.v(TAG, "########## onActivityDestroyed; activity=" + activity);
        // Dialogs are cancelled when any activity is destroyed; the prominent dialog is kept while
        // showProminentDialog is set.
        if (RuntimePermissionHelper.permissionalert != null) {
            RuntimePermissionHelper.permissionalert.cancel();
        }
        if (RuntimePermissionHelper.prominentdialog != null) {
            if (!RuntimePermissionHelper.showProminentDialog) {
                RuntimePermissionHelper.prominentdialog.cancel();
            }
        }


    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.v(TAG, "########## onActivityStarted; activity=" + activity);

        // prevactivity is null only when no activity is started, so the Bluetooth scan and
        // services start on the first activity of a session or on return from the background, not
        // when moving between activities.
        if (prevactivity == null) {
            Logger.d("Bluetooth Connection", "initscan()");
            BTManager.getInstance();
            servicesInit();

            BluetoothDeviceManager.getDefaultManager().initscan(0);
            Logger.d("APPSTATUS", "foreground");

        }
        // Set before the null check below, so a null activity still counts as the previous
        // activity.
        if (prevactivity != activity) {
            prevactivity = activity;
        }

        if (activity == null) {
            return;
        }
        currentContext = activity;

        if (isBackground) {
            onForeground();
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.v(TAG, "########## onActivityStopped; activity=" + activity);

        // prevactivity is cleared only when the stopped activity is the one last started or
        // resumed; a switch between activities never goes through this background path.
        if (prevactivity == activity) {
            prevactivity = null;
            BluetoothDeviceManager.getDefaultManager().stoptimer(DetectorData.getSearching());
            Logger.d("APPSTATUS", "background");
            ConstantCodes.permissondialogopen = false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        prevactivity = activity;
        Logger.v(TAG, "########## onActivityResumed; activity=" + activity);

        if (activity == null) {
            return;
        }
        currentContext = activity;

    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.v(TAG, "########## onActivityPaused; activity=" + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Logger.v(TAG, "########## onActivitySaveInstanceState; activity=" + activity);
    }

    //This method is runs when UI is availbe and feeds the information according to the availability
    private void initialize() {
        Logger.i(TAG, "Initialize reachability manager");

        ReachabilityManager.sharedInstance().initialize();
        ReachabilityManager.sharedInstance().startMonitoring();

        isInitialized = true;
    }

    /**
     * Method that implements the check for GPS location available and to check if Mapping is available for the current location .
     * Set AtomicBoolean hasCheckedLocation
     */
    //This method checks for the Gps Location
    public void checkLocation() {
        try {
            if (RuntimePermissionHelper.runtimePermissionHelper != null) {
                if (!(RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable("android.permission.ACCESS_COARSE_LOCATION")) && !(RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable("android.permission.ACCESS_FINE_LOCATION"))) {
                    Log.e("Location", "RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(RuntimePermissionHelper.PERMISSION_ACCESS_COARSE_LOCATION) &&\n" +
                            "RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(RuntimePermissionHelper.PERMISSION_ACCESS_FINE_LOCATION)");
                    RuntimePermissionHelper.askpermission = true;
                } else {
                    // hasCheckedLocation is set only by checkCountryCode, so once a country is
                    // resolved, later calls skip the lookup until a far enough GPS fix clears the
                    // flag. The else branch sets askpermission even though permission is granted.
                    if (!this.hasCheckedLocation.get()) {
                        LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        // getBestProvider may return null when no provider is enabled; the
                        // surrounding catch then logs the exception and the method ends without a
                        // check.
                        Location lastKnownLocation = service.getLastKnownLocation(
                                service.getBestProvider(new Criteria(), true));
                        if (lastKnownLocation == null) {
                            lastKnownLocation = getLastKnownLocation(service);
                        }
                        Logger.i(TAG, "lastKnownLocation1:" + lastKnownLocation + "==lastKnownLocation==:==" + lastKnownLocation);

                        //proceed when location has been found
                        List<String> providers = service.getAllProviders();
                        // With no location or no providers, the default coordinates are persisted
                        // as the previous location and geocoded, so map availability is always
                        // resolved to some value.
                        if (lastKnownLocation == null || providers == null || providers.size() <= 0) {
                            // Fall back to the default location
                            Location location = new Location(TAG);
                            location.setLatitude(ConstantCodes.DEFAULT_LATITUDE);
                            location.setLongitude(ConstantCodes.DEFAULT_LONGITUDE);
                            sharedInstance().setPreviousLocation(location);
                            geoCodeExecutor.execute(() -> sharedInstance().reverseGeoCode(location.getLatitude(), location.getLongitude()));
                        } else {
                            double lat2Dec = lastKnownLocation.getLatitude();
                            double long2Dec = lastKnownLocation.getLongitude();

                            setPreviousLocation(lastKnownLocation);

                            geoCodeExecutor.execute(() -> reverseGeoCode(lat2Dec, long2Dec));
                        }
                    } else {
                        Log.e("Location", "!this.hasCheckedLocation.get()");
                        RuntimePermissionHelper.askpermission = true;
                    }
                }
            }
            else {
                // This branch runs only when runtimePermissionHelper is null, so the call throws;
                // the catch below logs it and nothing else happens.
                RuntimePermissionHelper.runtimePermissionHelper.requestPermissionsIfDenied();
            }
        }
        catch (Exception e){
            Log.e("Location",e.toString());
        }
    }

    /**
     * Method that implements the checks for the Country Code for the Coordinates passed
     * and to check if the Countrycode is available for map usage .
     * Set AtomicBoolean hasCheckedLocation
     */
    public void reverseGeoCode(double lat2Dec, double long2Dec) {
        Logger.i(TAG, "reverseGeoCode called :" + lat2Dec + "," + long2Dec);
        // When no geocoder is present, nothing is checked and hasCheckedLocation stays false, so
        // each later call runs the lookup again.
        if (Geocoder.isPresent()) {
            Geocoder gcd = new Geocoder(this, Locale.getDefault());
            try {
                // getFromLocation blocks on network I/O, so checkLocation runs this on
                // geoCodeExecutor's thread rather than on the broadcast receivers' main thread.
                List<Address> addresses = gcd.getFromLocation(lat2Dec, long2Dec, 1);
                if (addresses != null && addresses.size() > 0) {
                    currentCountryCode = addresses.get(0).getCountryCode();

                    if (currentCountryCode != null) {
                        checkCountryCode(currentCountryCode);
                        isServerAvailable = false;
                    }
                }
            } catch (IOException exception) {
                exception.printStackTrace();
                if (insideChina(lat2Dec, long2Dec)) {
                    checkCountryCode("CN");
                    isServerAvailable = false;
                } else {
                    checkCountryCode("US");
                    isServerAvailable = false;
                }
            }
        }
    }

    public void checkCountryCode(String currentCountryCode) {
        boolean previousMapAvailability = isMapAvailable.get();
        hasCheckedLocation.set(true);
        // Both the two-letter and the three-letter code for China turn the map off. Every other
        // code, including the "US" fallback, turns it on. The result is persisted and broadcast
        // even when it did not change.
        if (currentCountryCode.equals("CN") || currentCountryCode.equals("CHN")) {
            isMapAvailable.set(false);
        } else {
            isMapAvailable.set(true);
        }
        boolean currentMapAvailability = isMapAvailable.get();
        setPreviousMapAvailability(currentMapAvailability);
        AppHelper.sendBroadcast(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name(), currentMapAvailability ? "true" : "false");
    }

    /**
     * Method to get Previous Map Availablity
     */
    public boolean previousMapAvailability() {
        // All app flags here share one private preferences file named by FIRST_BOOTUP; mode 0 is
        // MODE_PRIVATE. Map availability defaults to true before the first check.
        SharedPreferences settings = getAppContext().getSharedPreferences(FIRST_BOOTUP, 0);
        boolean previousMapAvailability = settings.getBoolean(PREVIOUS_MAP_AVAILABILITY, true);
        return previousMapAvailability;
    }

    /**
     * Method to set Previous Map Availablity
     */
    public void setPreviousMapAvailability(boolean availability) {
        SharedPreferences settings = getAppContext().getSharedPreferences(FIRST_BOOTUP, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(PREVIOUS_MAP_AVAILABILITY, availability);
        editor.commit();
    }

    /**
     * Method to get Previous Location
     * Read from previousLocationLongitude & Latitude
     */
    public Location previousLocation() {
        if (lastLocation == null) {
            double latitude = 0.0f, longitude = 0.0f;

            SharedPreferences settings = getAppContext().getSharedPreferences(FIRST_BOOTUP, 0);
            if (settings != null) {
                latitude = settings.getFloat(PREVIOUS_LOCATION_LATITUDE, 0);
                longitude = settings.getFloat(PREVIOUS_LOCATION_LONGITUDE, 0);
            }
            // An all-zero pair is the default for absent keys, so it means "nothing stored" and
            // returns null. A real location at 0,0 can't be restored. A null result is not cached,
            // so the stored values are read again on every call.
            if ((latitude == 0) && (longitude == 0)) {
                return null;
            }
            lastLocation = new Location("temp");
            lastLocation.setLatitude(latitude);
            lastLocation.setLongitude(longitude);

        }
        return lastLocation;
    }

    /**
     * Method to set PreviousLocation
     * Set PreviousLocation Longitude & Latitude
     */
    public void setPreviousLocation(Location lastlocation) {
        if (lastlocation != null) {
            this.lastLocation = lastlocation;
            SharedPreferences settings = getAppContext().getSharedPreferences(FIRST_BOOTUP, 0);
            SharedPreferences.Editor editor = settings.edit();
            // Coordinates are stored as floats, which keep about 7 significant digits. For example
            // 37.7749295 becomes about 37.77493, which is within a metre or so at that latitude.
            float latitude = (float) this.lastLocation.getLatitude();
            float longitude = (float) this.lastLocation.getLongitude();

            editor.putFloat(PREVIOUS_LOCATION_LATITUDE, latitude);
            editor.putFloat(PREVIOUS_LOCATION_LONGITUDE, longitude);
            editor.commit();
        }
    }

    /**
     * Broadcast Receiver to handle Gps Event
     */
    //For this broadcast must have "GPS_LOCATION_EXTRA" extra
    private final BroadcastReceiver gpsLocationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {

            Logger.i(TAG, "#################### " + intent.getAction());

            Location currentLocation = intent.getParcelableExtra("GPS_LOCATION_EXTRA");

            // Fixes with latitude or longitude exactly 0 are dropped, so a point on the equator or
            // the prime meridian is never processed.
            if (currentLocation != null && currentLocation.getLatitude() != 0 && currentLocation.getLongitude() != 0) {
                //The previous location is picked from persistent store if it is not available in memory
                Location previousLocation = CobraApplication.sharedInstance().previousLocation();
                if (previousLocation != null) {
                    // A new check runs when the fix is more than 1000 metres from the stored
                    // location, or on the first fix since launch because isFirst starts false.
                    // Clearing hasCheckedLocation first is required, otherwise checkLocation skips
                    // the lookup.
                    if (currentLocation.distanceTo(previousLocation) > 1000 || (!isFirst)) {
                        hasCheckedLocation.set(false);
                        isFirst = true;

                        checkLocation();
                    }
                    // Only the in-memory location moves here; the stored coordinates change only
                    // when checkLocation or the else branch calls setPreviousLocation. So after a
                    // restart the distance is measured from the last persisted point, not the last
                    // fix.
                    lastLocation = currentLocation;
                } else {
                    // With nothing in memory or storage, the first valid fix is only persisted and
                    // no map check runs. The next fix then takes the isFirst path, because
                    // previousLocation is no longer null.
                    setPreviousLocation(currentLocation);
                }
            }
        }

    };

    private void createDB() {

        getFilesDir();
        DbAppService.setCurrentContext(getApplicationContext());
        // The database file is created with a fixed name, and its path is handed to DbService
        // before any receiver that may use it is registered.
        String dbFile = DbAppService.CreateDbFile("dornera.db4o");
        DbService.SetDbfile(dbFile);
    }

    private void stopSimulationOnKill() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The same value is written twice, asynchronously and then synchronously; the commit makes
        // sure it is on disk before continuing.
        prefs.edit().putBoolean("simulation_on", false).apply();
        prefs.edit().putBoolean("simulation_on", false).commit();
        // Setting this static flag tells the location driver to stop.
        LocationDriverService.shutdown = true;
        Log.e(TAG, "onCreate: startGPSUpdate");

    }

    /**
     * Runs the foreground login call, resets the conserve battery watchdog
     * and starts the Bluetooth radar services if they are not running yet.
     */
    private void servicesInit() {

        foregroundlogincall();

        Logger.d(TAG, "ServicesInit");

        //Start the Conserve battery watchdog
        CobraLocationManager.getInstance().resetConserveBatteryWatchdog();

        // Each service is started only if it is not already running, so repeated foreground
        // entries don't issue duplicate start requests.
        if (!ReusedMethod.isMyServiceRunning(com.dorneRa.bluetooth.CobraBTRadarService.class)) {
            Logger.d("Services", "CobraBTRadarService");
            Intent btintent = new Intent(getAppContext(), com.dorneRa.bluetooth.CobraBTRadarService.class);
            // Start as a foreground service on Android O and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(btintent);
            } else {
                startService(btintent);
            }
        }

        if (!ReusedMethod.isMyServiceRunning(RadarService.class)) {
            Logger.d("Services", "RadarService");
            Intent btintent = new Intent(getAppContext(), RadarService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(btintent);
            } else {
                startService(btintent);
            }
        }

    }

    private void clean() {

    }

    private void logUser() {

    }

    void foregroundlogincall() {
        final SharedPreferences sharedPref = getSharedPreferences(FIRST_BOOTUP, Context.MODE_PRIVATE);
        int isloggedin = sharedPref.getInt(ISLOGIN, 0);
        long currenttime = System.currentTimeMillis();
        // Skip if the last login call was made less than 2 seconds ago
        if (isloggedin == 1 && (currenttime - lastlogincall) > 2000) {
            lastlogincall = currenttime;
            Logger.d(TAG, "foregroundlogincall");
            String token = RegistrationManager.getAID();
            EmailRegistrationManager.getInstance().collectLoginResult(PersistentStoreHelper.getSubmittedEmail(), PersistentStoreHelper.getLoginSubmittedPassword(), token);
        }

    }

    /**
     * Returns true when the point falls strictly inside any of three latitude/longitude boxes;
     * boundary values count as outside. Used only when the geocoder throws, to choose between "CN"
     * and "US" without a network lookup.
     */
    boolean insideChina(double latitude, double longitude) {
        if (latitude < 43.06116 && latitude > 29.21966 && longitude > 81.12228 && longitude < 99.2717) {
            return true;
        }
        if (latitude < 41.59932 && latitude > 26.50044 && longitude > 98.92013 && longitude < 125.4631) {
            return true;
        }
        if (latitude < 26.95182 && latitude > 22.61439 && longitude > 102.249 && longitude < 119.4646) {
            return true;
        }
        return false;
    }


    public boolean usingMockLocations() {
        return USE_MOCK_LOCATION;
    }
}
