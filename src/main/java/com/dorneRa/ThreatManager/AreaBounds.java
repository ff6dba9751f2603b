/*
 * Holds a latitude/longitude rectangle in decimal degrees as four public fields and derives sizes,
 * corners and a center from them. Degree sizes are plain differences. Meter sizes use
 * Location.distanceBetween through the center, and the center comes from a LatLngBounds built from
 * the south-west and north-east corners. Every field starts at zero, so init or direct assignment
 * must set them first.
 */
package com.dorneRa.ThreatManager;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Class representing rectangular bounds of a grid area.
 */
public class AreaBounds {

    // Bound coordinates in decimal degrees
    public double north = 0;
    public double east = 0;
    public double south = 0;
    public double west = 0;

	public AreaBounds() { }

    // Set the bounds when the decimal degree bound
    // coordinates are known
    public void init(double re_north, double re_east, double re_south, double re_west) {
    	north = re_north;
    	east = re_east;
    	south = re_south;
    	west = re_west;
    	return ;
    }
    
    public double getWidthInDegrees() { return(east - west); }
    public double getHeightInDegrees() { return(north - south); }

    // Width and height in meters, measured through the center of the bounds.
    public float getWidthInMeters() {
    	float[] result1 = new float[1] ;
    	// The distance is measured along the center latitude, so away from the equator the width
    	// is the one at mid-height, not at either edge.
    	Location.distanceBetween(getCenter().latitude, east, getCenter().latitude, west, result1);
    	return result1[0] ;
    }
    public float getHeightInMeters() {
    	float[] result1 = new float[1] ;
    	Location.distanceBetween(north, getCenter().longitude, south, getCenter().longitude, result1);
    	return result1[0];
    }
    
    public LatLngBounds getLatLngBounds() {
	    // LatLngBounds takes the south-west corner first and rejects a south latitude above the
	    // north one.
	    LatLngBounds newBounds = new LatLngBounds(getSouthWestCorner(), getNorthEastCorner());
        return newBounds;
    }
    
    public LatLng getSouthWestCorner() {
    	LatLng southWest = new LatLng(south, west);
    	return southWest;
    }
    
    public LatLng getNorthEastCorner() {
    	LatLng northEast = new LatLng(north, east);
    	return northEast;
    }
    
    public LatLng getNorthWestCorner() {
    	LatLng nortWest = new LatLng(north, west);
    	return nortWest;
    }
    
    public LatLng getCenter() {
        LatLng newCenter = getLatLngBounds().getCenter();
        return newCenter;
    }
}
