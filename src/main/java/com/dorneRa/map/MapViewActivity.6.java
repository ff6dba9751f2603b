package com.dorneRa.map;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;

import com.avacata.helpers.AppHelper;
import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.Helper.RuntimePermissionHelper;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.alertDisplayManager.NotificationsManager;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.custom.SpeedLimit;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.mapdata.RouteDraw;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.remoteconfig.RemoteConfigManager;
import com.dorneRa.screens.AlertHelper;
import com.dorneRa.screens.Alertscreens;
import com.dorneRa.screens.CombineAlertScreens;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.screens.GPSAlertScreens;
import com.dorneRa.utils.ConstCar;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.MemoryCleanup;
import com.dorneRa.utils.Utility;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class MapViewActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener,
		GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.CancelableCallback,
		OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveCanceledListener,
		GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener {

	public CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
	public static AtomicBoolean isMapOnScreen = new AtomicBoolean(false);

	public static RouteDraw mRouteDraw = null;

	public static EnhancedMapView mapView = null;
	public static GoogleMap map = null;

	private static boolean isFollowMeMode = true;
	private static boolean isTrackTiltEnabled = true;
	private static boolean isTrackZoomEnabled = true;
	private static boolean isTrackBearingEnabled = true;
	private static boolean isNorthUpLocked = false;

	private static View alertfooterbar = null;
	private static Button btnexpand = null;
	private static boolean isScrollableState = false;

	ViewGroup dbgAnimateViewGrp;

	ZoomRange curZoomRange = ZoomRange.NORMAL;

	Handler hndCameraNDcar = new Handler();
	Runnable runHndCameraNDcar = null;

	private static boolean isShouldSharedAlertShow = true;

	LinearLayout singalalert = null;
	LinearLayout dualalert = null;
	static LinearLayout expand = null;
	Handler overlapLiveAlertsHandler;

	private Timer timerSpeed;
	boolean killRunnable = false;

	private boolean isClickOnModeCar = false;
	private boolean isResume = false;
	private int MAP = 1;
	private ImageButton btIcon = null;
	private FrameLayout fLFollowme = null;
	private FrameLayout flmuteView = null;
	private FrameLayout fltrafficView = null;
	private LeftSlideMenu leftslidemenu = null;
	private SpeedLimit speedlimit = null;
	private Marker carFinderSpot = null;
	private TextView txtDebugMap = null;
	private BalloonCalloutManager callout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d("MapViewActivity", "onCreate");
        com.dorneRa.utils.Logger.d("Appswitch", "escort");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.map_view);

		appavailable();

		SharedPreferences sharedPref = this.getPreferences(Context.MODE_PRIVATE);

		File dir = new File(Environment.getExternalStorageDirectory().toString() + "/EscortNMEA/");
		if (!dir.exists()) {
			dir.mkdir();
		}

		final Typeface font = TypefaceManager.typeface_roboto_regular(MapViewActivity.this);

		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				View v = Utility.tryInflate(name, context, attrs);
				if (v instanceof Button) {
					Button b = (Button) v;
					b.setTypeface(font);
				}
				if (v instanceof TextView) {
					if (v.getId() == android.R.id.message) {
						TextView tv = (TextView) v;
						tv.setTypeface(font);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
					}
				}
				return v;
			}
		});
		// The layout inflater factory must be installed before super.onCreate, because the
		// framework may inflate views during it and a factory can only be set once per inflater.
		super.onCreate(savedInstanceState);

		// "ismapfirstlaunch" is absent only until the first onResume writes it, so on the very
		// first launch view setup is deferred by 200 ms instead of running inline.
		if (!sharedPref.contains("ismapfirstlaunch")) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					MapViewActivity.this.setoncreate(savedInstanceState);
					ConstantCodes.MUTE_LONG_PRESSED_TOAST_DISPLAY = false;
				}
			}, 200);
		} else {
			Logger.d("test", "t");
			setoncreate(savedInstanceState);
			ConstantCodes.MUTE_LONG_PRESSED_TOAST_DISPLAY = false;
		}

		// Request the bluetooth runtime permissions
		if(!RuntimePermissionHelper.btPermissionCheck()){
			ActivityCompat.requestPermissions(this,new String[]{
					Manifest.permission.BLUETOOTH_CONNECT,
					Manifest.permission.BLUETOOTH_SCAN,
					Manifest.permission.BLUETOOTH_ADMIN},2);

		}

		RemoteConfigManager.INSTANCE.init();

	}

	/**
	 * Builds the map and all screen state. It returns early, leaving the alert views unset, when
	 * Play Services is not connected; every exception is swallowed, so a failure part way through
	 * leaves later fields null.
	 */
	void setoncreate(Bundle savedInstanceState) {
		try {
			BTManager.getInstance(); // Initialise bluetooth manager and
			// libraries
			ReusedMethod.setLastActiveScreen(this, true);
			AlertHelper.setSCREEN(MAP);
			AlertHelper.setCancelThreadId(-1);
			AlertHelper.setCurrentThreadId(-1);
			AlertHelper.setIsCloseThreat(false);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				ConstCar.calculatePosDynamic(MapViewActivity.this, false);
			} else {
				ConstCar.calculatePosDynamic(MapViewActivity.this, true);
			}

			btIcon = (ImageButton) findViewById(R.id.bt_icon_button);
			
			if (playServicesConnected()) {
				LinearLayout mapViewHolder1 = (LinearLayout) findViewById(R.id.myMapViewHolder);
				GoogleMapOptions options = new GoogleMapOptions();
				// The camera starts at latitude 0, longitude 0, zoom 1, tilt 0, bearing 0, until
				// location updates move it.
				options.camera(new CameraPosition(new LatLng(0, 0), 1, 0, 0));
				mapView = new EnhancedMapView(this, options);
				mapViewHolder1.addView(mapView);
				mapView.setupCallout(
						getPixelsFromDp(getApplicationContext(), 59f));
				// getMapAsync delivers the GoogleMap later through onMapReady, so the static map
				// field stays null until then.
				mapView.getMapAsync(this);
				mapView.onCreate(savedInstanceState);

			} else {
				mapView = null;
			}
			
			if (mapView == null) {
				return;
			}

			try {
				MapsInitializer.initialize(this);
			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception ex0) {
					com.dorneRa.utils.Logger.d("MapViewActivity", "GooglePlayServicesNotAvailableException code " + ex0.getMessage());
					ex0.printStackTrace();
				}
			}

			AlertHelper.setExpand(expand = (LinearLayout) findViewById(R.id.expand));
			// Tag 3 is the starting alert state; onDestroy saves this tag under "ALERT_TAG" by
			// parsing it as an integer, so it must stay an integer.
			expand.setTag(3);
			com.dorneRa.utils.Logger.d("layoutdec", "MapviewCreate");

			singalalert = (LinearLayout) findViewById(R.id.alert);
			dualalert = (LinearLayout) findViewById(R.id.dualalert);

			alertfooterbar = (View) findViewById(R.id.alertfooterbarmap);
			callout = new BalloonCalloutManager(MapViewActivity.this);
			RuntimePermissionHelper.getInstance(MapViewActivity.this).setActivity(this);
			servicesInit();
			buttonsInit(); // Initialize buttons
			routeDrawInit();
			mainObjInit();

			registerMapRefreshMessagesReceiver();
			registerescort();

			AlertHelper.setAlertfooterbar(alertfooterbar);
			AlertHelper.setFltrafficView(fltrafficView);
			AlertHelper.setfLFollowme(fLFollowme);
			AlertHelper.setFlmuteView(flmuteView);
			overlapLiveAlertsHandler = new Handler();
			setBluetoothIcon();
			Logger.d("MapViewActivity", "Exiting onCreate");
			AlertHelper.setOrientation(getResources().getConfiguration().orientation);
			AlertHelper.hideShowMapActionButtonsorientation();
			SharedPreferences sharedPref3 = this.getSharedPreferences("FirstBootup", Context.MODE_PRIVATE);
			if (sharedPref3.getBoolean("fromLogin", false) == true) {
				if (PersistentStoreHelper.getSubscriptionFlag() == 0)
					Utility.showSubscriptionExpiredDialog(PersistentStoreHelper.getSubscriptionFlag(), this);
			}
			if (sharedPref3.getBoolean("subscriptionExpired", false) == false
					&& PersistentStoreHelper.getSubscriptionFlag() == 1) {
				Log.d("subscription", "subscription dialog");
				Utility.showSubscriptionExpiredDialog(PersistentStoreHelper.getSubscriptionFlag(), this);
			}
			if (ExternalParameter.automation)
				dbgAnimateViewGrp.setVisibility(View.VISIBLE);

			displayLocationSettingsRequest(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Asks Play Services whether device settings allow high-accuracy location every 10 s (fastest
	 * 5 s); if not, and the problem is resolvable, it shows the system dialog with request code
	 * 9001.
	 */
	private void displayLocationSettingsRequest(Context context) {
		GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
				.addApi(LocationServices.API).build();
		googleApiClient.connect();

		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(10000);
		locationRequest.setFastestInterval(5000);
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(locationRequest);

		// setAlwaysShow makes the resolution dialog appear even when the user declined it before.
		builder.setAlwaysShow(true);

		LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
				.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {

			@Override
			public void onComplete(Task<LocationSettingsResponse> task) {
				try {
					LocationSettingsResponse response = task.getResult(ApiException.class);
				} catch (ApiException e) {
					if (e.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
						try {
							// Show the dialog by calling startResolutionForResult(),
							// and check the result in onActivityResult().
							((ResolvableApiException) e).startResolutionForResult(
									MapViewActivity.this,
									9001);
						} catch (IntentSender.SendIntentException | ClassCastException ex) {
							// Ignore the error.
						}
					}
				}
			}
		});
	}

	/**
	 * Shows the Bluetooth state icon. While the connection text contains "connecting", a second
	 * icon blinks by toggling visibility every 100 ms until killRunnable is set, which only a
	 * later call to this method does.
	 */
	void setBluetoothIcon() {
		final ImageButton btIconConneting = (ImageButton) findViewById(R.id.ic_icon_connecting);

		final Handler flickerHandler = new Handler();
		Runnable flickerRunnable = new Runnable() {
			@Override
			public void run() {

				if (btIconConneting.getVisibility() == View.VISIBLE) {
					btIconConneting.setVisibility(View.INVISIBLE);
				} else {
					btIconConneting.setVisibility(View.VISIBLE);
				}
				// The blink loop reposts itself while killRunnable is false; once it is true the
				// next tick hides the icon and stops.
				if (!killRunnable)
					flickerHandler.postDelayed(this, 100);
				else {
					btIconConneting.setVisibility(View.INVISIBLE);
					flickerHandler.removeCallbacks(this);
				}
			}
		};

		Logger.e("MapViewActivity", "setBluetoothIcon: " + DetectorData.getConnectionText());

		if (DetectorData.getConnectionText().contains(getString(R.string.connecting))) {
			btIcon.setBackgroundResource(R.drawable.ic_bt_disconnected);
			killRunnable = false;

			flickerHandler.postDelayed(flickerRunnable, 100);

		} else if (BTData.isDeviceConnected()) {
			killRunnable = true;
			btIconConneting.setVisibility(View.INVISIBLE);
			btIcon.setBackgroundResource(R.drawable.ic_bt_connected);
		} else {
			killRunnable = true;
			btIconConneting.setVisibility(View.INVISIBLE);
			btIcon.setBackgroundResource(R.drawable.ic_bt_disconnected);

		}

	}

	@Override
	protected void onDestroy() {
		Logger.i("MapViewActivity", "ACtivity_onDestroy");
		// super.onDestroy runs first, so the cleanup below happens after the framework teardown;
		// mapView may be null when Play Services was missing, hence the try around it.
		super.onDestroy();
		try {
			mapView.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

		unregisterMapRefreshMessagesReceiver();

		if (carFinderSpot != null) {
			carFinderSpot.remove();
			carFinderSpot = null;
		}

		if (mRouteDraw != null) {
			mRouteDraw.close();
			mRouteDraw = null;
		}

		SharedPreferences.Editor editor = Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit();
		// This throws if expand was never assigned, which happens when setoncreate returned early.
		editor.putInt("ALERT_TAG", Integer.parseInt("" + expand.getTag()));
		editor.apply();

		MemoryCleanup.unbinreferences(MapViewActivity.this, R.id.myMapViewHolder);

		System.gc();

		if (timerSpeed != null) {
			timerSpeed.cancel();
			timerSpeed.purge();
			timerSpeed = null;
		}
	}

	/**
	 * Back first closes the slide menu if it is open. Otherwise it offers quit or background
	 * through the dialog, and the key is still passed to super because exit stays false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean exit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (leftslidemenu != null && leftslidemenu.menuIsShown) {
				leftslidemenu.hide(true, MapViewActivity.this, 1);
				return true;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(MapViewActivity.this);
			builder.setMessage(getString(R.string.exit_or_background));
			builder.setCancelable(true);

			builder.setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Message 1 is sent for quit and message 2 for background, to the handler
					// field.
					handler.sendEmptyMessage(1);
				}
			});
			builder.setNegativeButton(getString(R.string.background), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.sendEmptyMessage(2);
					NotificationsManager.showNotification(MapViewActivity.this);
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		if (!exit) {
			return super.onKeyDown(keyCode, event);
		}
		return exit;
	}

	@Override
	protected void onPause() {
		try {
			com.dorneRa.utils.Logger.d("layoutdec", "MapviewOnpause");
			Logger.i("MapViewActivity", "ACtivity_onPause");
			super.onPause();
			ReusedMethod.setLastActiveScreen(this, true);
			// mapView is null when Play Services was unavailable; the surrounding catch then skips
			// the rest of the pause work.
			mapView.onPause();
			resetbars();

			if (runHndCameraNDcar != null)
				hndCameraNDcar.removeCallbacks(runHndCameraNDcar);

			isMapOnScreen.set(false);

			SharedPreferences preference = this.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			// The follow-me, scroll, tracking and north-up flags and the zoom range are saved
			// under the "...OnPause" keys so a later launch can restore the camera mode.
			editor.putBoolean("FollowMeModeOnPause", isFollowMeMode);
			editor.putBoolean("ScrollModeOnPause", isScrollableState);
			editor.putBoolean("TrackTiltEnabledOnPause", isTrackTiltEnabled);
			editor.putBoolean("TrackZoomEnabledOnPause", isTrackZoomEnabled);
			editor.putBoolean("TrackBearingEnabledOnPause", isTrackBearingEnabled);
			editor.putBoolean("NorthUpLockedOnPause", isNorthUpLocked);
			editor.putString("CurZoomRangeOnPause", curZoomRange.name());

			if (map != null) {
				editor.putFloat("ZoomOnPause", map.getCameraPosition().zoom);
				editor.putFloat("TiltOnPause", map.getCameraPosition().tilt);
				editor.putFloat("BearingOnPause", map.getCameraPosition().bearing);
				// Doubles are stored as their raw 64-bit pattern in a long, because
				// SharedPreferences has no double type and a float would lose precision on
				// coordinates; reading back needs Double.longBitsToDouble.
				editor.putLong("LatitudeOnPause", Double.doubleToRawLongBits(map.getCameraPosition().target.latitude));
				editor.putLong("LongitudeOnPause",
						Double.doubleToRawLongBits(map.getCameraPosition().target.longitude));
			}

			// apply() queues an asynchronous write and commit() then writes synchronously, so the
			// saved camera state is on disk when this method returns.
			editor.apply();
			editor.commit();

			WakeLockManager.getInstance().unRegisterDisableAutoLock();

			mainApp.setAppInBackground();
			BalloonCalloutManager.reset();

			// When the map feature is unavailable the activity finishes itself and reopens the
			// dashboard as the new home, both on pause and on resume.
			if (!CobraApplication.sharedInstance().isMapAvailable.get()) {
				finish();
				AppHelper.openActivityAsNewHome(CobraApplication.getAppContext(), getIntent(),
						DashboardActivity.class);
				overridePendingTransition(R.anim.rightto, R.anim.left);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		final SharedPreferences sharedPref = this.getPreferences(Context.MODE_PRIVATE);

		// On the first launch setonresume runs 250 ms later, after the deferred setoncreate (200
		// ms) has built the views it touches; the direction message box is shown only on this
		// first pass.
		if (!sharedPref.contains("ismapfirstlaunch")) {
			Handler handler3 = new Handler();
			handler3.postDelayed(new Runnable() {
				@Override
				public void run() {
					MapViewActivity.this.setonresume();
					showDirectionMsgBox();

				}
			}, 250);
		} else {
			setonresume();
		}

		// The first-launch flag is written after the branch above has read it, so every later
		// resume and create takes the immediate path.
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("ismapfirstlaunch", true);
		editor.apply();
		editor.commit();
		appavailable();

		if (!ConstantCodes.permissondialogopen) {
			// The background location request runs only on Android 10 (Q) or later, and
			// permissondialogopen ensures it is asked at most once while that flag stays set.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ConstantCodes.permissondialogopen = true;
				RuntimePermissionHelper.askbackgroundpermission(MapViewActivity.this);
			}
		}

	}

	/**
	 * Resets per-screen alert ids and re-binds services for a visible map; exceptions are
	 * swallowed like in setoncreate.
	 */
	void setonresume() {
		try {
			Alertscreens.resetalertids();
			GPSAlertScreens.resetalertids();
			CombineAlertScreens.resetalertids();

			isResume = true;
			isShouldSharedAlertShow = true;
			isClickOnModeCar = false;
			ReusedMethod.setLastActiveScreen(this, true);
			bindRadarService();
			TLTServerHelper.getInstance().SubscriptionCheckNew();
			speedlimit.refreshspeedlimit(MapViewActivity.this);
			boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();

			if (!isMapAvailable) {
				finish();
				AppHelper.openActivityAsNewHome(CobraApplication.getAppContext(), getIntent(),
						DashboardActivity.class);
				overridePendingTransition(R.anim.rightto, R.anim.left);
			}

			// mapView.onResume is forwarded only once both the view and the GoogleMap exist; a
			// missing map leaves the view un-resumed.
			if (isMapAvailable && mapView != null && map != null) {
				mapView.onResume();
				if(CobraLocationManager.getInstance().getCurrentLocation() != null){
					locationHasChanged(CobraLocationManager.getInstance().getCurrentLocation());
				}
			}

			isMapOnScreen.set(true);

			// Current mode is showing is set here.
			managemapstyle(false);
			Logger.i("MapViewActivity", "ACtivity_onResume");

			if (mainApp != null) {
				WakeLockManager.getInstance().registerDisableAutoLock();
				mainApp.setAppInForeground();
			}

			resetconfig();
			resetbars();

			AlertHelper.setAlertfooterbar(alertfooterbar);
			AlertHelper.setFltrafficView(fltrafficView);
			AlertHelper.setfLFollowme(fLFollowme);
			AlertHelper.setFlmuteView(flmuteView);
			AlertHelper.setTxtDebugMap(txtDebugMap);
			com.dorneRa.utils.Logger.d("layoutdec", "AlertOrientation-->On Resume");
			vehicleicon(false);

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				findViewById(R.id.map_topbar).setVisibility(View.VISIBLE);
				findViewById(R.id.map_top_graybar).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.map_topbar).setVisibility(View.GONE);
				findViewById(R.id.map_top_graybar).setVisibility(View.GONE);
			}
			AlertHelper.hideShowMapActionButtonsorientation();
			// The speed limit view's visibility is refreshed one second after resume, once layout
			// and orientation settle.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					speedlimit.hideShowSpeedLimit();
				}
			}, 1000);

		} catch (Exception e) {
		}
	}

	/**
	 * Returns all alert bars to the idle green state and clears the current alert thread ids; it
	 * uses views found in setoncreate, so it fails silently if those were never set.
	 */
	void resetbars() {
		try {
			LinearLayout singalalertland = (LinearLayout) findViewById(R.id.alertland);
			LinearLayout dualalertland = (LinearLayout) findViewById(R.id.dualalertland);
			expand.setVisibility(View.GONE);
			AlertHelper.colorBars(CobraApplication.getAppContext(), alertfooterbar, R.color.GreenLime);
			AlertHelper.colorBars(CobraApplication.getAppContext(), btnexpand, R.color.GreenLime);

			AlertHelper.setAlertfooterbar(alertfooterbar);
			AlertHelper.setCancelThreadId(-1);
			AlertHelper.setCurrentThreadId(-1);
			AlertHelper.setExpand(expand);
			dualalert.setVisibility(View.GONE);
			singalalert.setVisibility(View.GONE);
			dualalertland.setVisibility(View.GONE);
			singalalertland.setVisibility(View.GONE);
			AlertHelper.resetcurrentId();
		} catch (Exception e) {
		}
	}
}
