package com.dorneRa.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.Helper.RuntimePermissionHelper;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.AreaBounds;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.action.SetParkingLocationAsyncTask;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.AboutActivity;
import com.dorneRa.screens.AlertHistory;
import com.dorneRa.screens.DeviceListActivity;
import com.dorneRa.screens.IntroScreenActivity;
import com.dorneRa.screens.SocialActivity;
import com.dorneRa.screens.SpeedLimitActivity;
import com.dorneRa.screens.Storeactivity;
import com.dorneRa.screens.SubscriptionCondition;
import com.dorneRa.settings.Preferences;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.ShowLogToast;
import com.dorneRa.utils.Utility;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapViewActivity extends Activity implements
        SlideMenuInterface.OnSlideMenuItemClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener,
        GoogleMap.CancelableCallback,OnMapReadyCallback,
        GoogleMap.OnCameraIdleListener,GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraMoveListener,GoogleMap.OnCameraMoveStartedListener {

    public static EnhancedMapView mapView = null;
    public static GoogleMap map = null;
    public static  LatLng ltlnLongClick;
    private static boolean isTrackTiltEnabled = true;
    private static boolean isTrackZoomEnabled = true;
    public CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
    private LeftSlideMenu leftslidemenu = null;
    private Marker carFinderRouteStart = null;
    private Marker carFinderSpot = null;
    private Polyline carFinderRoute = null;
    private LatLng carFinderPosition = null;
    private Marker staticRouteStart = null;
    private Marker staticRouteEnd = null;
    private Polyline staticRoute = null;
    private static Map<Integer, Polyline> polylines = new HashMap<Integer, Polyline>();
    private BitmapDescriptor m_blueBall = null;
    private BitmapDescriptor m_redBall = null;
    private BitmapDescriptor m_CarDrawable = null;
    private BitmapDescriptor m_FlagDrawable = null;
    private Marker userLocationMarker = null;

    /*Sets the user location marker icon chosen in preferences*/
    void vehicleicon(boolean ChangeStyle){
        try {
            String title = "";
            SharedPreferences mpref = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());
            if (mpref.contains(MapViewActivity.this.getString(R.string.key_enable_car))) {
               if (mpref.getBoolean(getString(R.string.key_enable_car), false)) {
                   // car icon
                   m_blueBall = BitmapDescriptorFactory.fromResource(R.drawable.ic_car_icon);
                   title=MapViewActivity.this.getString(R.string.preference_car);
               }
               else if (mpref.getBoolean(getString(R.string.key_enable_dot), false)) {
                   // dot icon
                   m_blueBall = BitmapDescriptorFactory.fromResource(R.drawable.ic_dot);
                   title=MapViewActivity.this.getString(R.string.preference_dot);
               }
               else {
                   m_blueBall = BitmapDescriptorFactory.fromResource(R.drawable.ic_arrow);
                   title=MapViewActivity.this.getString(R.string.preference_arrow);
               }
            } else {
               SharedPreferences.Editor editor = mpref.edit();
                editor.putBoolean(getString(R.string.key_enable_car), false);
                editor.putBoolean(getString(R.string.key_enable_dot), false);
                editor.putBoolean(getString(R.string.key_enable_arrow), true);
                editor.apply();
                editor.commit();
                // With no saved choice the arrow flag is stored as true, yet the car icon and
                // title are applied for this session; from the next call on, the arrow branch is
                // taken.
                m_blueBall = BitmapDescriptorFactory.fromResource(R.drawable.ic_car_icon);
                title=MapViewActivity.this.getString(R.string.preference_car);
            }
            // An existing marker only gets its icon swapped; a new one is added only when
            // ChangeStyle is true, so with no marker and ChangeStyle false the marker stays null.
            if (userLocationMarker != null) {
                userLocationMarker.setIcon(m_blueBall);
            } else if (ChangeStyle) {
                userLocationMarker = map.addMarker(new MarkerOptions()
                        .icon(m_blueBall)
                        .zIndex(3).position(new LatLng(ConstantCodes.DEFAULT_LATITUDE,
                                ConstantCodes.DEFAULT_LONGITUDE))
                        .flat(true).anchor(0.5f, 0.5f).visible(true));
            }
            // userLocationMarker can still be null here; the resulting exception is swallowed by
            // the empty catch below, and the title is simply not set.
            if (ExternalParameter.automation) userLocationMarker.setTitle(title);
        }catch (Exception e) {
        }
    }
    /*Applies the map style chosen in preferences*/
    void managemapstyle(boolean ChangeStyle) {
            // Both the view and the map must exist before any style is set; until then the call
            // does nothing.
            if (mapView == null) return;
            if (map == null) return;
                SharedPreferences mpref = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());
                // The presence of the auto key is the sign that the style choice was ever saved;
                // when it is absent, the defaults are written with auto set to true before auto
                // mode is applied.
                if (mpref.contains(MapViewActivity.this.getString(R.string.key_enable_auto))) {
                    // Day is checked before night, so if both flags are true the day style wins;
                    // if neither is true, the style follows the time of day.
                    if (mpref.getBoolean(MapViewActivity.this.getString(R.string.key_enable_day), false)) {
                        // An empty JSON array resets the map to its default (day) styling.
                        map.setMapStyle(new MapStyleOptions("[]"));
                    } else if (mpref.getBoolean(MapViewActivity.this.getString(R.string.key_enable_night), false)) {
                        map.setMapStyle(new MapStyleOptions(getResources().getString(R.string.night_style_json)));
                    }
                     else {
                         autoMapMode(ChangeStyle);
                    }
                } else {
                    SharedPreferences.Editor editor = mpref.edit();
                    editor.putBoolean(MapViewActivity.this.getString(R.string.key_enable_day), false);
                    editor.putBoolean(MapViewActivity.this.getString(R.string.key_enable_night), false);
                    editor.putBoolean(MapViewActivity.this.getString(R.string.key_enable_auto), true);
                    editor.apply();
                    editor.commit();
                    autoMapMode(ChangeStyle);
                }
    }
    private void autoMapMode(boolean ChangeStyle){
        try {
            // ChangeStyle is passed on to Utility.isDay, which decides day or night for the
            // automatic style.
            boolean isDay = Utility.isDay(ChangeStyle);
            if (isDay) {
                // Default (day) styling of the base map.
                boolean success = map.setMapStyle(
                        new MapStyleOptions("[]"));
                if (!success) {
                    Log.e("MapViewActivity", "Style parsing failed.");
                }
            } else {
                // Night styling of the base map, from a JSON string resource.
                final boolean success = map.setMapStyle(
                        new MapStyleOptions(getResources().getString(R.string.night_style_json)));
                if (!success) {
                    Log.e("MapViewActivity", "Style parsing failed.");
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView == null) return;
        mapView.onLowMemory();
    }

    void savealertIntent(Intent i, int eventid) {
        SharedPreferences sharedpref = Utility.getAlertStatePreference(MapViewActivity.this);
        // The flag value 100 is passed to Intent.toUri as it stands; the resulting string is what
        // is stored under ALERT_INTENT.
        String uri = i.toUri(100);
        sharedpref.edit().putString("ALERT_INTENT", uri).commit();
        // The intent URI and the event id go into the alert-state preferences through two
        // different contexts, each with its own synchronous commit.
        sharedpref = Utility.getAlertStatePreference(mainApp.getApplicationContext());
        sharedpref.edit().putInt("ALERT_TAG", eventid).commit();
    }

    public void scaleGesture(){
        // After a scale gesture the zoom no longer follows the tracked position; this class never
        // sets the flag back to true.
        isTrackZoomEnabled = false;
    }

    /**
     * swipe listener to control the left slide menu
     */
    public void launch2FingerSwipeListener() {
        Logger.d("MapViewActivity","launch2FingerSwipeListener");
        mapView.setOnSwipeListener(new EnhancedMapView.On2FingerSwipeListener() {

            @Override
            public void onFling(boolean toLeft) {

                // The fling direction decides whether the left slide menu is shown or hidden

                if (toLeft) {
                    // A fling to the left only opens the menu, refreshing its header with the
                    // current detector connection text first; if the menu is already shown,
                    // nothing happens.
                    if (!leftslidemenu.menuIsShown) {
                        Logger.i("MapViewActivity", "CL: leftslidemenu is not show");
                        Logger.i("MapViewActivity", "CL: right slidemenu is not show, show leftslidemenu now");
                        leftslidemenu.setHeaderText(DetectorData.getConnectionText());
                        leftslidemenu.show(true, MapViewActivity.this, 333, 0);
                    }
                } else {
                    // A fling to the right only hides the menu when it is shown; no other menu is
                    // opened here.
                    Logger.i("MapViewActivity", "CL: rightslidemenu is not show");
                    if (!leftslidemenu.menuIsShown) {
                        Logger.i("MapViewActivity", "CL: leftslidemenu is not show, show rightslidemenu now");
                    } else {
                        Logger.i("MapViewActivity", "CL: leftslidemenu is show, hide leftslidemenu now");
                        leftslidemenu.hide(true, MapViewActivity.this, 1);
                    }
                }
            }

            @Override
            public void onScroll(boolean isScroll) {

                Log.e("isScroll",""+isScroll);

                // A scroll while in follow-me mode turns off tilt tracking, so the camera stops
                // re-tilting over the user's panning; this class never turns it back on.
                if(getFollowMeMode()){
                    isTrackTiltEnabled = false;
                }
            }
        });
    }

    @Override
    public void onMapLongClick(LatLng point) {
        // Any open long-press dialog is closed before the new point is stored, so the dialog that
        // opens next always shows the latest point.
        closeDialogLongPress();
        ltlnLongClick = point;
        openDialogLongPress();

    }
    @Override
    public void onSlideMenuItemClick(int itemId) {
        Intent mintent = new Intent();
        switch (itemId) {

            case R.id.item_settings:
                mintent.setClass(CobraApplication.getAppContext(),Preferences.class);
               startActivity(mintent);
                // The saved alert state is cleared whenever the user leaves for another screen
                // from the menu; the subscription and directions items leave it in place.
                Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_about:
                mintent.setClass(CobraApplication.getAppContext(),AboutActivity.class);
                startActivity(mintent);
                Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_subscription:
                mintent.setClass(CobraApplication.getAppContext(), SpeedLimitActivity.class);
                startActivity(mintent);
                break;
            case R.id.item_get_direction:
                // Address search runs only when map data is available; otherwise the user gets a
                // not-supported toast.
                if (CobraApplication.sharedInstance().isMapAvailable.get()) {
                    Intent intent = new Intent(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name());
                   LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
                } else {
                    ShowLogToast.ShowToast(CobraApplication.getAppContext(), getResources().getString(R.string.not_supported), 1);
                }
                break;
            case R.id.item_store:
                mintent.setClass(CobraApplication.getAppContext(),Storeactivity.class);
               startActivity(mintent);
                Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_devices:
                mintent.setClass(CobraApplication.getAppContext(),DeviceListActivity.class);
               startActivity(mintent);
                Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_alert_history:
                mintent.setClass(CobraApplication.getAppContext(),AlertHistory.class);
               startActivity(mintent);
                Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_refer_friend:
                mintent.setClass(CobraApplication.getAppContext(),SocialActivity.class);
               startActivity(mintent);
                Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_logout:
                //setting login status false and after that make all local stored value blank
                PersistentStoreHelper.setLoginDataSubmitted(false);
                PersistentStoreHelper.setSubmittedEmail("");
                PersistentStoreHelper.setLoginSubmittedPassword("");
                PersistentStoreHelper.setFUser("");

                // Besides the stored credentials, the FirstBootup login and skip flags are reset
                // to 0, so the intro screen's login flow runs again.
                SharedPreferences pref = getSharedPreferences("FirstBootup", 0);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("islogin",0);
                editor.putInt("isskipped",0);
                editor.commit();
                finish();
                Intent intent = new Intent(this, IntroScreenActivity.class);
                // CLEAR_TASK with NEW_TASK removes the whole back stack, so Back cannot return to
                // the map after logout.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }
    /**
     * Returns the most accurate last known location among the enabled providers.
     *
     * @return The most accurate last known location, or null when location permission is missing or none is known.
     */
    private  Location getLastKnownLocation(){
        Location bestResult=null;
        // When the permission helper has not been created yet, no location is looked up and null
        // is returned.
        if(RuntimePermissionHelper.runtimePermissionHelper!=null){
            if(RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(Manifest.permission.ACCESS_COARSE_LOCATION)||RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(Manifest.permission.ACCESS_FINE_LOCATION)) {
                LocationManager mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

                List<String> matchingProviders = mLocationManager.getProviders(true);
                for (String provider : matchingProviders) {
                    Location location = mLocationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        // A lower getAccuracy value means a smaller error radius. For example, a
                        // 12 m fix replaces a 40 m fix. Ties keep the provider that was found
                        // first.
                        if (bestResult == null || location.getAccuracy() < bestResult.getAccuracy())
                            bestResult = location;
                    }
                }
            }
        }
        return bestResult;
    }

    public void removeStaticRouteFromMap() {
        Logger.d("MapViewActivity","removeStaticRouteFromMap");
        if (staticRoute != null) {
            staticRoute.remove();
            staticRoute = null;
        }
        if (staticRouteStart != null) {
            staticRouteStart.remove();
            staticRouteStart = null;
        }
        if (staticRouteEnd != null) {
            staticRouteEnd.remove();
            staticRouteEnd = null;
        }
    }

    public void removeCarFinderRouteFromMap() {
        Logger.d("MapViewActivity","removeCarFinderRouteFromMap");
        if (carFinderRoute != null) {
            carFinderRoute.remove();
            carFinderRoute = null;
        }
        if (carFinderRouteStart != null) {
            carFinderRouteStart.remove();
            carFinderRouteStart = null;
        }
        if(carFinderSpot!=null){
            carFinderSpot.remove();
            carFinderSpot = null;
        }
    }
    public void addStaticRouteToMap() {
        Logger.d("MapViewActivity","addStaticRouteToMap");
        try {
            // Any earlier route line and its markers are removed first, so only one static route
            // is ever drawn.
            removeStaticRouteFromMap();
            if (RoutingState.isStaticRouteAvailable()) {
                Logger.d("MapViewActivity","Adding the static route, size " + RoutingState.staticRouteGeoPointList.size());
                PolylineOptions polylineOptions = new PolylineOptions()
                        .addAll(RoutingState.staticRouteGeoPointList)
                        .width(15)
                        .color(ContextCompat.getColor(CobraApplication.currentContext, R.color.route_color));
                staticRoute = map.addPolyline(polylineOptions);

                // An empty point list throws IndexOutOfBoundsException here; it is caught below,
                // so the method logs and draws the line without markers.
                LatLng startOfRoute = RoutingState.staticRouteGeoPointList.get(0);
                Logger.d("MapViewActivity","Adding start marker to map at " + startOfRoute.toString());
                MarkerOptions startOfRouteMarkerOptions = new MarkerOptions()
                        .icon(m_redBall)
                        .position(startOfRoute)
                        .flat(true)
                        .anchor(0.5f, 0.5f);
                staticRouteStart = map.addMarker(startOfRouteMarkerOptions);

                // The last point gets the flag marker, anchored at its bottom-left corner so the
                // pole rests on the route end.
                LatLng endOfRoute = RoutingState.staticRouteGeoPointList.
                        get(RoutingState.staticRouteGeoPointList.size() - 1);
                Logger.d("MapViewActivity","Adding end marker at " + endOfRoute.toString());
                MarkerOptions endOfRouteMarkerOptions = new MarkerOptions()
                        .icon(m_FlagDrawable)
                        .title(ConstantCodes.waypointLocationOverlayTitle)
                        .snippet(ConstantCodes.userLocationOverlayTitle)
                        .position(endOfRoute)
                        .anchor(0.0f, 1.0f);
                staticRouteEnd = map.addMarker(endOfRouteMarkerOptions);
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.d("MapViewActivity",e.getLocalizedMessage());
        }

    }

    public void addCarFinderMarker(LatLng startOfRoute){
        try {
            Logger.d("MapViewActivity","addCarFinderMarker");
            // Only one car marker exists; later calls move it, and carFinderPosition keeps the
            // first position given.
            if (carFinderSpot == null ) {
                carFinderPosition = startOfRoute;

                MarkerOptions markerOptions = new MarkerOptions()
                        .icon(m_CarDrawable)
                        .position(startOfRoute)
                        .anchor(0.5f, 0.5f);
                carFinderSpot = map.addMarker(markerOptions);

            } else {
                carFinderSpot.setPosition(startOfRoute);
            }
        }catch (Exception e){}

    }

    public void setParkingLocation(double latitude,double longitude){
        try {
            Logger.d("MapViewActivity","setParkingLocation");
            // Coordinates are compared exactly; when they match, the existing marker is just made
            // visible again and nothing is stored.
            if(carFinderSpot!=null&&carFinderSpot.getPosition().latitude==latitude&&carFinderSpot.getPosition().longitude==longitude){
                if(!carFinderSpot.isVisible())
                    carFinderSpot.setVisible(true);
                RoutingState.setCarFinderMarkerDropped(true);
            }else{
                // A marker at a different spot is removed first. removeCarFinderMarker clears the
                // stored coordinates and the dropped flag, so both are set again right after.
                if(carFinderSpot!=null&&(carFinderSpot.getPosition().latitude!=latitude||carFinderSpot.getPosition().longitude!=longitude))
                    removeCarFinderMarker();

                RoutingState.setCarFinderMarkerDropped(true);
                PersistentStoreHelper.setCarLatitude(latitude);
                PersistentStoreHelper.setCarLongitude(longitude);
                // The task runs on the thread pool so that it does not queue behind other
                // AsyncTasks on the default serial executor.
                new SetParkingLocationAsyncTask(latitude,longitude,MapViewActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
        }catch (Exception e){}

    }

    public void removeCarFinderMarker(){
        try {
            Logger.d("MapViewActivity","removeCarFinderMarker");
            if (carFinderSpot != null) {
                Logger.d("MapViewActivity","carFinderSpot != null");
            } else {
                Logger.d("MapViewActivity","carFinderSpot == null");
            }
            RoutingState.setParkedCarLocation(null);
            RoutingState.setCarFinderMarkerDropped(false);
            // Zero coordinates are stored as the sign that no car location is saved.
            PersistentStoreHelper.setCarLatitude(0D);
            PersistentStoreHelper.setCarLongitude(0D);
            if (carFinderSpot != null) {
                carFinderSpot.remove();
                carFinderSpot = null;
            }
        }catch (Exception e){}

    }
    private void speedTrap(final ThreatObject threat) {
        SubscriptionCondition subscriptionCondition = new SubscriptionCondition();
        if(subscriptionCondition.subscriptionConditions()) {
            // Building the polyline runs off the UI thread; only the drawing is posted back to it
            // in chainPlotToMap.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    addSpeedTrapToMap(threat);
                }
            }).start();
        }

    }
    private void addSpeedTrapToMap(ThreatObject threat){
        Logger.d("MapViewActivity","addRadarThreatsOnMap record ID is "+threat.m_RecordID);
        PolylineOptions polylineOptions = null;
        LatLng threatLatLngPoint = new LatLng(threat.m_ThreatVector.startLatitude,
                threat.m_ThreatVector.startLongitude);
        // A line is drawn only for a chain threat (m_ch not 0) with a non-zero end point;
        // otherwise a null options object is passed on and nothing is drawn.
        if (threat.m_ch != 0 && threat.m_ThreatVector.endLatitude != 0 && threat.m_ThreatVector.endLongitude != 0) {
            LatLng alertEndPoint = new LatLng(threat.m_ThreatVector.endLatitude, threat.m_ThreatVector.endLongitude);
            polylineOptions = new PolylineOptions()
                    .add(alertEndPoint, threatLatLngPoint)
                    .width(8)
                    .color(0xffff0000)
                    .geodesic(true);
        }
        if (Logger.isDebug())
            Logger.d("chainPlot", " ThreatID " + threat.m_RecordID
                    + " startLatitude " + threat.m_ThreatVector.startLatitude + " startLongitude " + threat.m_ThreatVector.startLongitude + " endLatitude " + threat.m_ThreatVector.endLatitude + " endLongitude " + threat.m_ThreatVector.endLongitude);
        chainPlotToMap(threat.m_RecordID, polylineOptions);
    }
    /**
     * The line is added on the UI thread, which the map needs, and is stored by threat id; a
     * repeated id replaces the map entry but leaves the earlier line on the map.
     */
    public void chainPlotToMap(final int threatid, final PolylineOptions chainline){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(chainline!= null){
                    Polyline opolyLine;
                    opolyLine= map.addPolyline(chainline);
                    polylines.put(threatid, opolyLine);
                }
            }
        });
    }

    /**
     * @return current map bounding box in lat/long degrees
     */
    private AreaBounds getMapBoundingBoxLatLong() {
        AreaBounds areaBounds = new AreaBounds();

        try {
            // The visible region is read while holding the map's lock. If anything fails, bounds
            // with default field values are returned.
            synchronized (map) {
                VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
                LatLngBounds visibleBounds = visibleRegion.latLngBounds;

                areaBounds.north = visibleBounds.northeast.latitude;
                areaBounds.south = visibleBounds.southwest.latitude;
                areaBounds.east = visibleBounds.northeast.longitude;
                areaBounds.west = visibleBounds.southwest.longitude;
            }
        } catch (Exception e) {
        }

        return areaBounds;
    }
    private void registerescort(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.escort.bluetooth.RadarService");
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from inside this app.
        registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
