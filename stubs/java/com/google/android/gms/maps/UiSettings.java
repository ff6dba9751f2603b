/*
 * Stand-in for com.google.android.gms.maps.UiSettings (Google Play services maps): which map
 * controls and gestures are on.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControlsEnabled = true;
    boolean myLocationButtonEnabled = true;
    boolean compassEnabled = true;
    boolean rotateGesturesEnabled = true;
    boolean tiltGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }
}
