package com.dorneRa.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CobraBTRadarService;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.bluetooth.CommunicationProtocol.DetectorSettings;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.model.RadarMarkedLocation;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.AccountJobsTest;
import com.dorneRa.screens.WiFiConnectActivity;
import com.dorneRa.screens.WiFiSettingActivity;
import com.dorneRa.screens.iRadarSettingsAct;
import com.dorneRa.utils.BluetoothDeviceManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.ConstantCodes.NonDetectorSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.FreshProcess;
import standin.Host;
import standin.StandInDetector;

/** The settings jobs from the launcher on: app settings, sounds, detector settings, the iRadar screen. */
@RunWith(FreshProcess.class)
@Config(shadows = StandInDetector.ShadowDevice.class)
public class SettingsJobsTest {
    CobraApplication app;
    SharedPreferences stored;
    final List<String> threatUpdates = new CopyOnWriteArrayList<>();
    StandInDetector detector;

    /** The app on its map screen with a GPS fix; the phone runs the services it starts and binds. */
    void startApp() {
        app = (CobraApplication) RuntimeEnvironment.getApplication();
        // as in a new process: the device manager made by an earlier test still holds that test's Bluetooth adapter
        ReflectionHelpers.setField(BluetoothDeviceManager.getDefaultManager(), "mBtAdapter", BluetoothAdapter.getDefaultAdapter());
        Host.start(app);
        Robolectric.buildActivity(MapViewActivity.class).setup();
        Host.gps(app, 39.96, -82.99, 10, 0);
        // the map starts both services (only recorded here, and skipped when a static says they run)
        Robolectric.buildService(CobraBTRadarService.class).create().startCommand(0, 1);
        RadarService radar = Robolectric.buildService(RadarService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadarService.class), radar.onBind(null));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                threatUpdates.add(intent.getAction());
            }
        }, new IntentFilter(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_DB_UPDATED.name()));
        stored = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The detector paired before the app starts, then in range; returns once the app has unlocked it and read its settings. */
    StandInDetector startWithDetector() {
        detector = StandInDetector.pair(RuntimeEnvironment.getApplication());
        startApp();
        detector.connect();
        assertTrue(waitFor(() -> detector.linked() && BTData.isDeviceConnected() && DetectorData.getSearching() == 4 && RadarSettingsManager.getInstance().getSensitivityEntries() != null
                && RadarSettingsManager.getInstance().getBandEnables()[0].supported
                && RadarSettingsManager.getInstance().getMarkerEnables()[0].supported));
        return detector;
    }

    /** Each app setting tapped in the settings screen lands where the app reads it. */
    @Test
    public void appSettingsAreStoredWhereTheAppReadsThem() {
        startApp();
        PreferenceScreen root = open().get().getPreferenceScreen();
        settle();
        tap(root, key(R.string.key_enable_km_h));
        tap(root, key(R.string.key_enable_night));
        tap(root, key(R.string.key_enable_arrow));
        tap(root, key(R.string.key_enable_alert_audio_phone));
        tap(root, key(R.string.key_enable_car_finder));
        tap(root, key(R.string.key_enable_visual_notifications));
        tap(root, key(R.string.key_enable_audio_alerts));
        tap(root, key(R.string.key_preference_usage_analytics));
        PowerManager.WakeLock screenOn = ReflectionHelpers.getField(WakeLockManager.getInstance(), "wl");
        assertTrue(screenOn.isHeld());
        tap(root, key(R.string.key_enable_disable_auto_lock));
        assertFalse(screenOn.isHeld());
        assertTrue(waitFor(() -> app.getString(R.string.kph).equals(PersistentStoreHelper.getSpeedUnits())
                && app.getString(R.string.voice_phone).equals(PersistentStoreHelper.getVoiceModeSetting())));
        assertEquals(0x66, PersistentStoreHelper.getNonDetectorSetting(NonDetectorSettings.CAR_FINDER_SETTING.name()));
        assertTrue(stored.getBoolean(key(R.string.key_enable_night), false) && !stored.getBoolean(key(R.string.key_enable_day), true));
        assertTrue(stored.getBoolean(key(R.string.key_enable_arrow), false) && !stored.getBoolean(key(R.string.key_enable_car), true));
        assertTrue(stored.getBoolean(key(R.string.key_enable_visual_notifications), false));
        assertFalse(stored.getBoolean(key(R.string.key_enable_audio_alerts), true));
        assertTrue(stored.getBoolean(key(R.string.key_preference_usage_analytics), false));

        tap(root, key(R.string.key_enable_speed_cameras));    // an alert type: the threats are asked again
        assertFalse(stored.getBoolean(key(R.string.key_enable_speed_cameras), true));
        assertTrue(waitFor(() -> !threatUpdates.isEmpty()));
    }

    /** The change listener is dropped in onPause and registered again on resume: an alert type still re-queries. */
    @Test
    public void alertTypeChangeAfterAPauseStillAsksForThreats() {
        startApp();
        ActivityController<Preferences> screen = open();
        screen.pause().resume();
        settle();
        tap(screen.get().getPreferenceScreen(), key(R.string.key_enable_accidents));
        assertTrue(waitFor(() -> !threatUpdates.isEmpty()));
    }

    /** With car stored, the icon fallback checks and disables car and leaves dot and arrow enabled. */
    @Test
    public void storedCarIconIsTheSelectedOne() {
        startApp();
        open();    // the first opening stores car
        Preferences p = open().get();
        CheckBoxPreference car = (CheckBoxPreference) p.findPreference(key(R.string.key_enable_car));
        assertTrue(car.isChecked());
        assertFalse(car.isEnabled());
        assertTrue(p.findPreference(key(R.string.key_enable_dot)).isEnabled());
        assertTrue(p.findPreference(key(R.string.key_enable_arrow)).isEnabled());
    }

    /** Choosing a sound plays its clip; Ok stores it and the list shows it. */
    @Test
    public void chosenSoundPlaysItsClip() {
        startApp();
        List<ShadowMediaPlayer> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
        Preferences p = open().get();
        tap(p.getPreferenceScreen(), key(R.string.key_k_band_alert));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(2);    // Voice
        assertTrue(waitFor(() -> !played.isEmpty() && played.get(0).getState() == ShadowMediaPlayer.State.STARTED));
        Uri clip = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.voicekhit);
        assertEquals(DataSource.toDataSource(app, clip), played.get(0).getDataSource());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("Voice", stored.getString(key(R.string.key_k_band_alert), null));
        assertEquals("Voice", p.findPreference(key(R.string.key_k_band_alert)).getSummary());
    }

    /** Cancel after choosing a sound keeps the stored one. */
    @Test
    public void cancelAfterChoosingASoundKeepsTheStoredOne() {
        startApp();
        Preferences p = open().get();
        String before = stored.getString(key(R.string.key_k_band_alert), null);
        tap(p.getPreferenceScreen(), key(R.string.key_k_band_alert));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(2);    // Voice
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(before, stored.getString(key(R.string.key_k_band_alert), null));
    }

    /** Without a detector: only the "no device connected" item; over-speed limits ask for a subscription. */
    @Test
    public void withoutADetectorTheDeviceCategoryShowsNoDevice() {
        startApp();
        Preferences p = open().get();
        assertNotNull(p.findPreference("preference_no_device_connected"));
        assertNull(p.findPreference("preference_radar_settings"));
        assertNull(p.findPreference("preference_radar_settings_iradar"));
        assertNull(p.findPreference("preference_bluetooth_settings"));
        PreferenceScreen limits = (PreferenceScreen) p.findPreference(key(R.string.key_preference_speed_limits));
        tap(p.getPreferenceScreen(), limits.getKey());
        assertEquals(0, limits.getPreferenceCount());
        assertEquals(app.getString(R.string.notSubscribeMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Community Radar: its bands show on as the threat query reads them; an unpaid user's tap on it meets the subscription gate. */
    @Test
    public void communityRadarBandsShowOnAndAreGatedWithoutASubscription() {
        startApp();
        Preferences p = open().get();
        PreferenceScreen community = (PreferenceScreen) p.findPreference(key(R.string.key_community_radar));
        assertTrue(((CheckBoxPreference) community.findPreference(key(R.string.key_live_enable_ka))).isChecked());
        tap(p.getPreferenceScreen(), community.getKey());
        assertEquals(0, community.getPreferenceCount());
        assertEquals(app.getString(R.string.notSubscribeMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** With the detector connected its settings are listed; changes reach it and its echoes come back. */
    @Test
    public void detectorSettingsGoToTheDetectorAndComeBack() {
        StandInDetector detector = startWithDetector();
        Preferences p = open().get();
        PreferenceScreen radar = (PreferenceScreen) p.findPreference("preference_radar_settings");
        PreferenceGroup general = category(radar, R.string.preference_category_general);
        ListPreference sensitivity = (ListPreference) general.findPreference("0");    // sensitivity, 1 on the detector
        assertEquals(sensitivity.getEntries()[1], sensitivity.getSummary());
        choose(radar, sensitivity, 2);
        assertTrue(waitFor(() -> detector.setting(1) == 2));
        // the rebuilt entry shows the detector's echo
        assertTrue(waitFor(() -> sensitivity.getEntries()[2].toString().equals(
                String.valueOf(category(radar, R.string.preference_category_general).findPreference("0").getSummary()))));

        // brightness (2 on the detector) and units (0) list the detector's choices; changes come back
        choose(radar, (ListPreference) category(radar, R.string.preference_category_general).findPreference("1"), 3);
        choose(radar, (ListPreference) category(radar, R.string.preference_category_general).findPreference("13"), 1);
        assertTrue(waitFor(() -> detector.setting(2) == 3 && detector.setting(14) == 1
                && "Maximum".equals(String.valueOf(category(radar, R.string.preference_category_general).findPreference("1").getSummary()))
                && "Metric".equals(String.valueOf(category(radar, R.string.preference_category_general).findPreference("13").getSummary()))));

        // the Radar row of the device category shows the detector's echo, and stays there
        PreferenceGroup device = category(p.getPreferenceScreen(), R.string.preference_category_device);
        ListPreference radarOn = (ListPreference) device.findPreference("this_is_radar_unable_disable");
        choose(p.getPreferenceScreen(), radarOn, 1);
        assertTrue(waitFor(() -> sent(detector, 0xAB, 1) && RadarService.mRadarService.isRadarDisabled));
        Host.idle();
        assertEquals("Radar Disabled", String.valueOf(radarOn.getSummary()));
        assertSame(device, radarOn.getParent());

        PreferenceScreen bluetooth = (PreferenceScreen) p.findPreference("preference_bluetooth_settings");
        ListPreference delay = (ListPreference) bluetooth.findPreference("key_bt_delays");
        choose(bluetooth, delay, 2);
        assertTrue(waitFor(() -> sent(detector, 0xB2, 10)));
        assertEquals("10 seconds", delay.getSummary());
        assertEquals(10, RadarSettingsManager.getInstance().getBluetoothConnectionDelay());

        PreferenceScreen limits = (PreferenceScreen) p.findPreference(key(R.string.key_preference_speed_limits));
        tap(p.getPreferenceScreen(), limits.getKey());
        limits.getPreference(2).performClick(limits);
        assertEquals("2", stored.getString(key(R.string.key_preference_speed_limits), null));
    }

    /** Band and marker enables: each box or list sets its bits in the bytes the detector keeps. */
    @Test
    public void bandAndMarkerEnablesSetTheirBits() {
        StandInDetector detector = startWithDetector();
        Preferences p = open().get();
        PreferenceScreen radar = (PreferenceScreen) p.findPreference("preference_radar_settings");
        RadarSettingsManager settings = RadarSettingsManager.getInstance();
        tap(radar, band(RadarBandEnable.Type.X_BAND));
        assertTrue(waitFor(() -> detector.bandEnables()[0] == 0x22));
        assertEquals(0, settings.getBandEnables()[RadarBandEnable.Type.X_BAND.ordinal()].selectedValue);
        // a red light camera (24) follows its marker enable, not the X band that shares its bit
        assertTrue(new RadarMarkedLocation(24, 39.96, -82.99).isEnabled);
        // shifter mode sits in bits 2-3 of byte 1, next to the Ka band field (bits 5-6, now 1)
        choose(radar, (ListPreference) category(radar, R.string.preference_category_band_enumerates)
                .findPreference(band(RadarBandEnable.Type.SHIFTER_MODE)), 1);
        assertTrue(waitFor(() -> detector.bandEnables()[1] == 0x34));
        assertTrue(waitFor(() -> settings.getBandEnables()[RadarBandEnable.Type.SHIFTER_MODE.ordinal()].selectedValue == 1));
        assertEquals(1, settings.getBandEnables()[RadarBandEnable.Type.KA_BAND.ordinal()].selectedValue);
        // the last of the six bytes reaches the detector too
        settings.changeBandEnables(RadarService.mRadarService, RadarBandEnable.Type.MESTA_210C.ordinal(), true);
        assertTrue(waitFor(() -> detector.bandEnables()[5] == 0x01));

        PreferenceGroup markers = category(radar, R.string.preference_category_marker_enumerates);
        markers.findPreference(String.valueOf(RadarMarkerEnable.Type.RED_LIGHT_CAMERA.ordinal())).performClick(radar);
        assertTrue(waitFor(() -> sent(detector, 0x96, 0x3E)));
        assertFalse(new RadarMarkedLocation(24, 39.96, -82.99).isEnabled);
        assertTrue(new RadarMarkedLocation(15, 39.96, -82.99, false).isEnabled);    // a speed camera, still on
    }

    /** Band toggles and menu packets go to the detector; choices and app flags are stored. */
    @Test
    public void iRadarSettingsSendAndStoreTheirValues() {
        StandInDetector detector = startWithDetector();
        iRadarSettingsAct screen = Robolectric.buildActivity(iRadarSettingsAct.class).setup().get();
        screen.findViewById(R.id.tgbXBand).performClick();
        assertTrue(waitFor(() -> detector.bandEnables()[0] == 0x22));
        screen.findViewById(R.id.btnVoice).performClick();
        screen.findViewById(R.id.tgbAutoLaunch).performClick();
        assertTrue(waitFor(() -> PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_X_BAND.name()) == 102
                && PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name()) == 118));
        assertEquals(111, PersistentStoreHelper.getNonDetectorSetting(NonDetectorSettings.AUTO_LAUNCH_SETTING.name()));
        // the voice choice goes out as a '$r' menu packet: menu mode 'M', item, value
        assertTrue(waitFor(() -> detector.received().stream().anyMatch(p -> p[0] == '$' && p[1] == 'r' && p[4] == 0x4D
                && p[5] == DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.getSetting() && p[6] == 118)));
    }

    /** A Bluetooth LE detector offers its Wi-Fi row; it joins a network of its own, and refuses a wrong password. */
    @Test
    public void bluetoothLeDetectorJoinsItsWiFiNetworks() {
        detector = StandInDetector.pair(RuntimeEnvironment.getApplication()).ble(false);
        startApp();
        detector.connect();
        assertTrue(waitFor(() -> BTData.isDeviceConnected() && UartService.isWifiCharAvailableEscort));
        assertNotNull(open().get().findPreference(key(R.string.wifioption)));

        WiFiConnectActivity join = join("RoadHouse", "kitchen-radio-7");
        assertTrue(waitFor(() -> join.isFinishing()));
        Intent shown = shadowOf(join).getNextStartedActivity();
        assertEquals(WiFiSettingActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("RoadHouse", shown.getStringExtra("SSID"));
        assertEquals("RoadHouse", detector.network());

        WiFiConnectActivity refused = join("Garage-5G", "wrong-password-1");
        assertTrue(waitFor(() -> detector.network().isEmpty()));
        Host.wait(Duration.ofSeconds(36));    // the app's wait for the result runs out
        assertEquals("Unable to connect to Garage-5G", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(refused.isFinishing());
    }

    /** The phone on that Wi-Fi network: the join screen as the Wi-Fi setting screen opens it, the password typed, Join. */
    WiFiConnectActivity join(String ssid, String password) {
        Host.wifi(app, ssid, false);
        Intent intent = new Intent(app, WiFiConnectActivity.class).putExtra("SSID", ssid).putExtra("network", "wifi");
        WiFiConnectActivity screen = Robolectric.buildActivity(WiFiConnectActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.ssid_password)).setText(password);
        screen.findViewById(R.id.wifi_join).performClick();
        return screen;
    }

    /** Without a detector the loop goes on past VG2: later rows (volume, colour) and the timer row are hidden. */
    @Test
    public void iRadarSettingsWithoutADetectorHideEveryDetectorRow() {
        startApp();
        iRadarSettingsAct screen = Robolectric.buildActivity(iRadarSettingsAct.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.TableRowSeek).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.TableRowScreenColor).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.TableRowDispTimer).getVisibility());
    }

    /** The app's process ends: the detector's link drops and the app's device scan stops (app statics outlive a test). */
    @After
    public void stopApp() {
        if (detector != null) {
            detector.disconnect();
            waitFor(() -> !BTData.isDeviceConnected() && BTManager.getState() != 3);
        }
        BluetoothDeviceManager.getDefaultManager().stoptimer(2);
    }

    // ---- helpers ----

    String key(int id) {
        return app.getString(id);
    }

    static ActivityController<Preferences> open() {
        ActivityController<Preferences> c = Robolectric.buildActivity(Preferences.class).setup();
        Host.idle();
        return c;
    }

    /** A tap on the preference with this key inside the given screen. */
    static void tap(PreferenceScreen in, String key) {
        in.findPreference(key).performClick(in);
        Host.idle();
    }

    /** Opens a list and taps one of its entries. */
    static void choose(PreferenceScreen screen, ListPreference list, int entry) {
        list.performClick(screen);
        Host.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        Host.idle();
    }

    PreferenceGroup category(PreferenceScreen screen, int title) {
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (app.getString(title).equals(String.valueOf(screen.getPreference(i).getTitle()))) {
                return (PreferenceGroup) screen.getPreference(i);
            }
        }
        return null;
    }

    /** The key of a band's entry: its position in RadarSettingsManager's band list. */
    static String band(RadarBandEnable.Type type) {
        return String.valueOf(type.ordinal());
    }

    /** Lets the start's own threat queries finish (until the app's server queue is idle), so later updates come from the test's change. */
    void settle() {
        waitFor(() -> false, 3000);
        AccountJobsTest.settle();
        threatUpdates.clear();
    }

    /** The detector's last packet of that command carries that value (the app also sends the bare request). */
    static boolean sent(StandInDetector detector, int command, int value) {
        byte[] packet = detector.last(command);
        return packet != null && packet.length > 3 && packet[3] == value;
    }

    static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 15000);
    }

    /** Runs the main looper with its clock in step with real time until the condition holds. */
    static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Host.wait(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }
}
