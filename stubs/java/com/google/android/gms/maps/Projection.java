/*
 * Stand-in for com.google.android.gms.maps.Projection (Google Play services maps): converts
 * between the map view's pixels and the earth under the camera, with the Web Mercator projection
 * the map is drawn in (the world is 256 dp wide at zoom 0, doubling with each zoom level). The
 * camera's bearing turns the view about its centre; its tilt is not taken into account.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final double TILE_DP = 256.0;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    /** The world's width in pixels at the camera's zoom. */
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        worldSize = TILE_DP * density * Math.pow(2, camera.zoom);
    }

    /** x of a longitude in a world one unit wide, 0 at 180 degrees west. */
    static double worldX(double longitude) {
        return longitude / 360.0 + 0.5;
    }

    /** y of a latitude in a world one unit high, 0 at the north edge. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double worldX) {
        return (worldX - 0.5) * 360.0;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - worldY) * 2 * Math.PI)) - Math.PI / 2);
    }

    public LatLng fromScreenLocation(Point point) {
        double dx = point.x - width / 2.0;
        double dy = point.y - height / 2.0;
        double theta = Math.toRadians(camera.bearing);
        double wx = dx * Math.cos(theta) - dy * Math.sin(theta);
        double wy = dx * Math.sin(theta) + dy * Math.cos(theta);
        return new LatLng(latitude(worldY(camera.target.latitude) + wy / worldSize),
                longitude(worldX(camera.target.longitude) + wx / worldSize));
    }

    public Point toScreenLocation(LatLng location) {
        double wx = worldX(location.longitude) - worldX(camera.target.longitude);
        if (wx > 0.5) {
            wx -= 1;
        } else if (wx < -0.5) {
            wx += 1;
        }
        wx *= worldSize;
        double wy = (worldY(location.latitude) - worldY(camera.target.latitude)) * worldSize;
        double theta = Math.toRadians(camera.bearing);
        double dx = wx * Math.cos(theta) + wy * Math.sin(theta);
        double dy = -wx * Math.sin(theta) + wy * Math.cos(theta);
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng[] corners = {nearLeft, nearRight, farLeft, farRight};
        double south = 90, north = -90;
        for (LatLng corner : corners) {
            south = Math.min(south, corner.latitude);
            north = Math.max(north, corner.latitude);
        }
        // The corners' longitudes measured eastward from the camera target, in (-180, 180].
        double west = 180, east = -180;
        for (LatLng corner : corners) {
            double offset = corner.longitude - camera.target.longitude;
            offset -= 360.0 * Math.floor((offset + 180.0) / 360.0);
            west = Math.min(west, offset);
            east = Math.max(east, offset);
        }
        LatLngBounds bounds;
        if (width / worldSize >= 1.0 || east - west >= 360.0) {
            bounds = new LatLngBounds(new LatLng(south, -180), new LatLng(north, 180));
        } else {
            bounds = new LatLngBounds(new LatLng(south, camera.target.longitude + west),
                    new LatLng(north, camera.target.longitude + east));
        }
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
