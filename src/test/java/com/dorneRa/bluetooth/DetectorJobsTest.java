package com.dorneRa.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.builder.RadarAlertsBuilder;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.model.RadarAlert;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.bluetooth.CommunicationProtocol.DetectorSettings;
import com.dorneRa.bluetooth.protocol.LBAThreatDetectorRecord;
import com.dorneRa.screens.AlertHelper;
import com.dorneRa.screens.DeviceListActivity;
import com.dorneRa.screens.Alertscreens;
import com.dorneRa.screens.ToolsActivity;
import com.dorneRa.screens.iRadarSettingsAct;
import com.dorneRa.settings.RadarBandEnable;
import com.dorneRa.settings.RadarSetting;
import com.dorneRa.settings.RadarSettingsManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.ConstantCodes.CobraInternalMessages;

import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.FreshProcess;
import standin.Host;
import standin.StandInDetector;

/**
 * The detector jobs end to end: the stand-in detector (stubs/host) answers the socket the app opens; the app's own
 * classes (CobraBTRadarService, BTManager, RadarService, the map screen) do the rest. Each test is a process of its own
 * (the app's Bluetooth statics, classic or LE, do not carry over).
 */
@RunWith(FreshProcess.class)
@Config(shadows = {StandInDetector.ShadowDevice.class, StandInDetector.ShadowAdapter.class})
public class DetectorJobsTest {
    private static final byte[] K_24150 = {(byte) 0xF5, 0x05, (byte) 0x82, 0x56, 0x3C, 0x29, 0x0A};

    private final List<Intent> seen = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            seen.add(intent);
        }
    };
    private Application app;
    private StandInDetector detector;
    private ActivityController<MapViewActivity> map;
    private final List<ServiceController<?>> services = new ArrayList<>();

    /** The Bluetooth issue's check: the app's parse path turns an alert packet into -126 and its RadarAlert list. */
    @Test
    @SuppressWarnings("unchecked")
    public void alertPacketParsesToRadarAlerts() {
        RadarResponse response = new RadarAdapter().parseMessage(K_24150);
        assertEquals(-126, response.responseCode);
        RadarAlert alert = ((List<RadarAlert>) response.responseObject).get(0);
        assertEquals(RadarAlert.K_BAND, alert.band);
        assertEquals(24150, alert.frequency);
        assertEquals(10, alert.signalStrength);
        assertFalse(alert.lockedout);
        assertNull(new RadarAdapter().parseMessage(new byte[]{(byte) 0xF5, 0x01, (byte) 0x82}).responseObject);
    }

    /** The app finds the bonded detector, connects over SPP, unlocks, and the map shows the model connected. */
    @Test
    public void connectsAndUnlocks() {
        connect(true);
        assertTrue(sawState(3));
        assertNotNull(last(CobraInternalMessages.BT_RADAR_CONNECTED.name()));
        assertTrue(BTData.isDeviceConnected());
        TextView header = map.get().findViewById(R.id.txtmodelname);
        String shown = StandInDetector.MODEL + " " + app.getString(R.string.connected);
        waitFor("the header", () -> shown.equals(header.getText().toString()));
    }

    /** The Devices screen lists the bonded detector (with its Bluetooth class) and its connection. */
    @Test
    public void devicesScreenListsTheConnectedDetector() {
        connect(true);
        ActivityController<DeviceListActivity> devices = Robolectric.buildActivity(DeviceListActivity.class).setup();
        ListView paired = devices.get().findViewById(R.id.paired_devices);
        assertEquals(1, paired.getAdapter().getCount());
        View row = paired.getAdapter().getView(0, null, paired);
        assertEquals(StandInDetector.NAME, ((TextView) row.findViewById(R.id.txtdevicename)).getText().toString());
        assertEquals("connected", ((TextView) row.findViewById(R.id.txtDeviceStatus)).getText().toString());
        devices.pause().stop().destroy();
    }

    /** Init brings model, serial, settings, band enables and capabilities into the app; init completes. */
    @Test
    public void initFillsDetectorDataAndSettings() {
        connect(false);
        // a detector without GPS gets the app's lockout list once init is complete (it needs every reply)
        waitFor("init to complete", () -> detector.last(0xAE) != null);
        assertEquals(StandInDetector.MODEL, DetectorData.getModelNum());
        assertEquals(StandInDetector.SERIAL, DetectorData.getSNnumber());
        assertNotNull(last(CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name()));
        RadarSettingsManager settings = RadarSettingsManager.getInstance();
        RadarSetting sensitivity = settings.getSettings()[RadarSetting.Type.SENSITIVITY.ordinal()];
        assertTrue(sensitivity.supported);
        assertEquals(1, sensitivity.selectedValue);
        assertEquals(3, settings.getSensitivityEntries().length);
        assertTrue(settings.isBandEnableSelecteds(0, RadarBandEnable.Type.K_BAND.getBitmask()));
        assertFalse(settings.isBandEnableSelecteds(0, RadarBandEnable.Type.KU.getBitmask()));
        assertTrue(settings.getBandEnables()[RadarBandEnable.Type.KU.ordinal()].supported);
        assertTrue(RadarService.mRadarService.isEnableDisableSupported);
        assertFalse(RadarService.isGpsEquipped);
    }

    /** An alert reaches the map's alert panel with band, frequency and strength; the end packet ends it. */
    @Test
    public void alertShowsOnTheMapAndEnds() {
        connect(true);
        alertOn();
        Intent alert = last(CobraInternalMessages.RADAR_ALERT.name());
        assertEquals(75, alert.getIntExtra(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name(), 0));
        assertEquals(10, alert.getIntExtra(ConstantCodes.AlertParameters.RADAR_ALERT_STRENGTH.name(), 0));
        assertEquals(24150f, alert.getFloatExtra(ConstantCodes.AlertParameters.RADAR_ALERT_FREQUENCY.name(), 0), 0);
        assertEquals(app.getString(R.string.k_alert), Alertscreens.tvradaralertband.getText().toString());
        assertEquals(String.format("%.3f", 24.15f) + " GHz", Alertscreens.tvradaralertfreq.getText().toString());
        assertEquals(10, Alertscreens.signalStrength);
        assertEquals(75, AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType);

        detector.alertEnd();
        waitFor("the alert to end", () -> last(CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name()) != null);
        assertEquals(0, AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType);
        assertEquals(0, Alertscreens.alertType);
    }

    /** Mute from the phone's panel, then the detector's mute button (1008) and its lock press (1009). */
    @Test
    public void muteFromThePhoneAndFromTheDetector() {
        connect(true);
        alertOn();
        AlertHelper.getLlradaralertmute().performClick();
        waitFor("the phone's mute", () -> detector.muted());
        assertArrayEquals(new byte[]{(byte) 0xF5, 0x02, (byte) 0x80, 0x01}, detector.last(0x80));

        detector.alertEnd();
        waitFor("the alert to end", () -> AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType == 0);
        int mutes = count(detector.received(), 0x80);
        detector.alert("K", 24150, 10);
        waitFor("the second alert", () -> AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType == 75);
        detector.mute();
        waitFor("the detector's mute press", () -> radarMessage(RadarService.MESSAGE_MUTE_BUTTON_PRESS));
        waitFor("the map to mute the detector", () -> count(detector.received(), 0x80) > mutes);
        assertTrue(AlertDisplayScreenSelector.getLastActiveRadarAlert().minimized);
        detector.mute();
        detector.mute();
        waitFor("the detector's lock press", () -> radarMessage(RadarService.MESSAGE_LOCK_BUTTON_PRESS));
        waitFor("the lock request", () -> detector.last(0x83) != null);
    }

    /** With a GPS detector: lock and unlock requests; the detector's later alerts carry the lockout. */
    @Test
    public void lockAndUnlockOnAGpsDetector() {
        connect(true);
        alertOn();
        map.get().lockButtonPress();
        waitFor("the lock request", () -> detector.lockedOut(24150));
        realert();
        assertTrue(last(CobraInternalMessages.RADAR_ALERT.name())
                .getBooleanExtra(ConstantCodes.AlertParameters.RADAR_ALERT_Lockedout.name(), false));

        map.get().lockButtonPress();
        waitFor("the unlock request", () -> detector.last(0x86) != null && !detector.lockedOut(24150));
        realert();
        assertFalse(last(CobraInternalMessages.RADAR_ALERT.name())
                .getBooleanExtra(ConstantCodes.AlertParameters.RADAR_ALERT_Lockedout.name(), true));
    }

    /** Without GPS: the app keeps the lockout (AlertManager, RadarAlertsBuilder) and sends LOCKOUT_LIST masks. */
    @Test
    public void lockAndUnlockOnADetectorWithoutGps() {
        connect(false);
        waitFor("init to complete", () -> detector.last(0xAE) != null);
        alertOn();
        map.get().lockButtonPress();
        waitFor("the full lockout mask", () -> detector.lockoutMask()[4] == 0x0B);
        assertEquals(1, new RadarAlertsBuilder().getRadarAlertsLockedAll().size());

        detector.alert("K", 24150, 10);
        waitFor("a locked-out alert", () -> ConstantCodes.lockedoutNew);
        map.get().lockButtonPress();
        waitFor("the empty mask", () -> detector.lockoutMask()[4] == 0);
        waitFor("the stored lockout to go", () -> new RadarAlertsBuilder().getRadarAlertsLockedAll().isEmpty());
    }

    /** Without GPS: the app keeps a lockout by its place; near it the detector gets its mask, elsewhere none; unlocked there. */
    @Test
    public void aLockoutWithoutGpsHoldsAtItsPlaceOnly() {
        connect(false);
        waitFor("init to complete", () -> detector.last(0xAE) != null);
        drive(39.96);
        alertOn();
        map.get().lockButtonPress();
        waitFor("the full lockout mask", () -> detector.lockoutMask()[4] == 0x0B);
        detector.alertEnd();
        waitFor("15 km on, an empty mask", () -> drive(40.10) && Arrays.equals(new byte[5], detector.lockoutMask()));
        realert();
        assertFalse(last(CobraInternalMessages.RADAR_ALERT.name())
                .getBooleanExtra(ConstantCodes.AlertParameters.RADAR_ALERT_Lockedout.name(), true));
        waitFor("back at the place, its K11 bit", () -> drive(39.96) && detector.lockoutMask()[2] == 0x40);
        realert();
        assertTrue(last(CobraInternalMessages.RADAR_ALERT.name())
                .getBooleanExtra(ConstantCodes.AlertParameters.RADAR_ALERT_Lockedout.name(), false));
        map.get().lockButtonPress();    // unlocked there
        waitFor("the stored lockout to go", () -> new RadarAlertsBuilder().getRadarAlertsLockedAll().isEmpty());
        realert();
        assertFalse(last(CobraInternalMessages.RADAR_ALERT.name())
                .getBooleanExtra(ConstantCodes.AlertParameters.RADAR_ALERT_Lockedout.name(), true));
    }

    /** A setting, a band and the connection delay changed on the phone; the detector's echoes arrive. */
    @Test
    public void settingChangesAreEchoed() {
        connect(false);
        waitFor("init to complete", () -> detector.last(0xAE) != null);
        RadarSettingsManager settings = RadarSettingsManager.getInstance();
        ActivityController<ToolsActivity> tools = Robolectric.buildActivity(ToolsActivity.class).setup();
        seen.clear();
        tools.get().findViewById(R.id.ll_sensitivity).performClick();    // sensitivity rolls from 1 to 2
        waitFor("the setting change", () -> detector.setting(1) == 2);
        waitFor("the settings echo", () -> radarMessage(RadarService.MESSAGE_SETTINGS_UPDATE));
        assertEquals(2, settings.getSettings()[RadarSetting.Type.SENSITIVITY.ordinal()].selectedValue);

        seen.clear();
        settings.changeBandEnables(RadarService.mRadarService, RadarBandEnable.Type.KU.ordinal(), true);
        waitFor("the band change", () -> detector.bandEnables()[0] == 0x63);
        waitFor("the band echo", () -> radarMessage(RadarService.MESSAGE_BAND_ENABLES_UPDATE));
        assertEquals(1, settings.getBandEnables()[RadarBandEnable.Type.KU.ordinal()].selectedValue);

        seen.clear();
        settings.changeBluetoothConnectionDelay(RadarService.mRadarService, 9);
        waitFor("the delay echo", () -> radarMessage(RadarService.MESSAGE_BLUETOOTH_SETTINGS_UPDATE));
        assertEquals(9, settings.getBluetoothConnectionDelay());
        tools.pause().stop().destroy();
    }

    /** The detector goes away; the app reports the loss and drops the car finder pin where it is. */
    @Test
    public void disconnectDropsTheCarFinder() {
        connect(true);
        PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(), 111);
        seen.clear();
        detector.disconnect();
        waitFor("the disconnect", () -> last(CobraInternalMessages.BT_RADAR_DISCONNECTED.name()) != null);
        assertTrue(sawState(0));
        assertFalse(BTData.isDeviceConnected());
        waitFor("the car finder drop", () -> last(CobraInternalMessages.GUI_MAP_CAR_FINDER_DROP.name()) != null);
        double latitude = CobraLocationManager.getInstance().getCurrentLocation().getLatitude();
        assertEquals(latitude, PersistentStoreHelper.getCarLatitude(), 1e-6);
    }

    /** Bluetooth off and on; the app's new search finds the detector still in range and connects again. */
    @Test
    public void reconnectsAfterBluetoothOffAndOn() {
        connect(true);
        for (boolean on : new boolean[]{false, true}) {
            seen.clear();
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
            waitFor(on ? "the new connection" : "the link to drop", () -> on ? sawState(3) && detector.linked() : !BTData.isDeviceConnected());
        }
    }

    /** The other family over Bluetooth LE: its identification, an alert in '$' frames, an iRadar setting echoed back. */
    @Test
    public void iRadarOverBluetoothLe() {
        app = RuntimeEnvironment.getApplication();
        Host.start(app);
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, new IntentFilter(CobraInternalMessages.RADAR_ALERT.name()));
        launch(StandInDetector.pair(app).ble(true));
        waitFor("the identification", () -> StandInDetector.IRADAR_NAME.equals(DetectorData.getModelNum()) && DetectorData.getDisplayCapability());
        assertFalse(BTData.isEscortDevice());
        assertTrue(BTManager.isBleDevice());

        detector.alert("K", 24150, 10);
        waitFor("the alert", () -> last(CobraInternalMessages.RADAR_ALERT.name()) != null);
        assertEquals('K', last(CobraInternalMessages.RADAR_ALERT.name()).getIntExtra(ConstantCodes.AlertParameters.RADAR_ALERT_TYPE.name(), 0));
        detector.alertEnd();
        waitFor("the detector's settings", () -> PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_X_BAND.name()) == 111);

        ActivityController<iRadarSettingsAct> screen = Robolectric.buildActivity(iRadarSettingsAct.class).setup();
        screen.get().findViewById(R.id.tgbXBand).performClick();
        waitFor("the detector's X band off", () -> detector.iradarSetting('X') == 102);
        PersistentStoreHelper.setDetectorSetting(DetectorSettings.DIR_MOB_IRAD_X_BAND.name(), 0);    // only the echo can bring it back
        waitFor("the echo", () -> PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_X_BAND.name()) == 102);
        screen.pause().stop().destroy();
    }

    /** A dual-mode iRadar, which the app links over Bluetooth LE, gets the app's requests over LE too. */
    @Test
    public void dualModeIRadarGetsTheAppsRequestsOverLe() {
        app = RuntimeEnvironment.getApplication();
        Host.start(app);
        StandInDetector dual = StandInDetector.pair(app).ble(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandInDetector.ADDRESS)).setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        launch(dual);
        waitFor("the identification", () -> StandInDetector.IRADAR_NAME.equals(DetectorData.getModelNum()) && DetectorData.getDisplayCapability());
        waitFor("the detector's settings", () -> PersistentStoreHelper.getDetectorSetting(DetectorSettings.DIR_MOB_IRAD_X_BAND.name()) == 111);
    }

    /** A new alert cancels every end queued for the one before, so its bars stay on. */
    @Test
    public void aNewAlertCancelsEveryQueuedEnd() {
        AlertHelper.finishalertbars();
        AlertHelper.finishalertbars();
        AlertHelper.finishhandler();          // as a new alert does (Alertscreens.initalert)
        AlertHelper.startalertbars(false);
        Host.wait(Duration.ofSeconds(3));
        assertTrue(AlertHelper.isAlertShowing);
    }

    /** A detector with five settings: init asks each setting's information once, the fifth in a pass of its own. */
    @Test
    public void initAsksEachOfFiveSettingsOnce() {
        app = RuntimeEnvironment.getApplication();
        Host.start(app);
        StandInDetector five = StandInDetector.pair(app).gps(false);
        ReflectionHelpers.<Map<Integer, Integer>>getField(five, "settings").put(4, 0);    // pilot, two choices
        ReflectionHelpers.<Map<Integer, Integer>>getField(five, "choices").put(4, 2);
        launch(five);
        RadarSetting[] settings = RadarSettingsManager.getInstance().getSettings();
        waitFor("the five settings' information", () -> Arrays.stream(new RadarSetting.Type[]{RadarSetting.Type.SENSITIVITY,
                RadarSetting.Type.BRIGHTNESS, RadarSetting.Type.PILOT, RadarSetting.Type.AUTO_MUTE, RadarSetting.Type.UNITS})
                .allMatch(t -> settings[t.ordinal()] != null && settings[t.ordinal()].supported && settings[t.ordinal()].isdetectorsent));
        for (int setting : new int[]{1, 2, 4, 7, 14}) {
            int asked = 0;
            for (byte[] p : detector.received()) if ((p[2] & 0xFF) == 0x8B && p[3] == setting) asked++;
            assertEquals("setting " + setting, 1, asked);
        }
    }

    /** An LBA record made before another one closes its alert with its own threat type, not the later one's. */
    @Test
    public void anEarlierLbaRecordClosesWithItsOwnThreat() {
        app = RuntimeEnvironment.getApplication();
        Host.start(app);
        launch(StandInDetector.pair(app).ble(true));
        waitFor("the identification", () -> StandInDetector.IRADAR_NAME.equals(DetectorData.getModelNum()));
        Host.gps(app, 39.96, -82.99, 10, 0);
        waitFor("a fix", () -> CobraLocationManager.getInstance().getCurrentLocation() != null);
        LBAThreatDetectorRecord camera = new LBAThreatDetectorRecord(1, 4, 0, 0, 1, 39.97, -82.99, 1000, 0, 0, 0);
        new LBAThreatDetectorRecord(2, 10, 0, 0, 1, 39.95, -82.99, 1000, 0, 0, 0);
        camera.sendAlertCloseInfoToDetector();
        waitFor("the close", () -> alertFrame() != null);
        assertEquals('C', alertFrame()[5]);    // a camera (type 4); type 10 would close as 'M'
    }

    /** stopTask while the connect blocks: the socket that the fallback then connects is closed when the task ends. */
    @Test
    public void aStoppedConnectLeavesNoSocketConnected() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        Host.start(app);
        detector = StandInDetector.pair(app);
        detector.connect();
        BTData.setBtDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandInDetector.ADDRESS));
        ConnectAsClientThread task = new ConnectAsClientThread();
        BluetoothSocket first = ReflectionHelpers.getField(task, "mmSocket");
        shadowOf(first).blockConnect();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor("the connect to block", first::isConnected);
        // stopTask's close and cancel, with the connect thread running in between, as on a phone (where a
        // blocking connect is not interrupted); the main looper stays paused so the task's end waits for the cancel
        ReflectionHelpers.callInstanceMethod(task, "killBluetoothSocket");
        long end = System.currentTimeMillis() + 15000;
        BluetoothSocket fallback;
        while ((fallback = ReflectionHelpers.getField(task, "mmSocket")) == null || !fallback.isConnected()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for the fallback's connect");
            Thread.sleep(20);
        }
        task.cancel(true);
        waitFor("the task to end", () -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(fallback.isConnected());
    }

    @After
    public void stopApp() {
        if (map == null) return;
        if (AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType != 0 && detector.linked()) {
            detector.alertEnd();
            waitFor("the alert to end", () -> AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType == 0);
        }
        detector.disconnect();
        waitFor("the link to drop", () -> !BTData.isDeviceConnected() && BTManager.getState() != 3);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        map.pause().stop().destroy();
        for (ServiceController<?> s : services) s.destroy();
        idle();
    }

    /** Starts the app as the launcher would with the detector paired, and lets the detector come in range. */
    private void connect(boolean gps) {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        IntentFilter filter = new IntentFilter();
        for (CobraInternalMessages m : new CobraInternalMessages[]{CobraInternalMessages.BT_STATE_CHANGE,
                CobraInternalMessages.BT_RADAR_CONNECTED, CobraInternalMessages.BT_RADAR_DISCONNECTED,
                CobraInternalMessages.BT_DEVICE_INFO_UPDATE, CobraInternalMessages.RADAR_ALERT,
                CobraInternalMessages.ALERT_UPDATE, CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY,
                CobraInternalMessages.GUI_MAP_CAR_FINDER_DROP}) {
            filter.addAction(m.name());
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
        app.registerReceiver(recorder, new IntentFilter(RadarService.RADAR_SERVICE_ACTION), Context.RECEIVER_NOT_EXPORTED);
        launch(StandInDetector.pair(app).gps(gps));
        waitFor("the unlock and the detector's status", () -> RadarService.mRadarStatus != null
                && RadarService.isUnlockProtocolCompletedApplication && RadarService.isUnlockProtocolCompletedRadarDetector);
    }

    /** Opens the map screen with this detector paired, and lets the detector come in range. */
    private void launch(StandInDetector paired) {
        detector = paired;
        // the map screen starts both services; Robolectric only records that, so they are created here, in order
        map = Robolectric.buildActivity(MapViewActivity.class).setup();
        services.add(Robolectric.buildService(CobraBTRadarService.class).create().startCommand(0, 1));
        services.add(Robolectric.buildService(RadarService.class).create().startCommand(0, 1));
        idle();
        detector.connect();
    }

    /** Sends a K-band alert at 24.150 GHz, strength 10, and returns once the map's panel has it. */
    private void alertOn() {
        seen.clear();
        detector.alert("K", 24150, 10);
        waitFor("the alert panel", () -> last(CobraInternalMessages.RADAR_ALERT.name()) != null
                && last(CobraInternalMessages.ALERT_UPDATE.name()) != null);
    }

    private long lastFix;

    /** A GPS fix at this latitude about once a second, as a moving phone gives them; true. */
    private boolean drive(double latitude) {
        if (System.currentTimeMillis() - lastFix > 1000) {
            lastFix = System.currentTimeMillis();
            Host.gps(app, latitude, -82.99, 10, 0);
        }
        return true;
    }

    /** Ends the alert on now and sends the same alert again, returning once the app has it. */
    private void realert() {
        detector.alertEnd();
        waitFor("the alert to end", () -> AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType == 0);
        seen.clear();
        detector.alert("K", 24150, 10);
        waitFor("the alert", () -> last(CobraInternalMessages.RADAR_ALERT.name()) != null);
    }

    /** The last '$' alert-mode frame the detector received, or null. */
    private byte[] alertFrame() {
        byte[] found = null;
        for (byte[] p : detector.received()) if (p[0] == '$' && p[4] == 0x41) found = p;
        return found;
    }

    private boolean sawState(int state) {
        for (Intent i : seen) {
            if (CobraInternalMessages.BT_STATE_CHANGE.name().equals(i.getAction()) && i.getIntExtra("new_state", -1) == state) {
                return true;
            }
        }
        return false;
    }

    private boolean radarMessage(int type) {
        for (Intent i : seen) {
            if (RadarService.RADAR_SERVICE_ACTION.equals(i.getAction())
                    && i.getIntExtra(RadarService.MESSAGE_KEY_BT_TYPE, 0) == type) {
                return true;
            }
        }
        return false;
    }

    private Intent last(String action) {
        Intent found = null;
        for (Intent i : seen) {
            if (action.equals(i.getAction())) found = i;
        }
        return found;
    }

    private static int count(List<byte[]> packets, int command) {
        int n = 0;
        for (byte[] p : packets) if ((p[2] & 0xFF) == command) n++;
        return n;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper with its clock in step with real time until the condition holds (at most 15 s). */
    private static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
