/*
 * Bound Android service that owns one BLE GATT connection and moves bytes between the app and two
 * kinds of device: a UART-style service under RX_SERVICE_UUID, and a vendor service found under
 * SERVICE_UUID_Escort or SERVICE_UUID_COBRA. The connection and most characteristics live in
 * static fields, so static helpers and other classes share them with the service instance. A link
 * goes connect(), then onConnectionStateChange, service discovery, an MTU request of 128, and
 * finally ACTION_GATT_SERVICES_DISCOVERED, after which callers enable notifications and writes
 * proceed. For the vendor service, setUpBLE starts a chain of single characteristic reads, each
 * finished read issuing the next, which enables notifications, reads serial number and Wi-Fi
 * state, and sends login credentials. Outgoing writes are paced by the canWrite flag; incoming
 * notifications are reassembled into frames and either local-broadcast or posted to RadarService's
 * handler.
 */
package com.dorneRa.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.avacata.helpers.AppHelper;
import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.PassData;
import com.dorneRa.Helper.SharedPreferenceManager;
import com.dorneRa.R;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.WiFiConnectActivity;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
public class UartService extends Service {
    private final static String TAG = "UartService";

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    /**
     * The single live GATT client, static so static helpers such as writechar and
     * connectToWiFiNetwork can use it. connect() replaces it, close() and the status 133/257 retry
     * path set it to null, while disconnect() closes it but leaves the reference in place.
     */
    public static BluetoothGatt mBluetoothGatt;
    /**
     * Set by authorizationCharacteristic: true only when the authorization status characteristic
     * exists in serviceEscort.
     */
    public static boolean isAuthorizationAvailableEscort =false;
    /**
     * Connection states kept in mConnectionState, in the order a link passes through them: 0 idle,
     * 1 set by connect(), 2 set when the GATT link comes up, 3 set only after the MTU request
     * succeeds in onMtuChanged.
     */
    private static final int STATE_DISCONNECTED = 0;

    /**
     * Last frame handed to a write; writeEscortBLE copies each outgoing value into it and logs it
     * when the write is refused.
     */
    private static byte[] checkFrame;

    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_SERVICES_DISCOVERED = 3;
    /**
     * The write methods send only while this is STATE_SERVICES_DISCOVERED and abandon their wait
     * loops once it drops to STATE_DISCONNECTED.
     */
    public static int mConnectionState = STATE_DISCONNECTED;

    /**
     * These actions go out through LocalBroadcastManager, so only receivers registered with it
     * inside this process see them.
     */
    public final static String ACTION_GATT_CONNECTED = "com.dorneRa.bluetooth.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.dorneRa.bluetooth.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.dorneRa.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.dorneRa.bluetooth.ACTION_DATA_AVAILABLE";
    public final static String ACTION_CONNECTION_TIME_OUT = "com.dorneRa.bluetooth.ACTION_CONNECTION_TIME_OUT";

    /**
     * Extra carrying the raw byte array of a received frame or characteristic value.
     */
    public final static String EXTRA_DATA = "com.dorneRa.bluetooth.EXTRA_DATA";
    /**
     * Sent as an action on its own whenever a required service or characteristic lookup fails.
     */
    public final static String DEVICE_DOES_NOT_SUPPORT_UART ="com.dorneRa.bluetooth.DEVICE_DOES_NOT_SUPPORT_UART";

    public final static UUID TX_POWER_UUID = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
    public final static UUID TX_POWER_LEVEL_UUID = UUID.fromString("00002a07-0000-1000-8000-00805f9b34fb");
    public final static UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final static UUID FIRMWARE_REVISON_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public final static UUID DIS_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * For the non-vendor device, writes go to RX_CHAR_UUID (see makeCharacteristic) and
     * notifications come from TX_CHAR_UUID (see enableTXNotificationCobra); the OLD_ aliases below
     * name the same two UUIDs the other way round.
     */
    public final static UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public final static UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public final static UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * setUpBLE falls back to this service when SERVICE_UUID_Escort is not on the device.
     */
    public final static UUID SERVICE_UUID_COBRA = UUID.fromString("2a668fa4-2902-4468-8568-3ebe69a930a0");
    /**
     * makeCharacteristic writes vendor frames to the TX characteristic; setUpBLE enables
     * notifications on the RX one, whose changes reach onCharacteristicChanged.
     */
    public final static UUID TX_CHARACTERISTIC_UUID_Escort = UUID.fromString("b5e22dea-31ee-42ab-be6a-9be0837aa344");
    public final static UUID RX_CHARACTERISTIC_UUID_Escort = UUID.fromString("b5e22deb-31ee-42ab-be6a-9be0837aa344");
    public final static UUID OLD_TX_CHARACTERISTIC_UUID = RX_CHAR_UUID;
    public final static UUID OLD_RX_CHARACTERISTIC_UUID = TX_CHAR_UUID;

    // all services & characteristic UUIDs for Escort wifi introducer
    public final static UUID GATT_DEVICE_INFORMATION_SERVICE_UUID_Escort        = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    public final static UUID GATT_HARDWARE_REVISION_STRING_CHARACTERISTIC_UUID_Escort           = UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb");
    public final static UUID GATT_SERIAL_NUMBER_STRING_CHARACTERISTIC_UUID_Escort      = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb");
    public final static UUID WIFI_INTRODUCER_SERVICE_UUID_Escort = UUID.fromString("b5e22de9-31ee-42ab-be6a-9be0837aa344");
    /**
     * Looked up as a characteristic inside serviceEscort; onCharacteristicRead treats a first
     * value byte of 0 as no Wi-Fi connection.
     */
    public final static UUID WIFI_INTRODUCER_CONFIG_SERVICE_UUID_Escort = UUID.fromString("b5e22ded-31ee-42ab-be6a-9be0837aa344");
    public final static UUID WIFI_INTRODUCER_CONFIG_SSID_UUID_Escort = UUID.fromString("b5e22dee-31ee-42ab-be6a-9be0837aa344");
    public final static UUID WIFI_INTRODUCER_CONFIG_PASSPHRASE_UUID_Escort = UUID.fromString("b5e22def-31ee-42ab-be6a-9be0837aa344");
    public final static UUID AUTHORIZATION_USERNAME_UUID_Escort = UUID.fromString("b5e22df1-31ee-42ab-be6a-9be0837aa344");
    public final static UUID AUTHORIZATION_STATUS_UUID_Escort = UUID.fromString("b5e22df0-31ee-42ab-be6a-9be0837aa344");
    public final static UUID AUTHORIZATION_PASSWORD_UUID_Escort = UUID.fromString("b5e22df2-31ee-42ab-be6a-9be0837aa344");
    /**
     * Not final: setUpBLE overwrites it with whichever vendor service it found, so after setup it
     * may hold SERVICE_UUID_COBRA. Every later vendor write and both getters below return the
     * current value.
     */
    public static  UUID SERVICE_UUID_Escort = UUID.fromString("b5e22de9-31ee-42ab-be6a-9be0837aa344");
    /**
     * Write gate shared by all write paths: cleared before a write is issued, set again by
     * onCharacteristicWrite on status 0, by a new connection, or after a write attempt fails, and
     * cleared by disconnect().
     */
    public static  AtomicBoolean canWrite = new AtomicBoolean(false);

    ///Escort
    public List<BluetoothGattCharacteristic> characteristicsToReadEscort;
    BluetoothGattService device_information_serviceEscort = null;
    public static boolean isWifiCharAvailableEscort = false;
    /**
     * Null until setUpBLE assigns the CCCD UUID; all later notification-descriptor lookups use it.
     */
    UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID_Escort = null;
    public static CountDownTimer waitTimer = null;
    public static BluetoothGattService serviceEscort = null;
    BluetoothGattCharacteristic tx_characteristicEscort = null;
    BluetoothGattCharacteristic rx_characteristicEscort = null;
    BluetoothGattCharacteristic serial_number_string_characteristicEscort = null;
    /**
     * Static so connectToWiFiNetwork and sendData, which are static, can write SSID and
     * passphrase.
     */
    public static BluetoothGattCharacteristic wifi_ssid_string_characteristicEscort = null;
    public static BluetoothGattCharacteristic wifi_password_string_characteristicEscort= null;
    public static BluetoothGattCharacteristic wifi_config_string_characteristicEscort = null;
    /**
     * Each descriptor is prepared with ENABLE_NOTIFICATION_VALUE and written later: the read
     * descriptor after the serial number is read, the Wi-Fi one after the config value is read,
     * the auth one from authorizationCharacteristic.
     */
    private BluetoothGattDescriptor readDescriptorEscort = null;
    private BluetoothGattDescriptor wifiDescriptorEscort = null;
    private BluetoothGattDescriptor authDescriptorEscort = null;
    public static BluetoothGattCharacteristic authorization_username_characteristic = null;
    public static BluetoothGattCharacteristic authorization_password_characteristic = null;
    public static BluetoothGattCharacteristic authorization_status_characteristic = null;
    /**
     * When true, writeRXCharacteristic hands vendor writes to the single-thread executor instead
     * of writing directly.
     */
    public static boolean isEscortflag =false;
    /**
     * Created in connect(); onCharacteristicRead and disconnect() write Wi-Fi state to it, so both
     * assume connect() ran first.
     */
    SharedPreferenceManager prefManager;
    int WRITE_DELAY = 150;
    writeble ble = null;
    /**
     * Becomes true once the Wi-Fi config descriptor write is accepted; nothing in this class
     * resets it, so later config reads on this instance skip the descriptor write and
     * authorization setup.
     */
    boolean success_wificonfig = false;
    /**
     * Time budget in milliseconds for writechar's retry loop, 15 s per call.
     */
    static long WRITE_DELAY_WIFI = 15000;
    public static UUID getSERVICE_UUID_Escort() {
        return SERVICE_UUID_Escort;
    }

    /**
     * Instance method that assigns the static field, so it changes the service used by every later
     * vendor write, not only this instance's.
     */
    public void setSERVICE_UUID_Escort(UUID SERVICE_UUID_Escort) {
        this.SERVICE_UUID_Escort = SERVICE_UUID_Escort;
    }

    public static boolean isIsEscortflag() {
        return isEscortflag;
    }

    public static void setIsEscortflag(boolean isEscortflag) {
        UartService.isEscortflag = isEscortflag;
    }

    /**
     * Thread subclass wrapping one characteristic write. Its overridden start() runs this object
     * inside a separate Thread kept in backgroundThread, so a second start() on the same object
     * does nothing; stopthread() interrupts that inner thread.
     */
    class writeble extends Thread {
        BluetoothGattCharacteristic Value;
        Thread backgroundThread;

        writeble(BluetoothGattCharacteristic write) {
            Value = write;
        }

        public void start() {
            if (backgroundThread == null) {
                backgroundThread = new Thread(this);
                backgroundThread.start();
            }
        }

        public void stopthread() {
            if (backgroundThread != null) {
                backgroundThread.interrupt();
            }
        }

        /**
         * Clears the write gate, tries the write, and retries once if the stack refuses it. On a
         * refused retry or an exception the gate is reopened here; on an accepted write it stays
         * closed until onCharacteristicWrite reports status 0.
         */
        public void run() {
            try {
                canWrite.set(false);
                boolean TXSUCCESS = mBluetoothGatt.writeCharacteristic(Value);
                if (TXSUCCESS == false) {
                    TXSUCCESS = mBluetoothGatt.writeCharacteristic(Value);
                }
                if (TXSUCCESS == false) {
                    canWrite.set(true);
                }
            } catch (Exception e) {
                canWrite.set(true);
            }
        }
    }

    /**
     * Returns the same mutable vendor UUID as getEscortBLEUartServiceUuid.
     */
    public static UUID getBLEUartServiceUuid() {
        return SERVICE_UUID_Escort;
    }

    public static UUID getradarBLEUartServiceUuid() {
        return RX_SERVICE_UUID;
    }

    public static UUID getRxCharacteristicUuid() {
        return RX_CHARACTERISTIC_UUID_Escort;
    }

    public static UUID getBLEUartServiceCobraUuid() {
        return SERVICE_UUID_COBRA;
    }

    public static UUID getEscortBLEUartServiceUuid() {
        return SERVICE_UUID_Escort;
    }
    /**
     * Handed to every binder in onBind; getService() on it returns this service instance.
     */
    private final IBinder mBinder = new LocalBinder();

    private long timeFromLastReadWrite;

    Future longRunningTaskFuture;

    /**
     * Callback handles GATT client events, such as results from
     * reading or writing a GATT characteristic value returned by the BLE device.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // Per-callback state for reassembling vendor notifications; one callback object is passed
        // to every connectGatt call, so these fields persist across reconnections.
        byte[] bleBuffer = new byte[20];
        // True while successive notifications are being gathered into outputStreamOver20Bytes.
        boolean isOver20Bytes = false;

        // Set when a vendor notification starts with 1; the SSID read result is broadcast to
        // WiFiConnectActivity only when this flag is set, and the flag is cleared when that
        // happens.
        boolean fromCharChanged = false;
        ByteArrayOutputStream outputStreamOver20Bytes;
        int byteCount = 0;

        // Arrival time of the last chunk added to the reassembly buffer; gaps of 25 ms or more end
        // a message.
        private long timeOfReadingOver20Bytes = 0;

        // On connect: opens the write gate, moves to STATE_CONNECTED, broadcasts and starts
        // service discovery. On disconnect: status 133 or 257 with fewer than three attempts
        // (connect() counts them in BTManager.connectiontry) tears down the client and reconnects;
        // anything else resets the counter and reports the link as lost.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            RadarAdapter.WriteMessageLog(null, String.format("UartService.onConnectionStateChange from %d to %d", status, newState));
            String intentAction;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                canWrite.set(true);
                intentAction = ACTION_GATT_CONNECTED;
                mConnectionState = STATE_CONNECTED;
                broadcastUpdate(intentAction);
                Log.d("Bluetooth Connection","Connected Successfully");
                Logger.e(TAG, "Connected to GATT server.");
                // Attempts to discover services after successful connection.
                boolean b = mBluetoothGatt.discoverServices();
                // If discovery cannot even be started, listeners get a disconnect broadcast
                // although mConnectionState stays STATE_CONNECTED.
                if (!b) {
                    Logger.i(TAG, "CL: And, Disconnected from GATT server.");
                    intentAction = ACTION_GATT_DISCONNECTED;
                    broadcastUpdate(intentAction);
                }

                Logger.e(TAG, "Attempting to start service discovery:" + b);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Logger.d("Hashvalues","Error -->"+BTData.getBtDevice().getName()+status);

                canWrite.set(false);
                // Example: first attempt fails with 133, connectiontry is 1, so the client is
                // closed and ConnectStart tries again; once the counter reaches 3 the else branch
                // runs instead.
                if ((status == 133 || status == 257) && BTManager.connectiontry < 3) {
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }
                    if (Logger.isDebug()) {
                        Logger.d("BluetoothConnection", "133 Error");
                    }
                    // Cleared before reconnecting so the next connection attempt is not treated as
                    // already in progress.
                    BtBle.connectInProgress = false;
                    try {
                        // Sleeps for one second on the callback thread before the reconnect call.
                        Thread.sleep(1000);
                    } catch (Exception ignored) {
                    }
                    BTManager.ConnectStart(BTData.getBtDevice(), false);
                } else {
                    try {
                        // Any exception from showing the toast, for example without a usable
                        // context, is swallowed so the state reset below still runs.
                        AppHelper.showtoast(CobraApplication.getAppContext(), CobraApplication.getAppContext().getString(R.string.home_activity_dialog_max_number_unlock_requests_message));
                    }
                    catch(Exception e){}
                    // Resetting the counter gives the next user-initiated connect a fresh budget
                    // of three attempts.
                    BTManager.connectiontry=0;
                    intentAction = ACTION_GATT_DISCONNECTED;
                    Logger.e("BTEDiver", "131. Disconnecting because state is STATE_DISCONNECTED. Status: " + status);
                    mConnectionState = STATE_DISCONNECTED;
                    broadcastUpdate(intentAction);
                    BtBle.connectInProgress = false;
                }
            }
        }

        // A failed discovery is reported as a disconnect; on success the MTU is raised before
        // listeners are told services are ready.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            RadarAdapter.WriteMessageLog(null, "UartService.onServicesDiscovered status = " + String.format("%d", status));
            if (status != BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
                RadarAdapter.WriteMessageLog(null, "UartService.onServicesDiscovered, status = " + String.format("%d", status));
                Logger.e("BTEDiver", "133. GATT services discovered with status: " + status);
                Logger.w(TAG, "onServicesDiscovered received: " + status);
            } else {
                Logger.e("BTEDiver", "132. GATT services discovered successfully");
                Logger.w(TAG, "mBluetoothGatt = " + mBluetoothGatt);

                Logger.d("MTU","Request MTU");
                requestMtu();
            }

        }

        // Asks for a 128-byte MTU; the result arrives in onMtuChanged, which is where
        // ACTION_GATT_SERVICES_DISCOVERED is sent.
        private void requestMtu() {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.requestMtu(128);
            }
        }

        // Only a successful MTU change moves the link to STATE_SERVICES_DISCOVERED, which the
        // write methods require; a failed change is reported as a disconnect without changing
        // mConnectionState.
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            RadarAdapter.WriteMessageLog(null, "UartService.onMtuChanged, status = " + String.format("%d", status));
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.d("MTU","MTU Changed");
                String intentAction;
                intentAction = ACTION_GATT_SERVICES_DISCOVERED;
                mConnectionState = STATE_SERVICES_DISCOVERED;
                // Notify UI listeners that the Right UART service has been discovered.
                broadcastUpdate(intentAction);
                Log.d("gat","MTU Changed status:"+status);
            } else {
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        // Reopens the write gate after an acknowledged write; a non-zero status leaves canWrite
        // false until a later success, reconnect or failed write path sets it.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            byte[] value = characteristic.getValue();
            if (status == 0) {
                canWrite.set(true);
            }
        }

        // Drives the vendor read chain: the finished characteristic is removed from the queue and
        // the next queued read is issued from a new thread. Serial number, SSID and Wi-Fi config
        // values each trigger their own follow-up step below.
        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            Logger.i(TAG, "CL: onCharacteristicRead !!!!");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // broadcastUpdate forwards only TX_CHAR_UUID values, so vendor characteristics
                // read here produce no broadcast.
                broadcastUpdate(UartService.ACTION_DATA_AVAILABLE, characteristic);
            }
            Log.w(TAG, "Read characteristic: status=" + status + " UUID=" + characteristic.getUuid().toString() + "--> value :" + Arrays.toString(characteristic.getValue()));
            if (characteristicsToReadEscort.size() > 0) {

                // List.remove matches by equals, so every queued entry equal to this
                // characteristic object's first occurrence is dropped, letting the next element
                // become the last one read.
                characteristicsToReadEscort.remove(characteristic);
            }
            // Reads are issued off the callback thread; the check on mBluetoothGatt stops the
            // chain once the connection has been closed.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    if (mBluetoothGatt == null)
                        return;
                    if (characteristicsToReadEscort.size() > 0) {
                        requestCharacteristicsEscort(mBluetoothGatt, characteristicsToReadEscort);
                    }
                }
            });
            t.start();
            // Serial number reads are followed by enabling RX notifications: the descriptor write
            // is retried in a tight loop until the stack accepts it or the client is nulled.
            if (characteristic.getUuid().equals(GATT_SERIAL_NUMBER_STRING_CHARACTERISTIC_UUID_Escort)) {
                String serialNumber = characteristic.getStringValue(0);
                Log.w("found SN", "Serial number=" + serialNumber);
                DetectorData.setSerialNumber(serialNumber);
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        int writeResult = 0; // FALSE
                        while (writeResult == 0) {
                            if (mBluetoothGatt == null) {
                                return;
                            }
                            writeResult = (mBluetoothGatt.writeDescriptor(readDescriptorEscort)) ? 1 : 0;
                        }
                    }

                });
                thread.start();
            }
            else if(characteristic.getUuid().equals(WIFI_INTRODUCER_CONFIG_SSID_UUID_Escort)){
                // Keeps the freshly read characteristic so ReadWiFiSSIDChar decodes the value just
                // returned.
                wifi_ssid_string_characteristicEscort = characteristic;
                String ssid = ReadWiFiSSIDChar();
                if (ssid != null) {
                    prefManager.setString("connected_wifi_network_ssid", ssid);
                    prefManager.setBoolean("is_connected_to_wifi_network", true);
                    Logger.d(TAG, "Response from device -> " + ssid);
                    Intent intent = new Intent();
                    intent.putExtra("SSID", ssid);
                    intent.putExtra("success", true);
                    intent.setAction(WiFiConnectActivity.WIFI_STATUS_CHANGE_RECEIVER_ACTION);
                    // Only SSID reads triggered by a vendor notification (first byte 1) broadcast
                    // the Wi-Fi status; reads from the setup chain only update preferences.
                    if (fromCharChanged == true) {
                        fromCharChanged = false;
                        getApplicationContext().sendBroadcast(intent);
                    }
                }

            }
            else if (characteristic.getUuid().equals(WIFI_INTRODUCER_CONFIG_SERVICE_UUID_Escort)) {
                // First value byte 0 clears the stored Wi-Fi state; any other value queues an SSID
                // read if the SSID characteristic exists and is not already queued.
                wifi_config_string_characteristicEscort = characteristic;
                if (wifi_config_string_characteristicEscort.getValue() != null) {
                    if (wifi_config_string_characteristicEscort.getValue()[0] == 0) {
                        //not connected
                        prefManager.setString("connected_wifi_network_ssid", "");
                        prefManager.setBoolean("is_connected_to_wifi_network", false);
                    } else if (!characteristicsToReadEscort.contains(wifi_ssid_string_characteristicEscort)
                            && wifi_ssid_string_characteristicEscort != null) {
                        //connected
                        characteristicsToReadEscort.add(wifi_ssid_string_characteristicEscort);
                        requestCharacteristicsEscort(mBluetoothGatt, characteristicsToReadEscort);
                    }
                    // Notifications on the config characteristic are enabled on each config read,
                    // while the descriptor write below happens only until it first succeeds.
                    mBluetoothGatt.setCharacteristicNotification(wifi_config_string_characteristicEscort, true);
                    wifiDescriptorEscort = wifi_config_string_characteristicEscort.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID_Escort);
                    wifiDescriptorEscort.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // The spinning thread writes the Wi-Fi descriptor until accepted, then reads
                    // the cached SSID and sets up authorization, which in turn sends login
                    // credentials.
                    if (!success_wificonfig) {
                        Thread t1 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (!success_wificonfig) {
                                    if (mBluetoothGatt != null) {
                                        boolean success = mBluetoothGatt.writeDescriptor(wifiDescriptorEscort);
                                        if (success) {
                                            Log.d("wifidesc", "success");
                                            success_wificonfig = true;
                                            ReadWiFiSSIDChar();
                                            authorizationCharacteristic(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID_Escort);
                                        }
                                    }
                                }
                            }
                        });
                        t1.start();

                    }
                }
            }

            // Issues the next queued read from another thread; the entry is removed afterwards
            // unless the read status was 137.
            Thread t1 = new Thread(new Runnable() {
                public void run() {
                    if (mBluetoothGatt == null)
                        return;

                    if (characteristicsToReadEscort.size() > 0) {
                        requestCharacteristicsEscort(mBluetoothGatt, characteristicsToReadEscort);
                    }

                    if (characteristicsToReadEscort.size() > 0) {
                        requestCharacteristicsEscort(mBluetoothGatt, characteristicsToReadEscort);
                    }

                    if (status != 137) {
                        characteristicsToReadEscort.remove(characteristic);
                    }


                }
            });
            t1.start();
        }

        // Non-vendor devices send frames that start with '$' followed by a continuation packet;
        // vendor devices are handled in the else branch by length-based reassembly and then split
        // by readBLE.
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            if (BTData.isEscortDevice() == false) {

            // Rotates among three 32-byte buffers, so a buffer handed to a broadcast is not
            // written again until two more frames have completed.
            synchronized (txFrame) {
                byte[] value = characteristic.getValue();
                if (value == null || value.length == 0) {
                    return;
                }
                byte[] buffer = value.clone();

                switch (txFrameIndex) {
                    case 1:
                        txFrame = txFrame1;
                        break;
                    case 2:
                        txFrame = txFrame2;
                        break;
                    case 3:
                        txFrame = txFrame3;
                        break;
                    default:
                        break;
                }
                // A '$' packet starts a frame: up to 32 bytes are copied and txLen records how
                // many. Example: a 20-byte packet sets txLen 20, and the next packet fills
                // positions 20 to 31.
                if (buffer[0] == '$') {
                    int count = Math.min(buffer.length, txFrame.length);
                    for (int i = 0; i < count; i++) {
                        txFrame[i] = buffer[i];
                    }
                    txLen = count;
                } else {
                    // A continuation is ignored unless a frame was started; after appending, the
                    // whole 32-byte buffer (including stale tail bytes) is logged and broadcast
                    // and txLen returns to 0.
                    if (txLen != 0) {
                        for (int i = txLen; i < txFrame.length && i - txLen < buffer.length; i++) {
                            txFrame[i] = buffer[i - txLen];
                        }
                        //copy all bytes
                        txLen = 0;
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < txFrame.length; i++) {
                            sb.append(String.format("%02x ", txFrame[i]));
                        }
                        Logger.i(TAG, "CL: Received txMessage = " + sb);
                        broadcastUpdateWithActionData(ACTION_DATA_AVAILABLE, txFrame);
                        // Advances to the next buffer, wrapping from 3 back to 1.
                        txFrameIndex++;
                        if (txFrameIndex > 3) {
                            txFrameIndex = 1;
                        }
                    }
                }
            }


            } else {

                try {
                    // Vendor path: a null value is dropped; every other packet is logged, checked
                    // for the Wi-Fi notification marker, then either buffered or parsed.
                    bleBuffer = characteristic.getValue();
                    if (bleBuffer == null) {
                        return;
                    }
                    RadarAdapter.WriteMessageLog(bleBuffer, "UART Rx");
                    byteCount = bleBuffer.length;
                    Log.d(TAG, "onCharacteristicChanged " + characteristic.getUuid().toString());
                    // A first byte of 1 marks a Wi-Fi status change: the SSID read is queued and a
                    // thread retries the read request until the stack accepts it.
                    if (bleBuffer[0] == 1) {
                        fromCharChanged = true;
                        if (!characteristicsToReadEscort.contains(wifi_ssid_string_characteristicEscort)
                                && wifi_ssid_string_characteristicEscort != null) {
                            characteristicsToReadEscort.add(wifi_ssid_string_characteristicEscort);
                            Thread t = new Thread(new Runnable() {
                                public void run() {
                                    boolean exit = false;
                                    while (!exit) {
                                        if (mBluetoothGatt != null)
                                            exit = requestCharacteristicsEscort(gatt, characteristicsToReadEscort);
                                    }
                                }
                            });
                            t.start();
                        }
                    }
                    if (characteristic == authorization_status_characteristic) {
                        Logger.d(TAG, "onCharacteristicChanged authorization changed --" + Arrays.toString(bleBuffer));
                    } else if (characteristic == wifi_config_string_characteristicEscort) {
                        Logger.d(TAG, "onCharacteristicChanged :" + characteristic.getUuid() + "-->ss" + Arrays.toString(bleBuffer));
                    }


                    // Packets arriving within 25 ms of the previous chunk are treated as the
                    // continuation of the same message and only buffered.
                    if (isOver20Bytes && System.currentTimeMillis() - timeOfReadingOver20Bytes < 25) {
                        try {
                            outputStreamOver20Bytes.write(bleBuffer);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        timeOfReadingOver20Bytes = System.currentTimeMillis();
                        return;
                    }

                    // A gap of 25 ms or more ends the buffered message; it is parsed now, and the
                    // current packet is then judged on its own. Example: chunks at 0 ms and 10 ms
                    // are buffered, a packet at 60 ms flushes both to readBLE.
                    if (isOver20Bytes && System.currentTimeMillis() - timeOfReadingOver20Bytes >= 25) {

                        byte[] readByte = outputStreamOver20Bytes.toByteArray();

                        isOver20Bytes = false;

                        readBLE(readByte,readByte.length);

                    }
                    try {
                        // Second byte of 18 or more, or any packet of at least 18 bytes, starts a
                        // new buffered message. A one-byte packet makes bleBuffer[1] throw, the
                        // empty catch swallows it, and the packet falls through to readBLE.
                        if (bleBuffer[1] >= 18) {
                            isOver20Bytes = true;
                            outputStreamOver20Bytes = new ByteArrayOutputStream();

                            try {
                                Logger.d("BTMESSAGE","UART isOver20Bytes  >= 18");
                                outputStreamOver20Bytes.write(bleBuffer);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            timeOfReadingOver20Bytes = System.currentTimeMillis();
                            return;

                        } else if (bleBuffer[1] <= 18 && bleBuffer.length >= 18) {
                            Logger.d("BTMESSAGE","UART isOver20Bytes  <= 18");
                            isOver20Bytes = true;
                            outputStreamOver20Bytes = new ByteArrayOutputStream();
                            try {
                                outputStreamOver20Bytes.write(bleBuffer);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            timeOfReadingOver20Bytes = System.currentTimeMillis();
                            return;
                        }
                    } catch (Exception e) {

                    }

                    Logger.d("BTMESSAGE","UART readBLE");
                    // Short packets that start no buffered message are parsed directly.
                    readBLE(bleBuffer,byteCount);

                } catch (Exception ee) {
                   ee.printStackTrace();
                }

            }

        }


    };


    /**
     * txFrame points at whichever of the three buffers below is being filled; txFrameIndex picks
     * it and txLen is the byte count of a started frame, 0 when none is open.
     */
    private static byte[] txFrame = new byte[32];
    private static byte[] txFrame1 = new byte[32];
    private static byte[] txFrame2 = new byte[32];
    private static byte[] txFrame3 = new byte[32];
    private static int txFrameIndex = 1;
    private static int txLen = 0;

    /**
     * Reads the last queued characteristic, so the queue is served newest-first. Example: setUpBLE
     * queues serial then config, so config is read first. Returns false for a null client or empty
     * queue, else whether the stack accepted the read.
     */
    private static boolean requestCharacteristicsEscort(final BluetoothGatt gatt, List<BluetoothGattCharacteristic> toRead) {
        if (gatt == null || toRead.size() == 0) return false;
        return gatt.readCharacteristic(toRead.get(toRead.size() - 1));
    }

    /**
     * Splits bBytes into nB-byte chunks sent in order through sendData with the given type.
     */
    private static void SendDataInBlock(byte[] bBytes, int nB,
                                        int type)
    {
        // Ceiling division. Example for 45 bytes and nB 20: nTimes is 3, the loop sends 0 to 20
        // and 20 to 40, and the final call sends 40 to 45; for 40 bytes the final chunk is 20 to
        // 40.
        int nTimes = (bBytes.length + nB - 1) / nB;
        for (int i = 1; i < nTimes; i++) {
            byte[] tmpContents = Arrays.copyOfRange(bBytes, (i - 1) * nB, (i - 1) * nB + nB);
            sendData(tmpContents,type);
        }

        byte[] tmpContents = Arrays.copyOfRange(bBytes, (nTimes - 1) * nB, bBytes.length % nB == 0 ? bBytes.length : bBytes.length % nB + (nTimes - 1) * nB);
        sendData(tmpContents,type);
    }

    /**
     * Sends the SSID and then the passphrase to the device as 0-terminated byte strings in 20-byte
     * chunks; without a client it broadcasts a failure with an empty SSID instead.
     */
    public static void connectToWiFiNetwork(String ssid, String password) {
        try {
            if (mBluetoothGatt == null) {
                Intent intent = new Intent();
                intent.putExtra("SSID", "");
                intent.putExtra("success", false);
                intent.setAction(WiFiConnectActivity.WIFI_STATUS_CHANGE_RECEIVER_ACTION);
                CobraApplication.getAppContext().sendBroadcast(intent);
                return;
            }
            if (wifi_ssid_string_characteristicEscort != null) {
                int len = ssid.length();
                // Copies the first ssid.length() bytes of the platform-default encoding and
                // appends a 0 terminator.
                byte[] arr = new byte[len + 1];
                System.arraycopy(ssid.getBytes(), 0, arr, 0, len);
                arr[len] = 0x00;
                byte[] data = arr;
                SendDataInBlock(data,20,0);
            }
            try {
                // Waits two seconds between the SSID and passphrase writes.
                Thread.sleep(2000);
            } catch (Exception e) {

            }
            if (wifi_password_string_characteristicEscort != null) {
                int len = password.length();
                byte[] arr = new byte[len + 1];
                System.arraycopy(password.getBytes(), 0, arr, 0, len);
                arr[len] = 0x00;
                byte[] data = arr;
                SendDataInBlock(data,20,1);
            }
        } catch (Exception w) {
            w.printStackTrace();
        }
    }

    /**
     * Start of the current writechar retry window; 0 means no window is open.
     */
    static long firstwritetimelong=0;

    /**
     * Re-fetches the SSID characteristic from serviceEscort, so setUpBLE must have run, and
     * decodes its cached value rather than issuing a read. Returns null when the characteristic or
     * its value is missing.
     */
    public static String ReadWiFiSSIDChar() {
        wifi_ssid_string_characteristicEscort = serviceEscort.getCharacteristic(WIFI_INTRODUCER_CONFIG_SSID_UUID_Escort);
        String stringSSID=null;
        if (wifi_ssid_string_characteristicEscort == null) {
            Logger.e(TAG, "wifi_ssid_string_characteristic not found!");
        } else {
            Logger.d(TAG, "wifi_ssid_string_characteristic found!");
            byte[] readSSIDByte = wifi_ssid_string_characteristicEscort.getValue();
            if (readSSIDByte != null) {
                try {
                    // Decodes as UTF-8 and keeps only printable ASCII 0x20 to 0x7E, which also
                    // drops the 0 terminator the device appends.
                    stringSSID = new String(readSSIDByte, "UTF-8").replaceAll("[^\\x20-\\x7e]", "");
                    Logger.d(TAG, " SSID : " + stringSSID);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Logger.d(TAG, "exception read value : " + e.getMessage());
                }
            }
        }
        return stringSSID;
    }

    /**
     * Sleeps 200 ms before each chunk, then writes it to the characteristic chosen by type: 0
     * SSID, 1 passphrase, 2 username, 3 password. Any other type writes nothing and logs false.
     */
    public static void sendData(byte[] data, int type) {
        try {
            Thread.sleep(200);
        } catch (Exception e) {
        }
        if (Logger.isDebug()) {
            Logger.d(TAG, " packet sent: " + Arrays.toString(data));
        }
        boolean writeOk = false;
        switch (type) {
            case 0:
                writeOk = writechar(data,wifi_ssid_string_characteristicEscort);
                RadarAdapter.WriteMessageLog(data, "SSID");
                break;
            case 1:
                writeOk = writechar(data,wifi_password_string_characteristicEscort);
                RadarAdapter.WriteMessageLog(data, "WIFIPASSWORD");
                break;
            case 2:
                writeOk = writechar(data,authorization_username_characteristic);
                RadarAdapter.WriteMessageLog(data, "authorization_username");
                break;
            case 3:
                writeOk = writechar(data,authorization_password_characteristic);
                RadarAdapter.WriteMessageLog(data, "authorization_password");
                break;
        }

        Logger.d(TAG, type + " writeOk :" + writeOk);

    }

    /**
     * Writes data to the characteristic, retrying every 100 ms until the stack accepts it or 15 s
     * have passed since the first attempt. Example: a stack that keeps refusing gets about 150
     * retries before false is returned.
     */
    public static boolean writechar(byte[] data,BluetoothGattCharacteristic characteristic) {
        boolean TXSUCCESS = false;

        characteristic.setValue(data);
        TXSUCCESS = mBluetoothGatt.writeCharacteristic(characteristic);

        // Opens the timing window on the first attempt; the reset below gives each call its own 15
        // s.
        if (firstwritetimelong == 0) {
            firstwritetimelong=System.currentTimeMillis();
        }

        while(!TXSUCCESS && (System.currentTimeMillis() - firstwritetimelong) < WRITE_DELAY_WIFI) {
            try {
                Thread.sleep(100);
            } catch(Exception e){
                Logger.e(TAG, "writeEscortBLE sleep exception!!!!.");
            }
            Logger.d("WIFITIME", "time "+(System.currentTimeMillis() - firstwritetimelong));
            TXSUCCESS = mBluetoothGatt.writeCharacteristic(characteristic);
        }
        firstwritetimelong=0;
        return TXSUCCESS;
    }

    /**
     * Lets a bound client reach this service instance; getService() is package-private, so only
     * classes in this package can call it.
     */
    public class LocalBinder extends Binder {

        UartService getService() {
            return UartService.this;
        }
    }

    /**
     * Only logs; the GATT client is released by close(), which onUnbind calls.
     */
    @Override
    public void onDestroy() {
        Logger.d("onDestroy","UART Service");
    }
    /**
     * Splits a buffer into frames that each start with byte 245 (0xF5) and run to the next 245 or
     * to byteCount, posting each to RadarService's handler as message 2 with the frame length as
     * arg1. Bytes before the first 245 are skipped.
     */
    private void readBLE(byte[] bleBuffer,int byteCount){
        int beginIndex = 0;
        while (true) {
            if (beginIndex >= byteCount) break;
            if (((bleBuffer[beginIndex]) & 0xFF) == 245) break;
            beginIndex++;
        }

        // Stops when fewer than 3 bytes remain. Example for 8 bytes [0, 245, a, b, 245, c, d, e]:
        // frames [245, a, b] and [245, c, d, e] are posted.
        while (true) {
            if (beginIndex >= byteCount)  break;

            if (byteCount - beginIndex < 3) break;

            int endIndex = beginIndex + 1;
            while (true) {
                if (endIndex >= byteCount) break;
                if (((bleBuffer[endIndex]) & 0xFF) == 245) break;
                endIndex++;
            }
            int length = endIndex - beginIndex;
            byte[] b2 = new byte[length];
            for (int i = 0; i < b2.length; ++i) {
                b2[i] = bleBuffer[beginIndex];
                ++beginIndex;
            }
            if(b2[2]==(byte) 0x8B){
                System.out.println("dss");
            }
            Logger.d("BTMESSAGE","ACTION_DATA_AVAILABLE " + RadarService.getRadarService().getmHandler().hasMessages(2));
            // The handler receives the frame array itself as the message object.
            RadarService.getRadarService().getmHandler().obtainMessage(2, length, -1, b2).sendToTarget();
            beginIndex = endIndex;
        }
    }
    /**
     * Sends data under EXTRA_DATA on the in-process local broadcast bus.
     */
    private void broadcastUpdateWithActionData(final String action, byte[] data) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Only characteristics with TX_CHAR_UUID are logged as hex and broadcast; for any other
     * characteristic nothing is sent.
     */
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
            byte[] arr = characteristic.getValue();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < arr.length; i++) {
                sb.append(String.format("%02x ", arr[i]));
            }
            Logger.i(TAG, "CL: Received txMessage(b) = " + sb);
            intent.putExtra(EXTRA_DATA, characteristic.getValue());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.i(TAG,"CL: onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.i(TAG,"CL: onUnbind");
        // After using a given device, you should make sure that BluetoothGatt.close() is called
        // such that resources are cleaned up properly.  In this particular example, close() is
        // invoked when the UI is disconnected from the Service.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
   public boolean initialize() {
        // Must run before connect(), which refuses to proceed while mBluetoothAdapter is null.
        Logger.i(TAG,"CL: initialize()");
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Logger.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Logger.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The connection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public boolean connect(final String address) {
        // Does the work only when BTManager.connectflag is false, and sets that flag; when it is
        // already set, nothing happens and true is still returned. Success here means the attempt
        // was started, not that a link exists.
        Logger.i(TAG,"CL: connect()");
        Logger.w("BTEDiver", "25. Connecting to the device.");
        if (mBluetoothAdapter == null || address == null) {
            Logger.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            Logger.w("BTEDiver", "26. BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger.w(TAG, "Device not found.  Unable to connect.");
            Logger.w("BTEDiver", "26. Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        if(Logger.isDebug()) {
            Logger.d(TAG, "connect gatt call");
            Logger.e(TAG, "connect gatt call");
            Logger.d("Hashvalues","connect gatt call -->"+BTData.getBtDevice().getName()+"Connectflag"+BTManager.connectflag);
        }
        // Each real attempt records the address, starts BTManager's thread and increments
        // connectiontry, the counter the 133/257 retry path in onConnectionStateChange checks.
        if (BTManager.connectflag == false) {
            if(Logger.isDebug()) {
                Logger.d("Hashvalues","connect gatt call inside -->"+BTData.getBtDevice().getName());
            }

            prefManager = new SharedPreferenceManager(getApplicationContext());
            BTManager.saveaddress(device.getAddress());
            BTManager.startthread();
            BTManager.connectiontry++;
            PassData callback = new PassData() {
                @Override
                public void passDataToActivity(String someValue) {

                }

            };
            callback.passDataToActivity("BTChange");

            // Any earlier client is disconnected and closed first so only one GATT client stays
            // open.
            try {
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
            } catch (Exception ignored) {
            }
            // Set before the one-second pause so a second connect() call during it returns without
            // starting another attempt.
            BTManager.connectflag=true;

            Logger.d("BluetoothConnection", "Final Call" + device.getAddress() + device.getName());
            BTManager.setState(2);
            try {
                Thread.sleep(1000);
            } catch (Exception ignored) {
            }
            Logger.d("Bluetooth Connection", "Connection Call");
            // API 23 and later request the LE transport explicitly; autoConnect false asks for a
            // direct connection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mBluetoothGatt = device.connectGatt(getApplicationContext(), false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                mBluetoothGatt = device.connectGatt(getApplicationContext(), false, mGattCallback);
            }
            // Clears the stack's cached service list through the hidden refresh method, trying a
            // second time if the first call reports false.
            if (!refreshDeviceCache()) {
                refreshDeviceCache();
            }

            if (Logger.isDebug()) {
                Logger.d(TAG, "Trying to create a new connection.");
            }
            mBluetoothDeviceAddress = address;
            // Replaces the preference manager created above, now bound to the service context
            // instead of the application context.
            prefManager = new SharedPreferenceManager(this);
            mConnectionState = STATE_CONNECTING;
            Logger.w("BTEDiver", "27. Trying to create a new connection. STATE_CONNECTING");
        }
        return true;
    }

    /**
     * Calls the non-public BluetoothGatt.refresh() through reflection; any exception, including a
     * null client, is logged and reported as false.
     */
    public boolean refreshDeviceCache() {
        try {
            BluetoothGatt localBluetoothGatt = mBluetoothGatt;
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh", new Class[0]);
            if (localMethod != null) {
                boolean bool = ((Boolean) localMethod.invoke(localBluetoothGatt, new Object[0])).booleanValue();
                return bool;
            }
        } catch (Exception localException) {
            Logger.e(TAG, "An exception occured while refreshing device");
        }
        return false;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        Logger.i(TAG,"CL: disconnect()");
        // The radar alert display is told to finish even when there is no connection to drop.
        Intent radarAlarmIntent = new Intent(ConstantCodes.CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name());
        LocalBroadcastManager.getInstance((CobraApplication)CobraApplication.getAppContext()).sendBroadcast(radarAlarmIntent);
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logger.w(TAG, "BluetoothAdapter not initialized");

            return;
        }
        // The client is disconnected and closed but the static reference is kept, so code that
        // checks mBluetoothGatt for null still sees a non-null client.
        try {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        } catch (Exception e){
           e.printStackTrace();
        }
        // Stored Wi-Fi state is cleared because it described the device being dropped.
        prefManager.setString("connected_wifi_network_ssid", "");
        prefManager.setBoolean("is_connected_to_wifi_network", false);

        if (mBluetoothGatt != null) {
            Logger.e(TAG, "Disconnected : GATT queue flushed");
            try {
                mBluetoothGatt.abortReliableWrite();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        Logger.w("BTEDiver", "141. STATE_DISCONNECTED inside UartService:disconnect");
        // Leaving STATE_SERVICES_DISCOVERED and closing the gate makes waiting write loops give
        // up.
        mConnectionState = STATE_DISCONNECTED;
        canWrite.set(false);
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public void close() {
        // Releases the client and nulls the reference, which stops the read chain and descriptor
        // retry threads that check for null; onUnbind calls this.
        Logger.i(TAG, "CL: close()");
        if (mBluetoothGatt == null) {
            return;
        }
        Logger.w(TAG, "mBluetoothGatt closed");
        mBluetoothDeviceAddress = null;
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        Logger.w("BTEDiver", "140. STATE_DISCONNECTED inside UartService:close");
        mConnectionState = STATE_DISCONNECTED;
    }



    /**
     * For the non-vendor device: enables notifications on TX_CHAR_UUID and writes the CCCD so
     * frames arrive in onCharacteristicChanged; missing service or characteristic leads to a
     * DEVICE_DOES_NOT_SUPPORT_UART broadcast.
     */
    public void enableTXNotificationCobra() {
        if (mBluetoothGatt == null) {
            showMessage("mBluetoothGatt not found!");
            return;
        }
        BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);

        if (RxService == null) {
            showMessage("enableTXNotification Rx service not found!!");
            Logger.w("BLEDiver", "92. RX_SERVICE_UUID service not found!!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(TX_CHAR_UUID);
        if (TxChar == null) {
            showMessage("Tx charateristic not found!");
            Logger.w("BLEDiver", "93. TX_CHAR_UUID characteristic not found!!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        // setCharacteristicNotification only routes notifications locally; the CCCD write below is
        // what asks the device to send them.
        mBluetoothGatt.setCharacteristicNotification(TxChar, true);


        BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCCD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);

    }

    /**
     * For vendor devices: waits one second, then runs setUpBLE and, if that fails, once more; two
     * failures broadcast DEVICE_DOES_NOT_SUPPORT_UART.
     */
    public void enableTXNotificationEscort() {
        if(mBluetoothGatt !=null){
           List<BluetoothGattService> serviceList =  mBluetoothGatt.getServices();
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(!(setUpBLE(mBluetoothGatt))) {
            if (!(setUpBLE(mBluetoothGatt))) {
                Log.d("Service", "Service Not discovered");
                broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            }
        }


    }

    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getServices();
    }

    private void showMessage(String msg) {
        Logger.e(TAG, msg);
    }
    /**
     * Reports a disconnect, resets the retry counter so the next connect has three attempts, then
     * drops the link.
     */
    void reconnectuart(){
        mConnectionState=STATE_DISCONNECTED;
        broadcastUpdate(ACTION_GATT_DISCONNECTED);
        BTManager.connectiontry = 0;
        disconnect();
    }

    /**
     * Locates the vendor service and characteristics, prepares the RX notification descriptor and
     * starts the read chain. Returns false if the service, TX or RX characteristic, RX descriptor,
     * device information service or serial number characteristic is missing; Wi-Fi characteristics
     * are optional.
     */
    private boolean setUpBLE(BluetoothGatt gatt) {
        Log.d("setUpBLE", "setUpBLE");
        if (gatt == null) {
            Log.e(TAG, "lost connection");
            return false;
        }

        // A fresh queue discards reads left over from an earlier setup.
        characteristicsToReadEscort = new ArrayList<>();

        // Tries SERVICE_UUID_Escort first and SERVICE_UUID_COBRA second, then records the one
        // found as the service all later vendor writes use.
        serviceEscort = gatt.getService(SERVICE_UUID_Escort);
        if(serviceEscort==null) {
           serviceEscort =  gatt.getService(SERVICE_UUID_COBRA);
        }
        if (serviceEscort == null) {
            Log.e(TAG, "service not found!");
            return false;
        }
        else{
            setSERVICE_UUID_Escort(serviceEscort.getUuid());
        }

        tx_characteristicEscort = serviceEscort.getCharacteristic(TX_CHARACTERISTIC_UUID_Escort);
        if (tx_characteristicEscort == null) {
            Log.e(TAG, "tx_characteristic not found!");
            return false;
        }

        rx_characteristicEscort = serviceEscort.getCharacteristic(RX_CHARACTERISTIC_UUID_Escort);
        if(rx_characteristicEscort == null)
        {
            Log.e(TAG, "rx_characteristic not found!");
            return false;
        }

        CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID_Escort = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        gatt.setCharacteristicNotification(rx_characteristicEscort, true);
        readDescriptorEscort = rx_characteristicEscort.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID_Escort);
        if(readDescriptorEscort == null)
        {
            Log.e(TAG, "readDescriptor not found!");
            return false;
        }

        // Only the value is set here; the descriptor is written after the serial number read
        // completes in onCharacteristicRead.
        readDescriptorEscort.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

        device_information_serviceEscort = gatt.getService(GATT_DEVICE_INFORMATION_SERVICE_UUID_Escort);
        if(device_information_serviceEscort == null)
        {
            Log.e(TAG, "device_information_service not found!");
            return false;
        }
        serial_number_string_characteristicEscort = device_information_serviceEscort.getCharacteristic(GATT_SERIAL_NUMBER_STRING_CHARACTERISTIC_UUID_Escort);
        if(serial_number_string_characteristicEscort == null)
        {
            Log.e(TAG, "serial_number_string_characteristic not found!");
            return false;
        }
        else if(!characteristicsToReadEscort.contains(serial_number_string_characteristicEscort))
            characteristicsToReadEscort.add(serial_number_string_characteristicEscort);

        wifi_ssid_string_characteristicEscort = serviceEscort.getCharacteristic(WIFI_INTRODUCER_CONFIG_SSID_UUID_Escort);
        if(wifi_ssid_string_characteristicEscort == null)
        {
            Log.e(TAG, "wifi_ssid_string_characteristic not found!");
        }

        wifi_password_string_characteristicEscort = serviceEscort.getCharacteristic(WIFI_INTRODUCER_CONFIG_PASSPHRASE_UUID_Escort);

        if(wifi_password_string_characteristicEscort == null)
        {
            Log.e(TAG, "wifi_password_string_characteristic not found!");
        }

        // The Wi-Fi config characteristic is queued last, so requestCharacteristicsEscort reads it
        // before the serial number.
        wifi_config_string_characteristicEscort = serviceEscort.getCharacteristic(WIFI_INTRODUCER_CONFIG_SERVICE_UUID_Escort);
        if(wifi_config_string_characteristicEscort == null)
        {
            isWifiCharAvailableEscort = false;
            Log.e(TAG, "wifi_config_string_characteristic not found!");
        }
        else if(!characteristicsToReadEscort.contains(wifi_config_string_characteristicEscort))
        {
            characteristicsToReadEscort.add(wifi_config_string_characteristicEscort);
            isWifiCharAvailableEscort = true;
        }

        // The return value of this first read request is ignored; setup reports success once the
        // lookups pass.
        requestCharacteristicsEscort(gatt, characteristicsToReadEscort);
        return true;
    }
    /**
     * The parameter shadows the field of the same name. Looks up the three authorization
     * characteristics, queues the status read and, when status exists, enables its notifications
     * and then sends stored login credentials.
     */
    private void authorizationCharacteristic(UUID  CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID_Escort ) {

        authorization_username_characteristic = serviceEscort.getCharacteristic(AUTHORIZATION_USERNAME_UUID_Escort);
        if (authorization_username_characteristic == null){
            Log.e(TAG, "authorization_username_characteristic not found!");
        }


        authorization_password_characteristic = serviceEscort.getCharacteristic(AUTHORIZATION_PASSWORD_UUID_Escort);
        if(authorization_password_characteristic == null){
            Log.e(TAG, "authorization_password_characteristic not found!");
        }

        authorization_status_characteristic = serviceEscort.getCharacteristic(AUTHORIZATION_STATUS_UUID_Escort);
        if (authorization_status_characteristic == null) {
            isAuthorizationAvailableEscort = false;
            Log.e(TAG, "authorization_status_characteristic not found!");
        } else {
            // The status characteristic is queued but no read is requested here; it is read when
            // the chain or writeLoginCredential next issues a read.
            if (!characteristicsToReadEscort.contains(authorization_status_characteristic))
                characteristicsToReadEscort.add(authorization_status_characteristic);

            isAuthorizationAvailableEscort = true;
        }

        if (isAuthorizationAvailableEscort) {

           mBluetoothGatt.setCharacteristicNotification(authorization_status_characteristic, true);


            authDescriptorEscort = authorization_status_characteristic.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID_Escort);

            authDescriptorEscort.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                // Retries the descriptor write until accepted; on acceptance the credentials are
                // written once on this same thread and the loop ends.
                Thread t2 = new Thread(new Runnable() {
                    public void run() {
                        boolean exit = false;
                        while (!exit) {
                            if (mBluetoothGatt != null)
                                exit = mBluetoothGatt.writeDescriptor(authDescriptorEscort);
                            if (exit) {
                                writeLoginCredential(PersistentStoreHelper.getSubmittedEmail(), PersistentStoreHelper.getLoginSubmittedPassword());
                            } // trying to write descriptor
                        }
                    }
                });

                t2.start();
            }
    }

    /**
     * Sends a 0-terminated UTF-8 username (type 2), waits 4 s, sends the 0-terminated password
     * (type 3), waits 1 s, then queues and requests a read of the authorization status. Any
     * exception ends the sequence and is only logged in debug builds.
     */
    public  void writeLoginCredential(String userName, String password) {
        try {
            if (mBluetoothGatt == null)
            {
                Logger.d(TAG,"gatt null");
                return;
            }
            if (authorization_username_characteristic == null) {
                Log.e(TAG, "username characteristic fail!");
            } else {

                String username = userName + "\0";
                final byte[] dataUser = username.getBytes("UTF-8");

               if (Logger.isDebug()) {
                    Logger.d(UartService.TAG, "USERNAME : " + username);
                }
                // Chunked into 20-byte writes; each chunk goes through writechar's 15 s retry
                // window.
                SendDataInBlock(dataUser,20,2);
            }
            try {
                Thread.sleep(4000);
            } catch (Exception e) {
                Logger.d(TAG,"writeLoginCredential exception");
            }

            if (authorization_password_characteristic == null) {
                Log.e(TAG, "password characteristic fail!");
            } else {
                String passwordToken = password + "\0";
                final byte[] dataPassword = passwordToken.getBytes("UTF-8");
                Logger.d(TAG, "passwordToken : <hidden>");
                SendDataInBlock(dataPassword,20,3);
            }
           Thread.sleep(1000);

        if(mBluetoothGatt!=null) {
                // The status read runs on its own thread; its result returns through
                // onCharacteristicRead.
                Thread t2 = new Thread(new Runnable() {
                    public void run() {
                        if (authorization_status_characteristic != null){
                            characteristicsToReadEscort.add(authorization_status_characteristic);
                            requestCharacteristicsEscort(mBluetoothGatt, characteristicsToReadEscort);
                    }
                    }
                });
                t2.start();
            }

        } catch (Exception e) {
           if(Logger.isDebug()){
               Logger.d(TAG,"write login credential "+e.getMessage());
           }
        }
    }

    /**
     * Sends two frames to the RX_SERVICE_UUID service, each after the previous write was
     * acknowledged. Does nothing unless the link is in STATE_SERVICES_DISCOVERED; synchronized so
     * only one caller interleaves writes at a time.
     */
    public synchronized void writeRXCharacteristic(byte[] value,byte[] value1) {
        if (mBluetoothGatt != null) {
            BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
            if (RxService == null) {
                showMessage("writeRXCharacteristic Rx service not found!");
                Logger.w("BLEDiver", "90. RX_SERVICE_UUID service not found!!");
                return;
            }
            if (mConnectionState == STATE_SERVICES_DISCOVERED) {
                // Polls every 50 ms for the gate; returns if the link drops while waiting.
                while (canWrite.get() == false) {
                    try {
                        Thread.sleep(50);
                        if (mConnectionState == STATE_DISCONNECTED) {
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                }
                checkFrame=value;
                // Closing the gate before writing means the next wait ends only when
                // onCharacteristicWrite reports success.
                canWrite.set(false);
                BluetoothGattCharacteristic TxChar = makeCharacteristic(value, RxService);
                mBluetoothGatt.writeCharacteristic(TxChar);

                while (canWrite.get() == false) {
                    try {
                        Thread.sleep(50);
                        if (mConnectionState == STATE_DISCONNECTED) {
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                }

                // Checked again because the link may have changed state during the wait.
                if (mConnectionState == STATE_SERVICES_DISCOVERED) {
                checkFrame=value1;
                    BluetoothGattCharacteristic TxChar1 = makeCharacteristic(value1, RxService);
                    canWrite.set(false);
                    mBluetoothGatt.writeCharacteristic(TxChar1);
                }
            }
        }

    }

    /**
     * Sends one frame to the non-vendor or vendor service depending on BTData.isEscortDevice.
     * Frames up to 16 bytes go in one write; longer frames are cut into up to three 16-byte blocks
     * sent in order.
     */
    public  synchronized void writeRXCharacteristic(byte[] value) {
        if (mBluetoothGatt != null) {
            BluetoothGattService RxService = null;

            if(BTData.isEscortDevice() == false)
            {
                RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
            }
            else
            {
                RxService = mBluetoothGatt.getService(getSERVICE_UUID_Escort());
            }

            if (RxService == null) {
                showMessage("writeRXCharacteristic Rx service not found!");
                Logger.w("BLEDiver", "90. RX_SERVICE_UUID service not found!!");
                return;
            }
            // Runs only while the link is STATE_CONNECTED, that is before the MTU step completes,
            // and exits once the state moves on; it does not wait for the gate in
            // STATE_SERVICES_DISCOVERED.
            while (canWrite.get() == false && mConnectionState==STATE_CONNECTED){
                RadarAdapter.WriteMessageLog(null, "UART Not Ready for write, Wait!!!");
                if(mConnectionState == STATE_SERVICES_DISCOVERED) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    canWrite.set(false);
                }
            }
            try {
                   if (mConnectionState == STATE_SERVICES_DISCOVERED) {
                        // Example: a 12-byte frame takes this branch and is written once, or
                        // queued on the executor when isEscortflag is set.
                        if (value.length <= 16) {
                            BluetoothGattCharacteristic TxChar = makeCharacteristic(value, RxService);
                            checkFrame = value;
                           // The executor is single-threaded, so queued vendor writes run one
                           // after another in submission order.
                           if(isIsEscortflag()){
                                if(executor == null)
                                    executor = Executors.newSingleThreadExecutor();
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        writeEscortBLE(value);
                                    }
                                });
                            }
                            else {
                                // A refused write is retried once immediately; the result of the
                                // retry is not checked.
                                try {
                                    if (!mBluetoothGatt.writeCharacteristic(TxChar)) {
                                        mBluetoothGatt.writeCharacteristic(TxChar);
                                    }
                                } catch (Exception e) {
                                    Logger.e(TAG, e.toString());
                                }

                            }
                        } else {
                            // Example for a 40-byte frame: bytes 0 to 15, 16 to 31, and 32 to 39
                            // followed by eight zero bytes; bytes from index 48 on are not sent.
                            Log.d("OVER 16 BYTES", "OVER 16 BYTES");
                            final byte byteArray1[] = new byte[16];
                            final byte byteArray2[] = new byte[16];
                            final byte byteArray3[] = new byte[16];
                            for (int i = 0; i < value.length; ++i) {
                                if (i < 16) {
                                    byteArray1[i] = value[i];
                                } else if (i > 15 && i < 32) {
                                    byteArray2[i - 16] = value[i];
                                } else if (i > 31 && i < 48) {
                                    byteArray3[i - 32] = value[i];
                                }
                            }
                            if (mConnectionState == STATE_SERVICES_DISCOVERED) {
                                BluetoothGattCharacteristic TxChar1 = makeCharacteristic(byteArray1, RxService);
                                checkFrame = byteArray1;
                               if(isIsEscortflag())
                                {
                                    if(executor ==null) {
                                        executor = Executors.newSingleThreadExecutor();
                                    }
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            writeEscortBLE(value);
                                        }
                                    });
                                }
                                else {
                                    try{
                                        if (isIsEscortflag()) {
                                            Thread.sleep(100);
                                        }

                                        canWrite.set(false);
                                        if (!mBluetoothGatt.writeCharacteristic(TxChar1))
                                            mBluetoothGatt.writeCharacteristic(TxChar1);
                                       }catch (Exception e){
                                        Logger.e(TAG,e.toString());
                                    }
                                }

                                // Waits for the first block's acknowledgement; leaves early if the
                                // link leaves STATE_SERVICES_DISCOVERED.
                                while (canWrite.get() == false) {
                                    if(mConnectionState == STATE_SERVICES_DISCOVERED) {
                                        try {
                                            Thread.sleep(50);
                                        } catch (InterruptedException e) {

                                            e.printStackTrace();
                                        }
                                    }
                                    else {
                                        break;
                                    }
                                }

                            if (canWrite.get() == true && mConnectionState == STATE_SERVICES_DISCOVERED){
                                canWrite.set(false);
                                checkFrame = byteArray2;
                                BluetoothGattCharacteristic TxChar2 = makeCharacteristic(byteArray2, RxService);

                                    mBluetoothGatt.writeCharacteristic(TxChar2);
                                    // The third block follows the second after 30 ms without
                                    // waiting for the second's acknowledgement.
                                    if (value.length > 31) {
                                        Thread.sleep(30);
                                        BluetoothGattCharacteristic TxChar3 = makeCharacteristic(byteArray3, RxService);
                                        mBluetoothGatt.writeCharacteristic(TxChar3);
                                        checkFrame = byteArray3;
                                        Log.d("buffer3", Arrays.toString(byteArray3));
                                    }

                                } else {
                                    // If the wait ended without the gate or with the link gone,
                                    // later blocks are skipped and the gate is reopened so other
                                    // writers are not left waiting.
                                    canWrite.set(true);
                                }
                            }
                        }

                    }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Created lazily by writeRXCharacteristic as a single-thread executor for vendor writes.
     */
    Executor executor = null;
    /**
     * Writes one frame to the current service's write characteristic, retrying once after 100 ms
     * if refused. A refused retry or any exception reopens the gate; an accepted write leaves it
     * closed until onCharacteristicWrite.
     */
    public synchronized void writeEscortBLE(byte[] value){
        try {
            BluetoothGattService RxService = null;
            if(BTData.isEscortDevice() == false)
            {
                RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
            }
            else
            {
                RxService = mBluetoothGatt.getService(getSERVICE_UUID_Escort());
            }
            BluetoothGattCharacteristic TxChar = makeCharacteristic(value, RxService);
            // Copies the outgoing value into checkFrame, so checkFrame must already hold an array
            // at least as long as the value; otherwise the copy throws and the catch below reopens
            // the gate.
            System.arraycopy(TxChar.getValue(),0,checkFrame,0,TxChar.getValue().length);
            canWrite.set(false);
            boolean isSuccess = mBluetoothGatt.writeCharacteristic(TxChar);
            if(!isSuccess)
            {
                try{
                    Thread.sleep(100);
                } catch(Exception e){
                    Logger.e(TAG, "writeEscortBLE sleep exception!!!!.");
                }
                isSuccess = mBluetoothGatt.writeCharacteristic(TxChar);
            }
            if(isSuccess)
            RadarAdapter.WriteMessageLog(TxChar.getValue(), "UART Write Tx");
            else {
                RadarAdapter.WriteMessageLog(checkFrame, "FAILED TO WRITE CHARACTERISTIC");
                canWrite.set(true);
            }

        }catch (Exception e){
            canWrite.set(true);
            e.printStackTrace();
        }

    }
    /**
     * Returns the write characteristic of RxService filled with value: RX_CHAR_UUID for non-vendor
     * devices, TX_CHARACTERISTIC_UUID_Escort for vendor ones. A missing characteristic broadcasts
     * DEVICE_DOES_NOT_SUPPORT_UART and yields null.
     */
    private BluetoothGattCharacteristic makeCharacteristic(byte[] value, BluetoothGattService RxService) {

        BluetoothGattCharacteristic TxChar = null;
        if(BTData.isEscortDevice() == false) {
            TxChar = RxService.getCharacteristic(RX_CHAR_UUID);
        }
        else
        {
            TxChar = RxService.getCharacteristic(TX_CHARACTERISTIC_UUID_Escort);
        }

        if (TxChar == null) {
            showMessage("Rx charateristic not found!");
            Logger.w("BLEDiver", "91. RX_CHAR_UUID characteristic not found!!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return null;
        }

        // Vendor writes use WRITE_TYPE_DEFAULT, a write with response, so onCharacteristicWrite
        // reports each one and reopens the gate.
        if (BTData.isEscortDevice()) {
            TxChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
        boolean success = TxChar.setValue(value);
        if(!success)
        {
            System.out.print("hello");
        }
        return TxChar;
    }
}
