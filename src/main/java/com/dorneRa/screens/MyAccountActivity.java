/*
 * Shows the signed-in account: the stored email, a toggle for the notification subscription, a
 * logout button and a left slide menu for navigation. Flipping the toggle shows a blocking spinner
 * and hands the new state to EmailRegistrationManager. The outcome arrives as a MYACCOUNT_RESULT
 * local broadcast, which closes the spinner, applies or reverts the toggle and persists the
 * confirmed value. The toggle and the receiver share the accountUpdate flag and the listener
 * field, so only one update request is sent at a time. Bluetooth connection broadcasts refresh the
 * slide menu header while the menu is open.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.emailRegistration.EmailRegistrationManager;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.Preferences;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAccountActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener {
	final String TAG="MyAccountActivity";
	Button btnLogout ;

	ImageButton imgBtnBack;
	TextView tvUserEmail;
	RelativeLayout rlSubscript;

	CobraApplication mainApp ;
	/**
	 * True from the moment a request is sent until the MYACCOUNT_RESULT broadcast is handled;
	 * while it is set, further toggle flips change the control but send no request.
	 */
	boolean accountUpdate = false;
	ToggleButton tgBtnSubscriptToCobra;
	/**
	 * Kept in a field so the receiver can detach it while it sets the toggle in code, then attach
	 * the same instance again afterwards.
	 */
	CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
			if(accountUpdate == false){
				accountUpdate = true;
				submitAccountUpdate(isChecked);
			}
		}
	};
	ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Same typeface factory as the other screens; it must be set before setContentView
		// inflates the layout, since an inflater accepts a single factory.
		final Typeface TYPEFACE_MEDIUM = TypefaceManager.typeface_roboto_regular(this);
		LayoutInflater.Factory factory = new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				View view = Utility.tryInflate(name, context, attrs);
				if (view instanceof Button) {
					((Button) view).setTypeface(TYPEFACE_MEDIUM);
				}
				return view;
			}
		};
		getLayoutInflater().setFactory(factory);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		bindIDS();

		// Listens for connection changes, map availability and the account update result. bindIDS
		// has to run before this because it assigns mainApp, the context used for registration
		// below.
		IntentFilter filter = new IntentFilter(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.MYACCOUNT_RESULT.name());
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(localBluetoothReceiver ,filter);

	}


	void bindIDS(){

		imgBtnBack 	= 	(ImageButton)findViewById(R.id.my_account_back);
		tvUserEmail = 	(TextView)findViewById(R.id.tvUserEmail);
		btnLogout	=	(Button)findViewById(R.id.btnLogout);
		tgBtnSubscriptToCobra = (ToggleButton)findViewById(R.id.tgBtnSubscriptToCobra);
		tvUserEmail.setText(PersistentStoreHelper.getSubmittedEmail());
		leftSlideMenu=(LeftSlideMenu)findViewById(R.id.myAccountLeftSlideMenu);
		rlSubscript	=	(RelativeLayout)findViewById(R.id.rlSubscript);
		leftSlideMenu.init(this, R.menu.slidemain, this, 333);
		leftSlideMenu.setHeaderImage(getResources().getDrawable(R.drawable.logo_iradar_2x));


		boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
		mainApp = ((CobraApplication)CobraApplication.getAppContext());

		btnLogout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				setBtnLogout();
			}});

		// The stored state is applied before the listener is attached, so this initial setChecked
		// does not send an update request.
		tgBtnSubscriptToCobra.setChecked(PersistentStoreHelper.isSubscribe());
		tgBtnSubscriptToCobra.setOnCheckedChangeListener(listener);

	}

	/**
	 * The back key and outside touches cannot cancel the spinner; the receiver's MYACCOUNT_RESULT
	 * branch is the only place it is dismissed and accountUpdate is cleared.
	 */
	void submitAccountUpdate(boolean isSubscriptionStateChecked){
		dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("Loading. Please wait...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		EmailRegistrationManager mgr = EmailRegistrationManager.getInstance();
		mgr.submitAccountUpdateData(isSubscriptionStateChecked);
	}

	/**
	 * Clears the stored login flag, email and password, zeroes islogin and isskipped in
	 * FirstBootup with a synchronous commit, then opens IntroScreenActivity. NEW_TASK together
	 * with CLEAR_TASK empties the task, so no earlier screen remains behind the intro.
	 */
	void setBtnLogout(){
		PersistentStoreHelper.setLoginDataSubmitted(false);
		PersistentStoreHelper.setSubmittedEmail("");
		PersistentStoreHelper.setLoginSubmittedPassword("");
		SharedPreferences mSharedPreferences = getSharedPreferences("FirstBootup", MODE_PRIVATE);
		SharedPreferences.Editor    editor = mSharedPreferences.edit();
		editor.putInt("islogin", 0);
		editor.putInt("isskipped", 0);
		editor.commit();

		finish();
		Intent intent = new Intent(MyAccountActivity.this, IntroScreenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}



	/**
	 * Refreshes the header with the current connection text before showing the menu, and does
	 * nothing if the menu is already open.
	 */
	public void onSlide(View view) {

		leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
		if(!leftSlideMenu.menuIsShown) {
			leftSlideMenu.show(true, this, 333, 7);
		}
	}


	@Override
	public void onSlideMenuItemClick(int itemId) {
		// Read once per click; only the item_map case uses it.
		boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
		Intent startIntent = new Intent();
		// Most items finish this screen before starting their target. Alert history and map leave
		// it on the back stack, and get direction only broadcasts START_ADDRESS_SEARCH without
		// navigating from here.
		switch (itemId) {
			case R.id.item_about:
				finish();
				startIntent.setClass(CobraApplication.getAppContext(),AboutActivity.class);
				startActivity(startIntent);
				overridePendingTransition(R.anim.rightto, R.anim.left);
				break;
			case R.id.item_devices:
				finish();
				startIntent.setClass(CobraApplication.getAppContext(),DeviceListActivity.class);
				startActivity(startIntent);
				overridePendingTransition(R.anim.rightto,R.anim.left);
				break;
			case R.id.item_logout:
				// Repeats setBtnLogout step for step, so a change to one logout path needs the
				// same change in the other.
				PersistentStoreHelper.setLoginDataSubmitted(false);
				PersistentStoreHelper.setSubmittedEmail("");
				PersistentStoreHelper.setLoginSubmittedPassword("");
				SharedPreferences mSharedPreferences = getSharedPreferences("FirstBootup", MODE_PRIVATE);
				SharedPreferences.Editor    editor = mSharedPreferences.edit();
				editor.putInt("islogin", 0);
				editor.putInt("isskipped", 0);
				editor.commit();

				finish();
				Intent intent = new Intent(MyAccountActivity.this, IntroScreenActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);

				break;
			case R.id.item_alert_history:
				startIntent.setClass(CobraApplication.getAppContext(),AlertHistory.class);
				startActivity(startIntent);
				// Reset the alert state preferences
				SharedPreferences alertPreferences = Utility.getAlertStatePreference(mainApp.getApplicationContext());
				// clear().commit() synchronously removes every entry in the alert state
				// preferences, after the alert history screen has been started.
				alertPreferences.edit().clear().commit();
				overridePendingTransition(R.anim.rightto,R.anim.left);
				break;
			case R.id.item_settings:
				finish();
				startIntent.setClass(CobraApplication.getAppContext(),Preferences.class);
				startActivity(startIntent);
				overridePendingTransition(R.anim.rightto,R.anim.left);
				break;
			case R.id.item_get_direction:
				Intent sendAddressSearchIntent = new Intent(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name());
				LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(sendAddressSearchIntent);
				break;
			case R.id.item_map:
				// When maps are unavailable, the map item opens DashboardActivity instead of
				// MapViewActivity.
				if (isMapAvailable) {
					startIntent.setClass(CobraApplication.getAppContext(),MapViewActivity.class);
				}
				else {
					startIntent.setClass(CobraApplication.getAppContext(),DashboardActivity.class);
				}
				startActivity(startIntent);
				overridePendingTransition(R.anim.rightto, R.anim.left);
				break;
			default:
				break;
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(localBluetoothReceiver);
		super.onDestroy();
		System.gc();

	}
	private LeftSlideMenu leftSlideMenu=null;
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		reinitSlidesIfNecessary();
		Logger.i(TAG, "onConfigurationChanged");
	}

	// force slides to rebuild if open on change of orientation
	private void reinitSlidesIfNecessary() {
		if(leftSlideMenu != null) {
			if(leftSlideMenu.menuIsShown) {
				try {
					leftSlideMenu.hide(true, this, 1);
					leftSlideMenu.show(true, this, 1, 7);
				} catch (Exception e) {
					Logger.w(TAG,e.toString());
				}
			}
		}
	}

	/**
	 * Rebuilds the open menu only when DetectorData's connection text differs from the current
	 * header. Hide and show are called with false, and an exception from them is swallowed.
	 */
	private void refreshSlideMenuTitles() {
		String newConnectionText = DetectorData.getConnectionText();
		if (leftSlideMenu != null) {
			if (leftSlideMenu.menuIsShown) {
				if (!newConnectionText.equals((String) leftSlideMenu.getHeaderText())) {
					// refresh menu - connection text has changed
					try {
						leftSlideMenu.hide(false,this, 1);
						leftSlideMenu.setHeaderText(newConnectionText);
						leftSlideMenu.show(false, this, 1, 7);
					} catch (Exception ignored) {

					}
				}
			}
		}
	}

	private BroadcastReceiver localBluetoothReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action != null ) {
				// All three Bluetooth actions only refresh the slide menu header.
				if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())) {

					refreshSlideMenuTitles();

				} else if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())) {

					refreshSlideMenuTitles();

				} else if (action.equals(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name())) {

					refreshSlideMenuTitles();

				} else if (action.equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())) {

					boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();

				}

				else if (action.equals(ConstantCodes.CobraInternalMessages.MYACCOUNT_RESULT.name())) {
					// Detached first so the setChecked calls below do not reach the listener and
					// start another request; it is attached again at the end of this branch
					// whatever the result.
					tgBtnSubscriptToCobra.setOnCheckedChangeListener(null);
					if(dialog!= null && dialog.isShowing()){
						dialog.dismiss();
						dialog.cancel();
					}
					accountUpdate = false;
					String result = null;

					if (intent.hasExtra("result")) {
						result = intent.getStringExtra("result");
					}

					// A null result changes nothing: the toggle keeps the state the user chose and
					// the subscription is not persisted.
					if(result != null) {
						if (!result.equals("")) {
							String userData = null;
							try {
								// Expected shape, for example
								// {"result":"true","user":{"isnotify":true}}: the toggle and the
								// stored subscription are both set to isnotify, which defaults to
								// false when absent. A missing result key leaves userData null,
								// and nothing is updated.
								JSONObject response = new JSONObject(result);
								if (response.has("result"))
									userData = response.getString("result");

								if (userData != null) {
									if(userData.equals("true")){
										JSONObject jsUserObject = response.getJSONObject("user");
										boolean isNofity  = false;
										if(jsUserObject.has("isnotify"))
											isNofity = jsUserObject.getBoolean("isnotify");
										tgBtnSubscriptToCobra.setChecked(isNofity);
										PersistentStoreHelper.setSubscribe(isNofity);

									}else{
										// Any other result value shows the second element of the
										// error array; with
										// {"result":"false","error":["code","msg"]} the toast
										// reads msg.
										JSONArray jsonArrayerror = response.getJSONArray("error");
										String errormessage = jsonArrayerror.getString(1);
										Toast.makeText(MyAccountActivity.this, errormessage, Toast.LENGTH_LONG).show();
										tgBtnSubscriptToCobra.setChecked(PersistentStoreHelper.isSubscribe());
									}
								}
							} catch (Exception e) {
								tgBtnSubscriptToCobra.setChecked(!tgBtnSubscriptToCobra.isChecked());
								Toast.makeText(MyAccountActivity.this, getResources().getString(R.string.no_network_error), Toast.LENGTH_LONG).show();
							}
						} else {
							// An empty result is handled the same way as a parsing failure.
							tgBtnSubscriptToCobra.setChecked(!tgBtnSubscriptToCobra.isChecked());
							Toast.makeText(MyAccountActivity.this, getResources().getString(R.string.no_network_error), Toast.LENGTH_LONG).show();
						}

					}
					tgBtnSubscriptToCobra.setOnCheckedChangeListener(listener);
				}

			}
		}
	};
}
