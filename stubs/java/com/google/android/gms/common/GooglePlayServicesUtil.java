/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services): the
 * stand-ins in stubs/ take the place of Play services, so they are always available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Play services offers a dialog only for an error the user can resolve by installing or
     * updating Play services; the stand-ins never need one, so there is none.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
