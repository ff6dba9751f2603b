/*
 * Manages one Bluetooth link to a detector, mostly through static fields shared by every caller,
 * using a BtBle object for LE and dual-mode devices and an SPP socket task for the rest. A
 * connection usually runs from ConnectStart or the device-manager callback onConnectionCall into
 * Btinit, which decides on BLE, and then into connect, which hands off to connectBLE or
 * connectSPP. connected takes over an open socket, and onConnectFailed schedules a delayed retry.
 * Every state change goes through setState, which broadcasts old and new state and, on state 0,
 * tears the link down and restarts scanning. stop, stopNew, resetparameters and resetbtoff differ
 * in how much they tear down.
 */
package com.dorneRa.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.dorneRa.CobraApplication;
import com.dorneRa.CobraMainActivity;
import com.dorneRa.Helper.PassData;
import com.dorneRa.Helper.TaskCompleteListener;
import com.dorneRa.Helper.TaskCompleteObserver;
import com.dorneRa.R;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.BluetoothDeviceManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

// This Class handles all Bluetooth communications

public class BTManager  implements TaskCompleteObserver {

	public static String TAG = "BTManager";


	// flag to use ( BT LE vs BT ) for connections.
	// initialize it to false and then sets it to true if BLE is found
	public static boolean mUseBLE = false;

	/**
	 * The BLE link object; only Btinit creates it, when mUseBLE is true, and stop() leaves it in
	 * place.
	 */
	public static BtBle mBle = null;


	/**
	 * Set by sendDisconnectedUpdateMessage to the device that was selected when the disconnect was
	 * announced.
	 */
	public static BluetoothDevice Previousdevice = null;

	/**
	 * With 0, onConnectFailed never takes its immediate-retry branch: the counter starts at 0 and
	 * 0 < 0 is false, so every failure goes straight to a delayed reconnect.
	 */
	private static final int BLUETOOTH_CONNECT_RETRY_BEFORE_SLEEP = 0; // no immediate retries before waiting
	/**
	 * Delay connectLater gets from onConnectFailed while the app is in the foreground or not in
	 * power-save mode; the 30 s value below applies in the background with auto-connect on.
	 */
	static final long BLUETOOTH_OFF_TIME_FOREGROUND_MS = 1000;
	static final long BLUETOOTH_OFF_TIME_BACKGROUND_MS = 30000;

	/**
	 * Task owning the open SPP socket; connected replaces it and writeByteArray sends through it.
	 */
	public static ConnectedThread mConnectedThread = null;

	/**
	 * Holds the delay most recently passed to connectLater, set before the wait task is started.
	 */
	public static AtomicLong sleepDuration = new AtomicLong(0);

	// member fields
	public static int mState;


	/**
	 * Built lazily by getInstance; stop() sets it back to null, so the next getInstance runs the
	 * constructor and registers as an observer again.
	 */
	static BTManager instanceSingleton = null;
	/**
	 * The running SPP connect task; connectSPP cancels any previous one before starting a new one,
	 * so at most one is referenced here.
	 */
	static ConnectAsClientThread mConnectAsClientThread = null;
	/**
	 * The device manager; the constructor registers this object with it so onConnectionCall and
	 * onDeviceFound are called back.
	 */
	private static TaskCompleteListener mTaskListner;
	/**
	 * Only the constructor sets this, so static methods that use it before the first getInstance
	 * see null; getDefaultAdapter also returns null on hardware without Bluetooth.
	 */
	static BluetoothAdapter mBtAdapter = null;

	/**
	 * Set to 0 by the constructor and to 1 by ConnectDevice when it finds an eligible bonded
	 * device.
	 */
	static int Connect_flag = 0;

	static boolean Connect;
	static String device_add;
	/**
	 * True once Btinit has run; cleared by the constructor, by ConnectStart, and by stop() only
	 * while mBle is null.
	 */
	static boolean btint = false;

	/**
	 * Blocks a second SPP attempt from connect(); every reset path and ConnectStart clear it.
	 */
	static boolean connectflag = false;
	/**
	 * Created by the constructor and cancelled for good by stopdiscoverytimer once a recognized
	 * device is found.
	 */
	static Timer DiscoverTimer;
	/**
	 * When true, startthread posts no unlock timeout; ConnectStart sets it when called with value
	 * false.
	 */
	static boolean flagcount = false;
	static int connectiontry =0;
	/**
	 * A no-argument Handler binds to the Looper of the thread that loads this class, so that
	 * thread must have one, such as the main thread.
	 */
	static Handler mHandler = new Handler();

	/**
	 * Timer running the task that drains msgToSendQueue; resetAlertStopTimer replaces it.
	 */
	private static Timer pipeBluetoothMessagesTimer = null;
	/**
	 * The timer thread, recorded by the task itself so resetAlertStopTimer can interrupt it while
	 * it is blocked in take(); volatile because other threads read it.
	 */
	private static volatile Thread pipeBluetoothMessagesThread = null;

	// the application instance
	private static CobraApplication mainApp = (CobraApplication)CobraApplication.getAppContext();

	/**
	 * Counts immediate SPP retries in onConnectFailed; reset once a delayed reconnect is chosen.
	 */
	private static AtomicInteger connectCounter = new AtomicInteger(0);
	/**
	 * Time of the first failure in a run of retries, recorded when the counter is 0.
	 */
	private static AtomicLong firstThreadConnectTime = new AtomicLong(0);

	// queue to hold messages to write to bluetooth
	private static LinkedBlockingQueue<byte[]> msgToSendQueue = new LinkedBlockingQueue<>(20);

	// delayed reconnect task
	private static WaitBeforeNewBTConnectionAttempt waitBeforeConnectThread = null;

	/**
	 * Order matters: mTaskListner must be set before registerObserver is called on it.
	 */
	private BTManager() {
		Connect_flag = 0;
		btint = false;
		mainApp = (CobraApplication)CobraApplication.getAppContext();
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		DiscoverTimer = new Timer();
		mTaskListner = BluetoothDeviceManager.getDefaultManager();
		mTaskListner.registerObserver(this);
		Logger.d("Bluetooth Connection", "registerObserver()");
		Logger.w("BTEDiver", "106. Reset Bluetooth: BTManager startup");
	}

	/**
	 * Not synchronized; builds a new instance on first use and again after stop() has cleared the
	 * field.
	 */
	public static  BTManager getInstance(){
		if(null == instanceSingleton){
			Logger.i(TAG, "CL: new BTManager()");
			instanceSingleton = new BTManager();
		}
		return instanceSingleton;
	}





	public static int getState() {
		return mState;
	}

	// broadcasts the state change and updates the device manager for the new state
	// states: 0 none, 1 listen, 2 connecting, 3 connected
	public static synchronized void setState( int newState ) {

		Logger.i( TAG , "setState" + newState );
		Logger.e( TAG , "setState" + newState );

		// Captured before mState is overwritten so the broadcast can carry both values.
		int oldState = mState;

		Intent intent = new
				Intent(ConstantCodes.CobraInternalMessages.BT_STATE_CHANGE.name());
		intent.putExtra("old_state", oldState);
		intent.putExtra("new_state", newState);
		CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(intent);

		mState = newState;

		// Give the new state to the Handler so the UI Activity can update
		mHandler.obtainMessage( 1, newState, -1).sendToTarget();

		// Listen state (1) is not pushed to the device manager; every other state is recorded
		// against the current device, which may be null.
		if(newState != 1){
			BluetoothDeviceManager.getDefaultManager().updateHashmapValues(BTData.getBtDevice(), newState, false);
		}
		switch (newState) {
		// Connected: the pending 45 s unlock timeout is no longer needed.
		case 3:
			mHandler.removeCallbacks(unlockTimeoutRunnable);
			break;
		// Connecting: discovery and its callback are stopped so scanning does not run alongside
		// the connect attempt.
		case 2:
			BluetoothDeviceManager.getDefaultManager().deRegisterCallback();
			BluetoothDeviceManager.getDefaultManager().stopDiscovery();
			break;

		case 1:

			break;
		// The nested path ends quickly: resetbtoff calls stop(), which announces the disconnect
		// only while connected; that clears the connected flag and calls setState(0) once more,
		// and on that pass stop() finds nothing to announce.
		case 0:
			resetbtoff();
			BTData.setBtDevice(null);
			BluetoothDeviceManager.getDefaultManager().initscan(2);
			break;
		default:
			break;
		}

	}


	/**
	 * Trace with the retry limit at 0: on the first failure the counter is 0, so the time is
	 * recorded; 0 < 0 fails, the counter is reset and a reconnect is scheduled 1000 ms later in
	 * the foreground or outside power save, 30000 ms later in the background with auto-connect,
	 * and not at all otherwise.
	 */
	public static void onConnectFailed() {
		Logger.i(TAG, "onConnectFailed");
		if (BTData.getBtDevice() != null) {
			if(connectCounter.get() == 0){
				firstThreadConnectTime.set(SystemClock.elapsedRealtime());
			}
			if(connectCounter.get() < BLUETOOTH_CONNECT_RETRY_BEFORE_SLEEP){
				connectCounter.set(connectCounter.get()+1); // increase counter
				Logger.i(TAG, "increase counter to:" +connectCounter.get());

				connectSPP();
			}else{
				connectCounter.set(0); // we slept - reset counts
				if (mainApp.isAppInForeground.get()
						|| !mainApp.isAppInPowerSaveMode.get()) {
					// app is open - try to connect
					connectLater( BLUETOOTH_OFF_TIME_FOREGROUND_MS);

					Logger.i(TAG, "Connect " + Long.toString(BLUETOOTH_OFF_TIME_FOREGROUND_MS) + "ms later");

				} else if (BTData
								.getAutoConnectViaBluetooth()) {
					connectLater( BLUETOOTH_OFF_TIME_BACKGROUND_MS);
					Logger.i(TAG, "Connect " + Long.toString(BLUETOOTH_OFF_TIME_BACKGROUND_MS) + "ms later");
				}
			}

		} else {
			Logger.i(TAG, "onConnectFailed reconnect impossible - no bluetooth device");
		}
	}

	/**
	 * Returns without scheduling when already connected, or when auto-connect is off and the app
	 * is in power-save mode.
	 */
	public static void connectLater(long timeToSleep) {
		Logger.i(TAG, "connectLater");
		if(BTData.isDeviceConnected() ||
				(!BTData.getAutoConnectViaBluetooth()&&mainApp.isAppInPowerSaveMode.get())){
			return;
		}
		sleepDuration.set(timeToSleep);

		// Cancels any pending wait so only one delayed reconnect is outstanding.
		if(waitBeforeConnectThread != null){
			waitBeforeConnectThread.stopTask();
			waitBeforeConnectThread = null;
		}

		try {
			Logger.i(TAG, "Start waiting");

			if(waitBeforeConnectThread == null) {
				waitBeforeConnectThread = new WaitBeforeNewBTConnectionAttempt();
				// THREAD_POOL_EXECUTOR lets this wait run in parallel with the other connection
				// tasks instead of queuing behind them on the serial default executor.
				waitBeforeConnectThread.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						null);
			}else{
				Logger.e(TAG, "waitBeforeConnectThread not null");
			}
		} catch (Exception e) {
			Logger.i(TAG, "Cannot start waiting thread" + e.toString());
		}

	}

	/**
	 * With mode false it only tears down the threads and recreates the singleton; with mode true
	 * it connects to the device already stored in BTData.
	 */
	public static void connect(boolean mode) {
		Logger.i(TAG, "connect");

		if(!mode){
			CobraBTRadarService.check_setupbtmanager = false;
			BTManager.stopNew(false);
			getInstance();
		}
		else {
			BluetoothDevice btDevice = BTData.getBtDevice();
			int btDeviceType = BTData.getBtDeviceType();

			Logger.w("BTEDiver", "20. Connecting to device.");

			Logger.i("BTEDiver", "21. CL: btDevice: " + btDevice.getName() + " device Type: " + btDeviceType+ " address: "
					+ btDevice.toString());

			Logger.i(TAG, "CL: btDevice: " + btDevice.getName() + " device Type: " + btDeviceType + " address: "
					+ btDevice.toString());


			// LM910 - If dual, we want to go BLE.
			if (btDevice != null) {
				// Dual-mode devices are sent down the BLE path along with pure LE ones.
				if (btDeviceType == BTData.DEVICE_TYPE_LE || btDeviceType == BTData.DEVICE_TYPE_DUAL) {
					// initialize Bluetooth LE
					Logger.w("BTEDiver", "22. Attempting to connect via BLE");
					// For BLE the escort flag depends on the device name; the SPP branch below
					// always sets it to true.
					UartService.setIsEscortflag(!BTData.isCobraDevice(btDevice.getName()));
					connectBLE();
					Logger.d("BluetoothConnection","connectBLE()");
				} else {
					Logger.w("BTEDiver", "22. Attempting to connect via SPP");
					// connectflag makes repeated calls start only one SPP attempt until a reset
					// clears it.
					if(!connectflag) {
						UartService.setIsEscortflag(true);
						connectflag = true;
						connectSPP();
					}
				}
			}
		}
	}
	/**
	 * commit() writes the preference synchronously on the calling thread.
	 */
	public static void saveaddress(String address){

		SharedPreferences mPreference = CobraApplication.getAppContext()
				.getSharedPreferences(
						"FirstBootup", 0);
		SharedPreferences.Editor prefEditor = mPreference.edit();
		prefEditor.putString("previousDeviceAddress", address);
		prefEditor.commit();

	}
	/**
	 * Does nothing when Btinit did not create a BtBle object.
	 */
	public static void connectBLE() {
		Logger.i(TAG, "connectBLE");

		if(mBle != null){
			mBle.connectBLE();
		}
	}

	/**
	 * Starts an SPP attempt only when not connected, a device is stored, and the app is in the
	 * foreground, auto-connect is on, or the app is not in power-save mode.
	 */
	public static synchronized void connectSPP() {
		Logger.i(TAG, "connectSPP");

		if(!BTData.isDeviceConnected()){
			if(BTData.getBtDevice() != null){

				Logger.i(TAG, Boolean.toString(mainApp.isAppInForeground.get()));
				Logger.i(TAG, Boolean.toString(BTData.getAutoConnectViaBluetooth()));
				Logger.i(TAG, Boolean.toString(mainApp.isAppInPowerSaveMode.get()));

				if (mainApp.isAppInForeground.get()
						|| BTData.getAutoConnectViaBluetooth()
						|| !mainApp.isAppInPowerSaveMode.get()) {

					// Cancels a previous attempt so two tasks never race for the same socket.
					if(mConnectAsClientThread != null) {
						mConnectAsClientThread.cancel(true);
						mConnectAsClientThread = null;
					}

					if(mConnectAsClientThread == null) {
						mConnectAsClientThread = new ConnectAsClientThread();

						mConnectAsClientThread.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								null);
						// Set after the task is started; moving to state 2 also stops discovery
						// through setState.
						setState( 2 );
						new PassData() {

							@Override
							public void passDataToActivity(String result) {

							}
						};
					}else{
						Logger.e(TAG, "mConnectAsClientThread not null");
					}
				}else{
					Logger.i(TAG, "Connect impossible - app not in foreground or auto-launch not on");
				}
			}else{
				Logger.i(TAG, "Connect impossible - no bluetooth device");
			}
		}else{
			Logger.i(TAG, "Already connected");
		}
	}

	/**
	 * Replaces any existing socket task with one for the new socket, then reports state 3, which
	 * also cancels the unlock timeout.
	 */
	public static synchronized void connected(BluetoothSocket mBtSocket	) {
		Logger.i(TAG, "connected");
		// Cancel the thread that completed the connection
		if (mConnectedThread != null){
			Logger.i(TAG, "connected kill previous connected thread");
			mConnectedThread.stopTask();
			mConnectedThread = null;

		}

		mConnectedThread = new ConnectedThread(mBtSocket );
		mConnectedThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,	null);
		Logger.i(TAG,"Start new connected thread");

		Logger.w("BTEDiver", "110. Device STATE_CONNECTED: BTManager connected");
		Logger.w("BTEDiver", "110. Device STATE_CONNECTED: BTManager connected");
		setState( 3 );

		mainApp.lastConnectTime = SystemClock.elapsedRealtime();

		if(!mainApp.isAppInForeground.get() && BTData.getAutoConnectViaBluetooth()){ // launch app if needed when connected
			//launch the app
			Intent intent = new Intent(CobraApplication.getAppContext(), CobraMainActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from the application
			// context rather than from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			CobraApplication.getAppContext().startActivity(intent);
		}

	}

	// stops the connection threads and clears the reconnection flags
	public static void resetreconnection( boolean AutoReconnect )  {

		// True runs the full stop(), which also stops BLE, may broadcast a disconnect and drops
		// the singleton; false only stops the three tasks.
		if(AutoReconnect) {
			stop(false);
		} else {
			stopNew(false);
		}

		// Only the auto-reconnect path cancels the unlock timeout and clears the retry counters.
		if(mHandler != null && AutoReconnect) {
			mHandler.removeCallbacks(unlockTimeoutRunnable);
			flagcount = false;
			connectiontry = 0;
		}
		// Both paths clear these so the next connect() or BLE connect can start.
		connectflag = false;
		BtBle.connectInProgress = false;

	}


	/**
	 * Fullest reset: besides stop() it clears the device manager's map and the pairing device;
	 * setState(0) reaches it.
	 */
	public static void resetbtoff(){
		stop(false  );
		if(mHandler != null ) {
			mHandler.removeCallbacks(unlockTimeoutRunnable);
			flagcount = false;
			connectiontry = 0;
		}
		connectflag = false;
		BtBle.connectInProgress = false;
		BluetoothDeviceManager.getDefaultManager().resethashmap();
		BTData.setPairingDevice(null);

	}

	// gives up the connection attempt if it is still connecting when the timer fires
	private static Runnable unlockTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// Still connecting after the timeout means the attempt is given up; in any other state
			// the runnable only removes further pending copies of itself.
			if(BTManager.getState() == 2){
				Logger.d("BluetoothConnection","Timer Stopped");
				Toast.makeText(CobraApplication.appContext,
						R.string.home_activity_dialog_max_number_unlock_requests_message,
						Toast.LENGTH_LONG).show();
				DisconnectRefTimeout();
			} else {
				mHandler.removeCallbacks(unlockTimeoutRunnable);
			}
		}
	};

	static void startthread(){
		if(!flagcount){
			Logger.d("BluetoothConnection","Thread Start");
			// 30 * 1500 ms is 45000 ms, so a connection still in state 2 after 45 s is abandoned.
			mHandler.postDelayed(unlockTimeoutRunnable, (30*1500));
		}
	}

	/**
	 * Lighter than stop(): it stops the wait, socket and connect tasks and clears the unlock
	 * flags, but leaves BLE, the singleton and the disconnect broadcast alone.
	 */
	public static synchronized void stopNew(boolean AutoReconnectProtocol) {
		Logger.i(TAG, "stop");


		if(waitBeforeConnectThread != null){
			waitBeforeConnectThread.stopTask();
			waitBeforeConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.stopTask();
			mConnectedThread = null;
		}

		// cancel any thread attempting to make a connection
		if (mConnectAsClientThread != null) {
			mConnectAsClientThread.stopTask();
			mConnectAsClientThread = null;
		}

		// reset flags and stop timers:
		ConstantCodes.isReceivedRadarResponseUnlockRequest = false;
		ConstantCodes.isUnplugAndReconnecMessageShown = false;
		ConstantCodes.isStartedUnlockProtocolTimer = false;
	}

	/**
	 * Stops the three tasks, the BLE link and the singleton, and announces a disconnect if one was
	 * still recorded.
	 */
	public static synchronized void stop(boolean AutoReconnectProtocol) {
		Logger.i(TAG, "stop");


		if(waitBeforeConnectThread != null){
			waitBeforeConnectThread.stopTask();
			waitBeforeConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.stopTask();
			mConnectedThread = null;
		}

		// cancel any thread attempting to make a connection
		if (mConnectAsClientThread != null) {
			mConnectAsClientThread.stopTask();
			mConnectAsClientThread = null;
		}

		// mUseBLE is set from the platform feature only so the BLE link can be stopped. It is
		// cleared straight afterwards.
		mUseBLE = mainApp.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		if(mUseBLE){
			if(mBle != null){
				mBle.stop(AutoReconnectProtocol);

			}
			mUseBLE = false;

		}

		// btint is cleared only without a BtBle object, so once one exists Btinit is not run again
		// through the btint checks.
		if (mBle == null)
			btint = false;

		// With no application object it only resets the state; otherwise the disconnect broadcast
		// is sent only if a connection was recorded.
		if(mainApp != null) {
			// check if broadcast disconnection message
			if (BTData.isDeviceConnected())  {
				Logger.i(TAG, "stop() broadcast Radar disconnected message");
				sendDisconnectedUpdateMessage();
			} else {
				Logger.i(TAG, "mainApp device already disconnected");
			}
		} else {
			Logger.i(TAG, "mainApp null");
			setState(0);
		}
		Logger.i(TAG, "CL: set instanceSingleton = null !!!");
		// The next getInstance builds a new object and registers it with the device manager again.
		instanceSingleton = null;
	}


	private static void writeByteArray( byte[] out ) {
		Logger.i(TAG, "write performing");

		// Perform the write unsynchronized
		ConnectedThread connectedThread = mConnectedThread;
		if (connectedThread != null) connectedThread.write( out);
		// The hex log is built whether or not a task took the bytes; for example, bytes 0x0A and
		// -1 log as "0a ff ", since %02x prints a negative byte as its unsigned value.
		StringBuffer txMessage = new StringBuffer();
		for (int i = 0; i < out.length; i++) {
			txMessage.append(String.format("%02x ", out[i]));
		}
		Logger.i(TAG, "CL: To iRAD BTC async txMessage = " + txMessage);

	}


	public static void connectionLost() {
		Logger.i(TAG, "connectionLost");
		// The remaining branches below only log or read a value.
		setConnectionLost();

		if (BTData.getBtDevice() == null) {
			Logger.w("BTEDiver", "107. Reset Bluetooth: BTManager connectionLost");
		} else if (!BTData.getAutoConnectViaBluetooth()) {
			mainApp.isAppInPowerSaveMode.get();
		}


	} // connectionLost

	public static void setConnectionLost() {
		// setState(0) runs first; its reset path can already announce the disconnect through
		// stop(), in which case the check below reads false and no second broadcast is sent.
		setState(0);
		Boolean wasDeviceConnected =  BTData.isDeviceConnected();
		if (wasDeviceConnected) {
			Logger.i(TAG, "connectionLost() wasDeviceConnected : " + wasDeviceConnected);

			BTData.setDeviceConnected( false);


		}
		// since we lost the connection - remove the unlock timeout handler.
		if(mHandler != null){
			mHandler.removeCallbacks(unlockTimeoutRunnable);
		}

		// check if broadcast disconnection message
		if (mainApp != null && wasDeviceConnected)  {
			Logger.i(TAG, "connectionLost() broadcast Radar disconnected message");
			sendDisconnectedUpdateMessage();
		}
		// Leaves flags and tasks cleared so a later connect starts fresh.
		resetparameters();
	}


	public static void reConnect(){
		try {
			// Blocks the calling thread for one second before the flag update.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Logger.w("BTEDiver", "108. Reset Bluetooth: BTManager reConnect");
		resetBTDeviceAndStartBluetoothConnection(true);
	}
	/**
	 * Starts no connection itself; it only decides whether Connect takes the given value. It stays
	 * unchanged without an adapter, with the adapter off or a device connected, or when asked for
	 * true with auto-connect off in power-save mode.
	 */
	public static void resetBTDeviceAndStartBluetoothConnection(
			boolean useBluetoothDevice) {

		mainApp.isAppInBackgroundPermanently.get();

		Logger.w("BTEDiver", "5. Default BT Adapter found: " + (mBtAdapter != null ? "true" : "false"));



		if (mBtAdapter != null) {
			if (!mBtAdapter.isEnabled() || BTData.isDeviceConnected()) {
				Logger.i(TAG, "already connected or adapter not enabled");
				Logger.w("BTEDiver", "10. already connected or adapter not enabled");
							} else if (useBluetoothDevice && !BTData
						.getAutoConnectViaBluetooth()) {
				if(mainApp.isAppInPowerSaveMode.get()) {
					Logger.i(TAG, "already connected or adapter not enabled");
					Logger.i(TAG, "CL: BTData.getAutoConnectViaBluetooth() = " + BTData.getAutoConnectViaBluetooth());
					Logger.i(TAG, "CL: mainApp.isAppInPowerSaveMode.get() = " + mainApp.isAppInPowerSaveMode.get());
					Logger.w("BTEDiver", "9. already connected or adapter not enabled");
				}else{
					Connect = useBluetoothDevice;
				}
			} else {
				Connect = useBluetoothDevice;
			}
		} else {
			Logger.i(TAG, "no bt adapter");
			Logger.w("BTEDiver", "11. No BT Adapter found");
		}
	} // resetBTDeviceAndStartBluetoothConnection

	/**
	 * Picks the first bonded device whose lower-cased name BTData accepts, stores it as the
	 * current device, and connects only if Connect is true.
	 */
	static void ConnectDevice(){
		Logger.i(TAG,"BtEnabled and device not connected");
		Logger.w("BTEDiver", "6. BtEnabled and device not connected");
		Iterator<BluetoothDevice> iterator = mBtAdapter.getBondedDevices()
				.iterator();
		// Cleared first so a scan with no eligible device leaves no device selected.
		BTData.setBtDevice(null);
		if (iterator.hasNext()) {
			while (iterator.hasNext()) {
				BluetoothDevice blueToothDivice = iterator.next();
				Logger.w("BTEDiver", "7. Found a device named: mBtAdapter :" + mBtAdapter.getName());
				// a device name
				if (blueToothDivice.getName() != null) {
					Logger.w("BTEDiver", "7. Found a device named: " + blueToothDivice.getName());
					if (BTData.isEligibleDevice(blueToothDivice.getName().toLowerCase()) == true
					 ) {
						Connect_flag = 1;
						stopdiscoverytimer();
						Logger.w("BTEDiver", "8. Device name recognized");
							int type = BTData.DEVICE_TYPE_UNKNOWN;
							// On a platform whose BluetoothDevice lacks getType the call throws
							// NoSuchMethodError and the type stays unknown.
							try {
								type = blueToothDivice.getType();
							}catch(java.lang.NoSuchMethodError e){
								// do nothing
							}
							Logger.i(TAG, "next device:"+blueToothDivice.getName()+" device Type: " + type+ " address: "
									+ blueToothDivice.toString());

							// LM910 - If dual, we want to go BLE.
							if (type == BTData.DEVICE_TYPE_LE || type == BTData.DEVICE_TYPE_DUAL) {
								// LE or dual-mode devices store auto-launch value 102, the same
								// value Btinit stores for its BLE path.
								PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name(), 102);
							}

						Logger.i(TAG, "got remote device: " + blueToothDivice.toString());
						BTData.setBtDevice(mBtAdapter.getRemoteDevice(blueToothDivice.getAddress()));
						if(Connect) {
							if (btint == false) Btinit();
							if (!connectflag) {
								connect(true);
							}
						}
						// Only the first eligible device is used.
						break;

					} else {
						// not a device we are looking for
						BTData.setBtDevice(null);
					}
				}

			} // while
		}
		Logger.w("BTEDiver", "7. No recognized BT names found");

	}

	/**
	 * Clears the detector's model and display capability and records the previous device before
	 * broadcasting the disconnect.
	 */
	private static void sendDisconnectedUpdateMessage(){

		DetectorData.setModelNum("");
		Previousdevice = BTData.getBtDevice();
		// mState is set to 0 before setState(0), so that call's state-change broadcast reports
		// old_state 0.
		mState = 0;
		BTData.setDeviceConnected( false);
		DetectorData.setDisplayCapability(false);
		Intent intent = new
				Intent(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
		CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(intent);

		setState(0);
	}

	/**
	 * The timer is nulled after cancel, so later calls do nothing; only the constructor creates a
	 * new one.
	 */
	private static void stopdiscoverytimer() {
		if (null != DiscoverTimer) {

			DiscoverTimer.cancel();
			DiscoverTimer.purge();
			DiscoverTimer = null;
		}
	}

	/**
	 * Replaces the drain timer: the old one is cancelled and its thread interrupted, so a take()
	 * blocked on an empty queue ends with InterruptedException and the old task returns.
	 */
	public static void resetAlertStopTimer() {
		// stop old one if present
		if(null != pipeBluetoothMessagesTimer){
			Logger.d("pipeBluetoothMessagesTimer", "stop");
			pipeBluetoothMessagesTimer.cancel();
			pipeBluetoothMessagesTimer.purge();
			pipeBluetoothMessagesTimer = null;
			if(null != pipeBluetoothMessagesThread){
				pipeBluetoothMessagesThread.interrupt();
				pipeBluetoothMessagesThread = null;
			}
		}


		// false means a non-daemon timer thread.
		pipeBluetoothMessagesTimer = new Timer("Pipe BT Messages Timer", false);
		final TimerTask task = new TimerTask() {

			@Override
			public void run() {
				pipeBluetoothMessagesThread = Thread.currentThread();
				// send data
				while(BTData.isDeviceConnected() && DetectorData.getDisplayCapability() ) {
					Logger.d("pipeBluetoothMessagesTimer", "start");
					byte[] dataToSend = null;
					try {
						dataToSend  = msgToSendQueue.take();
					}catch(InterruptedException e){
						e.printStackTrace();
						return;
					}

					if(dataToSend != null)	BTManager.writeByteArray(dataToSend);
					try {
						Logger.d("pipeBluetoothMessagesTimer", "sleep");
						// The 100 ms pause after each write limits the drain to about ten messages
						// a second.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		};

		// start new one
		synchronized(pipeBluetoothMessagesTimer) {
			// Delay 0: the drain loop starts at once on the timer thread.
			pipeBluetoothMessagesTimer.schedule(task, 0 );
		}
	}




	/**
	 * True only from Btinit choosing BLE until the next stop() clears it.
	 */
	public static boolean isUseBLE() {
		return mUseBLE;
	}


	/**
	 * Decided from the detector model, not from the Bluetooth device type.
	 */
	public static boolean isBleDevice() {
		return DetectorData.isStrict9200Model() || DetectorData.isCDRModel() || DetectorData.isCBRadioModel() || DetectorData.isiRadOther();
	}

	static void Btinit(){

		btint=true;
		// Called with false, this sets Connect to false whenever the adapter is on and nothing is
		// connected.
		resetBTDeviceAndStartBluetoothConnection(false);
		BluetoothDevice btDevice = BTData.getBtDevice();
		int btDeviceType = BTData.getBtDeviceType();

		if (btDevice != null) {
			// BLE is chosen only for LE or dual-mode devices and only when the platform reports
			// the Bluetooth LE feature.
			if (btDeviceType == BTData.DEVICE_TYPE_LE
					|| btDeviceType == BTData.DEVICE_TYPE_DUAL) {
				mUseBLE = mainApp.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE);
			}
		}
		Logger.i(TAG, "CL: mUseBLE = " + mUseBLE);

		// Check for BLE use
		if (mUseBLE) {
			Logger.e(TAG, "CReate BTBle Object");
			mBle = new BtBle();
		}

		// BLE or an already set-up service stores auto-launch value 102; otherwise SPP setup
		// continues through setUpBTManager.
		if(CobraBTRadarService.check_setupbtmanager || mUseBLE){
			//Start for ble devices
			PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.AUTO_LAUNCH_SETTING.name(), 102);
		}else{
			UartService.setIsEscortflag(true);
			setUpBTManager();
		}
	}

	/**
	 * Runs only while nothing is connected, and only with auto-connect on or outside power-save
	 * mode; then it sets Connect to true.
	 */
	public static void setUpBTManager() {

		Logger.w("BTEDiver", "1. Setting up BTManager");
		Logger.w("BTEDiver", "2. Device is already Connected: " + (BTData.isDeviceConnected() ? "true" : "false"));
		Logger.w("BTEDiver", "3. App is in power save mode: " + (mainApp.isAppInPowerSaveMode.get() ? "true" : "false"));

		if (!BTData.isDeviceConnected()) {
			if (BTData.getAutoConnectViaBluetooth() || !mainApp.isAppInPowerSaveMode.get()) { // auto-connect on via settings or app is started
				Logger.w("BTEDiver", "109. Reset Bluetooth: CobraBTRadarService setUpBTManager");
				/////////// reconnect immediately ///////////
				resetBTDeviceAndStartBluetoothConnection(true);
			}
		}

	}


	/**
	 * Clearing connectflag and btint makes Btinit run and lets connect(true) start a fresh SPP
	 * attempt for the given device.
	 */
	public static void ConnectStart(BluetoothDevice device, boolean value) {
		connectflag = false;
		btint = false;
		if(!value){flagcount = true;}
		BTData.setBtDevice(device);
		if(btint ==false) Btinit();
		// expected to connect now
		connect(true);
		if(Logger.isDebug()) {
			Logger.d("Hashvalues", "ConnectStart()");
		}
	}

	/**
	 * setConnectionLost already calls resetparameters, so the reset runs twice here.
	 */
	static void DisconnectRefTimeout(){
		Intent intent = new
				Intent(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());

		CobraBTRadarService.getLocalBroadcastManager().sendBroadcast(intent);
		setConnectionLost();
		resetparameters();
	}
	/**
	 * Stops tasks through stopNew and clears the connect flags, keeping BLE and the singleton.
	 */
	static void resetparameters(){
		stopNew(false  );

		if(mHandler != null){
			mHandler.removeCallbacks(unlockTimeoutRunnable);
		}
		connectflag = false;
		flagcount = false;
		BtBle.connectInProgress = false;
	}

	/**
	 * True only for pure LE devices. A DUAL device is not counted here; write() and writeEscort()
	 * send to it over BLE, like its connection.
	 */
	public static boolean isBLE(final BluetoothDevice bluetoothDevice) {
		// A missing device counts as not LE, so callers fall back to SPP.
		if (bluetoothDevice == null) {
			return false;
		}else {
			return (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE && bluetoothDevice.getType() != BluetoothDevice.DEVICE_TYPE_DUAL);
		}

	}



	/**
	 * Btinit runs even when no device was found; connect runs only when a device was chosen and no
	 * SPP attempt is pending.
	 */
	public void connectionCall (){// wrapper around the connect

		Boolean result = getdevicemac();
		if(btint == false) Btinit();
		if(!connectflag &&  result){
			connect(true);
			if(Logger.isDebug()) {
				Logger.d("Hashvalues", "connectionCall()");
			}
		}

	}
	/**
	 * Chooses one entry from the device manager's reconnection map and stores it in BTData; true
	 * when one was chosen.
	 */
	boolean getdevicemac(){
		Map<BluetoothDevice, Integer> reconnectionEligibleDeviceIntegerMap = BluetoothDeviceManager.getDefaultManager().getreconnectionEligibleDevices();
		Set<BluetoothDevice> bondedDevices = BluetoothDeviceManager.getDefaultManager().getBondedDevices();
		boolean result = false;

		// the eligible map may hold more entries than the bonded set, so filter them

		boolean mark = true;
		// The map's iteration order decides the winner: if two bonded entries both hold 2, the
		// first one visited is stored and mark blocks the second.
		for (Map.Entry<BluetoothDevice, Integer> entry : reconnectionEligibleDeviceIntegerMap.entrySet()) {
			BluetoothDevice bluetoothDevice = entry.getKey();
			Integer state = entry.getValue();


			// Entries without an address or name are skipped since they cannot be connected to or
			// matched.
			if (bluetoothDevice == null || bluetoothDevice.getAddress() == null || bluetoothDevice.getName()==null) {
				continue;
			}

			// check if bonded, disconnected and must not be connected
			if ((bondedDevices.contains(bluetoothDevice) || bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) && state == 2 && mark) {
				BTData.setBtDevice(bluetoothDevice);
				result = true;
				mark = false;
			}
		}
		return result;
	}
	/**
	 * True for the devices that connect() links over BLE: LE and DUAL. The writes follow the link.
	 */
	private static boolean isLinkedOverBle() {
		// Uses the stored type too, because isBLE alone rejects dual-mode devices.
		return isBLE(BTData.getBtDevice()) || BTData.getBtDeviceType() == BTData.DEVICE_TYPE_DUAL;
	}

	/**
	 * LE and DUAL devices with a BTBle object get the data directly; all others go through writeSPP.
	 */
	public void write(byte[] out) {


		Logger.d("SEND MESSAGE", "Cobra Packets");

			// Routes by the stored device's link, not by the detector model.
			boolean isble = isLinkedOverBle();
		if (isble && mBle!=null){

				for (int i = 0; i < out.length; i++) {
				}

			// Send a BLE message
			mBle.sendTxData(out);

		} else {
			try {
				// writeSPP queues with add(), which throws IllegalStateException when 20 messages
				// are pending; the catch below drops the message and blocks the calling thread for
				// 2 s.
				writeSPP(out);

				StringBuffer txMessage = new StringBuffer();
				for (int i = 0; i < out.length; i++) {
					txMessage.append(String.format("%02x ", out[i]));
				}
				Logger.i( TAG , "CL: To iRAD BTC txMessage = " + txMessage);
			} catch (IllegalStateException Illegal) {
				Logger.e( TAG , "IllegalStateException");
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}// write

	public void writeEscort(byte[] out) {
		// Writes only while connecting or connected (SPP only while connected); in any other
		// state the data is dropped silently.
		if (getState() == 3 || getState() == 2) {
			// The BLE path writes while connecting too; SPP writes need state 3.
			if (mBle != null && isLinkedOverBle()) {
				Logger.i(TAG, "CL: btmanager.sendTxData ");
				mBle.sendTxData(out);
			} else if (getState() == 3) {
				try {
					writeSPP(out);

					StringBuffer txMessage = new StringBuffer();
					for (int i = 0; i < out.length; i++) {
						txMessage.append(String.format("%02x ", out[i]));
						Logger.e(TAG, "btmanager.sendTxData: " + out[i]);

					}
					Logger.i(TAG, "CL: To iRAD BTC txMessage = " + txMessage);
				} catch (IllegalStateException Illegal) {
					Logger.e(TAG, "IllegalStateException");
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}// write

	public void writeSPP(byte[] out) {
		synchronized (this) {
			// A write outside state 3 is treated as a lost link: the data is dropped and
			// connectionLost runs the full state-0 reset.
			if (mState != 3) {
				Logger.i(TAG, "write failed, state not connected" + mState);
				connectionLost();
				return;
			}
		}

		// Display-capable detectors get writes through the queue drained by the
		// resetAlertStopTimer task; others are written at once on the calling thread.
		if(DetectorData.getDisplayCapability() ) {
			Logger.e(TAG, "Queued write msgToSendQueue" + msgToSendQueue.size());
			// The queue holds at most 20 messages; a 21st add() throws IllegalStateException.
			msgToSendQueue.add(out);
		} else {
			// non-displaying device case, immediate write
			Logger.e(TAG, "Direct write");
			byte[] dataToSend = out;

			writeByteArray(dataToSend);
		}
	}


	@Override
	public void onDeviceFound(boolean value) {

	}
	/**
	 * Called by the device manager this object registered with; ignored while connecting or
	 * connected.
	 */
	@Override
	public void onConnectionCall() {

		Logger.d("Bluetooth Connection","onConnectionCall inside");
		if (getState() != 3
				&& getState() != 2) {
			Logger.d("Bluetooth Connection","onConnectionCall()");

			// short pause before connecting
			try{
				// Blocks the calling thread for 100 ms before choosing a device.
				Thread.sleep(100);
			}catch(Exception e){
				// dont care.
			}

			connectionCall();


		}
	}
}
