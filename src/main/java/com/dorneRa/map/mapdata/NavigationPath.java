/*
 * Fetches a route from the Google Directions web service and turns it into map points.
 * getFromLocation reads the Maps API key from the manifest metadata, builds a driving or walking
 * request, runs a blocking HTTP GET, and uses decodePolylines to decode every step of the first
 * leg of the first route. The leg's distance and duration go into a static map that
 * getDistanceAndTimeForRoute returns to all callers.
 */
package com.dorneRa.map.mapdata;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.NetworkHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationPath {

  private final static String TAG = "NavigationPath";
  static Map<String, JSONObject> map = new HashMap<String, JSONObject>();
  private static CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

  public static List<LatLng> getFromLocation(LatLng startPoint, LatLng endPoint, boolean transportationModeIsDriving) {
    Logger.d(TAG, "getFromLocation");

    List<LatLng> geoPoints = new ArrayList<LatLng>();
    String url = null;
    String response = null;

    // A null startPoint skips the request and returns an empty list.
    if (startPoint != null) {

      String map_api_key = "";
      try {
        ApplicationInfo info = mainApp.getPackageManager().getApplicationInfo(mainApp.getPackageName(),
            PackageManager.GET_META_DATA);

        map_api_key = info.metaData.getString("com.google.android.geo.API_KEY");

      } catch (Exception e) {
        // The toast is posted to the main looper so it can show even when this runs on a worker
        // thread such as RouteDrawTask; the request still goes out with an empty key.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

          @Override
          public void run() {

            Toast.makeText(CobraApplication.getAppContext(),
                CobraApplication.getAppContext().getResources().getString(R.string.google_api_key), Toast.LENGTH_LONG)
                .show();

          }
        });
        Logger.d(TAG, "Exception in getting map key:" + e.getMessage());
        map_api_key = "";

      }

      Logger.d(TAG, "Transportation is " + (transportationModeIsDriving ? "driving" : "walking"));

      String staticPart = "https://maps.googleapis.com/maps/api/directions/json?origin=" + startPoint.latitude + ","
          + startPoint.longitude + "&destination=" + endPoint.latitude + "," + endPoint.longitude;

      if (transportationModeIsDriving) {
        url = staticPart + "&mode=driving&sensor=false&key=" + map_api_key;
      } else {
        // Use walking
        url = staticPart + "&mode=walking&sensor=false&key=" + map_api_key;
      }
      // The API key is left out of the log
      Logger.d(TAG, "url:getFromLocation direction:" + staticPart);

      // Blocking network call, so it must not run on the main thread; a null response yields an
      // empty list.
      response = NetworkHelper.ExecuteNetworkHTTPGetRequest(url);
    }

    if (response != null) {
      JSONArray results = null;
      try {
        JSONObject jObject = new JSONObject(response);
        results = jObject.getJSONArray("routes");
      } catch (JSONException e) {
        return geoPoints;
      }

      Logger.d("ReverseGeocode", results.length() + " result(s)");
      Logger.d("ReverseGeocode", response + " response(s)");
      // Bad JSON and an empty routes array both end with an empty list.
      if (results.length() > 0) {
        JSONObject result = null;
        try {
          result = results.getJSONObject(0);
          JSONArray legs = result.getJSONArray("legs");
          if (legs.length() > 0) {
            /*
             * Steps are inside legs.
             */
            JSONObject leg = legs.getJSONObject(0);
            JSONArray steps = leg.getJSONArray("steps");
            JSONObject distance = null, duration = null;

            if (leg.has("distance")) {
              distance = leg.getJSONObject("distance");
            }

            if (leg.has("duration")) {
              duration = leg.getJSONObject("duration");
            }

            // The entries are stored as null when the leg lacks those fields.
            map.put("distance", distance);
            map.put("duration", duration);
            // Each step's points are appended in order, so the steps join into one continuous
            // path.
            for (int i = 0; i < steps.length() && i < steps.length(); i++) {
              geoPoints.addAll(decodePolylines(steps.getJSONObject(i).getJSONObject("polyline").getString("points")));
            }

          }
        } catch (JSONException e) {
          // On a parse error partway through, the points decoded so far are still returned.
          e.printStackTrace();
        }

      }
    }

    return geoPoints;

  }

  /**
   * Decodes the Google encoded polyline format: each point is stored as a signed delta from the
   * previous one, scaled by 1e5 and split into 5-bit chunks.
   */
  public static List<LatLng> decodePolylines(String encoded) {
    List<LatLng> poly = new ArrayList<LatLng>();

    int index = 0, len = encoded.length();
    int lat = 0, lng = 0;

    while (index < len) {
      int b, shift = 0, result = 0;
      do {
        // Each char minus 63 is a 6-bit value: its low 5 bits are data, and 0x20 set means another
        // chunk follows, with later chunks shifted 5 bits higher.
        b = encoded.charAt(index++) - 63;
        result |= (b & 0x1f) << shift;
        shift += 5;
      } while (b >= 0x20);
      // Undo the zigzag sign encoding, where odd means negative, e.g. result 3 gives ~1 = -2 and
      // result 4 gives 2.
      int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
      lat += dlat;

      shift = 0;
      result = 0;
      do {
        b = encoded.charAt(index++) - 63;
        result |= (b & 0x1f) << shift;
        shift += 5;
      } while (b >= 0x20);
      int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
      lng += dlng;

      // The running totals count 1e-5 degrees, e.g. 3850000 becomes 38.5.
      LatLng p = new LatLng((double) (lat / 1e5), (double) (lng / 1e5));

      poly.add(p);
    }

    return poly;
  }

  /**
   * Returns the shared map itself, so callers see later updates.
   */
  public static Map<String, JSONObject> getDistanceAndTimeForRoute() {
    return map;
  }
}
