package com.dorneRa.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.CobraMainActivity;
import com.dorneRa.Helper.socialurl;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.bluetooth.CobraBTRadarService;
import com.dorneRa.map.AddressSearchActivity;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.remoteconfig.RemoteConfigManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Utility;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;
import standin.Host;

/** Store, tutorial, social, warnings, the deprecation gate and map availability by country. */
@RunWith(RobolectricTestRunner.class)
public class StoreAndWarningsTest {
    CobraApplication app;

    @Before
    public void start() {
        app = (CobraApplication) RuntimeEnvironment.getApplication();
        Host.start(app);
    }

    /** A command still on its way when a test ends would leave the shared server queue waiting for good. */
    @After
    public void serverQueueDone() throws Exception {
        System.clearProperty(FirebaseRemoteConfig.VALUES_FILE_PROPERTY);
        Field queue = TLTServerHelper.class.getDeclaredField("m_TLTCmdQueue");
        queue.setAccessible(true);
        assertTrue(soon(() -> {
            try {
                return ((List<?>) queue.get(null)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    @Test
    public void storeAndTutorialShowTheirPagesLoading() {
        SpeedLimitActivity subscription = build(SpeedLimitActivity.class, null);
        subscription.findViewById(R.id.tvstore).performClick();
        Storeactivity store = build(Storeactivity.class, started(Storeactivity.class));
        assertEquals("https://www.shop.example/", shadowOf((WebView) store.findViewById(R.id.wvtutorial)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, store.findViewById(R.id.progressBar).getVisibility());

        Tutorialactivity tutorial = build(Tutorialactivity.class, null);
        assertEquals(socialurl.Companion.getTUTORIALURL(), shadowOf((WebView) tutorial.findViewById(R.id.wvtutorial)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.progressBar).getVisibility());
        tutorial.getSupportActionBar().getCustomView().findViewById(R.id.settings_back_icon).performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void socialRowsFireTheirIntentsAndRatingFallsBackToTheWebStore() {
        SocialActivity social = build(SocialActivity.class, null);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(app).checkActivities(true);   // a browser, but no store app for the market link

        String[][] rows = {
                {"lltwitter", socialurl.Companion.getTwiTTER_URL()},
                {"llyoutube", socialurl.Companion.getYOUTUBE_URL()},
                {"llfacebook", socialurl.Companion.getFACEBOOK_URL()},
                {"llnewsletter", socialurl.Companion.getNEWS_LATER()}};
        for (String[] row : rows) {
            social.findViewById(social.getResources().getIdentifier(row[0], "id", social.getPackageName())).performClick();
            Intent fired = shadowOf(app).getNextStartedActivity();
            assertEquals(row[0], Intent.ACTION_VIEW, fired.getAction());
            assertEquals(row[0], row[1], fired.getDataString());
        }
        social.findViewById(R.id.llrating).performClick();
        String storePage = shadowOf(app).getNextStartedActivity().getDataString();
        assertTrue(storePage, storePage.startsWith("http://play.google.com/store/apps/details?id="));
        shadowOf(app).checkActivities(false);

        social.findViewById(R.id.llfeeedback).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("mailto:feedback@support.example?subject="));
        social.findViewById(R.id.llshare).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(storePage));
    }

    /** With no email app, the rating dialog's "No" and the feedback row open nothing, and nothing crashes. */
    @Test
    public void withNoEmailAppFeedbackOpensNothing() {
        SocialActivity social = build(SocialActivity.class, null);
        shadowOf(app).checkActivities(true);
        Utility.showRatingDialog(social);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        social.findViewById(R.id.llfeeedback).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app).checkActivities(false);
    }

    @Test
    public void offlineAddressSearchShowsTheNoticeForItsTypeAndATouchClosesIt() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AddressSearchActivity search = build(AddressSearchActivity.class, null);
        search.performSearch();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(WarningActivity.class.getName(), app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        WarningActivity notice = build(WarningActivity.class, launch);
        assertEquals("No Internet connection.", text(notice.findViewById(R.id.tvSecond)));
        assertEquals(View.GONE, notice.findViewById(R.id.tvTap).getVisibility());
        notice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(notice.isFinishing());

        WarningActivity.launch(search, ConstantCodes.ADDRESS_SEARCH_DIRECTIONS_NO_RESULTS_FOUND_ERROR);
        WarningActivity noResults = build(WarningActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals(noResults.getString(R.string.NO_RESULTS), text(noResults.findViewById(R.id.tvFirst)));
        assertEquals(View.GONE, noResults.findViewById(R.id.tvSecond).getVisibility());
    }

    @Test
    public void aNewerSupportedVersionGatesTheAppSoftOrHardAndNoConfigNoGate() throws Exception {
        File config = File.createTempFile("remoteconfig", ".json");
        config.deleteOnExit();
        System.setProperty(FirebaseRemoteConfig.VALUES_FILE_PROPERTY, config.getPath());

        writeDeprecation(config, "3.2.0", true);
        ActivityController<MapViewActivity> map = Robolectric.buildActivity(MapViewActivity.class).setup();
        Host.wait(Duration.ofMillis(500));   // the map sets itself up 200 ms after its first start
        AppDeprecationActivity soft = build(AppDeprecationActivity.class, started(AppDeprecationActivity.class));
        View close = soft.findViewById(R.id.buttonClose);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(soft.isFinishing());

        writeDeprecation(config, "3.2.0", false);
        RemoteConfigManager.INSTANCE.init();
        Host.idle();
        AppDeprecationActivity hard = build(AppDeprecationActivity.class, started(AppDeprecationActivity.class));
        assertEquals(View.GONE, hard.findViewById(R.id.buttonClose).getVisibility());
        hard.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(hard.isFinishing());

        System.clearProperty(FirebaseRemoteConfig.VALUES_FILE_PROPERTY);
        RemoteConfigManager.INSTANCE.init();
        Host.idle();
        assertNull(next(AppDeprecationActivity.class));
        map.pause().stop().destroy();
    }

    @Test
    public void aFixInChinaTurnsTheMapOffForTheDashboardAndAFixElsewhereTurnsItOn() {
        Robolectric.buildActivity(CobraMainActivity.class).setup();
        Robolectric.buildService(CobraBTRadarService.class).create().startCommand(0, 1);
        ActivityController<MapViewActivity> mapScreen = Robolectric.buildActivity(MapViewActivity.class).setup();
        MapViewActivity map = mapScreen.get();
        Host.wait(Duration.ofMillis(500));   // the map sets itself up 200 ms after its first start

        fix(39.9042, 116.4074);
        fix(39.9050, 116.4080);
        assertTrue("country " + app.currentCountryCode + ", map " + app.isMapAvailable.get(), soon(map::isFinishing));
        assertFalse(app.isMapAvailable.get());
        mapScreen.pause().stop().destroy();
        ActivityController<DashboardActivity> dashboardScreen = Robolectric.buildActivity(DashboardActivity.class, started(DashboardActivity.class)).setup();
        DashboardActivity dashboard = dashboardScreen.get();
        assertEquals(View.GONE, dashboard.findViewById(R.id.txtViewMap).getVisibility());

        fix(39.9612, -82.9988);
        View viewMap = dashboard.findViewById(R.id.txtViewMap);
        assertTrue(soon(() -> viewMap.getVisibility() == View.VISIBLE));
        assertTrue(app.isMapAvailable.get());
        assertTrue(app.previousMapAvailability());
        viewMap.performClick();
        started(MapViewActivity.class);
        dashboardScreen.pause().stop().destroy();
    }

    /**
     * A GPS fix, handed on as CobraLocationManager broadcasts each fix it takes (in a JVM shared by
     * several tests its singleton stays bound to the first test's location service).
     */
    private void fix(double latitude, double longitude) {
        Host.gps(app, latitude, longitude, 0, 0);
        Location location = ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Intent update = new Intent(ConstantCodes.CobraInternalMessages.GPS_LOCATION_UPDATE.name()).putExtra("GPS_LOCATION_EXTRA", location);
        LocalBroadcastManager.getInstance(app).sendBroadcast(update);
        Host.idle();
    }

    private static void writeDeprecation(File config, String latest, boolean showClose) throws Exception {
        String android = "{\"LatestSupportedVersion\":\"" + latest + "\",\"ShowCloseButton\":" + showClose + ",\"DisplayAfterSeconds\":3600}";
        String json = "{\"AppDeprecationConfig\":{\"escort\":{\"android\":" + android + "}}}";
        Files.write(config.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Intent started(Class<?> type) {
        Intent next = next(type);
        assertNotNull(type.getSimpleName() + " started", next);
        return next;
    }

    private Intent next(Class<?> type) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        return null;
    }

    /** Host.until with more time: the stand-in server answers slower while other runs load the machine. */
    private static boolean soon(BooleanSupplier condition) {
        return Host.until(condition) || Host.until(condition) || Host.until(condition);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
