/*
 * Stand-in for com.google.android.gms.maps.model.Polyline (Google Play services maps): a line on
 * the map, made by GoogleMap.addPolyline.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final MapObjectHost host;
    private final String id;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean geodesic;

    /** Made by the GoogleMap stand-in, which is the host. */
    public Polyline(MapObjectHost host, String id, PolylineOptions options) {
        this.host = host;
        this.id = id;
        points = new ArrayList<LatLng>(options.points);
        width = options.width;
        color = options.color;
        geodesic = options.geodesic;
    }

    public void remove() {
        host.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

}
