/*
 * Screen that shows whether the device is on Wi-Fi or running its own hotspot, shows the network
 * name stored in preferences, and sends the user on to the Wi-Fi connect screen.
 * setDetailofConnection is the central refresh. It reads the stored SSID and the active network
 * type, shows or hides the connected-network row, and drives one shared error dialog through
 * showWiFiAlert. It runs on create, after each Bluetooth read request in readSSID, and on every
 * Wi-Fi state broadcast. Tapping the connect row runs getCurrentSSID: on Wi-Fi it checks location
 * permission and GPS before redirectToScreen matches the connected SSID against scan results to
 * choose "wifi" or "open", and on a hotspot it passes the hotspot name instead. Both paths leave
 * through WiFiConnectActivity, while back and the dialog's OK button go to Preferences.
 */
package com.dorneRa.screens;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.SharedPreferenceManager;
import com.dorneRa.R;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.settings.Preferences;
import com.dorneRa.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class WiFiSettingActivity extends Activity {

    ConnectivityManager connManager;
    NetworkInfo activeNetwork;
    Context mContext;
    List<ScanResult> wifiList;
    SharedPreferenceManager prefManager;
    ImageView iv_connected, iv_more;
    WifiManager mainWifi;
    /**
     * Set from preferences by getSSID, then overwritten by redirectToScreen with the live
     * connection's SSID without quotes.
     */
    String current_ssid = null;
    RelativeLayout rl_connect_to_wifi, rl_connected_wifi_detail;
    TextView tv_current_ssid;
    String TAG = "WiFiSettingActivity";
    /**
     * Single dialog reused across showWiFiAlert calls; it is reset to null only when hidden, so
     * the next show builds a fresh one.
     */
    AlertDialog alert = null;
    AlertDialog.Builder status_dialog;
    /**
     * Request code that onRequestPermissionsResult matches before retrying getCurrentSSID.
     */
    int PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 1;
    private static final int REQUEST_ENABLE_GPS = 3;


    /**
     * Reads the hotspot configuration by invoking getWifiApConfiguration through reflection. It
     * returns "NA" when the method is absent, the call fails, or the config is null, because the
     * null dereference is caught too.
     */
    public static String setHotspotName(Context context) {
        String ret = "NA";
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Method method = wm.getClass().getMethod("getWifiApConfiguration");
            WifiConfiguration config = (WifiConfiguration) method.invoke(wm);
            ret = config.SSID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Every state, including unknown values, ends in the same refresh; the switch only chooses the
     * log line.
     */
    private BroadcastReceiver WifiStateChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to WIFI_STATE_UNKNOWN when the intent carries no state extra.
            int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);

            switch (extraWifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    Logger.d(TAG, "WIFI_STATE_DISABLED");
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    Logger.d(TAG, "WIFI_STATE_DISABLING");
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    Logger.d(TAG, "WIFI_STATE_ENABLED");

                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    Logger.d(TAG, "WIFI_STATE_ENABLING");

                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    Logger.d(TAG, "WIFI_STATE_UNKNOWN");
                    break;

            }
            setDetailofConnection();
        }

    };

    /**
     * Asks the connected Bluetooth device to read its Wi-Fi config characteristic, and does
     * nothing without a GATT connection. The BLE read completes asynchronously, so the refresh
     * below shows whatever SSID preferences already hold.
     */
    void readSSID() {
        if(UartService.mBluetoothGatt == null) {
            return;
        }
        if (UartService.mBluetoothGatt != null) {
            UartService.mBluetoothGatt.readCharacteristic(UartService.wifi_config_string_characteristicEscort);
        }
        setDetailofConnection();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    // get SSID.
    String getSSID() {
        String ssid =  prefManager.getString("connected_wifi_network_ssid");
        Logger.d(TAG,"wifi setting screen SSID:"+ssid);
        if (ssid != null) {
            current_ssid = ssid;
        } else {
            ssid = null;
        }
        return ssid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wifi_connect_list);
        mContext = this;
        prefManager = new SharedPreferenceManager(getApplicationContext());

        // Views must be bound and connManager set before readSSID and setDetailofConnection run,
        // since both dereference them.
        bindIDS();
        connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // RECEIVER_NOT_EXPORTED stops other apps from sending here; the system Wi-Fi state
        // broadcast still arrives.
        registerReceiver(WifiStateChangedReceiver, new IntentFilter(
                WifiManager.WIFI_STATE_CHANGED_ACTION), RECEIVER_NOT_EXPORTED);
        rl_connect_to_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentSSID(mContext);

            }
        });

        // Stays hidden until setDetailofConnection confirms a stored connection and a non-empty
        // SSID.
        rl_connected_wifi_detail.setVisibility(View.GONE);
        readSSID();
        setDetailofConnection();
    }

    /**
     * val true hides the error dialog and val false shows it. The builder is rebuilt on every
     * call, but create runs only while alert is null, so a dialog already open keeps its first
     * buttons. Any exception is swallowed.
     */
    void showWiFiAlert(boolean val) {
        try {
            status_dialog = new AlertDialog.Builder(
                    this);
            status_dialog.setTitle("Wi-Fi Connect");
            status_dialog.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(
                                    getApplicationContext(),
                                    Preferences.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
            status_dialog.setMessage(R.string.wi_fi_error);

            if(alert == null) {
                alert = status_dialog.create();
            }
            alert.setCancelable(false);
            // Example: val=false with no dialog creates and shows one; a later val=true dismisses
            // it and clears alert.
            if (!((Activity) mContext).isFinishing() && !val && !alert.isShowing()) {
                Logger.d("wifidialog", "show");
                alert.show();
            }
            if (!((Activity) mContext).isFinishing() && val && alert.isShowing()) {
                Logger.d("wifidialog", "hide");
                alert.dismiss();
                alert = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * No active network, or one that is neither Wi-Fi nor a hotspot, hides the row and shows the
     * error. On Wi-Fi or a hotspot with the connected flag set and a non-empty SSID, it shows the
     * row and name and hides the error. If the flag is set but the SSID is empty, nothing changes.
     * If the flag is clear, only the row hides.
     */
    void setDetailofConnection() {
        String ssid = getSSID();
        activeNetwork = connManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || check_hotspot()) {
                if (prefManager.getBoolean("is_connected_to_wifi_network")) {
                    if (ssid != null && !ssid.equals("")) {
                        rl_connected_wifi_detail.setVisibility(View.VISIBLE);
                        tv_current_ssid.setText(ssid);
                        showWiFiAlert(true);
                    }
                } else {
                    rl_connected_wifi_detail.setVisibility(View.GONE);
                }
            }else {
                rl_connected_wifi_detail.setVisibility(View.GONE);
                showWiFiAlert(false);
            }
        }else {
            rl_connected_wifi_detail.setVisibility(View.GONE);
            showWiFiAlert(false);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen; Preferences is then started with anything above it in the
        // task cleared.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), Preferences.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        finish();
    }

    void bindIDS() {
        iv_more = (ImageView) findViewById(R.id.iv_more);
        iv_connected = (ImageView) findViewById(R.id.iv_connected);
        rl_connected_wifi_detail = (RelativeLayout) findViewById(R.id.rl_connected_wifi_detail);
        tv_current_ssid = (TextView) findViewById(R.id.tv_current_ssid);
        rl_connect_to_wifi = (RelativeLayout) findViewById(R.id.rl_connect_to_wifi);
        Drawable mIcon = getResources().getDrawable(R.drawable.more_arrow);
        // Colour lookups go through CobraApplication.currentContext, so that context must be set
        // before this screen is created; MULTIPLY tints the icon white.
        mIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(CobraApplication.currentContext, R.color.white), PorterDuff.Mode.MULTIPLY));
        iv_more.setImageDrawable(mIcon);
        Drawable mWifiConnected = getResources().getDrawable(R.drawable.btn_check_buttonless_on);
        mWifiConnected.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(CobraApplication.currentContext, R.color.blue1), PorterDuff.Mode.MULTIPLY));
        iv_connected.setImageDrawable(mWifiConnected);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION) {

            // Only the first result is checked, which belongs to the coarse location request.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getCurrentSSID(mContext);
            }
        }
    }
    /**
     * Its result always comes through navigation or a dialog, never the return value. With no
     * active network the tap does nothing. Permission is requested only when both coarse and fine
     * location are denied, so either grant lets the flow go on.
     */
    private String getCurrentSSID(Context context) {
        activeNetwork = connManager.getActiveNetworkInfo();
        Logger.e(TAG,"getCurrentSSID: "+ activeNetwork);
        if (activeNetwork != null) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
                mainWifi = (WifiManager) getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE );
                boolean enabled = false;
                if (manager != null) {
                    // GPS must be enabled, or a prompt replaces the redirect.
                    enabled = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
                }
                // Runtime permission checks apply only from API 23 upward; older devices skip
                // straight to the GPS check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(
                                    new String[]{
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION},
                                    PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION);
                } else {
                    if ( !enabled ) {
                        buildAlertMessageNoGps();
                    }else{
                        redirectToScreen();
                    }
                }
            } else if (check_hotspot()){
                if (check_hotspot()) {
                    // For a hotspot the name comes from the reflective config read, and "hotspot"
                    // is passed as the network type.
                    String ssidValue = setHotspotName(getApplicationContext());
                    Intent intent = new Intent(
                            getApplicationContext(),
                            WiFiConnectActivity.class);
                    intent.putExtra("SSID", ssidValue);
                    intent.putExtra("network", "hotspot");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }else {
                // Active network that is neither Wi-Fi nor a hotspot: show the error dialog.
                showWiFiAlert(false);
            }
        }

        return null;
    }
    /**
     * Relies on mainWifi having been set by getCurrentSSID. Android reports SSIDs in quotes, so
     * quotes are stripped from both sides before comparing.
     */
    void redirectToScreen(){
        wifiList = mainWifi.getScanResults();
        String securityStatus = "";
        WifiInfo info = mainWifi.getConnectionInfo();
        if(info != null) {
            if(!TextUtils.isEmpty(info.getSSID())) {
                current_ssid = info.getSSID().replaceAll("\"", "");
                if (wifiList != null) {
                    for (ScanResult scanResult : wifiList) {
                        if (current_ssid.equals(scanResult.SSID.replaceAll("\"", ""))) {
                            String capabilities = scanResult.capabilities;
                            Logger.d(TAG, scanResult.SSID + " capabilities : " + capabilities);
                            // Substring test, so "[WPA2-PSK-CCMP][ESS]" gives "wifi" and "[ESS]"
                            // gives "open".
                            if (capabilities.contains("WPA") || capabilities.contains("WEP")) {
                                securityStatus = "wifi";
                            } else {
                                securityStatus = "open";
                            }
                            Intent intent = new Intent(
                                    getApplicationContext(),
                                    WiFiConnectActivity.class);
                            intent.putExtra("SSID", current_ssid);
                            intent.putExtra("network", securityStatus);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            // The first matching scan result decides; if none matches, the user
                            // stays on this screen.
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Not cancelable: Yes opens location settings under REQUEST_ENABLE_GPS, and No closes this
     * screen.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.gps_disabled))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),REQUEST_ENABLE_GPS);
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        builder.create().show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Redirects on return from settings whatever resultCode says, without checking GPS again.
        if (requestCode == REQUEST_ENABLE_GPS) {
            redirectToScreen();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Requests a fresh Bluetooth read and registers the receiver again, since onStop
        // unregisters it.
        readSSID();
        registerReceiver(WifiStateChangedReceiver, new IntentFilter(
                WifiManager.WIFI_STATE_CHANGED_ACTION), RECEIVER_NOT_EXPORTED);
    }

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
        // the catch absorbs that.
        try {
            if (WifiStateChangedReceiver != null) {
                unregisterReceiver(WifiStateChangedReceiver);
            }
        }catch (Exception e){}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

    /**
     * Finds isWifiApEnabled among the runtime class's declared methods by name and invokes it. It
     * reports false when no such method exists or the call throws.
     */
    boolean check_hotspot() {
        boolean status = false;
        final WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Method[] wmMethods = manager.getClass().getDeclaredMethods();
        for (Method method: wmMethods) {
            if (method.getName().equals("isWifiApEnabled")) {
                try {
                    status = (Boolean) method.invoke(manager);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

        return status;
    }
}
