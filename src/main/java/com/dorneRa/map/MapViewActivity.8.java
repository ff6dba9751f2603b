package com.dorneRa.map;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.bluetooth.CobraBTRadarService;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public class MapViewActivity extends Activity implements
		SlideMenuInterface.OnSlideMenuItemClickListener, GoogleMap.OnMapClickListener,
		GoogleMap.OnMapLongClickListener, GoogleMap.CancelableCallback, OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener {

	/**
	 * Taken from the application context at field initialisation, so it is set before any
	 * lifecycle callback and is shared by the local broadcast registration and unregistration.
	 */
	public CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

	/**
	 * Must be balanced by unregisterMapRefreshMessagesReceiver; registering twice without
	 * unregistering delivers each message to the receiver twice.
	 */
	private void registerMapRefreshMessagesReceiver() {

		Logger.d("MapViewActivity", "RegisterMapRefreshMessagesReceiver");

		// Each action is the name() of a CobraInternalMessages constant, so senders must build
		// their intents with the same name() string. Adding a constant to the enum does nothing
		// here until its action is added to this filter, and renaming a constant changes the
		// action string on both sides.
		IntentFilter intentFilter = new IntentFilter(
				ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_REMOVE
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_REFRESH_STATIC_ROUTE
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_ROUTE
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_ENABLED
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED
						.name());

		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.BT_UPDATE_BATTERY
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_FAILED
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_STARTED
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_ROUTE_DRAW_SUCCESS
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.MUSIC_CONTROLS_REFRESH
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GPS_LOCATION_UPDATE
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.RADAR_ZONE_CHANGED
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_DROP
						.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.APP_EXIT
				.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_DB_UPDATED
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_AREATHREAT_DB_UPDATED
						.name());

		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_REPORT_DONE
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.GUI_MAP_CONTENT_UPDATED
						.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.THREAT_UPDATE
				.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.LBA_PROXIMITY_ALERT_ADD
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.FINISH_LBA_ALERT_DISPLAY
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.LBA_PROXIMITY_ALERT_REMOVE
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.SET_SPEED_To_ZERO
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.LBA_DISTANCE_UPDATE
						.name());
		intentFilter
				.addAction(ConstantCodes.CobraInternalMessages.PERMISSION_DENIED
						.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.PERMISSION_ASK
				.name());


		intentFilter.addAction(ConstantCodes.CobraInternalMessages.SPEED_LIMIT_UPDATE.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.GPS_ALERT_UPDATE.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.ALERT_UPDATE.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.DUAL_ALERT_UPDATE.name());
		intentFilter.addAction(ConstantCodes.CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name());

		intentFilter.addAction(ConstantCodes.CobraInternalMessages.SUBSCRIPTION_EXPIRED.name());


		// Map refresh messages arrive through the local broadcast manager.
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(localBluetoothReceiver, intentFilter);
	}

	/**
	 * Unregisters the map refresh message receiver and the broadcast receiver.
	 */
	private void unregisterMapRefreshMessagesReceiver() {

		Logger.d("MapViewActivity", "unregisterMapRefreshMessagesReceiver");

		// local broadcast Manager.
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(localBluetoothReceiver);


		// Only the local receiver is registered in this class, so mBroadcastReceiver may never
		// have been registered with the context; unregisterReceiver throws
		// IllegalArgumentException in that case, and the catch lets teardown finish regardless.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) { }
	}

	/**
	 * Starts the Bluetooth radar service before the radar service, each as a foreground service
	 * where required. Any exception from the watchdog reset or the first start skips every later
	 * step without notice.
	 */
	private void servicesInit() {
		try {
			Logger.d("MapViewActivity", "ServicesInit");

			// Reset the conserve battery watchdog
			CobraLocationManager.getInstance().resetConserveBatteryWatchdog();

			Intent bluetoothService = new Intent(
					CobraApplication.getAppContext(), CobraBTRadarService.class);
			Logger.d("Services", "CobraBTRadarService");

			// From API 26 (Android 8.0) a service started while the app may be in the background
			// must go through startForegroundService, and that service then has to call
			// startForeground soon after or the system stops it. Below 26 plain startService is
			// the only call available.
			if (Build.VERSION.SDK_INT >= 26) {
				this.startForegroundService(bluetoothService);
			} else {
				this.startService(bluetoothService);
			}

			Intent radarService = new Intent(CobraApplication.getAppContext(), RadarService.class);
			Logger.d("Services", "RadarService");

			if (Build.VERSION.SDK_INT >= 26) {
				this.startForegroundService(radarService);
			} else {
				this.startService(radarService);
			}

		} catch (Exception ex) { }
	}

	/**
	 * Uses startService even on API 26 and above, so this call is bound by background-start limits
	 * that servicesInit avoids.
	 */
	public void bindRadarService() {
		this.startService(new Intent(CobraApplication.getAppContext(), RadarService.class));
	}
}
