/*
 * Holds the locked-out radar alerts loaded from storage and one merged "next" locked alert built
 * from those near the current GPS location. initLockedoutAlerts is the central rebuild: it ORs the
 * five flag bytes of every stored alert within 804.672 m into one object. The save and unlock
 * paths call it with a fresh RadarAlertsBuilder query, while the replace and merge paths change
 * the next alert directly. Writes to the shared fields happen under this object's monitor.
 */
package com.dorneRa.lockouthelper;

import android.location.Location;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.builder.RadarAlertsBuilder;
import com.dorneRa.model.RadarAlertLockedDB;
import com.dorneRa.model.RadarAlertSTR;
import com.dorneRa.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class AlertManager {
    private static final String TAG = "AlertManager";
    private static final AlertManager instance = new AlertManager();

    private static boolean DEBUG_MODE_LOCKOUT = false;
    private static boolean isSameRadarAlert = true;

    public static AlertManager getInstance(){
        return instance;
    }

    /**
     * Merged alert for the current area; null when no stored alert is in range or the location is
     * unknown.
     */
    private RadarAlertLockedDB nextLockedAlert;
    private List<RadarAlertLockedDB> lockedAlerts = new ArrayList<>();
    private AlertManager(){
    }

    /** Merges all locked-out alerts within 0.5 miles of the current location into the next locked-out alert */
    public void initLockedoutAlerts(List<RadarAlertLockedDB> lockedAlerts) {
        // locked alerts are about 0.5 miles from the closest point
        Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();
        // The first alert in range becomes the accumulator and each later one ORs into it, so that
        // stored object itself changes; byte1 values 0x01 and 0x04 give 0x05.
        RadarAlertLockedDB nextLockAlert = null;

        // Without a location the next alert becomes null, but the list is still stored.
        if (currentLocation != null) {
            for (RadarAlertLockedDB locked : lockedAlerts) {
                float[] results = new float[3];

                Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), locked.latitude, locked.longitude, results);

                // 804.672 m is 0.5 × 1609.344 m per mile; distanceBetween writes the distance in
                // metres to results[0].
                if (results[0] <= 804.672F) // within 0.5 miles
                {
                    if (nextLockAlert == null) {
                        nextLockAlert = locked;
                    } else {
                        nextLockAlert.byte1 |= locked.byte1;
                        nextLockAlert.byte2 |= locked.byte2;
                        nextLockAlert.byte3 |= locked.byte3;
                        nextLockAlert.byte4 |= locked.byte4;
                        nextLockAlert.byte5 |= locked.byte5; 
                    }
                }
            }
        }
        // Both fields change under one lock, so a synchronized reader sees them updated together.
        synchronized (this) {
            this.lockedAlerts = lockedAlerts;
            nextLockedAlert = nextLockAlert;
        }
    }

    public synchronized RadarAlertLockedDB getNextLockedoutAlert() {
        return nextLockedAlert;
    }

    /**
     * Private overload taking a RadarAlertLockedDB; the public RadarAlertSTR overload below saves
     * a copy and then calls this one.
     */
    private synchronized void replaceNextLockedoutAlert(RadarAlertLockedDB locked) {
        nextLockedAlert = locked;
    }

    public void unlockLockedoutAlerts() {
        if(Logger.isDebug())
            Logger.i(TAG,"unlockLockedoutAlerts");

        Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();
        if (currentLocation != null) {
            RadarAlertsBuilder radarBuilder = new RadarAlertsBuilder();
            List<RadarAlertLockedDB> lockedAlerts = radarBuilder.getRadarAlertsLocked();
            synchronized (this) {
                for (RadarAlertLockedDB locked : lockedAlerts) {
                    float[] results = new float[3];

                    Location.distanceBetween(currentLocation.getLatitude(),
                            currentLocation.getLongitude(), locked.latitude,
                            locked.longitude, results);
                    // alerts will unlock at about 0.8 miles from closest
                    // approach, and they re-lock behind at up to 0.5 miles
                    if(Logger.isDebug())
                        Logger.e(TAG,
                            String.format("distance: %s", results[0]));
                    // 1287.4752 m is 0.8 × 1609.344 m, a wider radius than the 804.672 m used for
                    // merging.
                    if (results[0] <= 1287.4752F) // within 0.8 miles
                    {
                        // A failed delete is printed and the loop goes on with the remaining
                        // alerts.
                        try {
                            radarBuilder.deleteRadarAlertLocked(locked);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reloads from storage after the deletes; initLockedoutAlerts takes this same
                // monitor again, which Java allows because monitors are reentrant.
                initLockedoutAlerts(radarBuilder.getRadarAlertsLocked());
            }
        }
    }

    /**
     * Saves a copy as a locked alert and rebuilds from all stored ones, so the new alert is merged
     * with any others within 804.672 m rather than set alone.
     */
    public void convertToLockedoutAlert(RadarAlertSTR radarAlert) {
        RadarAlertLockedDB locked = new RadarAlertLockedDB();
        locked.latitude = radarAlert.latitude;
        locked.longitude = radarAlert.longitude;
        locked.byte1 = radarAlert.byte1;
        locked.byte2 = radarAlert.byte2;
        locked.byte3 = radarAlert.byte3;
        locked.byte4 = radarAlert.byte4;
        locked.byte5 = radarAlert.byte5;
        RadarAlertsBuilder radarBuilder = new RadarAlertsBuilder();
        radarBuilder.saveRadarAlertLocked(locked);
        initLockedoutAlerts(radarBuilder.getRadarAlertsLocked());
    }

    /**
     * Unlike convertToLockedoutAlert, the saved copy becomes the next alert directly, with no
     * merge and no distance check.
     */
    public void replaceNextLockedoutAlert(RadarAlertSTR radarAlert) {
        RadarAlertLockedDB locked = new RadarAlertLockedDB();
        locked.latitude = radarAlert.latitude;
        locked.longitude = radarAlert.longitude;
        locked.byte1 = radarAlert.byte1;
        locked.byte2 = radarAlert.byte2;
        locked.byte3 = radarAlert.byte3;
        locked.byte4 = radarAlert.byte4;
        locked.byte5 = radarAlert.byte5;
        RadarAlertsBuilder radarBuilder = new RadarAlertsBuilder();
        radarBuilder.saveRadarAlertLocked(locked);
        replaceNextLockedoutAlert(locked);
    }

    /**
     * ORs the radar bytes into both the given alert and the current next alert, but saves only the
     * given one; nextLockedAlert must be non-null. Passing the object from getNextLockedoutAlert
     * is harmless, since ORing the same bits twice changes nothing.
     */
    public void mergeWithLockedoutAlert(RadarAlertLockedDB nextLockAlert, RadarAlertSTR radarAlert)
    {
        synchronized (this)
        {
            nextLockAlert.byte1 |= radarAlert.byte1;
            nextLockAlert.byte2 |= radarAlert.byte2;
            nextLockAlert.byte3 |= radarAlert.byte3;
            nextLockAlert.byte4 |= radarAlert.byte4;
            nextLockAlert.byte5 |= radarAlert.byte5;

            nextLockedAlert.byte1 |= radarAlert.byte1;
            nextLockedAlert.byte2 |= radarAlert.byte2;
            nextLockedAlert.byte3 |= radarAlert.byte3;
            nextLockedAlert.byte4 |= radarAlert.byte4;
            nextLockedAlert.byte5 |= radarAlert.byte5;
            RadarAlertsBuilder radarBuilder = new RadarAlertsBuilder();
            radarBuilder.saveRadarAlertLocked(nextLockAlert);
        }
    }
}
