package com.dorneRa.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.DeviceAdapter;
import com.dorneRa.Helper.Devicemodel;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CobraBTRadarService;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.bluetooth.test.RadarControlActivity;
import com.dorneRa.custom.RightSlideMenuGridAdapter;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.LocationDriverService;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.Preferences;
import com.dorneRa.settings.RadarSettingsManager;
import com.dorneRa.utils.BluetoothDeviceManager;
import com.dorneRa.utils.ConstantCodes.NonDetectorSettings;
import com.dorneRa.utils.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Host;
import standin.StandInDetector;

/** The tool and device jobs: tools, devices, Wi-Fi, simulation, the user settings list, the command list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDetector.ShadowDevice.class)
public class ToolsJobsTest {
    CobraApplication app;
    StandInDetector detector;

    /** Without a detector: sensitivity asks for one; car finder, traffic, proximity ring and volume switch. */
    @Test
    public void toolsWithoutADetector() {
        startApp();
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        assertEquals("  --    ", text(tools, R.id.tvCarBatteryVoltage));
        tools.findViewById(R.id.ll_sensitivity).performClick();
        assertEquals(app.getString(R.string.no_dev), ShadowToast.getTextOfLatestToast());
        tools.findViewById(R.id.ll_car_finder).performClick();
        tools.findViewById(R.id.ll_trafficView).performClick();
        tools.findViewById(R.id.ll_proximity).performClick();
        assertEquals(0x66, PersistentStoreHelper.getNonDetectorSetting(NonDetectorSettings.CAR_FINDER_SETTING.name()));
        assertEquals(0x66, PersistentStoreHelper.getNonDetectorSetting(NonDetectorSettings.PROXIMITY_RING_SETTING.name()));
        assertEquals(app.getString(R.string.OFF), text(tools, R.id.tvCarFinder));
        assertEquals(app.getString(R.string.ON), text(tools, R.id.tvTrafficViewStatus));
        assertTrue(PersistentStoreHelper.getTrafficDisplayState());
        assertTrue(MapViewActivity.map.isTrafficEnabled());
        tools.findViewById(R.id.tvIncreaseVolume).performClick();
        LinearLayout bar = tools.findViewById(R.id.llVolumeData);
        assertEquals(10, bar.getChildCount());
        assertEquals(R.drawable.tools_volume_bg_white, shadowOf(bar.getChildAt(2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.tools_volume_bg_gray, shadowOf(bar.getChildAt(3).getBackground()).getCreatedFromResId());
    }

    /** Paired and found detectors are listed; a tap on the stand-in connects it; the slide menu opens Settings. */
    @Test
    public void devicesListedTappedAndMenu() {
        detector = StandInDetector.pair(RuntimeEnvironment.getApplication());
        // a phone knows the class of every classic device; the list logs it (the stand-in sets none)
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandInDetector.ADDRESS)).setBluetoothClass(new BluetoothClass(0x1F00));
        startApp();
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView paired = devices.findViewById(R.id.paired_devices);
        assertEquals(StandInDetector.ADDRESS, ((Devicemodel) paired.getAdapter().getItem(0)).getBtdevice().getAddress());
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:7D:DA:71:14");
        shadowOf(other).setName("Escort Passport");
        shadowOf(other).setBluetoothClass(new BluetoothClass(0x1F00));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        Host.idle();
        ListView found = devices.findViewById(R.id.Other_devices);
        assertEquals(1, found.getAdapter().getCount());

        detector.connect();
        shadowOf(paired).performItemClick(0);
        assertTrue(waitFor(() -> BTData.isDeviceConnected() && detector.linked()));

        devices.onSlide(null);
        ListView menu = devices.findViewById(R.id.menu_listview);
        shadowOf(menu).performItemClick(2);    // Settings
        assertEquals(new ComponentName(app, Preferences.class), shadowOf(devices).getNextStartedActivity().getComponent());
    }

    /** A new device list given to the devices screen's list replaces the devices it showed. */
    @Test
    public void devicesListTakesANewList() {
        detector = StandInDetector.pair(RuntimeEnvironment.getApplication());
        startApp();
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView paired = devices.findViewById(R.id.paired_devices);
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:7D:DA:71:14");
        ArrayList<Devicemodel> now = new ArrayList<>(Collections.singletonList(new Devicemodel(other, 0, 0)));
        ((DeviceAdapter) paired.getAdapter()).setData(now);
        assertEquals(1, paired.getAdapter().getCount());
        assertEquals("00:1A:7D:DA:71:14", ((Devicemodel) paired.getAdapter().getItem(0)).getBtdevice().getAddress());
    }

    /** The tools grid builds the position it is asked for: after positions 1 to 3, position 0 is still city/highway. */
    @Test
    public void toolsGridBuildsTheAskedPosition() {
        startApp();
        RightSlideMenuGridAdapter grid = new RightSlideMenuGridAdapter(app);
        for (int position = 0; position < 4; position++) grid.getView(position, null, null);
        View first = grid.getView(0, null, null);
        assertNotNull(first.findViewById(R.id.toolscityhwy));
    }

    /** The phone's network, a join with a password; with no BLE detector the join reports failure. */
    @Test
    public void wifiJoinWithoutABleDetectorFails() {
        startApp();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"HomeNet\"");
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifi).setScanResults(Collections.singletonList(home));

        WiFiSettingActivity settings = Robolectric.buildActivity(WiFiSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_connect_to_wifi).performClick();
        Intent join = shadowOf(settings).getNextStartedActivity();
        assertEquals("HomeNet", join.getStringExtra("SSID"));
        assertEquals("wifi", join.getStringExtra("network"));
        WiFiConnectActivity connect = Robolectric.buildActivity(WiFiConnectActivity.class, join).setup().get();
        assertEquals("HomeNet", text(connect, R.id.tv_current_ssid));
        ((EditText) connect.findViewById(R.id.ssid_password)).setText("drive-safe-1");
        connect.findViewById(R.id.wifi_join).performClick();
        Host.idle();
        assertEquals("Unable to connect HomeNet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A long press in About opens the simulation; on, the NMEA track moves the app's location; off stops it. */
    @Test
    public void simulationFeedsTheTrack() {
        startApp();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_imageView).performLongClick();
        Intent open = shadowOf(about).getNextStartedActivity();
        SimulationActivity simulation = Robolectric.buildActivity(SimulationActivity.class, open).setup().get();
        Intent driver = shadowOf(app).getNextStartedService();
        assertEquals(LocationDriverService.class.getName(), driver.getComponent().getClassName());
        Robolectric.buildService(LocationDriverService.class, driver).create().startCommand(0, 1);
        ((android.widget.CompoundButton) simulation.findViewById(R.id.chicago_switch)).setChecked(true);
        simulation.findViewById(R.id.btn_ok).performClick();
        assertTrue(waitFor(() -> Math.abs(CobraLocationManager.getInstance().getCurrentLocation().getLatitude() - 41.88) < 0.01));
        assertFalse(LocationDriverService.getLocationDriverService().isShutdown());

        SimulationActivity again = Robolectric.buildActivity(SimulationActivity.class).setup().get();
        ((android.widget.CompoundButton) again.findViewById(R.id.chicago_switch)).setChecked(false);
        again.findViewById(R.id.btn_ok).performClick();
        assertTrue(LocationDriverService.getLocationDriverService().isShutdown());
    }

    /** A GGA line gives its position (it has no speed or bearing); an RMC line its position, speed and bearing. */
    @Test
    public void nmeaLinesGiveTheirPositions() {
        Location gga = Utility.parseLocationFromString("$GNGGA,153000.00,4152.8420,N,08737.2510,W,1,08,0.9,180.2,M,-34.0,M,,*4C");
        assertEquals(41.88070, gga.getLatitude(), 1e-5);
        assertEquals(-87.62085, gga.getLongitude(), 1e-5);
        assertFalse(gga.hasSpeed());
        assertFalse(gga.hasBearing());
        assertTrue(gga.hasAccuracy());
        Location rmc = Utility.parseLocationFromString("$GPRMC,153001.00,A,4152.8431,N,08737.2510,W,8.0,0.4,150624,4.0,,A*69");
        assertEquals(41.88072, rmc.getLatitude(), 1e-5);
        assertEquals(-87.62085, rmc.getLongitude(), 1e-5);
        assertEquals(4.12, rmc.getSpeed(), 0.01);
        assertEquals(0.4, rmc.getBearing(), 0.01);
    }

    /** The user settings list's slide menu leads to the devices. */
    @Test
    public void userSettingsListMenuOpensDevices() {
        startApp();
        UserSettingsListActivity list = Robolectric.buildActivity(UserSettingsListActivity.class).setup().get();
        list.onSlide(null);
        shadowOf((ListView) list.findViewById(R.id.menu_listview)).performItemClick(3);    // Devices
        assertEquals(new ComponentName(app, DeviceListActivity.class), shadowOf(list).getNextStartedActivity().getComponent());
    }

    /** A command from the detector's command list reaches the stand-in detector; the packet and its answer are listed. */
    @Test
    public void radarControlSendsACommand() {
        detector = StandInDetector.pair(RuntimeEnvironment.getApplication());
        startApp();
        detector.connect();
        assertTrue(waitFor(() -> DetectorData.getSearching() == 4 && RadarSettingsManager.getInstance().getSensitivityEntries() != null));
        RadarControlActivity control = Robolectric.buildActivity(RadarControlActivity.class).setup().get();
        int requests = count(detector.received(), 0x8A);
        shadowOf((ListView) control.findViewById(R.id.commands)).performItemClick(32);    // Settings Request
        assertTrue(waitFor(() -> count(detector.received(), 0x8A) > requests));
        ListView conversation = control.findViewById(R.id.in);
        assertTrue(waitFor(() -> lists(conversation, "App:", 0x8A) && lists(conversation, "RD:", 0x8A)));
    }

    /** Whether the conversation list holds a line from this side ("App:" or "RD:") for a packet with this command byte. */
    static boolean lists(ListView conversation, String side, int command) {
        for (int i = 0; i < conversation.getAdapter().getCount(); i++) {
            String[] line = ((String) conversation.getAdapter().getItem(i)).split(" +");
            if (line[0].equals(side) && line.length > 3 && line[3].equals(String.format("%02x", command))) return true;
        }
        return false;
    }

    static int count(List<byte[]> packets, int command) {
        int n = 0;
        for (byte[] p : packets) if ((p[2] & 0xFF) == command) n++;
        return n;
    }

    // ---- helpers ----

    /** The app on its map screen with a GPS fix; the phone runs the services the map starts. */
    void startApp() {
        app = (CobraApplication) RuntimeEnvironment.getApplication();
        // as in a new process: the device manager made by an earlier test still holds that test's Bluetooth adapter
        ReflectionHelpers.setField(BluetoothDeviceManager.getDefaultManager(), "mBtAdapter", BluetoothAdapter.getDefaultAdapter());
        Host.start(app);
        Robolectric.buildActivity(MapViewActivity.class).setup();
        Host.gps(app, 39.96, -82.99, 10, 0);
        Robolectric.buildService(CobraBTRadarService.class).create().startCommand(0, 1);
        RadarService radar = Robolectric.buildService(RadarService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadarService.class), radar.onBind(null));
        while (shadowOf(app).getNextStartedService() != null) {
            // the services started by the map are the two made above
        }
    }

    /** The app's process ends: the detector's link drops and the app's device scan stops (app statics outlive a test). */
    @After
    public void stopApp() {
        if (detector != null) {
            detector.disconnect();
            waitFor(() -> !BTData.isDeviceConnected() && BTManager.getState() != 3);
        }
        BluetoothDeviceManager.getDefaultManager().stoptimer(2);
        if (LocationDriverService.getLocationDriverService() != null) LocationDriverService.getLocationDriverService().stopSimulation();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper with its clock in step with real time until the condition holds (at most 15 s). */
    static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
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
