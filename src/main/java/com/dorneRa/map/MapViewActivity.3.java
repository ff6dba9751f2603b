package com.dorneRa.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.AreaBounds;
import com.dorneRa.ThreatManager.GridCoordinate;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.ThreatManager.ThreatValidation;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.screens.AlertHelper;
import com.dorneRa.screens.Alertscreens;
import com.dorneRa.screens.CombineAlertScreens;
import com.dorneRa.screens.GPSAlertScreens;
import com.dorneRa.utils.ConstCar;
import com.dorneRa.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class MapViewActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.CancelableCallback, OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener {
    public static EnhancedMapView mapView = null;
    public static GoogleMap map = null;


    private static boolean isFollowMeMode = true;

    private static Map<Integer, Polyline> polylines = new HashMap<>();

    private CopyOnWriteArraySet<ThreatObject> viewSet = null;

    private Marker carFinderSpot = null;

    private LatLng carFinderPosition = null;

    private BitmapDescriptor m_blueBall = null;

    private Marker userLocationMarker = null;

    public CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

    private ConnectionResult mConnectionResult = null;

    /**
     * The zoom band whose markers are on the map right now: NORMAL above zoom 10 with one marker
     * per threat, DOTS from 6 to 10 with a single dot overlay, and CONTINENTAL at 6 or below with
     * no threat markers drawn.
     */
    enum ZoomRange {
	NORMAL, DOTS, CONTINENTAL
    }

    ZoomRange curZoomRange = ZoomRange.NORMAL;
    
    /**
     * This is the one ground overlay holding the dot image for the DOTS band; it is null whenever
     * no dot image is on the map.
     */
    GroundOverlay highZoomOverlay = null;

    private Toast toast = null;

    void toastAlertAction(int imageLevel, String str) {
	LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	View layout = inflater.inflate(R.layout.toast_alert_action, null, false);

	ImageView actionImage = (ImageView) layout.findViewById(R.id.image);
	actionImage.setImageLevel( imageLevel );
	
	TextView txtToast = (TextView) layout.findViewById(R.id.text);
	txtToast.setText(str);
	
	// Cancel the previous toast first so a fast run of actions shows only the latest message and
	// does not queue them.
	if( toast != null ) {
	    toast.cancel();
	}
            toast = new Toast(this);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 50);
        toast.show();
    }



    public boolean playServicesConnected() {
	Log.d("MapViewActivity", "servicesConnected entered");

	try {
	    int nStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

	    if (nStatus == ConnectionResult.SUCCESS) {
		Logger.d("MapViewActivity", "Google Play Services are available.");
		return true;
	    }

	    showErrorDialog(mConnectionResult.getErrorCode());
	    return false;
	} catch (Exception e) {
	    Logger.d("MapViewActivity", e.getLocalizedMessage());
	    return false;
	}
    }

    public void showErrorDialog(int errorCode) {
	Log.d("MapViewActivity", "showErrorDialog");
	Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 9000);

	if (dialog != null) {
	    dialog.show();
	}
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
	
	super.onConfigurationChanged(newConfig);
	try {
	    // Layout changes run only when the map was the last active screen; any exception here is
	    // swallowed so a rotation never crashes the activity.
	    if (ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext())) {
		Logger.d("onConfigurationChanged", "Mapview");
		/**
		 * for correcting the action button on orientation change
		 */
		
		resetconfig();
		// The alert screens are reset and the slide menu rebuilt before orientation is read, so
		// the action buttons are placed for the new orientation.
		reinitSlidesIfNecessary();
		
		AlertHelper.setOrientation(this.getResources().getConfiguration().orientation);
		AlertHelper.hideShowMapActionButtonsorientation();
		checkAlertState();	
		// Portrait shows the top bars and lays out the car position for portrait; landscape hides
		// the bars to give the map the full height.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		    findViewById(R.id.map_topbar).setVisibility(View.VISIBLE);
		    findViewById(R.id.map_top_graybar).setVisibility(View.VISIBLE);
		    ConstCar.calculatePosDynamic(this, false);
		    appavailable();

		}else{
		    findViewById(R.id.map_topbar).setVisibility(View.GONE);
		    findViewById(R.id.map_top_graybar).setVisibility(View.GONE);
		    ConstCar.calculatePosDynamic(this, true); 
		}
		try {
			// The map is re-centred on the current location after the layout change, because the
			// visible area has changed size.
			showCurrentLocation(false, true);
			} catch (Exception e) {
			    e.printStackTrace();
			}
		Logger.i("MapViewActivity", "onConfigurationChanged");
	    }
	} catch (Exception e) {

	}
    }
  
    void resetconfig(){
    	CombineAlertScreens.onconfigurationchange();
    	Alertscreens.onconfigurationchange();
    	GPSAlertScreens.onconfigurationchange();
    }

    public boolean getFollowMeMode() {
	return isFollowMeMode;
    }

    /**
     * Follow mode is static, so every instance of this screen shares it, and the button image is
     * refreshed on each change.
     */
    public static void setFollowMeMode(boolean followMe) {
	Logger.d("MapViewActivity", "setFollowMeMode" +followMe);
		isFollowMeMode = followMe;
	setFollowMeButtonImage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	Logger.i("MapViewActivity", "onSaveInstanceState");
	super.onSaveInstanceState(outState);
	try
	{
		// The map view keeps its own state and needs this call passed on from the activity, or the
		// camera and map state are lost on recreate.
		mapView.onSaveInstanceState(outState);
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
    }

    static Marker bouncemarker = null;

    /**
     * This holds the rotation of the last user marker that was removed, so that after map.clear()
     * the new user location marker keeps the same heading.
     */
    private static float lastBearing = 0;

    // Applies the added, updated and deleted threat IDs to the threat markers on the map
    private void updateThreatMarkers(final ArrayList<Integer> threatAddList, final ArrayList<Integer> threatUpdateList,
	    final ArrayList<Integer> threatDeleteList) 
	    
	  {
	try
	{
	    Logger.i("MapViewActivity", "CL: updateThreatMarkers!!! ");
	    Logger.i("MapViewActivity", "CL: threatAddList = " + threatAddList);
	    Logger.i("MapViewActivity", "CL: threatIDUpdateList = " + threatUpdateList);
	    Logger.i("MapViewActivity", "CL: threatIDDeleteList = " + threatDeleteList);

	    AreaBounds area = getMapBoundingBoxLatLong();

	    List<ThreatObject> ThreatList = ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(area, "threat",
		    null);

	    // An empty set is replaced here, so later code can assume viewSet is never null.
	    if (viewSet == null || viewSet.isEmpty()) {
		viewSet = new CopyOnWriteArraySet<ThreatObject>();
	    }

	    if (threatUpdateList != null) {
		for (Integer threatID : threatUpdateList) {

		    // CopyOnWriteArraySet iterates over a snapshot, so removing the matched threat inside
		    // the loop does not throw; the break stops after the first match because a record ID
		    // appears at most once.
		    for (ThreatObject firstThreatObject : viewSet) {
			if (!ThreatValidation.isThreatSettingOn(firstThreatObject.m_ThreatType, firstThreatObject)) {
			    if (bouncemarker != null) {
				if (((ThreatObject) bouncemarker.getTag()).m_ThreatType == firstThreatObject.m_ThreatType) {
				    bouncemarker.remove();
				}
			    }
			}
			// Each updated threat has its marker, diamond and line removed from the map before it
			// is taken out of viewSet, so no old graphics stay behind when it is drawn again
			// below.
			if (threatID == firstThreatObject.m_RecordID) {
			    if (firstThreatObject.m_Marker != null) {
				firstThreatObject.m_Marker.remove();
				firstThreatObject.m_Marker = null;
			    }
			    if (firstThreatObject.m_ThreatDiamond != null) {
				firstThreatObject.m_ThreatDiamond.remove();
				firstThreatObject.m_ThreatDiamond = null;
			    }
			    if(firstThreatObject.m_ThreatLine != null){
				firstThreatObject.m_ThreatLine.remove();
				firstThreatObject.m_ThreatLine = null;
			    }
			    
			    viewSet.remove(firstThreatObject);
			    break;
			}
		    }

		    // The fresh copy from the store is drawn again and put back into viewSet, so an
		    // updated threat ends up with exactly one set of graphics.
		    for (ThreatObject secondThreatObject : ThreatList) {
			if (!ThreatValidation.isThreatSettingOn(secondThreatObject.m_ThreatType, secondThreatObject)) {
			    if (bouncemarker != null) {
				if (((ThreatObject) bouncemarker.getTag()).m_ThreatType == secondThreatObject.m_ThreatType) {
				    bouncemarker.remove();
				}
			    }
			}
			if (threatID == secondThreatObject.m_RecordID) {
			    if((secondThreatObject.m_ThreatType >65  && secondThreatObject.m_ThreatType>999) || !ThreatValidation.isThreatSettingOn(secondThreatObject.m_ThreatType, secondThreatObject)){
				if(secondThreatObject.m_ThreatType>=66 && secondThreatObject.m_ThreatType != 999 && ThreatValidation.isThreatSettingOn(secondThreatObject.m_ThreatType, secondThreatObject)){
				  addLBAToMap(secondThreatObject);
				  speedTrap(secondThreatObject);
				}
			    }else{
				  addLBAToMap(secondThreatObject);
			    }
			    viewSet.add(secondThreatObject);
			  
			    break;
			}
		    }

		}
	    }

	    if (threatAddList != null) {
		for (Integer threatID : threatAddList) {
		    for (ThreatObject threatObject : ThreatList) {
			if (!ThreatValidation.isThreatSettingOn(threatObject.m_ThreatType, threatObject)) {
			    if (bouncemarker != null) {
				if (((ThreatObject) bouncemarker.getTag()).m_ThreatType == threatObject.m_ThreatType) {
				    bouncemarker.remove();
				}
			    }
			}
			if (threatID == threatObject.m_RecordID) {
			    if((threatObject.m_ThreatType >65 && threatObject.m_ThreatType !=999) || !ThreatValidation.isThreatSettingOn(threatObject.m_ThreatType, threatObject)){
				if(threatObject.m_ThreatType>=66 && threatObject.m_ThreatType != 999 && ThreatValidation.isThreatSettingOn(threatObject.m_ThreatType, threatObject)){
				speedTrap(threatObject);
				addLBAToMap(threatObject);
				}
			    }else{
				 addLBAToMap(threatObject);
			    }
			    viewSet.add(threatObject);
			    break;
			}
		    }
		}
	    }

	    if (threatDeleteList != null && !threatDeleteList.isEmpty()) {
		for (Integer threatID : threatDeleteList) {
		    Logger.d("MapViewActivity", "ThreatID in DeleteSet = " + threatID);
		    for (ThreatObject threatObject : viewSet) {
			if (threatID == threatObject.m_RecordID) {
			    if (threatObject.m_Marker != null) {
				threatObject.m_Marker.remove();
				threatObject.m_Marker = null;
			    }
			    if (threatObject.m_ThreatDiamond != null) {
				threatObject.m_ThreatDiamond.remove();
				threatObject.m_ThreatDiamond = null;
			    }
			   if(threatObject.m_ThreatLine != null){
				threatObject.m_ThreatLine.remove();
				threatObject.m_ThreatLine = null;
			    }
			    viewSet.remove(threatObject);
			    break;
			}
		    }
		    // Route lines are keyed by threat ID in polylines, so a deleted threat also loses its
		    // line.
		    for (Map.Entry<Integer, Polyline> item : polylines.entrySet()) {
			int k = item.getKey();
			Polyline v = item.getValue();
			if (k == threatID) {
			    v.remove();
			}
		    }
		}
	    }

	}catch(Exception ex)
	{
		
	}
    } 

    private void updateThreatMarkers(final double point_lat, final double point_lon, final int newThreatID) {
    	// Updates the threat markers around the given position from the local threat store

	Logger.i("MapViewActivity", "updateThreatMarkers " + point_lat + ", " + point_lon);

	/* ASync Thread to add/remove markers to the map */
	try {
	    float zoomLevel = map.getCameraPosition().zoom;
		
	    // The dot overlay is used only from zoom 6 to 10, so it is removed as soon as the camera
	    // leaves that range.
	    if ( ( zoomLevel < 6.0f ) || ( zoomLevel > 10.0f ) ) {
		if ( highZoomOverlay != null ) {
		    highZoomOverlay.remove();
		    highZoomOverlay = null;
		}
	    }
	    
	    // Get current map view bounds
	    final AreaBounds mapViewBounds = getMapBoundingBoxLatLong();
	    if ( Logger.isDebug() ) {
		Logger.d("MapViewActivity", "Map view bounds in degrees are, SW to NE " + mapViewBounds.south + ", "
			+ mapViewBounds.west + " - " + mapViewBounds.north + ", " + mapViewBounds.east);
	    }

	    // Get all threats and user-marked threats stored in the threat store within the map view bounds
	    final List<ThreatObject> threatList = ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(
		    mapViewBounds, "threat", null /* No specific FeedName */);
	    // User-marked threats are merged into the same list, so they are compared and drawn along
	    // with the server threats.
	    threatList.addAll(ThreatStoreDBOpenHelper.getInstance().fetchAllThreatsStoredLocally(mapViewBounds,
		    "usermarkedthreat", null /* No specific FeedName */));
	    
	    GridCoordinate threatGACoord = ThreatGrid.returnCurrentGAID(point_lat, point_lon);
	    Logger.d("MapViewActivity", "The current grid area is (" + threatGACoord.region.x + ", " + threatGACoord.region.y + ")");
	    boolean fAreThreatsStoredForCurrGA = ThreatStoreDBOpenHelper.getInstance().AreThreatsStoredLocally(threatGACoord);

	    // When this grid area has no cached threats, a server query is started and the markers are
	    // left as they are for now; only cached data is ever drawn.
	    if (!fAreThreatsStoredForCurrGA) {
		Logger.d("MapViewActivity", "Threats aren't stored locally so retrieve them from the TLT server.");
		TLTServerHelper.getInstance().AreaQuery(true, threatGACoord, 4);
	    } else {
		Logger.d("MapViewActivity", "Threats are stored locally, recurse one time?");
		Logger.d("MapViewActivity", "Threat cache contains data");
		
		Logger.e("MapViewActivity", "updateThreatMarkers: " + zoomLevel );
		// Above zoom 10 each threat gets its own marker; from 6 to 10 they are drawn as dots on a
		// single overlay; at 6 or below nothing is drawn.
		if ( zoomLevel > 10.0f ) {
		    curZoomRange = ZoomRange.NORMAL;
		    
		    new AsyncTask<Void, Void, Void>() {

			private HashSet<ThreatObject> threatSet = null;

			private HashSet<ThreatObject> keepSet = null;
			private HashSet<ThreatObject> deleteSet = null;
			private HashSet<ThreatObject> addSet = null;
			private Marker updatedMarker = null;

			@Override
			protected Void doInBackground(Void... params) {
			    Logger.d("MapViewActivity", "doInBackground" );
			    // The marker update is a set difference. For example, if the store holds {A,B,C}
			    // and the map shows {B,C,D}, then keep is {B,C}, delete is {D} and add is {A}.
			    threatSet = new HashSet<ThreatObject>(threatList);
			    // This is the local cache
			    if (viewSet == null || viewSet.isEmpty()) {
				viewSet = new CopyOnWriteArraySet<ThreatObject>();
			    }
			    // Take the updated threat out of viewSet; its old marker is removed on the UI thread
			    if (newThreatID != 0) {
				for (final ThreatObject threatObj : viewSet) {
				    if (newThreatID == threatObj.m_RecordID) {
					updatedMarker = threatObj.m_Marker;
					viewSet.remove(threatObj);
					break;
				    }
				}
			    }

			    // Keep threats that are both on the map and in the store
			    keepSet = new HashSet<ThreatObject>(threatSet);
			    keepSet.retainAll(viewSet);

			    // Delete markers which are nolonger nearby
			    deleteSet = new HashSet<ThreatObject>(viewSet);
			    deleteSet.removeAll(keepSet);

			    // Add those that are nearby but don't exist on the map yet
			    addSet = new HashSet<ThreatObject>(threatSet);
			    addSet.removeAll(keepSet);

			    if (Logger.isDebug()) {
				Logger.d("Markersetvalues", "keepSet-->" + keepSet.size() + "deleteSet-->" + deleteSet.size()
					+ "addSet-->" + addSet.size());
			    }
			    // Merge the changes to the viewSet
			    viewSet.removeAll(deleteSet);
			    viewSet.addAll(addSet);

			    // Map objects may only be changed on the UI thread, so all marker removal and
			    // adding is handed to onProgressUpdate.
			    publishProgress();

			    return null;
			}

			@Override
			protected void onProgressUpdate(Void... values) {
			    Logger.d("MapViewActivity", "onProgressUpdate");

			    // Remove the previous version of the updated marker from the map view
			    if (updatedMarker != null) {
				try {
				    // The rotation is saved before the marker is removed, so it can be reused for
				    // the user marker later.
				    lastBearing = updatedMarker.getRotation();
				    updatedMarker.remove();
				    updatedMarker = null;
				} catch (Exception ex) {
				}
			    }

			    // 1. Delete the markers not required
			    for (final ThreatObject threatObj : deleteSet) {
				if (threatObj.m_Marker != null) {
				    threatObj.m_Marker.remove();
				    threatObj.m_Marker = null;
				}
				if (threatObj.m_ThreatDiamond != null) {
				    threatObj.m_ThreatDiamond.remove();
				    threatObj.m_ThreatDiamond = null;
				}
				if (threatObj.m_ThreatLine != null) {
				    threatObj.m_ThreatLine.remove();
				    threatObj.m_ThreatLine = null;
				}
			    }

			    // 2. Add new markers 
			    for (final ThreatObject threatObj : addSet) {
				if((threatObj.m_ThreatType > 65 && threatObj.m_ThreatType >80 && threatObj.m_ThreatType!=999)
					|| !ThreatValidation.isThreatSettingOn(threatObj.m_ThreatType, threatObj)){
					if(threatObj.m_ThreatType ==69 ){
					      addLBAToMap(threatObj);
					
					}
				      else
					if(threatObj.m_ThreatType >= 66 && threatObj.m_ThreatType!=999 && ThreatValidation.isThreatSettingOn(threatObj.m_ThreatType, threatObj)){
					      speedTrap(threatObj);
					}
					  
					}else {
					    addLBAToMap(threatObj);
					}
			    }
			}
		    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if ( zoomLevel > 6.0f ) {
		    
		    Logger.d( "MapViewActivity", "High zoom level" );
		    
		    // map.clear() runs only when entering the DOTS band, not on every camera move. It
		    // wipes every map object, so viewSet is emptied and the user marker, car finder and
		    // static route are added back.
		    if ( curZoomRange != ZoomRange.DOTS ) {
			// Remove all markers etc.
			map.clear();
			
			if ( viewSet != null ) {
			    viewSet.clear();
			}
			
			// Add current location marker
			Location curLocation = CobraLocationManager.getInstance().getCurrentLocation();
			userLocationMarker = map.addMarker(new MarkerOptions().icon(m_blueBall).flat(true)
				.position(new LatLng(curLocation.getLatitude(), curLocation.getLongitude())).anchor(0.5f, 0.5f).visible(true));
			userLocationMarker.setRotation(lastBearing);	
			// The old car finder marker was removed by clear(), so the reference is dropped before
			// it is restored.
			carFinderSpot = null;
		        if (RoutingState.isAutoCarFinderEnabled() && RoutingState.isCarFinderDropped()) {
		            Logger.d("MapViewActivity","Restoring car finder");
		            addCarFinderMarker(carFinderPosition);
		        }
			
			// Add the static route to map
			Logger.d("MapViewActivity", "Restoring the static route");
			addStaticRouteToMap();
		    }
		    
		    curZoomRange = ZoomRange.DOTS;
		    
		    
		    // The view size is read here on the UI thread, before the background task starts.
		    final int viewWidth = mapView.getWidth();
		    final int viewHeight = mapView.getHeight();

		    Logger.d( "MapViewActivity", "Map view dimensions in pixels are " + viewWidth + " by " + viewHeight );
		    
		    new AsyncTask<Void, Void, Void>() {

			Bitmap bm = null;
			
			@Override
			protected Void doInBackground(Void... params) {

			    Logger.d( "MapViewActivity", "doInBackground" );
			    
			    // The bitmap is the same pixel size as the map view and is later stretched over
			    // the visible bounds, so one pixel matches one screen pixel.
			    bm = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			    Logger.d( "MapViewActivity", "Created bitmap dimensions are " + bm.getWidth() + " by " + bm.getHeight() );

			    bm.eraseColor(Color.TRANSPARENT);

			    Canvas canvas = new Canvas(bm);
			    Logger.d( "MapViewActivity", "Canvas dimensions are " + canvas.getWidth() + " by " + canvas.getHeight() );
			    
			    double mapWidth = mapViewBounds.getWidthInDegrees();
			    double mapHeight = mapViewBounds.getHeightInDegrees();
			    Logger.d( "MapViewActivity", "Map dimensions in degrees are " + mapWidth + " by " + mapHeight );
			    
			    // These are pixels per degree. For example, with a 1000 px wide view covering 2
			    // degrees of longitude, the ratio is 500, so a threat 0.5 degrees east of the west
			    // edge is drawn at x = 250.
			    float widthRatio = (float)( viewWidth / mapWidth );
			    float heightRatio = (float)( viewHeight / mapHeight );
			    Logger.d( "MapViewActivity", "Scaling ratios are width " + widthRatio + " and height " + heightRatio );
			    
			    //
			    // Flip the canvas otherwise the image in the canvas will be upside down
			    //
			    
			    canvas.translate(0, canvas.getHeight());
			    canvas.scale(1, -1);
			    
			    //
			    // Draw the icons
			    //
			    
			    Logger.d( "MapViewActivity", "Threats in threatList " + threatList.size());
			    
			    for (final ThreatObject threatObj : threatList) {

				// Threats whose setting is off are skipped, unless their type is above 80.
				if ( !ThreatValidation.isThreatSettingOn(threatObj.m_ThreatType, threatObj) 
					&& !( threatObj.m_ThreatType > 65 && threatObj.m_ThreatType > 80 ) ) {
				    continue;
				}
				
				LatLng threatLatLng = threatObj.getPosition();

				double widthDegrees = threatLatLng.longitude - mapViewBounds.west;
				double heightDegrees = threatLatLng.latitude - mapViewBounds.south;
				float pixelX = (float)( widthDegrees * widthRatio );
				float pixelY = (float)( heightDegrees * heightRatio );

				// Draw each marker on the canvas
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL);
				if (threatObj.m_c1 == 1) {
					canvas.drawBitmap(ReusedMethod.getBitmapFromVectorDrawable(mainApp,R.drawable.ic_map_marker_dot_red), pixelX, pixelY, paint);
				}
				else{
					canvas.drawBitmap(ReusedMethod.getBitmapFromVectorDrawable(mainApp,R.drawable.ic_map_marker_dot_yellow), pixelX, pixelY, paint);
				}
			    }
			    
			    publishProgress();
			    
			    return null;
			}

			@Override
			protected void onProgressUpdate(Void... values) {

			    Logger.d( "MapViewActivity", "onProgressUpdate" );
			    
			    // With no threats, the old overlay is removed instead of drawing an empty image.
			    if (threatList.isEmpty()) {
				
				Logger.d( "MapViewActivity", "No threats, removing dot overlay" );
				
				if (highZoomOverlay != null) {
				    highZoomOverlay.remove();
				    highZoomOverlay = null;
				}
				
			    } else {

				// Put the canvas bitmap onto the map
				BitmapDescriptor threatBalls = BitmapDescriptorFactory.fromBitmap(bm);
				// The previous overlay is replaced so that only one dot image is ever on the map.
				if (highZoomOverlay != null) {
				    highZoomOverlay.remove();
				}

				Logger.d( "MapViewActivity", "Creating new ground overlay" );

				GroundOverlayOptions options = new GroundOverlayOptions();
				options = options.image(threatBalls).positionFromBounds(mapViewBounds.getLatLngBounds());
				
				highZoomOverlay = map.addGroundOverlay(options);
			    }
			}
		    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
		    curZoomRange = ZoomRange.CONTINENTAL;
		}
	    }
	} catch (Exception ex) {

	}
    }
}
