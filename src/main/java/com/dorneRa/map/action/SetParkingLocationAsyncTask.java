/*
 * Records a parked car: doInBackground stores the position in RoutingState off the main thread,
 * then publishProgress lets onProgressUpdate add the car marker on the UI thread.
 */
package com.dorneRa.map.action;

import android.os.AsyncTask;

import com.dorneRa.map.MapViewActivity;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.utils.Logger;
import com.google.android.gms.maps.model.LatLng;

public class SetParkingLocationAsyncTask extends AsyncTask<Void, Void, Void> {

  private LatLng carLocation;
  private MapViewActivity mapViewActivity;
  private final String TAG = "SetParkingLocationAsyncTask (PFG)";
  public SetParkingLocationAsyncTask(double latitude, double longitude, MapViewActivity mapViewActivity) {
    this.carLocation = new LatLng(latitude, longitude);
    this.mapViewActivity = mapViewActivity;
  }

  @Override
  protected Void doInBackground(Void... arg0) {
    Logger.d(TAG, "doInBackground");
    RoutingState.setParkedCarLocation(carLocation);
    
    if(Logger.isDebug()){
      Logger.d(TAG, "Parked car address is " + RoutingState.mParkedCarLocationAddress);
    }
    
    // The marker goes through onProgressUpdate because map views may only be touched on the UI
    // thread.
    publishProgress();
    return null;
  }
  
  @Override
  protected void onProgressUpdate(Void... values) {
    mapViewActivity.addCarFinderMarker(carLocation);
  }

}
