/*
 * Stand-in for com.google.android.gms.maps.model.GroundOverlay (Google Play services maps): an
 * image laid on the map, made by GoogleMap.addGroundOverlay.
 */
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private final MapObjectHost host;
    private final String id;
    private final BitmapDescriptor image;
    private final LatLngBounds bounds;

    /** Made by the GoogleMap stand-in, which is the host. */
    public GroundOverlay(MapObjectHost host, String id, GroundOverlayOptions options) {
        if (options.image == null || options.bounds == null) {
            throw new IllegalStateException("Options doesn't specify an image and a position");
        }
        this.host = host;
        this.id = id;
        image = options.image;
        bounds = options.bounds;
    }

    public void remove() {
        host.remove(this);
    }

    public LatLngBounds getBounds() {
        return bounds;
    }
}
