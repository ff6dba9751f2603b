package com.dorneRa;

import static com.dorneRa.screens.AccountJobsTest.app;
import static com.dorneRa.screens.AccountJobsTest.assertStarts;
import static com.dorneRa.screens.AccountJobsTest.boot;
import static com.dorneRa.screens.AccountJobsTest.next;
import static com.dorneRa.screens.AccountJobsTest.open;
import static com.dorneRa.screens.AccountJobsTest.shown;
import static com.dorneRa.screens.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.Helper.Appswitch;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.bluetooth.CobraBTRadarService;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.AccountJobsTest;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.screens.IntroScreenActivity;
import com.dorneRa.screens.LegalDisclaimer;
import com.dorneRa.screens.LoginActivity;
import com.dorneRa.screens.WhatsNew;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Host;
import standin.PhoneGeocoder;

/** Start-up routing (CobraMainActivity), the first-launch walk and the entry points the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class StartupRoutingTest {

    private final AccountJobsTest shared = new AccountJobsTest();
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Before
    public void setUp() {
        shared.setUp();
    }

    @After
    public void tearDown() {
        shared.tearDown();
    }

    private static void flags(int firstLaunchDone, int login, int skipped) {
        boot().edit().putInt(CobraMainActivity.ISTHISFIRSTLAUNCH, firstLaunchDone).putInt(CobraMainActivity.ISLOGIN, login)
                .putInt(CobraMainActivity.ISSKIPPED, skipped).commit();
    }

    /** The screen ProceedToMainScreen opens for a start with this intent. */
    private static String route(Intent intent) {
        CobraMainActivity main = Robolectric.buildActivity(CobraMainActivity.class, intent).create().get();
        main.ProceedToMainScreen();
        return next().getComponent().getClassName();
    }

    /**
     * The first launch: the launcher start goes through the Bluetooth, permission and GPS
     * checks to the terms, then the intro, then the login form: a malformed e-mail shows its error, a
     * well-formed one signs in against the stand-in and goes home.
     */
    @Test
    public void firstLaunchWalksTermsIntroAndLogin() {
        open(CobraMainActivity.class, LAUNCHER);
        Intent legal = next();
        assertEquals(LegalDisclaimer.class.getName(), legal.getComponent().getClassName());

        open(LegalDisclaimer.class, legal).findViewById(R.id.bLDAccept).performClick();
        Intent intro = next();
        assertEquals(IntroScreenActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(1, boot().getInt(CobraMainActivity.ISTHISFIRSTLAUNCH, 0));

        open(IntroScreenActivity.class, intro).findViewById(R.id.llLogin).performClick();
        Intent loginIntent = next();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        LoginActivity login = open(LoginActivity.class, loginIntent);
        type(login, R.id.etLoginEmail, "driver@example");
        type(login, R.id.etLoginPassword, "drive-safe-1");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.emailFailed), shown(login, R.id.tvLoginFailed));

        CobraApplication.sharedInstance().isMapAvailable.set(true);
        type(login, R.id.etLoginEmail, "driver@example.com");
        login.findViewById(R.id.btnLogin).performClick();
        assertStarts(MapViewActivity.class);
        assertEquals(1, boot().getInt(CobraMainActivity.ISLOGIN, 0));
    }

    /**
     * ProceedToMainScreen's rules: no terms yet → terms; not signed in → intro; islogin 2 → login; signed in
     * or skipped → home (the map when it is available and was the last screen, else the dashboard). A signed-in
     * start checks the subscription: the licence stand-in grants none, so SUBSCRIPTION_FLAG becomes 0 (none).
     */
    @Test
    public void routesByStoredStateAndChecksTheSubscription() {
        flags(0, 0, 0);
        assertEquals(LegalDisclaimer.class.getName(), route(LAUNCHER));
        flags(1, 0, 0);
        assertEquals(IntroScreenActivity.class.getName(), route(LAUNCHER));
        flags(1, 2, 0);
        assertEquals(LoginActivity.class.getName(), route(LAUNCHER));
        flags(1, 0, 1);
        assertEquals(DashboardActivity.class.getName(), route(LAUNCHER));

        flags(1, 1, 0);
        CobraApplication.sharedInstance().isMapAvailable.set(true);
        ReusedMethod.setLastActiveScreen(app, true);
        assertEquals(2, PersistentStoreHelper.getSubscriptionFlag());
        assertEquals(MapViewActivity.class.getName(), route(LAUNCHER));
        assertTrue(Host.until(() -> PersistentStoreHelper.getSubscriptionFlag() == 0));
    }

    /**
     * Starts from other callers: the detector's auto-launch (no action) goes home like the launcher; the
     * app-switch start routes like the launcher too (islogin 2 → login); the
     * login hand-over (action loginact with other credentials) signs the current account out and opens the
     * login form with the handed-over credentials.
     */
    @Test
    public void startsWithoutActionAndWithLoginHandOver() {
        flags(1, 1, 0);
        assertEquals(DashboardActivity.class.getName(), route(new Intent(app, CobraMainActivity.class)));
        flags(1, 2, 0);
        assertEquals(LoginActivity.class.getName(), route(new Intent("com.cobra.iradar.appswitch")));
        flags(1, 1, 0);

        PersistentStoreHelper.setSubmittedEmail("driver@example.com");
        PersistentStoreHelper.setLoginSubmittedPassword("drive-safe-1");
        assertTrue(Host.until(() -> "drive-safe-1".equals(PersistentStoreHelper.getLoginSubmittedPassword())));
        open(CobraMainActivity.class, new Intent("com.escort.androidui.root.loginact")
                .putExtra("username", "rider@example.com").putExtra("password", "ride-along-2"));
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("rider@example.com", login.getStringExtra("username"));
        assertEquals("ride-along-2", login.getStringExtra("password"));
        assertEquals(0, boot().getInt(CobraMainActivity.ISLOGIN, -1));
    }

    /**
     * The intro reads the server address again on each start: from a settings file in the app's own folder,
     * never from one in shared storage, which other apps can write.
     */
    @Test
    public void serverAddressComesFromTheAppsOwnFolder() throws IOException {
        Path shared = Environment.getExternalStorageDirectory().toPath().resolve("EscortParameter/appBaseURL.json");
        Path own = app.getFilesDir().toPath().resolve("EscortParameter/appBaseURL.json");
        try {
            Files.createDirectories(shared.getParent());
            Files.write(shared, "{\"URL\":\"https://live3.service-host.example/api/2.0/\"}".getBytes(StandardCharsets.UTF_8));
            Files.createDirectories(own.getParent());
            Files.write(own, "{\"URL\":\"https://live3.service-host.example/api/3.1/\"}".getBytes(StandardCharsets.UTF_8));
            open(IntroScreenActivity.class, new Intent(app, IntroScreenActivity.class));
            assertEquals("https://live3.service-host.example/api/3.1/", ExternalParameter.getserverURL());
        } finally {
            Files.deleteIfExists(shared);
            Files.deleteIfExists(own);
            ExternalParameter.init = false;
        }
    }

    /** With Bluetooth off and its connect permission not granted, the launcher start still goes on to the terms. */
    @Test
    public void bluetoothOffWithoutConnectPermissionStillGoesOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(app).denyPermissions("android.permission.BLUETOOTH_CONNECT");
        open(CobraMainActivity.class, LAUNCHER);
        assertStarts(LegalDisclaimer.class);
    }

    /** A start screen that is gone takes no more of its broadcasts (its handler is gone with it). */
    @Test
    public void destroyedStartScreenTakesNoBroadcasts() {
        Robolectric.buildActivity(CobraMainActivity.class, LAUNCHER).setup().pause().stop().destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ConstantCodes.CobraInternalMessages.PERMISSION_DENIED.name()));
        Host.idle();
    }

    /** The phone's geocoder, noting the threads that ask it. */
    @Implements(Geocoder.class)
    public static class CallerNotingGeocoder extends PhoneGeocoder {
        static final List<Thread> callers = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            callers.add(Thread.currentThread());
            return super.getFromLocation(latitude, longitude, maxResults);
        }
    }

    /**
     * The map-availability lookup that the online broadcast starts asks the geocoder (network I/O on a phone)
     * off the main thread, and still sets the map's availability from the country.
     */
    @Test
    @Config(shadows = CallerNotingGeocoder.class)
    public void mapAvailabilityLookupRunsOffTheMainThread() {
        CallerNotingGeocoder.callers.clear();
        open(CobraMainActivity.class, LAUNCHER);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("NOTIF_ONLINE"));
        assertTrue(Host.until(() -> !CallerNotingGeocoder.callers.isEmpty()
                && CobraApplication.sharedInstance().isMapAvailable.get()));
        for (Thread caller : CallerNotingGeocoder.callers) {
            assertFalse("the geocoder is asked on the main thread", caller == Looper.getMainLooper().getThread());
        }
    }

    /** An upgrade from the old app (its alias set, nobody signed in) skips the terms and copies the old settings keys. */
    @Test
    public void upgradeFromOldAppCopiesItsSettings() {
        Utility.getPreferenceFromOldApp().edit().putString("com.urbanairship.push.ALIAS", "old-user").commit();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        settings.edit().putBoolean(app.getString(R.string.key_speedcamera_enabled), false)
                .putBoolean(app.getString(R.string.key_live_enable_cs), false).commit();

        assertEquals(IntroScreenActivity.class.getName(), route(LAUNCHER));
        assertTrue(boot().getBoolean("isUpgrade", false));
        assertEquals(1, boot().getInt(CobraMainActivity.ISTHISFIRSTLAUNCH, 0));
        assertEquals("", Utility.getPreferenceFromOldApp().getString("com.urbanairship.push.ALIAS", null));
        assertFalse(settings.getBoolean(app.getString(R.string.key_enable_speed_cameras), true));
        assertFalse(settings.getBoolean(app.getString(R.string.key_enable_cop_stationary), true));
        assertTrue(settings.getBoolean(app.getString(R.string.key_enable_red_light_cameras), false));
    }

    /**
     * What's new marks the first launch done and goes home; the Appswitch receiver routes like the
     * start-up; BOOT_COMPLETED starts both radar services only when auto-launch is on.
     */
    @Test
    public void whatsNewAppswitchAndBootReceivers() {
        open(WhatsNew.class, new Intent(app, WhatsNew.class)).findViewById(R.id.WhatsNewOK).performClick();
        assertStarts(DashboardActivity.class);
        assertEquals(1, boot().getInt(CobraMainActivity.ISTHISFIRSTLAUNCH, 0));

        flags(1, 2, 0);
        app.sendBroadcast(new Intent().setClass(app, Appswitch.class));
        assertStarts(LoginActivity.class);

        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertEquals(null, shadowOf(app).getNextStartedService());
        PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name(), 111);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertEquals(CobraBTRadarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(RadarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
