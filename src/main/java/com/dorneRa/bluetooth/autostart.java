package com.dorneRa.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorneRa.utils.Logger;

/**
 * Starts both radar services only when the user enables Bluetooth auto-connect; otherwise it only
 * logs the refusal. Any exception is caught and logged, so a failed start leaves a trace.
 */
public class autostart extends BroadcastReceiver {
	public static String TAG = "autostart";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			if(BTData.getAutoConnectViaBluetooth()){
				Logger.i(TAG, "autostart iRadar");
				context.startService(new Intent(context,
						CobraBTRadarService.class));
				context.startService(new Intent(context, RadarService.class));
			} else {
				Logger.i(TAG, "autostart iRadar not allowed, auto-launch setting off");
			}
		} catch (Exception e) {
			Logger.i(TAG, "autostart iRadar failed to start services: " + e);

		}
	}

}
