package com.dorneRa.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.Helper.ObjectWrapperForBinder;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.CobraBTRadarService;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.AboutActivity;
import com.dorneRa.screens.AlertHistory;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.screens.DeviceListActivity;
import com.dorneRa.screens.IntroScreenActivity;
import com.dorneRa.screens.ReportLocationActivity;
import com.dorneRa.screens.SocialActivity;
import com.dorneRa.screens.SpeedLimitActivity;
import com.dorneRa.screens.Storeactivity;
import com.dorneRa.settings.Preferences;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.ConstantCodes.CobraInternalMessages;
import com.dorneRa.utils.NetworkHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.Host;
import standin.StandInDetector;

/**
 * The map screen's jobs, run from the start on the stand-ins: the map screen opens as the
 * home, the services it starts are created as the phone would, the user is parked in Columbus OH near
 * the stand-in server's threats (1001 red light camera, 1002 speed camera, 1003 stationary cop).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDetector.ShadowDevice.class)
public class MapJobsTest {
    static final double LAT = 39.9612, LON = -82.9988;

    CobraApplication app;
    ActivityController<MapViewActivity> controller;
    MapViewActivity screen;
    GoogleMap map;
    StandInDetector detector;
    final List<ServiceController<?>> services = new ArrayList<>();
    final List<Intent> seen = new CopyOnWriteArrayList<>();
    final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            seen.add(intent);
        }
    };

    @Before
    public void openMap() {
        app = (CobraApplication) RuntimeEnvironment.getApplication();
        // the app's automation mode: map markers carry their titles
        ExternalParameter.automation = true;
        freshProcess();
        Host.start(app);
        IntentFilter filter = new IntentFilter();
        for (CobraInternalMessages m : CobraInternalMessages.values()) filter.addAction(m.name());
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
        detector = StandInDetector.pair(app);
        Host.gps(app, LAT, LON, 0, 0);
        GoogleMap old = MapViewActivity.map;
        controller = Robolectric.buildActivity(MapViewActivity.class).setup();
        screen = controller.get();
        Host.wait(Duration.ofMillis(300));
        // the map screen starts both services; Robolectric only records that, so they are created here
        services.add(Robolectric.buildService(CobraBTRadarService.class).create().startCommand(0, 1));
        services.add(Robolectric.buildService(RadarService.class).create().startCommand(0, 1));
        assertTrue(Host.until(() -> MapViewActivity.map != old));
        map = MapViewActivity.map;
        Host.gps(app, LAT, LON, 0, 0);
        Host.wait(Duration.ofMillis(1100));
    }

    @After
    public void closeMap() {
        if (detector.linked()) {
            detector.disconnect();
            Host.until(() -> !BTData.isDeviceConnected());
        }
        // a request still on its way would leave the shared server queue waiting
        Host.until(TLTQueueEmpty());
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        controller.pause().stop().destroy();
        for (ServiceController<?> s : services) s.destroy();
        Host.idle();
        ExternalParameter.automation = false;
    }

    /**
     * Issues 4 and 6: the map screen's layout inflates through MapViewActivity, the map comes through
     * onMapReady and gets the user's marker; with no icon stored that marker is the car, and the
     * car is stored as the choice.
     */
    @Test
    public void mapScreenInflatesAndShowsTheCarWhenNoIconIsStored() {
        assertTrue(screen.findViewById(R.id.leftslideMenu) instanceof LeftSlideMenu);
        assertTrue(MapViewActivity.mapView.getWidth() > 0 && MapViewActivity.mapView.getHeight() > 0);
        assertNotNull(marker(app.getString(R.string.preference_car)));
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean(app.getString(R.string.key_enable_car), false));
        assertFalse(prefs.getBoolean(app.getString(R.string.key_enable_arrow), true));
    }

    /**
     * The threat download: the uncached grid cell is asked of the server (AreaQuery), its
     * threats land in the threat store, GUI_MAP_THREAT_DB_UPDATED refreshes the map: markers for the
     * threats inside the view (icon and title by type), none for 1003, which is in the cell but outside.
     */
    @Test
    public void threatDownloadFillsTheStoreAndMarksTheThreatsInView() {
        assertTrue(Host.until(() -> storedIds().containsAll(Arrays.asList(1001, 1002, 1003))));
        assertTrue(saw(CobraInternalMessages.GUI_MAP_THREAT_DB_UPDATED));
        assertTrue(Host.until(() -> marker(app.getString(R.string.gps_alert_speed_camera)) != null));
        assertEquals(new LatLng(39.9612, -82.9988), marker(app.getString(R.string.gps_alert_red_light_camera)).getPosition());
        assertEquals(new LatLng(39.97, -82.99), marker(app.getString(R.string.gps_alert_speed_camera)).getPosition());
        assertNull(markerAt(new LatLng(39.956, -82.995)));
    }

    /** The zoom ranges: markers above zoom 10, dots on one ground overlay from 6 to 10, nothing at 6 or less. */
    @Test
    public void zoomRangesSwitchBetweenMarkersDotsAndNothing() {
        threatsShown();
        zoom(8);
        assertTrue(Host.until(() -> map.getGroundOverlays().size() == 1));
        assertNull(marker(app.getString(R.string.gps_alert_speed_camera)));
        zoom(5);
        assertTrue(Host.until(() -> map.getGroundOverlays().isEmpty()));
        assertNull(marker(app.getString(R.string.gps_alert_speed_camera)));
    }

    /** The camera follows the car and zooms out with speed; the follow-me button flips heading-up and north-up. */
    @Test
    public void cameraFollowsWithSpeedZoomAndTheFollowMeButtonLocksNorthUp() {
        drive(39.9630, LON, 4);
        float slow = map.getCameraPosition().zoom;
        drive(39.9660, LON, 35);
        float fast = map.getCameraPosition().zoom;
        assertTrue(slow + " > " + fast, slow > fast);
        float[] tilts = new float[2];
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.follow_me_image_btn).performClick();
            Host.wait(Duration.ofMillis(1500));
            tilts[i] = map.getCameraPosition().tilt;
        }
        // one press locks north up (flat, bearing 0), the other returns to heading up (tilted)
        assertEquals(45f, tilts[0] + tilts[1], 0.01f);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_enable_car), false)
                .putBoolean(app.getString(R.string.key_enable_dot), true).commit();
        controller.pause().resume();
        assertNotNull(marker(app.getString(R.string.preference_dot)));
    }

    /** Traffic and mute buttons toggle and are stored; the night style applies on return to the map. */
    @Test
    public void trafficMuteAndNightStyle() {
        boolean traffic = PersistentStoreHelper.getTrafficDisplayState();
        screen.findViewById(R.id.trafficView_btn).performClick();
        assertEquals(!traffic, map.isTrafficEnabled());
        assertTrue(Host.until(() -> PersistentStoreHelper.getTrafficDisplayState() == !traffic));
        boolean muted = PersistentStoreHelper.isMuted();
        screen.findViewById(R.id.mute_btn).performClick();
        assertEquals(!muted, PersistentStoreHelper.isMuted());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_enable_day), false)
                .putBoolean(app.getString(R.string.key_enable_night), true).commit();
        controller.pause().resume();
        assertEquals(app.getString(R.string.night_style_json), map.getMapStyle().getJson());
    }

    /** The expand buttons open the panel over the map on a touch down, and close it on the next. */
    @Test
    public void expandButtonsOpenAndCloseThePanelOnTouch() {
        tap(screen, screen.findViewById(R.id.btnexpandmap));
        Host.wait(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.expand).getVisibility());
        tap(screen, screen.findViewById(R.id.btnexpand_inside_map));
        Host.wait(Duration.ofSeconds(1));
        assertEquals(View.GONE, screen.findViewById(R.id.expand).getVisibility());
    }

    /** Report button, a category, the stationary cop; the report reaches the server, the screen closes. */
    @Test
    public void reportGoesToTheServerAndTheScreenCloses() {
        screen.findViewById(R.id.report_image_btn).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReportLocationActivity.class.getName(), started.getComponent().getClassName());
        ReportLocationActivity report = Robolectric.buildActivity(ReportLocationActivity.class, started).setup().get();
        tap(report, report.findViewById(R.id.llCopSpotted));
        Host.wait(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, report.findViewById(R.id.llCopSpottedSubType).getVisibility());
        tap(report, report.findViewById(R.id.llStationaryCop));
        Host.wait(Duration.ofSeconds(1));
        assertTrue(report.isFinishing());
        JSONObject threat = serverThreat(reportedId());
        assertEquals(64, threat.optInt("tp"));
        assertEquals("[1,1]", threat.optJSONArray("q").toString());
        assertEquals(LAT, threat.optJSONArray("v").optDouble(0), 1e-4);
    }

    /** Without a location fix (location refused) the report screen sends nothing and closes. */
    @Test
    public void reportWithoutALocationFixSendsNothing() {
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        CobraLocationManager.currentLocation = null;
        ReportLocationActivity report = Robolectric.buildActivity(ReportLocationActivity.class).setup().get();
        report.findViewById(R.id.lltrafficJam).performClick();
        Host.wait(Duration.ofSeconds(1));
        assertTrue(report.isFinishing());
        Host.wait(Duration.ofSeconds(2));
        assertFalse(saw(CobraInternalMessages.GUI_MAP_THREAT_REPORT_DONE));
    }

    /** A long press opens the menu; live police reports there, parking drops the car, directions route there. */
    @Test
    public void longPressMenuReportsPoliceSavesParkingAndRoutes() {
        PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(), 111);
        LatLng police = new LatLng(39.9640, -82.9970);
        longPress(police, R.id.rlLivePoliceTemp);
        JSONObject threat = serverThreat(reportedId());
        assertEquals(64, threat.optInt("tp"));
        assertEquals(police.latitude, threat.optJSONArray("v").optDouble(0), 1e-4);

        LatLng destination = new LatLng(39.9700, -82.9900);
        longPress(destination, R.id.rlGetDirectionsTemp);
        assertTrue(Host.until(() -> routeTo(destination) != null));

        LatLng parking = new LatLng(39.9625, -82.9960);
        longPress(parking, R.id.rlSaveParkingLocationTemp);
        assertTrue(Host.until(() -> carAt(parking) != null));
        // the place is stored by an AsyncTask, which may finish after the marker shows
        assertTrue(Host.until(() -> Math.abs(parking.latitude - PersistentStoreHelper.getCarLatitude()) < 1e-9));
    }

    /** A tapped threat shows its balloon with title and age; Vote real and Vote false go to the server (65 for a report, 80 for a fixed camera). */
    @Test
    public void threatBalloonShowsTitleAndAgeAndVotes() {
        drive(39.9565, -82.9950, 0);
        LatLng cop = new LatLng(39.956, -82.995);
        assertTrue(Host.until(() -> markerAt(cop) != null));
        map.performMarkerClick(markerAt(cop));
        View balloon = BalloonCalloutManager.infoWindow;
        assertEquals(app.getString(R.string.stationary_cop), ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
        assertTrue(((TextView) balloon.findViewById(R.id.subTitle)).getText().length() > 0);
        assertEquals(View.VISIBLE, balloon.findViewById(R.id.llvote).getVisibility());
        tap(screen, balloon.findViewById(R.id.btnVoteRealBelow));
        JSONObject vote = reportResult().optJSONArray("result").optJSONObject(0);
        assertEquals(Arrays.asList(65, 1003, 1), Arrays.asList(vote.optInt("type"), vote.optInt("q1"), vote.optInt("q2")));

        seen.clear();
        map.performMarkerClick(marker(app.getString(R.string.gps_alert_red_light_camera), new LatLng(39.9612, -82.9988)));
        tap(screen, BalloonCalloutManager.infoWindow.findViewById(R.id.btnVoteFalseBelow));
        vote = reportResult().optJSONArray("result").optJSONObject(0);
        assertEquals(Arrays.asList(80, 1001, 0), Arrays.asList(vote.optInt("type"), vote.optInt("q1"), vote.optInt("q2")));
    }

    /** A location the user marked (as the detector's mark stores it) gets a balloon offering Remove instead of the votes. */
    @Test
    public void userMarkedThreatBalloonOffersRemove() {
        threatsShown();
        ThreatObject marked = new ThreatObject();
        marked.m_ThreatType = 24;
        marked.m_c1 = 1;
        marked.ls = 2;
        marked.m_DateTime = System.currentTimeMillis();
        marked.m_ThreatVector.startLatitude = marked.m_ThreatVector.endLatitude = 39.9640;
        marked.m_ThreatVector.startLongitude = marked.m_ThreatVector.endLongitude = -82.9960;
        ThreatStoreDBOpenHelper.getInstance().AddUserMarkedThreatDataToLocalStore(marked);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(CobraInternalMessages.GUI_MAP_THREAT_DB_UPDATED.name()));
        LatLng at = new LatLng(39.9640, -82.9960);
        assertTrue(Host.until(() -> markerAt(at) != null));
        map.performMarkerClick(markerAt(at));
        View balloon = BalloonCalloutManager.infoWindow;
        assertEquals(View.VISIBLE, balloon.findViewById(R.id.llremove).getVisibility());
        assertEquals(View.GONE, balloon.findViewById(R.id.llvote).getVisibility());
        balloon.findViewById(R.id.btnremovemarker).performClick();
        assertTrue(ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(
                com.dorneRa.ThreatManager.ThreatGrid.gpsBounds(39.9640, -82.9960, 50), "usermarkedthreat", null).isEmpty());
    }

    /** Menu Get directions, the address search (a Places pick), the route drawn with its box; Exit removes it. */
    @Test
    public void directionsFromTheAddressSearchDrawTheRouteAndExitRemovesIt() {
        menuItem(R.id.item_get_direction);
        IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(223, search.requestCode);
        ActivityController<AddressSearchActivity> searchScreen = Robolectric.buildActivity(AddressSearchActivity.class, new Intent(search.intent)).setup();
        searchScreen.get().findViewById(R.id.txtAddress).performClick();
        IntentForResult pick = shadowOf(searchScreen.get()).getNextStartedActivityForResult();
        shadowOf(searchScreen.get()).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("place_id", "p1").putExtra("place_name", "North Market").putExtra("place_address", "59 Spruce St")
                .putExtra("place_latitude", 39.9722).putExtra("place_longitude", -83.0035));
        searchScreen.get().findViewById(R.id.btngetdirections).performClick();
        assertTrue(searchScreen.get().isFinishing());
        shadowOf(screen).receiveResult(search.intent, shadowOf(searchScreen.get()).getResultCode(), shadowOf(searchScreen.get()).getResultIntent());

        assertTrue(Host.until(() -> routeTo(new LatLng(39.9722, -83.0035)) != null));
        assertEquals(39.9722, marker(ConstantCodes.waypointLocationOverlayTitle).getPosition().latitude, 1e-4);
        assertTrue(((TextView) screen.findViewById(R.id.txtMsgBoxDistance)).getText().length() > 0);
        assertTrue(((TextView) screen.findViewById(R.id.txtMsgBoxTime)).getText().length() > 0);
        assertTrue(((TextView) screen.findViewById(R.id.txtMsgBoxTitle)).getText().toString().contains("Short North, Columbus, OH"));

        View exit = screen.findViewById(R.id.linMsgBoxExit);
        assertTrue(exit.isShown() && exit.getWidth() > 0 && exit.getHeight() > 0); // it can be seen and touched
        exit.performClick();
        assertTrue(map.getPolylines().isEmpty());
        assertFalse(RoutingState.isStaticRouteAvailable());

        // the place is among the recent ones next time
        AddressSearchActivity again = Robolectric.buildActivity(AddressSearchActivity.class, new Intent(search.intent)).setup().get();
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.rvPSearchedPlace)).getAdapter().getItemCount());
    }

    /** The detector goes away, the parked car drops on the map; its balloon offers Remove parking. */
    @Test
    public void detectorDisconnectDropsTheCarWhoseBalloonRemovesIt() {
        PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(), 111);
        connectDetector();
        detector.disconnect();
        assertTrue(Host.until(() -> carAt(new LatLng(LAT, LON)) != null));
        Marker car = carAt(new LatLng(LAT, LON));
        map.performMarkerClick(car);
        touch(map.getInfoWindowView().findViewById(R.id.rlGetDirections));
        // the route is asked for to the car (drawing it races the app's asynchronous car-finder flag, see the report)
        assertTrue(Host.until(() -> car.getPosition().equals(RoutingState.createCustomDestinationGeoPoint())));
        map.performMarkerClick(car);
        touch(map.getInfoWindowView().findViewById(R.id.rlRemoveParkingLocation));
        assertFalse(map.getMarkers().contains(car));
        assertEquals(0.0, PersistentStoreHelper.getCarLatitude(), 0);
    }

    /**
     * The detector's radar alert opens the single panel; driving at the speed camera 1002 while it
     * lasts turns it into the dual panel; the radar alert's end leaves the GPS panel; driving past ends it.
     */
    @Test
    public void alertPanelsFollowRadarAndGpsAlerts() {
        connectDetector();
        detector.alert("K", 24150, 10);
        assertTrue(Host.until(() -> screen.findViewById(R.id.alert).getVisibility() == View.VISIBLE));
        assertEquals(1, screen.findViewById(R.id.expand).getTag());
        for (double lat = 39.9620; lat < 39.972 && !saw(CobraInternalMessages.DUAL_ALERT_UPDATE); lat += 0.0015) {
            drive(lat, -82.99, 15);
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dualalert).getVisibility());
        assertEquals(2, screen.findViewById(R.id.expand).getTag());
        detector.alertEnd();
        assertTrue(Host.until(() -> saw(CobraInternalMessages.GPS_ALERT_UPDATE)));
        assertEquals(0, screen.findViewById(R.id.expand).getTag());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alert).getVisibility());
        drive(39.9750, -82.99, 15);
        drive(39.9800, -82.99, 15);
        assertTrue(Host.until(() -> "finish".equals(com.dorneRa.utils.Utility.getAlertStatePreference(app).getString("ALERT_INITIAL", ""))));
    }

    /** Each slide-menu item opens its screen; logout returns to the intro; Back asks Quit or Background. */
    @Test
    public void slideMenuItemsOpenTheirScreensAndBackAsksQuitOrBackground() {
        int[] items = {R.id.item_settings, R.id.item_about, R.id.item_subscription, R.id.item_store, R.id.item_devices,
                R.id.item_alert_history, R.id.item_refer_friend};
        Class<?>[] screens = {Preferences.class, AboutActivity.class, SpeedLimitActivity.class, Storeactivity.class,
                DeviceListActivity.class, AlertHistory.class, SocialActivity.class};
        for (int i = 0; i < items.length; i++) {
            menuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.quit), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        menuItem(R.id.item_logout);
        assertEquals(IntroScreenActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** The map's speed box shows the current speed, no limit without a subscription, and opens the offer; the dashboard's likewise. */
    @Test
    public void speedBoxesShowTheCurrentSpeed() {
        Host.gps(app, 39.9630, LON, 20, 0);
        String speed = String.valueOf(Math.round(20 * (PersistentStoreHelper.getSpeedUnits().equals(app.getString(R.string.mph)) ? 2.24 : 3.6)));
        TextView shown = screen.findViewById(R.id.txtspeedval);
        assertTrue(Host.until(() -> { Host.wait(Duration.ofMillis(500)); return speed.equals(shown.getText().toString()); }));
        assertEquals("--", ((TextView) screen.findViewById(R.id.txtspeedlimitval)).getText().toString());
        screen.findViewById(R.id.speed_box).performClick();
        assertEquals(SpeedLimitActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TextView dial = dashboard.findViewById(R.id.txtSpeed1);
        assertTrue(Host.until(() -> { Host.wait(Duration.ofMillis(500)); return speed.equals(dial.getText().toString()); }));
    }

    /** A proximity alert at the bounce marker's longitude but another latitude is a new threat: the marker moves to it. */
    @Test
    public void proximityAlertAtTheBounceMarkersLongitudeMovesTheMarker() {
        PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.PROXIMITY_RING_SETTING.name(), 111);
        proximityAlert(39.9620, -82.9980);
        assertTrue(Host.until(() -> MapViewActivity.bouncemarker != null
                && MapViewActivity.bouncemarker.getPosition().equals(new LatLng(39.9620, -82.9980))));
        proximityAlert(39.9640, -82.9980);
        assertEquals(new LatLng(39.9640, -82.9980), MapViewActivity.bouncemarker.getPosition());
        proximityAlert(39.9640, -82.9960);
        assertEquals(new LatLng(39.9640, -82.9960), MapViewActivity.bouncemarker.getPosition());
    }

    /** An updated live radar threat (66) keeps its chain line, as an added one gets it; a second update leaves one line, and its deletion none. */
    @Test
    public void updatedRadarThreatKeepsItsChainLine() {
        ThreatObject radar = new ThreatObject();
        radar.m_RecordID = 77001;
        radar.m_ThreatType = 66;
        radar.m_ThreatQualifier1 = 1;
        radar.m_ch = 1;
        radar.m_c1 = 1;
        radar.m_ThreatVector.startLatitude = 39.9630;
        radar.m_ThreatVector.startLongitude = -82.9980;
        radar.m_ThreatVector.endLatitude = 39.9650;
        radar.m_ThreatVector.endLongitude = -82.9970;
        ThreatStoreDBOpenHelper.getInstance().AddThreatDataToLocalStore(new ArrayList<>(Arrays.asList(radar)), null, null);
        LatLng end = new LatLng(39.9650, -82.9970);
        areaUpdate(ConstantCodes.AlertParameters.THREAT_UPDATE_LIST, 77001);
        assertTrue(Host.until(() -> lineFrom(end) != null));
        Polyline first = lineFrom(end);
        areaUpdate(ConstantCodes.AlertParameters.THREAT_UPDATE_LIST, 77001);
        assertTrue(Host.until(() -> !linesFrom(end).equals(Arrays.asList(first))));
        assertEquals(1, linesFrom(end).size());
        areaUpdate(ConstantCodes.AlertParameters.THREAT_DELETE_LIST, 77001);
        assertTrue(linesFrom(end).isEmpty());
    }

    void areaUpdate(ConstantCodes.AlertParameters list, int id) {
        Intent update = new Intent(CobraInternalMessages.GUI_MAP_AREATHREAT_DB_UPDATED.name());
        update.putIntegerArrayListExtra(list.name(), new ArrayList<>(Arrays.asList(id)));
        LocalBroadcastManager.getInstance(app).sendBroadcast(update);
        Host.idle();
    }

    /** Route parsing: the encoded polyline of a Directions step decodes to its points (Google's documented example). */
    @Test
    public void encodedRoutePolylineDecodes() {
        List<LatLng> points = com.dorneRa.map.mapdata.NavigationPath.decodePolylines("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        assertEquals(Arrays.asList(new LatLng(38.5, -120.2), new LatLng(40.7, -120.95), new LatLng(43.252, -126.453)), points);
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Robolectric gives each test a new application but keeps the loaded classes: the app's state
     * bound to the previous test's application is dropped, as a new process starts without it.
     */
    public static void freshProcess() {
        try {
            for (String[] f : new String[][]{{"com.dorneRa.GPS.CobraLocationManager", "_instance"},
                    {"com.dorneRa.GPS.CobraLocationManager", "currentLocation"},
                    {"com.dorneRa.db.ThreatStoreDBOpenHelper", "_instance"},
                    {"com.dorneRa.db.ThreatStoreDBOpenHelper", "writableDatabaseConnection"},
                    {"com.dorneRa.Helper.RuntimePermissionHelper", "runtimePermissionHelper"},
                    {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"},
                    {"com.dorneRa.bluetooth.RadarService", "mRadarStatus"},
                    {"com.dorneRa.bluetooth.RadarService", "isUnlockProtocolCompletedApplication"},
                    {"com.dorneRa.bluetooth.RadarService", "isUnlockProtocolCompletedRadarDetector"}}) {
                java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                if (field.get(null) instanceof android.database.sqlite.SQLiteOpenHelper) {
                    ((android.database.sqlite.SQLiteOpenHelper) field.get(null)).close();
                }
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static BooleanSupplier TLTQueueEmpty() {
        return () -> {
            try {
                java.lang.reflect.Field queue = TLTServerHelper.class.getDeclaredField("m_TLTCmdQueue");
                queue.setAccessible(true);
                return ((List<?>) queue.get(null)).isEmpty();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    boolean saw(CobraInternalMessages message) {
        for (Intent i : seen) if (message.name().equals(i.getAction())) return true;
        return false;
    }

    Marker marker(String title) {
        for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return m;
        return null;
    }

    Marker marker(String title, LatLng position) {
        for (Marker m : map.getMarkers()) if (title.equals(m.getTitle()) && m.getPosition().equals(position)) return m;
        return null;
    }

    /** The threats of the user's grid region in the threat store. */
    static List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        for (ThreatObject t : ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(
                com.dorneRa.ThreatManager.ThreatGrid.regionBounds(com.dorneRa.ThreatManager.ThreatGrid.locationToRegion(LAT, LON)), "threat", null)) {
            ids.add(t.m_RecordID);
        }
        return ids;
    }

    /** The downloaded threats are on the map (the speed camera 1002 is in view at the start). */
    void threatsShown() {
        assertTrue(Host.until(() -> marker(app.getString(R.string.gps_alert_speed_camera)) != null));
    }

    /** The route drawn to the destination: the map's line whose last point is there. */
    Polyline routeTo(LatLng destination) {
        for (Polyline p : map.getPolylines()) {
            List<LatLng> points = p.getPoints();
            if (!points.isEmpty() && Math.abs(points.get(points.size() - 1).latitude - destination.latitude) < 1e-4
                    && Math.abs(points.get(points.size() - 1).longitude - destination.longitude) < 1e-4) return p;
        }
        return null;
    }

    Marker markerAt(LatLng position) {
        for (Marker m : map.getMarkers()) {
            if (Math.abs(m.getPosition().latitude - position.latitude) < 1e-6
                    && Math.abs(m.getPosition().longitude - position.longitude) < 1e-6) return m;
        }
        return null;
    }

    /** The car finder's marker (it has no title, unlike the user's own marker). */
    Marker carAt(LatLng position) {
        for (Marker m : map.getMarkers()) if (m.getTitle() == null && m.getPosition().equals(position)) return m;
        return null;
    }

    /**
     * A GPS fix after a second: the map takes at most one fix a second, timed by the wall clock
     * (java.util.Date, which the host's clock does not drive), so real time passes too.
     */
    void drive(double latitude, double longitude, float speed) {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        Host.gps(app, latitude, longitude, speed, 0);
        Host.wait(Duration.ofMillis(1500));
    }

    Polyline lineFrom(LatLng first) {
        for (Polyline p : map.getPolylines()) if (p.getPoints().get(0).equals(first)) return p;
        return null;
    }

    List<Polyline> linesFrom(LatLng first) {
        List<Polyline> lines = new ArrayList<>();
        for (Polyline p : map.getPolylines()) if (p.getPoints().get(0).equals(first)) lines.add(p);
        return lines;
    }

    void zoom(float level) {
        CameraPosition camera = map.getCameraPosition();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(camera.target, level, camera.tilt, camera.bearing)));
        Host.idle();
    }

    /** A tap on a view of an info window, at its centre through the window's root, which the app handles as a touch confirmed after 150 ms. */
    static void touch(View view) {
        android.graphics.Rect at = new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight());
        ((android.view.ViewGroup) view.getRootView()).offsetDescendantRectToMyCoords(view, at);
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
        Host.wait(Duration.ofMillis(200));
    }

    /** A tap at the view's centre through its screen's window: a touch down and up. */
    static void tap(android.app.Activity activity, View view) {
        Host.idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
    }

    void longPress(LatLng point, int action) {
        map.performMapLongClick(point);
        assertEquals(View.VISIBLE, map.getInfoWindowView().findViewById(R.id.rlGetDirectionsTemp).getVisibility());
        touch(map.getInfoWindowView().findViewById(action));
    }

    /** Opens the slide menu with the menu button and taps the item. */
    void menuItem(int id) {
        screen.findViewById(R.id.map_view_main_menu).performClick();
        LeftSlideMenu menu = screen.findViewById(R.id.leftslideMenu);
        assertTrue(menu.menuIsShown);
        if (id == R.id.item_logout) {
            screen.findViewById(R.id.item_logout).performClick();
            return;
        }
        LeftSlideMenu.SlideMenuItem[] items = menu.getVisibleMenuItems();
        ListView list = screen.findViewById(R.id.menu_listview);
        for (int i = 0; i < items.length; i++) {
            if (items[i].id == id) {
                list.performItemClick(null, i, i);
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + id);
    }

    /** The server's reply to the last report (GUI_MAP_THREAT_REPORT_DONE). */
    JSONObject reportResult() {
        assertTrue(Host.until(() -> saw(CobraInternalMessages.GUI_MAP_THREAT_REPORT_DONE)));
        for (int n = seen.size() - 1; n >= 0; n--) {
            Intent i = seen.get(n);
            if (CobraInternalMessages.GUI_MAP_THREAT_REPORT_DONE.name().equals(i.getAction())) {
                try {
                    return new JSONObject(i.getStringExtra("result"));
                } catch (org.json.JSONException e) {
                    throw new AssertionError(i.getStringExtra("result"), e);
                }
            }
        }
        throw new AssertionError();
    }

    int reportedId() {
        return Integer.parseInt(reportResult().optJSONObject("add").optJSONObject("t").keys().next());
    }

    /** The threat as the stand-in server now has it, read with the app's own HTTP helper. */
    static JSONObject serverThreat(int id) {
        String reply = NetworkHelper.ExecuteNetworkHTTPGetRequest(
                "https://live3.service-host.example/api/3.0/Areas_chain?aid=check&t=yes&gid=97,124&rid=&sid=check");
        try {
            return new JSONObject(reply).optJSONObject("[97,124,1,0,0]").optJSONObject("t").optJSONObject(String.valueOf(id));
        } catch (org.json.JSONException e) {
            throw new AssertionError(reply, e);
        }
    }

    void proximityAlert(double latitude, double longitude) {
        ThreatObject threat = new ThreatObject();
        threat.m_ThreatType = 22;
        threat.m_c1 = 1;
        threat.m_ThreatVector.startLatitude = threat.m_ThreatVector.endLatitude = latitude;
        threat.m_ThreatVector.startLongitude = threat.m_ThreatVector.endLongitude = longitude;
        Bundle bundle = new Bundle();
        bundle.putBinder("object_value", new ObjectWrapperForBinder(threat));
        Intent intent = new Intent(CobraInternalMessages.LBA_PROXIMITY_ALERT_ADD.name());
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        Host.idle();
    }

    void connectDetector() {
        detector.connect();
        assertTrue(Host.until(() -> RadarService.mRadarStatus != null && RadarService.isUnlockProtocolCompletedApplication
                && RadarService.isUnlockProtocolCompletedRadarDetector));
    }
}
