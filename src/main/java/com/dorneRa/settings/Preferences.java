package com.dorneRa.settings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.SafeBroadcastReceiver;

import java.util.ArrayList;

public class Preferences extends PreferenceActivity  {


    private static final int PREFERENCE_CATEGORY_INDEX_RADAR = 0;
    private static final int PREFERENCE_CATEGORY_INDEX_SETTINGS = 1;
    private final String type_boolean = "boolean";
    private final String type_string = "string";
    String type_integer = "integer";
    ArrayList<CheckBoxPreference> arrayListCheckBoxPreference = new ArrayList<CheckBoxPreference>();
    PreferenceScreen preferences_alert_audio;
    SwitchPreference preference_usage_analytics;
    PreferenceScreen psBTSetting;
    PreferenceScreen psRadarSetting;
    PreferenceScreen psNoRadarConnected;
    CheckBoxPreference chkPreference_red_light_cameras;
    CheckBoxPreference chkPreference_speed_cameras;
    CheckBoxPreference chkPreference_traffic_jams;
    CheckBoxPreference chkPreference_accidents;
    CheckBoxPreference chkPreference_laser;
    CheckBoxPreference chkPreference_k;
    CheckBoxPreference chkPreference_ka;
    CheckBoxPreference chkPreference_x;
    CheckBoxPreference chkPreference_mobile_cameras;
    CheckBoxPreference chkPreference_work_zones;
    CheckBoxPreference chkPreference_cop_moving;
    CheckBoxPreference chkPreference_cop_stationary;
    CheckBoxPreference chkPreference_road_hazards;
    CheckBoxPreference chkPreference_detours;
    CheckBoxPreference chkPreference_car_finder;
    CheckBoxPreference chkPreference_average_speed_zones;
    CheckBoxPreference chkPreference_air_patrol_zones;
    CheckBoxPreference chkPreference_audio_alerts;
    CheckBoxPreference chkPreference_visual_notifications;
    CheckBoxPreference chkPreference_disable_auto_lock;
    ListPreference bluetoothPref = null;
    boolean isRemoved = false, isEnableremoved = false, isadded = false;
    private CobraApplication mainApp = null;
    private String TAG = "PreferencesScreen";
    private RadarService mRadarService;
    private boolean mIsRadarServiceBound;
    public SharedPreferences mSettings;
    private SharedPreferences.OnSharedPreferenceChangeListener mChangelistener;
    private PreferenceCategory radarCategoryAlert;

    private Preference.OnPreferenceChangeListener mRadarSettingPreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference p, Object newValue) {
            try {
                if (p instanceof ListPreference) {
                    // findIndexOfValue returns -1 for an unknown value; the array access then
                    // throws and the outer catch swallows it, so the change is still accepted.
                    int index = ((ListPreference) p).findIndexOfValue((String) newValue);
                    String summary = ((ListPreference) p).getEntries()[index].toString();
                    String title = ((ListPreference) p).getDialogTitle().toString();
                    p.setSummary(summary);
                    // Dialog titles pick the setting type, so these string resources must match
                    // the titles set on the list preferences.
                    if (title.equals(getString(R.string.preference_setting_CRUISE_ALERT))) {
                        int value = 0;
                        // Cruise alert entries are numeric labels except "Off", which maps to 0;
                        // the label, not the stored value, is sent to the radar.
                        if (!summary.equals("Off")) {
                            value = Integer.parseInt(summary);
                        }
                        // Every radar preference key must be an integer string, because it is
                        // parsed as the setting id.
                        RadarSettingsManager.getInstance().changeSetting(mRadarService, Integer.parseInt(p.getKey()), value);
                    } else if (title.equals(getString(R.string.preference_setting_LANGUAGE))) {
                        // Language names become numeric codes 0 to 3 before parsing; any other
                        // non-numeric value fails to parse and only logs a stack trace.
                        if (newValue.toString().compareTo("English") == 0) {
                            newValue = "0";
                        } else if (newValue.toString().compareTo("Spanish") == 0) {
                            newValue = "1";
                        } else if (newValue.toString().compareTo("Russian") == 0) {
                            newValue = "2";
                        } else if (newValue.toString().compareTo("Chinese") == 0) {
                            newValue = "3";
                        }

                        try {
                            if (!newValue.equals("Off")) {
                                newValue = newValue.toString();
                            } else {
                                newValue = "0";
                            }
                            int value = Integer.parseInt((String) newValue);
                            RadarSettingsManager.getInstance().changeSetting(mRadarService, Integer.parseInt(p.getKey()), value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            if (!newValue.equals("Off")) {
                                newValue = newValue.toString();
                            } else {
                                newValue = "0";
                            }
                            RadarSettingsManager.getInstance().changeSetting(mRadarService, Integer.parseInt(p.getKey()), Integer.parseInt((String) newValue));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (p instanceof CheckBoxPreference) {
                    // The summary names the action the next tap would take, so a checked box reads
                    // "Turn Off".
                    String summary = ((Boolean) newValue) ? "Turn Off" : "Turn On";
                    p.setSummary(summary);
                    RadarSettingsManager.getInstance().changeSetting(mRadarService, Integer.parseInt(p.getKey()), ((Boolean) newValue) ? 1 : 0);
                }
            } catch (Exception e) {
            }

            // Returning true always keeps the new value even when sending it to the radar failed.
            return true;
        }
    };
    private Preference.OnPreferenceChangeListener settingPreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference p, Object newValue) {
            // turnoff runs before every change and turnon only when the new value is true.
            turnoff();
            if ((p instanceof CheckBoxPreference) || (p instanceof SwitchPreference)) {
                // CheckBoxPreference and SwitchPreference hand over a Boolean, whose text is
                // "true" or "false".
                if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
                    saveValuesInSharedPreference(type_boolean, p.getKey(), true);
                    turnon();
                } else {
                    saveValuesInSharedPreference(type_boolean, p.getKey(), false);
                }

                // chkPreference_car_finder must be set before this listener fires, or getKey
                // throws.
                if (p.getKey().equals(chkPreference_car_finder.getKey())) {
                    onChangedCarFinderPreference();
                }
            }

            return true;
        }
    };
    private Preference.OnPreferenceChangeListener mRadarBandEnablePreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference p, Object newValue) {
            try {

                if (newValue instanceof Boolean) {
                    String summary = ((Boolean) newValue) ? "Turn Off" : "Turn On";
                    p.setSummary(summary);
                    RadarSettingsManager.getInstance().changeBandEnables(mRadarService, Integer.parseInt(p.getKey()), ((Boolean) newValue));
                } else if (newValue instanceof String) {
                    // A string value is treated as an index into the Ka band entries, so stored
                    // values must run from 0 up to that array's length minus 1.
                    int i = Integer.valueOf((String) newValue);
                    String summary = getResources().getStringArray(R.array.radar_preferences_ka_band_enumeration_entries)[i];
                    p.setSummary(summary);
                    RadarSettingsManager.getInstance().changeBandEnables(mRadarService, Integer.parseInt(p.getKey()), i);
                }
            } catch (Exception e) {
            }
            return true;

        }
    };
    private SharedPreferences.Editor editorSettings;
    private SharedPreferences spSettings;
    private Preference.OnPreferenceChangeListener mRadarMarkerEnablePreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference p, Object newValue) {

            if (Logger.isDebug()) {
                // Any exception in this listener, such as a key that is not an integer or a value
                // that is not Boolean, is not caught here.
                Log.d("onPreferenceChange", "p.getKey() = " + Integer.parseInt(p.getKey()) + " new value = " + newValue);
            }
            String summary = ((Boolean) newValue) ? "Turn Off" : "Turn On";
            p.setSummary(summary);
            RadarSettingsManager.getInstance().changeMarkerEnables(mRadarService, Integer.parseInt(p.getKey()), ((Boolean) newValue));
            return true;
        }
    };
    private Preference.OnPreferenceChangeListener mBluetoothConnectionDelayPreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference p, Object newValue) {
            try {
                ListPreference listPreference = (ListPreference) p;
                int index = listPreference.findIndexOfValue((String) newValue);
                String summary = ((ListPreference) p).getEntries()[index].toString();
                p.setSummary(summary);
                Logger.e("mBTConnDelayChanged", "mBluetoothConnectionDelayPreferenceChangedListener");
                // The stored value, not the shown entry, is parsed as the connection delay sent to
                // the radar.
                RadarSettingsManager.getInstance().changeBluetoothConnectionDelay(mRadarService, Integer.parseInt((String) newValue));
            } catch (Exception e) {
            }

            return true;
        }
    };
    private Preference.OnPreferenceChangeListener mRadarEnableDisablePreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference p, Object newValue) {

            ListPreference listPreference = (ListPreference) p;
            // The entry index, not the value, is sent as the enable state, so entry order must
            // match the radar's expected codes.
            int index = listPreference.findIndexOfValue((String) newValue);
            String summary = listPreference.getEntries()[index].toString();
            p.setSummary(summary);

            // This needs a bound service; a null mRadarService throws here without being caught.
            mRadarService.radarEnableDisableChange((byte) index);
            return true;
        }
    };
    PreferenceScreen preference_day_night_mode;
    PreferenceScreen preference_alert_settings_style;
    PreferenceScreen preference_current_location_icon;
    PreferenceScreen preference_speed_units;
    PreferenceScreen preference_speed_limits;
    ListPreference psRadarEnableDisable;
    Preference psRadarSettingIradar;
    PreferenceScreen ps_wifi;
    private BroadcastReceiver localBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())
                    || action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())
                    || action.equals(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name())) {
                // A radar disconnect closes the screen instead of rebuilding it, so no radar
                // settings stay on show without a device.
                if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())) {
                    finish();
                } else {
                    Logger.d(TAG, "localBluetoothReceiver");
                    createRadarPreferenceHierarchy();
                    createBluetoothPreferenceHierarchy();
                    createWiFiHierarchy();
                }
            }
        }
    };
    private PreferenceCategory mRadarCategory;

    public Preferences() {
    }

    /**
     * The hierarchies are built only after binding, because the radar listeners and
     * createWiFiHierarchy read mRadarService.
     */
    private ServiceConnection mRadarServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mRadarService = ((RadarService.ThisBinder) rawBinder).getService();
            createRadarPreferenceHierarchy();
            createBluetoothPreferenceHierarchy();
            createWiFiHierarchy();
        }

        public void onServiceDisconnected(ComponentName classname) {
            // Once cleared, later change listeners pass null to RadarSettingsManager, and
            // createWiFiHierarchy drops the Wi-Fi entry.
            mRadarService = null;
        }
    };
    private SafeBroadcastReceiver mBroadcastReceiver = new SafeBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The inner condition is true for every state, so any broadcast with this action
            // rebuilds all three hierarchies.
            if ("com.escort.bluetooth.RadarService".equals(intent.getAction())) {
                // state 3: radar connected
                if ((mRadarService == null) || (mRadarService.getState() != 3) ||
                        ((mRadarService != null) && (mRadarService.getState() == 3))) {

                    Logger.eS("mBroadcastReceiver", "called");
                    Logger.d(TAG, "mBroadcastReceiver");
                    createRadarPreferenceHierarchy();
                    createBluetoothPreferenceHierarchy();
                    createWiFiHierarchy();
                }
            }
        }
    };

    private void createWiFiHierarchy() {
        // The Wi-Fi entry is managed only while the radar category shows the device title; under
        // any other title this method changes nothing.
        if (!getString(R.string.preference_category_device).equals(mRadarCategory.getTitle())) {
            return;
        }
        // Wi-Fi is offered only when the Wi-Fi characteristic is available, the service is bound,
        // its state is 3 and BTData reports a connected device.
        if (UartService.isWifiCharAvailableEscort && mRadarService != null && mRadarService.getState() == 3 && BTData.isDeviceConnected()) {
            isRemoved = false;
            mRadarCategory.addPreference(ps_wifi);

            // This repeats the outer check, so the not-connected branch cannot be reached from
            // here.
            if (mRadarService != null && mRadarService.getState() == 3) {
                ps_wifi.setSummary(R.string.preference_wifi_connected);
                ps_wifi.setEnabled(true);
            } else {
                ps_wifi.setSummary(R.string.preference_wifi_not_connected);
                ps_wifi.setEnabled(false);
                isRemoved = mRadarCategory.removePreference(ps_wifi);
            }
        } else {
            // isRemoved stops a second removal once the entry is already out of the category.
            if (!isRemoved) {
                isRemoved = mRadarCategory.removePreference(ps_wifi);
            }
        }
    }

}
