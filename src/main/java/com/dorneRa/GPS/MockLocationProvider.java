package com.dorneRa.GPS;

import android.location.Location;
import android.location.LocationManager;

import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;

import java.util.List;

/**
 * Plays a recorded track through a test provider of the LocationManager, one fix per second.
 * Each line is an NMEA sentence that Utility.parseLocationFromString reads; other lines are
 * skipped. With repeat set, the track starts over at its end until stop is called.
 */
public class MockLocationProvider implements Runnable {
    private static final String TAG = "MockLocationProvider";
    private static final long FIX_INTERVAL_MS = 1000;

    private final LocationManager locationManager;
    private final String mocLocationProvider;
    private final List<String> data;
    private final boolean repeat;
    private volatile boolean running = false;
    private Thread thread = null;

    public MockLocationProvider(LocationManager locationManager, String mocLocationProvider,
            List<String> data, boolean repeat) {
        this.locationManager = locationManager;
        this.mocLocationProvider = mocLocationProvider;
        this.data = data;
        this.repeat = repeat;
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        running = true;
        thread = new Thread(this, "MockLocationProvider");
        thread.start();
    }

    @Override
    public void run() {
        do {
            for (String line : data) {
                if (!running) {
                    return;
                }
                Location location = Utility.parseLocationFromString(line);
                // lines that are not fixes give no location or one without accuracy
                if (location == null || !location.hasAccuracy()) {
                    continue;
                }
                location.setProvider(mocLocationProvider);
                try {
                    locationManager.setTestProviderLocation(mocLocationProvider, location);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "setTestProviderLocation: " + e.getMessage());
                }
                try {
                    Thread.sleep(FIX_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        } while (repeat && running);
    }

    public synchronized void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public void removeMockLocationProvider() {
        try {
            locationManager.removeTestProvider(mocLocationProvider);
        } catch (RuntimeException e) {
            Logger.e(TAG, "removeTestProvider: " + e.getMessage());
        }
    }
}
