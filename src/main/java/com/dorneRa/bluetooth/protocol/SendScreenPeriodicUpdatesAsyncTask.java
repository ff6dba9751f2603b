/*
 * Runs a background loop that keeps a display-capable detector refreshed while no alerts are being
 * sent. Every timer period it compares the time since LBAThreatDetectorRecord last wrote an alert
 * with that period. Once the gap is larger, it broadcasts the current location for a speed-limit
 * check, at most once per SPEEDLIMITALERTDELAY, and writes a display update packet. The loop ends
 * when the device disconnects or the detector loses its display capability.
 */
package com.dorneRa.bluetooth.protocol;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

public class SendScreenPeriodicUpdatesAsyncTask  extends AsyncTask<Void, Void, Void>
{
	final String TAG ="SendScreenPeriodicUpdatesAsyncTask";
	CobraApplication mainApp ;

	public SendScreenPeriodicUpdatesAsyncTask() {
		mainApp = (CobraApplication)CobraApplication.getAppContext();
	}

	@Override
    protected void onProgressUpdate(Void... values) {
	    Logger.i(TAG, "onProgressUpdate");
	}
	
	@Override
	protected Void doInBackground(Void... params) {
    	Thread.currentThread().setName("SendScreenPeriodicUpdatesAsyncTask");
    	Logger.i(TAG, "SendScreenPeriodicUpdatesAsyncTask Started");
    	while (BTData.isDeviceConnected() && DetectorData.getDisplayCapability()) {

			// lastBTSendDate starts at 0, so the first pass fires as soon as uptime exceeds the
			// period.
			if(Math.abs(SystemClock.elapsedRealtime() - LBAThreatDetectorRecord.lastBTSendDate.get())>ConstantCodes.getIradarWithDisplayTimerUpdate()) {
				if (System.currentTimeMillis() - ConstantCodes.timeOflastSpeedlimitsent >= ConstantCodes.SPEEDLIMITALERTDELAY) {
					Intent i = new Intent("com.dorneRa.GPS.Speed_Limit");
					i.putExtra("Location", CobraLocationManager.getInstance().getCurrentLocation());
					CobraApplication.getAppContext().sendBroadcast(i);
				}
				sendUpdateMessage();
			}

			try {
				Thread.sleep(ConstantCodes.getIradarWithDisplayTimerUpdate());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}  
 
	private void sendUpdateMessage()
	{	try{

		Logger.i(TAG, "sendUpdateMessage");
		byte[] packet = PacketProcessing.constructUpdateDisplayCommandModePacket(85, 0);
		BTManager.getInstance().write(packet);
		}catch (Exception e){
		}
	}
	
}
