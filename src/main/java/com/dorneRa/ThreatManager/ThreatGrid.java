/*
 * Converts latitude/longitude to grid cell identifiers and back to bounds, and supplies distance
 * and proximity helpers. The grid is built from 1x1 degree regions numbered from zero at 180
 * degrees west and 85 degrees south, and each region may be split into density x density areas.
 * returnCurrentGAID asks TLTServerHelper for a region's density and picks region or area
 * resolution from it. regionBounds and areaBounds invert locationToRegion and locationToArea.
 */
package com.dorneRa.ThreatManager;

import android.location.Location;

import com.dorneRa.utils.Logger;

import java.util.ArrayList;

//This class used to get the Grid GridAreaObject Id for different location
public class ThreatGrid {

    // degrees to radians conversion factor.
    public static final double RADIANS_PER_DEGREE = 0.0174532;
    public static final int GRID_MAX_X_OFFSET = 180;
    public static final int GRID_MAX_Y_OFFSET = 85;// Full grid space from -180 to +180 degrees lon and from 85 to -85 lat

    public static GridCoordinate returnCurrentGAID(double lat, double lon) {
        GridCoordinate GAID;
        GAID = new GridCoordinate();
        GAID = ThreatGrid.locationToRegion(lat, lon);
        int density = TLTServerHelper.getInstance().getDensityOfRegion(GAID.region.x, GAID.region.y);

        // A density of 1 or below, including 0, falls back to a whole-region coordinate with
        // density 1 and area 0,0.
        if (density > 1) {
            GAID = ThreatGrid.locationToArea(lat, lon, density);
        }
        else {
            GAID = ThreatGrid.locationToRegion(lat, lon);
        }

        return GAID;
    }

    // Returns the distinct Grid Coordinates of the given locations

    public static ArrayList<GridCoordinate> returnGAIDsofMapBoundingBox(Location[] data) {
        GridCoordinate GAID;
        ArrayList<GridCoordinate> GAIDList = new ArrayList<>();

        for (int i = 0; i < data.length; i++) {
            GAID = returnCurrentGAID(data[i].getLatitude(), data[i].getLongitude());
            // contains relies on GridCoordinate.equals comparing all five values, so points in the
            // same cell add one entry, kept in order of first appearance.
            if (!GAIDList.contains(GAID)) {
                GAIDList.add(GAID);
            }
        }

        return GAIDList;
    }

    public static GridCoordinate locationToRegion(double latitude, double longitude) {
        GridCoordinate gridCoordinate = new GridCoordinate();

        // floor keeps negative coordinates in the right cell: longitude -0.3 floors to -1, giving
        // region x 179, not 180.
        gridCoordinate.region.x = (int) (GRID_MAX_X_OFFSET + Math.floor(longitude));
        gridCoordinate.region.y = (int) (GRID_MAX_Y_OFFSET + Math.floor(latitude));
        gridCoordinate.density = 1;
        gridCoordinate.area.x = 0;
        gridCoordinate.area.y = 0;

        return gridCoordinate;
    }

    public static GridCoordinate locationToArea(double latitude, double longitude, int density) {
        GridCoordinate gridCoordinate = new GridCoordinate();

        gridCoordinate.region.x = (int) (GRID_MAX_X_OFFSET + Math.floor(longitude));
        gridCoordinate.region.y = (int) (GRID_MAX_Y_OFFSET + Math.floor(latitude));
        gridCoordinate.density = density;

        double step = (double) 1 / (double) density;
        // Example: latitude 40.37 at density 4 gives step 0.25 and fraction 0.37, and 0.37/0.25 =
        // 1.48 truncates to area y 1.
        gridCoordinate.area.x = (int) ((longitude - Math.floor(longitude)) / step);
        gridCoordinate.area.y = (int) ((latitude - Math.floor(latitude)) / step);

        Logger.d("CurrentGAID", " X " + gridCoordinate.area.x + " y " + gridCoordinate.area.y);
        return gridCoordinate;
    }

    public static GridCoordinate boundsToArea(AreaBounds bounds) {
        // Density is recovered from the cell height, so a 0.25 degree tall area gives round(4.0) =
        // 4. The south-west corner is then located with that density.
        int density = (int) Math.round(1 / (bounds.north - bounds.south));
        GridCoordinate gridCoordinate = ThreatGrid.locationToArea(bounds.south, bounds.west, density);

        return gridCoordinate;
    }

    public static AreaBounds regionBounds(GridCoordinate gridCoordinate) {
        AreaBounds bounds = new AreaBounds();
        bounds.south = gridCoordinate.region.y - GRID_MAX_Y_OFFSET;
        bounds.west = gridCoordinate.region.x - GRID_MAX_X_OFFSET;
        bounds.north = bounds.south + 1;
        bounds.east = bounds.west + 1;

        return bounds;
    }

    public static AreaBounds areaBounds(GridCoordinate gridCoordinate) {
        AreaBounds bounds = new AreaBounds();
        double step = (double) 1 / (double) gridCoordinate.density;

        // Example: region y 125, area y 1 and density 4 give south = 40 + 0.25 = 40.25 and north
        // 40.5.
        bounds.south = (gridCoordinate.region.y - GRID_MAX_Y_OFFSET) + (step * gridCoordinate.area.y);
        bounds.west = (gridCoordinate.region.x - GRID_MAX_X_OFFSET) + (step * gridCoordinate.area.x);
        bounds.north = bounds.south + step;
        bounds.east = bounds.west + step;

        return bounds;

    }

    public static AreaBounds gpsBounds(double latitude, double longitude, double meters) {
        AreaBounds bounds = new AreaBounds();

        // K1 and K2 are kilometers per degree of latitude and longitude at this latitude, so D1
        // and D2 are half-spans in degrees. At the equator K1 is about 110.57, so 1000 m gives
        // about 0.00904 degrees each way. K2 shrinks toward zero near the poles, which widens the
        // east-west span sharply.
        double K1 = 111.132954 - (0.559822 * Math.cos(2.0 * (RADIANS_PER_DEGREE * latitude))) +
                (0.001175 * Math.cos(RADIANS_PER_DEGREE * latitude * 4.0));
        double K2 = 113.325 * Math.cos(RADIANS_PER_DEGREE * latitude);

        double D1 = (meters / 1000.0) / K1;
        double D2 = (meters / 1000.0) / K2;

        bounds.north = latitude + D1;
        bounds.east = longitude + D2;
        bounds.south = latitude - D1;
        bounds.west = longitude - D2;

        return bounds;
    }

    // Haversine distance in meters between two lat/lon points.
    public static double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        int earthRadius = 6378137;

        // Both deltas are already halved, so their squared sines are the haversine terms.
        double dLat = ((lat2 - lat1) * Math.PI / 180.0) / 2.0;
        double dLng = ((lng2 - lng1) * Math.PI / 180.0) / 2.0;

        double a = Math.sin(dLat) * Math.sin(dLat) + Math.cos(lat1 * Math.PI / 180.0) * Math.cos(lat2 * Math.PI / 180.0) * Math.sin(dLng) * Math.sin(dLng);
        double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double dist = earthRadius * c;
        return dist;
    }

    //this method will return a circular band according to the speed
    public static double getThreatBoundingbox(float speedMetersPerSecond) {
        double ThreatLocationTriggerRadius = 200f;
        // Example: 15 m/s is above 11.18 and at most 22.35, so 609.6 m is returned. A NaN speed
        // fails every comparison and keeps the initial 200.
        if (speedMetersPerSecond > 22.35) {
            ThreatLocationTriggerRadius = 1524.0;
        } else if (speedMetersPerSecond <= 22.35 && speedMetersPerSecond > 11.18) {
            ThreatLocationTriggerRadius = 609.6;
        } else if (speedMetersPerSecond <= 11.18) {
            ThreatLocationTriggerRadius = 304.8;
        }
        return ThreatLocationTriggerRadius;
    }

    // true when both the longitude and the latitude lie within 0.0005 degrees
    public static boolean isDuplicateLatLon(double lat_threat, double lon_threat, double lat, double lon) {
        // Each check rejects a difference above 0.0005 degrees; a difference of exactly 0.0005
        // still counts as a duplicate.
        if (lon_threat > lon + 0.0005 || lon_threat < lon - 0.0005) {
            return false;
        }
        if (lat > lat_threat + 0.0005 || lat < lat_threat - 0.0005) {
            return false;
        }

        return true;
    }
}
