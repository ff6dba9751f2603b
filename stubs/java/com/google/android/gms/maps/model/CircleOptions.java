/*
 * Stand-in for com.google.android.gms.maps.model.CircleOptions (Google Play services maps): the
 * settings of a circle to add.
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {
}
