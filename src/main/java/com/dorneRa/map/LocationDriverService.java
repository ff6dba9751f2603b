package com.dorneRa.map;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Location simulation switched on from SimulationActivity: drives the app along a recorded NMEA
 * track (res/raw/simulation_track), one fix per second, by handing each fix to
 * CobraLocationManager.mockSimulatedLocation on the main thread. With "MOCKLOCATION_ON" set the
 * fixes are also set on the GPS test provider, so the platform's last known location follows the
 * drive. The track starts over at its end until the simulation is stopped or shutdown is set.
 */
public class LocationDriverService extends Service {
    private static final String TAG = "LocationDriverService";
    private static final long FIX_INTERVAL_MS = 1000;

    /**
     * True while no simulation runs; setting it stops a running one.
     */
    public static boolean shutdown = true;

    private static LocationDriverService mLocationDriverService = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Thread mDriverThread = null;
    private LocationManager mLocationManager = null;
    private boolean mTestProviderAdded = false;

    public static LocationDriverService getLocationDriverService() {
        return mLocationDriverService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "onCreate");
        mLocationDriverService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopSimulation();
        mLocationDriverService = null;
        super.onDestroy();
    }

    public boolean isShutdown() {
        return shutdown;
    }

    public synchronized void startSimulation() {
        if (mDriverThread != null && mDriverThread.isAlive()) {
            return;
        }
        final List<String> track = readTrack();
        if (track.isEmpty()) {
            Logger.e(TAG, "no simulation track");
            return;
        }
        final boolean mockLocation = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(ConstantCodes.MOCKLOCATION_ON, false);
        if (mockLocation) {
            addTestProvider();
        }
        shutdown = false;
        mDriverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                drive(track);
            }
        }, "Location Driver");
        mDriverThread.start();
        Logger.d(TAG, "simulation started, " + track.size() + " lines");
    }

    public synchronized void stopSimulation() {
        shutdown = true;
        if (mDriverThread != null) {
            mDriverThread.interrupt();
            mDriverThread = null;
        }
        if (mTestProviderAdded) {
            try {
                mLocationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
            } catch (RuntimeException e) {
                Logger.e(TAG, "removeTestProvider: " + e.getMessage());
            }
            mTestProviderAdded = false;
        }
        Logger.d(TAG, "simulation stopped");
    }

    private void drive(List<String> track) {
        int fixes = -1;
        // a track without a single fix ends the drive instead of spinning
        while (!shutdown && fixes != 0) {
            fixes = 0;
            for (String line : track) {
                if (shutdown) {
                    return;
                }
                final Location location = Utility.parseLocationFromString(line);
                // lines that are not fixes give no location or one without accuracy
                if (location == null || !location.hasAccuracy()) {
                    continue;
                }
                fixes++;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!shutdown) {
                            CobraLocationManager.mockSimulatedLocation(location);
                        }
                    }
                });
                if (mTestProviderAdded) {
                    try {
                        Location platformLocation = new Location(location);
                        platformLocation.setProvider(LocationManager.GPS_PROVIDER);
                        mLocationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER,
                                platformLocation);
                    } catch (RuntimeException e) {
                        Logger.e(TAG, "setTestProviderLocation: " + e.getMessage());
                    }
                }
                try {
                    Thread.sleep(FIX_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void addTestProvider() {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            mLocationManager.addTestProvider(LocationManager.GPS_PROVIDER,
                    false, false, false, false, true, true, true, 0, 5);
            mLocationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
            mTestProviderAdded = true;
        } catch (RuntimeException e) {
            // mock locations are not allowed for this app
            Logger.e(TAG, "addTestProvider: " + e.getMessage());
        }
    }

    private List<String> readTrack() {
        List<String> track = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getResources().openRawResource(R.raw.simulation_track)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                track.add(line);
            }
        } catch (IOException e) {
            Logger.e(TAG, "readTrack: " + e.getMessage());
        }
        return track;
    }
}
