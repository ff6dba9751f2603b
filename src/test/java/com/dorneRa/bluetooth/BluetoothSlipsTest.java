package com.dorneRa.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dorneRa.CobraApplication;
import com.dorneRa.CobraMainActivity;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.model.RadarMarkedLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCountDownTimer;
import org.robolectric.shadows.ShadowLooper;

import standin.FreshProcess;
import standin.Host;

/** The Bluetooth layer's mended slips, each through the class that had it. */
@RunWith(FreshProcess.class)
public class BluetoothSlipsTest {

    // 39.96 degrees is 0x17D169 units of 256/10^7 degree: bit 18 is set
    private static final double LAT = 39.96, LON = -82.99;
    private CobraApplication app;

    /** The detector's marked location becomes a user-marked threat that starts and ends at the location. */
    @Test
    public void userMarkedThreatEndsAtTheLocation() {
        RadarService service = start();
        service.insertUserMarkedLocation(24, CobraLocationManager.getInstance().getCurrentLocation());
        ThreatObject stored = ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(
                ThreatGrid.gpsBounds(LAT, LON, ThreatGrid.getThreatBoundingbox(0)), "usermarkedthreat", "threat_type=24").get(0);
        assertEquals(LAT, stored.m_ThreatVector.endLatitude, 1e-9);
        assertEquals(LON, stored.m_ThreatVector.endLongitude, 1e-9);
    }

    /** A marked location as the app sends it parses back, as a MARKED_LOCATION reply, to the same position and age. */
    @Test
    public void sentMarkedLocationParsesBack() {
        start();
        RadarMarkedLocation sent = new RadarMarkedLocation(24, LAT, LON, false);
        sent.age = 0x6E70; // a day in 2026: bits 4-10 are 0x67, bits 0-6 0x70
        byte[] packet = new byte[16];
        packet[0] = (byte) 0xF5;
        packet[1] = 14;
        packet[2] = RadarRequest.MARKED_LOCATION.value();
        System.arraycopy(sent.toRadarBytes(app), 0, packet, 3, 13);
        RadarResponse reply = new RadarAdapter().parseMessage(packet);
        RadarMarkedLocation parsed = (RadarMarkedLocation) reply.responseObject;
        assertEquals(sent.getLatitude(), parsed.getLatitude(), 0);
        assertEquals(LAT, parsed.getLatitude(), 1e-4);
        assertEquals(sent.getLongitude(), parsed.getLongitude(), 0);
        assertEquals(0x6E70, parsed.age);
    }

    /** A connected "Road Scout" gets the longer unlock timer, 100 s with a request every 8 s. */
    @Test
    public void roadScoutGetsTheLongerUnlockTimer() {
        RadarService service = start();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:7D:DA:71:20");
        shadowOf(device).setName("Road Scout");
        BTData.setBtDevice(device);
        service.startUnlockProtocolTimer();
        ShadowCountDownTimer timer = shadowOf(service.mUnlockProtocolTimer);
        assertEquals(100000, timer.getMillisInFuture());
        assertEquals(8000, timer.getCountDownInterval());
    }

    /** A detector without the unlock protocol rejects the unlock status: both sides count as unlocked. */
    @Test
    public void rejectedUnlockStatusUnlocksBothSides() {
        RadarService service = start();
        service.startUnlockProtocolTimer();
        service.getmHandler().obtainMessage(2, new byte[]{(byte) 0xF5, 0x02, (byte) 0xF0, (byte) 0xA3}).sendToTarget();
        ShadowLooper.idleMainLooper();
        assertTrue(RadarService.isUnlockProtocolCompletedApplication);
        assertTrue(RadarService.isUnlockProtocolCompletedRadarDetector);
    }

    /** The app as launched, with the map screen's two services and a GPS fix at LAT, LON. */
    private RadarService start() {
        app = (CobraApplication) RuntimeEnvironment.getApplication();
        Host.start(app);
        Robolectric.buildActivity(CobraMainActivity.class).setup();
        Robolectric.buildService(CobraBTRadarService.class).create().startCommand(0, 1);
        RadarService service = Robolectric.buildService(RadarService.class).create().startCommand(0, 1).get();
        Host.gps(app, LAT, LON, 12, 90);
        return service;
    }
}
