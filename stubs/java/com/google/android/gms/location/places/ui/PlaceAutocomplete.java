/*
 * Stand-in for com.google.android.gms.location.places.ui.PlaceAutocomplete (Google Play services
 * places). The Play services search screen is absent: the intent it builds carries the picker's
 * action and only an activity answering that action (none in the app; a test or host harness
 * handing back a result) can pick a place. The result intent carries the place in the extras
 * "place_id", "place_name", "place_address" (strings), "place_latitude" and "place_longitude"
 * (doubles); a RESULT_ERROR result may carry "status_code" (int) and "status_message" (string).
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    static final String ACTION = "com.google.android.gms.location.places.ui.PICK_PLACE";

    public static Place getPlace(Context context, Intent intent) {
        final String id = intent.getStringExtra("place_id");
        final String name = intent.getStringExtra("place_name");
        final String address = intent.getStringExtra("place_address");
        final LatLng latLng = new LatLng(intent.getDoubleExtra("place_latitude", 0),
                intent.getDoubleExtra("place_longitude", 0));
        return new Place() {
            public String getId() {
                return id;
            }

            public CharSequence getName() {
                return name;
            }

            public CharSequence getAddress() {
                return address;
            }

            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent.getIntExtra("status_code", 13), intent.getStringExtra("status_message"), null);
    }

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION).putExtra("mode", mode);
        }
    }
}
