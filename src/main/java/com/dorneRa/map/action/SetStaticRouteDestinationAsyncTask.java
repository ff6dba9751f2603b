/*
 * Switches routing to a new static destination off the main thread, updating RoutingState and then
 * queueing a route fetch on the shared RouteDraw.
 */
package com.dorneRa.map.action;

import android.os.AsyncTask;

import com.dorneRa.map.MapViewActivity;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.utils.Logger;
import com.google.android.gms.maps.model.LatLng;

public class SetStaticRouteDestinationAsyncTask extends AsyncTask<Void, Void, Void> {

  private LatLng mNewLocation;
  private final String TAG = "SetStaticRouteDestinationAsyncTask";

  public SetStaticRouteDestinationAsyncTask(LatLng newLocation) {
    Logger.d(TAG, "SetStaticRouteDestinationAsyncTask");
    mNewLocation = newLocation;
  }

  @Override
  protected Void doInBackground(Void... args) {
    Logger.i(TAG, "doInBackground");
    Thread.currentThread().setName("SetStaticRouteDestinationAsyncTask");

    RoutingState.enableStaticRoute();

    // addRouteToQueue checks the car-finder state before the static route, so that state must be
    // updated before the request is queued.
    RoutingState.setCarFinderMarkerDropped(false);
    RoutingState.onStaticRouteDestinationChanged(mNewLocation);

    /*
     * Get the human readable address of the static route destination.
     */
    RoutingState.getStaticRouteDestinationAddress();

    // Runs last so addRouteToQueue sees the updated static-route state.
    MapViewActivity.mRouteDraw.addRouteToQueue();

    return null;
  }

}
