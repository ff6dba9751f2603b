package com.dorneRa.map;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.R;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.custom.SpeedLimit;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.AlertHelper;
import com.dorneRa.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import java.util.Timer;
import java.util.TimerTask;

public class MapViewActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener,
		GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener,
		GoogleMap.CancelableCallback, OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveCanceledListener,GoogleMap.OnCameraMoveListener,GoogleMap.OnCameraMoveStartedListener {
	/**
	 * Shown only when Logger reports debug mode; otherwise kept INVISIBLE.
	 */
	ViewGroup dbgAnimateViewGrp;

	ImageView ic_map_btconnected = null;

	LinearLayout llbtconnectionstatus = null;

	private RelativeLayout speedLayout;
	private LeftSlideMenu leftslidemenu = null;
	private SpeedLimit speedlimit = null;
	/**
	 * Descriptors for normal map markers; all stay null until mainObjInit builds them.
	 */
	private BitmapDescriptor m_RLCameraDrawable = null;
	private BitmapDescriptor m_RadarDrawable = null;
	private BitmapDescriptor m_Livealert_dot = null;
	private BitmapDescriptor m_LaserDrawable = null;
	private BitmapDescriptor m_LaserDrawableBlueRed = null;
	private BitmapDescriptor m_LaserDrawableYellow = null;
	private BitmapDescriptor m_SpeedCameraDrawable = null;
	private BitmapDescriptor m_CautionAreaDrawable = null;
	private BitmapDescriptor m_UserReportedStationaryCopDrawable = null;
	private BitmapDescriptor m_UserReportedMovingCopDrawable = null;
	private BitmapDescriptor m_UserReportedRedLightDrawable = null;
	private BitmapDescriptor m_UserReportedDetourDrawable = null;
	private BitmapDescriptor m_UserReportedWorkZoneDrawable = null;
	private BitmapDescriptor m_UserReportedCarAccidentDrawable = null;
	private BitmapDescriptor m_UserReportedTrafficDrawable = null;
	private BitmapDescriptor m_UserReportedSpeedCameraDrawable = null;
	private BitmapDescriptor m_UserReportedCautionAreaDrawable = null;
	private BitmapDescriptor m_AirPetrolDrawable = null;
	private BitmapDescriptor m_AvgSpeedZoneDrawable = null;
	/**
	 * Repeats the speed-limit refresh; mainObjInit replaces it on every call.
	 */
	private Timer timerSpeed;
	private BitmapDescriptor m_AvgSpeedZoneDrawableYellow = null;
	private BitmapDescriptor m_SpeedCameraDrawableYellow = null;
	private BitmapDescriptor m_UserReportedSpeedCameraDrawableYellow = null;
	private BitmapDescriptor m_StationaryCopDrawableYellow = null;
	private BitmapDescriptor m_RLCameraDrawableYellow = null;
	private BitmapDescriptor m_UserReportedRedLightDrawableYellow = null;
	private BitmapDescriptor m_RadarDrawableYellow = null;
	private BitmapDescriptor m_MovingCopDrawableYellow = null;
	private BitmapDescriptor m_RedAndSpeedCameraDrawable = null;
	private BitmapDescriptor m_UserReportedMobileCameraDrawable = null;
	private BitmapDescriptor m_RedAndSpeedCameraDrawableYellow = null;
	private BitmapDescriptor m_UserReportedMobileCameraDrawableYellow = null;

	/**
	 * Descriptors for the proximity alert variants of the markers above; also null until
	 * mainObjInit builds them.
	 */
	private BitmapDescriptor m_Proximity_RLCameraDrawable = null;
	private BitmapDescriptor m_Proximity_RadarDrawable = null;
	private BitmapDescriptor m_Proximity_LaserDrawable = null;
	private BitmapDescriptor m_Proximity_LaserDrawableYellow = null;
	private BitmapDescriptor m_Proximity_SpeedCameraDrawable = null;
	private BitmapDescriptor m_Proximity_CautionAreaDrawable = null;
	private BitmapDescriptor m_Proximity_UserReportedStationaryCopDrawable = null;
	private BitmapDescriptor m_Proximity_UserReportedMovingCopDrawable = null;
	private BitmapDescriptor m_Proximity_UserReportedRedLightDrawable = null;
	private BitmapDescriptor m_Proximity_UserReportedDetourDrawable = null;
	private BitmapDescriptor m_Proximity_UserReportedWorkZoneDrawable = null;
	private BitmapDescriptor m_Proximity_UserReportedCarAccidentDrawable = null;
	private BitmapDescriptor m_Proximity_UserReportedTrafficDrawable = null;
	private BitmapDescriptor m_Proximity_UserReportedSpeedCameraDrawable = null;
	private BitmapDescriptor m_Proximity_UserReportedCautionAreaDrawable = null;
	private BitmapDescriptor m_Proximity_AirPetrolDrawable = null;
	private BitmapDescriptor m_Proximity_AvgSpeedZoneDrawable = null;

	private BitmapDescriptor m_Proximity_AvgSpeedZoneDrawableYellow = null;
	private BitmapDescriptor m_Proximity_SpeedCameraDrawableYellow = null;
	private BitmapDescriptor m_Proximity_UserReportedSpeedCameraDrawableYellow = null;
	private BitmapDescriptor m_Proximity_StationaryCopDrawableYellow = null;
	private BitmapDescriptor m_Proximity_RLCameraDrawableYellow = null;
	private BitmapDescriptor m_Proximity_UserReportedRedLightDrawableYellow = null;
	private BitmapDescriptor m_Proximity_RadarDrawableYellow = null;
	private BitmapDescriptor m_Proximity_MovingCopDrawableYellow = null;
	private BitmapDescriptor m_Proximity_RedAndSpeedCameraDrawable = null;
	private BitmapDescriptor m_redBall = null;


	/**
	 * Syncs the traffic layer, the button icon, the button tint and the stored preference so that
	 * all four show the same state.
	 */
	private void trafficViewOnOFFClick(boolean longPress) {
		// The stored state is read once here; every later branch decides from this snapshot, not
		// from the map.
		boolean enable_state = PersistentStoreHelper.getTrafficDisplayState();
		Drawable shadow_round_drawable = getResources().getDrawable(R.drawable.shadow_oval);
		// true toggles the stored state, false re-applies it
		if(longPress){

			// On long press the new state is the inverse of the snapshot: stored false turns
			// traffic on, stored true turns it off.
			if (!enable_state) {
				// The preference is written before the map is changed, so it already holds the new
				// state when the layer switches.
				PersistentStoreHelper.storeTrafficDisplayState(true);

				trafficView_image_btn
						.setBackground(getResources().getDrawable(R.drawable.ic_trafficjam_enable));
				// An enabled button is tinted with the navigation report background over the
				// shadow oval; a disabled one is tinted white.
				trafficView_btn.setBackground(ReusedMethod.setDrawbleColor(mainApp,ContextCompat.getColor(CobraApplication.currentContext,R.color.navigation_report_bg), shadow_round_drawable));

				map.setTrafficEnabled(true);
			} else {
				PersistentStoreHelper.storeTrafficDisplayState(false);

				trafficView_image_btn
						.setBackground(getResources().getDrawable(R.drawable.ic_trafficjam_disable));
				trafficView_btn.setBackground(ReusedMethod.setDrawbleColor(mainApp,ContextCompat.getColor(mainApp,R.color.white), shadow_round_drawable));

				map.setTrafficEnabled(false);
			}

		}else {

			// Without a long press the snapshot is written back unchanged and the icon, tint and
			// map layer are set to match it.
			if (enable_state) {
				PersistentStoreHelper.storeTrafficDisplayState(true);

				trafficView_image_btn
						.setBackground(getResources().getDrawable(R.drawable.ic_trafficjam_enable));
				trafficView_btn.setBackground(ReusedMethod.setDrawbleColor(mainApp,ContextCompat.getColor(mainApp,R.color.navigation_report_bg), shadow_round_drawable));

				map.setTrafficEnabled(true);
			} else {
				PersistentStoreHelper.storeTrafficDisplayState(false);

				trafficView_image_btn
						.setBackground(getResources().getDrawable(R.drawable.ic_trafficjam_disable));
				trafficView_btn.setBackground(ReusedMethod.setDrawbleColor(mainApp,ContextCompat.getColor(mainApp,R.color.white), shadow_round_drawable));

				map.setTrafficEnabled(false);
			}


		}

	}

	/**
	 * Looks up the menu, debug, connection and speed views, starts the speed refresh timer and
	 * builds every marker descriptor; any exception ends the work early and only the exit log line
	 * still runs.
	 */
	private void mainObjInit() {
		try {
			Logger.d("MapViewActivity", "mainObjInit");

			leftslidemenu = (LeftSlideMenu) findViewById(R.id.leftslideMenu);
			// The slide menu gets this activity both as its context and as its item click
			// listener.
			leftslidemenu.init(MapViewActivity.this, R.menu.slidemain,
					MapViewActivity.this, 333);
			leftslidemenu
					.setHeaderImage(CobraApplication.getAppContext()
							.getResources()
							.getDrawable(R.drawable.logo_iradar_2x));
			// The debug view group stays in the layout in both cases; INVISIBLE hides it without
			// freeing its space.
			dbgAnimateViewGrp = (ViewGroup) findViewById(R.id.debugAnimateViewGrp);
			dbgAnimateViewGrp.setVisibility(Logger.isDebug() ? View.VISIBLE
					: View.INVISIBLE);
			txtDebugMap = (TextView) findViewById(R.id.debugMapAnimate);
			// AlertHelper is given this TextView so it can write debug text into the map screen.
			AlertHelper.setTxtDebugMap(txtDebugMap);

			txtmodelname= (TextView) findViewById(R.id.txtmodelname);

			ic_map_btconnected = (ImageView) findViewById(R.id.ic_map_btconnected);
			llbtconnectionstatus = (LinearLayout) findViewById(R.id.llbtconnectionstatus);
			speedlimit = (SpeedLimit) findViewById(R.id.speed);
			// speedLayout holds the layout returned by init, tagged with the "Mapview" screen
			// name.
			speedLayout = speedlimit.init(this, "Mapview");

			// Any timer left from an earlier call is cancelled and purged first, so calling
			// mainObjInit again never leaves two timers refreshing the same view.
			if (timerSpeed != null) {
				timerSpeed.cancel();
				timerSpeed.purge();
				timerSpeed = null;
			}

			timerSpeed = new Timer();

			// The first speed-limit refresh runs 3000 ms after scheduling, then every 500 ms, so
			// about two refreshes per second while this timer lives.
			timerSpeed.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// TimerTask.run executes on the Timer's own background thread, so the view
					// update is posted back to the UI thread before touching speedlimit.
					MapViewActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							speedlimit.refreshspeedlimit(MapViewActivity.this);
							// The debug overlay is fed only while the automation flag is set;
							// otherwise only the speed limit is refreshed on each tick.
							if (ExternalParameter.automation) {
								// The getInstance call is made before Debugobj is read, so the
								// location manager exists by the time its debug object is passed
								// on.
								CobraLocationManager.getInstance();
								AlertHelper.debug(CobraLocationManager.Debugobj);
							}
						}
					});
				}
			}, 3000, 500);

			final int isOK = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(getApplicationContext());
			// Marker descriptors are created only when Play services report SUCCESS; on any other
			// result every descriptor field keeps its null default.
			if (isOK == ConnectionResult.SUCCESS) {
				m_CarDrawable = BitmapDescriptorFactory
						.fromResource(R.drawable.ic_car_finder_car);
				m_CarDrawable =  BitmapDescriptorFactory.fromBitmap(getBitmap((VectorDrawable) getDrawable(R.drawable.ic_destination_search)));
				m_FlagDrawable = BitmapDescriptorFactory
						.fromResource(R.drawable.flag);
				m_redBall = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_red_dots);
				m_greenBall = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_yellow_dots);
				m_SpeedCameraDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_speed_camera_red_white);
				m_UserReportedSpeedCameraDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_speed_camera_red_blue);
				m_SpeedCameraDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_speed_camera_yellow_white);
				m_UserReportedSpeedCameraDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_speed_camera_yellow_blue);
				m_RLCameraDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_red_light_red_white);
				m_UserReportedRedLightDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_red_light_red_blue);
				m_RLCameraDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_red_light_yellow_white);
				m_UserReportedRedLightDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_red_light_yellow_blue);
				m_RedAndSpeedCameraDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_redandspeed_camera_red_white);
				m_RedAndSpeedCameraDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_redandspeed_camera_red_white);
				m_UserReportedMobileCameraDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_mobile_camera_red_blue);
				m_UserReportedMobileCameraDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_mobile_camera_yellow_blue);
				m_RadarDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_radar_red_blue_star);
				m_RadarDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_radar_yellow_blue_star);
				m_Livealert_dot  = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_red_dot);
				m_LaserDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_laser_red_blue_star);
				m_LaserDrawableBlueRed = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_laser_red_blue_star);
				m_LaserDrawableYellow =  ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_laser_yellow_blue_star);
				m_StationaryCopDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_stationary_cop_yellow_white_star);
				m_UserReportedStationaryCopDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_stationary_cop_red_blue_star);
				m_UserReportedMovingCopDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_moving_cop_red_blue_star);
				m_MovingCopDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_moving_cop_yellow_white_star);
				m_AvgSpeedZoneDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_avg_speed_red_white);
				m_AvgSpeedZoneDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_avg_speed_yellow_white);
				m_CautionAreaDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_caution_area_yellow_white);
				m_UserReportedCautionAreaDrawable =ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_caution_area_yellow_blue);
				m_UserReportedDetourDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_detour_yellow_blue);
				m_UserReportedWorkZoneDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_work_zone_yellow_blue);
				m_UserReportedCarAccidentDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_car_accident_yellow_blue);
				m_UserReportedTrafficDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_traffic_yellow_blue);
				m_AirPetrolDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this,R.drawable.ic_map_air_petrol_red_white);

				// for proximity alert
				m_Proximity_SpeedCameraDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_speed_camera_red_white);
				m_Proximity_UserReportedSpeedCameraDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_speed_camera_red_blue);
				m_Proximity_SpeedCameraDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_speed_camera_yellow_white);
				m_Proximity_UserReportedSpeedCameraDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_speed_camera_yellow_blue);
				m_Proximity_RLCameraDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_red_light_red_white);
				m_Proximity_UserReportedRedLightDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_red_light_red_blue);
				m_Proximity_RLCameraDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_red_light_yellow_white);
				m_Proximity_UserReportedRedLightDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_red_light_yellow_blue);
				m_Proximity_RedAndSpeedCameraDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_redandspeed_camera_red_white);
				m_Proximity_RedAndSpeedCameraDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_redandspeed_camera_red_white);
				m_Proximity_UserReportedMobileCameraDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_mobile_camera_red_blue);
				m_Proximity_UserReportedMobileCameraDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_mobile_camera_yellow_blue);
				m_Proximity_RadarDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_radar_red_blue_star);
				m_Proximity_RadarDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_radar_yellow_blue_star);
				m_Proximity_LaserDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_laser_red_blue_star);
				m_Proximity_LaserDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_laser_yellow_blue_star);
				m_Proximity_StationaryCopDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_stationary_cop_yellow_white_star);
				m_Proximity_UserReportedStationaryCopDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_stationary_cop_red_blue_star);
				m_Proximity_UserReportedMovingCopDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_moving_cop_red_blue_star);
				m_Proximity_MovingCopDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_moving_cop_yellow_white_star);
				m_Proximity_AvgSpeedZoneDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_avg_speed_red_white);
				m_Proximity_AvgSpeedZoneDrawableYellow = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_avg_speed_yellow_white);
				m_Proximity_CautionAreaDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_caution_area_yellow_white);
				m_Proximity_UserReportedCautionAreaDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_caution_area_yellow_blue);
				m_Proximity_UserReportedDetourDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_detour_yellow_blue);
				m_Proximity_UserReportedWorkZoneDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_work_zone_yellow_blue);
				m_Proximity_UserReportedCarAccidentDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_car_accident_yellow_blue);
				m_Proximity_UserReportedTrafficDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_traffic_yellow_blue);
				m_Proximity_AirPetrolDrawable = ReusedMethod.bitmapDescriptorFromVectorNew(this, R.drawable.ic_proximity_air_petrol_red_white);


				GooglePlayServicesUtil.getErrorDialog(isOK, this, isOK);
			}

		} catch (Exception e) {
		}
		// Logged on every path, including after an exception in the try block.
		Logger.d("MapViewActivity", "Exiting mainObjInit");
	}

	

	/**
	 * Stores the new mute state first, then switches the button icon to match it.
	 */
	private void muteUnmuteClick(boolean mute) {
		PersistentStoreHelper.setMuteUnmuteState(mute);
		// true shows the muted icon, false the unmuted one.
		if(mute){
			mute_image_button.setBackground(getResources().getDrawable(R.drawable.ic_muted));
		}else {
			mute_image_button.setBackground(getResources().getDrawable(R.drawable.ic_unmute));
		}
	}


}
