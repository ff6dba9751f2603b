/*
 * Stand-in for com.google.android.gms.maps.model.Polygon (Google Play services maps): a filled
 * shape on the map.
 */
package com.google.android.gms.maps.model;

public final class Polygon {
    private final MapObjectHost host;

    Polygon(MapObjectHost host) {
        this.host = host;
    }

    public void remove() {
        host.remove(this);
    }
}
