/*
 * Reads, saves and deletes RadarAlertLockedDB records in the db4o store reached through DbService,
 * and can narrow them to the ones near the device's current position from CobraLocationManager.
 * Every public method is an independent call on the one DbService instance the builder holds, so
 * no call order is needed. loadDb has an empty body.
 */
package com.dorneRa.builder;

import android.location.Location;

import com.db4o.ObjectContainer;
import com.db4o.query.Predicate;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.db.DbService;
import com.dorneRa.model.RadarAlertLockedDB;

import java.util.ArrayList;
import java.util.List;

public class RadarAlertsBuilder implements IDbBuilder {
    /**
     * Half-width in degrees of the square search box around the current position; at latitude 40.0
     * the accepted latitudes run from 39.992 to 40.008, and longitudes get the same offset.
     */
    private static final double LOCATION_OFFSET = 0.008D;
    DbService _dbService = new DbService();
    private static final long millisInMonth = 2592000000L;

    public RadarAlertsBuilder() {

    }

    public List<RadarAlertLockedDB> getRadarAlertsLockedAll() {
        return _dbService.Get(RadarAlertLockedDB.class);
    }

    //Filter out radar alerts that lie outside a small lat/long box around the current location
    public List<RadarAlertLockedDB> getRadarAlertsLocked() {
        // With no location fix yet, an empty list is returned and the store is not queried at all.
        final Location cl = CobraLocationManager.getInstance().getCurrentLocation();
        if (cl == null) {
           return  new ArrayList<RadarAlertLockedDB>();
        } else
            return _dbService.ObjectContainer().query(new Predicate<RadarAlertLockedDB>() {
                private static final long serialVersionUID = -4409181857498317103L;

                public boolean match(RadarAlertLockedDB radar) {
                    // All four bounds are inclusive, so an alert exactly on an edge of the box
                    // still matches.
                    return (radar.latitude >= cl.getLatitude() - LOCATION_OFFSET
                            && radar.latitude <= cl.getLatitude() + LOCATION_OFFSET
                            && radar.longitude >= cl.getLongitude() - LOCATION_OFFSET
                            && radar.longitude <= cl.getLongitude() + LOCATION_OFFSET);

                }
            });
    }

    public void saveRadarAlertLocked(RadarAlertLockedDB radarAlertLockedDB) {
        try {
            // A failed save is only printed, so callers get no sign that the record was not
            // stored.
            _dbService.Save(radarAlertLockedDB);
        } catch (Exception ex) {ex.printStackTrace();}

    }

    public void deleteRadarAlertsLocked() {
        _dbService.Delete(RadarAlertLockedDB.class);
    }

    public void deleteRadarAlertLocked(RadarAlertLockedDB radarAlertLockedDB) {
        // Deletes this one stored object and commits at once, so the removal is persisted before
        // the method returns.
        ObjectContainer container = _dbService.ObjectContainer();
        container.delete(radarAlertLockedDB);
        container.commit();
    }

    public void loadDb() {

    }

}
