package com.dorneRa.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.AreaBounds;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.action.SetStaticRouteDestinationAsyncTask;
import com.dorneRa.map.mapdata.NavigationPath;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.map.utils.LongPressHelper;
import com.dorneRa.screens.AlertHelper;
import com.dorneRa.screens.Alertscreens;
import com.dorneRa.screens.CombineAlertScreens;
import com.dorneRa.screens.GPSAlertScreens;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.ShowLogToast;
import com.dorneRa.utils.Utility;
import com.dorneRa.utils.ViewAnimationUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class MapViewActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener,
		GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener,
		GoogleMap.CancelableCallback, OnMapReadyCallback, GoogleMap.OnCameraIdleListener,
		GoogleMap.OnCameraMoveCanceledListener,
		GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener {
	enum ZoomRange {
		NORMAL, DOTS, CONTINENTAL
	}

	enum RouteStatus {
		NOROUTE, ROUTE, ROUTEOVERVIEW
	}

	// The main application object
	public CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
	// The instance of the EnhancedMapView
	public static EnhancedMapView mapView = null;
	public static GoogleMap map = null;

	public static LatLng ltlnLongClick;
	ZoomRange curZoomRange = ZoomRange.NORMAL;
	RouteStatus routeStatus = RouteStatus.NOROUTE;
	// Whether the map follows the user's location
	private static boolean isFollowMeMode = true;
	private static boolean isTrackTiltEnabled = true;
	private static boolean isTrackZoomEnabled = true;
	private static boolean isTrackBearingEnabled = true;
	private static boolean isNorthUpLocked = false;
	private static View alertfooterbar = null;
	private static Button btnexpand = null;
	private static boolean isScrollableState = false;
	View alert = null;
	LinearLayout singalalert = null;
	LinearLayout dualalert = null;
	public static AtomicBoolean newLocationIsFarAway = new AtomicBoolean(false);
	static LinearLayout expand;
	// ///////DirectionMsgBox//////////
	private RelativeLayout relLayoutMsgBar;
	private View include_directMsgBox;
	private TextView txtMsgBoxTitle, txtMsgBoxDistance, txtMsgBoxTime, txtMsgBoxStart;
	private LinearLayout linMsgBoxExit,linMsgBoxStart;

	AreaBounds previousAreaBounds = null;
	private boolean isResume = false;
	LinearLayout llbtconnectionstatus = null;

	private Intent switchIntent = null;
	private boolean isClickOnModeCar = false;

	private FrameLayout fLFollowme = null, flReportbtn = null;

	private Marker carFinderSpot = null;
	private Marker userLocationMarker = null;

	private Marker mkrLongPress = null;

	private TextView txtmodelname = null;

	@SuppressWarnings("static-access")
	private void checkAlertState() {
		// Restores an alert that was on screen when the activity went away. An "init" marker means
		// an alert was in progress, and its intent was saved as a URI string.
		if (Utility.getAlertStatePreference(mainApp.getApplicationContext()).getString("ALERT_INITIAL", "finish").equalsIgnoreCase("init")) {
			String intentToAlert = Utility.getAlertStatePreference(mainApp.getApplicationContext()).getString("ALERT_INTENT", "");
			try {
				switchIntent = Intent.parseUri(intentToAlert, 0);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			// Compares by reference, not by content: an intent whose action string is a different
			// object than ACTION_VIEW still enters the switch. If parseUri failed above,
			// switchIntent may still be null or left from an earlier call.
			if(switchIntent.getAction() != Intent.ACTION_VIEW){
				// The ALERT_TAG value picks the alert layout: 0 is GPS, 1 is a single alert, 2 is
				// combined, 4 is a live alert, and 3, the default, shows nothing. Each branch
				// stores its value as the tag on expand, so later code can tell which alert is
				// showing.
				int state = Utility.getAlertStatePreference(mainApp.getApplicationContext()).getInt("ALERT_TAG", 3);
				switch (state) {
					case 0:
						layoutdec(1);
						expand.setTag(0);
						GPSAlertScreens.initgpsalert(switchIntent, alert,
								CobraApplication.getAppContext(), expand, getResources().getConfiguration().orientation);
						break;
					case 1:
						layoutdec(1);
						expand.setTag(1);
						Alertscreens.initalert(switchIntent, alert, CobraApplication
								.getAppContext(), expand, getResources().getConfiguration().orientation);
						break;
					case 2:
						Logger.e("MapViewActivity", "checkAlertState: IF2");
						layoutdec(2);
						expand.setTag(2);
						CombineAlertScreens.initalert(switchIntent, alert,
								CobraApplication.getAppContext(), expand, getResources()
								.getConfiguration().orientation);
						break;
					case 4:
						Logger.d("alertscreen", "Mapview updateThreatInfoBar");
						layoutdec(1);
						expand.setTag(4);
						Alertscreens.liveAlertFromMap(
								CobraApplication.getAppContext(), alert,
								expand,
								switchIntent);
						break;
					case 3:
						break;
				}
			}
		} else {
			// With no pending alert, the footer bar and expand button fall back to the idle green
			// colour.
			AlertHelper.colorBars(CobraApplication.getAppContext(), alertfooterbar, R.color.GreenLime);
			AlertHelper.colorBars(CobraApplication.getAppContext(), btnexpand, R.color.GreenLime);
		}
	}

	/**
	 * Binds the direction message box views and their click handlers.
	 */

	private void initDirectionMsgBox() {
		relLayoutMsgBar = (RelativeLayout) findViewById(R.id.relLayoutMsgBar);
		include_directMsgBox = findViewById(R.id.include_directMsgBox);

		txtMsgBoxTitle = (TextView) findViewById(R.id.txtMsgBoxTitle);
		txtMsgBoxDistance = (TextView) findViewById(R.id.txtMsgBoxDistance);
		txtMsgBoxTime = (TextView) findViewById(R.id.txtMsgBoxTime);
		linMsgBoxStart = (LinearLayout) findViewById(R.id.linMsgBoxStart);
		txtMsgBoxStart = (TextView) findViewById(R.id.txtMsgBoxStart);

		linMsgBoxExit = (LinearLayout) findViewById(R.id.linMsgBoxExit);
		linMsgBoxExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Disable navigation
				RoutingState.disableStaticRouteWithMessage();
				removeStaticRouteFromMap();
				ConstantCodes.ROUTE_PLACES = null;
				routeStatus = RouteStatus.NOROUTE;
				showDirectionMsgBox();
				fLFollowme.setVisibility(View.VISIBLE);
				flReportbtn.setVisibility(View.VISIBLE);

			}
		});

		linMsgBoxStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's label holds the state. "Resume" re-plans the route, either to the
				// saved place or, if there is none, to the current map centre through the
				// long-press directions path. Otherwise, the button returns to follow-me mode and
				// its label becomes "Resume".
				if (txtMsgBoxStart.getText().toString().equalsIgnoreCase(getResources().getString(R.string.resume))) {
					if (ConstantCodes.ROUTE_PLACES != null) {
						onDestinationChange(new LatLng(ConstantCodes.ROUTE_PLACES.getLatitude(), ConstantCodes.ROUTE_PLACES.getLongitude()));
						txtMsgBoxStart.setText(getResources().getString(R.string.start));
					} else {
						// Only the directions flag is set, so longClickCall takes the directions
						// branch.
						LongPressHelper.btnReportLivePoliceClicked.set(false);
						LongPressHelper.btnSetParkingClicked.set(false);
						LongPressHelper.btnDirectionsToHereClicked.set(true);
						ltlnLongClick = map.getCameraPosition().target;
						longClickCall();

					}

				} else {
					performFollowMeClick();
					txtMsgBoxStart.setText(getResources().getString(R.string.resume));
				}
			}
		});

		relLayoutMsgBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("relLayoutMsgBar", "Click Event");
				// Tapping the bar collapses an open box. A closed box opens only while a route or
				// overview is active.
				if (include_directMsgBox.getVisibility() == View.VISIBLE) {
					showDirectionMsgBoxAnim(false);
				} else {
					switch (routeStatus) {
						case NOROUTE:
							showDirectionMsgBoxAnim(false);
							break;
						case ROUTE:
							showDirectionMsgBoxAnim(true);
							break;
						case ROUTEOVERVIEW:
							showDirectionMsgBoxAnim(true);
							break;
					}
				}

			}
		});
	}

	private void showDirectionMsgBoxAnim(boolean showView) {
		try {
			if (showView) {
				expandMessageBoxOnTouch();
				fLFollowme.setVisibility(View.INVISIBLE);
				flReportbtn.setVisibility(View.INVISIBLE);
			} else {
				fLFollowme.setVisibility(View.VISIBLE);
				flReportbtn.setVisibility(View.VISIBLE);
				ViewAnimationUtils.collapseOnTouch(include_directMsgBox);
			}
		} catch (Exception e) {
		}
	}

	public void showDirectionMsgBox() {
		if (mapView != null) {

			try {
				txtMsgBoxTitle.setText(String.format("%s%s",
						getResources().getString(R.string.SHOWING_DIRECTIONS_TO) + " ",
						RoutingState.mStaticRouteDestinationAddress.replace("\0", "")));
				Map<String, JSONObject> routePath = NavigationPath
						.getDistanceAndTimeForRoute();
				// Expects "distance" and "duration" entries, each with a "text" field. A missing
				// one throws, and the catch below leaves the old texts in place.
				if (routePath != null && routePath.size() > 0) {
					String distance = routePath.get("distance").getString("text");
					String timetopreach = routePath.get("duration").getString("text");

					txtMsgBoxDistance.setText(distance);
					txtMsgBoxTime.setText(timetopreach);
				} else {

					txtMsgBoxDistance.setText("");
					txtMsgBoxTime.setText("");

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only the overview state keeps the box expanded. A plain route collapses it.
			switch (routeStatus) {
				case NOROUTE:
					showDirectionMsgBoxAnim(false);
					break;
				case ROUTE:
					showDirectionMsgBoxAnim(false);
					break;
				case ROUTEOVERVIEW:
					showDirectionMsgBoxAnim(true);
					break;

			}

		}
	}

	void expandMessageBoxOnTouch() {
		ViewAnimationUtils.expandOnTouch(include_directMsgBox);

	}

	void expandnewOnTouch() {

		// If any alert layout is visible, it is hidden in favour of the connection header, but
		// only when no alert is active. The expand panel opens in both cases.
		if (dualalert.getVisibility() == View.VISIBLE ||
				singalalert.getVisibility() == View.VISIBLE ||
				findViewById(R.id.alertland).getVisibility() == View.VISIBLE ||
				findViewById(R.id.dualalertland).getVisibility() == View.VISIBLE) {

			if (!AlertHelper.isAlertShowing) {
				hidealertviews();
				llbtconnectionstatus.setVisibility(View.VISIBLE);
				txtmodelname.setVisibility(View.VISIBLE);
				setheadertext(DetectorData.getConnectionText());

			}
			ViewAnimationUtils.expandOnTouch(expand);

		} else if (dualalert.getVisibility() != View.VISIBLE
				&& singalalert.getVisibility() != View.VISIBLE
				&& findViewById(R.id.alertland).getVisibility() != View.VISIBLE
				&& findViewById(R.id.dualalertland).getVisibility() != View.VISIBLE) {

			llbtconnectionstatus.setVisibility(View.VISIBLE);
			txtmodelname.setVisibility(View.VISIBLE);
			setheadertext(DetectorData.getConnectionText());
			ViewAnimationUtils.expandOnTouch(expand);

		}

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		try {
			map = googleMap;
			// Setting and initializing the google maps
			MapsInitializer.initialize(getApplicationContext());
			map.setMyLocationEnabled(false);
			map.setInfoWindowAdapter(new BalloonInfoWindowAdapter());
			map.setOnMapClickListener(this);
			map.setOnMapLongClickListener(this);
			map.setOnCameraIdleListener(this);
			map.setOnCameraMoveStartedListener(this);
			map.setOnCameraMoveListener(this);
			map.setOnCameraMoveCanceledListener(this);
			// for 2finger swipe ups
			launch2FingerSwipeListener();
			mapView.initialize(this);
			mapView.onResume();

			// Hide unwanted map UI controls
			UiSettings uiSettings = map.getUiSettings();
			uiSettings.setZoomControlsEnabled(false);
			uiSettings.setMyLocationButtonEnabled(false);
			uiSettings.setCompassEnabled(false);
			// Rotate and tilt gestures are off because bearing and tilt are driven by the tracking
			// flags.
			uiSettings.setRotateGesturesEnabled(false);
			uiSettings.setTiltGesturesEnabled(false);

			// Default mode is follow-me mode
			setFollowMeMode(true);

			// If the location hasn't been acquired yet, there's nothing to do
			Location currentLocation = CobraLocationManager.getInstance()
					.getCurrentLocation();
			// Without a fix, the saved camera state and flags are not restored, and the styling
			// calls below are skipped.
			if (currentLocation == null) {
				return;
			}

			// Coming back from a pause, so restore previous zoom, tilt, bearing
			// lat, and long
			SharedPreferences restore = getPreferences(0);
			float zoom = restore.getFloat("ZoomOnPause", 16.0F);
			float tilt = restore.getFloat("TiltOnPause", 45.0F);
			float bearing = restore.getFloat("BearingOnPause", currentLocation.getBearing());
			// The saved latitude and longitude are kept as raw long bits, because
			// SharedPreferences has no double type. This keeps full precision, which a float would
			// lose.
			double latitude = Double.longBitsToDouble(restore.getLong("LatitudeOnPause", Double
					.doubleToLongBits(currentLocation.getLatitude())));
			double longitude = Double.longBitsToDouble(restore.getLong("LongitudeOnPause",
					Double.doubleToLongBits(currentLocation.getLongitude())));

			// Restore other preferences
			curZoomRange = ZoomRange.valueOf(restore.getString("CurZoomRangeOnPause",
					ZoomRange.NORMAL.name()));
			isFollowMeMode = restore.getBoolean("FollowMeModeOnPause", isFollowMeMode);
			isScrollableState = restore.getBoolean("ScrollModeOnPause",
					isScrollableState);
			isTrackTiltEnabled = restore.getBoolean("TrackTiltEnabledOnPause",
					isTrackTiltEnabled);
			isTrackZoomEnabled = restore.getBoolean("TrackZoomEnabledOnPause",
					isTrackZoomEnabled);
			isTrackBearingEnabled = restore.getBoolean("TrackBearingEnabledOnPause",
					isTrackBearingEnabled);
			isNorthUpLocked = restore.getBoolean("NorthUpLockedOnPause", isNorthUpLocked);

			// Now move the map to the restored location
			if (mapView != null) {
				CameraPosition camPos = null;

				SharedPreferences ifFirstTime = getSharedPreferences("FirstBootup", 0);
				// A stored flag of 1 restores the saved camera exactly. Otherwise, the saved
				// bearing and position are written into the live Location object, and the normal
				// tracking camera is built from it.
				if (ifFirstTime.getInt("isthisfirstlaunch", 0) == 1) {
					camPos = new CameraPosition.Builder().zoom(zoom).tilt(tilt)
							.bearing(bearing).target(new LatLng(latitude, longitude)).build();
				} else {
					currentLocation.setBearing(bearing);
					currentLocation.setLatitude(latitude);
					currentLocation.setLongitude(longitude);
					camPos = setMapCameraPosition(currentLocation);
				}

				CameraUpdate camUpdt = CameraUpdateFactory.newCameraPosition(camPos);
				map.moveCamera(camUpdt); // Now move the camera instantaneously
				// The car-finder marker is recreated from preferences only once, while none is on
				// the map.
				if (RoutingState.isCarFinderDropped() && carFinderSpot == null) {
					placeCarFinderMarkerFromPreferences();
				}
			}

			vehicleicon(true);
			managemapstyle(false);
			trafficViewOnOFFClick(false);


			setFollowMeButtonImage();
			showCurrentLocation(false, true);
		} catch (Exception e) {

		}

	}

	/**************Longpress Click************/
	public void closeDialogLongPress() {
		if (mkrLongPress != null) {
			mkrLongPress.remove();
			// The info window is checked after remove(), so the marker's state is read once it is
			// already off the map.
			if (mkrLongPress.isInfoWindowShown()) {
				mkrLongPress.hideInfoWindow();
			}
		}
	}

	public void longClickCall() {
		// Only one long-press action runs per call, in order: parking, police, directions, remove
		// parking. The long-press point is cleared afterwards, so a repeated call does nothing.
		if (ltlnLongClick != null) {
			if (LongPressHelper.btnSetParkingClicked.get()) {
				if (RoutingState.isAutoCarFinderEnabled()) {
					setParkingLocation(ltlnLongClick.latitude, ltlnLongClick.longitude);
					LongPressHelper.btnSetParkingClicked.set(false);
				} else {
					// Parking needs auto car-finder. When it is off, the flag stays set and a
					// toast is shown.
					ShowLogToast.ShowToast(mainApp.getApplicationContext(),
							"Please on Car Finder setting on from Setting -> Car Finder", 1);
				}
			} else if (LongPressHelper.btnReportLivePoliceClicked.get()) {
				policeSpotted();
				LongPressHelper.btnReportLivePoliceClicked.set(false);
			} else if (LongPressHelper.btnDirectionsToHereClicked.get()) {
				LongPressHelper.btnDirectionsToHereClicked.set(false);
				txtMsgBoxStart.setText(getResources().getString(R.string.start));
				ConstantCodes.ROUTE_PLACES = null;
				onDestinationChange(ltlnLongClick);
			} else if (LongPressHelper.btnRemoveParkingClicked.get()) {
				removeCarFinderMarker();
			}
			ltlnLongClick = null;
		}
	}

	// Reports a live police sighting at the long-pressed position
	private void policeSpotted() {
		try {
			// The same long-press point is sent as both ends of the report vector. The heading
			// comes from the current fix; with no fix, the call throws and is ignored.
			TLTServerHelper.getInstance().ThreatVectorReport(ltlnLongClick.latitude, ltlnLongClick.longitude,
					ltlnLongClick.latitude, ltlnLongClick.longitude, 64, 1, 1, 0,
					(int) CobraLocationManager.getInstance().getCurrentLocation().getBearing(), 1, 2, 0.0F, 0,
					"Android");
		} catch (Exception e) {
		}
	}

	public void onDestinationChange(LatLng destination) {
		// Route planning runs on the shared thread pool rather than the serial AsyncTask executor.
		new SetStaticRouteDestinationAsyncTask(destination).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
	}

	private void openDialogLongPress() {

		BitmapDescriptor marker = ReusedMethod.bitmapDescriptorFromVectorNew(CobraApplication.getAppContext(), R.drawable.ic_map_longpressed);
		mkrLongPress = map.addMarker(new MarkerOptions()
				.icon(marker)
				.flat(true)
				.infoWindowAnchor(0.5F, 0.5F)
				.position(new LatLng(ltlnLongClick.latitude, ltlnLongClick.longitude))
				.anchor(0.5F, 0.5F).visible(true));

		if(ExternalParameter.automation){
			mkrLongPress.setTitle("LongpressDialog");
		}
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm != null ? wm.getDefaultDisplay() : null;
		Point point = Utility.getDisplaySize(display);
		int width = point.x;
		int height = point.y;
		int rad = (int) Math.sqrt(width * width + height * height);


		// The marker's info window can read this flag to see whether the camera is far from the
		// current location.
		newLocationIsFarAway.set(LongPressHelper.newLocationIsFarAway(map.getCameraPosition()));
		mkrLongPress.showInfoWindow();
	}

	private void locationHasChanged(Location location) {

		if (userLocationMarker == null) {
			return;
		}
		AreaBounds mapBounds = getMapBoundingBoxLatLong();
		// On the first fix the current bounds become the reference box. The map style is
		// recomputed (false) only after the user marker leaves that box, and the box is then reset
		// to the new view.
		if (previousAreaBounds == null) {
			previousAreaBounds = mapBounds;
		}
		if (userLocationMarker != null && previousAreaBounds.getLatLngBounds().contains(userLocationMarker.getPosition())) {
			managemapstyle(true);
		} else {
			previousAreaBounds = mapBounds;
			managemapstyle(false);
		}
		// Stays at 0 when there is no marker, so the 500 m jump below never fires in that case.
		float[] distanceBetmarker = new float[1];
		if (userLocationMarker != null) {
			Location.distanceBetween(userLocationMarker.getPosition().latitude, userLocationMarker.getPosition().longitude, location.getLatitude(), location.getLongitude(), distanceBetmarker);
		}
		// After a resume, the marker's rotation is snapped once to the fix bearing.
		if (userLocationMarker != null && isResume) {
			userLocationMarker.setRotation(location.getBearing());
			isResume = false;
		}

		// The marker jumps straight to the fix only when it lags by more than 500 metres. Smaller
		// gaps are left to moveCameraNDcarWithBearing.
		if (distanceBetmarker[0] > 500) {
			userLocationMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
		}
		try {
			// The camera follows the fix only when the user is not panning and has not pressed the
			// car-mode button. The 1000 ms animation reports back to this activity as a
			// CancelableCallback.
			if (!isScrollableState && !isClickOnModeCar) {
				CameraPosition curPos = setMapCameraPosition(location);
				map.animateCamera(CameraUpdateFactory.newCameraPosition(curPos), 1000, this);
				moveCameraNDcarWithBearing(location);

			} else {
				moveCameraNDcarWithBearing(location);
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * Returns true when the absolute gap between bearing and the marker rotation is at least
	 * minimumBearingChange. The gap does not wrap at 360: for example, 350 against 5 gives 345,
	 * not 15. With no marker, the result is true only when minimumBearingChange is 0 or less.
	 */
	private boolean isMinimumBearingDifferenceBearing(float bearing, int minimumBearingChange) {
		float valueToMoveOnLeft;
		if (userLocationMarker != null && (bearing - userLocationMarker.getRotation()) < 0) {
			valueToMoveOnLeft = (bearing - userLocationMarker.getRotation()) * -1;
		} else if (userLocationMarker != null && (userLocationMarker.getRotation() - bearing) < 0) {
			valueToMoveOnLeft = (userLocationMarker.getRotation() - bearing) * -1;
		} else {
			valueToMoveOnLeft = 0;
		}
		if (valueToMoveOnLeft >= minimumBearingChange) {
			return true;
		}
		return false;
	}

	@Override
	public void onCameraIdle() {

		Logger.d("MapCamera", "The camera has stopped moving.");
		// Each time the camera stops, the visible centre is published and the threat markers are
		// refreshed around the camera target.
		AlertHelper.setMapcenter(map.getProjection().getVisibleRegion().latLngBounds.getCenter());
		CameraPosition cameraPosition = map.getCameraPosition();
		updateThreatMarkers(cameraPosition.target.latitude, cameraPosition.target.longitude, 0);
	}

	@Override
	public void onCameraMoveCanceled() {
		Logger.d("MapCamera", "Camera movement canceled.");
	}
}
