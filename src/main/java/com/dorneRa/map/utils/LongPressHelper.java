/*
 * Holds process-wide flags for a map long-press menu and checks the distance between the device
 * position and a map point. Constructing a helper resets most of the static flags and marks the
 * info window as showing. The three distance methods call Location.distanceBetween, which writes
 * meters into the first slot of a one-element float array, and compare that value against fixed
 * five-mile and fifty-mile thresholds.
 */
package com.dorneRa.map.utils;

import android.location.Location;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.map.mapdata.RoutingState;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.concurrent.atomic.AtomicBoolean;

public class LongPressHelper {
    private static final String TAG = "ContextualMenuLongPressDialog (PFG)";
    /**
     * Five miles at 1609.344 meters per mile; the fifty-mile value below is ten times this.
     */
    private static final double FIVEMILESINMETERS   = 8046.72;
    private static final double FIFTYMILESINMETERS   = 80467.20000000001;
    public static AtomicBoolean isInfoWindowShowing = new AtomicBoolean(false);
    public static AtomicBoolean btnSetParkingClicked = new AtomicBoolean(false);
    public static AtomicBoolean btnRemoveParkingClicked = new AtomicBoolean(false);
    public static AtomicBoolean btnReportLivePoliceClicked = new AtomicBoolean(false);
    public static AtomicBoolean btnDirectionsToHereClicked = new AtomicBoolean(false);
    public static AtomicBoolean btnStartSimulationClicked = new AtomicBoolean(false);

    private MapViewActivity mParentActivity;

    /**
     * btnRemoveParkingClicked is not reset here, so it keeps its value across helper instances.
     */
    public LongPressHelper(MapViewActivity parentActivity) {
        mParentActivity = parentActivity;
        btnSetParkingClicked.set(false);
        btnReportLivePoliceClicked.set(false);
        btnDirectionsToHereClicked.set(false);
        btnStartSimulationClicked.set(false);
        isInfoWindowShowing.set(true);
    }

    /**
     * True only when the camera target is more than 50 miles from the current fix. With no fix,
     * the field access on the null position throws, the empty catch swallows it, and the result is
     * false.
     */
    public static boolean newLocationIsFarAway(CameraPosition position) {
        boolean newLocationIsFarAway = false;
        try{
            float[] distance = new float[1];
            Location.distanceBetween(RoutingState.currentUserPosition().latitude, RoutingState.currentUserPosition().longitude, position.target.latitude, position.target.longitude, distance);
            if (distance[0] > FIFTYMILESINMETERS) {
                newLocationIsFarAway = true;
            }
        }catch(Exception e){
        }
        return newLocationIsFarAway;
    }

    /**
     * Returns true when the marker is within five miles, inclusive: 3000 m gives true and 9000 m
     * gives false. With no fix the distance stays 0, which also gives true.
     */
    public static boolean newThreatIsFarAway(Marker marker) {
        float[] distance = new float[1];
        boolean newThreatIsFarAway = false;
        if(RoutingState.currentUserPosition() != null){
            Location.distanceBetween(RoutingState.currentUserPosition().latitude, RoutingState.currentUserPosition().longitude, marker.getPosition().latitude, marker.getPosition().longitude, distance);
        }
        if (distance[0] <= FIVEMILESINMETERS) {
            newThreatIsFarAway = true;
        }
        return newThreatIsFarAway;
    }
    /**
     * Applies the same five-mile test to raw coordinates. The null check uses currentUserPosition,
     * while the distance comes from a Location fetched separately from the same location manager.
     */
    public static boolean newThreatIsFarAwayAlertHistory(double latitude, double longitude) {
        float[] distance = new float[1];
        boolean newThreatIsFarAway = false;
        Location currentLoc = CobraLocationManager.getInstance().getCurrentLocation();

        if(RoutingState.currentUserPosition() != null){
            Location.distanceBetween(currentLoc.getLatitude(), currentLoc.getLongitude(), latitude, longitude, distance);
        }
        if (distance[0] <= FIVEMILESINMETERS) {
            newThreatIsFarAway = true;
        }
        return newThreatIsFarAway;
    }
}
