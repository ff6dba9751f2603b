package com.dorneRa.map;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.RuntimePermissionHelper;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.map.utils.LongPressHelper;
import com.dorneRa.utils.ConstCar;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class MapViewActivity extends Activity 
implements SlideMenuInterface.OnSlideMenuItemClickListener,
GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.CancelableCallback,OnMapReadyCallback ,GoogleMap.OnCameraIdleListener ,GoogleMap.OnCameraMoveCanceledListener,GoogleMap.OnCameraMoveListener,GoogleMap.OnCameraMoveStartedListener
{	
	// Disabling the slide menu
	private static boolean isScrollableState = false;

	// Map Rotatable/ lock north/ scrollable states 
	private static boolean isNorthUpLocked = false; 

	/**
	 * Shared static flag, read by renderView before it shows the direction message box.
	 */
	public static AtomicBoolean isMapOnScreen = new AtomicBoolean(false);
	
	/**
	 * Set elsewhere; it selects the far or near long-press menu layout in contextualMenuLongPress.
	 */
	public static AtomicBoolean newLocationIsFarAway = new AtomicBoolean(false);

	public static EnhancedMapView mapView = null;
	public static GoogleMap map = null;

	private View include_directMsgBox;
	private CopyOnWriteArraySet<ThreatObject> viewSet = null;

	private boolean isClickOnModeCar = false;

	private Marker carFinderSpot = null;
	private Marker staticRouteEnd = null;
	private Marker userLocationMarker = null;
	private Marker mkrLongPress = null;

	private BalloonCalloutManager callout = null;

	Handler hndCameraNDcar = new Handler();
	Runnable runHndCameraNDcar = null;	

	public void moveCameraNDcarWithBearing(final Location destLoc){ //Location

		// The start point is captured once, so each new call animates from wherever the marker
		// currently is.
		final LatLng startPosition = userLocationMarker.getPosition();
		
		final long start = SystemClock.uptimeMillis();
		userLocationMarker.setVisible(true);

		// Cancels the previous animation so that two runnables never move the same marker at once.
		if (runHndCameraNDcar != null){
			hndCameraNDcar.removeCallbacks(runHndCameraNDcar);	
		}

		runHndCameraNDcar = new Runnable() {

			@Override
			public void run() {					

				// t runs from 0 to 1 over 2100 ms. For example, at 1050 ms t is 0.5 and the marker
				// sits halfway between the start and the destination.
				long elapsed = SystemClock.uptimeMillis() - start;
				float duration = 2100;
				float t = elapsed / duration;				

				if (t<1.0){

					// Linear interpolation on raw latitude and longitude, done separately for each
					// axis.
					double lng = destLoc.getLongitude() * t + startPosition.longitude * (1 - t);
					double lat = destLoc.getLatitude() * t + startPosition.latitude * (1 - t);
					LatLng InterPolatedNewLocation = new LatLng(lat, lng);
					userLocationMarker.setPosition(InterPolatedNewLocation);

					// While a center-on-car reset is in progress, rotation is left to the delayed
					// runnable in showCurrentLocation.
					if (!isClickOnModeCar){
						// In north-up or scrollable mode, the marker follows the GPS heading.
						// Otherwise, the map itself rotates, so the marker takes the camera
						// bearing.
						if (isNorthUpLocked || isScrollableState){
							if (isMinimumBearingDifferenceBearing(destLoc.getBearing(), 2)) {	

								userLocationMarker.setRotation(destLoc.getBearing());
							}
						}
						else {
							if (isMinimumBearingDifferenceBearing(map.getCameraPosition().bearing, 2)){ 

								userLocationMarker.setRotation(map.getCameraPosition().bearing);
							}
						}
					}

				} else{
					userLocationMarker.setVisible(true);
				}
					
				// Reposts every 10 ms, even after t reaches 1. The loop ends only when
				// removeCallbacks runs at the next call of this method.
				hndCameraNDcar.postDelayed((Runnable) this, 10); //Goes for recursive call to Handler..after predefined Interval..	
			}		
		};

		hndCameraNDcar.post(runHndCameraNDcar);			


	}	


	// Resets the location of the user in the map and updates the UI and camera angle

	protected void showCurrentLocation(boolean getLatestLocationFromLocationManager, boolean isFirstLocationRetrieval) {

		// // setting user location marker 
		if (userLocationMarker !=null ){
			userLocationMarker.setVisible(true);
		}

		// Returns without moving anything unless at least one location permission is granted.
		if ( !RuntimePermissionHelper.getInstance(MapViewActivity.this).isPermissionAvailable(android.Manifest.permission.ACCESS_COARSE_LOCATION) && 
				!RuntimePermissionHelper.getInstance(MapViewActivity.this).isPermissionAvailable(android.Manifest.permission.ACCESS_FINE_LOCATION) ){
			return;
		}

		Location loc = CobraLocationManager.getInstance().getCurrentLocation();

		// Deprecated still will use as a security base case
		if (loc == null){

			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (locationManager != null) {
				loc = getLastKnownLocation();
			}
		}

		if (loc != null){

			// // Initialize locations spaces and UI space
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

				findViewById(R.id.map_topbar).setVisibility(View.VISIBLE);
				findViewById(R.id.map_top_graybar).setVisibility(View.VISIBLE);

				ConstCar.calculatePosDynamic(MapViewActivity.this, false);

			} else {

				findViewById(R.id.map_topbar).setVisibility(View.GONE);
				findViewById(R.id.map_top_graybar).setVisibility(View.GONE);

				ConstCar.calculatePosDynamic(MapViewActivity.this, true);
			}

			// // Auto Reset map on first appearance or when the user forces a map reset (by clicking the btCenterOnCar)
			if (isClickOnModeCar || isFirstLocationRetrieval){

				// // Camera update for changes in user location
				CameraPosition campos = setMapCameraPosition(loc);

				// This activity is the CancelableCallback for the 1000 ms animation.
				map.animateCamera(CameraUpdateFactory.newCameraPosition(campos), 1000, MapViewActivity.this);

				locationHasChanged(loc);	// update user marker

				// // Car Instrument Update
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (isClickOnModeCar || isFirstLocationRetrieval){
							if (userLocationMarker != null && !isNorthUpLocked) {
								userLocationMarker.setRotation(map.getCameraPosition().bearing);
							}
							// Clearing the flag ends the reset, which lets
							// moveCameraNDcarWithBearing resume rotating the marker.
							isClickOnModeCar = false;
						}
					}
				}, 1000);
			}
		}
	}


	// If the map is not locked north up, the camera target is shifted from the user position along the bearing,
	// by a distance that depends on the zoom level, so the car is drawn off the center of the screen.
	private CameraPosition setMapCameraPosition(final Location loc) {

		// Returns null when there is no map view; callers receive no camera position in that case.
		if (mapView == null) {
			return null;
		}

		// Converts m/s to mph: ×3.6 gives km/h, ×0.621371192 gives mph. For example, 20 m/s is 72
		// km/h, about 44.7 mph.
		double speedClamped = loc.getSpeed()*3.6 * 0.621371192;// meter/sec -> kph -> mph

		float zoom = getCustZoomLevel(speedClamped);// for each speed, that is within the range of 25 to 120 mph, the zoom level will change.
		float bearing = getCustBearing(loc, speedClamped);// in degree one of the prop for camera position
		LatLng pos = new LatLng(loc.getLatitude(), loc.getLongitude());

		if (!isNorthUpLocked){

			double positionZoomRatio = ConstCar.CAR_REL_CTR;
			// Dividing by 2^zoom halves this distance for each zoom step up, so the offset stays
			// at about the same screen distance at any zoom.
			double metersPerPixelFullScreen = ConstCar.CAR_REL_BOTTOM_PER * 40075.017 * ConstCar.CAR_REL_BOTTOM_POWER /  Math.pow(2, zoom);
			double pixels = metersPerPixelFullScreen * positionZoomRatio;
			// Moves the camera target away from the car along the bearing, so the car is drawn off
			// the center of the screen.
			pos = Utility.Destination(loc.getLatitude(), loc.getLongitude(), bearing, pixels);	
		}

		CameraPosition.Builder builder = new CameraPosition.Builder();
		builder.target(pos);
		builder.zoom(zoom);
		// North-up mode fixes bearing and tilt at 0 (see getCustAngle); otherwise the camera
		// follows the heading with a 45 degree tilt.
		builder.bearing(isNorthUpLocked?0:bearing);
		builder.tilt(getCustAngle());

		CameraPosition camPos = builder.build();
		return camPos;
	}

	// default 45 degree
	private float getCustAngle() {

		// North-up mode shows the map flat; otherwise the tilt is 45 degrees.
		if (isNorthUpLocked){
			return 0 ;	
		}
		return 45.0f ;
	}

	private float getCustBearing(final Location loc, double speedClamped) {

		try {

			// Enable bearing user update based on current road orientation if the user is moving
			if (loc.getBearing() >= 0 && speedClamped > 1.5) {
				return loc.getBearing();
			} else {	
				return map.getCameraPosition().bearing;	
			}

		} catch (Exception e) {

			if (loc.getBearing() >= 0 && speedClamped > 1.5) {
				return loc.getBearing();
			} else {
				return map.getCameraPosition().bearing;
			}
		}
	}

	double prvSpeedClamped = 0.0;

	float prvZoom = 0;

	// Map zooming feature based on speed

	// for each speed, that is within range of 25 - 120, the zoom level will change.
	//Less the speed, more closely we will zoom..vice-versa
	private float getCustZoomLevel(double speed) {

		// Speeds below 25 mph behave as 25 and speeds above 120 behave as 120, which bounds the
		// zoom range.
		double speedClamped = Utility.clamp(speed, 25.0, 120.0);

		// Speed is in the denominator, so a higher speed gives a lower zoom (a wider view), and a
		// taller display gives a higher zoom.
		float zoomLvl = (float) Utility.lg(Utility.getDisplaySize(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).y * 21 * 24901.461 / (640 * speedClamped));

		// Hysteresis: the zoom is recomputed only when the clamped speed moves more than 5 mph
		// from the last one used; otherwise the previous zoom is kept so the camera does not pump
		// in and out. The first call always recomputes, because prvSpeedClamped starts at 0 and
		// the clamped speed is at least 25.
		if( (prvSpeedClamped - speedClamped > 5.0) || (speedClamped - prvSpeedClamped > 5.0)){
			prvZoom = zoomLvl;
			prvSpeedClamped = speedClamped;
			return zoomLvl;
		}else{
			return prvZoom;
		}
	}	

	@Override
	public void onCameraMove() {

	}

	@Override
	public void onCameraMoveStarted(int reason) {

	}

	enum ZoomRange
	{
		NORMAL ,DOTS, CONTINENTAL
	}

	enum RouteStatus {	// enum to store whether a route is being displayed

		NOROUTE,
		ROUTE,
		ROUTEOVERVIEW
	};

	class BalloonInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoContents(Marker mark) {

			try
			{
				Logger.d("BalloonInfoWindowAdapter", "inside");

				mark.getTag();

				// The long-press marker is matched by its id. Any exception, including a missing
				// long-press marker, is logged and yields a null view.
				if (mark.getId() != null && mark.getId().equalsIgnoreCase(mkrLongPress.getId()))
				{
					return contextualMenuLongPress(mark);
				}

				return renderView(mark);

			}
			catch (Exception ex)
			{
				Logger.d("BalloonInfoWindowAdapter", ex.getMessage().toString());
				return null;
			}

		}

		@Override
		public View getInfoWindow(Marker mark) {

			try
			{
				Logger.d("getInfoWindow", "inside");
				if(mark != null){

					// Long-press markers get the contextual menu; every other marker goes to
					// renderView, and renderView is also the fallback after an exception.
					if(mark.getId() != null && mark.getId().equalsIgnoreCase(mkrLongPress.getId())){
						return contextualMenuLongPress(mark);
					}
				}
				return renderView(mark);

			}
			catch (Exception ex)
			{
				Logger.d("getInfoWindow", ex.getMessage().toString());
				return renderView(mark);
			}
		}

		private ViewGroup contextualMenuLongPress(Marker mark){

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup infoWindow = null;
			LinearLayout btnReportLivePolice = null ;

			// The far layout has no live police button, so btnReportLivePolice stays null there
			// and that listener is only attached in the near layout.
			boolean longPressDistance = newLocationIsFarAway.get();

			if (longPressDistance){ // too far away show report live police ..

				infoWindow = (ViewGroup) inflater.inflate(R.layout.contextual_menu_lp_activity_far, null);
			} else {				

				infoWindow =(ViewGroup) inflater.inflate(R.layout.contextual_menu_lp_near_new, null);
				btnReportLivePolice = (LinearLayout) infoWindow.findViewById(R.id.rlLivePoliceTemp);
			}

				LinearLayout btnSetParking = (LinearLayout) infoWindow.findViewById(R.id.rlSaveParkingLocationTemp);
				LinearLayout btnDirectionsToHere	= (LinearLayout) infoWindow.findViewById(R.id.rlGetDirectionsTemp);	


			if(btnReportLivePolice != null){


					OnInfoWindowElemTouchListener infoButtonListener = new OnInfoWindowElemTouchListener(btnReportLivePolice,
							getResources().getDrawable(R.drawable.transparent_rectangle),
							getResources().getDrawable(R.drawable.transparent_rectangle)) {

						@Override
						protected void onClickConfirmed(View v, Marker marker) {

							marker.hideInfoWindow();	// hiding the contextual menu
							mkrLongPress.remove();	// removing the long pressed marker

							// Exactly one action flag is set true before longClickCall, so that
							// method can tell which button was pressed.
							LongPressHelper.btnReportLivePoliceClicked.set(true);
							LongPressHelper.btnSetParkingClicked.set(false);
							LongPressHelper.btnDirectionsToHereClicked.set(false);
							LongPressHelper.btnStartSimulationClicked.set(false);

							longClickCall();
						}

					};
					infoButtonListener.setMarker(mark);
					btnReportLivePolice.setOnTouchListener(infoButtonListener);
				
			}

				OnInfoWindowElemTouchListener btnSetParkingListener = new OnInfoWindowElemTouchListener(btnSetParking,
						getResources().getDrawable(R.drawable.transparent_rectangle),
						getResources().getDrawable(R.drawable.transparent_rectangle)) {

					@Override
					protected void onClickConfirmed(View v, Marker marker) {

						marker.hideInfoWindow();	// hiding the contextual menu
						mkrLongPress.remove();	// removing the long pressed marker

						LongPressHelper.btnReportLivePoliceClicked.set(false);
						LongPressHelper.btnSetParkingClicked.set(true);
						LongPressHelper.btnDirectionsToHereClicked.set(false);
						LongPressHelper.btnStartSimulationClicked.set(false);

						longClickCall();
					}
				};
				btnSetParkingListener.setMarker(mark);
				btnSetParking.setOnTouchListener(btnSetParkingListener);

				OnInfoWindowElemTouchListener btnDirectionsToHereListener = new OnInfoWindowElemTouchListener(btnDirectionsToHere,
						getResources().getDrawable(R.drawable.transparent_rectangle),
						getResources().getDrawable(R.drawable.transparent_rectangle)) {

					@Override
					protected void onClickConfirmed(View v, Marker marker) {

						mkrLongPress.remove();	// removing the long pressed marker

						LongPressHelper.btnReportLivePoliceClicked.set(false);
						LongPressHelper.btnSetParkingClicked.set(false);
						LongPressHelper.btnDirectionsToHereClicked.set(true);
						LongPressHelper.btnStartSimulationClicked.set(false);


						longClickCall();
					}
				};
				btnDirectionsToHereListener.setMarker(mark);
				btnDirectionsToHere.setOnTouchListener(btnDirectionsToHereListener); 
		
			mapView.setMarkerWithInfoWindow(mark, infoWindow);

			return infoWindow;
		}

		/**
		 * Looks up the marker among the displayed threats first, then checks it against the car
		 * finder spot and the route end. Any other marker gets a null view.
		 */
		ViewGroup renderView(Marker marker) { // display the right info window 

			ViewGroup balloonView = null;
			ThreatObject threats = null;
			if (viewSet != null) {
				for (ThreatObject threat : viewSet) { 

					if (marker.equals(threat.m_Marker)) {
						threats = threat;	
						break;
					}
				}
			}

			// For threats, the callout view is registered with the map view, but null is returned.
			if (threats != null) {

				callout.reset();
				callout.setMarkerBackground(threats,marker);    // this one sets the marker in the baloon adapter 
				
				mapView.setMarkerWithInfoWindow(marker, BalloonCalloutManager.infoWindow);	
				return null;
			} else if (marker.equals(carFinderSpot)) {
				callout.carFinderDestinationCallout(marker);
				mapView.setMarkerWithInfoWindow(marker, BalloonCalloutManager.infoWindow);
				return BalloonCalloutManager.infoWindow;
			} else if (marker.equals(staticRouteEnd)) {
				callout.staticRouteDestinationCallout(marker);
				mapView.setMarkerWithInfoWindow(marker, BalloonCalloutManager.infoWindow);

				// The direction message box is animated in only while the map is on screen and the
				// box is not already visible.
				if (isMapOnScreen.get()) {
					if (include_directMsgBox.getVisibility() == View.GONE || include_directMsgBox.getVisibility() == View.INVISIBLE){						
						showDirectionMsgBoxAnim(true);
					}
				} 
				Log.e("MapViewActivity", "renderView: " );
				return BalloonCalloutManager.infoWindow;
			} 
			return balloonView;

		}
	}

}
