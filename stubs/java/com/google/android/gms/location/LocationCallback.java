/*
 * Stand-in for com.google.android.gms.location.LocationCallback (Google Play services location):
 * receives the fused location client's results.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
