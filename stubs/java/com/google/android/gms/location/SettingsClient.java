/*
 * Stand-in for com.google.android.gms.location.SettingsClient (Google Play services location).
 * There is no Play services settings dialog to offer here, so every check answers that the
 * device's settings satisfy the request.
 */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    SettingsClient(Context context) {
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        return Tasks.<LocationSettingsResponse>forResult(new LocationSettingsResponse());
    }
}
