/*
 * Shows a test screen that lists fixed radar commands and displays the Bluetooth conversation with
 * the detector as hex bytes. Tapping a row calls the matching request, with hard-coded arguments,
 * on the static RadarService.mRadarService instance. A broadcast receiver registered in onCreate
 * and unregistered in onDestroy listens for the RadarService action. It appends each written or
 * read byte array to the conversation list. The bound flag is set in onResume and cleared in
 * onStop.
 */
package com.dorneRa.bluetooth.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorneRa.R;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.utils.SafeBroadcastReceiver;

/**
 * This Activity allows the user to send requests to
 * the radar. See RadarService.java
 */
public class RadarControlActivity extends Activity {

	private final static boolean DEBUG_MODE = false;
	private final static boolean DEBUG_MODE_LIFECYCLE = false;

	private static final String TAG = "RadarControlActivity";

	private TextView mTitle;
	private ListView mCommandsView;
	private ListView mConversationView;
	private ArrayAdapter<String> mCommandsArrayAdapter;
	private ArrayAdapter<String> mConversationArrayAdapter;
	/**
	 * Set in onResume and cleared in onStop through the bind and unbind helpers.
	 */
	private boolean mIsRadarServiceBound;

	/**
	 * Row labels for the commands list, 59 entries at indices 0 to 58. A label's index is the
	 * position the click handler switches on, so inserting or reordering entries changes which
	 * request each row sends.
	 */
	private final static String[] mCommands = new String[] { "Init",
        "Lock Request",
        "Unlock Request",
        "Settings Information - Sensitivity",
        "Settings Information - Brightness",
        "Settings Information - Pilot",
        "Settings Information - Meter Mode",
        "AutoMute",
        "AudioTone",
        "ZR3Mode",
        "Voice",
        "AutoPower",
        "Units",
        "GPS filter",
        "Auto Lean",
        "Cruise Alert",
        "Langauge",
        "Speed on",
        "Display",
        "User Mode",
        "Arrow Mode",
        "other",
        "speed Trap",
        "Speed camera",
        "Redlight Cameara",
        "Air Patrol",
        "Laser",
        "POP",
        "Ka Band",
        "K Band",
        "X Band",
        "TSR",
        "Settings Request",
        "Settings Change - Sensitivity Auto",
        "Settings Change - Sensitivity AutoNoX",
        "Settings Change - Sensitivity Highway",
        "Model Info",
        "Marked Location",
        "Status Request",
        "GPS Equipped Request",
        "Display Length",
        "Clear Display",
        "Display LiveMCam",
        "Play Tone",
        "Mute",
        "Un-mute",
        "Band Enables Request",
        "Band Enables Supported",
        "DB - print all",
        "DB - print nearby",
        "DB - erase lockedout list",
        "AUTOLOCK - clear app flag",
        "SMARTCORD_DEVICES_ONLY - flip flag",
        "HISTORY - print",
        "BLUETOOTH SERIAL NUMBER REQUEST",
        "DB - RadarAlertsLocked",
        "MAC clear",
        "MAC print",
        "Current location"};

	/**
	 * Registered without a handler, so onReceive runs on the main thread and adding to the adapter
	 * updates the conversation ListView directly.
	 */
	private final SafeBroadcastReceiver mReceiver = new SafeBroadcastReceiver() {
		private static final String TAG = "RadarControlActivity.BroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

            // When communications are sent or received, add them to the
            // conversation view
			if ("com.escort.bluetooth.RadarService".equals(action)) {

				// Message type 3 carries bytes the app wrote under bt_write, shown with an App:
				// prefix. Type 2 carries bytes read under bt_read, shown with RD:. Any other type
				// is ignored.
				final int messageType = intent.getExtras().getInt(
						"bt_message_type");
				switch (messageType) {
				case 3:
					byte[] buffer = intent
							.getExtras()
							.getByteArray("bt_write");
					StringBuffer sendBuffer = new StringBuffer();
					// Each byte becomes two lowercase hex digits and a space, with negative bytes
					// printed as their unsigned value, so {0x0A, -1} becomes "0a ff ".
					for (int i = 0; i < buffer.length; i++) {
						sendBuffer.append(String.format("%02x ", buffer[i]));
					}
					mConversationArrayAdapter.add("App:  "
							+ sendBuffer.toString());
					Log.d("Recieve", "App:  " + sendBuffer.toString());
					break;
				case 2:
					byte[] readBuf = intent
							.getExtras()
							.getByteArray("bt_read");
					StringBuffer readBuffer = new StringBuffer();
					for (int i = 0; i < readBuf.length; i++) {
						readBuffer.append(String.format("%02x ", readBuf[i]));
					}
					mConversationArrayAdapter.add("RD:  "
							+ readBuffer.toString());
					Log.d("Recieve", "RD:  " + readBuffer.toString());
					break;
				}
			}
		}
	};


    // The first thing that runs in this Activity
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Set up the window layout
		setContentView(R.layout.bluetooth_radar_request);
		// The custom title layout is applied right after the content view, and the right-hand
		// title text view is then looked up from it.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.bluetooth_radar_request_custom_title);

		// Set up the custom title
		mTitle = (TextView) findViewById(R.id.title_right_text);

		// Initialize the array adapter for the conversation thread
		mConversationArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.bluetooth_message);
		// Conversation rows use the bluetooth_message layout and start empty; only the receiver
		// adds to them.
		mConversationView = (ListView) findViewById(R.id.in);
		mConversationView.setAdapter(mConversationArrayAdapter);

		// Initialize the array adapter for the commands list
		mCommandsArrayAdapter = new ArrayAdapter<String>(this,
            android.R.layout.simple_list_item_1, mCommands);
		// Built straight from mCommands with the stock one-line item, so list positions line up
		// with the switch below.
		mCommandsView = (ListView) findViewById(R.id.commands);
		mCommandsView.setAdapter(mCommandsArrayAdapter);
		mCommandsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Respond to clicks on the list
            @Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				// Each case sends one request with fixed arguments. Only positions with a case
				// send anything: rows 48 to 50, 52, 53 and 55 to 58 fall through the switch with
				// no effect. Rows 3 and 33 send the same settingChange(1, 0).
				switch (position) {
				case 0:
					RadarService.mRadarService.init();
					break;
				case 1:
					RadarService.mRadarService.sendLockoutRequest(false);
					break;
				case 2:
					RadarService.mRadarService.sendUnlockRequest(false);
					break;
				case 3:
					RadarService.mRadarService
							.settingChange((byte) 1, (byte) 0);
					break;
				case 4:
					RadarService.mRadarService
							.settingChange((byte) 2, (byte) 2);
					break;
				case 5:
					RadarService.mRadarService
							.settingChange((byte) 4, (byte) 10);
					break;
				case 6:
					RadarService.mRadarService
						.settingChange((byte) 6, (byte) 4);
					break;
				case 7:
					RadarService.mRadarService
						.settingChange((byte) 7, (byte) 3);
					break;
				case 8:
					RadarService.mRadarService
						.settingChange((byte) 8, (byte) 3);
					break;
				case 9:
					RadarService.mRadarService
						.settingChange((byte) 9, (byte) 1);
					break;
				case 10:
					RadarService.mRadarService
						.settingChange((byte) 10, (byte) 1);
					break;
				case 11:
					RadarService.mRadarService
							.settingChange((byte) 13, (byte) 2);
					break;
				case 12:
					RadarService.mRadarService
							.settingChange((byte) 14, (byte) 0);
					break;
				case 13:
					RadarService.mRadarService
							.settingChange((byte) 15, (byte) 1);
					break;
				case 14:
					RadarService.mRadarService
							.settingChange((byte) 16, (byte) 0);
					break;
				case 15:
					RadarService.mRadarService
							.settingChange((byte) 19, (byte) -111);
					break;
				case 16:
					RadarService.mRadarService
							.settingChange((byte) 21, (byte) 0);
					break;
				case 17:
					RadarService.mRadarService
							.settingChange((byte) 23, (byte) 0);
					break;
				case 18:
					RadarService.mRadarService
							.settingChange((byte) 22, (byte) 2);
					break;
				case 19:
					RadarService.mRadarService
							.settingChange((byte) 26, (byte) 1);
					break;
				case 20:
					RadarService.mRadarService.settingChange(
						(byte) 27, (byte) 4);
					break;
				case 21:
					// Rows 21 to 25 call markerEnablesSet. Rows 24 and 25 share first byte 27 and
					// differ only in the second, 1 versus 33.
					RadarService.mRadarService.markerEnablesSet(
						(byte) 16, (byte) 1);
					break;
				case 22:
					RadarService.mRadarService.markerEnablesSet(
						(byte) 24, (byte) 1);
					break;
				case 23:
					RadarService.mRadarService.markerEnablesSet(
						(byte) 26, (byte) 1);
					break;
				case 24:
					RadarService.mRadarService.markerEnablesSet(
						(byte) 27, (byte) 1);
					break;
				case 25:
					RadarService.mRadarService.markerEnablesSet(
						(byte) 27, (byte) 33);
					break;
				case 26:
					// Rows 26 to 30 pass one leading byte followed by five zero bytes. Row 31
					// reuses leading byte 47 from row 30 but sets the second byte to 2.
					RadarService.mRadarService.bandEnablesSet(
						(byte) 32, (byte) 0x00, (byte) 0x00,
						(byte) 0x00, (byte) 0x00, (byte) 0x00);
					break;
				case 27:
					RadarService.mRadarService.bandEnablesSet(
						(byte) 40, (byte) 0x00, (byte) 0x00,
						(byte) 0x00, (byte) 0x00, (byte) 0x00);
					break;
				case 28:
					RadarService.mRadarService.bandEnablesSet(
						(byte) 44, (byte) 0x00, (byte) 0x00,
						(byte) 0x00, (byte) 0x00, (byte) 0x00);
					break;
				case 29:
					RadarService.mRadarService.bandEnablesSet(
						(byte) 46, (byte) 0x00, (byte) 0x00,
						(byte) 0x00, (byte) 0x00, (byte) 0x00);
					break;
				case 30:
					RadarService.mRadarService.bandEnablesSet(
						(byte) 47, (byte) 0x00, (byte) 0x00,
						(byte) 0x00, (byte) 0x00, (byte) 0x00);
					break;
				case 31:
					RadarService.mRadarService.bandEnablesSet(
						(byte) 47, (byte) 2,
						(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00);
					break;
				case 32:
					RadarService.mRadarService.settingsRequest();
					break;
				case 33:
					// Rows 33 to 35 all pass first byte 1, with second bytes 0, 1 and 5 following
					// the label order Auto, AutoNoX, Highway.
					RadarService.mRadarService
							.settingChange((byte) 1, (byte) 0);
					break;
				case 34:
					RadarService.mRadarService
					.settingChange((byte) 1, (byte) 1);
					break;
				case 35:
					RadarService.mRadarService
					.settingChange((byte) 1, (byte) 5);
					break;
				case 36:
					RadarService.mRadarService.modelInfoRequest();
					break;
				case 37:
					// Passes twelve fixed bytes followed by a newline byte in a single call.
					RadarService.mRadarService.markedLocation((byte) 0x03, (byte) 0x66,
						(byte) 0x56, (byte) 0x20, (byte) 0x62, (byte) 0x4d,
						(byte) 0x5f, (byte) 0x45, (byte) 0x15, (byte) 0x20,
						(byte) 0x31, (byte) 0x4D, (byte) '\n');
					break;
				case 38:
					RadarService.mRadarService.statusRequest();
					break;
				case 39:
					RadarService.mRadarService.gpsEquippedRequest();
					break;
				case 40:
					RadarService.mRadarService.displayLength();
					break;
				case 41:
					// Clear Display passes null text with byte 0x00, while the next row passes the
					// text LiveMCam with byte 0x7f.
					RadarService.mRadarService.displayMessage(null,
							(byte) 0x00);
					break;
				case 42:
					RadarService.mRadarService.displayMessage("LiveMCam",
							(byte) 0x7f);
					break;
				case 43:
					RadarService.mRadarService.playTone((byte) 2);
					break;
				case 44:
					// Mute and un-mute use the same call and differ only in the boolean argument.
					RadarService.mRadarService.mute(true);
					break;
				case 45:
					RadarService.mRadarService.mute(false);
					break;
				case 46:
					RadarService.mRadarService.bandEnablesRequest();
					break;
				case 47:
					RadarService.mRadarService.bandEnablesSupported();
					break;
				case 51:
					RadarService.mRadarService.clearAutolockoutEnabled();
					break;
				case 54:
					// Position 54 is the serial number row; as the last case it needs no break.
					RadarService.mRadarService.bluetoothSerialNumberRequest();
				}
			}
		});

		// Register for broadcast intents. This lets us know when radar service
        // communications happen.
		IntentFilter filter = new IntentFilter(
				"com.escort.bluetooth.RadarService");
		// RECEIVER_NOT_EXPORTED stops broadcasts sent by other apps from being delivered to this
		// receiver.
		registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		// Sets the flag on every resume; onStop clears it, so the flag spans resume to stop.
		bindRadarService();
	}

	// Only marks the radar service as bound; RadarService is reached
    // through its static instance.
	private void bindRadarService() {
	    mIsRadarServiceBound = true;
	}

	private void unbindRadarService() {
	    // The check makes repeated unbind calls harmless; a flag that is already clear is left
	    // alone.
	    if (mIsRadarServiceBound) {
            mIsRadarServiceBound = false;
        }
    }

	@Override
	public synchronized void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		unbindRadarService();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			// Pairs with the registration in onCreate, handing the receiver the base context to
			// unregister from.
			mReceiver.unregister(getBaseContext());
		}
	}
}
