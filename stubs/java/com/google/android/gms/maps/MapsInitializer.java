/*
 * Stand-in for com.google.android.gms.maps.MapsInitializer (Google Play services maps): the maps
 * stand-in needs no initializing, so it always succeeds.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
