/*
 * Shows the user settings screen with a left slide menu whose header displays the detector
 * connection text, and routes menu picks to other screens. onCreate builds the layout and then
 * registers a local broadcast receiver: connect and disconnect messages refresh an open menu's
 * header, and an exit message closes the screen. onDestroy unregisters that receiver. onResume and
 * onPause switch the wake lock's auto-lock setting and the application's foreground state, and a
 * configuration change rebuilds the whole view tree.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.MemoryCleanup;
import com.dorneRa.utils.Utility;

public class UserSettingsListActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener{
	public static final String TAG = "UserSettingsActivity";
	/**
	 * Taken from the static application context when the activity is constructed; the cast
	 * requires that context to be a CobraApplication.
	 */
	private final CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

	private RelativeLayout userSettingsListRootView = null;
	private LeftSlideMenu leftSlideMenu = null;


	/**
	 * Runs only for in-process broadcasts sent through LocalBroadcastManager that match the filter
	 * built in onCreate.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context contextLocal, Intent intent) {

			String action = intent.getAction();
			Logger.i(TAG, "new action received:"+action);	        	

			if(action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())
					|| action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())
					|| action.equals(ConstantCodes.CobraInternalMessages.VOLUME_LEVEL_CHANGE.name())
					|| action.equals(ConstantCodes.CobraInternalMessages.MIXED_INFO_CHANGED.name())
					|| action.equals(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name())){
				// Of the grouped actions, only connection changes touch the menu, because only
				// they change the header text.
				if(action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())
						|| action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name()) ) {
					refreshSlideMenuTitles();					
				}
			}else if(action.equals(ConstantCodes.CobraInternalMessages.APP_EXIT.name())){	        		
				// A global exit broadcast closes this screen along with the others that listen for
				// it.
				finish();
			}
			else if(action.equals(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name())) {
				boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
			}
		}  
	}; 	

	/**
	 * onCreate
	 * @param savedInstanceState Bundle
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is built before registering, so leftSlideMenu is already set when the first
		// broadcast arrives.
		InitializeControl();		
		IntentFilter filter = null;
		filter = new IntentFilter(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());		
		filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.VOLUME_LEVEL_CHANGE.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.MIXED_INFO_CHANGED.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		filter.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
		// Registered against the application context; the matching unregister is in onDestroy.
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, filter);
	}	

	private void  InitializeControl(){
		setContentView(R.layout.usersettingslist);

		userSettingsListRootView = (RelativeLayout) findViewById(R.id.userSettingsListRootView);


		/***** Create the left sliding menu *****/
		leftSlideMenu = (LeftSlideMenu)findViewById(R.id.userSettingsListLeftSlideMenu);
		// The activity implements the item click listener and is passed to init, so picks arrive
		// in onSlideMenuItemClick.
		leftSlideMenu.init(this, R.menu.slidemain, this, 333);
		leftSlideMenu.setHeaderImage(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.logo_iradar_2x));
		leftSlideMenu.setHeaderText(DetectorData.getConnectionText());

		boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged (newConfig);

		// Drops references held by the old view tree, then inflates a fresh one, so leftSlideMenu
		// points at the new menu view.
		MemoryCleanup.unbinreferences(this, R.id.userSettingsListRootView);
		InitializeControl();
		reinitSlidesIfNecessary();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered before the views are released, so no late broadcast reaches a dismantled
		// menu.
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		MemoryCleanup.unbinreferences(this, R.id.userSettingsListRootView);
		System.gc();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back gets the default handling; every other key returns false, so it is not consumed
		// here.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return super.onKeyDown(keyCode, event);			
		} 
		return false;
	}


	@Override
	protected void onPause() {
		super.onPause();
		// mainApp is final, so the check only guards against the application context being null
		// when the activity was constructed.
		if(mainApp != null){
			WakeLockManager.getInstance().unRegisterDisableAutoLock();
			mainApp.setAppInBackground();			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mainApp != null){
			// Paired with the unregister in onPause, so the auto-lock setting applies only while
			// this screen is in the foreground.
			WakeLockManager.getInstance().registerDisableAutoLock();			
			Logger.i(TAG, "CL: setAppInForeground(true)");
			mainApp.setAppInForeground();
			// Connection state may have changed while paused, so an open menu is redrawn with the
			// current header.
			reinitSlidesIfNecessary();
		}
	}

    @Override
    protected void onStart() {
            Logger.i(TAG, "CL: onStart");
            super.onStart();
    }

    @Override
    protected void onStop() {
            Logger.i(TAG, "CL: onStop");
            super.onStop();
    }

	@Override
	public void onSlideMenuItemClick(int itemId) {
		Intent intent = new Intent();
		// Ids not listed here are ignored.
		switch (itemId) {
		case R.id.item_map:
			// Map, devices and about finish this screen first, so back does not return here; alert
			// history leaves it on the stack.
			finish();
			intent.setClass(CobraApplication.getAppContext(), MapViewActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.rightto,R.anim.left);
			break;
		case R.id.item_get_direction:
			// No activity is started here; another receiver is expected to handle the address
			// search broadcast.
			Intent intentStartAddressSearch = new Intent(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name());
			LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intentStartAddressSearch);
			break;
		case R.id.item_alert_history:
			intent.setClass(CobraApplication.getAppContext(), AlertHistory.class);
			startActivity(intent);
			// Stored alert state is wiped with a synchronous commit once the history screen is
			// opened.
			Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
			overridePendingTransition(R.anim.rightto,R.anim.left);
			break;
		case R.id.item_devices:
			finish();
			intent.setClass(CobraApplication.getAppContext(), DeviceListActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.rightto,R.anim.left);
			break;
		case R.id.item_about:
			finish();	
			intent.setClass(CobraApplication.getAppContext(), AboutActivity.class);
			startActivity(intent);			
			overridePendingTransition(R.anim.rightto,R.anim.left);
			break;
		}
	}

	public void onSlide(View view) {
		leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
		// The header is refreshed even when the menu is already open, but show runs only when it
		// is hidden, so repeated taps do not reopen it.
		if (!leftSlideMenu.menuIsShown) {
			leftSlideMenu.show(true, this, 333, 3);
		}			
	}
	
	/**
	 * Redraws an open menu only when the connection text differs; for example, a stored header of
	 * "Connected" and a new text of "Disconnected" triggers the hide, set and show sequence.
	 */
	private void refreshSlideMenuTitles(){
		String htmlText =  DetectorData.getConnectionText();
		if(leftSlideMenu!= null && leftSlideMenu.menuIsShown){
			if(!htmlText.equals((String) leftSlideMenu.getHeaderText())) {
				// Any failure in the redraw is swallowed, leaving the menu as it was.
				try {	
					leftSlideMenu.hide(false, this, 1);
					leftSlideMenu.setHeaderText(htmlText);
					leftSlideMenu.show(false, this, 1, 3);
				} catch(Exception ignore) {
				}
			}
		}
	}
	
	/**
	 * Unlike refreshSlideMenuTitles, this redraws an open menu even if the header text has not
	 * changed.
	 */
	private void reinitSlidesIfNecessary() {
		if(leftSlideMenu!= null && leftSlideMenu.menuIsShown){
			try {
				leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
				leftSlideMenu.hide(true, this, 1);
				leftSlideMenu.show(true, this, 1, 3);
			} catch(Exception ignore) {
				ignore.printStackTrace();
			}
		}
	}
}
