/*
 * Stand-in for com.google.android.gms.maps.GoogleMapOptions (Google Play services maps): the
 * settings a MapView starts with.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {
    CameraPosition camera;

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }
}
