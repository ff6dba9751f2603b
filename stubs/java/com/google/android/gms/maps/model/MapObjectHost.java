/*
 * Part of the stand-in for Google Play services maps (no such type in Play services): how a
 * marker, polyline, ground overlay or polygon reaches the GoogleMap stand-in that holds it.
 */
package com.google.android.gms.maps.model;

public interface MapObjectHost {
    void remove(Object mapObject);

    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);

    boolean isInfoWindowShown(Marker marker);
}
