/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Play services maps).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Move() {
            public CameraPosition apply(GoogleMap map) {
                return cameraPosition;
            }
        });
    }

    /**
     * Centres the bounds with the largest zoom that shows them whole inside the view less padding
     * on each side, with bearing and tilt 0. As in Play services the map view must have been laid
     * out.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            public CameraPosition apply(GoogleMap map) {
                int width = map.mapView.getWidth();
                int height = map.mapView.getHeight();
                if (width == 0 || height == 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                            + "Most likely, layout has not yet occured for the map view.");
                }
                double east = bounds.northeast.longitude;
                if (east < bounds.southwest.longitude) {
                    east += 360.0;
                }
                // World coordinates at zoom 0, where the world is one unit wide.
                double x0 = Projection.worldX(bounds.southwest.longitude);
                double x1 = Projection.worldX(east);
                double y0 = Projection.worldY(bounds.northeast.latitude);
                double y1 = Projection.worldY(bounds.southwest.latitude);
                double worldSize = Projection.TILE_DP * map.mapView.getResources().getDisplayMetrics().density;
                double availableWidth = Math.max(1, width - 2 * padding);
                double availableHeight = Math.max(1, height - 2 * padding);
                double zoomX = x1 > x0 ? log2(availableWidth / ((x1 - x0) * worldSize)) : GoogleMap.MAX_ZOOM;
                double zoomY = y1 > y0 ? log2(availableHeight / ((y1 - y0) * worldSize)) : GoogleMap.MAX_ZOOM;
                LatLng center = new LatLng(Projection.latitude((y0 + y1) / 2), Projection.longitude((x0 + x1) / 2));
                return new CameraPosition(center, (float) Math.min(zoomX, zoomY), 0, 0);
            }
        });
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
