/*
 * Shows Bluetooth devices in two lists, bonded ones and other eligible ones, and lets the user
 * pick one to connect to or pair with. setDeviceListNew rebuilds both lists from
 * BluetoothDeviceManager's bonded and eligible sets, and marks the device held in BTData with the
 * current BTManager state. The rebuild runs on create, on resume, on the relevant local broadcasts
 * and on observer callbacks. A row click either switches the stored target among bonded devices or
 * starts bonding through pairDevice. The activity also hosts the slide menu, and a back-key dialog
 * that sends handler messages to quit the app or move it to the background.
 */
package com.dorneRa.screens;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.avacata.helpers.AppHelper;
import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.DeviceAdapter;
import com.dorneRa.Helper.Devicemodel;
import com.dorneRa.Helper.PassData;
import com.dorneRa.Helper.RuntimePermissionHelper;
import com.dorneRa.Helper.TaskCompleteListener;
import com.dorneRa.Helper.TaskCompleteObserver;
import com.dorneRa.R;
import com.dorneRa.alertDisplayManager.NotificationsManager;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.custom.CustomTextviewRobotoMedium;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.Preferences;
import com.dorneRa.utils.BluetoothDeviceManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("deprecation")
public class DeviceListActivity extends AppCompatActivity implements SlideMenuInterface.OnSlideMenuItemClickListener, PassData, TaskCompleteObserver {

    /**
     * Type codes stored in each Devicemodel: 0 marks a row of the paired list and 1 a row of the
     * other-devices list.
     */
    private static final int PAIRED_DEVICE = 0;
    private static final int OTHER_DEVICE = 1;
    private static final String TAG = "DeviceListActivity";
    /**
     * The application instance is taken when the activity is constructed; it is the context for
     * registering local broadcasts and the target of exit handling.
     */
    private final CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();
    /**
     * Static, so the adapter is shared by all instances; setDeviceListNew fetches it if it is
     * still null.
     */
    private static BluetoothAdapter mBtAdapter;
    /**
     * Message 1 (Quit in the back-key dialog) exits the application and closes this screen.
     * Message 2 (Background) resets the battery watchdog and brings the home screen to the front.
     * Other codes are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Logger.i(TAG, "CL: handleMessage = " + msg.what);
            // if app exit is requested
            switch (msg.what) {
                case 1: {
                    Logger.d(TAG, "Exiting the application");
                    mainApp.exitFromApplication();
                    DeviceListActivity.this.finish();
                    break;
                }
                case 2: {
                    if (Logger.isDebug()) {
                        Logger.d(TAG, "App going to background");
                    }
                    CobraLocationManager.getInstance().resetConserveBatteryWatchdog();
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    // NEW_TASK lets the launcher start as its own task.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * These views and adapters are static, so they refer to the most recently created instance;
     * both list builders write rows into the two adapters.
     */
    static ProgressBar Progress;
    static ListView pairedListView;
    static ListView OtherListView;
    private static DeviceAdapter pairedlistAdapter;
    private static DeviceAdapter otherDevicelistAdapter;

    private ArrayAdapter<String> mPairedDevicesArrayAdapter;

    public ArrayAdapter<String> mOtherDevicesArrayAdapter;

    /**
     * Set to the BluetoothDeviceManager in onCreate and registered as an observer there; onDestroy
     * removes the observer again, so it must already be set by then.
     */
    private TaskCompleteListener mTaskListner;

    ArrayList<Devicemodel> devicedataModels;

    /**
     * Backing lists handed to the two DeviceAdapters in onCreate.
     */
    ArrayList<Devicemodel> paireddataModels;
    ArrayList<Devicemodel> otherDevicedataModels;
    ListView ConnectedListView;

    /**
     * Both list views share this listener, so the clicked row may come from either list.
     */
    private AdapterView.OnItemClickListener mDeviceClickListenerNew = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            try {
                Devicemodel device = (Devicemodel) av.getAdapter().getItem(arg2);
                // The click only acts if BTManager is in neither state 2 nor 3, if no BTData
                // device exists, or if the clicked device differs from it; tapping the active
                // device again in state 2 or 3 does nothing.
                if ((BTManager.getState() != 3 && BTManager.getState() != 2) || BTData.getBtDevice() == null || !BTData.getBtDevice().getAddress().equals(device.getBtdevice().getAddress())) {
                    BTManager.resetreconnection(true);
                    Set<BluetoothDevice> bondedDeviceslist = BluetoothDeviceManager.getDefaultManager().getBondedDevices();
                    // The previous BTData device is updated with 0 and false before the clicked
                    // bonded device is added and updated in the manager's map.
                    BluetoothDeviceManager.getDefaultManager().updateHashmapValues(BTData.getBtDevice(), 0, false);
                    if (bondedDeviceslist.contains(device.getBtdevice())) {
                        BluetoothDeviceManager.getDefaultManager().addHashmapValues(device.getBtdevice(), 0);
                        BluetoothDeviceManager.getDefaultManager().updateHashmapValues(device.getBtdevice());
                    } else {
                        // An unbonded device is only paired when no pairing is in progress.
                        // pairDevice sets the pairing device and clears it only on failure, so
                        // further clicks on unbonded devices do nothing while one is pending.
                        // State 5 and the new BTData device are set before bonding starts.
                        if (BTData.getPairingDevice() == null) {
                            BTData.setBtDevice(device.getBtdevice());
                            BTManager.setState(5);
                            DeviceListActivity.this.pairDevice(device.getBtdevice());
                        }
                    }
                    // Rebuilds both lists so the rows show the new state.
                    setDeviceListNew();
                }
            } catch (Exception E) {
                E.printStackTrace();
            }
        }
    };

    private LeftSlideMenu leftSlideMenu = null;
    /**
     * Receives in-app broadcasts registered in onCreate. APP_EXIT closes the screen. Of the
     * connection-related actions, only connect, disconnect, state change and device-info update
     * rebuild the lists; volume, mixed-info and settings actions set the flag but cause no
     * refresh.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent incomingIntent) {
            // Get the Intent action
            final String action = incomingIntent.getAction();
            Logger.i(TAG, "new action received:" + action);
            boolean bRadarConnectionAction = false;
            if (ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name().equals(action) || ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name().equals(action) || ConstantCodes.CobraInternalMessages.VOLUME_LEVEL_CHANGE.name().equals(action) || ConstantCodes.CobraInternalMessages.MIXED_INFO_CHANGED.name().equals(action) || ConstantCodes.CobraInternalMessages.BT_STATE_CHANGE.name().equals(action) || ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name().equals(action) || ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name().equals(action)) {
                bRadarConnectionAction = true;
            } else if (ConstantCodes.CobraInternalMessages.APP_EXIT.name().equals(action)) {
                DeviceListActivity.this.finish();
            } else if (ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name().equals(action)) {
                final boolean isMapAvailable = CobraApplication.sharedInstance().isMapAvailable.get();
            }

            if (bRadarConnectionAction) {
                if (ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name().equals(action) ||
                        ConstantCodes.CobraInternalMessages.BT_STATE_CHANGE.name().equals(action)||
                        ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name().equals(action) ||
                        ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name().equals(action)) {
                    // need to clear whatever was present before.
                    setDeviceListNew();
                }
            }
        }
    };




    /**
     * Sizes a ListView to show every row without scrolling. Each row is measured with the list's
     * width and an unspecified height, and the heights are summed, plus one divider per row. For
     * example, three rows of 40 px with a 2 px divider give 120 + 2 × 3 = 126 px. Returns without
     * change when the list has no adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        if (mAdapter == null) return;
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View view = null;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // The previous row view is passed back in as convertView, so the adapter may reuse it.
            view = mAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (mAdapter.getCount()));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Rebuilds the paired list from the bonded set, then hands the other-devices list to
     * setOtherDeviceListNew. A bonded device matching BTData's device carries the current
     * BTManager state, and every other row carries 0. Any exception is printed, which can leave
     * the lists partly filled.
     */
    public void setDeviceListNew() {
        try {
            List<BluetoothDevice> eligibleDeviceslist = BluetoothDeviceManager.getDefaultManager().getEligibleDevices();
            Logger.d("eligibleDevices", "eligibleDevices" + eligibleDeviceslist.size());
            // Fetches the adapter when it is still null; onCreate also sets it.
            if (mBtAdapter == null) {
                mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            if (pairedlistAdapter != null) {
                pairedlistAdapter.clear();
            }

            List<BluetoothDevice> pairedArraylistdevice = new ArrayList<BluetoothDevice>();
            Set<BluetoothDevice> bondedDeviceslist = BluetoothDeviceManager.getDefaultManager().getBondedDevices();

            // The list was just created empty, so this branch always runs and the list becomes a
            // copy of the bonded set.
            if (pairedArraylistdevice.size() == 0) {
                pairedArraylistdevice = new ArrayList<BluetoothDevice>(bondedDeviceslist);
            }
            if (pairedArraylistdevice.size() > 0) {
                for (BluetoothDevice bluetoothDevice : pairedArraylistdevice) {
                    if(Logger.isDebug()) {
                        Logger.i(TAG, String.format("name: %s, addtess: %s, class: %x, major: %x, contents: %x", bluetoothDevice.getName(), bluetoothDevice.getAddress(), bluetoothDevice.getBluetoothClass().getDeviceClass(), bluetoothDevice.getBluetoothClass().getMajorDeviceClass(), bluetoothDevice.getBluetoothClass().describeContents()));
                    }
                    if (BTData.getBtDevice() != null && BTData.getBtDevice().getAddress().equals(bluetoothDevice.getAddress())) {

                        pairedlistAdapter.add(new Devicemodel(bluetoothDevice,
                                BTManager.getState(), PAIRED_DEVICE));
                    } else {
                        pairedlistAdapter.add(new Devicemodel(bluetoothDevice, 0, PAIRED_DEVICE));
                    }

                }
            }
            // The paired list is passed on, and the callee may append to it.
            setOtherDeviceListNew(pairedArraylistdevice, eligibleDeviceslist);


        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * Fills the other-devices list with eligible devices not in the bonded copy. A device matching
     * BTData's device goes to the paired list when BTManager is in state 3, and otherwise to the
     * other list with the current state; the rest get state 0. Example: eligible {A, B}, bonded
     * {B}, with BTData device A in state 3, gives paired rows B then A and an empty other list.
     */
    public void setOtherDeviceListNew(List<BluetoothDevice> pairedArraylistdevice, List<BluetoothDevice> eligibleDeviceslist) {
        try {
            // Filter out devices which are paired such that they do not appear on other devices list.

            List<BluetoothDevice> otherArraylistdevice = new ArrayList<BluetoothDevice>();
            if (otherDevicelistAdapter != null) {
                otherDevicelistAdapter.clear();
            }
            for (int i = 0; i < eligibleDeviceslist.size(); i++) {
                if (!pairedArraylistdevice.contains(eligibleDeviceslist.get(i))) {
                    otherArraylistdevice.add(eligibleDeviceslist.get(i));
                }
            }
            // When any device is bonded, the unbonded eligible devices are appended to the
            // caller's list, so after this call it holds both groups.
            if (BluetoothDeviceManager.getDefaultManager().getBondedDevices().size() > 0) {
                for (int i = 0; i < otherArraylistdevice.size(); i++) {
                    if (!pairedArraylistdevice.contains(otherArraylistdevice.get(i))) {
                        pairedArraylistdevice.add(otherArraylistdevice.get(i));
                    }
                }
            }

            if (otherArraylistdevice.size() > 0) {
                for (BluetoothDevice bluetoothDevice : otherArraylistdevice) {
                    // This logs only in debug builds and only when the device reports a Bluetooth class.
                    if (Logger.isDebug() && bluetoothDevice.getBluetoothClass() != null) {
                        Logger.i(TAG, String.format("name: %s, addtess: %s, class: %x, major: %x, contents: %x", bluetoothDevice.getName(), bluetoothDevice.getAddress(), bluetoothDevice.getBluetoothClass().getDeviceClass(), bluetoothDevice.getBluetoothClass().getMajorDeviceClass(), bluetoothDevice.getBluetoothClass().describeContents()));
                    }

                    if (BTData.getBtDevice() != null && BTData.getBtDevice().getAddress().equals(bluetoothDevice.getAddress())) {
                        if (BTData.getBtDevice().getAddress().equals(bluetoothDevice.getAddress()) && BTManager.getState() == 3) {
                            pairedlistAdapter.add(new Devicemodel(bluetoothDevice,
                                    BTManager.getState(), PAIRED_DEVICE));
                        } else {
                            otherDevicelistAdapter.add(new Devicemodel(bluetoothDevice,
                                    BTManager.getState(), OTHER_DEVICE));
                        }
                    } else {
                        otherDevicelistAdapter.add(new Devicemodel(bluetoothDevice, 0, OTHER_DEVICE));

                    }
                }
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BluetoothDeviceManager.getDefaultManager().initscan(2);
        paireddataModels = new ArrayList<>();
        otherDevicedataModels = new ArrayList<>();

        setContentView(R.layout.bluetooth_device_list);

        // The filter lists the actions the receiver checks. Because it goes through
        // LocalBroadcastManager, only in-app broadcasts arrive; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_STATE_CHANGE.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.NEW_RADAR_SETTINGS_RCVD_VIA_BT.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.VOLUME_LEVEL_CHANGE.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.MIXED_INFO_CHANGED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.MAP_AVAILABILITY_UPDATED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
        LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, filter);
        // Set result CANCELED
        setResult(RESULT_CANCELED);


        mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.bluetooth_device_name);
        mOtherDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.bluetooth_device_name);

        pairedListView = (ListView) findViewById(R.id.paired_devices);

        // Both adapters must exist before setDeviceListNew runs, because it adds rows to them
        // without null checks.
        pairedlistAdapter = new DeviceAdapter(paireddataModels, getApplicationContext());

        pairedListView.setAdapter(pairedlistAdapter);

        pairedListView.setOnItemClickListener(mDeviceClickListenerNew);

        OtherListView = (ListView) findViewById(R.id.Other_devices);
        otherDevicelistAdapter = new DeviceAdapter(otherDevicedataModels, getApplicationContext());
        OtherListView.setAdapter(otherDevicelistAdapter);
        OtherListView.setOnItemClickListener(mDeviceClickListenerNew);


        try {
            // getDefaultAdapter returns null on hardware without Bluetooth; the resulting
            // exception shows the same turn-on toast as a disabled adapter.
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            if(!mBtAdapter.isEnabled()){
                AppHelper.showtoast(CobraApplication.getAppContext(),CobraApplication.getAppContext().getString(R.string.bt_need_to_turn));
            }
        } catch (Exception E) {
            AppHelper.showtoast(CobraApplication.getAppContext(),CobraApplication.getAppContext().getString(R.string.bt_need_to_turn));
        }


        // Registers for onDeviceFound and onConnectionCall; onDestroy removes the registration.
        mTaskListner=BluetoothDeviceManager.getDefaultManager();
        mTaskListner.registerObserver(this);
        setDeviceListNew();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbardevice);
        CustomTextviewRobotoMedium title=(CustomTextviewRobotoMedium) toolbar.findViewById(R.id.toolbar_title);
        ImageView back=(ImageView) toolbar.findViewById(R.id.toolbarBack);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        title.setText(getResources().getString(R.string.txtDevice));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        leftSlideMenu = (LeftSlideMenu) findViewById(R.id.btLeftSlideMenu);
        // The same 333 is passed again to show in onSlide.
        leftSlideMenu.init(this, R.menu.slidemain, this, 333);

        // Cancels the notification that the Background choice of the back-key dialog shows.
        NotificationsManager.cancelNotification(this);

        // Uses request code 2. No permission-result callback is overridden here, so the lists next
        // rebuild on resume or on a broadcast.
        if (!RuntimePermissionHelper.btPermissionCheck()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT,Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADMIN}, 2);
        }

    }


    @Override
    protected void onResume() {
        // super.onResume is inside the try, so an exception from it is printed too; the lists
        // rebuild on every resume.
        try{
        super.onResume();
        setDeviceListNew();
        } catch (Exception e){
           e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver first; removeObserver below needs mTaskListner, which onCreate
        // sets.
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
        System.gc();
        if (Progress!=null){
            Progress.setVisibility(View.GONE);
        }

        mTaskListner.removeObserver(this);
    }
    /**
     * Settings, map and about finish this screen before opening theirs. Alert history keeps this
     * screen open and clears the alert-state preferences. Get-direction only broadcasts
     * START_ADDRESS_SEARCH.
     */
    @Override
    public void onSlideMenuItemClick(int itemId) {
        Intent startActivity = new Intent();
        switch (itemId) {
            case R.id.item_settings:
                finish();
                startActivity.setClass(CobraApplication.getAppContext(), Preferences.class);
                        startActivity(startActivity);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_alert_history:

                startActivity.setClass(CobraApplication.getAppContext(), AlertHistory.class);

                startActivity(startActivity);
                Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_map:
                finish();
                startActivity.setClass(CobraApplication.getAppContext(), MapViewActivity.class);

                startActivity(startActivity);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            case R.id.item_get_direction:
                Intent address_book_intent = new Intent(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name());
                LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(address_book_intent);
                break;
            case R.id.item_about:
                finish();
                startActivity.setClass(CobraApplication.getAppContext(), AboutActivity.class);
                startActivity(startActivity);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            // Logout clears the stored login data and the FirstBootup flags, then opens the intro
            // screen with the task cleared, so Back cannot return here.
            case R.id.item_logout:
                PersistentStoreHelper.setLoginDataSubmitted(false);
                PersistentStoreHelper.setSubmittedEmail("");
                PersistentStoreHelper.setLoginSubmittedPassword("");
                PersistentStoreHelper.setFUser("");
                SharedPreferences.Editor bundle = getSharedPreferences("FirstBootup", 0).edit();
                bundle.putInt("islogin", 0);
                bundle.putInt("isskipped", 0);
                bundle.commit();
                finish();
                Intent intent = new Intent(this, IntroScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                 break;
        }
    }

    /**
     * Click handler of the toolbar's menu button; the menu is set up in onCreate.
     */
    public void onSlide(View view) {
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
        // show is only called while the menu is hidden, so a second tap does not reopen it, though
        // the header text is still refreshed.
        if (!leftSlideMenu.menuIsShown) {
            leftSlideMenu.show(true, this, 333, 3);
        }
    }


    /**
     * When a map is available, the back key keeps its default behaviour; otherwise Back opens a
     * Quit/Background dialog and consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (CobraApplication.sharedInstance().isMapAvailable.get()) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DeviceListActivity.this);
            builder.setMessage(getString(R.string.exit_or_background));
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Quit posts message 1, which the handler turns into an application exit.
                    handler.sendEmptyMessage(1);
                }
            });
            builder.setNegativeButton(getString(R.string.background), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Background posts message 2, shows the notification that onCreate later
                    // cancels, and closes the dialog.
                    handler.sendEmptyMessage(2);
                    NotificationsManager.showNotification(DeviceListActivity.this);
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }
        // Other keys keep the default handling.
        return super.onKeyDown(keyCode, event);

    }

    /**
     * The passed string is ignored; every call just rebuilds the lists.
     */
    @Override
    public void passDataToActivity(String object) {

        setDeviceListNew();
    }

    /**
     * Marks the device as pairing, then calls createBond through reflection on the adapter's
     * remote-device instance. A failed call is printed and the pairing device is cleared again.
     */
    private void pairDevice(BluetoothDevice device) {
        BTData.setPairingDevice(device);
        BluetoothDevice deviceA = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getAddress());
        try {
            Method m = deviceA.getClass()
                    .getMethod("createBond", (Class[]) null);
            m.invoke(deviceA, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the pairing device lets a later row click start a new pairing.
            BTData.setPairingDevice(null);
        }
    }

    /**
     * isFound is ignored, and every notification rebuilds both lists; the string adapter is only
     * created again when it is null.
     */
    @Override
    public void onDeviceFound(boolean isFound) {
        Log.d("TaskFound","DeviceAct");
        if (mPairedDevicesArrayAdapter == null) {
            mPairedDevicesArrayAdapter = new ArrayAdapter<>(this, R.layout.bluetooth_device_name);
        }
        setDeviceListNew();


    }

    /**
     * Only logs; this callback changes no list.
     */
    @Override
    public void onConnectionCall() {
        Logger.d("Bluetooth Connection","onConnectionCall() DeviceListActivity");
    }
}
