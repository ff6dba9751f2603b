/*
 * Stand-in for com.google.android.gms.location.places.Place (Google Play services places): a place
 * the user picked.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    String getId();

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
