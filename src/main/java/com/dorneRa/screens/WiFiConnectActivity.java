/*
 * Collects a Wi-Fi network's password (and, when the SSID is "NA" on Android O or later, its name)
 * and asks UartService to join that network. The join button calls connectionCall, which clears
 * the stored connection preferences, shows a progress dialog, sends the request and schedules
 * progressRunnable as a 35-second timeout. A broadcast on WIFI_STATUS_CHANGE_RECEIVER_ACTION ends
 * the wait: success opens WiFiSettingActivity with the new SSID, and failure shows an alert. Wi-Fi
 * state broadcasts trigger a check one second later that the phone is on Wi-Fi or hosting a
 * hotspot; otherwise an alert sends the user to Preferences.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.SharedPreferenceManager;
import com.dorneRa.R;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.settings.Preferences;
import com.dorneRa.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 
 * WiFiConnect Screen.
 * It is child of WiFiSetting screen.
 */

public class WiFiConnectActivity extends Activity {
	/**
	 * Action heard by WifiConnectStateReceiver; the sender supplies a boolean "success" extra and,
	 * on success, an "SSID" extra.
	 */
	public static String WIFI_STATUS_CHANGE_RECEIVER_ACTION = "com.escort.wificonnectstatus";
	private static final String TAG = "WiFiConnectActivity";

	/**
	 * current_ssid comes from the launch extras, from the typed name field, or from a success
	 * broadcast; pass is sent with it on each join attempt.
	 */
	String pass, current_ssid;
	TextView layouttitle;
	Context mContext;
	RelativeLayout rlssid;
	EditText ssid_name;
	EditText ssid_password;
	Switch switch_show_password;
	/**
	 * The value "open" means no password: the join button starts enabled and an empty password is
	 * sent.
	 */
	String network;
	TextView mJoinButton;
	TextView tv_current_ssid;
	Runnable progressRunnable = null;
	ProgressDialog dialog = null;
	/**
	 * Only read in this file, never reassigned, so the timeout always takes the "Unable to
	 * connect" branch.
	 */
	int status = -1;
	/**
	 * Recreated on every connectionCall, so the removals elsewhere cancel only the most recent
	 * timeout's handler.
	 */
	Handler pdCanceller = null;
	boolean isPasswordSetOnce = false;
	/**
	 * True while the timeout alert is up, so a second run of progressRunnable does nothing until
	 * Cancel, Retry, a result broadcast, onPause or onStop clears it.
	 */
	boolean isThreadRunning = false;
	/**
	 * Set by showWiFiAlert and never cleared here, so the "no Wi-Fi" alert appears at most once
	 * per activity instance.
	 */
	boolean isDialogShowing = false;
	SharedPreferenceManager prefManager;
	ConnectivityManager connManager;
	NetworkInfo activeNetwork;

	private BroadcastReceiver WifiConnectStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A result arrived, so the wait ends: the progress dialog closes, the button returns,
			// and the pending timeout is cancelled so its failure alert does not also appear.
			if (dialog != null) {
				dialog.dismiss();
				mJoinButton.setEnabled(true);
				mJoinButton.setClickable(true);
				mJoinButton.setTextColor(ContextCompat.getColor(
						CobraApplication.currentContext, R.color.blue1));
				if (pdCanceller != null) {

					pdCanceller.removeCallbacks(progressRunnable);
					pdCanceller.removeCallbacksAndMessages(null);
				}
				isThreadRunning = false;
			}
			if (intent != null) {
				// A missing "success" extra counts as failure.
				if (intent.getBooleanExtra("success", false)) {
					current_ssid = intent.getStringExtra("SSID");
					showBroadCastRespose(context, 1);
				} else {
					showBroadCastRespose(context, 0);
				}
			}

		}
	};
	private BroadcastReceiver WifiStateChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The state is only logged; every change, whatever its value, leads to the delayed
			// connection check below.
			int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					WifiManager.WIFI_STATE_UNKNOWN);
				switch (extraWifiState) {
					case WifiManager.WIFI_STATE_DISABLED:
						Log.d(TAG, "WIFI_STATE_DISABLED");
						break;
					case WifiManager.WIFI_STATE_DISABLING:
						Log.d(TAG, "WIFI_STATE_DISABLING");
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						Log.d(TAG, "WIFI_STATE_ENABLED");
						break;
					case WifiManager.WIFI_STATE_ENABLING:
						Log.d(TAG, "WIFI_STATE_ENABLING");
						break;
				case WifiManager.WIFI_STATE_UNKNOWN:
					Log.d(TAG, "WIFI_STATE_UNKNOWN");
					break;
				}
			
			// Runs the check one second after the broadcast instead of at once, on a Handler tied
			// to the looper of the thread receiving the broadcast.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
						setDetailofConnection();
				}
			}, 1000);

		}
	};

	/**
	 * Uses reflection to find isWifiApEnabled among the WifiManager's declared methods and calls
	 * it; if no such method exists or the call throws, the result stays false.
	 */
	boolean check_hotspot() {
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();

		boolean isWifiApEnabled = false;
		for (Method method : wmMethods) {
			if (method.getName().equals("isWifiApEnabled")) {
				try {
					isWifiApEnabled = (boolean) method.invoke(wifiManager);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		return isWifiApEnabled;
	}

	/**
	 * Shows the Wi-Fi alert when there is no active network, or when it is not Wi-Fi and no
	 * hotspot is on; otherwise refreshes the shown SSID if one is known. For example, mobile data
	 * active with hotspot off leads to the alert.
	 */
	void setDetailofConnection() {

		activeNetwork = connManager.getActiveNetworkInfo();

		if (activeNetwork != null) {
			if (activeNetwork.getType() != ConnectivityManager.TYPE_WIFI && !check_hotspot()) {
				if (!isDialogShowing) {
					showWiFiAlert();
				}
			} else {
				if (current_ssid != null && !current_ssid.equals("")) {
					tv_current_ssid.setText(current_ssid);
				}

			}
		} else {
			if (!isDialogShowing) {
				showWiFiAlert();
			}

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifi_connect);

		mContext = this;

		layouttitle = (TextView) findViewById(R.id.layouttitle);
		// Not cancellable, so only a result broadcast, the timeout or a lifecycle callback closes
		// the waiting dialog.
		dialog = new ProgressDialog(mContext);
		dialog.setCancelable(false);
		prefManager = new SharedPreferenceManager(mContext);
		connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		Bundle bundle = getIntent().getExtras();
		// Must run before tv_current_ssid and the other bound views are used just below.
		bindIDS();
		if (bundle != null) {
			current_ssid = bundle.getString("SSID");
			network = bundle.getString("network");
			tv_current_ssid.setText(current_ssid);
		}

		// An "NA" SSID on Android O or later means the name is unknown, so the name field is
		// shown; ssid_name is bound only here, and the join click reads it under the same
		// condition.
		if (current_ssid.equalsIgnoreCase("NA")
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			tv_current_ssid.setVisibility(View.GONE);
			layouttitle.setText("Enter Network Details");
			rlssid = (RelativeLayout) findViewById(R.id.rl_ssid);
			rlssid.setVisibility(View.VISIBLE);
			ssid_name = (EditText) findViewById(R.id.ssid_name);

		}

		IntentFilter intentFilter = new IntentFilter(
				WIFI_STATUS_CHANGE_RECEIVER_ACTION);

		// Not exported, so other apps cannot deliver to these receivers, though system broadcasts
		// such as WIFI_STATE_CHANGED_ACTION still arrive.
		registerReceiver(this.WifiConnectStateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		registerReceiver(
				this.WifiStateChangedReceiver, new IntentFilter(
						WifiManager.WIFI_STATE_CHANGED_ACTION), Context.RECEIVER_NOT_EXPORTED);

		// With no password to check, an open network can join at once; secured networks rely on
		// the TextWatcher below to enable the button.
		if (network.equals("open")) {
			mJoinButton.setEnabled(true);
			mJoinButton.setClickable(true);
			ssid_password.setFocusable(true);
			mJoinButton.setTextColor(ContextCompat.getColor(
					CobraApplication.currentContext, R.color.blue1));
		}

		switch_show_password
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean b) {
						// b false hides the password, true shows plain text; in both cases the
						// cursor is put back at the end of non-empty text.
						if (!b) {
							ssid_password
									.setTransformationMethod(new PasswordTransformationMethod());
							if (ssid_password.getText().length() > 0)
								ssid_password
										.setSelection(ssid_password.getText()
												.length());
						} else {
							ssid_password.setTransformationMethod(null);
							if (ssid_password.getText().length() > 0)
								ssid_password
										.setSelection(ssid_password.getText()
												.length());
						}
					}
				});

		//to addTextChangedListener of ssid_password      
		ssid_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Lengths 1 to 7 disable joining, while 0 or 8 and above enable it: "abc"
				// disables, "abcdefgh" enables, and clearing the field enables again.
				if (arg0.toString().length() < 8 && arg0.toString().length() != 0) {
					mJoinButton.setEnabled(false);
					mJoinButton.setClickable(false);
					mJoinButton.setTextColor(ContextCompat.getColor(
							CobraApplication.currentContext, R.color.dark_gray));
				} else {
					isPasswordSetOnce = true;
					mJoinButton.setEnabled(true);
					mJoinButton.setClickable(true);
					mJoinButton.setTextColor(ContextCompat.getColor(
							CobraApplication.currentContext, R.color.blue1));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		//progressRunnable defined to dismiss the dialog after some time
		progressRunnable = new Runnable() {

			public void run() {
				// Guards against running twice before the alert's buttons reset the flag.
				if(isThreadRunning!=true) {
					isThreadRunning = true;
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						mJoinButton.setEnabled(true);
						mJoinButton.setClickable(true);
						mJoinButton.setTextColor(ContextCompat.getColor(
								CobraApplication.currentContext, R.color.blue1));
					}
					// Re-enabled even when the progress dialog was already gone.
					mJoinButton.setEnabled(true);
					final AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
							.setTitle("Wi-Fi Connect");

					if (status == -1) {
						builder.setMessage("Unable to connect to "
								+ current_ssid);
						// Setting Positive "Cancel" Button
						builder.setPositiveButton("Cancel",  new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								isThreadRunning = false;
							}
						});
						// Clears the guard before retrying so a later timeout can show its alert
						// again.
						builder.setNegativeButton("Retry",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										isThreadRunning = false;
										connectionCall();
									}
								});
						builder.create().show();
					}
				}
			}
		};


		mJoinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// For secured networks the typed password is used; in the name-entry case the
				// typed name replaces current_ssid, so messages and retries use it.
				if (!network.equals("open")) {
					pass = ssid_password.getText().toString();
				} else
					pass = "";

				if (current_ssid.equalsIgnoreCase("NA")
						&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

					current_ssid = ssid_name.getText().toString();
				}

				connectionCall();

			}
		});
	}

	void showWiFiAlert() {
		// Set before the alert is built so repeated Wi-Fi state checks do not stack alerts.
		isDialogShowing = true;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			mJoinButton.setEnabled(true);
			mJoinButton.setClickable(true);
			mJoinButton.setTextColor(ContextCompat.getColor(
					CobraApplication.currentContext, R.color.blue1));
		}
		AlertDialog.Builder iAlertDialogBuilder = new AlertDialog.Builder(
				mContext);
		iAlertDialogBuilder.setTitle("Wi-Fi Connect");
		iAlertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(getApplicationContext(),
								Preferences.class);
						// The alert is not cancellable, so OK, which opens Preferences and closes
						// this screen, is the only way out.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
						startActivity(intent);
						finish();

					}
				});
		iAlertDialogBuilder.setMessage(R.string.wi_fi_error);

		AlertDialog iAlertDialog = iAlertDialogBuilder.create();
		iAlertDialog.setCancelable(false);
		iAlertDialog.show();

	}

	void connectionCall() {
		// Resets the stored connected SSID and flag so they no longer name the previous network
		// while this attempt is pending.
		prefManager.setString("connected_wifi_network_ssid", "");
		prefManager.setBoolean("is_connected_to_wifi_network", false);

		// An idle dialog is reused; one that is already showing is replaced by a new
		// ProgressDialog.
		if (dialog != null && !dialog.isShowing()) {
			dialog.setMessage(getResources().getString(
					R.string.connect_waiting_message));
		} else {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(getResources().getString(
					R.string.connect_waiting_message));
		}
		dialog.show();
		mJoinButton.setEnabled(false);
		mJoinButton.setClickable(false);
		mJoinButton
				.setTextColor(ContextCompat.getColor(
						CobraApplication.currentContext,
						R.color.dark_gray));
		UartService.connectToWiFiNetwork(current_ssid, pass);
		// The failure alert appears 35000 ms (35 seconds) later unless a result broadcast or
		// lifecycle callback cancels it first.
		pdCanceller = new Handler(Looper.getMainLooper());
		pdCanceller.postDelayed(progressRunnable, 35000L);
	}

	/**
	 * i of 0 shows a failure alert with OK, 1 opens WiFiSettingActivity with current_ssid and
	 * closes this screen, and any other value shows Cancel and Retry; only 0 and 1 are passed in
	 * this file.
	 */
	void showBroadCastRespose(Context applicationContext, int i) {
		String sMessComing = null;
		final AlertDialog.Builder iAlertDialogBuilder = new AlertDialog.Builder(
				mContext);

		switch (i) {
			case 0:
				sMessComing = "Unable to connect " + current_ssid;
				iAlertDialogBuilder.setTitle("Wi-Fi Connect");
				iAlertDialogBuilder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								mJoinButton.setEnabled(true);
								mJoinButton.setClickable(true);
								mJoinButton
										.setTextColor(ContextCompat.getColor(
												CobraApplication.currentContext,
												R.color.blue1));
							}
						});
				iAlertDialogBuilder.setMessage(sMessComing);
				iAlertDialogBuilder.create().show();
				break;
			case 1:
				Intent iWiFiSettingActivity = new Intent(applicationContext,
						WiFiSettingActivity.class);

				iWiFiSettingActivity.putExtra("SSID", current_ssid);

				startActivity(iWiFiSettingActivity);
				finish();
				break;
			default:
				sMessComing = "Unable to connect \"" + current_ssid + "\"";
				iAlertDialogBuilder.setTitle("Wi-Fi Connect");
				iAlertDialogBuilder.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								mJoinButton.setEnabled(true);
								mJoinButton.setClickable(true);
								mJoinButton
										.setTextColor(ContextCompat.getColor(
												CobraApplication.currentContext,
												R.color.blue1));
							}
						});
				iAlertDialogBuilder.setNegativeButton("Retry",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								connectionCall();
							}
						});
				iAlertDialogBuilder.setMessage(sMessComing);
				iAlertDialogBuilder.create().show();
				break;

		}

		// Runs after every case, including after finish in the success case.
		mJoinButton.setEnabled(true);

	}

	/**
	 * Binds the views the listeners and connectionCall rely on.
	 */
	void bindIDS() {
		ssid_password = (EditText) findViewById(R.id.ssid_password);
		switch_show_password = (Switch) findViewById(R.id.switch_show_password);
		mJoinButton = (TextView) findViewById(R.id.wifi_join);
		tv_current_ssid = (TextView) findViewById(R.id.tv_current_ssid);
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onStop() {
		// Cancels the timeout, closes the progress dialog, stops listening for results and
		// finishes, so this screen is not kept once hidden.
		super.onStop();
		Logger.d(TAG, "onStop");
		isThreadRunning = false;
		if (pdCanceller != null) {
			pdCanceller.removeCallbacks(progressRunnable);
			pdCanceller.removeCallbacksAndMessages(null);
		}
		if (dialog.isShowing() && dialog != null) {
			dialog.dismiss();
		}
		unregisterReceiver(WifiConnectStateReceiver);
		unregisterReceiver(WifiStateChangedReceiver);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.d(TAG, "onResume");
	}

	@Override
	protected void onPause() {

		// Cancels the pending timeout so its alert does not fire while the screen is not in front.
		Logger.d(TAG, "onPause");
		isThreadRunning = false;
		if (dialog.isShowing() && dialog != null) {
			dialog.dismiss();
		}
		if (pdCanceller != null) {
			pdCanceller.removeCallbacks(progressRunnable);
			pdCanceller.removeCallbacksAndMessages(null);
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back always returns to WiFiSettingActivity with an empty SSID, clearing activities above
		// it, and closes this screen.
		super.onBackPressed();
		Intent intent = new Intent(getApplicationContext(),
				WiFiSettingActivity.class);
		intent.putExtra("SSID", "");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity(intent);
		finish();
	}
}
