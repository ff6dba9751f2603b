/*
 * Fetches routes in the background and stores them in RoutingState. addRouteToQueue picks the
 * wanted route from RoutingState, broadcasts a start or failure message, and puts a Route in the
 * one-slot RouteQueue. RouteDrawTask, run by open and stopped by close, polls that queue and
 * fetches each path with NavigationPath. It replaces the matching RoutingState list, broadcasts
 * success, then calls the subclass's onDrawComplete on the UI thread. The static helpers manage
 * one shared wait dialog.
 */
package com.dorneRa.map.mapdata;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.map.dialogs.GettingDirectionsWaitDialog;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.NetworkHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public abstract class RouteDraw {
  private RouteQueue mRouteQueue ;
  private RouteDrawTask mRouteDrawTask;
  private final static String TAG = "RouteDraw";
  CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
  /**
   * Static, so every RouteDraw shares one wait dialog; showing a new one hides the previous one
   * first.
   */
  private static Dialog gettingDirectionsDialog = null;

  

  public RouteDraw(Context context) {
    mRouteQueue = new RouteQueue();
    mRouteDrawTask = new RouteDrawTask();
  }

  public abstract void onDrawComplete();
  
  public static void showGettingDirectionsDialog(MapViewActivity parentActivity) {
    // The dialog is shown only while MapViewActivity.isMapOnScreen is true; otherwise nothing
    // happens.
    if (MapViewActivity.isMapOnScreen.get()) {
      hideGettingDirectionsDialog();

      try {
        gettingDirectionsDialog = new GettingDirectionsWaitDialog(parentActivity);
        gettingDirectionsDialog.getWindow().setGravity(Gravity.CENTER);
        gettingDirectionsDialog.show();
      } catch (Exception e) {
        Logger.w(TAG, "Error type:" + e.toString());
      }
    }

  }


  public static void hideGettingDirectionsDialog() {
    if(gettingDirectionsDialog != null){
      try {
        gettingDirectionsDialog.dismiss();
        gettingDirectionsDialog = null;
      } catch (Exception e) {
        Logger.w(TAG, "Error type:" + e.toString());
      }
    }
  }

  public void open() {
    // The thread pool keeps this endless loop from blocking tasks run on the default serial
    // executor; an AsyncTask can execute only once, so open works once per RouteDraw.
    mRouteDrawTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
  }
  
  public void close() {
    // Cancelling makes isCancelled true, which ends the polling loop.
    mRouteDrawTask.cancel(true);
  }
  
  private class RouteDrawTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "RouteDrawTask";

    @Override
    protected Void doInBackground(Void... param) {
      Logger.d("AsyncTask", "RouteDrawTask");
      Thread.currentThread().setName("RouteDrawTask");
      
      if (Logger.isDebug()){
        Logger.d(TAG, "doInBackground");
      }
      
      List<LatLng> leg = null;
      Route route = null;
      
      // Polls until close() cancels the task; getRoute returns null instead of waiting when the
      // queue is empty, so the loop checks again right away.
      while(!isCancelled()){
        route = mRouteQueue.getRoute();
        if (route != null){
          Logger.d(TAG, "We have a route! " + route.getStartLocation().toString() + " to " + route.getStopLocation().toString());
          // Car-finder routes are walking and the rest are driving, hence the negated flag.
          leg = NavigationPath.getFromLocation(route.getStartLocation(), route.getStopLocation(), !route.mIsCarFinderWalkingRoute);
          
          if (Logger.isDebug()){
            Logger.d(TAG, "Have a route (actually a leg) of size " + leg.size());
          }
          
          
          if(route.mIsCarFinderWalkingRoute){
            // The list is locked while it is cleared and refilled, so code that locks the same
            // list never sees a half-filled route.
            synchronized(RoutingState.carFinderRouteGeoPointList){
              RoutingState.carFinderRouteGeoPointList.clear();
              RoutingState.carFinderRouteGeoPointList.addAll(leg);
            }
          } else {
            synchronized(RoutingState.staticRouteGeoPointList){
              RoutingState.staticRouteGeoPointList.clear();
              RoutingState.staticRouteGeoPointList.addAll(leg);
            }
          }
          Intent intent = null;
          intent = new Intent(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_SUCCESS.name());
          // Success is broadcast even for an empty leg, which is what NavigationPath returns on a
          // network or parse failure.
          LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);
          
          // Switches to the UI thread, where onProgressUpdate calls onDrawComplete.
          publishProgress();
        }
      }
      Logger.d("RouteDrawTask", "RouteDrawTask Completed");

      return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onProgressUpdate(Void... progress) {
      if (Logger.isDebug()){
        Logger.d(TAG, "onProgressUpdate");
      }
      onDrawComplete();
    }
    
  }

  public void addRouteToQueue() {
    Logger.d(TAG, "addRouteToQueue");
    
    Intent intent = new Intent();
    // When offline, nothing is broadcast or queued.
    if(NetworkHelper.isOnline()){
      intent = new Intent(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_STARTED.name());
      LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);
      if (RoutingState.isCarFinderDropped()) {
        if(RoutingState.currentUserPosition() != null){
          Logger.i(TAG, "User map location: " + RoutingState.currentUserPosition().toString());
        } else {
          Logger.i(TAG, "User location unknown");
        }
        // A car route needs both the car and the user position; if either is missing, a failure is
        // broadcast instead.
        if(RoutingState.isCarLocationAvailable() && RoutingState.currentUserPosition() != null){
          Logger.i(TAG, "Car map location:" + RoutingState.getParkedCarLocation().toString());
          Route route = new Route(RoutingState.currentUserPosition(), RoutingState.getParkedCarLocation(), true);
          mRouteQueue.addRoute(route);
        } else {
          Logger.i(TAG, "No car route available - clear getting directions dialog");
          intent = null;
          intent = new Intent(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_FAILED.name());
          // Error type 3 means no car route; 5 below means no destination of any kind.
          intent.putExtra("error_type", 3);
          LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);
        }
      } else if (RoutingState.isStaticRouteAvailable()) {
          // If the user position or the destination is missing, nothing is queued and no failure
          // is broadcast, unlike the car branch.
          if (RoutingState.createCustomDestinationGeoPoint() != null && RoutingState.currentUserPosition() != null) {
            Route route = new Route(RoutingState.currentUserPosition(), RoutingState.createCustomDestinationGeoPoint(), false);
            mRouteQueue.addRoute(route);
          }
      } else {
        Logger.i(TAG, "No static route available - clear getting directions dialog.");
        intent = null;
        intent = new Intent(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_FAILED.name());
        intent.putExtra("error_type", 5);
        LocalBroadcastManager.getInstance(mainApp).sendBroadcast(intent);
      }
    }
    
  }
}
