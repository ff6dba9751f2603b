/*
 * A routing request passed through RouteQueue; when the flag is true, RouteDraw fetches a walking
 * route into the car-finder list, otherwise a driving route into the static list.
 */
package com.dorneRa.map.mapdata;

import com.google.android.gms.maps.model.LatLng;

public class Route {
  private LatLng mStartLocation;
  private LatLng mStopLocation;
  public boolean mIsCarFinderWalkingRoute;
  
  public Route(LatLng start, LatLng stop, boolean isCarFinderWalkingRoute){
    mStartLocation = start;
    mStopLocation = stop;
    mIsCarFinderWalkingRoute = isCarFinderWalkingRoute;
  }
  
  public LatLng getStartLocation(){
    return mStartLocation;
  }
  
  public LatLng getStopLocation(){
    return mStopLocation;
  }
  
}
