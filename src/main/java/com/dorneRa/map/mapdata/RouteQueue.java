/*
 * A one-slot mailbox from addRouteToQueue to RouteDrawTask: a new Route replaces any pending one,
 * so only the latest request is fetched.
 */
package com.dorneRa.map.mapdata;

import com.dorneRa.utils.Logger;

import java.util.concurrent.LinkedBlockingQueue;

public class RouteQueue {
  
  private LinkedBlockingQueue<Route> mRouteQueue;
  private final static String TAG = "RouteQueue";
  
  public RouteQueue(){
    mRouteQueue = new LinkedBlockingQueue<Route>(1);
  }
  
  public void addRoute(Route route){
    
    try {
      // Clearing first frees the single slot; if another thread fills it in between, add throws
      // and the new route is dropped.
      mRouteQueue.clear();
      mRouteQueue.add(route);
      Logger.d(TAG,"Add Route");
    } catch (IllegalStateException ex) {
      Logger.d(TAG,"Failed to replace");
    }
  }
  
  public Route getRoute(){
    
    Route newRoute = null;
    
    try {
      // The size check keeps take from blocking, so an empty queue returns null at once.
      if (mRouteQueue.size() != 0) {
        newRoute = mRouteQueue.take();
        Logger.d(TAG,"New Route");
      }
    } catch (Exception ex) {
        Logger.d(TAG,"Failed to get the route");
    }
    
    return newRoute;
  }
}
