/*
 * Finds Bluetooth devices the app may connect to and tracks a state number for each in static
 * collections. Startup collects bonded devices whose names pass BTData's check. If any exist,
 * initscan starts a two-minute timeout and a ten-second timer that keeps restarting classic
 * discovery and a BLE scan filtered on one service UUID. Devices reported by the discovery
 * broadcast or scan callbacks join eligibleDevices with state 0 and observers are told.
 * updateHashmapValues(device) marks the first bonded one 2, stops scanning with searching state 3
 * and asks observers to connect; the timeout instead stops scanning with state 2.
 */
package com.dorneRa.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.RuntimePermissionHelper;
import com.dorneRa.Helper.TaskCompleteListener;
import com.dorneRa.Helper.TaskCompleteObserver;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.detector.DetectorData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BluetoothDeviceManager implements TaskCompleteListener{


private static BluetoothDeviceManager _defaultManager;
	 private static String TAG = "BluetoothDeviceManager";
	/**
	 * Created only inside getDefaultManager, so the observer methods work once the singleton has
	 * been obtained.
	 */
	private static ArrayList<TaskCompleteObserver> mObservers;
	 private static TaskCompleteListener mTaskListner;
	 static long mprevscantime;
	private static List<BluetoothDevice> eligibleDevices =new ArrayList<>();
	/**
	 * Device to state number: new devices enter with 0, 2 marks the one chosen for connection, and
	 * updateHashmapValues(device) refuses a new choice while any entry holds 2, 3 or 5.
	 */
	private static Map<BluetoothDevice, Integer> reconnectionEligibleDevices = new HashMap<BluetoothDevice, Integer>();
	Handler timeout=null;
	Runnable rTimeout;
	long timefetchname=0;
	/**
	 * In milliseconds: 120000 ms is the two-minute scan timeout posted by starttimer.
	 */
	int INITTIMEOUT=120000;
	int RECONTIMEOUT=30000;
	private Timer myTimer=null;

	private BluetoothLeScanner mBluetoothLeScanner;
	private List<String> eligibleBLEDevices = new ArrayList<>();
	private BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	private boolean isScanning=false;
	private static TaskCompleteListener taskCompleteListener;
	/**
	 * Handles classic discovery results once registerScanCallBack has registered it.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
             if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

          Logger.d("BluetoothConnection", "NonBLE" + device.getAddress()+ device.getName());

    // Only devices whose names pass BTData's check are kept; the contains test stops duplicate
    // entries and repeat notifications when discovery reports a device again.
    if (BTData.iseligibledevice(device.getName())){
		  if (!eligibleDevices.contains(device)) {
			  if (Logger.isDebug()){
          Logger.d("BluetoothConnection", "NonBLE eligibleDevices"+ device.getAddress()+ device.getName());
			  }
          eligibleDevices.add(device);
          reconnectionEligibleDevices.put(device, 0);
          notifyObserversOnDeviceFound(false);
		    }
		// Runs for repeat sightings too, so a device found earlier can still be chosen once it is
		// bonded.
		updateHashmapValues(device);
    }

          device.getAddress();
        }
        }
    };


  /**
   * Starts at 1; startup sets 0 once it finds a bonded eligible device, and initscan acts only on
   * 0 or 2.
   */
  private int isScan=-1;
  private Set<BluetoothDevice> pairedDevices = new HashSet<>();


	private CountDownTimer mInitBleScanTimer = null;

	/**
	 * Legacy scan callback: treats a device as UART-capable only when its advertisement data lists
	 * the UART service UUID.
	 */
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
		  Logger.d("BluetoothConnection", "Scancall Back NonBLE" + device.getAddress()+ device.getName());

        boolean hasUart = false;
        final List<UUID> uuids = parseUUIDs(scanRecord);
        if (uuids.contains(UartService.getBLEUartServiceUuid())) {
            if (!pairedDevices.contains(device)) {
                pairedDevices.add(device);
            }
            hasUart = true;
        }

        BluetoothDeviceManager.this.onDeviceFound(device, hasUart);

    }
	};


	private ScanCallback scanCallbackNew = new ScanCallback() {
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        final BluetoothDevice device = result.getDevice();

	if (Logger.isDebug()){
		Logger.d("BluetoothConnection", "scanCallbackNew" + device.getAddress()+ device.getName());
	}

        if (!pairedDevices.contains(result)) {
            pairedDevices.add(result.getDevice());

        }
        // hasUart is passed as true because StartLescan's filter already limits results to devices
        // advertising the service UUID.
        BluetoothDeviceManager.this.onDeviceFound(result.getDevice(), true);


    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
        for (ScanResult sr : results) {
        }
    }
	};


	/**
	 * Lazy singleton; the observer list is created together with the first instance.
	 */
	public static BluetoothDeviceManager getDefaultManager(){
		if (_defaultManager == null){
			_defaultManager = new BluetoothDeviceManager();
			mObservers = new ArrayList<TaskCompleteObserver>();
		}

		return _defaultManager;
	}

	/**
	 * Writes the UUID as 16 big-endian bytes, most significant half first.
	 */
	private static byte[] getBytesFromUUID(UUID uuid) {
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());

        return bb.array();
    }

    /**
     * Reverse of getBytesFromUUID; needs at least 16 bytes, or a getLong throws
     * BufferUnderflowException.
     */
    public static UUID getUUIDFromBytes(byte[] bytes) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        Long high = byteBuffer.getLong();
        Long low = byteBuffer.getLong();

        return new UUID(high, low);
    }
	/**
	 * Empties both shared collections, dropping every recorded state.
	 */
	public static void clearhash(){
        reconnectionEligibleDevices.clear();
        eligibleDevices.clear();
    }


	/**
	 * Returns the shared list itself, so callers see later additions and clears.
	 */
	public List<BluetoothDevice> getEligibleDevices()
	{
		return eligibleDevices;
	}

	public  Map<BluetoothDevice, Integer>  getreconnectionEligibleDevices()
	{
		return reconnectionEligibleDevices;
	}

  //Scan every time the devices connection status when app start up.
  public void scanEligibleDevicesAppStartUp(){
    try {
      isScan = 1;
      // Fresh collections for this pass; the state map is kept, and re-adding a device to it
      // resets its state to 0.
      pairedDevices = new HashSet<>();
      eligibleDevices = new ArrayList<>();
      try {
        Thread.sleep(100);
      } catch (Exception e) {

      }
        pairedDevices.addAll(getBondedDevices());

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice devices : pairedDevices) {
		if (!eligibleDevices.contains(devices)) {
			Logger.d("BluetoothConnection", "eligibleDevices" + devices.getAddress()+ devices.getName());
                   eligibleDevices.add(devices);
                   reconnectionEligibleDevices.put(devices, 0);
                   // Example: two eligible bonded devices give isScan 0 and both start at state 0;
                   // with none, isScan stays 1 and initscan starts nothing.
                   isScan = 0;
			}

            }
        }
        initscan(isScan);

	  if (Logger.isDebug()){
		  Log.d("StartBleTimer","start");
	  }
      } catch (Exception e) {
        // Any failure is logged and the startup scan is dropped.
        Log.e(TAG, "scanEligibleDevicesAppStartUp failed", e);

      }
  }


		public void initscan(int isscan){
		// Only the stoptimer call depends on this test (searching state not 3 or 4);
		// eligibleDevices is cleared on every call.
		if(DetectorData.getSearching()!=4 && DetectorData.getSearching()!=3)
			stoptimer(2);
			eligibleDevices.clear();
    // myTimer is null only when no repeat timer is live, so a second scan cycle cannot start
    // alongside the first.
    if(myTimer==null && mBtAdapter!=null && mBtAdapter.isEnabled()){
		// Any state other than 3 satisfies the first part, so the whole test amounts to: the state
		// is not 2, 3 or 5.
		if (((BTManager.getState() == 0) || (BTManager.getState() != 3))
                && (BTManager.getState() != 5) && BTManager.getState() != 2) {

			// Case 0 adds the two-minute timeout, case 2 scans without it, and any other value
			// does nothing.
			switch(isscan){
			case 0:
			starttimer();
			registerScanCallBack();
			nonBleDiscoverycall();
				break;
			case 2:
           registerScanCallBack();
			nonBleDiscoverycall();
				break;
  		    }
        }
      }
    }


		void starttimer()
		{
			DetectorData.setSearching(1);
			Logger.d("BluetoothConnection", "starttimer");
			// Posted on the main looper, so the timeout runs on the main thread whatever thread
			// called starttimer.
			timeout=new Handler(Looper.getMainLooper());
			rTimeout=new Runnable() {
			public void run() {
							stoptimer(2);
						}
					};
			timeout.postDelayed(rTimeout, INITTIMEOUT);
		}


	/**
	 * Synchronized on this, like the timer task's isScanning check, so once this clears isScanning
	 * no later tick restarts discovery.
	 */
	public synchronized void stoptimer(int st){
			isScanning=false;
			// st becomes the searching state: 2 from the timeout or initscan, 3 after a device was
			// chosen.
			DetectorData.setSearching(st);
			if(Logger.isDebug())
			Logger.d("BluetoothConnection", "stopdiscoveryTimeout");
				if(timeout!=null)
				timeout.removeCallbacks(rTimeout);
					if(myTimer!=null)
		  			myTimer.cancel();
				  		// Cleared whether or not a timer existed, letting initscan start a new
				  		// cycle later.
				  		myTimer=null;
					stopDiscovery();
		}


	public Set<BluetoothDevice> getBondedDevices() {

		// Keeps only bonded devices whose names pass BTData's check; an empty bond list gives an
		// empty set.
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		 Set<BluetoothDevice> devices = new HashSet<BluetoothDevice>();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice devbond : pairedDevices) {
                if (BTData.iseligibledevice(devbond.getName()))
                    devices.add(devbond);
            }
        }

		return devices;
	}

	private void onDeviceFound( final BluetoothDevice device,
                                boolean hasUartService) {

	Logger.d("BluetoothConnection", "scanDevices" + device.getAddress()+ device.getName());
            // Only UART-capable devices join the list here, each once, with state 0.
            if (hasUartService && (!eligibleDevices.contains(device))) {
                writeLine("Found UART service!");
                eligibleDevices.add(device);
                reconnectionEligibleDevices.put(device, 0);
          	notifyObserversOnDeviceFound(false);
            }


                 // A bonded device may be chosen unless the connection state is 2 or 3.
                 if(device.getBondState() == BluetoothDevice.BOND_BONDED &&BTManager.getState()!=2 && BTManager.getState()!=3){
              			updateHashmapValues(device);
				}
    }

	public void resethashmap(){
		// A put on a key already present only replaces its value, so it is allowed while iterating
		// the entry set.
		for (Map.Entry<BluetoothDevice, Integer> entry : reconnectionEligibleDevices.entrySet()) {
				   BluetoothDevice key=entry.getKey();
				   Integer v=entry.getValue();
				   if(Logger.isDebug()){
					   Logger.d("Hashvalues", "resethashmap()" + key.getAddress()+ key.getName()+"-->0");
				   }
				   reconnectionEligibleDevices.put(key, 0);

		}
	}

	/**
	 * Sets v on the matching entry and, when restValus is true, sets every other entry to 0; a
	 * device not in the map is not added. Example: {A:0, B:2} with (A, 3, true) becomes {A:3,
	 * B:0}.
	 */
	public void updateHashmapValues(BluetoothDevice ki,int v,boolean restValus){
		if(ki!=null){
			Logger.d("BluetoothConnection", "updateHashmapValues" + ki.getName()+"state"+v);
			for (Map.Entry<BluetoothDevice, Integer> entry : reconnectionEligibleDevices.entrySet()) {
			   BluetoothDevice key=entry.getKey();
			   Integer value=entry.getValue();
			   if(key.equals(ki))
			   		{
			   			if(Logger.isDebug())
						Logger.d("Hashvalues", " updateHashmapValues() " + ki.getName()+"-->"+v);
			   			reconnectionEligibleDevices.put(key, v);
			   		}
				else{
					if(restValus){
						Logger.d("Hashvalues", "updateHashmapValues() " + ki.getName()+"-->0");
						reconnectionEligibleDevices.put(key, 0);
					}
				}
			}
		}
	}

	public void registerScanCallBack(){
        final IntentFilter mIntent = new IntentFilter(
				BluetoothDevice.ACTION_FOUND  );
          // Registers on the application context with the exported flag, so discovery broadcasts
          // reach mReceiver.
          CobraApplication.getAppContext().registerReceiver(mReceiver, mIntent,Context.RECEIVER_EXPORTED);
	 }


		/**
		 * Called on every ten-second tick, so each tick restarts classic discovery and the BLE
		 * scan.
		 */
		public void startStopDiscovery(){
        			stopDiscovery();
				startDiscovery();
		}

		public void startDiscovery(){
			// Both scans start only when the runtime Bluetooth permission check passes.
			if(btscanPermission()){
					mBtAdapter.startDiscovery();
					StartLescan();
			}
		}
		public boolean btscanPermission(){
			return RuntimePermissionHelper.btPermissionCheck();
		}
		public void stopDiscovery(){
				if(btscanPermission()){
					if(mBtAdapter!=null)
						mBtAdapter.cancelDiscovery();
					StopLescan();
				}

		}
		/**
		 * unregisterReceiver throws when the receiver is not registered; that is swallowed, so
		 * calling this again does nothing.
		 */
		public void deRegisterCallback(){
			try{
				if(mReceiver!=null)
					CobraApplication.getAppContext().unregisterReceiver(mReceiver);
			}catch(Exception ee){
			}

		}

		/**
		 * Walks the state map while the adapter is on; a bonded match becomes 2 only if no entry
		 * holds 2, 3 or 5, so at most one device is chosen until states are reset. Choosing it
		 * stops scanning with state 3, stores the device in BTData and notifies observers.
		 */
		public void updateHashmapValues(BluetoothDevice nsc){

			for (Map.Entry<BluetoothDevice, Integer> entry : reconnectionEligibleDevices.entrySet()) {
			   BluetoothDevice key=entry.getKey();
			   if(mBtAdapter.isEnabled()){
			   if(key.equals(nsc))
			   		Logger.d("BluetoothConnection", "keyfalse" );
				else
					Logger.d("BluetoothConnection", "keytrue" );
			    Logger.d("BluetoothConnection", "key" + nsc.getName()+"State" + nsc.getBondState() );
				if(key.equals(nsc) && (nsc.getBondState() == BluetoothDevice.BOND_BONDED) && (!reconnectionEligibleDevices.containsValue(2) && !reconnectionEligibleDevices.containsValue(3) && !reconnectionEligibleDevices.containsValue(5) )){
					reconnectionEligibleDevices.put(key,2);
					if(Logger.isDebug()){
					Logger.d("Hashvalues", "updateHashmapValues call" + nsc.getName()+"-->2");
					}
					stoptimer(3);
  					BTData.setBtDevice(nsc);
					notifyObserversOnConnectionCall();
					 Logger.d("Bluetooth Connection", "notifyObserversOnConnectionCall()");
				}

			  }
			}
		}
		/**
		 * Unlike the three-argument update, this adds the device if it is absent.
		 */
		public void addHashmapValues(BluetoothDevice ki,int v){
			reconnectionEligibleDevices.put(ki, v);
		}
	private void writeLine(final String text) {

        // Compares loopers to report whether the caller is on the main thread.
        final boolean runningOnUiThread = Looper.myLooper() == Looper.getMainLooper();
        Log.i(TAG, text + " on main thread: " + runningOnUiThread);
    }

    // UART Services

    private List<UUID> parseUUIDs(final byte[] advData) {
        final List<UUID> uuids = new ArrayList<UUID>();

        int offset = 0;
        // Advertisement data is a run of structures: a length byte counting the type byte and the
        // data, the type byte, then length minus one data bytes.
        while (offset < (advData.length - 2)) {
            int len = advData[offset++];
            // A zero length marks trailing padding, so parsing stops.
            if (len == 0) break;

            int type = advData[offset++];
            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    // len still counts the type byte, so len > 1 consumes data two bytes at a
                    // time; for example len 5 yields two UUIDs as len goes 5, 3, 1.
                    while (len > 1) {
                    	int uuid16 = advData[offset++];
                        // Little-endian: bytes 0x0D then 0x18 give 0x180D, expanded into the
                        // Bluetooth base UUID as 0000180d-0000-1000-8000-00805f9b34fb.
                        uuid16 += (advData[offset++] << 8);
                        len -= 2;
                        uuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16)));
                    }
                    break;
                case 0x06: // Partial list of 128-bit UUIDs
                case 0x07: // Complete list of 128-bit UUIDs
                    // Loop through the advertised 128-bit UUID's.
                    try {
						// len 17 is the type byte plus one UUID, so one pass leaves len 1 and the
						// loop ends.
						while (len >= 16) {
							try {
								// Wrap the advData bytes to UUID byte representation.
								ByteBuffer buffer = ByteBuffer.wrap(advData, offset, 16).order(ByteOrder.LITTLE_ENDIAN);

								// Extract high and low order long values from the advData.
								long mostSigBits = buffer.getLong();

								// The UUID is sent least significant byte first, so the first
								// little-endian long read is the low half; that is why the two are
								// swapped when the UUID is built.
								long leastSigBits = buffer.getLong();

								// Add the 128-bit server UUID to the return list.
								uuids.add(new UUID(leastSigBits, mostSigBits));
							} catch (IndexOutOfBoundsException e) {
								// Defend against truncated packets.
							}
							// Move the offset to read the next uuid.
							offset += 16;

							// Decrement length.
							len -= 16;
		                }
                    } catch (Throwable ex) {
                        throw ex;
					}

                    break;
                default:
                    // Skips the data of any other structure; its type byte was already read.
                    offset += (len - 1);
                    break;
            }
        }
        return uuids;
    }

    // Task Observser
	@Override
	public void registerObserver(TaskCompleteObserver obj) {
		// Duplicates are ignored, so an observer is notified once per event.
		if (!mObservers.contains(obj))
			mObservers.add(obj);
	}

	@Override
	public void removeObserver(TaskCompleteObserver obj) {

		if (mObservers.contains(obj)) {
			mObservers.remove(obj);
		}
	}

	@Override
	public void notifyObserversOnDeviceFound(boolean status) {

		synchronized (mObservers) {

			// Iterates a copy, so an observer may register or remove itself during the callback
			// without breaking the loop.
			for (TaskCompleteObserver obj : (ArrayList<TaskCompleteObserver>) mObservers
					.clone()) {
				obj.onDeviceFound(status);
			}
		}

	}
	@Override
	public void notifyObserversOnConnectionCall() {

		synchronized (mObservers) {

			for (TaskCompleteObserver obj : (ArrayList<TaskCompleteObserver>) mObservers
					.clone()) {
				obj.onConnectionCall();
			}
		}

	}


	private void nonBleDiscoverycall(){

			// As in initscan, this returns unless the adapter is on and the state is not 2, 3 or
			// 5.
			if (!(mBtAdapter.isEnabled()) || !((BTManager.getState() == 0) || (BTManager.getState() != 3))
				|| (BTManager.getState() == 5) || BTManager.getState() == 2) {
			return;
			}
		DetectorData.setSearching(1);
		Logger.e("scancallback","nonBleDiscoverycall ");
		isScanning=true;
		// Fires at once, then every 10000 ms on the Timer's own thread, until stoptimer cancels
		// it.
		myTimer = new Timer();
		myTimer.schedule(new TimerTask() {
		@Override
			public void run() {
				// Each tick restarts scans only while the adapter is on and the state is exactly
				// 0, which already rules out 5 and 2.
				if (mBtAdapter.isEnabled())
					if(BTManager.getState() == 0)
					{
					if (BTManager.getState() != 5) {

					if (BTManager.getState() != 2) {
					{
					if(Logger.isDebug())
						Logger.d("BluetoothConnection", "NonBLE and BLE SCAN");
					synchronized (BluetoothDeviceManager.this) {
						if (isScanning)
							startStopDiscovery();
					}
					}
				}
			}
		}
 		}
		},0,10000);
	 }

	 private void StartLescan(){

		if(!mBtAdapter.isEnabled()){
			return;
		}

		// Fetched again on each start; getBluetoothLeScanner gives null when the adapter cannot
		// scan, and then no scan starts.
		mBluetoothLeScanner = mBtAdapter.getBluetoothLeScanner();


		 //init a list for scan filter.
		 List<ScanFilter> filters = new ArrayList<>();

		 //create ParcelUuid from server UUID
		 ParcelUuid pUuid = new ParcelUuid(UartService.getSERVICE_UUID_Escort());


		 //set service UUID
		 ScanFilter filter = new ScanFilter.Builder().setServiceUuid( pUuid ).build();
		 filters.add(filter);

		 // Low-power mode; restarts come from the ten-second timer rather than from these
		 // settings.
		 ScanSettings settings = new ScanSettings.Builder()
				 .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();


		if(mBluetoothLeScanner!=null)
			 mBluetoothLeScanner.startScan(filters, settings, scanCallbackNew);

	 }
	 private void StopLescan(){
		// Any exception from stopScan is swallowed, so stopDiscovery and stoptimer still finish.
		try {
			if(mBluetoothLeScanner!=null)
			mBluetoothLeScanner.stopScan(scanCallbackNew);
		}catch (Exception e){

		}

	 }



}
