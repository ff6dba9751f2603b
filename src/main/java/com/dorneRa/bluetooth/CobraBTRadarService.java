package com.dorneRa.bluetooth;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.NotificationCreator;
import com.dorneRa.R;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionReminderManager;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionStateMachine;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.alertDisplayManager.NotificationsManager;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.utils.BluetoothDeviceManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.RegistrationManager;
import com.dorneRa.utils.Utility;

/*
 * Foreground service that sets up the Bluetooth connection to the detector and
 * initializes the application's managers when started.
 */
public class CobraBTRadarService extends Service {


    public static String TAG = "CobraBTRadarService";

    // Message types sent from the BluetoothRadarService Handler
    public static final int MESSAGE_DEVICE_NAME = 4;
    // Key names received from the BluetoothRadarService Handler
    public static final String DEVICE_NAME = "device_name";
    static boolean check_setupbtmanager;
    public static NotificationManager mNotificationManager;

    static  RadarAdapter mRadarAdapter = new RadarAdapter();
    public BTManager mBTManager = null;
    private IntentFilter hwFilter = null;
    private BtHardwareLogicBroadcastReceiver hwBroadcastReceiver = null;
    private static LocalBroadcastManager mLocalBroadcastManager = null;
    public static BluetoothServiceMsgReceiver mReceiver = null;
    private CobraApplication mainApp = null;

    public static LocalBroadcastManager getLocalBroadcastManager(){
        if (null == mLocalBroadcastManager){
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(CobraApplication.getAppContext());
        }
        return mLocalBroadcastManager;
    }

    public static void setExitNotification(boolean flag){
    }

    public static RadarAdapter getRadarAdapter(){
        return mRadarAdapter;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate(){
        Logger.d(TAG, "onCreate");
        super.onCreate();

        // Get the notification manager
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Start foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later the connected-device foreground type is passed explicitly; below O no
            // startForeground call is made, so the service runs as an ordinary started service
            // there.
            startForeground(NotificationCreator.getNotificationId(),
                    NotificationCreator.getNotification(this), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
        }

        // Create notification
        final Notification notification;

        long when = System.currentTimeMillis();
        Notification.Builder builder = new Notification.Builder(this)
                .setContentText(null)
                .setSmallIcon(R.drawable.ic_dornera_notifi)
                .setWhen(when);

        notification = builder.build();

        notification.priority = Notification.PRIORITY_MIN;

        final Intent appLaunchIntent;

        if (CobraApplication.sharedInstance().isMapAvailable.get()) {
            appLaunchIntent = new Intent(this,MapViewActivity.class);
        } else {
            appLaunchIntent = new Intent(this, DashboardActivity.class);
        }

        appLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        boolean enableVisualNotifications = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext())
                .getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_visual_notifications),false);

        //TODO: WHY DO WE EVEN NEED TO DO THIS?????

        mainApp = (CobraApplication)CobraApplication.getAppContext();

        // The hardware receiver is registered only for classic Bluetooth; onDestroy and
        // onTaskRemoved unregister it only when this field is non-null, so the null check there
        // matches this condition.
        if(!BTManager.isUseBLE()){
            hwBroadcastReceiver = new BtHardwareLogicBroadcastReceiver(this);
            hwFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            hwFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Bond-state and adapter-state broadcasts come from the system, so the receiver is
            // registered as exported to receive them.
            registerReceiver(hwBroadcastReceiver, hwFilter, Context.RECEIVER_EXPORTED);
        }
        RoutingState.initLocalBroadcastListener();
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first, so the cleanup below happens after the base class has
        // already torn down.
        super.onDestroy();
        Logger.i(TAG,"onDestroy");
        // One try covers every step, so if unregistering throws, BTManager.stop and the later
        // steps are skipped and only the message is logged.
        try {
            if(hwBroadcastReceiver != null) {
                this.unregisterReceiver(hwBroadcastReceiver);
            }
            BTManager.stop(true);
            if(mReceiver != null)
                mReceiver.cancelSettingsTimer();

            // Below API 26 the service is neither detached from the foreground nor told to stop
            // itself here.
            if (Build.VERSION.SDK_INT >= 26) {
                // REMOVE takes the foreground notification away together with the service.
                stopForeground(STOP_FOREGROUND_REMOVE);
                this.stopSelf();
                stopService(new Intent(CobraApplication.getAppContext(),RadarService.class));
            }
        }
        catch(Exception e){
            Logger.e(TAG, "Unregister receiver : " + e.getMessage());
        }
    }

    /**
     * Called by the system every time a client starts the service by calling
     * {@link android.content.Context#startService}.
     * <p/>
     * <p>If the service is being started from a
     * client, then the {@code intent} argument contains the extras from the
     * {@link android.content.Intent} or {@code null} if there were no extras.
     * <p/>
     * <p>If the service is restarted by the system because of a previous call
     * to {@link #onStartCommand}, the {@code intent} is redelivered to this method.
     *
     * @param intent  The intent given to {@link android.content.Context#startService}
     *                or {@code null} on restart.
     * @param flags   See {@link #START_FLAG_REDELIVERY} and {@link #START_FLAG_RETRY}.
     * @param startId The ID for this specific request to start.
     * @return The return value indicates what semantics the system should use for the service's
     * current started state. The most common values are {@link #START_STICKY} and {@link #START_NOT_STICKY}.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "onStartCommand");
        // The receiver is static and survives repeated onStartCommand calls; creating it only once
        // keeps it from being registered twice with the local broadcast manager.
        if (mReceiver == null) {
            mReceiver = new BluetoothServiceMsgReceiver();
            mReceiver.cancelSettingsTimer();

            IntentFilter intentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.BT_STATE_CHANGE.name());
            intentFilter.addAction(ConstantCodes.CobraInternalMessages.APP_POSSIBLE_FOREGROUND_MSG.name());
            intentFilter.addAction(ConstantCodes.CobraInternalMessages.APP_BACKGROUND_MSG.name());
            intentFilter.addAction(ConstantCodes.CobraInternalMessages.AUTOCONNECT_SETTING_CHANGED.name());
            intentFilter.addAction(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name());
            intentFilter.addAction(ConstantCodes.CobraInternalMessages.BT_CONNECT_REQUEST.name());
            intentFilter.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());

            // This receiver goes to the local broadcast manager of the application context rather
            // than the service, so unregisterReceiver in onDestroy does not remove it.
            LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, intentFilter);
        }
        // Runs on every start command, including the first, where it repeats the cancel done just
        // after construction.
        mReceiver.cancelSettingsTimer();

        // Only the classic Bluetooth path sets up BTManager here; the BLE path just stores the
        // auto-launch setting of 102, the same value written on first install.
        if (!BTManager.isUseBLE()) {
            check_setupbtmanager = true;
            setUpBTManager();
        } else {
            PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name(), 102);
        }
        initApplication();
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then runs again with a null intent, which this method never reads.
        return START_STICKY;
    }

    /**
     * This is called if the service is currently running and the user has
     * removed a task that comes from the service's application.  If you have
     * set {@link ApplicationInfo#FLAG_STOP_WITH_TASK ApplicationInfo.FLAG_STOP_WITH_TASK}
     * then you will not receive this callback; instead, the service will simply
     * be stopped.
     *
     * @param rootIntent The original root Intent that was used to launch
     *                   the task that is being removed.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.d(TAG,"TERMINATE_APP in onTaskRemoved");
        // Mirrors onDestroy's cleanup, then exits the whole application instead of stopping only
        // this service.
        try {
            if (hwBroadcastReceiver != null) {
                this.unregisterReceiver(hwBroadcastReceiver);
                hwBroadcastReceiver = null;
            }
            BTManager.stop(true);
            if (mReceiver != null)
                mReceiver.cancelSettingsTimer();

            mainApp.exitFromApplication();
        }
        catch(Exception e){
            // ignored, the app is exiting anyway
        }
    }

    /**
     * Order matters for anything that depends on earlier steps: registration IDs and the
     * subscription state machines are set up before the server requests, and the threat store is
     * opened before old data is purged.
     */
    private void initApplication(){
        Logger.d(TAG, "initApplication");
        RegistrationManager.initializeAndSetTLTServerRegistrationIDs(CobraApplication.getAppContext());
        SubscriptionManager.Initialize();

        //Start the State Machines
        SubscriptionStateMachine.initializeSubscriptionStateMachine();
        SubscriptionReminderManager.initializeSubscriptionReminder();

        //TODO: Do we need to move this to SM????
        TLTServerHelper.getInstance().ClientRegistrationRequest();
        TLTServerHelper.getInstance().RegionsQuery();

        // Must run before later steps that read the auto-launch setting it may write.
        PerformVersionUpgradeSpecificActions();

        //Open the threat store database, then purge old local data
        ThreatStoreDBOpenHelper.getInstance().openThreatStoreDatabase();
        ThreatStoreDBOpenHelper.getInstance().purgeOldLocalData();

        //Setup the location source
        CobraLocationManager.getInstance().setupLocationSource();
        
        //Get an instance of the WakeLockManager (we only want to do this as soon as possible)
        WakeLockManager.getInstance();
        AlertDisplayScreenSelector.getInstance().initAlertScreenSelector();
        NotificationsManager.getInstance().initNotificationManager();

        // With no detector connected the stored model number is cleared, so a stale model from an
        // earlier session is not shown.
        if(!BTData.isDeviceConnected())
            DetectorData.setModelNum("");

        //Scan for any eligible devices
        BluetoothDeviceManager.getDefaultManager().scanEligibleDevicesAppStartUp();
    }

    /**
     * Runs one-time actions when no application version has been stored yet.
     */
    private void PerformVersionUpgradeSpecificActions()
    {
        // A stored version of 0 means no version was ever saved, taken here as a first install;
        // the version is then saved, so this block runs at most once per install.
        if (PersistentStoreHelper.getStoredApplicationVersion() == 0) {
            PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name(), 102);
            PersistentStoreHelper.setStoredApplicationVersion(Utility.getAppVersion());
        }
    }

    /**
     * Connects only when no device is already connected, and then only if auto-connect is enabled
     * or the app is not in power save mode; in power save mode with auto-connect off nothing is
     * started.
     */
    public void setUpBTManager() {

        Logger.w("BTEDiver", "1. Setting up BTManager");
        Logger.w("BTEDiver", "2. Device is already Connected: " + (BTData.isDeviceConnected() ? "true" : "false"));
        Logger.w("BTEDiver", "3. App is in power save mode: " + (mainApp.isAppInPowerSaveMode.get() ? "true" : "false"));

        // Called for its side effect of creating the BTManager instance before any static connect
        // call below.
        BTManager.getInstance();
        if(!BTData.isDeviceConnected()) {
            if (BTData.getAutoConnectViaBluetooth() || !mainApp.isAppInPowerSaveMode.get()) {
                //Connect if auto-connect is enabled or the app is not in power save mode
                Logger.w("BTEDiver", "109. Reset Bluetooth: CobraBTRadarService setUpBTManager");
                BTManager.resetBTDeviceAndStartBluetoothConnection(true);
            }
        }

    }

    /**
     * Despite the name, this also sets BTManager.Connect to true on every call.
     */
    public String previousAddAvailability()
    {
        BTManager.Connect = true;
        String value;
        SharedPreferences shrPref;
        shrPref = CobraApplication.getAppContext().getSharedPreferences("FirstBootup", Context.MODE_PRIVATE);
        // Returns "NA" when no previous device address has been saved in the FirstBootup
        // preferences.
        value = shrPref.getString("previousDeviceAddress", "NA");
        return value;
    }
}
