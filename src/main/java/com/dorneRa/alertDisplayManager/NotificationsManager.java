/*
 * Turns in-app alert broadcasts into Android status-bar notifications, and keeps static state that
 * decides when a repeated alert earns a new notification. initNotificationManager registers
 * mReceiver with the local broadcast manager. onReceive then sends each action either to
 * updateNotification, which refills the shared builder and posts it under id 3, or to
 * clearNotification, which removes id 3. Radar repeats are held back by lockRadarAlerts, which
 * resetAlertStopTimer keeps true for 30 seconds, and location-based (LBA) repeats by comparing
 * against lastActiveLBAAlert. Radar zone changes go to updateNewRadarZoneNotification, which
 * tracks lastRadarZoneAlertActive and starts the periodic threat update task, while static helpers
 * post a "Running" notification (id 0) and a message notification (id 1) on their own channels.
 */
package com.dorneRa.alertDisplayManager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.AsyncTaskCompat;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.CobraBTRadarService;
import com.dorneRa.bluetooth.protocol.SendThreatPeriodicUpdatesAsyncTask;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.ConstantCodes.CobraInternalMessages;
import com.dorneRa.utils.LocationBasedUtilityMethods;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class NotificationsManager {
    /**
     * Goes on only when the detector reports display capability, or when the app is not in the
     * foreground and both the background-activity and pop-visual-notification settings equal 111.
     * Zone types 66, 67 and 68 just mark the zone alert active. Type 69 first removes the id 3
     * notification if a zone alert was already active. Other non-zero types leave the flag as it
     * was, and zero clears both the notification and the flag.
     */
    void updateNewRadarZoneNotification() {
        boolean displayCapability = DetectorData.getDisplayCapability();
        boolean shouldDisplayForBackgroundUser = !((CobraApplication)CobraApplication.getAppContext()).isAppInForeground.get() &&
                PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name()) == 111 &&
                PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.POP_VISUAL_NOTIFICATIONS.name()) == 111;
        boolean isAllowedToProceed = shouldDisplayForBackgroundUser || displayCapability;

        if(!isAllowedToProceed){
            return;
        }

        CobraApplication.getAppContext();
        int radarZoneType = RadarZoneData.getCurrentRadarZoneType();
        RadarZoneData.getCurrentNonNoneRadarZoneType();
        RadarZoneData.getCurrentNonNoneQualifier1();
        RadarZoneData.getCurrentNonNoneAge();

        // Zone type 0 means there is no radar zone threat
        if(radarZoneType == 0){
            Logger.i(TAG, "THREAT_NONE threat type");
        }
        if(radarZoneType != 0) {
            switch (radarZoneType) {
                case 66:
                    lastRadarZoneAlertActive.set(true);
                    break;
                case 67:
                    lastRadarZoneAlertActive.set(true);
                    break;
                case 68:
                    lastRadarZoneAlertActive.set(true);
                    break;
                case 69:
                    if(lastRadarZoneAlertActive.get() == true){
                        NotificationsManager.clearNotification();
                    }
                    lastRadarZoneAlertActive.set(true);
                    break;
            }
        }else{
            if(lastRadarZoneAlertActive.get() == true){
                NotificationsManager.clearNotification();
            }
            lastRadarZoneAlertActive.set(false);
        }

        // The periodic update task starts only on display-capable units. Example: zone 66 arrives
        // while the field still holds its never-run initial task (status PENDING), so a new task
        // is created and executed; a second 66 arriving while that task is RUNNING starts nothing.
        if(displayCapability){
            if(radarZoneType != 0 && lastRadarZoneAlertActive.get() == true){
                // When BTData.isDriveHdOrCBRadioDevice is true, type 67 starts no task, though the
                // active flag was still set above.
                if(BTData.isDriveHdOrCBRadioDevice() && radarZoneType == 67) {
                    // ignore
                } else {
                    if (sentThreatThread.getStatus() != AsyncTask.Status.RUNNING) {
                        // An AsyncTask instance can execute only once, so a fresh instance
                        // replaces the reference instead of re-running the old one.
                        sentThreatThread = null;
                        sentThreatThread = new SendThreatPeriodicUpdatesAsyncTask();
                        AsyncTaskCompat.executeParallel(sentThreatThread, null);
                    }
                }
            }
        }
    }

    private static final String TAG = "NotificationManager";
    /**
     * Length in milliseconds (30000) of the radar repeat lock that resetAlertStopTimer sets.
     */
    public static final int NOTIFICATION_STOP_TIMER_VALUE = 30 * 1000;
    private static Timer notificationStopTimer;
    private static int mLastRadarRecordId ;
    /**
     * True while radar alerts of an unchanged type must not re-post. It is null until
     * initNotificationManager creates it, so that method must run before resetAlertStopTimer is
     * called or any radar alert is handled.
     */
    private static AtomicBoolean lockRadarAlerts;
    /**
     * These values are stored in the alertState of the last LBA and radar alerts. Only ACTIVE is
     * compared, in the LBA branch, where any other state lets an alert of the same type post
     * again.
     */
    private static final int ALERT_STATE_INACTIVE = 0;
    private static final int ALERT_STATE_CANCELED = 1;
    private static final int ALERT_STATE_ACTIVE = 2;
    /**
     * Channel for the minimum-importance "Running" notification and the channel given to mBuilder;
     * MESSAGE_NOTIFICATION_CHANNEL_ID derives "10001_message" from it.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "10001";
    private static final String MESSAGE_NOTIFICATION_CHANNEL_ID = NOTIFICATION_CHANNEL_ID + "_message";
    /**
     * One builder, created at class load from the application context and reused by every
     * updateNotification call, so each alert overwrites the title, text, ticker and time of the
     * one before. initNotificationManager adds its small icon and alert settings.
     */
    private static NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(CobraApplication.getAppContext(), NOTIFICATION_CHANNEL_ID);
    private static NotificationsManager _instance = null;
    /**
     * Whether a radar zone alert counts as active. updateNewRadarZoneNotification sets and clears
     * it, and CANCEL_RADAR_ZONE_ALERT clears it while the task is cancelled.
     */
    private static AtomicBoolean lastRadarZoneAlertActive = new AtomicBoolean(false);


    /**
     * Holds the most recent radar alert. Its initial type of 0 means the first non-zero radar
     * alert always differs from it and is posted.
     */
    private static AlertParameters.RadarAlertParameters lastActiveRadarAlert = new AlertParameters().new RadarAlertParameters(0,
            0,
            0,
            false, false, 0.0, 0.0,
            0, false);

    /**
     * Scratch holder for the radar alert being handled; only its type and strength are written.
     */
    private static AlertParameters.RadarAlertParameters currentActiveRadarAlert = new AlertParameters().new RadarAlertParameters(0,
            0,
            0,
            false, false, 0.0, 0.0,
            0, false);

    /**
     * Type, zone and state of the last LBA alert handled, compared with currentLBAAlert to hold
     * back repeats.
     */
    private static AlertParameters.LBAAlertParameters lastActiveLBAAlert = new AlertParameters().new LBAAlertParameters(0, 0,
            0, 0, 0,
            0.0, 0.0,
            0, 0L, 0);

    private static AlertParameters.LBAAlertParameters currentLBAAlert = new AlertParameters().new LBAAlertParameters(0, 0,
            0, 0, 0,
            0.0, 0.0,
            0, 0L, 0);

    /**
     * Starts as an instance that is never executed, so its status stays PENDING until
     * updateNewRadarZoneNotification swaps in a running task. CANCEL_RADAR_ZONE_ALERT cancels
     * whichever instance is held at that moment.
     */
    private static SendThreatPeriodicUpdatesAsyncTask sentThreatThread = new SendThreatPeriodicUpdatesAsyncTask();

    /**
     * Creates the single shared instance on first call. The state is static, but mReceiver belongs
     * to the instance, so registering and unregistering must go through the same object.
     */
    public static NotificationsManager getInstance() {
        if (_instance == null) {
            _instance = new NotificationsManager();
        }
        return _instance;
    }

     /**
      * Restarts the 30-second radar lock: any pending timer is cancelled, the lock is set, and a
      * new timer clears it later. Example: a type-A radar alert posts at 0 s and locks; another A
      * at 10 s is skipped; a type-B alert at 15 s differs, so it posts and moves the unlock to 45
      * s.
      */
     public static void resetAlertStopTimer() {
         if (notificationStopTimer != null) {
             notificationStopTimer.cancel();
             notificationStopTimer.purge();
             notificationStopTimer = null;
         }
         lockRadarAlerts.set(true);
         // Cancelling the previous timer first means at most one unlock task is ever pending.
         notificationStopTimer = new Timer("Notification Stop Timer", false);
         synchronized (notificationStopTimer) {
             notificationStopTimer.schedule(new TimerTask() {
                 @Override
                 public void run() {
                     lockRadarAlerts.set(false);
                 }
             }, NOTIFICATION_STOP_TIMER_VALUE);

         }

     }

    /**
     * Removes only the alert notification with id 3 through the radar service's notification
     * manager. Any exception, including one from an unset manager, is logged rather than thrown.
     */
    public static void clearNotification()
    {
        try
        {
            ((NotificationManager)CobraBTRadarService.mNotificationManager).cancel(3);
        }
        catch (Exception ex) {
            Logger.e(TAG, ex.toString());
        }
    }
    /**
     * Posts an ongoing "Running" notification under id 0, which cancelNotification removes, and
     * only when the visual-notification preference is on. Tapping it opens the map screen when a
     * map is available, otherwise the dashboard.
     */
    public static void  showNotification(Context context) {
        final Intent startActivity;

        if (CobraApplication.sharedInstance().isMapAvailable.get() == true) {
            startActivity = new Intent(context, MapViewActivity.class);
        } else {
            startActivity = new Intent(context, DashboardActivity.class);
        }
        startActivity.addFlags(4194304);

        PendingIntent appIntent = NotificationsManager.createPendingIntentGetActivity(CobraApplication.getAppContext(), 0, startActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,NOTIFICATION_CHANNEL_ID);

        builder.setSmallIcon(R.drawable.ic_dornera_notifi);
        // With a null title only the text "Running" shows; setOngoing keeps the user from swiping
        // it away.
        builder.setContentTitle(null).setContentText("Running").setAutoCancel(true).setContentIntent(appIntent);
        builder.setOngoing(true);
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On Android 8 and later a notification needs a channel, so this one is registered at
            // minimum importance before posting.
            nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, "EscortLive", NotificationManager.IMPORTANCE_MIN));
        }

        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());
        if (shared.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_visual_notifications), false)) {
                nm.notify(0, builder.build());
        }
    }
    /**
     * Posts a message notification under id 1, so each new message replaces the one before. It
     * appears only when the app is in the background, the visual-notification preference is on,
     * the FirstBootup store has islogin equal to 1, and the message is neither null nor empty. Any
     * exception is swallowed.
     */
    public static void showNotification(Context context , String Message) {
     try {
         final Intent startActivity;

         if (CobraApplication.sharedInstance().isMapAvailable.get() == true) {
             startActivity = new Intent(context, MapViewActivity.class);
         } else {
             startActivity = new Intent(context, DashboardActivity.class);

         }
         startActivity.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

         PendingIntent appIntent = NotificationsManager.createPendingIntentGetActivity(CobraApplication.getAppContext(), 0, startActivity, PendingIntent.FLAG_UPDATE_CURRENT);
         NotificationCompat.Builder builder = new NotificationCompat.Builder(context,MESSAGE_NOTIFICATION_CHANNEL_ID);

         builder.setSmallIcon(R.drawable.ic_dornera_notifi);
         builder.setContentTitle(Message).setContentText(null).setAutoCancel(true).setDefaults(-1).setPriority(4).setContentIntent(appIntent);
         NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

         int importance = 5;
         // This uses its own channel, apart from the minimum-importance "Running" channel, since
         // Android keeps a channel's first importance once it exists.
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
             nm.createNotificationChannel(new NotificationChannel(MESSAGE_NOTIFICATION_CHANNEL_ID, "EscortLive Messages", importance));
         }

         SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());

         boolean isAppBackground = Utility.isAppIsInBackground();
         boolean notificationSwitch = shared.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_visual_notifications), false);
         if (isAppBackground && notificationSwitch) {
             if (CobraApplication.getAppContext().getSharedPreferences("FirstBootup", 0).getInt("islogin", 0) == 1) {
                 if (Message != null && !Message.isEmpty()) {
                     nm.notify(1, builder.build());
                 }
             }
         }
     }catch (Exception e){

     }
    }


    /**
     * Removes the id 0 "Running" notification posted by showNotification(Context).
     */
    public static void cancelNotification(Context context) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nm = (NotificationManager) context.getSystemService(ns);
        nm.cancel(0);
    }

    /**
     * Removes the id 3 alert, then refills the shared builder with the app name as title and the
     * alert text as body. If the visual-notification preference is on, it posts the builder again
     * under id 3. An empty alert text, as returned for unlisted codes, is still posted.
     */
    private void updateNotification(final String alertTypeString) {
        Intent startActivity;
        final Context con = CobraApplication.getAppContext();

        String titleText = con.getString(R.string.app_name);

        clearNotification();
        if(CobraApplication.sharedInstance().isMapAvailable.get() == true) {
            startActivity = new Intent(CobraApplication.getAppContext(), MapViewActivity.class);
        } else {
            startActivity = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
        }
       PendingIntent appIntent = NotificationsManager.createPendingIntentGetActivity(CobraApplication.getAppContext(), 0, startActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        // setWhen stamps the current time, so the repost shows when this alert arrived.
        mBuilder.setContentIntent(appIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker(titleText + " - " + alertTypeString)
                .setContentTitle(titleText)
                .setContentText(alertTypeString);

        try {
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(con);
            if (shared.getBoolean(con.getString(R.string.key_enable_visual_notifications), false)) {
                ((NotificationManager) CobraBTRadarService.mNotificationManager)
                        .notify(3, mBuilder.build());
            }
        }
        catch (Exception ex) {
            Logger.e(TAG, ex.toString());
        }
    }

    /**
     * Must run before any alert is handled. It creates lockRadarAlerts, gives the shared builder
     * its icon, and registers mReceiver for each action that onReceive tests.
     */
    public void initNotificationManager() {
        if (lockRadarAlerts == null) {
            lockRadarAlerts = (new AtomicBoolean(false));
        }

        // setOnlyAlertOnce(false) lets each repost under id 3 alert again, and
        // setAutoCancel(false) keeps the alert after a tap.
        mBuilder.setSmallIcon(R.drawable.ic_dornera_notifi)
                .setOnlyAlertOnce(false).setAutoCancel(false);

        IntentFilter filter = new IntentFilter();
        filter.addAction(CobraInternalMessages.LBA_ALERT.name());
        filter.addAction(CobraInternalMessages.RADAR_ALERT.name());
        filter.addAction(CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name());
        filter.addAction(CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name());
        filter.addAction(CobraInternalMessages.CANCEL_BOTH_LBA_AND_RADAR_ALERT.name());
        filter.addAction(CobraInternalMessages.CANCEL_LBA_ALERT.name());
        filter.addAction(CobraInternalMessages.CANCEL_RADAR_ALERT.name());
        filter.addAction(CobraInternalMessages.SPEED_ALERT.name());
        filter.addAction(CobraInternalMessages.FINISH_SPEED_ALERT.name());
        filter.addAction(CobraInternalMessages.RADAR_ZONE_CHANGED.name());
        filter.addAction(CobraInternalMessages.CANCEL_RADAR_ZONE_ALERT.name());

        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).registerReceiver(mReceiver, filter);
    }

    /**
     * Must be called on the same instance whose initNotificationManager registered mReceiver.
     */
    public void unregisterNotificationManager() {
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).unregisterReceiver(mReceiver);
    }

    /**
     * Maps a radar alert code to display text, either a fixed band letter or a string resource.
     * Codes that are not listed, including 0, give an empty string.
     */
    private String getRadarAlertTypeString(final int alertType) {
        Context con = CobraApplication.getAppContext();
        String type = "";
        switch (alertType) {
            case 80 :
                type = con.getString(R.string.pop_alert);
                break;

            case 76 :
                type = con.getString(R.string.laser_alert);
                break;

            case 65 :
                type = "Ka";
                break;

            case 75 :
                type = "K";
                break;

            case 88 :
                type = "X";
                break;

            case 85 :
                type = con.getString(R.string.ku_alert);
                break;

            case 86 :
                type = con.getString(R.string.vg2_alert);
                break;

            case 114 :
                type = con.getString(R.string.robot_alert);
                break;

            case 83 :
                type = con.getString(R.string.lisd_alert);
                break;

            case 71 :
                type = con.getString(R.string.prolaser_III_alert);
                break;

            case 69:
                type = con.getString(R.string.emergency_vehicle);
                break;
                
            case 66:
                type = con.getString(R.string.prolaser_alert);
                break;

            case 81:
                type = con.getString(R.string.stalker_alert);
                break;

            case 77:
                type = con.getString(R.string.amata_alert);
                break;

            case 73:
                type = con.getString(R.string.twentytwenty_alert);
                break;

            case 115:
                type = con.getString(R.string.K_Pulse);
                break;

            case 82:
                type = con.getString(R.string.train_approaching);
                break;

            case 79:
                type = con.getString(R.string.road_hazard);
                break;

            case -120:
                type = con.getString(R.string.strelka_alert);
                break;

            case -118:
                type = con.getString(R.string.multa_ct_alert);
                break;

            case -119:
                type = con.getString(R.string.multa_cd_alert);
                break;

            case -117:
                type = con.getString(R.string.gatso_alert);
                break;

            case 74:
                type = con.getString(R.string.ultralyte_alert);
                break;
        }
        Logger.i(TAG, "getAlertType " + type+ "ID:" + Integer.toString(alertType));
        return type;
    }

    /**
     * Sorts LBA threat codes under five labels; code 64 takes its label from the intent's
     * qualifiers instead. lbaZone is not read. Codes with no case, such as 10, 11, 13 and 28, give
     * an empty string.
     */
    private String getLBAAlertTypeString(final int alertType, int lbaZone, Intent intent) {
        Context con = CobraApplication.getAppContext();
        String type = "";

        switch (alertType) {
            case 1:
            case 2:
            case 3:
            case 16:
            case 24:
                type = con.getString(R.string.gps_alert_photo_enforce);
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
                type = con.getString(R.string.gps_alert_caution_area);
                break;

            case 15:
            case 22:
                type = con.getString(R.string.gps_alert_speed_camera);
                break;

            case 29:
            case 30:
                type = con.getString(R.string.gps_alert_air_petrol);
                break;

            case 31:
            case 32:
                type = con.getString(R.string.gps_alert_avg_speed_zone);
                break;

            // manually reported threats carry their kind in the intent qualifiers
            case 64: {
                type = getManualThreatLBAAlertTypeString(intent);
                break;
            }
        }
        Logger.i(TAG, "getLBAAlertType " + type + "ID:" + Integer.toString(alertType));
        return type;
    }

    /**
     * Qualifier 1 picks the label: 1, 3 and 999 map directly, and 2 needs qualifier 2 to be 1, 2
     * or 3. Missing extras read as 0 through Bundle.getInt and give an empty string, as does
     * qualifier 1 of 2 with any other subtype.
     */
    private String getManualThreatLBAAlertTypeString(Intent intent)
    {
        String type ="";
        Context con = CobraApplication.getAppContext();
        int mansualthreatType = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_1.name());
        int mansualthreatSubType = intent.getExtras().getInt(ConstantCodes.AlertParameters.THREAT_QUALIFIER_2.name());
        if(mansualthreatType == 1)
        {
            type = con.getString(R.string.gps_alert_live_police);
        }
        else if(mansualthreatType == 3)
        {
            type = con.getString(R.string.gps_alert_caution_area);
        }
        else if(mansualthreatType == 2)
        {
            if(mansualthreatSubType == 1)
            {
                type = con.getString(R.string.gps_alert_red_light_camera);
            }
            else if(mansualthreatSubType== 2
                    || mansualthreatSubType == 3)
            {
                type = con.getString(R.string.gps_alert_speed_camera);
            }
        }
        else if(mansualthreatType == 999)
        {
            type = "POKEMON";
        }
        Logger.i(TAG, "getManualThreatLBAAlertTypeString: "+type);
        return type;
    }

    /**
     * Routes broadcasts. RADAR_ZONE_CHANGED is always handled. The other actions run only while
     * the app is not permanently backgrounded, and CANCEL_RADAR_ZONE_ALERT always goes to the last
     * branch. While the app is permanently backgrounded, every action except these two is dropped.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i(TAG, "CL: onReceive intentAction =  "+ action);

            if (action.equalsIgnoreCase(CobraInternalMessages.RADAR_ZONE_CHANGED.name())) {
                NotificationsManager.this.updateNewRadarZoneNotification();
            }
            else if(((CobraApplication)CobraApplication.getAppContext()).isAppInBackgroundPermanently.get() == false
                    && !action.equalsIgnoreCase(CobraInternalMessages.CANCEL_RADAR_ZONE_ALERT.name())) {
                if (action.equalsIgnoreCase(CobraInternalMessages.LBA_ALERT.name()) == true) {
                    currentLBAAlert.threatType = intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_ALERT_TYPE.name());
                    currentLBAAlert.zone = intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_ALERT_ZONE.name());
                    // The LBA notification needs both settings at 111. The last-alert fields below
                    // are updated either way, so an alert that was not posted still counts as the
                    // last one.
                    if (PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name()) == 111 &&
                            PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.POP_VISUAL_NOTIFICATIONS.name()) == 111){
                        // Posts when the type changed or the previous LBA alert was cancelled or
                        // finished. Example: type 15 arrives twice in a row and the second is
                        // skipped; after CANCEL_LBA_ALERT the state is CANCELED, so the next 15
                        // posts again.
                        if ((lastActiveLBAAlert.threatType != currentLBAAlert.threatType) || (lastActiveLBAAlert.alertState != ALERT_STATE_ACTIVE)) {
                            NotificationsManager.this.updateNotification(NotificationsManager.this.getLBAAlertTypeString(currentLBAAlert.threatType, currentLBAAlert.zone, intent));

                        }
                    }
                    lastActiveLBAAlert.threatType = currentLBAAlert.threatType;
                    lastActiveLBAAlert.zone = currentLBAAlert.zone;
                    lastActiveLBAAlert.alertState = ALERT_STATE_ACTIVE;
                } else if (action.equalsIgnoreCase(CobraInternalMessages.RADAR_ALERT.name()) == true) {
                    currentActiveRadarAlert.alertType = intent.getExtras().getInt(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name());
                    currentActiveRadarAlert.alertStrength = intent.getExtras().getInt(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name());
                    if (PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.BACKGROUND_ACTIVITY.name()) == 111 &&
                            PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.POP_VISUAL_NOTIFICATIONS.name()) == 111){
                        // Posts when the type changed or the 30-second lock has expired. Each post
                        // restarts the lock, so a steady stream of one type posts at most once
                        // every 30 seconds, while a change of type posts at once.
                        if ((currentActiveRadarAlert.alertType != lastActiveRadarAlert.alertType) || (lockRadarAlerts.get() == false)) {

                            NotificationsManager.this.updateNotification(NotificationsManager.this.getRadarAlertTypeString(currentActiveRadarAlert.alertType));
                            resetAlertStopTimer();
                        }
                    }
                    // Recorded even when nothing was posted, so the next comparison is against the
                    // latest alert rather than the last one shown.
                    lastActiveRadarAlert.alertType = intent.getExtras().getInt(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name());
                    lastActiveRadarAlert.alertStrength = intent.getExtras().getInt(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name());

                    lastActiveRadarAlert.alertState = ALERT_STATE_ACTIVE;
                } else if (action.equalsIgnoreCase(CobraInternalMessages.SPEED_ALERT.name())) {
                    // Speed alerts skip both setting checks and any repeat test. The text joins
                    // the excessive-speed label, the current speed in the user's units and the
                    // unit name. Resetting the timer also holds back same-type radar repeats for
                    // 30 seconds, and cancelling both states lets the next LBA alert post even if
                    // its type is unchanged.
                    NotificationsManager.this.updateNotification(context.getString(R.string.excessive_speed) + " " + LocationBasedUtilityMethods.getSpeedInUserSetUnits(CobraLocationManager.getInstance().getCurrentLocation().getSpeed()) + " " + PersistentStoreHelper.getSpeedUnits());
                    resetAlertStopTimer();
                    Logger.d(TAG, "LBA ALERT_STATE_CANCELED");
                    lastActiveLBAAlert.alertState = ALERT_STATE_CANCELED;
                    lastActiveRadarAlert.alertState = ALERT_STATE_CANCELED;
                } else if (action.equalsIgnoreCase(CobraInternalMessages.CANCEL_BOTH_LBA_AND_RADAR_ALERT.name())) {
                    // The cancel and finish actions differ only in the state they store, and each
                    // removes the id 3 notification. CANCELED and INACTIVE both let the next LBA
                    // alert of the same type post.
                    Logger.d(TAG, "LBA ALERT_STATE_CANCELED");
                    lastActiveLBAAlert.alertState = ALERT_STATE_CANCELED;
                    lastActiveRadarAlert.alertState = ALERT_STATE_CANCELED;
                    clearNotification();
                } else if (action.equalsIgnoreCase(CobraInternalMessages.CANCEL_LBA_ALERT.name())) {
                    Logger.d(TAG, "LBA ALERT_STATE_CANCELED");
                    lastActiveLBAAlert.alertState = ALERT_STATE_CANCELED;
                    clearNotification();
                } else if (action.equalsIgnoreCase(CobraInternalMessages.CANCEL_RADAR_ALERT.name())) {
                    lastActiveRadarAlert.alertState = ALERT_STATE_CANCELED;
                    clearNotification();
                } else if (action.equalsIgnoreCase(CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY.name())) {
                    Logger.d(TAG, "LBA ALERT_STATE_INACTIVE");
                    lastActiveLBAAlert.alertState = ALERT_STATE_INACTIVE;
                    clearNotification();
                } else if (action.equalsIgnoreCase(CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name())) {
                    lastActiveRadarAlert.alertState = ALERT_STATE_INACTIVE;
                    clearNotification();
                } else if (action.equalsIgnoreCase(CobraInternalMessages.FINISH_SPEED_ALERT.name())) {
                    // Finishing a speed alert resets only the radar state and leaves the LBA state
                    // as the speed alert set it.
                    lastActiveRadarAlert.alertState = ALERT_STATE_INACTIVE;
                    clearNotification();
                }
            }
            else{
                // This runs while the app is permanently in the background, and for every zone
                // cancel. The zone flag is cleared and the periodic update task is asked to stop.
                if (action.equalsIgnoreCase(CobraInternalMessages.CANCEL_RADAR_ZONE_ALERT.name()) == true) {
                    if (lastRadarZoneAlertActive.get() == true) {
                        Logger.i(TAG, "CL: cancel lastRadarZone");
                        lastRadarZoneAlertActive.set(false);
                        sentThreatThread.cancel(true);
                    }
                }
            }
        }
    };

    /**
     * From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
     * there; earlier versions get the flags unchanged. Callers pass request code 0 with
     * FLAG_UPDATE_CURRENT, so calls for the same activity share and update one PendingIntent.
     */
    public static PendingIntent createPendingIntentGetActivity(Context context, int requestCode, @NonNull Intent intent, int flags)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }
}
