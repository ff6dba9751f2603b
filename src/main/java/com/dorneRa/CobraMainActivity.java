/*
 * Acts as the splash screen that checks the device before it opens the app's real first screen.
 * `onStart` starts a chain that `mHandler` messages carry: the Bluetooth check, then the location
 * permission check (message 4), then the GPS check, then `ProceedToMainScreen`. The last step
 * reads launch flags from the FirstBootup preferences, chooses the next activity, starts it and
 * finishes this one. The `is*Check` flags stop each prompt from showing more than once per
 * instance. A local broadcast receiver, registered in `onCreate` and removed in `onDestroy`,
 * reacts to permission outcomes and to threat report results.
 */
package com.dorneRa;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.CustomizedExceptionHandler;
import com.dorneRa.Helper.ReportParam;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.Helper.RuntimePermissionHelper;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.SubscriptionManager.GoogleInAppPurchaseV3Module.InAppPurchaseHelper;
import com.dorneRa.ThreatManager.GridCoordinate;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.custom.spanstring;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.screens.IntroScreenActivity;
import com.dorneRa.screens.LegalDisclaimer;
import com.dorneRa.screens.LoginActivity;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.DateTimeHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.NetworkHelper;
import com.dorneRa.utils.Utility;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class CobraMainActivity extends Activity {

	/**
	 * Message code that makes `mHandler` run `ProceedToMainScreen`. It is sent when the user
	 * declines GPS, when GPS settings return, and when a permission is denied.
	 */
	protected static final int PROCEED_TO_HOME = 1;

	/**
	 * Name of the private preferences file that holds the launch state. The ISLOGIN, ISSKIPPED and
	 * ISTHISFIRSTLAUNCH keys are stored in it as ints and read by `ProceedToMainScreen`.
	 */
	public static final String FIRST_BOOTUP = "FirstBootup";
	public static final String ISTHISFIRSTLAUNCH = "isthisfirstlaunch";
	public static final String ISLOGIN = "islogin";
	public static final String ISLASTMAP = "islastmap";
	public static final String ISSKIPPED = "isskipped";

	/**
	 * `mHandler` message code for the GPS step. The REQUEST_ constants are
	 * `startActivityForResult` codes that `onActivityResult` matches. The permission step uses the
	 * literal 4, not a named constant.
	 */
	private static final int START_GPS_CHECK = 0;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_ENABLE_GPS = 3;
	private static final String TAG = "CobraMainActivity";
	private static final int REQUEST_PERMISSION = 5;
	/**
	 * Set by `checkGPSEnabled` just before it schedules `DelayTask`. `DelayTask` cancels it after
	 * it fires.
	 */
	private Timer timer;
	/**
	 * One-shot guards: once set, the matching prompt (Bluetooth enable, GPS dialog, first
	 * permission request) is not raised again by this activity instance.
	 */
	boolean isBTCheck = false;
	boolean isGPSCheck = false;
	boolean isPermissionCheck = false;

	/**
	 * Makes message 4 run `checkLocationPermission` only on its first delivery, since both
	 * `checkBTEnabled` and `onActivityResult` can post it.
	 */
	boolean flagcheck = false;

	/**
	 * Resolved when the instance is constructed. It serves as the context for string lookups and
	 * for `LocalBroadcastManager` registration.
	 */
	CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

	boolean mAnimationDone = false;

	/**
	 * Assigned in `onStart`, after `checkBTEnabled` has only queued its message. The handler
	 * therefore reads it in `checkLocationPermission` only after `onStart` returns.
	 */
	private SharedPreferences permissionStatus;
	/**
	 * Created while the activity is constructed on the UI thread, so it is bound to the main
	 * looper. Steps are posted, not called, so each one runs after the current lifecycle callback
	 * or dialog click has returned.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case PROCEED_TO_HOME:
					ProceedToMainScreen();
					break;
				case START_GPS_CHECK:
					checkGPSEnabled();
					break;
				case 4:
					if (!flagcheck) {
						checkLocationPermission();
						flagcheck = true;
					}
					break;
			}
		}
	};

	/**
	 * Parses a report result string of the form {"error":..., "success":...,
	 * "result":[{type,q1,q2}]}. Missing type, q1 or q2 default to -1. A toast is shown only when
	 * parsing succeeds, the last active screen flag is false and error is non-empty. If any
	 * exception is thrown, for example when the text is not JSON, a key is missing or the result
	 * array is empty, the catch block shows the raw text with the icon hidden instead.
	 */
	public void displayUserReportDone(String msg) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.bt_report, null);
		ImageView threatType = (ImageView) layout.findViewById(R.id.ivTitle);
		TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
		TextView tvAlertType = (TextView) layout.findViewById(R.id.tvAlertType);

		try {
			JSONObject jobj = new JSONObject(msg);
			String error = jobj.getString("error");
			boolean success = jobj.getBoolean("success");

			// `getJSONArray` and `getJSONObject(0)` throw on a missing key or an empty array,
			// which sends control to the catch block's fallback toast.
			JSONArray result_array = jobj.getJSONArray("result");
			JSONObject result = result_array.getJSONObject(0);

			int type = -1;
			if (result.has("type")) {
				type = result.getInt("type");
			}
			int q1 = -1;
			if (result.has("q1")) {
				q1 = result.getInt("q1");
			}
			int q2 = -1;
			if (result.has("q2")) {
				q2 = result.getInt("q2");
			}

			// Both of these returns leave the method before the toast is built, so the user sees
			// nothing.
			if (ReusedMethod.getLastActiveScreen(CobraMainActivity.this)) {
				return;
			}
			if (error.equals("")) {
				return;
			}

			// The title is the server's error text with a colon appended. For example "Duplicate"
			// becomes "Duplicate:" in bold, and the threat label is shown below it.
			String failMessage = error + ":";
			SpannableString failString = spanstring.setBoldSpan(CobraMainActivity.this, failMessage);

			tvTitle.setText(failString);
			ArrayList<ReportParam> reportParams = getThreatTypeIcon(type, q1, q2);
			// The background is cleared so only the mapped icon is drawn.
			threatType.setBackground(null);
			// `getThreatTypeIcon` always returns a one-element list, so index 0 is always present.
			// Its icon and title can be null for unmapped codes.
			threatType.setImageDrawable(reportParams.get(0).markerIcon);
			SpannableString tempString = spanstring.setregular(CobraMainActivity.this, reportParams.get(0).title);
			tvAlertType.setText(tempString);

		} catch (Exception e) {
			tvTitle.setText(msg);
			threatType.setVisibility(View.GONE);
		}

		// The toast uses the inflated layout as a custom view, centred with FILL gravity and short
		// duration. It is reached after a successful mapping and from the catch block.
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.FILL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();

	}

	/**
	 * Maps a report type code to one icon and one label string, and wraps them in a single
	 * `ReportParam`. Only type 64 looks at q1 and then q2. For example, type 64 with q1=2 and q2=3
	 * gives the mobile camera pair, and type 64 with q1=9 gives the caution icon with a null
	 * label. Any type not listed, including the -1 default, leaves both values null.
	 */
	ArrayList<ReportParam> getThreatTypeIcon(int type, int q1, int q2) {
		ArrayList<ReportParam> reportParamlist = new ArrayList<>();
		String userReportNotes = null;
		Drawable userReportIcon = null;

		switch (type) {
			case 1:
			case 2:
			case 3:
			case 16:
			case 24:
				userReportIcon = getResources().getDrawable(R.drawable.ic_report_redlight);
				userReportNotes = mainApp.getString(R.string.red_light_camera);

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
				userReportIcon = getResources().getDrawable(R.drawable.ic_report_cautionarea);
				userReportNotes = mainApp.getString(R.string.Caution_Area);

				break;
			case 10:
			case 11:
			case 13:
			case 28:

				userReportIcon = getResources().getDrawable(R.drawable.ic_map_marker_avg_speed_zone_red);
				userReportNotes = mainApp.getString(R.string.speed_trap);

				break;

			case 15:

				userReportIcon = getResources().getDrawable(R.drawable.ic_report_redandspeed_camera);
				userReportNotes = mainApp.getString(R.string.speed_and_red_light_camera);

				break;

			case 22:
				userReportIcon = getResources().getDrawable(R.drawable.ic_report_speed_camera);
				userReportNotes = mainApp.getString(R.string.speed_camera);
				break;

			// Within type 64, q1 picks the category and q2 refines only q1=1 and q1=2. A q2
			// outside the handled values leaves icon and label null, for example q1=1 with q2=5.
			case 64:

				if (q1 == 1) {
					if (q2 == 1 || q2 == 0) {
						userReportIcon = getResources().getDrawable(R.drawable.ic_report_police_star);
						userReportNotes = mainApp.getString(R.string.stationary_cop);
					} else if (q2 == 2) {
						userReportNotes = mainApp.getString(R.string.moving_cop);
						userReportIcon = getResources().getDrawable(R.drawable.ic_report_moving_police_star);
					}
				} else if (q1 == 3) {
					userReportIcon = getResources().getDrawable(R.drawable.ic_report_cautionarea);
					userReportNotes = mainApp.getString(R.string.Caution_Area);
				} else if (q1 == 2) {
					if (q2 == 1) {
						userReportIcon = getResources().getDrawable(R.drawable.ic_report_redlight);
						userReportNotes = mainApp.getString(R.string.Red_Light_Camera);
					} else if (q2 == 2) {
						userReportIcon = getResources().getDrawable(R.drawable.ic_report_speed_camera);
						userReportNotes = mainApp.getString(R.string.Speed_Camera);
					} else if (q2 == 3) {
						userReportIcon = getResources().getDrawable(R.drawable.ic_report_mobile_camera);
						userReportNotes = mainApp.getString(R.string.mobile_camera);
					}
				} else if (q1 == 5) {
					userReportIcon = getResources().getDrawable(R.drawable.ic_report_caraccident);
					userReportNotes = mainApp.getString(R.string.Accident);
				} else if (q1 == 8) {
					userReportIcon = getResources().getDrawable(R.drawable.ic_report_detour_gray);
					userReportNotes = mainApp.getString(R.string.Detour);
				} else if (q1 == 6) {
					userReportIcon = getResources().getDrawable(R.drawable.ic_report_workzone);
					userReportNotes = mainApp.getString(R.string.Work_Zone);
				} else if (q1 == 7) {
					userReportIcon = getResources().getDrawable(R.drawable.ic_report_cautionarea);
					userReportNotes = mainApp.getString(R.string.Road_Hazard);
				} else if (q1 == 4) {
					userReportIcon = getResources().getDrawable(R.drawable.ic_report_traffic_jam);
					userReportNotes = mainApp.getString(R.string.Traffic_jam);
				} else {
					userReportIcon = getResources().getDrawable(R.drawable.ic_report_cautionarea);
				}

				break;
			case 66:
			case 67:
			case 68:

				userReportNotes = mainApp.getString(R.string.live_alerts);

				userReportIcon = getResources().getDrawable(R.drawable.ic_report_kalert);

				break;
			case 69:

				userReportNotes = mainApp.getString(R.string.laser_alert);

				userReportIcon = getResources().getDrawable(R.drawable.ic_report_laser);

				break;

			case 29:
			case 30:

				userReportIcon = getResources().getDrawable(R.drawable.ic_report_aircraft);
				userReportNotes = mainApp.getString(R.string.air_petrol_settings);

				break;

			case 31:
			case 32:

				userReportIcon = getResources().getDrawable(R.drawable.ic_map_marker_avg_speed_zone_red);
				userReportNotes = mainApp.getString(R.string.avg_speed_zone_settings);

				break;
		}

		reportParamlist.add(new ReportParam(userReportIcon, userReportNotes));

		return reportParamlist;
	}

	/**
	 * When neither coarse nor fine location is granted, this method asks again through
	 * `RuntimePermissionHelper`. The first call picks one of three request forms. Later calls use
	 * the plain request. When either permission is granted, it advances the chain by posting the
	 * GPS check. Any exception ends the method without posting anything.
	 */
	void checkLocationPermission() {
		Logger.d("RuntimePermissionHelper", "checkLocationPermission");
		try {
			if (!(RuntimePermissionHelper.getInstance(CobraMainActivity.this).isPermissionAvailable(Manifest.permission.ACCESS_COARSE_LOCATION)) && !RuntimePermissionHelper.getInstance(CobraMainActivity.this).isPermissionAvailable(Manifest.permission.ACCESS_FINE_LOCATION)) {

				if (!isPermissionCheck) {
					isPermissionCheck = true;

					// The first attempt checks the helper's overall status, then the
					// per-permission booleans stored in `permissionStatus` (both default false).
					// It requests individually, background location first, only when all
					// permissions are reported available and one of the stored flags is true.
					if (!RuntimePermissionHelper.getInstance(CobraMainActivity.this).isAllPermissionAvailable()) {

						RuntimePermissionHelper.getInstance(CobraMainActivity.this).requestPermissionsIfDenied();

					} else if (!permissionStatus.getBoolean(Manifest.permission.ACCESS_COARSE_LOCATION, false) && !permissionStatus.getBoolean(Manifest.permission.ACCESS_FINE_LOCATION, false)) {

						RuntimePermissionHelper.getInstance(CobraMainActivity.this).requestPermissionsIfDenied();

					} else {

						RuntimePermissionHelper.getInstance(CobraMainActivity.this).requestPermissionsIfDenied(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
						RuntimePermissionHelper.getInstance(CobraMainActivity.this).requestPermissionsIfDenied(Manifest.permission.ACCESS_COARSE_LOCATION);
						RuntimePermissionHelper.getInstance(CobraMainActivity.this).requestPermissionsIfDenied(Manifest.permission.ACCESS_FINE_LOCATION);

					}

				} else {
					RuntimePermissionHelper.getInstance(CobraMainActivity.this).requestPermissionsIfDenied();
				}

			} else {

				// `mHandler` is set to null in `onDestroy`, so this check stops a destroyed
				// activity from posting.
				if (mHandler != null) {
					mHandler.sendEmptyMessage(START_GPS_CHECK);
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Only request code 4 is acted on. Re-running the check makes a grant move on to the GPS step
	 * and a denial trigger another request.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 4) {
			checkLocationPermission();
		}
	}


	/**
	 * The dialog cannot be cancelled, so the user must choose. "Yes" opens the location settings
	 * for REQUEST_ENABLE_GPS. "No" continues to the next screen without GPS.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(CobraMainActivity.this);
		builder.setMessage(getString(R.string.gps_disabled)).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_ENABLE_GPS);
			}
		}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				mHandler.sendEmptyMessage(PROCEED_TO_HOME);
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Opens the system Bluetooth enable prompt only when an adapter exists, it is off, this is the
	 * first attempt, and BLUETOOTH_CONNECT is granted. Its result comes back through
	 * `onActivityResult` as message 4. With no adapter, or with Bluetooth already on, message 4 is
	 * posted directly. When `isBTCheck` is already set and Bluetooth is still off, nothing is
	 * posted here.
	 */
	private void checkBTEnabled() {
		if (BluetoothAdapter.getDefaultAdapter() != null && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {

			if (!isBTCheck) {
				isBTCheck = true;
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Without the connect permission, the enable prompt is skipped and the chain moves
				// straight on to the location permission step.
				if (ActivityCompat.checkSelfPermission(CobraMainActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
					mHandler.sendEmptyMessage(4);
					return;
				}
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			}
		} else {
			mHandler.sendEmptyMessage(4);

		}
	}

	/**
	 * When the GPS provider is off, the dialog is shown once. When it is on, the path depends on
	 * the launch intent. With a non-MAIN action and a stored login flag of 1, the username and
	 * password extras are compared with the stored credentials, a mismatch logs out, and the next
	 * screen is opened at once. Otherwise, including launcher starts with the MAIN action, the
	 * next screen opens after a 3000 ms splash delay.
	 */
	private void checkGPSEnabled() {
		LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = service != null && service.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!enabled) {
			try {
				if (!isGPSCheck) {
					isGPSCheck = true;
					buildAlertMessageNoGps();
				}
			} catch (Exception e) {
				Logger.e(TAG, "buildAlertMessageNoGps Exception :" + e.getMessage());
			}
		} else {
			Intent intent = getIntent();
			SharedPreferences prefs = getSharedPreferences(FIRST_BOOTUP, MODE_PRIVATE);
			int islogin = prefs.getInt(ISLOGIN, 0);
			// A null action or a null extra throws inside this block, and the catch falls back to
			// the same 3 s delayed start.
			try {
				if (!intent.getAction().equals("android.intent.action.MAIN") && islogin == 1) {
					String uname = intent.getStringExtra("username");
					String pwd = intent.getStringExtra("password");
					if (!uname.equals(PersistentStoreHelper.getSubmittedEmail()) || !pwd.equals(PersistentStoreHelper.getLoginSubmittedPassword())) {
						// `logout` resets ISLOGIN to 0 before `ProceedToMainScreen` reads it. A
						// mismatched external login therefore goes to the intro screen when the
						// first-launch flag is 1 and the skipped flag is 0.
						logout();
					}
					ProceedToMainScreen();
				} else {
					timer = new Timer();
					timer.schedule(new DelayTask(), 3000);
				}
			} catch (Exception e) {
				timer = new Timer();
				timer.schedule(new DelayTask(), 3000);
			}
		}
	}

	/**
	 * `resultCode` is ignored. Returning from the Bluetooth prompt always continues to the
	 * permission step, and returning from GPS settings proceeds without checking the provider
	 * again.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		switch (requestCode) {

			case REQUEST_ENABLE_BT:
				mHandler.sendEmptyMessage(4);
				break;

			case REQUEST_ENABLE_GPS:
				mHandler.sendEmptyMessage(PROCEED_TO_HOME);
				break;
			case REQUEST_PERMISSION:
				mHandler.sendEmptyMessage(START_GPS_CHECK);
				break;
		}
	}

	/**
	 * Inflates the splash layout again for the new configuration. No other state is rebuilt.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.splashscreen);
	}

	/**
	 * Resets the helper's static `askpermission` flag and points the helper at this activity
	 * before any permission request is made. It then sets up and hides the custom action bar,
	 * registers `mReceiver` for three internal actions, requests the device list and warns when
	 * there is no network. The check chain itself starts later, in `onStart`.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RuntimePermissionHelper.askpermission = false;
		RuntimePermissionHelper.getInstance(CobraMainActivity.this).setActivity(CobraMainActivity.this);

		setContentView(R.layout.splashscreen);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(R.layout.splash_actionbar);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		TextView toolText = (TextView) getActionBar().getCustomView().findViewById(R.id.toolbar);
		toolText.setTypeface(TypefaceManager.typeface_roboto_regular(CobraMainActivity.this));
		getActionBar().hide();
		final IntentFilter filterMapRefresh = new IntentFilter(ConstantCodes.CobraInternalMessages.PERMISSION_DENIED.name());
		filterMapRefresh.addAction(ConstantCodes.CobraInternalMessages.PERMISSION_ASK.name());
		filterMapRefresh.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_REPORT_DONE.name());

		// Registered on the application-wide `LocalBroadcastManager` instance. The same instance
		// is used to unregister in `onDestroy`, so the two calls must stay paired.
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, filterMapRefresh);

		TLTServerHelper.getInstance().GetDeviceList();
		if (!NetworkHelper.isNetworkAvailable()) {
			Toast.makeText(this, R.string.NO_INTERNET_CONNECTION, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * PERMISSION_DENIED skips straight to the next screen, and PERMISSION_ASK reruns the
	 * permission check. A report-done broadcast shows the result toast, when extras are present,
	 * and 5000 ms later queries the threat area around the current location's grid cell. The query
	 * is skipped if no location is known by then. Each report broadcast creates its own named,
	 * non-daemon Timer.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {

			if (intent.getAction() != null) {
				final String action = intent.getAction();

				if (action != null) {
					if (action.equals(ConstantCodes.CobraInternalMessages.PERMISSION_DENIED.name())) {
						mHandler.sendEmptyMessage(PROCEED_TO_HOME);
					} else if (action.equals(ConstantCodes.CobraInternalMessages.PERMISSION_ASK.name())) {
						checkLocationPermission();
					} else if (action.equals(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_REPORT_DONE.name())) {
						final Timer threatTimer = new Timer("Area Query Timer", false);
						Bundle b = intent.getExtras();
						if (b != null) {

							String msg = b.getString("result");
							displayUserReportDone(msg);

						}

						synchronized (threatTimer) {
							threatTimer.schedule(new TimerTask() {
								@Override
								public void run() {

									Location currentLocation = CobraLocationManager.getInstance().getCurrentLocation();
									if (currentLocation != null) {
										Logger.d(TAG, "CL: time is up, So call AreaQuery to update marker!!! ");
										GridCoordinate newRect = ThreatGrid.returnCurrentGAID(currentLocation.getLatitude(), currentLocation.getLongitude());
										TLTServerHelper.getInstance().AreaQuery(true, newRect, 13);
									}

								}
							}, 5000);
						}
					}
				}
			}
		}
	};

	/**
	 * Removes `mReceiver` from the same `LocalBroadcastManager` instance it was registered on.
	 */
	private void unregisterMapRefreshMessagesReceiver() {
		Logger.d(TAG, "unregisterMapRefreshMessagesReceiver");
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
	}

	/**
	 * The receiver is unregistered first so no more broadcasts arrive. The handler is then
	 * cleared, which the null check in `checkLocationPermission` relies on.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		unregisterMapRefreshMessagesReceiver();
		mHandler = null;
		System.gc();
	}

	/**
	 * Only the back key reaches the default Activity handling. Every other key reports not handled
	 * without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

	@Override
	public synchronized void onPause() {
		super.onPause();

	}

	/**
	 * Asks again for any denied permissions on every resume, including when the activity returns
	 * from the system permission dialog or from settings.
	 */
	@Override
	public synchronized void onResume() {
		super.onResume();

		RuntimePermissionHelper.getInstance(CobraMainActivity.this).requestPermissionsIfDenied();
	}

	/**
	 * `checkBTEnabled` only queues messages or launches an activity, so `permissionStatus` is
	 * assigned before any handler step reads it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		checkBTEnabled();
		permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Installs a crash handler, clears the subscriptionExpired flag and reads the three launch
	 * flags, defaulting to 0. It runs the upgrade migration once, chooses the target activity,
	 * saves the product price and clears the alert state preferences. It then either opens the
	 * target and finishes, or hands an external login intent to `checkintentaction`.
	 */
	public void ProceedToMainScreen() {

		Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler("/mnt/sdcard/"));

		SharedPreferences shf = getSharedPreferences(FIRST_BOOTUP, MODE_PRIVATE);
		shf.edit().putBoolean("subscriptionExpired", false).commit();
		shf.edit().putBoolean("subscriptionExpired", false).apply();

		int isthisfirstlaunchcode = shf.getInt(ISTHISFIRSTLAUNCH, 0);
		int islogincode = shf.getInt(ISLOGIN, 0);
		int isskippedcode = shf.getInt(ISSKIPPED, 0);

		String oldAlias = Utility.getPreferenceFromOldApp().getString("com.urbanairship.push.ALIAS", "");

		// Runs when there is no stored login but a non-empty alias remains in the old app's
		// preferences. The alias is blanked so this branch cannot run again. The app is then
		// treated as past first launch and not logged in, and each old toggle is copied into its
		// new preference key, with true as the default when the old key is absent.
		if (islogincode == 0 && !"".equals(oldAlias)) {
			Logger.e(TAG, "ProceedToMainScreen: OnUpgrade");
			Utility.getPreferenceFromOldApp().edit().putString("com.urbanairship.push.ALIAS", "").apply();
			isthisfirstlaunchcode = 1;
			shf.edit().putInt(ISTHISFIRSTLAUNCH, 1).apply();
			shf.edit().putBoolean("isUpgrade", true).apply();
			shf.edit().putBoolean("isUpgrade", true).commit();
			islogincode = 0;
			isskippedcode = 0;

			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).edit();

			boolean airPatrolZones = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean
					(CobraApplication.getAppContext().getString(R.string.key_airpatrol_enabled), true);
			editor.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_air_patrol_zones), airPatrolZones).apply();
			boolean speedCameras = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean
					(CobraApplication.getAppContext().getString(R.string.key_speedcamera_enabled), true);
			editor.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_speed_cameras), speedCameras).apply();
			boolean redLightCameras = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean
					(CobraApplication.getAppContext().getString(R.string.key_redlight_enabled), true);
			editor.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_red_light_cameras), redLightCameras).apply();

			boolean copStationary = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean
					(CobraApplication.getAppContext().getString(R.string.key_live_enable_cs), true);
			editor.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_cop_stationary), copStationary).apply();
			boolean copMoving = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean
					(CobraApplication.getAppContext().getString(R.string.key_live_enable_cs), true);
			editor.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_cop_moving), copMoving).apply();
			boolean mobileCameras = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean
					(CobraApplication.getAppContext().getString(R.string.key_live_enable_mc), true);
			editor.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_mobile_cameras), mobileCameras).apply();

			boolean visualNotifications = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean
					(CobraApplication.getAppContext().getString(R.string.key_enable_bg_locaion), true);
			editor.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_visual_notifications), visualNotifications).apply();
		} else {
			shf.edit().putBoolean("isUpgrade", false).apply();
			shf.edit().putBoolean("isUpgrade", false).commit();
		}

		boolean islastmap = ReusedMethod.getLastActiveScreen(CobraMainActivity.this);
		boolean is4MonthSinceFirstUse = DateTimeHelper.is4MonthPassed(PersistentStoreHelper.getFourMonthTime());
		if (is4MonthSinceFirstUse)
			Utility.start20MinuteHandler();

		Intent gohome = null;
		// Routing table. A first-launch flag other than 1 goes to LegalDisclaimer. If it is 1 and
		// the user skipped (1), or is logged in (1, after a subscription check), the map opens
		// when the map is available and was the last screen, and the dashboard opens otherwise.
		// Login 2 goes to LoginActivity, and login 0 or any other value goes to the intro screen.
		// Example: first-launch 1, skipped 0, login 2 gives LoginActivity.
		if (isthisfirstlaunchcode == 1) {
			if (isskippedcode != 1) {
				if (islogincode == 1) {
					TLTServerHelper.getInstance().SubscriptionCheckNew();
					if (CobraApplication.sharedInstance().isMapAvailable.get()) {
						if (islastmap) {
							gohome = new Intent(CobraApplication.getAppContext(), MapViewActivity.class);
						} else {
							gohome = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
						}

					} else {
						gohome = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
					}

				} else if (islogincode == 2) {
					gohome = new Intent(CobraApplication.getAppContext(), LoginActivity.class);
				} else if (islogincode == 0) {
					gohome = new Intent(CobraApplication.getAppContext(), IntroScreenActivity.class);
				} else {
					Logger.d("Actopen", "introact cobramain");
					gohome = new Intent(CobraApplication.getAppContext(), IntroScreenActivity.class);
				}
			} else {
				if (CobraApplication.sharedInstance().isMapAvailable.get()) {
					if (islastmap) {
						gohome = new Intent(CobraApplication.getAppContext(), MapViewActivity.class);
					} else {
						gohome = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
					}

				} else {
					gohome = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
				}

			}
		} else {
			gohome = new Intent(CobraApplication.getAppContext(), LegalDisclaimer.class);
		}

		InAppPurchaseHelper.getInstance().storeProductPrice();


		// Every key in the alert state preferences is removed on each pass, with a synchronous
		// commit.
		Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
		Intent appswitch = getIntent();

		// The target is started directly for a null action, for the MAIN action, for a login flag
		// of 1, or for any action other than the one external login action. Only that login action
		// is diverted to `checkintentaction`, which forwards the credentials to LoginActivity.
		// Each start finishes this activity, so the splash screen is not left on the back stack.
		if (appswitch.getAction() != null) {
			if (appswitch.getAction().equals("android.intent.action.MAIN") || islogincode == 1) {
				Logger.d("Appswitch", "Appcall");
				startActivity(gohome);
				overridePendingTransition(R.anim.rightto, R.anim.left);
				finish();
			} else if (!appswitch.getAction().equals("com.escort.androidui.root.loginact")) {
				startActivity(gohome);
				overridePendingTransition(R.anim.rightto, R.anim.left);
				finish();
			} else {
				checkintentaction();
			}
		} else {
			Logger.d("Appswitch", "Appcall");
			startActivity(gohome);
			overridePendingTransition(R.anim.rightto, R.anim.left);
			finish();
		}
	}

	/**
	 * Forwards the launch intent's username and password extras, along with its action, to
	 * LoginActivity and finishes. The strings stay empty if reading the extras throws.
	 */
	private void getUserInfo() {
		String uname = "";
		String pwd = "";
		Intent intent1 = getIntent();
		try {
			uname = intent1.getStringExtra("username");
			pwd = intent1.getStringExtra("password");
		} catch (Exception e) {
		}
		Intent intent = new Intent(CobraMainActivity.this, LoginActivity.class);
		intent.putExtra("username", uname);
		intent.putExtra("password", pwd);
		intent.putExtra("action", intent1.getAction());
		startActivity(intent);
		overridePendingTransition(R.anim.rightto, R.anim.left);
		finish();
	}

	/**
	 * Checks the action again and, only for the external login action, passes the username,
	 * password and action on to LoginActivity before finishing. If the action is null, the
	 * exception is caught and nothing is started.
	 */
	private void checkintentaction() {

		String uname = null;
		String pwd = null;

		try {

			Intent intent = getIntent();

			if (intent.getAction().equals("com.escort.androidui.root.loginact")) {
				uname = intent.getStringExtra("username");
				pwd = intent.getStringExtra("password");
				Intent ii = new Intent(this, LoginActivity.class);
				ii.putExtra("username", uname);
				ii.putExtra("password", pwd);
				ii.putExtra("action", intent.getAction());
				startActivity(ii);
				overridePendingTransition(R.anim.rightto, R.anim.left);
				finish();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Clears the stored credentials and the submitted flag, then resets ISLOGIN and ISSKIPPED to 0
	 * with `commit`, so the values are written before `ProceedToMainScreen` reads them.
	 */
	void logout() {

		PersistentStoreHelper.setLoginDataSubmitted(false);


		PersistentStoreHelper.setSubmittedEmail("");
		PersistentStoreHelper.setLoginSubmittedPassword("");
		PersistentStoreHelper.setFUser("");
		SharedPreferences shf = getSharedPreferences(FIRST_BOOTUP, MODE_PRIVATE);
		SharedPreferences.Editor editor = shf.edit();
		editor.putInt(ISLOGIN, 0);
		editor.putInt(ISSKIPPED, 0);
		editor.commit();

	}

	/**
	 * Fires once on the Timer's background thread. It posts `ProceedToMainScreen` to the UI
	 * thread, because that method starts activities and finishes this one. It then cancels the
	 * timer so the timer's thread can end.
	 */
	class DelayTask extends TimerTask {
		@Override
		public void run() {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ProceedToMainScreen();
				}
			});
			timer.cancel();
		}
	}

}
