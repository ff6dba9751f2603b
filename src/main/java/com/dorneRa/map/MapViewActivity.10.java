package com.dorneRa.map;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.Helper.RuntimePermissionHelper;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.alertDisplayManager.NotificationsManager;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.action.CenterRouteOnMapAsyncTask;
import com.dorneRa.map.mapdata.RouteDraw;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.AlertHelper;
import com.dorneRa.screens.Alertscreens;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.screens.ReportLocationActivity;
import com.dorneRa.screens.SubscriptionCondition;
import com.dorneRa.screens.ToolsActivity;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;
import com.dorneRa.utils.ViewAnimationUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;

public class MapViewActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener, GoogleMap.OnMapClickListener,
		GoogleMap.OnMapLongClickListener, GoogleMap.CancelableCallback, OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener {

	/**
	 * UI Element declarations
	 */
	public CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
	View alert;
	ImageButton mute_button;
	ImageButton mute_image_button;
	ImageButton report_image_btn = null;
	ImageButton reportBg_btn = null;
	ImageButton trafficView_btn = null;
	ImageButton trafficView_image_btn = null;
	Button btndashboard;
	public static RouteDraw mRouteDraw = null;

	private RelativeLayout speedLayout;
	/**
	 * Global Variable Declarations
	 */
	boolean mapBusyAnimating = false;
	public static EnhancedMapView mapView = null;

	GroundOverlay highZoomOverlay = null;

	/**
	 * Map state variables
	 */
	enum RouteStatus {
		NOROUTE, ROUTE, ROUTEOVERVIEW
	}

	
	RouteStatus routeStatus = RouteStatus.NOROUTE;
	/**
	 * These flags are static, so follow-me, tilt, zoom and north-up state outlive a single
	 * activity instance and are shared by all of them.
	 */
	private static boolean isFollowMeMode = true;
	private static boolean isTrackTiltEnabled = true;
	private static boolean isTrackZoomEnabled = true;
	private static boolean isNorthUpLocked = false;
	private static ImageButton imgBtnFollowMe = null;

	private static Drawable bgFollowMeBtn = null;
	private static Drawable bgNorthUpLockedBtn = null;
	private static Drawable bgScrollModeBtn = null;
	private static boolean isScrollableState = false;

	private static boolean isShouldSharedAlertShow = true;

	/**
	 * Alert variable declarations
	 */

	private static View alertfooterbar = null;

	private static Button btnexpand = null;

	static LinearLayout expand;
	LinearLayout singalalert = null;

	LinearLayout dualalert = null;

	ImageButton imgButtonMainMenu = null;
	ImageView ic_map_btconnected = null;
	LinearLayout llbtconnectionstatus = null;
	private boolean isClickOnModeCar = false;
	private ImageButton btIcon = null;
	private FrameLayout fLFollowme = null;
	private FrameLayout flmuteView = null;
	private FrameLayout fltrafficView = null;
	private FrameLayout flReportbtn = null;
	private LeftSlideMenu leftslidemenu = null;
	private TextView txtmodelname = null;

	View.OnClickListener expansion = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			expandnew();
		}
	};

	private BalloonCalloutManager callout = null;

	/**
	 * Methods for the class
	 */
	private void buttonsInit() {

		Logger.d("MapViewActivity", "buttonsInit");
		btIcon.setOnClickListener(expansion);
		btnexpand = (Button) findViewById(R.id.btnexpandmap);
		AlertHelper.setBtnexpand(btnexpand);
		FrameLayout expandframe = (FrameLayout) findViewById(R.id.flbtnexpandmap);
		LinearLayout llabvebtnexpand = (LinearLayout) findViewById(R.id.llabovebtnexpand_map);
		Button btnexpandinner = (Button) findViewById(R.id.btnexpand_inside_map);

		// On touch down: collapse the alert if it is shown, otherwise expand it
		View.OnTouchListener expandTouchLister = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is handled. Returning false leaves the event unconsumed, so the
				// touched view still gets its normal click and touch handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (expand.getVisibility() == View.VISIBLE) {
						ViewAnimationUtils.collapseOnTouch(expand);
						// Collapsing marks the current thread id as cancelled and flags the threat
						// as closed.
						AlertHelper.setCancelThreadId(AlertHelper.getCurrentThreadId());
						AlertHelper.setIsCloseThreat(true);
					} else {
						// Expanding resets both thread ids to -1 and clears the closed flag before
						// the alert is shown again.
						AlertHelper.setCancelThreadId(-1);
						AlertHelper.setCurrentThreadId(-1);
						AlertHelper.setIsCloseThreat(false);
						expandnewOnTouch();
					}
				}
				return false;
			}
		};

		expandframe.setOnTouchListener(expandTouchLister);
		btnexpand.setOnTouchListener(expandTouchLister);
		llabvebtnexpand.setOnTouchListener(expandTouchLister);
		btnexpandinner.setOnTouchListener(expandTouchLister);

		ImageButton handler_button = (ImageButton) findViewById(R.id.handler_button);
		initDirectionMsgBox();
		handler_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MapViewActivity.this, ToolsActivity.class);
				startActivity(intent);
				// The alert state preferences are cleared every time the tools screen is opened.
				Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
			}
		});
		imgButtonMainMenu = (ImageButton) findViewById(R.id.map_view_main_menu);
		imgButtonMainMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				leftslidemenu.setHeaderText(DetectorData.getConnectionText());
				if (!leftslidemenu.menuIsShown) {

					leftslidemenu.show(true, MapViewActivity.this, 333, 0);
				}

			}
		});

		LinearLayout ll_menu_icon = (LinearLayout) findViewById(R.id.ll_header_menu_icon);
		ll_menu_icon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					leftslidemenu.setHeaderText(DetectorData.getConnectionText());
					if (!leftslidemenu.menuIsShown) {
						leftslidemenu.show(true, MapViewActivity.this, 333, 0);
					}

				}
				// Returning true consumes every touch on this layout, so it acts only through the
				// ACTION_DOWN branch.
				return true;
			}
		});

		reportBg_btn = (ImageButton) findViewById(R.id.reportBg_btn);
		trafficView_btn = (ImageButton) findViewById(R.id.trafficView_btn);
		trafficView_image_btn =  (ImageButton) findViewById(R.id.trafficView_image_btn);
		Drawable shadowTrafficDrawable = getResources().getDrawable(R.drawable.shadow_oval);
		trafficView_image_btn.setBackground(null);
		trafficView_btn.setBackground(null);

		mute_button = (ImageButton) findViewById(R.id.mute_btn);
		mute_image_button = (ImageButton) findViewById(R.id.unmute_image_btn);

		mute_button.setBackground(ReusedMethod.setDrawbleColor(mainApp,
				ContextCompat.getColor(mainApp, R.color.navigation_report_bg), shadowTrafficDrawable));
		boolean isUnmute = PersistentStoreHelper.isMuted();
		// At init the stored mute state is applied to the buttons.
		muteUnmuteClick(isUnmute);

		View.OnClickListener muteClick = new View.OnClickListener() {
			public void onClick(View v) {
				// Each click negates the stored state read at that moment, so both mute buttons
				// toggle the same value.
				muteUnmuteClick(!PersistentStoreHelper.isMuted());
			}
		};
		mute_button.setOnClickListener(muteClick);
		mute_image_button.setOnClickListener(muteClick);

		trafficView_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				trafficViewOnOFFClick(true);
			}
		});
		trafficView_image_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				trafficViewOnOFFClick(true);
			}
		});

		reportBg_btn.setBackground(ReusedMethod.setDrawbleColor(mainApp,
				ContextCompat.getColor(mainApp, R.color.navigation_report_bg), shadowTrafficDrawable));

		report_image_btn = (ImageButton) findViewById(R.id.report_image_btn);

		report_image_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ActivityIntent = new Intent();
				ActivityIntent.setClass(MapViewActivity.this, ReportLocationActivity.class);
				startActivity(ActivityIntent);
				overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_steady);
			}
		});

		reportBg_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ActivityIntent = new Intent();
				ActivityIntent.setClass(MapViewActivity.this, ReportLocationActivity.class);
				startActivity(ActivityIntent);
				overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_steady);
			}
		});

		btndashboard = (Button) findViewById(R.id.btndashboard);

		btndashboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit()
						.putInt("ALERT_TAG", Integer.parseInt((expand.getTag()+""))).commit();
				Intent intent = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});
		try {
			bgFollowMeBtn = mainApp.getResources().getDrawable(R.drawable.ic_follow_me);
			bgScrollModeBtn = mainApp.getResources().getDrawable(R.drawable.ic_scrollmode);
			bgNorthUpLockedBtn = AppCompatResources.getDrawable(MapViewActivity.this, R.drawable.ic_followme_double_arrow);
			imgBtnFollowMe = (ImageButton) findViewById(R.id.follow_me_image_btn);

			fLFollowme = (FrameLayout) findViewById(R.id.fLFollowme);
			flmuteView = (FrameLayout) findViewById(R.id.flmuteView);
			fltrafficView = (FrameLayout) findViewById(R.id.fltrafficView);
			flReportbtn = (FrameLayout) findViewById(R.id.flReportbtn);

			imgBtnFollowMe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.d("MapViewActivity", "onClick");
					performFollowMeClick();
				}
			});
			setFollowMeButtonImage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void performFollowMeClick() {
		if (!isClickOnModeCar && RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(Manifest.permission.ACCESS_COARSE_LOCATION) || RuntimePermissionHelper.runtimePermissionHelper.isPermissionAvailable(Manifest.permission.ACCESS_FINE_LOCATION)) {
		isScrollableState = false;
		// Each accepted click flips the north-up lock and turns tilt and zoom tracking back on.
		isNorthUpLocked = !isNorthUpLocked;

		isTrackTiltEnabled = true;
		isTrackZoomEnabled = true;

		// Coming back from scroll mode into follow-me removes the high-zoom overlay, if one
		// exists.
		if (!isFollowMeMode) {
			isFollowMeMode = true;
			if (highZoomOverlay != null) {
				highZoomOverlay.remove();
				highZoomOverlay = null;
			}
		}
		// When a static route exists, the status returns to ROUTE, leaving any route overview.
		if (RoutingState.isStaticRouteAvailable()) {
			routeStatus = RouteStatus.ROUTE;
		}
		setFollowMeButtonImage();

		showDirectionMsgBox();
			// The flag is set after the first run through this block and is not cleared anywhere
			// in this class.
			isClickOnModeCar = true;
		showCurrentLocation(true, false);

	}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 4 retries the follow-me action whenever the permission result arrives,
		// whatever the grant results are. The permission test inside performFollowMeClick decides
		// whether anything happens.
		if (requestCode == 4) {
			performFollowMeClick();
		}
	}

	private void routeDrawInit() {
		Logger.d("MapViewActivity", "routeDrawInit");
		// When drawing completes, the route is centred, the direction box is shown and the static
		// route is added, in that order.
		mRouteDraw = new RouteDraw(this) {
			@Override
			public void onDrawComplete() {
				Logger.i("MapViewActivity", "onDrawComplete");
				centerRouteOnMap();
				showDirectionMsgBox();
				addStaticRouteToMap();
			}
		};
		mRouteDraw.open();

	}

	private void placeCarFinderMarkerFromPreferences() {
		Logger.d("MapViewActivity", "placeCarFinderMarkerFromPreferences");
		double latitude = PersistentStoreHelper.getCarLatitude();
		double longitude = PersistentStoreHelper.getCarLongitude();

		// The stored car-parked location takes precedence. The Bluetooth-disconnect location is
		// used only when the parked one is invalid, and if neither is valid no marker is placed.
		if (RoutingState.isLatLonValid(latitude, longitude)) {
			setParkingLocation(latitude, longitude);
		} else {
			
			double btDisconnectLatitude = PersistentStoreHelper.getBTDisconnectLatitude();
			double btDisconnectLongitude = PersistentStoreHelper.getBTDisconnectLongitude();
			if (RoutingState.isLatLonValid(btDisconnectLatitude, btDisconnectLongitude)) {
				setParkingLocation(btDisconnectLatitude, btDisconnectLongitude);
			} else {
				Logger.d("MapViewActivity", "Neither stored location, car parked or disconnect, is valid.");
			}
		}
	}

	private void updateUIWithNewRadarZoneTheme(Intent intent) {

		if (null != mapView) {
			// Only show the alert when the subscription conditions hold
			SubscriptionCondition obj = new SubscriptionCondition();
			// The alert layout is set up and the threat bar updated only when the subscription
			// conditions hold.
			if (obj.subscriptionConditions()) {
				layoutdec(1);
				updateThreatInfoBar(intent);
			}
		}
	}

	/**
	 * updateThreatInfoBar: Shows the current threat on top of the map. When
	 * the threat type is none, removes the radar zone and stops the bounce.
	 * 
	 * @param intent
	 */
	private void updateThreatInfoBar(Intent intent) {

		int m_ThreatType = RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatType;
		Log.e("MapViewActivity", "updateThreatInfoBar: "+m_ThreatType);
		/**
		 * Update ThreatInfoBar visibility
		 */

		if (isShouldSharedAlertShow) {
			Logger.d("alertscreen", "Mapview updateThreatInfoBar");
			Alertscreens.liveAlertFromMap(CobraApplication.getAppContext(), alert, expand, intent);
		}

		// A threat type of 0 is treated as no threat: the radar zone is removed and the bounce
		// stopped.
		if (m_ThreatType == 0) {
			Logger.d("alertscreen", "Mapview updateThreatInfoBar THREAT_NONE");
			RadarZoneData.getInstance().removeRadarZone();
			stopbounce();
		}

	}

	private void centerRouteOnMap() {
		Logger.d("MapViewActivity", "centerRouteOnMap");
		(new CenterRouteOnMapAsyncTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		// The status becomes ROUTEOVERVIEW at once, while the centring itself runs later on the
		// thread pool.
		routeStatus = RouteStatus.ROUTEOVERVIEW;
	}

	private void reinitSlidesIfNecessary() {
		if (leftslidemenu != null && leftslidemenu.menuIsShown) {
			try {
				leftslidemenu.hide(true, MapViewActivity.this, 1);
				// Hiding and re-showing the open menu lays it out again after a change such as
				// rotation. Failures are logged and then ignored.
				leftslidemenu.show(true, MapViewActivity.this, 1, 0);
			}catch(Exception e){
				Logger.w("MapViewActivity",e.toString());
			}
		} 
	}

	private void refreshLeftSlideMenuTitle() {
		String connectionString = DetectorData.getConnectionText();
         setheadertext(connectionString);
		if(null != leftslidemenu){
			if (leftslidemenu.menuIsShown) {
				// The menu is rebuilt only when the header text actually changed, which avoids a
				// hide and show on every refresh.
				if (!connectionString.equals((String) leftslidemenu.getHeaderText())) {
					try {
						leftslidemenu.hide(false, MapViewActivity.this, 1);
						leftslidemenu.setHeaderText(connectionString);
						leftslidemenu.show(false, MapViewActivity.this, 1, 0);
					}catch(Exception e){
						Logger.w("MapViewActivity",e.toString());
					}
				}	
			}
		}
	}
	
	void setheadertext(String connectionString) {
		// Gravity 17 is Gravity.CENTER, used when there is no connection icon. Gravity 19 is
		// CENTER_VERTICAL | LEFT, used when the connected icon is drawn on the right.
		if(connectionString.contains(getString(R.string.disconnected)) || 
				connectionString.toLowerCase().contains (getString(R.string.unknown))){
			   // Disconnected and unknown states both show the no_disconnected text in place of
			   // the incoming string.
			   connectionString =getString(R.string.no_disconnected);	
			   txtmodelname.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
			   txtmodelname.setGravity(17);
		       ic_map_btconnected.setVisibility(View.GONE);
		}else if(connectionString.contains(getString(R.string.connecting))){
				txtmodelname.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
				txtmodelname.setGravity(17);
				ic_map_btconnected.setVisibility(View.GONE);
		} else if (connectionString.contains(getString(R.string.device_searching))) {
			txtmodelname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtmodelname.setGravity(17);
			ic_map_btconnected.setVisibility(View.GONE);
		}else{
			txtmodelname.setGravity(19);
			txtmodelname.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_map_btconnected, 0);  
		}
		txtmodelname.setText( connectionString);
		
	}

	@Override
	protected void onStart() {
		Logger.i("MapViewActivity", "ACtivity_onStart");
		super.onStart();
		try {
			mapBusyAnimating = false;

			Logger.isDebug();

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			boolean isMapFirstLaunch = prefs.getBoolean("ismapfirstlaunch", false);

			// Only the presence of the key is tested, not its stored value.
			if (prefs.contains("ismapfirstlaunch")) {
				showDirectionMsgBox();
			}
			NotificationsManager.cancelNotification(this);
			AlertHelper.setOrientation(this.getResources().getConfiguration().orientation);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.i("MapViewActivity", "ACtivity_onRestart");
		NotificationsManager.clearNotification();
	}

	@Override
	protected void onStop() {
		Logger.i("MapViewActivity", "ACtivity_onStop");
		super.onStop();
	}

	@Override
	public void onMapClick(LatLng latlng) {
		// A tap on the map closes balloons, the long-press dialog and the direction box.
		BalloonCalloutManager.reset();
		closeDialogLongPress();
		showDirectionMsgBoxAnim(false);
		Logger.i("MapViewActivity", "Received onMapClick");

	}

	@Override
	public void onCancel() {
		Logger.d("MapViewActivity", "onCancel");
		// Both ends of a camera animation, cancelled or finished, clear the busy flag.
		mapBusyAnimating = false;
		Logger.isDebug();
	}

	@Override
	public void onFinish() {
		Logger.d("MapViewActivity", "onFinish");
		mapBusyAnimating = false;
		Logger.isDebug();
	}

	/**
	 * A whichalert of 1 selects the single-alert layout. Any other value selects the dual layout
	 * and also hides speedLayout.
	 */
	public void layoutdec(int whichalert) {
		try {
			// This local expand is a separate variable from the static expand field. Only alert,
			// set at the end, carries the chosen layout out of this method.
			LinearLayout expand, expandland, expandlandNotTriggered;
			// Alert
			singalalert = (LinearLayout) findViewById(R.id.alert);
			dualalert = (LinearLayout) findViewById(R.id.dualalert);

			// Alert
			expandland = (LinearLayout) findViewById(R.id.alertland);
			expandlandNotTriggered = (LinearLayout) findViewById(R.id.dualalertland);

			alertfooterbar = (View) findViewById(R.id.alertfooterbarmap);
			AlertHelper.setAlertfooterbar(alertfooterbar);

			AlertHelper.hideShowMapActionButtons(whichalert);

			btnexpand = (Button) findViewById(R.id.btnexpandmap);
			AlertHelper.setBtnexpand(btnexpand);
			llbtconnectionstatus.setVisibility(View.GONE);
			// When a callout manager exists, any open balloon is reset so it does not sit over the
			// alert layout.
			if (callout!=null) {
				BalloonCalloutManager.reset();
			}

			// Landscape uses alertland and dualalertland, while portrait uses alert and dualalert.
			// In every branch exactly one of the four ends up visible.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (whichalert == 1) {
					Logger.d("layoutdec", "AlertOrientation-->" + "SINGLE LANDSCAPE");
					singalalert.setVisibility(View.GONE);
					dualalert.setVisibility(View.GONE);
					expandland.setVisibility(View.VISIBLE);
					expandlandNotTriggered.setVisibility(View.GONE);

					expand = expandland;

				} else {
					Logger.d("layoutdec", "AlertOrientation-->" + "DUAL LANDSCAPE");
					speedLayout.setVisibility(View.GONE);
					singalalert.setVisibility(View.GONE);
					dualalert.setVisibility(View.GONE);
					expandland.setVisibility(View.GONE);
					expandlandNotTriggered.setVisibility(View.VISIBLE);

					expand = expandlandNotTriggered;
				}
			} else {
				if (whichalert == 1) {
					Logger.d("layoutdec", "AlertOrientation-->" + "SINGLE POTRAIT");

					expand = singalalert;
					Logger.d("viewid", "Mapview-->" + singalalert.getId());
					singalalert.setVisibility(View.VISIBLE);
					dualalert.setVisibility(View.GONE);
					expandland.setVisibility(View.GONE);
					expandlandNotTriggered.setVisibility(View.GONE);

				} else {
					Logger.d("layoutdec", "AlertOrientation-->" + "DUAL POTRAIT");

					expand = dualalert;
					speedLayout.setVisibility(View.GONE);
					singalalert.setVisibility(View.GONE);
					dualalert.setVisibility(View.VISIBLE);
					expandland.setVisibility(View.GONE);
					expandlandNotTriggered.setVisibility(View.GONE);
				}
			}

			// The alert field receives whichever of the four layouts was made visible above.
			// updateThreatInfoBar later passes it to Alertscreens.liveAlertFromMap, so this method
			// must run before that call.
			alert = expand;

		} catch (Exception exception) {
		}
	}

}
