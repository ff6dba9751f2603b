package com.dorneRa.map;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.avacata.helpers.AppHelper;
import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.AreaBounds;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.ThreatManager.ThreatValidation;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.map.mapdata.RouteDraw;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.AlertHelper;
import com.dorneRa.screens.SubscriptionCondition;
import com.dorneRa.screens.WarningActivity;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapViewActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener
		, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.CancelableCallback
        , OnMapReadyCallback    // Google  Maps API
        , GoogleMap.OnCameraIdleListener    // Google  Maps API
        , GoogleMap.OnCameraMoveCanceledListener    // Google  Maps API
        , GoogleMap.OnCameraMoveListener    // Google  Maps API
        , GoogleMap.OnCameraMoveStartedListener

{
	ImageButton btn_nevigate;
	public CobraApplication mainApp = ((CobraApplication) CobraApplication.getAppContext());
	FrameLayout flmuteView1;
	Intent launchIntent;
	private TextView txtMsgBoxStart;
	public static EnhancedMapView mapView=null;
	public static GoogleMap map=null;

	/**
	 * Icons used for the various threat markers on the map (Google Maps API)
	 */
	private BitmapDescriptor	m_Proximity_RLCameraDrawable			= null ;
	private BitmapDescriptor	m_Proximity_RadarDrawable				= null ;
	private BitmapDescriptor	m_Proximity_LaserDrawable				= null ;
	private BitmapDescriptor	m_Proximity_LaserDrawableYellow			= null ;
	private BitmapDescriptor	m_Proximity_SpeedTrapDrawable			= null ;
	private BitmapDescriptor	m_Proximity_SpeedCameraDrawable			= null ;
	private BitmapDescriptor	m_Proximity_CautionAreaDrawable			= null ;
	private BitmapDescriptor	m_Proximity_UserReportedStationaryCopDrawable = null ;
	private BitmapDescriptor	m_Proximity_UserReportedMovingCopDrawable	= null ;
	private BitmapDescriptor	m_Proximity_UserReportedRedLightDrawable	= null ;
	private BitmapDescriptor	m_Proximity_UserReportedDetourDrawable		= null ;
	private BitmapDescriptor	m_Proximity_UserReportedWorkZoneDrawable	= null ;
	private BitmapDescriptor	m_Proximity_UserReportedCarAccidentDrawable	= null ;
	private BitmapDescriptor	m_Proximity_UserReportedTrafficDrawable	= null ;
    private BitmapDescriptor	m_Proximity_UserReportedSpeedCameraDrawable = null ;
    private BitmapDescriptor	m_Proximity_UserReportedCautionAreaDrawable = null ;
    private BitmapDescriptor	m_Proximity_AirPetrolDrawable			= null ;
    private BitmapDescriptor	m_Proximity_AvgSpeedZoneDrawable		= null ;
    private BitmapDescriptor	m_Proximity_AvgSpeedZoneDrawableYellow  = null ;
    private BitmapDescriptor	m_Proximity_SpeedTrapDrawableYellow     = null ;
    private BitmapDescriptor	m_Proximity_SpeedCameraDrawableYellow   = null ;
    private BitmapDescriptor	m_Proximity_UserReportedSpeedCameraDrawableYellow	= null ;
    private BitmapDescriptor	m_Proximity_StationaryCopDrawableYellow = null ;
    private BitmapDescriptor	m_Proximity_RLCameraDrawableYellow      = null ;
    private BitmapDescriptor    m_Proximity_UserReportedRedLightDrawableYellow  = null ;
    private BitmapDescriptor    m_Proximity_RadarDrawableYellow         = null ;
    private BitmapDescriptor    m_Proximity_MovingCopDrawableYellow     = null ;
    private BitmapDescriptor m_Proximity_RedAndSpeedCameraDrawable      = null;
    private BitmapDescriptor m_Proximity_UserReportedMobileCameraDrawable      = null;
    private BitmapDescriptor m_Proximity_RedAndSpeedCameraDrawableYellow = null;
    private BitmapDescriptor m_Proximity_UserReportedMobileCameraDrawableYellow = null;

    static Marker bouncemarker = null;

	/**
	 * Picks an icon for the threat from its type, qualifiers and channel, then shows it as the
	 * single bounce marker or, when zoomed far out, draws it into the overlay. A type not listed
	 * in the switch keeps the red-light camera icon set below. Any exception is swallowed, so a
	 * bad threat leaves the map unchanged.
	 */
	private void BounceLBAToMap(ThreatObject lba)
	{
		try
		{


			// Fallback icon for threat types that no case matches.
			BitmapDescriptor mCurrentMapMarker = m_Proximity_RLCameraDrawable;
			/**
			 * Position of the threat's start point, used for the marker.
			 */
			LatLng currentMapMarkerPos = new LatLng(lba.m_ThreatVector.startLatitude,
					lba.m_ThreatVector.startLongitude);
			Logger.d("ADD_LBA",lba.m_ThreatType + "---pos:"+currentMapMarkerPos);
			Logger.d("C1_TAG","" + lba.m_c1);
			String infoWdwTitle = null;
			// channel 1 selects the normal icon, anything else the yellow one
			int channel1 = lba.m_c1;

			// Several types share one icon. For example, types 1, 2, 3, 16 and 24 all use the
			// red-light camera icon, and the caution-area group covers every type from 4 to 27
			// that has no icon of its own.
			switch (lba.m_ThreatType)
			{
				case 1:
				case 2:
				case 3:
				case 16:
				case 24:
					mCurrentMapMarker = (channel1==1)?m_Proximity_RLCameraDrawable:m_Proximity_RLCameraDrawableYellow;
					Logger.d("ADD_LBA","case : THREAT_CAMERA_GATSO1"+"---infoWdwTitle:"+mainApp.getString(R.string.gps_alert_red_light_camera));
					break;


				case 10:
				case 11:
				case 13:
				case 28:
					mCurrentMapMarker = (channel1==1)?m_Proximity_SpeedTrapDrawable:
							m_Proximity_SpeedTrapDrawableYellow;
					Logger.d("ADD_LBA","case : THREAT_SPEED_TRAP28"+"---infoWdwTitle:");
					break;


				// Type 64 is told apart by its qualifiers. If qualifier 1 matches no branch, the
				// icon is the user-reported caution area and the title is the upper-cased
				// user-reported string. If qualifier 1 is 1 or 2 but qualifier 2 matches nothing,
				// the fallback icon stays and the title stays null.
				case 64:
					if ( lba.m_ThreatQualifier1==1 )
					{
						if ( lba.m_ThreatQualifier2==1 || lba.m_ThreatQualifier2==0 )
						{
							mCurrentMapMarker = (channel1==1)?m_Proximity_UserReportedStationaryCopDrawable:
									m_Proximity_StationaryCopDrawableYellow;
							infoWdwTitle = mainApp.getString(R.string.gps_alert_stationary_cop);
						} else
						if ( lba.m_ThreatQualifier2==2 )
						{
							mCurrentMapMarker = (channel1==1)?m_Proximity_UserReportedMovingCopDrawable:
									m_Proximity_MovingCopDrawableYellow;
							infoWdwTitle = mainApp.getString(R.string.gps_alert_moving_cop);
						}
					} else
					if ( lba.m_ThreatQualifier1==3 )
					{
						mCurrentMapMarker = m_Proximity_UserReportedCautionAreaDrawable;
						infoWdwTitle = mainApp.getString(R.string.gps_alert_caution_area);
					} else
					if ( lba.m_ThreatQualifier1==2 )
					{
						if ( lba.m_ThreatQualifier2==1 )
						{
							mCurrentMapMarker = (channel1==1)?m_Proximity_UserReportedRedLightDrawable:
									m_Proximity_UserReportedRedLightDrawableYellow;
							infoWdwTitle = mainApp.getString(R.string.gps_alert_red_light_camera);
						} else
						if ( lba.m_ThreatQualifier2==2 )
						{
							mCurrentMapMarker = (channel1==1)?m_Proximity_UserReportedSpeedCameraDrawable:
									m_Proximity_UserReportedSpeedCameraDrawableYellow;
							infoWdwTitle = mainApp.getString(R.string.gps_alert_speed_camera);
						} else if ( lba.m_ThreatQualifier2==3 ) {
							mCurrentMapMarker = (channel1==1)?m_Proximity_UserReportedMobileCameraDrawable:
									m_Proximity_UserReportedMobileCameraDrawableYellow;
							infoWdwTitle = mainApp.getString(R.string.gps_alert_mobile_camera);
						}
					} else
					if ( lba.m_ThreatQualifier1==5 )
					{
						mCurrentMapMarker = m_Proximity_UserReportedCarAccidentDrawable;
						infoWdwTitle = mainApp.getString(R.string.gps_alert_accident);
					} else
					if ( lba.m_ThreatQualifier1==8 )
					{
						mCurrentMapMarker = m_Proximity_UserReportedDetourDrawable;
						infoWdwTitle = mainApp.getString(R.string.gps_alert_detour);
					} else
					if ( lba.m_ThreatQualifier1==6 )
					{
						mCurrentMapMarker = m_Proximity_UserReportedWorkZoneDrawable;
						infoWdwTitle = mainApp.getString(R.string.gps_alert_work_zone);
					} else
					if ( lba.m_ThreatQualifier1==7 )
					{
						mCurrentMapMarker = m_Proximity_UserReportedCautionAreaDrawable;
						infoWdwTitle = mainApp.getString(R.string.gps_alert_road_hazard);
					} else
					if ( lba.m_ThreatQualifier1==4 )
					{
						mCurrentMapMarker = m_Proximity_UserReportedTrafficDrawable;
						infoWdwTitle = mainApp.getString(R.string.gps_alert_traffic_jam);
					} else
					{
						mCurrentMapMarker = m_Proximity_UserReportedCautionAreaDrawable;
						infoWdwTitle = mainApp.getString(R.string.User_Reported).toUpperCase();
					}
					Logger.d("ADD_LBA","case : THREAT_MANUAL64m_ThreatQualifier1"+lba.m_ThreatQualifier1+"m_ThreatQualifier2"
							+lba.m_ThreatQualifier2+"---infoWdwTitle:"+infoWdwTitle);
					break;

				case 15:
				case 22:
					// Type 15 gets the combined red-light and speed camera icon and type 22 the
					// plain speed camera icon, each in the normal or the yellow form chosen by
					// channel 1.
					mCurrentMapMarker = (channel1==1)?((lba.m_ThreatType==15)?  m_Proximity_RedAndSpeedCameraDrawable:m_Proximity_SpeedCameraDrawable):
							((lba.m_ThreatType==15)?  m_Proximity_RedAndSpeedCameraDrawableYellow:m_Proximity_SpeedCameraDrawableYellow);

					infoWdwTitle = (lba.m_ThreatType==15)?
							mainApp.getString(R.string.speed_and_red_light_camera):
							mainApp.getString(R.string.gps_alert_speed_camera);
					Logger.d("ADD_LBA","case : THREAT_CAMERA_SPEED_AND_RED_LIGHT15-THREAT_CAMERA_SPEED:22"+"---infoWdwTitle:"+infoWdwTitle);
					break;

				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 12:
				case 14:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 23:
				case 25:
				case 26:
				case 27:
					mCurrentMapMarker = m_Proximity_CautionAreaDrawable;
					infoWdwTitle = mainApp.getString(R.string.gps_alert_caution_area);
					Logger.d("ADD_LBA","case : THREAT_CAUTION_AREA27"+"---infoWdwTitle:"+infoWdwTitle);
					break;


				case 66:
				case 67:
				case 68:
					mCurrentMapMarker = (channel1==1)?m_Proximity_RadarDrawable:
							m_Proximity_RadarDrawableYellow;
					// qualifier 4 marks a laser source
					if ( lba.m_ThreatQualifier1 == 4 )
					{
						mCurrentMapMarker = (channel1==1)?m_Proximity_LaserDrawable:
								m_Proximity_LaserDrawableYellow;
					}
					break;


				case 69:
					mCurrentMapMarker = (channel1==1)?m_Proximity_LaserDrawable:
							m_Proximity_LaserDrawableYellow;
					break;


				case 31:
				case 32:
					mCurrentMapMarker = (channel1==1)?m_Proximity_AvgSpeedZoneDrawable:
							m_Proximity_AvgSpeedZoneDrawableYellow;
					infoWdwTitle = mainApp.getString(R.string.gps_alert_avg_speed_zone);
					Logger.d("ADD_LBA","case : THREAT_AVG_SPEED_ZONE_END32"+"---infoWdwTitle:"+infoWdwTitle);
					break;


				case 29:
				case 30:
					mCurrentMapMarker = m_Proximity_AirPetrolDrawable;
					infoWdwTitle = mainApp.getString(R.string.gps_alert_air_petrol);
					Logger.d("ADD_LBA","case : THREAT_AIRCRAFT_START29"+"---infoWdwTitle:"+infoWdwTitle);
					break;

				default:
					break;
			}


			// Nothing is drawn when the user has switched off this threat type.
			if(ThreatValidation.isThreatSettingOn(lba.m_ThreatType, lba)) {

				MarkerOptions aMarkerOptions = new MarkerOptions()
						.icon(mCurrentMapMarker)
						.zIndex(2.0f)
						.position(currentMapMarkerPos);
				aMarkerOptions.anchor(0.5f, 1.0f);  // anchor at the bottom centre of the icon

				// The map may not be ready yet. In that case the threat is dropped rather than
				// queued.
				if (null == map) {
					return;
				}

				float zoomlevel = map.getCameraPosition().zoom;

				// Zoom decides the display. Above 10 the threat gets a real marker. At 6 or below
				// it is drawn into the overlay. Between 6 and 10 nothing changes.
				if (zoomlevel > 10) {
					Logger.d("MapViewActivity", "Adding marker type " + lba.m_ThreatType + " at (" + currentMapMarkerPos.latitude + ", " + currentMapMarkerPos.longitude + ")");

					// A threat at the same latitude as the current bounce marker is taken as
					// already shown. This keeps the marker from being removed and re-added on
					// every update.
					if (bouncemarker != null &&
							((bouncemarker.getPosition().latitude == currentMapMarkerPos.latitude) ||
									(bouncemarker.getPosition().latitude == currentMapMarkerPos.latitude))) {
						return;
					}
					// Only one bounce marker exists at a time, and it is static, so it is shared
					// across instances of this activity. The old one must be removed before the
					// new one is added, or it would stay on the map.
					if (bouncemarker != null) {
						bouncemarker.remove();
					}
					bouncemarker = map.addMarker(aMarkerOptions);
					// The threat is stored in the tag so that later handlers can find it from the
					// marker.
					bouncemarker.setTag(lba);

			        // AlertHelper keeps its own reference to the marker and must be given every
			        // new one.
			        AlertHelper.setBouncemarker(bouncemarker);

			    } else if(zoomlevel<=6){
            	if(bouncemarker!=null) {
					bouncemarker.remove();
				}
            	overLayIcon(lba);
			}
		}
	}catch (Exception e)
		{

		}
	}

	/**
	 * Removes the bounce marker and tells AlertHelper, so that neither holds a marker that has
	 * been removed from the map. Calling it when no marker exists does nothing.
	 */
	void stopbounce() {
		// Remove last icon-threat marker
		if (null != bouncemarker) {
			bouncemarker.remove();
			bouncemarker = null;
			AlertHelper.setBouncemarker(bouncemarker);
		}
	}

	/**
	 * Draws a 6 px dot for the threat on a transparent bitmap the size of the map view. The
	 * lat/long position is turned into pixels by a linear scale over the visible bounding box. For
	 * example, a map 1000 px wide spanning 0.5 degrees gives 2000 px per degree, so a point 0.1
	 * degrees east of the west edge lands at x = 200.
	 */
	void overLayIcon(ThreatObject lba){
		AreaBounds aabb = getMapBoundingBoxLatLong();

		int mapWidth = mapView.getWidth();
		int mapHeight = mapView.getHeight();
		SubscriptionCondition subscriptionCondition = new SubscriptionCondition();
		boolean subscription = subscriptionCondition.subscriptionConditions();


		// Bitmap.createBitmap throws if the view has not been laid out yet, because its width or
		// height is then 0. That exception reaches the catch in BounceLBAToMap.
		Bitmap mSnapImage = Bitmap.createBitmap(mapWidth, mapHeight, Bitmap.Config.ARGB_8888);
		Logger.d("MapViewActivity", "Created bitmap dimensions are " + mSnapImage.getWidth() + " by " + mSnapImage.getHeight());
		mSnapImage.eraseColor(0);    //  0 = transparent
		Canvas canvas = new Canvas(mSnapImage);
		Logger.d("MapViewActivity", "Canvas dimensions are " + canvas.getWidth() + " by " + canvas.getHeight());
		double boundingBoxWidthInDegrees = aabb.getWidthInDegrees();
		double boundingBoxHeightInDegrees = aabb.getHeightInDegrees();
		Logger.d("MapViewActivity", "Map dimensions in degrees are " + boundingBoxWidthInDegrees +
				" by " + boundingBoxHeightInDegrees);
		// A bounding box of zero width or height makes this scale infinite.
		float scalingWidth = (float) (mapWidth / boundingBoxWidthInDegrees);
		float scalingHeight = (float) (mapHeight / boundingBoxHeightInDegrees);
		Logger.d("MapViewActivity","Scaling ratios are width " + scalingWidth + " and height " + scalingHeight);

		// Latitude grows northward while canvas y grows downward, so the canvas is flipped to let
		// latitude offsets be used directly as y.
		canvas.translate(0, canvas.getHeight());    // Move origin to left bottom corner.
		canvas.scale((float) 1.0, (float) -1.0);    // Reflect so origin is at bottom left



		LatLng touchLocationInLatLong = lba.getPosition();

		double offsetLongitude = touchLocationInLatLong.longitude - aabb.west;
		double offsetLatitude = touchLocationInLatLong.latitude - aabb.south;
		float touchCircleX = (float) (offsetLongitude * scalingWidth);
		float touchCircleY = (float) (offsetLatitude * scalingHeight);
		Paint circlePaint = new Paint();
		circlePaint.setStyle(Paint.Style.FILL);
		// The order of these checks matters. 64, 67 and 68 are matched before the ">= 66" test, so
		// only 66 and types above 68 fall through to yellow. Types below 64, and 65, are red.
		if (lba.m_ThreatType == 64)
		{
			circlePaint.setColor(Color.GREEN);
		} else if (lba.m_ThreatType == 67)
		{
			circlePaint.setColor(Color.BLUE);
		}else if(lba.m_ThreatType==68){
			circlePaint.setColor(Color.RED);
		}else if (lba.m_ThreatType >= 66)
		{
			circlePaint.setColor(Color.YELLOW);
		}
		else
		{
			circlePaint.setColor(Color.RED);
		}

		// types 66 to 68 are only drawn with a subscription
		if((lba.m_ThreatType!=66)&&
				(lba.m_ThreatType!=67)&&
				(lba.m_ThreatType!=68)) {
			canvas.drawCircle(touchCircleX, touchCircleY, 6, circlePaint);
		}
		else if(subscription){
			canvas.drawCircle(touchCircleX, touchCircleY, 6, circlePaint);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		Logger.i("MapViewActivity", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.d("MapViewActivity", "onActivityResult " + requestCode + ", " + resultCode);

		super.onActivityResult(requestCode, resultCode, data);

		// Result of the directions location search.
		if (requestCode == 223)
		{
			if (resultCode == RESULT_OK)
			{
				Logger.i("MapViewActivity", "Get Directions Location search completed OK");
				txtMsgBoxStart.setText(getResources().getString(R.string.start));
				// The search can report OK with no place chosen. The getting-directions dialog
				// must then be closed before the warning is shown, or it would stay on screen.
				if (ConstantCodes.ROUTE_PLACES != null)
					onDestinationChange(new LatLng(ConstantCodes.ROUTE_PLACES.getLatitude(), ConstantCodes.ROUTE_PLACES.getLongitude()));
				else
				{
					RouteDraw.hideGettingDirectionsDialog();
					WarningActivity.launch(this, ConstantCodes.ADDRESS_SEARCH_DIRECTIONS_NO_RESULTS_FOUND_ERROR);
				}
			} else if (resultCode == 2)
			{
				WarningActivity.launch(this, ConstantCodes.ADDRESS_SEARCH_DIRECTIONS_NO_RESULTS_FOUND_ERROR);
				Logger.i("MapViewActivity", "Location search cancelled");
			} else if (resultCode == RESULT_CANCELED)  //for back press
			{
				Logger.d("MapViewActivity", "Back button pressed");
			}
		} else if(requestCode == 222){
			// Cancelling request 222 posts message 0 to the handler.
			if(resultCode == RESULT_CANCELED) {
				handler.sendEmptyMessage(0);
			}
		}
		else if (requestCode == 9000)
		{
			Logger.d("MapViewActivity", "Received CONNECTION_FAILURE_RESOLUTION_REQUEST");
		}
	}


	/**
	 * Relies on appavailable having set launchIntent, since a null launchIntent throws here.
	 * FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the target component even if its app
	 * has never run or was force-stopped.
	 */
	private void appswitchinternaltesting()
	{
		launchIntent.putExtra("username",PersistentStoreHelper.getSubmittedEmail());
		launchIntent.putExtra("password",PersistentStoreHelper.getLoginSubmittedPassword());
		launchIntent.setAction("com.escort.androidui.root.loginact");
		launchIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		launchIntent.setComponent(new ComponentName("com.cobra.iradar","com.dorneRa.Helper.Appswitch"));
		CobraApplication.getAppContext().sendBroadcast(launchIntent);
	}

	private void appswitchinternaltestingNew()
	{
		Intent intent = new Intent();
		intent.setAction("com.cedarelectronics.smartsight");
		// The activity is started from the application context, not from this activity, and
		// Android requires FLAG_ACTIVITY_NEW_TASK in that case.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CobraApplication.getAppContext().startActivity(intent);
	}

	/**
	 * Sets up the navigate button from whether AppHelper returns a launch intent. The mute view is
	 * hidden in both cases. The button shows only when the intent is present.
	 */
	private void appavailable()
	{
		flmuteView1= (FrameLayout)	findViewById(R.id.flmuteView1);
		btn_nevigate= (ImageButton)findViewById(R.id.btn_nevigate);
		AlertHelper.setFlmuteViewbtnnavigate(flmuteView1);
		launchIntent = AppHelper.appavailable();
		if ((launchIntent!=null))
		{
			flmuteView1.setVisibility(View.GONE);
			btn_nevigate.setVisibility(View.VISIBLE);
		} else
		{
			flmuteView1.setVisibility(View.GONE);
			btn_nevigate.setVisibility(View.GONE);
		}

		btn_nevigate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// launchIntent is read at click time, so it reflects the value from the most
				// recent call of appavailable.
				if (launchIntent!=null) {
					Logger.d("AppSwitch","callanotherapp");
					appswitchinternaltestingNew();
				} else {
					// open the store page, falling back to the web store
					try {

						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cedarelectronics.smartsight")));

					} catch (ActivityNotFoundException anfe) {

						// Devices with no app that can handle market: links throw
						// ActivityNotFoundException, so the same store page is opened over https
						// instead.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cedarelectronics.smartsight")));

					}
				}

			}
		});
	}


}
