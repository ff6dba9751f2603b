/*
 * Stand-in for com.google.android.gms.maps.model.MapStyleOptions (Google Play services maps): a
 * map style as its JSON text.
 */
package com.google.android.gms.maps.model;

public final class MapStyleOptions {
    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    /** The style's JSON text, read by the GoogleMap stand-in. */
    public String getJson() {
        return json;
    }
}
