/*
 * Fits the map camera to the active route on a background thread. It takes the car-finder route or
 * the static route from RoutingState and builds a bounding box from the user position, the
 * destination and every route point. publishProgress then moves the camera on the UI thread. The
 * four min/max fields carry the box from doInBackground to onProgressUpdate.
 */
package com.dorneRa.map.action;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.utils.Logger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public class CenterRouteOnMapAsyncTask extends AsyncTask<Void, Void, Void> {
  
  MapViewActivity mParentActivity;
  CobraApplication mainApp;
  
  /**
   * Bounding-box edges in degrees, filled only when both the user position and the destination are
   * known.
   */
  double maxLon;

  double minLon;

  double maxLat;

  double minLat;
  
  private final String TAG = "CenterRouteOnMapAsyncTask";

  public CenterRouteOnMapAsyncTask(MapViewActivity parentActivity) {
    mParentActivity = parentActivity;

    mainApp = (CobraApplication) CobraApplication.getAppContext();

  }

  @Override
  protected Void doInBackground(Void... arg0) {
    Logger.d(TAG, "doInBackground");
    Thread.currentThread().setName("Center Route On Map");
    
    
    //Changing the map center on screen.
    //Center = Halfway point between user and destination.
    //Zoom = Set zoom fit the route to screen.
    //This is accomplished by findind the max lat and lon values of the 
    //shown route and using those "corner" points.
    ArrayList<LatLng> routePoints = new ArrayList<LatLng>();
    LatLng destinationPosition = null;
    
   
    
    // The car-finder route wins: while a car is dropped, the static route is ignored even if one
    // exists.
    if (RoutingState.isCarFinderDropped()) {
      destinationPosition = RoutingState.getParkedCarLocation();
      routePoints.addAll(RoutingState.carFinderRouteGeoPointList);
    } else if (RoutingState.isStaticRouteAvailable()) {
      destinationPosition = RoutingState.createCustomDestinationGeoPoint();
      routePoints.addAll(RoutingState.staticRouteGeoPointList);

    }
    
    LatLng userPosition = RoutingState.currentUserPosition();

    // Without both endpoints no box is built and publishProgress is never called, so the camera
    // stays put.
    if(userPosition != null && destinationPosition != null){
    // Seed the box with the two endpoints, e.g. user latitude 10.0 and destination 12.0 give
    // minLat 10.0 and maxLat 12.0; route points can only widen it.
    if(userPosition.latitude > destinationPosition.latitude){
      maxLat = userPosition.latitude;
      minLat = destinationPosition.latitude;
    } else{
      maxLat = destinationPosition.latitude;
      minLat = userPosition.latitude;
    }
    
    if(userPosition.longitude > destinationPosition.longitude){
      maxLon = userPosition.longitude;
      minLon = destinationPosition.longitude;
    } else{
      maxLon = destinationPosition.longitude;
      minLon = userPosition.longitude;
    }
    
    //Run through all the points on the route to find the extremities.
    for (LatLng routePoint : routePoints) {
      double lon = routePoint.longitude;
      double lat = routePoint.latitude;
      // else-if is enough because minLon <= maxLon always holds here, so no value can lie beyond
      // both edges.
      if(lon > maxLon){
        maxLon = lon;
      } else if(lon < minLon){
        minLon = lon;
      }
      if(lat > maxLat){
        maxLat = lat;
      } else if(lat < minLat){
        minLat = lat;
      }      
    }
    publishProgress();
    
  }
    
    
    return null;
  }
  
  @Override
  protected void onProgressUpdate(Void... values) {
    if (Logger.isDebug()){
      Logger.d(TAG, "onProgressUpdate");
    }
    // Route state is read again on the UI thread; if neither route is active now, the camera is
    // left alone.
    if (RoutingState.isCarFinderDropped() || RoutingState.isStaticRouteAvailable()) {
      
      MapViewActivity.setFollowMeMode(false);
      
      LatLngBounds bounds = new LatLngBounds(new LatLng(minLat, minLon), new LatLng (maxLat, maxLon));
      // newLatLngBounds with 40 pixels of padding sets both center and zoom so the whole box fits,
      // and it needs the map to be laid out already.
      MapViewActivity.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40));
    }
    if (RoutingState.isStaticRouteAvailable()) {

      LayoutInflater inflater = mParentActivity.getLayoutInflater();
      View showingDirectionsToView = inflater.inflate(R.layout.showing_directions_to, null);
      final TextView showingDirectionsToTextView = (TextView) showingDirectionsToView.findViewById(R.id.tvShowingDirectionsToAddress);

      // Two lines of text: the localized label followed by " : ", then the static destination
      // address.
      showingDirectionsToTextView.setText(String.format("%s\n%s",mParentActivity.getString(R.string.SHOWING_DIRECTIONS_TO) + " : ", RoutingState.mStaticRouteDestinationAddress));

    }
  }

}
