package com.dorneRa.GPS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorneRa.CobraApplication;
import com.dorneRa.CobraMainActivity;
import com.dorneRa.Helper.AlertHistoryDb;
import com.dorneRa.Helper.liveAlertParameters;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.adapter.AlertHistoryAdapter;
import com.dorneRa.bluetooth.CobraBTRadarService;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.AlertClickListners;
import com.dorneRa.screens.AlertHistory;
import com.dorneRa.screens.AlertactivitysubActivity;
import com.dorneRa.screens.Alertscreens;
import com.dorneRa.screens.CombineAlertScreens;
import com.dorneRa.screens.GPSAlertScreens;
import com.dorneRa.screens.SpeedLimitActivity;
import com.dorneRa.utils.ConstantCodes.CobraInternalMessages;
import com.dorneRa.utils.ConstantCodes.NonDetectorSettings;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.FreshProcess;
import standin.Host;
import standin.StandInDetector;
import standin.StandInServer;

@RunWith(FreshProcess.class)
@Config(shadows = StandInDetector.ShadowDevice.class)
public class LocationJobsTest {

    private CobraApplication app;
    private LocationManager locationManager;
    private ActivityController<MapViewActivity> map;
    private StandInDetector detector;
    private final List<Intent> seen = new CopyOnWriteArrayList<>();
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

    /** The service's start sets up the location source; fixes become currentLocation and GPS_LOCATION_UPDATE; without fixes the speed timer asks the fused client for one. */
    @Test
    public void fixesReachTheAppAndAStopAsksTheFusedClient() {
        start();
        assertEquals(1, gpsListeners());
        Host.gps(app, 39.90, -83.10, 12, 30);
        assertEquals(39.90, CobraLocationManager.currentLocation.getLatitude(), 1e-9);
        Location broadcast = last(CobraInternalMessages.GPS_LOCATION_UPDATE).getParcelableExtra("GPS_LOCATION_EXTRA");
        assertEquals(-83.10, broadcast.getLongitude(), 1e-9);

        assertTrue("the fused request after 3 s without fixes", Host.until(() -> gpsListeners() == 2));
        Host.wait(Duration.ofSeconds(1));
        Host.gps(app, 39.9001, -83.10, 0, 0);
        assertEquals("the fused client stops after its fix", 1, gpsListeners());
        assertEquals(39.9001, CobraLocationManager.currentLocation.getLatitude(), 1e-9);
        assertEquals("a stopped fix keeps the last course", 30, CobraLocationManager.currentLocation.getBearing(), 0);
    }

    /** Driving north toward the stored speed camera 1002 shows it on the map with title, icon, a shrinking distance and its clip; passing it finishes the alert. */
    @Test
    public void drivingTowardAStoredCameraShowsTheLocationAlert() {
        start();
        MapViewActivity screen = openMap(39.958, -82.99);
        drive(39.962, 39.966, -82.99, 15, 0);
        Intent alert = last(CobraInternalMessages.LBA_ALERT);
        assertEquals(1002, alert.getIntExtra("THREAT_ID", 0));
        assertNotNull(last(CobraInternalMessages.GPS_ALERT_UPDATE));
        assertEquals(app.getString(R.string.speed_camera), GPSAlertScreens.tvlocationalert.getText().toString());
        assertEquals(R.drawable.ic_alert_speed_camera_red_white, shadowOf(GPSAlertScreens.ivlocationalert.getDrawable()).getCreatedFromResId());
        assertTrue(clips().contains(R.raw.speed_camera_ahead));
        int far = number(GPSAlertScreens.tvlocationalertdistance.getText());
        drive(39.968, 39.968, -82.99, 15, 0);
        assertTrue(number(GPSAlertScreens.tvlocationalertdistance.getText()) < far);

        drive(39.970, 39.974, -82.99, 15, 0);
        assertNotNull(last(CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY));
        Host.wait(Duration.ofSeconds(1));
        assertEquals(View.GONE, screen.findViewById(R.id.expand).getVisibility());
    }

    /** Rules: a type the user switched off, and the same threat off the course, give no alert. */
    @Test
    public void noLocationAlertForAFilteredTypeOrOffTheCourse() {
        start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_enable_speed_cameras), false).commit();
        arrive(39.958, -82.99, 15, 0);
        drive(39.962, 39.968, -82.99, 15, 0);
        assertNull(last(CobraInternalMessages.LBA_ALERT));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_enable_speed_cameras), true).commit();
        drive(39.962, 39.968, -82.99, 15, 90);
        assertNull(last(CobraInternalMessages.LBA_ALERT));
    }

    /** The radar-zone hold: zone 1004 is kept while the course points at it, checked with the zone's own type; heading away drops it. */
    @Test
    public void aRadarZoneIsHeldWhileTheCoursePointsAtIt() {
        start();
        arrive(39.72, -82.6217, 25, 90);
        Host.gps(app, 39.72, -82.6207, 25, 90);
        assertNotNull(last(CobraInternalMessages.RADAR_ZONE_CHANGED));
        assertEquals(66, RadarZoneData.getCurrentRadarZoneType());
        assertEquals(1004, RadarZoneData.getCurrentRadarZone().m_RecordID);

        // back toward the zone from the south-east, slowly, with only the work zone 1005 (behind) in the box
        Host.wait(Duration.ofSeconds(1));
        Host.gps(app, 39.7137, -82.60075, 5, 311);
        assertEquals(66, RadarZoneData.getCurrentRadarZoneType());
        Host.wait(Duration.ofSeconds(1));
        Host.gps(app, 39.7136, -82.60075, 5, 131);
        assertEquals(0, RadarZoneData.getCurrentRadarZoneType());
    }

    /** The warning's seconds: over the allowed speed the chime sounds only after 30 s; in the background SPEED_ALERT goes out instead. */
    @Test
    public void overTheAllowedSpeedTheWarningComesAfterThirtySeconds() {
        start();
        PersistentStoreHelper.setNonDetectorSetting(NonDetectorSettings.SPEED_WARNING_SETTING.name(), 111);
        assertTrue(until(() -> PersistentStoreHelper.getNonDetectorSetting(NonDetectorSettings.SPEED_WARNING_SETTING.name()) == 111));
        app.setAppInForeground();
        Host.gps(app, 39.90, -83.10, 30, 90);   // 67 mph, over the default 50
        Host.wait(Duration.ofSeconds(10));
        Host.gps(app, 39.90, -83.0965, 30, 90);
        assertTrue(clips().isEmpty());
        Host.wait(Duration.ofSeconds(25));
        Host.gps(app, 39.90, -83.0930, 30, 90);
        assertEquals(List.of(R.raw.chimetwo), clips());

        app.setAppInBackground();
        Host.wait(Duration.ofSeconds(1));
        Host.gps(app, 39.90, -83.0895, 30, 90);
        assertNotNull(last(CobraInternalMessages.SPEED_ALERT));
        assertEquals(1, clips().size());
    }

    /** Unsubscribed: the speed box shows no limit and its tap opens the purchase screen. */
    @Test
    public void withoutASubscriptionTheSpeedBoxOpensThePurchaseScreen() {
        start();
        MapViewActivity screen = openMap(39.958, -82.99);
        assertEquals("--", ((TextView) screen.findViewById(R.id.txtspeedlimitval)).getText().toString());
        screen.findViewById(R.id.speed_box).performClick();
        assertTrue(started(screen, SpeedLimitActivity.class));
    }

    /** An alert posts the alert notice and, in the background, the message notice; the map sent to the background posts "Running"; a tap brings the map. */
    @Test
    public void notificationsTellOfTheAlertAndBringTheMapBack() {
        start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_enable_visual_notifications), true).commit();
        app.getSharedPreferences("FirstBootup", 0).edit().putInt("islogin", 1).commit();   // a signed-in user
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;   // the phone shows another app
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        arrive(39.958, -82.99, 15, 0);
        drive(39.962, 39.966, -82.99, 15, 0);
        ShadowNotificationManager notices = shadowOf(app.getSystemService(NotificationManager.class));
        Notification alert = notices.getNotification(3);
        assertEquals(app.getString(R.string.gps_alert_speed_camera), shadowOf(alert).getContentText().toString());
        assertEquals(MapViewActivity.class.getName(), shadowOf(alert.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(app.getString(R.string.speed_camera), shadowOf(notices.getNotification(1)).getContentTitle().toString());
        assertTrue("the background voice", clips().contains(R.raw.speed_camera_ahead));

        MapViewActivity screen = openMap(39.968, -82.99);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        Notification running = notices.getNotification(0);
        assertEquals("Running", shadowOf(running).getContentText().toString());
        assertEquals(MapViewActivity.class.getName(), shadowOf(running.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(startedHome(screen));
    }

    /** Location alert: verify and not-there on the camera's alert reach the server as votes on threat 1002. */
    @Test
    public void votesOnALocationAlertReachTheServer() {
        start();
        openMap(39.958, -82.99);
        drive(39.962, 39.966, -82.99, 15, 0);
        ((View) ReflectionHelpers.getStaticField(GPSAlertScreens.class, "llverifyreport")).performClick();
        reported("80 1002 1");
        ((View) ReflectionHelpers.getStaticField(GPSAlertScreens.class, "llnotthere")).performClick();
        reported("80 1002 0");
    }

    /** In the background (background activity on) location keeps running; quitting ends it and the services' work. */
    @Test
    public void inTheBackgroundLocationRunsAndQuittingStopsIt() {
        start();
        MapViewActivity screen = openMap(39.958, -82.99);
        map.pause();
        assertTrue("the 5 s check", until(() -> app.isAppInBackgroundPermanently.get()));
        assertTrue(!app.isAppInPowerSaveMode.get());
        Host.gps(app, 39.959, -82.99, 15, 0);
        assertEquals(39.959, CobraLocationManager.currentLocation.getLatitude(), 1e-9);

        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(app.isAppInPowerSaveMode.get());
        assertNotNull(last(CobraInternalMessages.APP_EXIT));
        Host.wait(Duration.ofSeconds(1));
        Host.gps(app, 39.960, -82.99, 15, 0);
        assertEquals(39.959, CobraLocationManager.currentLocation.getLatitude(), 1e-9);
        assertTrue(screen.isFinishing());
    }

    /** The request tiers: with the detector (a subscription) the road's limit and name fill the box; at 10 m/s 100 m of travel asks again. */
    @Test
    public void withTheDetectorTheRoadsLimitFillsTheSpeedBox() {
        startWithDetector();
        Host.gps(app, 39.960, -83.0019, 10, 357);   // N High St, 22 mph
        assertTrue(until(() -> count(CobraInternalMessages.SPEED_LIMIT_UPDATE) == 1));
        assertEquals("35", CobraLocationManager.getSpeedLimit());
        assertEquals("N High St", CobraLocationManager.getstreetname());
        TextView limit = map.get().findViewById(R.id.txtspeedlimitval);
        assertTrue(until(() -> "35".equals(limit.getText().toString())));
        Host.wait(Duration.ofSeconds(1));
        Host.gps(app, 39.9609, -83.00195, 10, 357);
        assertTrue("a second lookup after 100 m", until(() -> count(CobraInternalMessages.SPEED_LIMIT_UPDATE) == 2));
    }

    /** With the detector (a subscription) zone 1004 shows on the live bar; a zone whose end lies on the equator still gets the distance to its start; a detector alert during a location alert becomes the combined alert. */
    @Test
    public void aRadarZoneShowsOnTheLiveBarAndADetectorAlertJoinsALocationAlert() {
        startWithDetector();
        arrive(39.72, -82.6217, 25, 90);
        Host.wait(Duration.ofSeconds(1));
        Host.gps(app, 39.72, -82.6207, 25, 90);
        assertEquals(66, RadarZoneData.getCurrentRadarZoneType());
        assertTrue(until(() -> Alertscreens.tvradaralertname != null
                && app.getString(R.string.shared_radar).equals(Alertscreens.tvradaralertname.getText().toString())));
        assertEquals(app.getString(R.string.k_alert), Alertscreens.tvradaralertband.getText().toString());

        // a zone starting 555 m ahead whose end point lies on the equator: the live bar's distance is to its start
        ThreatObject endOnTheEquator = new ThreatObject(4321);
        endOnTheEquator.m_ThreatType = 66;
        endOnTheEquator.m_ThreatQualifier1 = 2;
        endOnTheEquator.m_ThreatVector.startLatitude = 39.725;
        endOnTheEquator.m_ThreatVector.startLongitude = -82.6207;
        endOnTheEquator.m_ThreatVector.endLatitude = 0;
        endOnTheEquator.m_ThreatVector.endLongitude = -82.6207;
        RadarZoneData.getInstance().changeRadarZone(endOnTheEquator);
        assertTrue(until(() -> CobraLocationManager.metersToLBAThreat > 500 && CobraLocationManager.metersToLBAThreat < 600));

        Host.wait(Duration.ofSeconds(1));
        arrive(39.958, -82.99, 15, 0);
        drive(39.962, 39.966, -82.99, 15, 0);
        waitFor(CobraInternalMessages.GPS_ALERT_UPDATE);
        detector.alert("K", 24150, 10);
        waitFor(CobraInternalMessages.DUAL_ALERT_UPDATE);
        assertTrue(until(() -> textOf(CombineAlertScreens.class, "tvduallocationalert").equals(app.getString(R.string.speed_camera))));
        assertEquals("K", textOf(CombineAlertScreens.class, "tvdualradaralertband"));
    }

    /** Detector alert and the laser verify: a verify on the live alert reaches the server as a vote on the alert's threat, sent at once or, cast before the id is known, by onThreatIdFound; the laser verify marks its history row 2. */
    @Test
    public void votesOnADetectorAlertAndTheLaserVerify() {
        startWithDetector();
        Host.gps(app, 39.90, -83.10, 15, 90);
        detector.alert("K", 24150, 10);
        waitFor(CobraInternalMessages.ALERT_UPDATE);
        long liveRow = AlertHistoryDb.get_id();
        liveButton("llverifyreport").performClick();   // before or after the report of the alert brings its id
        assertTrue("the live threat's id", until(() -> liveAlertParameters.threatID != 0));
        reported("65 " + liveAlertParameters.threatID + " 1");
        detector.alertEnd();

        detector.alert("Laser", 0, 10);
        assertTrue(until(() -> Alertscreens.tvradaralertband != null
                && app.getString(R.string.laser_alert).equals(Alertscreens.tvradaralertband.getText().toString())));
        long laserRow = AlertHistoryDb.get_id();
        assertTrue(laserRow != liveRow);
        assertEquals(0, verificationType(laserRow));
        liveButton("llverifyreport").performClick();
        assertEquals(2, verificationType(laserRow));
    }

    /**
     * The laser "not there" report: a not-there vote on a "Laser" alert whose button
     * reads "Not There" reports a new laser threat (type 0x45, qualifier 0) at the driver. As
     * written no screen gives a laser alert that label (the detector's laser alerts read "Locked
     * Out"), so the button is built here as Alertscreens builds its own.
     */
    @Test
    public void aLaserNotThereReportsANewLaserThreat() {
        start();
        Host.gps(app, 39.90, -83.10, 15, 90);
        LinearLayout notThere = new LinearLayout(app);
        notThere.setId(R.id.llnotthere);
        TextView label = new TextView(app);
        label.setText(R.string.alert_verify_negative);
        notThere.setTag(ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.dorneRa.screens.ButtonTags$LiveAlertButtontags"),
                tagPart("Laser"), tagPart(0f), tagPart(new LinearLayout(app)), tagPart(label), tagPart(notThere),
                tagPart(new LinearLayout(app)), tagPart(app), tagPart(0), tagPart(10), tagPart("Android")));
        AlertClickListners.livebuttonClickListner.onClick(notThere);
        reported("69 0 0");
    }

    /** With the detector (a subscription) the zone's live alert lands in the history under today's header; a vote up reaches the server and marks the row; the row's detail shows its marker. */
    @Test
    public void theAlertHistoryListsTheDaysAlertsWithVotesAndDetail() {
        startWithDetector();
        arrive(39.72, -82.6217, 25, 90);
        Host.gps(app, 39.72, -82.6207, 25, 90);
        assertTrue(until(() -> Alertscreens.tvradaralertname != null && Alertscreens.tvradaralertname.getText().length() > 0));

        AlertHistory history = Robolectric.buildActivity(AlertHistory.class).setup().get();
        RecyclerView list = history.findViewById(R.id.rv_alert_history);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(AlertHistoryAdapter.TYPE_HEADER, list.getAdapter().getItemViewType(0));
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(((TextView) row.findViewById(R.id.txtthreatname)).getText().toString().contains(Alertscreens.threatname));

        row.findViewById(R.id.llhistoryvoteup).performClick();
        reported("65 1004 1");
        assertEquals(2, verificationType(AlertHistoryDb.get_id()));

        row.findViewById(R.id.ic_history_alert_image).performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        AlertactivitysubActivity screen = Robolectric.buildActivity(AlertactivitysubActivity.class, detail).setup().get();
        List<GoogleMap> shown = new ArrayList<>();
        ((MapView) screen.findViewById(R.id.mapViewalerthistory)).getMapAsync(shown::add);
        Host.idle();
        LatLng marker = shown.get(0).getMarkers().get(0).getPosition();
        assertEquals(39.72, marker.latitude, 1e-9);
        assertEquals(-82.61, marker.longitude, 1e-9);
    }

    /** Unsubscribed: the history shows the locked image and offers the subscription screen. */
    @Test
    public void withoutASubscriptionTheHistoryIsLocked() {
        start();
        AlertHistory history = Robolectric.buildActivity(AlertHistory.class).setup().get();
        assertEquals(View.VISIBLE, history.findViewById(R.id.imgalerthistorywithoutsub).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.rv_alert_history).getVisibility());
        TextView manage = ShadowDialog.getLatestDialog().findViewById(R.id.btn_close);
        assertEquals(app.getString(R.string.manage_subscription), manage.getText().toString());
        manage.performClick();
        assertTrue(history.isFinishing());
        assertTrue(started(history, SpeedLimitActivity.class));
    }

    /** The same K alert again at the same place adds no second history row. */
    @Test
    public void theSameDetectorAlertAgainAddsNoSecondHistoryRow() {
        startWithDetector();
        Host.gps(app, 39.90, -83.10, 15, 90);
        detector.alert("K", 24150, 10);
        waitFor(CobraInternalMessages.ALERT_UPDATE);
        detector.alertEnd();
        Host.wait(Duration.ofSeconds(3));
        seen.clear();
        detector.alert("K", 24150, 10);
        waitFor(CobraInternalMessages.ALERT_UPDATE);
        Host.wait(Duration.ofSeconds(1));
        int rows = 0;
        try (Cursor c = ThreatStoreDBOpenHelper.getInstance().alerthistoryidexist(null)) {
            while (c.moveToNext()) rows++;
        }
        assertEquals(1, rows);
    }

    /** A radar zone dropped before the map showed one plays no prompt, so the next detector alert still sounds its own. */
    @Test
    public void aZoneDroppedUnshownLeavesTheNextDetectorAlertItsPrompt() {
        startWithDetector();
        PersistentStoreHelper.setVoiceModeSetting(app.getString(R.string.voice_phone));
        assertTrue(until(() -> app.getString(R.string.voice_phone).equals(PersistentStoreHelper.getVoiceModeSetting())));
        Host.gps(app, 39.90, -83.10, 15, 90);
        RadarZoneData.getInstance().changeRadarZone(new ThreatObject());
        waitFor(CobraInternalMessages.RADAR_ZONE_CHANGED);
        Host.wait(Duration.ofSeconds(1));
        detector.alert("K", 24150, 10);
        waitFor(CobraInternalMessages.ALERT_UPDATE);
        assertTrue(until(() -> clips().contains(R.raw.k_band_alert)));
    }

    /** A radar zone whose heading (5) lies across north from the bearing to it (359) is still ahead. */
    @Test
    public void aZoneAheadAcrossNorthPassesTheHeadingTest() {
        start();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.960);
        here.setLongitude(-82.9897);
        here.setBearing(0);
        Location zone = new Location(LocationManager.GPS_PROVIDER);
        zone.setLatitude(39.970);
        zone.setLongitude(-82.990);
        boolean ahead = ReflectionHelpers.callInstanceMethod(CobraLocationManager.getInstance(), "checkHeading",
                ReflectionHelpers.ClassParameter.from(Location.class, here),
                ReflectionHelpers.ClassParameter.from(Location.class, zone),
                ReflectionHelpers.ClassParameter.from(double.class, (double) here.distanceTo(zone)),
                ReflectionHelpers.ClassParameter.from(int.class, 15),
                ReflectionHelpers.ClassParameter.from(int.class, 5),
                ReflectionHelpers.ClassParameter.from(int.class, 66));
        assertTrue(ahead);
    }

    // ---------------------------------------------------------------- the run's harness

    /** The app as launched: the launcher screen, then the Bluetooth service the map starts (Robolectric only records that start). */
    private void start() {
        app = (CobraApplication) RuntimeEnvironment.getApplication();
        Host.start(app);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        IntentFilter filter = new IntentFilter();
        for (CobraInternalMessages m : CobraInternalMessages.values()) filter.addAction(m.name());
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent);
            }
        }, filter);
        Robolectric.buildActivity(CobraMainActivity.class).setup();
        Robolectric.buildService(CobraBTRadarService.class).create().startCommand(0, 1);
        Host.idle();
    }

    /** The run ends with the test: the stand-in server (it remembers each device's fetches) and the map screen (and its speed-limit timer) go. */
    @After
    public void endProcess() {
        StandInServer.stop();
        if (map == null) return;
        try {
            map.pause().stop().destroy();
        } catch (RuntimeException e) {
        }
        Timer timer = ReflectionHelpers.getField(map.get(), "timerSpeed");
        if (timer != null) timer.cancel();
    }

    /** The app as launched with the stand-in detector paired; the detector comes in range and unlocks. */
    private void startWithDetector() {
        app = (CobraApplication) RuntimeEnvironment.getApplication();
        detector = StandInDetector.pair(app);
        start();
        map = Robolectric.buildActivity(MapViewActivity.class).setup();
        Host.wait(Duration.ofMillis(500));
        Robolectric.buildService(RadarService.class).create().startCommand(0, 1);
        Host.idle();
        detector.connect();
        assertTrue("the unlock", until(() -> RadarService.mRadarStatus != null
                && RadarService.isUnlockProtocolCompletedApplication && RadarService.isUnlockProtocolCompletedRadarDetector));
        // the map's speed box asks for a single fix after 8 s without one, which replaces the
        // continuous request; the phone's GPS (re)starting requests updates again
        shadowOf(locationManager).simulateGnssStatusStarted();
        Host.idle();
    }

    /** Waits for the threat server's answer to a report: its type, threat (q1) and state (q2), as "type q1 q2". */
    private void reported(String report) {
        assertTrue("the server's answer to " + report + " among " + reports(), until(() -> reports().contains(report)));
    }

    private List<String> reports() {
        List<String> answers = new ArrayList<>();
        for (Intent i : seen) {
            if (!CobraInternalMessages.GUI_MAP_THREAT_REPORT_DONE.name().equals(i.getAction())) continue;
            try {
                JSONObject answer = new JSONObject(i.getStringExtra("result"));
                JSONObject r = answer.getJSONArray("result").getJSONObject(0);
                answers.add(r.getInt("type") + " " + r.getInt("q1") + " " + r.getInt("q2") + (answer.getBoolean("success") ? "" : " refused"));
            } catch (JSONException e) {
                answers.add(e.toString());
            }
        }
        return answers;
    }

    private static ReflectionHelpers.ClassParameter<Object> tagPart(Object value) {
        return ReflectionHelpers.ClassParameter.from(Object.class, value);
    }

    private static View liveButton(String name) {
        return ReflectionHelpers.getStaticField(Alertscreens.class, name);
    }

    private static String textOf(Class<?> screen, String field) {
        TextView view = ReflectionHelpers.getStaticField(screen, field);
        return view == null ? "" : view.getText().toString();
    }

    private static int verificationType(long row) {
        try (Cursor c = ThreatStoreDBOpenHelper.getInstance().alerthistoryidexist(null)) {
            while (c.moveToNext()) if (c.getLong(0) == row) return c.getInt(17);
        }
        return -1;
    }

    private int count(CobraInternalMessages message) {
        int n = 0;
        for (Intent i : seen) if (message.name().equals(i.getAction())) n++;
        return n;
    }

    private static boolean started(Activity from, Class<?> screen) {
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) return true;
        }
        return false;
    }

    private static boolean startedHome(Activity from) {
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (i.hasCategory(Intent.CATEGORY_HOME)) return true;
        }
        return false;
    }

    /** A first fix where the threats are (the app fetches that grid cell), then the map screen. */
    private MapViewActivity openMap(double lat, double lon) {
        arrive(lat, lon, 15, 0);
        map = Robolectric.buildActivity(MapViewActivity.class).setup();
        Host.wait(Duration.ofMillis(500));
        return map.get();
    }

    /** A fix where the app has no threats yet: it fetches the grid cell's threats from the server. */
    private void arrive(double lat, double lon, float speed, float bearing) {
        Host.gps(app, lat, lon, speed, bearing);
        assertTrue("the threats around", until(() -> !ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(ThreatGrid.gpsBounds(lat, lon, 3000), "threat", "hs!=2").isEmpty()));
        Host.wait(Duration.ofSeconds(1));
    }

    /** Fixes every 0.002 degrees of latitude (about 220 m), one a second. */
    private void drive(double fromLat, double toLat, double lon, float speed, float bearing) {
        for (double lat = fromLat; lat <= toLat + 1e-9; lat += 0.002) {
            Host.gps(app, lat, lon, speed, bearing);
            Host.wait(Duration.ofSeconds(1));
        }
    }

    private void waitFor(CobraInternalMessages message) {
        assertTrue("waiting for " + message, until(() -> last(message) != null));
    }

    /** Host.until with room for a loaded machine: at most 30 s. */
    private static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 3; i++) if (Host.until(condition)) return true;
        return false;
    }

    private Intent last(CobraInternalMessages message) {
        Intent found = null;
        for (Intent i : seen) if (message.name().equals(i.getAction())) found = i;
        return found;
    }

    private int gpsListeners() {
        return shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
    }

    private List<Integer> clips() {
        return players.stream().map(ShadowMediaPlayer::getSourceResId).collect(java.util.stream.Collectors.toList());
    }

    private static int number(CharSequence text) {
        return Integer.parseInt(text.toString().replaceAll("[^0-9]", ""));
    }
}
