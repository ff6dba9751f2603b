/*
 * Copies an Android Location, or creates one from a provider string, but getSpeed always returns
 * 15 whatever speed the location holds.
 */
package com.dorneRa.GPS;

import android.location.Location;

public class LocationExtension extends Location {

    public LocationExtension (final Location location) {
        super(location);
    }

    public LocationExtension (final String string) {
        super(string);
    }

    @Override
    public float getSpeed() {
        return 15f;
    }
}
