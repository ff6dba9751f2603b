/*
 * Builds and runs the app's settings screen: an XML preference tree of app-side options kept in
 * the default SharedPreferences, plus a device section filled at runtime from RadarSettingsManager
 * while RadarService is bound. onCreate loads the tree, caches preferences by key, seeds missing
 * defaults and attaches listeners; onResume binds the service and registers a receiver, and
 * onPause undoes both. The service connection and the bluetooth broadcasts call
 * createRadarPreferenceHierarchy, createBluetoothPreferenceHierarchy and createWiFiHierarchy,
 * which add or remove children of the first category. App options are written through
 * saveValuesInSharedPreference; device options go through RadarSettingsManager with mRadarService,
 * which is null until the bind completes.
 */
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
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.custom.spanstring;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.DeviceListActivity;
import com.dorneRa.screens.SubscriptionCondition;
import com.dorneRa.screens.WiFiSettingActivity;
import com.dorneRa.screens.iRadarSettingsAct;
import com.dorneRa.settings.RadarSetting.Type;
import com.dorneRa.utils.Utility;

/*
 * This Class load all the setting related views and definations .
 */
/**
 * Define Preference activity for setting screen.
 */
@SuppressWarnings("deprecation")
@SuppressLint("UseSparseArrays")
public class Preferences extends PreferenceActivity  {


    private static final int PREFERENCE_CATEGORY_INDEX_RADAR = 0;
    private static final int PREFERENCE_CATEGORY_INDEX_SETTINGS = 1;
    /**
     * Type tags matched case-insensitively by saveValuesInSharedPreference;
     * settingPreferenceChangedListener passes type_boolean, while the other callers pass the same
     * words as literals.
     */
    private final String type_boolean = "boolean";
    private final String type_string = "string";
    /**
     * Third tag recognised by saveValuesInSharedPreference; a call with it matches a branch but
     * writes nothing.
     */
    String type_integer = "integer";
    /**
     * Radio-style rows of the speed-limit screen, filled by onChangedSpeedLimitPreference in the
     * same order as the screen's children. A row's position is the value stored under
     * key_preference_speed_limits, so list order and child order must stay aligned.
     */
    ArrayList<CheckBoxPreference> arrayListCheckBoxPreference = new ArrayList<CheckBoxPreference>();
    /**
     * Nested screens and switches looked up by key in onCreate; each must exist in main_settings
     * with the matching type, or the casts there throw.
     */
    PreferenceScreen preferences_alert_audio;
    SwitchPreference preference_usage_analytics;
    PreferenceScreen psBTSetting;
    PreferenceScreen psRadarSetting;
    PreferenceScreen psNoRadarConnected;
    /**
     * Alert-type and app-option checkboxes, most of which get settingPreferenceChangedListener in
     * onCreate. The four band boxes (laser, ka, k, x) are only looked up, and
     * showNotSubscribeDialogForPreferenceScreen re-adds them to a screen.
     */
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
    /**
     * The connection-delay list with key key_bt_delays; the listener set in
     * createBluetoothPreferenceHierarchy mirrors its chosen index in mSettings under delayIndex.
     */
    ListPreference bluetoothPref = null;
    /**
     * Presence flags for items that the create* methods add and remove: isRemoved for ps_wifi,
     * isEnableremoved for psRadarEnableDisable, isadded for psRadarSetting. removePreference
     * returns true only when it found the child, so each flag is true only after a real removal.
     */
    boolean isRemoved = false, isEnableremoved = false, isadded = false;
    private CobraApplication mainApp = null;
    private String TAG = "PreferencesScreen";
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; it is also null before the
     * first bind completes. The listeners hand it to RadarSettingsManager as it is at that moment.
     */
    private RadarService mRadarService;
    /** Radar Service **/
    // Is bound radar service
    private boolean mIsRadarServiceBound;
    /**
     * Default SharedPreferences of this activity; holds delayIndex and delay for the bluetooth
     * delay list. getDefaultSharedPreferences names its file after the package, so this, spSet and
     * spSettings all reach the same file.
     */
    public SharedPreferences mSettings;
    /**
     * Kept in a field because SharedPreferences holds change listeners weakly. It is registered in
     * onCreate and in onResume, and unregistered in onPause.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mChangelistener;
    /**
     * Second top-level category of main_settings; createRadarPreferenceHierarchy reads its first
     * child as a PreferenceScreen.
     */
    private PreferenceCategory radarCategoryAlert;

    /**
     * Handles changes on the runtime radar setting items built by setListRadarPreferencesSetting
     * and setCheckPreferenceSetting. Each key is the item's position in
     * RadarSettingsManager.getSettings(), so Integer.parseInt(p.getKey()) gives the setting id
     * passed to changeSetting. It always returns true so the new value is shown; any exception
     * ends in the empty catch with nothing sent.
     */
    private Preference.OnPreferenceChangeListener mRadarSettingPreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference p, Object newValue) {
            try {
                if (p instanceof ListPreference) {
                    // findIndexOfValue returns -1 for a value not in the list; indexing the
                    // entries with it throws, the outer catch swallows it, and neither the summary
                    // nor the device is updated.
                    int index = ((ListPreference) p).findIndexOfValue((String) newValue);
                    String summary = ((ListPreference) p).getEntries()[index].toString();
                    String title = ((ListPreference) p).getDialogTitle().toString();
                    p.setSummary(summary);
                    // Cruise-alert lists use their entry text as the value, so the summary itself
                    // is parsed. Example: choosing "Off" sends 0, and choosing an entry "45" sends
                    // 45. A non-numeric entry other than Off throws and is swallowed by the outer
                    // catch.
                    if (title.equals(getString(R.string.preference_setting_CRUISE_ALERT))) {
                        int value = 0;
                        if (!summary.equals("Off")) {
                            value = Integer.parseInt(summary);
                        }
                        // p.getKey() is the decimal position of the setting in the manager's
                        // array, set when the item was built.
                        RadarSettingsManager.getInstance().changeSetting(mRadarService, Integer.parseInt(p.getKey()), value);
                    } else if (title.equals(getString(R.string.preference_setting_LANGUAGE))) {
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
                            // "Off" maps to 0; any other value must parse as an int, otherwise the
                            // inner catch prints the trace and nothing is sent.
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
                        // All other list settings carry numeric entry values. Example: a value "3"
                        // sends 3 for this setting id, and "Off" sends 0.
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
                    // Checkbox radar settings send 1 for checked and 0 for unchecked; the summary
                    // names the action the next tap would take.
                    String summary = ((Boolean) newValue) ? "Turn Off" : "Turn On";
                    p.setSummary(summary);
                    RadarSettingsManager.getInstance().changeSetting(mRadarService, Integer.parseInt(p.getKey()), ((Boolean) newValue) ? 1 : 0);
                }
            } catch (Exception e) {
            }

            return true;
        }
    };
    /**
     * Shared listener for the app-side checkboxes wired in onCreate. It stores the new state under
     * the preference's own key before any side effect runs, then handles car finder and auto lock
     * specially. Returning true lets the checkbox show the new state.
     */
    private Preference.OnPreferenceChangeListener settingPreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference p, Object newValue) {
            turnoff();
            if ((p instanceof CheckBoxPreference) || (p instanceof SwitchPreference)) {
                // newValue is a Boolean for these widgets; its string form is compared, so a
                // Boolean true and the string "true" both count.
                if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
                    saveValuesInSharedPreference(type_boolean, p.getKey(), true);
                    turnon();
                } else {
                    saveValuesInSharedPreference(type_boolean, p.getKey(), false);
                }

                // The boolean is saved first so that onChangedCarFinderPreference and
                // onChangedAutoLockPreference, which read spSettings, see the new state; the
                // editor's write is visible in memory as soon as it returns.
                if (p.getKey().equals(chkPreference_car_finder.getKey())) {
                    onChangedCarFinderPreference();
                }
                if (p.getKey().equals(chkPreference_disable_auto_lock.getKey())) {
                    onChangedAutoLockPreference();
                }
            }

            return true;
        }
    };
    // Changed radar band enable setting preference listener
    private Preference.OnPreferenceChangeListener mRadarBandEnablePreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
        // Handles the band-enable items built in createRadarPreferenceHierarchy, whose keys are
        // positions in getBandEnables(). Checkboxes deliver a Boolean that is passed straight to
        // changeBandEnables; lists deliver an index string.
        @Override
        public boolean onPreferenceChange(Preference p, Object newValue) {
            try {

                if (newValue instanceof Boolean) {
                    String summary = ((Boolean) newValue) ? "Turn Off" : "Turn On";
                    p.setSummary(summary);
                    RadarSettingsManager.getInstance().changeBandEnables(mRadarService, Integer.parseInt(p.getKey()), ((Boolean) newValue));
                } else if (newValue instanceof String) {
                    // List values are the strings "0" to "n-1" built for these items, so the
                    // parsed value is also the entry index. Example: "2" shows the third entry of
                    // radar_preferences_ka_band_enumeration_entries and sends 2; an index past
                    // that array throws and is swallowed.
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
    /**
     * Single editor on the application-context default preferences, reused by every
     * saveValuesInSharedPreference call; spSettings is the same store, used for reads.
     */
    private SharedPreferences.Editor editorSettings;
    private SharedPreferences spSettings;
    // Changed radar marker enable setting preference listener
    private Preference.OnPreferenceChangeListener mRadarMarkerEnablePreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference p, Object newValue) {

            if (Logger.isDebug()) {
                Log.d("onPreferenceChange", "p.getKey() = " + Integer.parseInt(p.getKey()) + " new value = " + newValue);
            }
            // Keys are positions in getMarkerEnables(); the Boolean newValue is forwarded
            // unchanged to changeMarkerEnables after the summary is updated.
            String summary = ((Boolean) newValue) ? "Turn Off" : "Turn On";
            p.setSummary(summary);
            RadarSettingsManager.getInstance().changeMarkerEnables(mRadarService, Integer.parseInt(p.getKey()), ((Boolean) newValue));
            return true;
        }
    };
    /**
     * Forwards a new connection-delay choice to changeBluetoothConnectionDelay using the raw entry
     * value, without touching delayIndex in mSettings. createBluetoothPreferenceHierarchy attaches
     * it to the first child of psBTSetting.
     */
    private Preference.OnPreferenceChangeListener mBluetoothConnectionDelayPreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference p, Object newValue) {
            try {
                ListPreference listPreference = (ListPreference) p;
                int index = listPreference.findIndexOfValue((String) newValue);
                String summary = ((ListPreference) p).getEntries()[index].toString();
                p.setSummary(summary);
                Logger.e("mBTConnDelayChanged", "mBluetoothConnectionDelayPreferenceChangedListener");
                RadarSettingsManager.getInstance().changeBluetoothConnectionDelay(mRadarService, Integer.parseInt((String) newValue));
            } catch (Exception e) {
            }

            return true;
        }
    };
    /**
     * Sends the chosen entry's position as a byte to radarEnableDisableChange; mRadarService is
     * dereferenced directly, so the service must be bound. createEnableDisableRadarHierarchy
     * attaches this and then replaces it with an inline listener that does the same inside a try.
     */
    private Preference.OnPreferenceChangeListener mRadarEnableDisablePreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference p, Object newValue) {

            ListPreference listPreference = (ListPreference) p;
            int index = listPreference.findIndexOfValue((String) newValue);
            String summary = listPreference.getEntries()[index].toString();
            p.setSummary(summary);

            mRadarService.radarEnableDisableChange((byte) index);
            return true;
        }
    };
    /**
     * Nested screens and items fetched in onCreate; psRadarEnableDisable, psRadarSettingIradar and
     * ps_wifi are moved in and out of mRadarCategory by the create* methods.
     */
    PreferenceScreen preference_day_night_mode;
    PreferenceScreen preference_alert_settings_style;
    PreferenceScreen preference_current_location_icon;
    PreferenceScreen preference_speed_units;
    PreferenceScreen preference_speed_limits;
    ListPreference psRadarEnableDisable;
    Preference psRadarSettingIradar;
    PreferenceScreen ps_wifi;
    /**
     * Registered with LocalBroadcastManager on the application object in onCreate and removed only
     * in onDestroy, so it also fires while the activity is paused. A disconnect finishes the
     * screen; a connect or device-info update rebuilds the device section.
     */
    private BroadcastReceiver localBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name())
                    || action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name())
                    || action.equals(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name())) {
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
    // Radar category in preference
    private PreferenceCategory mRadarCategory;

    public Preferences() {
    }

    /** Service Connection **/
    // Radar service connection
    private ServiceConnection mRadarServiceConnection = new ServiceConnection() {
        // The cast assumes the binder is RadarService.ThisBinder. The three create* calls run only
        // after mRadarService is set, because each one reads it.
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mRadarService = ((RadarService.ThisBinder) rawBinder).getService();
            createRadarPreferenceHierarchy();
            createBluetoothPreferenceHierarchy();
            createWiFiHierarchy();
        }

        // Only the reference is cleared; the items already built stay as they are until the next
        // rebuild.
        public void onServiceDisconnected(ComponentName classname) {
            mRadarService = null;
        }
    };
    /**
     * Registered for the RadarService action string in onResume and removed in onPause through
     * SafeBroadcastReceiver.unregister, so it runs only while this screen is in the foreground.
     */
    private SafeBroadcastReceiver mBroadcastReceiver = new SafeBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On this action the three device-section builders run again and read the current
            // service state.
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

    /**
     * Adds the wifi entry to the device category when the UartService wifi flag is set, the
     * service reports state 3 and BTData reports a connection; otherwise removes it. Like the
     * other create* methods it returns at once unless the first category's title equals
     * preference_category_device.
     */
    private void createWiFiHierarchy() {
        if (!getString(R.string.preference_category_device).equals(mRadarCategory.getTitle())) {
            return;
        }
        if (UartService.isWifiCharAvailableEscort && mRadarService != null && mRadarService.getState() == 3 && BTData.isDeviceConnected()) {
            // isRemoved is reset before the add so that a later disconnect removes the entry
            // again. PreferenceGroup.addPreference returns without change for a child it already
            // holds, so repeated calls do not duplicate the entry.
            isRemoved = false;
            mRadarCategory.addPreference(ps_wifi);

            if (mRadarService != null && mRadarService.getState() == 3) {
                ps_wifi.setSummary(R.string.preference_wifi_connected);
                ps_wifi.setEnabled(true);
            } else {
                ps_wifi.setSummary(R.string.preference_wifi_not_connected);
                ps_wifi.setEnabled(false);
                isRemoved = mRadarCategory.removePreference(ps_wifi);
            }
        } else {
            // The flag stops repeated removals once removePreference has reported success.
            if (!isRemoved) {
                isRemoved = mRadarCategory.removePreference(ps_wifi);
            }
        }
    }


    /**
     * Builds the settings tree and wires every app-side option. Order matters here: the inflater
     * factory precedes super.onCreate, setContentView precedes setLoginVisibility, and each lookup
     * by key precedes the onChanged* calls that dereference the result.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        final Typeface font = TypefaceManager.typeface_roboto_regular(this);
        LayoutInflater inflater = this.getLayoutInflater();
        // The factory is installed before super.onCreate so it sees every view this activity's
        // inflater creates. Each TextView gets the TypefaceManager face. A view that is not a
        // TextView, or null from Utility.tryInflate, is returned as is, and a null return lets the
        // inflater create the view itself.
        inflater.setFactory(new LayoutInflater.Factory() {


            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                View v = Utility.tryInflate(name,context,attrs);
                if (v instanceof TextView) {
                    TextView tv = (TextView)v;

                    tv.setTypeface (font);
                    // android.R.id.message is the message view of AlertDialog layouts, so dialog
                    // messages inflated through this inflater are set to 16dp.
                    if (v.getId() == android.R.id.message) {
                        tv.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 16);
                    }

                }
                return v;
            }

        });

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.main_settings);
        setContentView(R.layout.activity_testsetting);
        // The custom toolbar replaces the default action bar content; settings_info_icon and
        // settings_back_icon must exist in settings_toolbar, or the lookups below return null and
        // the calls on them throw.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(R.layout.settings_toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        // The info icon is hidden on the top-level bar, so the click listener set next only takes
        // effect if something shows the icon again.
        getActionBar().getCustomView().findViewById(R.id.settings_info_icon).setVisibility(View.GONE);
        getActionBar().getCustomView().findViewById(R.id.settings_info_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInfoDialog(getPreferenceScreen());
                    }
                });

        // Back on the toolbar finishes the activity directly, without the slide transition that
        // onBackPressed applies.
        getActionBar().getCustomView().findViewById(R.id.settings_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.this.finish();
            }
        });

        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        mainApp = ((CobraApplication) CobraApplication.getAppContext());
        SharedPreferences spSet = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        PreferenceScreen psLoad = getPreferenceScreen();
        loadSummary(psLoad, spSet);
        // The first two children of the root must be PreferenceCategory objects; the create*
        // methods work on the first, and createRadarPreferenceHierarchy also reads the second.
        mRadarCategory = (PreferenceCategory) psLoad.getPreference(0);
        radarCategoryAlert = (PreferenceCategory) psLoad.getPreference(1);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction (ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
        intentFilter.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
        intentFilter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        LocalBroadcastManager.getInstance(mainApp).registerReceiver (localBluetoothReceiver, intentFilter);
        // These literal keys must match main_settings; findPreference returns null for a missing
        // key, and the later casts and calls would then fail.
        bluetoothPref = (ListPreference) findPreference("key_bt_delays");

        psRadarEnableDisable = (ListPreference) findPreference("this_is_radar_unable_disable");
        ps_wifi = (PreferenceScreen) findPreference("this_is_the_wifi_option");
        psRadarSetting =  (PreferenceScreen) findPreference("preference_radar_settings");
        psRadarSettingIradar = findPreference("preference_radar_settings_iradar");
        psBTSetting =  (PreferenceScreen) findPreference("preference_bluetooth_settings");
        psNoRadarConnected =  (PreferenceScreen) findPreference("preference_no_device_connected");

        spSettings = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());
        editorSettings = spSettings.edit();

        // findPreference on the activity also searches nested screens, so keys that sit inside
        // sub-screens are found from here.
        preferences_alert_audio = (PreferenceScreen) findPreference(getString(R.string.key_preferences_alert_audio));
        preference_speed_units = (PreferenceScreen) findPreference(getString(R.string.key_preference_speed_units));
        preference_day_night_mode = (PreferenceScreen) findPreference(getString(R.string.key_preference_day_night_mode));
        preference_current_location_icon = (PreferenceScreen) findPreference(getString(R.string.key_preference_current_location_icon));
        preference_speed_limits = (PreferenceScreen) findPreference(getString(R.string.key_preference_speed_limits));
        preference_usage_analytics = (SwitchPreference) findPreference(getString(R.string.key_preference_usage_analytics));
        preference_alert_settings_style = (PreferenceScreen) findPreference(getString(R.string.alert_settings_style));
        chkPreference_car_finder =(CheckBoxPreference) findPreference(getString(R.string.key_enable_car_finder));
        chkPreference_disable_auto_lock = (CheckBoxPreference) findPreference(getString(R.string.key_enable_disable_auto_lock));
        chkPreference_audio_alerts = (CheckBoxPreference) findPreference(getString(R.string.key_enable_audio_alerts));
        chkPreference_visual_notifications = (CheckBoxPreference) findPreference(getString(R.string.key_enable_visual_notifications));
        chkPreference_laser = (CheckBoxPreference) findPreference(getString(R.string.key_live_enable_laser));
        chkPreference_ka = (CheckBoxPreference) findPreference(getString(R.string.key_live_enable_ka));
        chkPreference_k = (CheckBoxPreference) findPreference(getString(R.string.key_live_enable_k));
        chkPreference_x = (CheckBoxPreference) findPreference(getString(R.string.key_live_enable_x));

        // Four app options share settingPreferenceChangedListener, which saves the new boolean
        // under each key.
        chkPreference_car_finder.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_disable_auto_lock.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_audio_alerts.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_visual_notifications.setOnPreferenceChangeListener(settingPreferenceChangedListener);

        // Each onChanged* call writes defaults for keys that are missing, mirrors stored values
        // into the widgets and, for the radio-style screens, attaches the listeners that keep a
        // single choice checked.
        onChangedAlertAudioPreference();
        onChangedSpeedUnitPreference();
        onCurrentLocationIcon();
        onChangedDayNightMode();
        onCurrentLocationIcon();

        // First run only: a missing car-finder key is seeded as true, and the persistent store
        // gets 111 for CAR_FINDER_SETTING, the same value as the enabled branch of
        // onChangedCarFinderPreference.
        if (!spSettings.contains(getString(R.string.key_enable_car_finder))) {
            saveValuesInSharedPreference ("boolean", getString(R.string.key_enable_car_finder), true);
            chkPreference_car_finder.setChecked(true);
            PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(),111);
        }
        // Auto lock applies its stored value to WakeLockManager at every onCreate, not only when
        // the option changes.
        onChangedAutoLockPreference();
        onChangedVisualNotificationsPreference();
        onChangedAudioAlertsPreference();

        // Fires for any key written to the default preferences, including keys written by this
        // screen. Keys without a Preference here, such as delayIndex, give a null connectionPref;
        // getKey then throws inside the try and the trace is printed.
        mChangelistener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                  String key) {
                Preference connectionPref;
                connectionPref = findPreference(key);
                // List-type items get their summary refreshed to the current entry text after each
                // write.
                if (connectionPref instanceof ListPreference
                        || connectionPref instanceof SoundsPreference) {
                    connectionPref.setSummary((((ListPreference) connectionPref).getEntry()));
                }
                try {
                    String keyD = connectionPref.getKey();
                    // Only the band and alert-type keys trigger
                    // Utility.showThreatOnPreferenceChange; all other keys just refresh summaries.
                    if (getString (R.string.key_live_enable_laser).equals(keyD) ||
                            getString (R.string.key_live_enable_ka).equals(keyD) ||
                            getString (R.string.key_live_enable_k).equals(keyD) ||
                            getString (R.string.key_live_enable_x).equals(keyD) ||
                            getString (R.string.key_enable_cop_stationary).equals(keyD) ||
                            getString (R.string.key_enable_cop_moving).equals(keyD) ||
                            getString (R.string.key_enable_red_light_cameras).equals(keyD) ||
                            getString (R.string.key_enable_speed_cameras).equals(keyD) ||
                            getString (R.string.key_enable_mobile_cameras).equals(keyD) ||
                            getString (R.string.key_enable_average_speed_zones).equals(keyD) ||
                            getString (R.string.key_enable_air_patrol_zones).equals(keyD) ||
                            getString (R.string.key_enable_accidents).equals(keyD) ||
                            getString (R.string.key_enable_work_zones).equals(keyD) ||
                            getString (R.string.key_enable_road_hazards).equals(keyD) ||
                            getString (R.string.key_enable_detours).equals(keyD) ||
                            getString (R.string.key_enable_traffic_jams).equals(keyD)

                    ) {
                        Utility.showThreatOnPreferenceChange();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        //Listen to preference changes
        spSet.registerOnSharedPreferenceChangeListener(mChangelistener);
        // Must follow setContentView, because it looks up bt_login in the activity layout.
        setLoginVisibility();

        /**
         * getting reference for alert setting style preference screen
         */
        chkPreference_cop_stationary = (CheckBoxPreference) preference_alert_settings_style
                .findPreference(getString(R.string.key_enable_cop_stationary));
        // These twelve alert boxes live inside the alert-style screen and are searched there; each
        // key must map to a CheckBoxPreference or the cast throws.
        chkPreference_cop_moving = (CheckBoxPreference) preference_alert_settings_style
                .findPreference(getString(R.string.key_enable_cop_moving));
        chkPreference_red_light_cameras = (CheckBoxPreference) preference_alert_settings_style
                .findPreference(getString(R.string.key_enable_red_light_cameras));
        chkPreference_speed_cameras = (CheckBoxPreference) preference_alert_settings_style
                .findPreference(getString(R.string.key_enable_speed_cameras));
        chkPreference_mobile_cameras = (CheckBoxPreference) preference_alert_settings_style
                .findPreference(getString(R.string.key_enable_mobile_cameras));
        chkPreference_average_speed_zones = (CheckBoxPreference) preference_alert_settings_style
                .findPreference(getString(R.string.key_enable_average_speed_zones));
        chkPreference_air_patrol_zones = (CheckBoxPreference) preference_alert_settings_style
                .findPreference(getString(R.string.key_enable_air_patrol_zones));
        chkPreference_accidents = (CheckBoxPreference) preference_alert_settings_style
                .findPreference(getString(R.string.key_enable_accidents));
        chkPreference_work_zones = (CheckBoxPreference) preference_alert_settings_style
                .findPreference(getString(R.string.key_enable_work_zones));
        chkPreference_road_hazards = (CheckBoxPreference) preference_alert_settings_style
                .findPreference(getString(R.string.key_enable_road_hazards));
        chkPreference_detours = (CheckBoxPreference) preference_alert_settings_style
                .findPreference(getString(R.string.key_enable_detours));
        chkPreference_traffic_jams = (CheckBoxPreference) preference_alert_settings_style
                .findPreference(getString(R.string.key_enable_traffic_jams));

        // All twelve share settingPreferenceChangedListener, which stores the new boolean under
        // the box's key.
        chkPreference_cop_stationary.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_cop_moving.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_red_light_cameras.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_speed_cameras.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_mobile_cameras.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_average_speed_zones.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_air_patrol_zones.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_accidents.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_work_zones.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_road_hazards.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_detours.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_traffic_jams.setOnPreferenceChangeListener(settingPreferenceChangedListener);

        // Each call seeds a missing key as true or mirrors the stored value, so newly added alert
        // types start enabled.
        onChangedCopStationaryPreference();
        onChangedCopMovingPreference();
        onChangedRedLightCamerasPreference();
        onChangedSpeedCamerasPreference();
        onChangedMobileCamerasPreference();
        onChangedAverageSpeedZonesPreference();
        onChangedAirPatrolZonesPreference();
        onChangedAccidentsPreference();
        onChangedWorkZonesPreference();
        onChangedRoadHazardsPreference();
        onChangedDetoursPreference();
        onChangedTrafficJamsPreference();

        // The analytics switch accepts every change by returning true; nothing else is done with
        // the value here.
        preference_usage_analytics.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        preference_usage_analytics.isChecked();
                        return true;
                    }
                });

        // A true return keeps this click from reaching onPreferenceTreeClick, so the rows and the
        // nested toolbar are prepared here instead. Without a subscription the rows are not built
        // and only the subscription dialog appears.
        preference_speed_limits.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // first check subscription conditions
                if (!new SubscriptionCondition().subscriptionConditions()) {
                    // subscription condition = false
                    showNotSubscribeDialogForPreference();
                } else {
                    // subscription condition = true
                    onChangedSpeedLimitPreference();
                    setUpNestedScreen(preference_speed_limits);
                    Logger.e(TAG, "onChangedSpeedLimitPreference: onPreferenceClick: ");

                }
                return true;
            }
        });
        // Opens iRadarSettingsAct instead of a nested screen; returning true keeps the click out
        // of onPreferenceTreeClick.
        psRadarSettingIradar.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(Preferences.this, iRadarSettingsAct.class));

                return true;
            }
        });

    }


    /**
     * Seeds a missing traffic-jam key as true and checks the box; otherwise the box mirrors the
     * stored boolean. The same pattern repeats for each alert type below, so all of them default
     * to enabled.
     */
    private void onChangedTrafficJamsPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_traffic_jams))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_traffic_jams), true);
            chkPreference_traffic_jams.setChecked(true);
        } else {
            chkPreference_traffic_jams.setChecked(spSettings.getBoolean(getString(R.string.key_enable_traffic_jams), true));
        }
    }

    /**
     * Detour alerts: a missing key is written as true; a present key is copied to the checkbox.
     */
    private void onChangedDetoursPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_detours))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_detours), true);
            chkPreference_detours.setChecked(true);
        } else {
            chkPreference_detours.setChecked(spSettings.getBoolean(getString(R.string.key_enable_detours), true));
        }
    }

    /**
     * Road-hazard alerts follow the same seed-or-mirror rule, defaulting to true.
     */
    private void onChangedRoadHazardsPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_road_hazards))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_road_hazards), true);
            chkPreference_road_hazards.setChecked(true);
        } else {
            chkPreference_road_hazards.setChecked(spSettings.getBoolean(getString(R.string.key_enable_road_hazards), true));
        }
    }

    /**
     * Work-zone alerts: a first run writes true, and later runs reflect whatever the listener last
     * stored.
     */
    private void onChangedWorkZonesPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_work_zones))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_work_zones), true);
            chkPreference_work_zones.setChecked(true);
        } else {
            chkPreference_work_zones.setChecked(spSettings.getBoolean(getString(R.string.key_enable_work_zones), true));
        }
    }

    /**
     * Accident alerts default to true on first run and otherwise show the stored value.
     */
    private void onChangedAccidentsPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_accidents))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_accidents), true);
            chkPreference_accidents.setChecked(true);
        } else {
            chkPreference_accidents.setChecked(spSettings.getBoolean(getString(R.string.key_enable_accidents), true));
        }
    }

    /**
     * Air-patrol-zone alerts use the same rule; the getBoolean fallback never applies because the
     * key is known to exist in that branch.
     */
    private void onChangedAirPatrolZonesPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_air_patrol_zones))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_air_patrol_zones), true);
            chkPreference_air_patrol_zones.setChecked(true);
        } else {
            chkPreference_air_patrol_zones.setChecked(spSettings.getBoolean(getString(R.string.key_enable_air_patrol_zones), true));

        }
    }

    /**
     * Average-speed-zone alerts: seed true when missing, else mirror the stored boolean.
     */
    private void onChangedAverageSpeedZonesPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_average_speed_zones))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_average_speed_zones), true);
            chkPreference_average_speed_zones.setChecked(true);
        } else {
            chkPreference_average_speed_zones.setChecked(spSettings.getBoolean(getString(R.string.key_enable_average_speed_zones), true));

        }
    }

    /**
     * Mobile-camera alerts default to enabled and later reflect the saved state.
     */
    private void onChangedMobileCamerasPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_mobile_cameras))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mobile_cameras), true);
            chkPreference_mobile_cameras.setChecked(true);
        } else {
            chkPreference_mobile_cameras.setChecked(spSettings.getBoolean(getString(R.string.key_enable_mobile_cameras), true));

        }
    }

    /**
     * Speed-camera alerts default to enabled, with the box checked to match the seeded value.
     */
    private void onChangedSpeedCamerasPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_speed_cameras))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_speed_cameras), true);
            chkPreference_speed_cameras.setChecked(true);
        } else {
            chkPreference_speed_cameras.setChecked(spSettings.getBoolean(getString(R.string.key_enable_speed_cameras), true));

        }
    }

    /**
     * Red-light-camera alerts follow the seed-true-or-mirror rule.
     */
    private void onChangedRedLightCamerasPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_red_light_cameras))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_red_light_cameras), true);
            chkPreference_red_light_cameras.setChecked(true);
        } else {
            chkPreference_red_light_cameras.setChecked(spSettings.getBoolean(getString(R.string.key_enable_red_light_cameras), true));

        }
    }

    /**
     * Cop-moving alerts default to enabled when the key has never been written.
     */
    private void onChangedCopMovingPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_cop_moving))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_cop_moving), true);
            chkPreference_cop_moving.setChecked(true);
        } else {
            chkPreference_cop_moving.setChecked(spSettings.getBoolean(getString(R.string.key_enable_cop_moving), true));

        }
    }

    /**
     * Cop-stationary alerts default to enabled and later show the stored state.
     */
    private void onChangedCopStationaryPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_cop_stationary))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_cop_stationary), true);
            chkPreference_cop_stationary.setChecked(true);
        } else {
            chkPreference_cop_stationary.setChecked(spSettings.getBoolean(getString(R.string.key_enable_cop_stationary), true));

        }
    }


    /**
     * Audio alerts default to enabled when the key has never been written.
     */
    private void onChangedAudioAlertsPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_audio_alerts))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_audio_alerts), true);
            chkPreference_audio_alerts.setChecked(true);
        } else {
            chkPreference_audio_alerts.setChecked(spSettings.getBoolean((getString(R.string.key_enable_audio_alerts)), true));

        }
    }

    /**
     * Unlike the alert types, visual notifications are seeded as false. The true fallback below is
     * only reached when the key exists, so it never decides the result.
     */
    private void onChangedVisualNotificationsPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_visual_notifications))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_visual_notifications), false);
            chkPreference_visual_notifications.setChecked(false);
        } else {
            chkPreference_visual_notifications.setChecked(spSettings.getBoolean((getString(R.string.key_enable_visual_notifications)), true));

        }
    }


    /**
     * Applies the car-finder option: when enabled, the persistent store gets 111 and RoutingState
     * adds the car finder; when disabled, it gets 102 and the car finder is removed. A missing key
     * counts as enabled and is seeded. settingPreferenceChangedListener calls this after saving
     * the new value, so the stored boolean decides the branch.
     */
    private void onChangedCarFinderPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_car_finder))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car_finder), true);
            chkPreference_car_finder.setChecked(true);
            PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(),
                    111);
            RoutingState.addCarFinderAutomatically();
        } else {
            chkPreference_car_finder.setChecked(spSettings.getBoolean(getString(R.string.key_enable_car_finder), true));
            if (spSettings.getBoolean(getString(R.string.key_enable_car_finder), true)) {
                PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(),
                        111);
                RoutingState.addCarFinderAutomatically();
            } else {
                PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(),
                        102);
                RoutingState.removeCarFinderAutomatically();
            }
        }
    }

    /**
     * Applies the auto-lock option to WakeLockManager: registerDisableAutoLock when the stored
     * value is true or missing, unRegisterDisableAutoLock when false. It runs from onCreate and
     * after each change.
     */
    private void onChangedAutoLockPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_disable_auto_lock))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_disable_auto_lock), true);
            chkPreference_disable_auto_lock.setChecked(true);
            WakeLockManager.getInstance().registerDisableAutoLock();
        } else {
            chkPreference_disable_auto_lock.setChecked(spSettings.getBoolean(getString(R.string.key_enable_disable_auto_lock), true));
            if (spSettings.getBoolean(getString(R.string.key_enable_disable_auto_lock), true)) {
                WakeLockManager.getInstance().registerDisableAutoLock();
            } else {
                WakeLockManager.getInstance().unRegisterDisableAutoLock();
            }
        }
    }

    /**
     * Either builds the speed-limit rows, when the screen has no children, or re-syncs existing
     * rows to the stored position. The stored value is the row position as a decimal string,
     * seeded from overspeed_values_default when absent.
     */
    private void onChangedSpeedLimitPreference() {
        String key =getResources().getString(R.string.overspeed_values_default);
        if (!spSettings.contains(getString(R.string.key_preference_speed_limits))) {
            saveValuesInSharedPreference("string", getString(R.string.key_preference_speed_limits), key);
        } else {
            key = spSettings.getString(getString(R.string.key_preference_speed_limits),key);
        }

        String entriesList[] = getResources().getStringArray(R.array.overspeed_entries);
        String values[] = getResources().getStringArray(R.array.overspeed_values);

        Logger.e(TAG, "onChangedSpeedLimitPreference: " + preference_speed_limits.getPreferenceCount());

        if(preference_speed_limits.getPreferenceCount()>0){
            // The stored value is used directly as a child index; it is a decimal string such as
            // "2". A non-numeric value throws, and -1 leaves the rows as they are.
            int keyIndex = Integer.parseInt(key);
            // check is true when nothing needs changing: a negative position, or a row that is
            // already checked. Otherwise the stored row is checked and disabled, and every other
            // row is unchecked and enabled. Example: stored "2" with row 2 unchecked leaves rows
            // 0, 1 and 3 onward unchecked and enabled. A position beyond the rows throws
            // IndexOutOfBoundsException to the caller.
            boolean check = keyIndex < 0
                    || ((CheckBoxPreference) preference_speed_limits.getPreference(keyIndex)).isChecked();
            if (!check) {
                for (int pos = 0; pos < arrayListCheckBoxPreference.size(); pos++) {
                    if (Integer.parseInt(key) == pos) {
                        arrayListCheckBoxPreference.get(pos).setEnabled(false);
                        ((CheckBoxPreference) preference_speed_limits.getPreference(Integer.parseInt(key))).setChecked(true);
                    } else {
                        arrayListCheckBoxPreference.get(pos).setChecked(false);
                        arrayListCheckBoxPreference.get(pos).setEnabled(true);
                    }
                }

            }
        }else {

            // Build path: removeAll and clear keep the screen and the list in step before the rows
            // are recreated. The rows are not persistent, so the only stored value is the position
            // under key_preference_speed_limits.
            preference_speed_limits.removeAll();
            arrayListCheckBoxPreference.clear();
            for (int pos = 0; pos < entriesList.length; pos++) {
                CheckBoxPreference checkBoxPreference = new CheckBoxPreference(this);
                checkBoxPreference.setPersistent(false);
                checkBoxPreference.setTitle(entriesList[pos]);
                // Row keys come from overspeed_values and titles from overspeed_entries; the
                // values array must have at least as many items as the entries.
                checkBoxPreference.setKey(values[pos]);
                checkBoxPreference.setOrder(pos);
                checkBoxPreference.setWidgetLayoutResource(R.layout.custom_preference_radio_checkbox);
                arrayListCheckBoxPreference.add(checkBoxPreference);
                preference_speed_limits.addPreference(checkBoxPreference);

                // The stored string is compared with the row position, not the row key. Example:
                // stored "3" checks and disables the fourth row. A checked row that is disabled
                // cannot be tapped off, which is what makes the rows act as one radio group.
                if (spSettings.getString(getString(R.string.key_preference_speed_limits), key).equalsIgnoreCase(pos + "")) {
                    checkBoxPreference.setChecked(true);
                    checkBoxPreference.setEnabled(false);
                } else {
                    checkBoxPreference.setChecked(false);
                    checkBoxPreference.setEnabled(true);
                }
            }

            /*
          * Adding OnPreferenceChangeListener to all preference
          */
            Preference.OnPreferenceChangeListener onpreference = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // Reacts only when a row is checked. The tapped row is found by key and
                    // disabled, every other row is unchecked and enabled, and the position is then
                    // saved and sent by changeOverSpeedLimitAlert. If two rows shared a key, both
                    // would be disabled and the later position used; an unmatched key leaves
                    // posClicked at 0.
                    if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
                        Logger.e(TAG, "onChangedSpeedLimitPreference: preference.getKey(): " + preference.getKey());

                        int posClicked = 0;
                        for (int pos = 0; pos < arrayListCheckBoxPreference.size(); pos++) {
                            if (arrayListCheckBoxPreference.get(pos).getKey().equalsIgnoreCase(preference.getKey() + "")) {
                                posClicked = pos;
                                arrayListCheckBoxPreference.get(pos).setEnabled(false);
                                Logger.e(TAG, "onChangedSpeedLimitPreference: preference.getKey(): Clicked " + arrayListCheckBoxPreference.get(pos).getKey());
                            } else {
                                arrayListCheckBoxPreference.get(pos).setChecked(false);
                                arrayListCheckBoxPreference.get(pos).setEnabled(true);
                                Logger.e(TAG, "onChangedSpeedLimitPreference: preference.getKey(): Not Clicked " + arrayListCheckBoxPreference.get(pos).getKey());
                            }
                        }
                        changeOverSpeedLimitAlert(posClicked);
                        Logger.e(TAG, "onChangedSpeedLimitPreference: posClicked: " + posClicked);
                        Logger.e(TAG, "onChangedSpeedLimitPreference: state: " + DetectorData.getConnectionText());
                    }
                    return true;
                }
            };
            // One listener instance serves every row; rows are told apart by key inside it.
            for (int pos = 0; pos < arrayListCheckBoxPreference.size(); pos++) {
                arrayListCheckBoxPreference.get(pos).setOnPreferenceChangeListener(onpreference);
            }

        }




    }

    /**
     * Returns the key_turn_on string resource.
     */
    private String turnon() {
        return getString(R.string.key_turn_on);
    }

    /**
     * Returns the key_turn_off string resource.
     */
    private String turnoff() {
        return getString(R.string.key_turn_off);
    }

    /**
     * Keeps mph and km/h as an exclusive pair: both booleans are written together and
     * PersistentStoreHelper.setSpeedUnits gets the matching unit string. mph wins when its key is
     * missing or true, and the checked box is disabled so it cannot be tapped off.
     */
    private void onChangedSpeedUnitPreference() {
        final CheckBoxPreference alert_mph_chkPre = (CheckBoxPreference) preference_speed_units.findPreference(getString(R.string.key_enable_mph));
        final CheckBoxPreference alert_km_h_chkPre = (CheckBoxPreference) preference_speed_units.findPreference(getString(R.string.key_enable_km_h));
        if (!spSettings.contains(getString(R.string.key_enable_mph))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), true);
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), false);
            alert_km_h_chkPre.setChecked(false);
            alert_mph_chkPre.setChecked(true);
            alert_mph_chkPre.setEnabled(false);
            alert_km_h_chkPre.setEnabled(true);
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), true);
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), false);
            PersistentStoreHelper.setSpeedUnits(getString(R.string.mph));
        } else {
            if (spSettings.getBoolean(getString(R.string.key_enable_mph), false)) {
                alert_mph_chkPre.setChecked(true);
                alert_km_h_chkPre.setChecked(false);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), true);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), false);
                alert_mph_chkPre.setEnabled(false);
                alert_km_h_chkPre.setEnabled(true);
                PersistentStoreHelper.setSpeedUnits(getString(R.string.mph));
            } else {
                alert_km_h_chkPre.setChecked(true);
                alert_mph_chkPre.setChecked(false);
                alert_mph_chkPre.setEnabled(true);
                alert_km_h_chkPre.setEnabled(false);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), false);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), true);
                PersistentStoreHelper.setSpeedUnits(getString(R.string.kph));
            }
        }
        /* Adding OnPreferenceChangeListener to all preference */

        /* For MPH button */
        Preference.OnPreferenceChangeListener onMphChange = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Checking mph unchecks km/h and stores mph; the else branch runs only if mph is
                // unchecked, and it then switches the stored unit to km/h.
                if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
                    alert_km_h_chkPre.setChecked(false);
                    alert_mph_chkPre.setEnabled(false);
                    alert_km_h_chkPre.setEnabled(true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), false);
                    PersistentStoreHelper.setSpeedUnits(getString(R.string.mph));
                } else {
                    alert_mph_chkPre.setChecked(false);
                    alert_km_h_chkPre.setEnabled(false);
                    alert_mph_chkPre.setEnabled(true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), true);
                    PersistentStoreHelper.setSpeedUnits(getString(R.string.kph));
                }
                return true;
            }
        };
        /* For KM/H button */
        Preference.OnPreferenceChangeListener onHgChange = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Mirror of the mph listener with the roles swapped: checking km/h stores kph,
                // unchecking falls back to mph.
                if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
                    alert_mph_chkPre.setChecked(false);
                    alert_km_h_chkPre.setEnabled(false);
                    alert_mph_chkPre.setEnabled(true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), true);
                    PersistentStoreHelper.setSpeedUnits(getString(R.string.kph));
                } else {
                    alert_km_h_chkPre.setChecked(false);
                    alert_mph_chkPre.setEnabled(false);
                    alert_km_h_chkPre.setEnabled(true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mph), true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_km_h), false);
                    PersistentStoreHelper.setSpeedUnits(getString(R.string.mph));
                }
                return true;
            }
        };
        /*
         * Adding OnPreferenceChangeListener to all preference
         */
        alert_mph_chkPre.setOnPreferenceChangeListener(onMphChange);
        alert_km_h_chkPre.setOnPreferenceChangeListener(onHgChange);

    }

    /**
     * Keeps car, dot and arrow as one exclusive current-location icon choice. With no car key all
     * three are seeded with car chosen; otherwise dot wins over arrow, car is the fallback when
     * neither is true, and all three keys are rewritten to match.
     */
    private void onCurrentLocationIcon() {
        final CheckBoxPreference clIcon_car_chkPre = (CheckBoxPreference) preference_current_location_icon.findPreference(getString(R.string.key_enable_car));
        final CheckBoxPreference clIcon_dot_chkPre = (CheckBoxPreference) preference_current_location_icon.findPreference(getString(R.string.key_enable_dot));
        final CheckBoxPreference clIcon_arrow_chkPre = (CheckBoxPreference) preference_current_location_icon.findPreference(getString(R.string.key_enable_arrow));
        if (!spSettings.contains(getString(R.string.key_enable_car))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), true);
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), false);
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), false);
            clIcon_car_chkPre.setChecked(true);
            clIcon_dot_chkPre.setChecked(false);
            clIcon_arrow_chkPre.setChecked(false);
            clIcon_car_chkPre.setEnabled(false);
            clIcon_dot_chkPre.setEnabled(true);
            clIcon_arrow_chkPre.setEnabled(true);
        } else {
            if (spSettings.getBoolean(getString(R.string.key_enable_dot), false)) {
                clIcon_dot_chkPre.setChecked(true);
                clIcon_car_chkPre.setChecked(false);
                clIcon_arrow_chkPre.setChecked(false);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), false);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), true);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), false);
                clIcon_car_chkPre.setEnabled(true);
                clIcon_dot_chkPre.setEnabled(false);
                clIcon_arrow_chkPre.setEnabled(true);

            } else if (spSettings.getBoolean(getString(R.string.key_enable_arrow), false)) {
                clIcon_dot_chkPre.setChecked(false);
                clIcon_car_chkPre.setChecked(false);
                clIcon_arrow_chkPre.setChecked(true);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), false);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), false);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), true);
                clIcon_car_chkPre.setEnabled(true);
                clIcon_dot_chkPre.setEnabled(true);
                clIcon_arrow_chkPre.setEnabled(false);
            } else {
                clIcon_dot_chkPre.setChecked(false);
                clIcon_car_chkPre.setChecked(true);
                clIcon_arrow_chkPre.setChecked(false);

                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), true);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), false);
                saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), false);

                clIcon_car_chkPre.setEnabled(false);
                clIcon_dot_chkPre.setEnabled(true);
                clIcon_arrow_chkPre.setEnabled(true);
            }
        }
        /*
         * Adding OnPreferenceChangeListener to all preference
         */
        // car Listener
        Preference.OnPreferenceChangeListener carListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Each icon listener acts only when its box is checked: it clears and re-enables
                // the other two, disables its own box and stores the three booleans together.
                if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
                    clIcon_dot_chkPre.setChecked(false);
                    clIcon_arrow_chkPre.setChecked(false);
                    clIcon_car_chkPre.setEnabled(false);
                    clIcon_dot_chkPre.setEnabled(true);
                    clIcon_arrow_chkPre.setEnabled(true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), false);
                    // Toggling the auto-lock box twice leaves its checked state as it was.
                    // setChecked does not call change listeners, so
                    // settingPreferenceChangedListener and WakeLockManager are not triggered by
                    // this.
                    if (chkPreference_disable_auto_lock.isChecked()) {
                        chkPreference_disable_auto_lock.setChecked(false);
                        chkPreference_disable_auto_lock.setChecked(true);
                    } else {
                        chkPreference_disable_auto_lock.setChecked(true);
                        chkPreference_disable_auto_lock.setChecked(false);
                    }
                }
                return true;
            }
        };

        Preference.OnPreferenceChangeListener dotListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
                    clIcon_car_chkPre.setChecked(false);
                    clIcon_arrow_chkPre.setChecked(false);
                    clIcon_car_chkPre.setEnabled(true);
                    clIcon_dot_chkPre.setEnabled(false);
                    clIcon_arrow_chkPre.setEnabled(true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), false);
                    // Same auto-lock double toggle as in the car listener.
                    if (chkPreference_disable_auto_lock.isChecked()) {
                        chkPreference_disable_auto_lock.setChecked(false);
                        chkPreference_disable_auto_lock.setChecked(true);
                    } else {
                        chkPreference_disable_auto_lock.setChecked(true);
                        chkPreference_disable_auto_lock.setChecked(false);
                    }
                }
                return true;
            }
        };

        Preference.OnPreferenceChangeListener arrowListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
                    clIcon_car_chkPre.setChecked(false);
                    clIcon_dot_chkPre.setChecked(false);
                    clIcon_car_chkPre.setEnabled(true);
                    clIcon_dot_chkPre.setEnabled(true);
                    clIcon_arrow_chkPre.setEnabled(false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), true);
                    // Same auto-lock double toggle as in the car and dot listeners.
                    if (chkPreference_disable_auto_lock.isChecked()) {
                        chkPreference_disable_auto_lock.setChecked(false);
                        chkPreference_disable_auto_lock.setChecked(true);
                    } else {
                        chkPreference_disable_auto_lock.setChecked(true);
                        chkPreference_disable_auto_lock.setChecked(false);
                    }
                }
                return true;
            }
        };
        clIcon_car_chkPre.setOnPreferenceChangeListener(carListener);
        clIcon_dot_chkPre.setOnPreferenceChangeListener(dotListener);
        clIcon_arrow_chkPre.setOnPreferenceChangeListener(arrowListener);

    }


    /**
     * This method handled the functionality according to the user opeartion on the
     * main menu
     */
    private void onChangedDayNightMode() {
        // Resolves the exclusive day, night and auto choice: day is seeded when the day key is
        // missing; otherwise night wins over auto, day is the fallback, and all three keys are
        // rewritten to agree. Unlike the speed units, no other store is updated here.
        final CheckBoxPreference mode_day_chkPre = (CheckBoxPreference) preference_day_night_mode.findPreference(getString(R.string.key_enable_day));
        final CheckBoxPreference mode_night_chkPre = (CheckBoxPreference) preference_day_night_mode.findPreference(getString(R.string.key_enable_night));
        final CheckBoxPreference mode_auto_chkPre = (CheckBoxPreference) preference_day_night_mode.findPreference(getString(R.string.key_enable_auto));
        if (!spSettings.contains(getString(R.string.key_enable_day))) {
            this.saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), true);
            this.saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), false);
            this.saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), false);
            /*** by default the dayMode is selected so changing the Visibility***/
            mode_day_chkPre.setChecked(true);
            mode_night_chkPre.setChecked(false);
            mode_auto_chkPre.setChecked(false);
            mode_day_chkPre.setEnabled(false);
            mode_night_chkPre.setEnabled(true);
            mode_auto_chkPre.setEnabled(true);
        } else {

            if (spSettings.getBoolean(getString(R.string.key_enable_night), false)) {
                mode_night_chkPre.setChecked(true);
                mode_day_chkPre.setChecked(false);
                mode_auto_chkPre.setChecked(false);

                this.saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), false);
                this.saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), true);
                this.saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), false);
                mode_day_chkPre.setEnabled(true);
                mode_night_chkPre.setEnabled(false);
                mode_auto_chkPre.setEnabled(true);
            } else if (spSettings.getBoolean(getString(R.string.key_enable_auto), false)) {
                mode_night_chkPre.setChecked(false);
                mode_day_chkPre.setChecked(false);
                mode_auto_chkPre.setChecked(true);
                this.saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), false);
                this.saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), false);
                this.saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), true);
                mode_day_chkPre.setEnabled(true);
                mode_night_chkPre.setEnabled(true);
                mode_auto_chkPre.setEnabled(false);
            } else {
                mode_night_chkPre.setChecked(false);
                mode_day_chkPre.setChecked(true);
                mode_auto_chkPre.setChecked(false);

                this.saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), true);
                this.saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), false);
                this.saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), false);
                mode_day_chkPre.setEnabled(false);
                mode_night_chkPre.setEnabled(true);
                mode_auto_chkPre.setEnabled(true);
            }

        }

        // Checking day clears night and auto and stores the triple; there is no unchecking branch,
        // as a checked box is disabled.
        Preference.OnPreferenceChangeListener dayModeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
                    mode_night_chkPre.setChecked(false);
                    mode_auto_chkPre.setChecked(false);
                    mode_day_chkPre.setEnabled(false);
                    mode_night_chkPre.setEnabled(true);
                    mode_auto_chkPre.setEnabled(true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), false);
                }
                return true;
            }
        };
        // Night mirrors the day listener with its own box chosen.
        Preference.OnPreferenceChangeListener nightModeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
                    mode_day_chkPre.setChecked(false);
                    mode_auto_chkPre.setChecked(false);
                    mode_day_chkPre.setEnabled(true);
                    mode_night_chkPre.setEnabled(false);
                    mode_auto_chkPre.setEnabled(true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), false);
                }
                return true;
            }
        };
        // Auto clears both day and night and is stored as the only true key.
        Preference.OnPreferenceChangeListener autoModeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
                    mode_day_chkPre.setChecked(false);
                    mode_night_chkPre.setChecked(false);
                    mode_day_chkPre.setEnabled(true);
                    mode_night_chkPre.setEnabled(true);
                    mode_auto_chkPre.setEnabled(false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), true);
                }
                return true;
            }
        };
        mode_day_chkPre.setOnPreferenceChangeListener(dayModeListener);
        mode_night_chkPre.setOnPreferenceChangeListener(nightModeListener);
        mode_auto_chkPre.setOnPreferenceChangeListener(autoModeListener);
    }

    /**
     * This method handles the functionality according to the user opeartion on the
     * main menu
     */
    private void onChangedAlertAudioPreference() {
        // Handles the exclusive auto/phone audio route: auto is seeded when missing; otherwise the
        // stored auto flag picks the box, and PersistentStoreHelper.setVoiceModeSetting receives
        // voice_auto or voice_phone. When the key exists the booleans are read but not rewritten.
        final CheckBoxPreference alert_audio_auto_chkPre = (CheckBoxPreference) preferences_alert_audio.findPreference(getString(R.string.key_enable_alert_audio_auto));
        final CheckBoxPreference alert_audio_phone_chkPre = (CheckBoxPreference) preferences_alert_audio.findPreference(getString(R.string.key_enable_alert_audio_phone));
        if (!spSettings.contains(getString(R.string.key_enable_alert_audio_auto))) {
            this.saveValuesInSharedPreference("boolean", getString(R.string.key_enable_alert_audio_auto), true);
            this.saveValuesInSharedPreference("boolean", getString(R.string.key_enable_alert_audio_phone), false);
            /*** by default the auto alert audio is selected so changing the Visibility***/
            alert_audio_phone_chkPre.setChecked(false);
            alert_audio_auto_chkPre.setChecked(true);
            alert_audio_auto_chkPre.setEnabled(false);
            alert_audio_phone_chkPre.setEnabled(true);
            PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_auto));
        } else {
            if (spSettings.getBoolean(getString(R.string.key_enable_alert_audio_auto), false)) {
                alert_audio_auto_chkPre.setChecked(true);
                alert_audio_phone_chkPre.setChecked(false);
                alert_audio_auto_chkPre.setEnabled(false);
                alert_audio_phone_chkPre.setEnabled(true);
                PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_auto));
            } else {
                alert_audio_phone_chkPre.setChecked(true);
                alert_audio_auto_chkPre.setChecked(false);
                alert_audio_auto_chkPre.setEnabled(true);
                alert_audio_phone_chkPre.setEnabled(false);
                PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_phone));

            }

        }

        // Checking auto clears phone, stores auto true and phone false, and sets the voice mode to
        // voice_auto.
        Preference.OnPreferenceChangeListener autoListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
                    alert_audio_phone_chkPre.setChecked(false);
                    alert_audio_auto_chkPre.setEnabled(false);
                    alert_audio_phone_chkPre.setEnabled(true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_alert_audio_auto), true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_alert_audio_phone), false);
                    PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_auto));
                }
                return true;
            }
        };
        // Checking phone is the mirror image and sets voice_phone.
        Preference.OnPreferenceChangeListener phoneListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
                    alert_audio_auto_chkPre.setChecked(false);
                    alert_audio_phone_chkPre.setEnabled(false);
                    alert_audio_auto_chkPre.setEnabled(true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_alert_audio_auto), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_alert_audio_phone), true);
                    PersistentStoreHelper.setVoiceModeSetting(getString(R.string.voice_phone));
                }
                return true;
            }
        };
        alert_audio_auto_chkPre.setOnPreferenceChangeListener(autoListener);
        alert_audio_phone_chkPre.setOnPreferenceChangeListener(phoneListener);
    }

    /**
     * This method handles to store the data in shared preference based on the
     * user actions given as parameters.
     *
     * @param Type - Specific Type Mentioned in the parameters
     * @param key  - Key which we need to save
     * @param pos  - Value to be saved under the key
     */
    private void saveValuesInSharedPreference(String Type, String key, Object pos) {
        // Writes through the shared editor. The boolean branch casts pos to Boolean, so any other
        // type throws ClassCastException; the string branch stores pos.toString(), so int 3
        // becomes "3". apply makes the value visible to readers at once and commit then writes it
        // to disk on this thread. Any other tag, including integer, writes nothing.
        if (Type.equalsIgnoreCase("boolean")) {
            editorSettings.putBoolean(key, (Boolean) pos);
            editorSettings.apply();
            editorSettings.commit();
        } else if (Type.equalsIgnoreCase("string")) {
            editorSettings.putString(key, "" + pos.toString());
            editorSettings.apply();
            editorSettings.commit();
        } else if (Type.equalsIgnoreCase(this.type_integer)) {
            // integer values are not stored
        }
    }

    /**
     * Only logs the device category's size and each child's key; each child is cast to
     * PreferenceScreen, so any other type there throws ClassCastException.
     */
    private void noDeviceConnectedHierarchy() {
        int index = 0;
        int psDevicePreferenceCount = mRadarCategory.getPreferenceCount();
        Logger.e(TAG, "" + psDevicePreferenceCount);
        while (index < psDevicePreferenceCount) {
            final PreferenceScreen pref = (PreferenceScreen) mRadarCategory.getPreference(index);
            Logger.e(TAG, pref.getKey());
            index++;
        }
    }

    /**
     * Runs after a clicked PreferenceScreen has opened its own dialog, so setUpNestedScreen can
     * style that dialog's bar. Styling is skipped when the containing screen's key equals the
     * fragment name of preference_speed_limits; a null key on the containing screen throws inside
     * the try and also skips it.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        try {
            if (preference instanceof PreferenceScreen) {
                if (!preferenceScreen.getKey().equalsIgnoreCase(preference_speed_limits.getFragment())) {
                    setUpNestedScreen((PreferenceScreen) preference);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // The wifi item opens WiFiSettingActivity and the devices item opens DeviceListActivity;
        // both still pass the click on to the superclass.
        if (getString(R.string.wifioption).equals(preference.getKey())) {
            Intent i = new Intent(this, WiFiSettingActivity.class);
            startActivity(i);
        }
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (null != cm) {
            cm.getActiveNetworkInfo();
        }

        if (getString(R.string.preference_devices).equals(preference.getKey())) {
            Intent serverIntent = new Intent();
            serverIntent.setClass(CobraApplication.getAppContext(), DeviceListActivity.class);
            overridePendingTransition(R.anim.rightto, R.anim.left);
            startActivity(serverIntent);
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * onPause already unbinds, and mIsRadarServiceBound makes this second call a no-op.
     */
    @Override
    protected void onStop() {
        // Unbind the service
        unbindRadarService();
        super.onStop();
    }


    /**
     * This method loads the summary of the setting for given PreferenceScreen
     *
     * @param psCategoryScreen PreferenceScreen for which summary has to be loaded
     */
    private void loadSummary(PreferenceScreen psCategoryScreen, SharedPreferences spSetting) {
        // Walks the tree depth-first and sets each list's summary to its current entry text;
        // nested screens recurse through this overload and categories through the one below.
        int index = 0;
        int psPreferenceCount = psCategoryScreen.getPreferenceCount();
        while (index < psPreferenceCount) {
            Preference pfPrefrence = psCategoryScreen.getPreference(index);
            if (pfPrefrence instanceof PreferenceScreen) {
                loadSummary((PreferenceScreen) pfPrefrence, spSetting);
            } else if (pfPrefrence instanceof ListPreference || pfPrefrence instanceof SoundsPreference) {
                ListPreference lpVolPreference = (ListPreference) pfPrefrence;
                pfPrefrence.setSummary(lpVolPreference.getEntry());
            } else if (pfPrefrence instanceof PreferenceCategory) {
                loadSummary((PreferenceCategory) pfPrefrence, spSetting);
            }
            index++;
        }
    }

    /**
     * Category overload: only nested screens are descended into, so lists placed directly in a
     * category keep whatever summary they had.
     */
    private void loadSummary(PreferenceCategory psCategory, SharedPreferences spSetting) {
        int index = 0;
        int psPreferenceCount = psCategory.getPreferenceCount();
        while (index < psPreferenceCount) {
            Preference pfPrefrence = psCategory.getPreference(index);
            if (pfPrefrence instanceof PreferenceScreen) {
                loadSummary((PreferenceScreen) pfPrefrence, spSetting);
            }
            index++;
        }
    }

    /**
     * To create a call backs on the Changed in Enable Disable Radar
     */
    private void createEnableDisableRadarHierarchy(PreferenceScreen psCategoryScreen) {
        // When the service reports state 3, selects the list entry from isRadarDisabled (false
        // gives 0, true gives 1), then adds the list if the device supports it or removes it
        // otherwise. Without a connection the list is disabled and removed once. In every
        // non-early path the change listener is finally replaced by the inline one at the end.
        if (!getString(R.string.preference_category_device).equals(mRadarCategory.getTitle())) {
            return;
        }
        if (mRadarService != null && mRadarService.getState() == 3) {
            psRadarEnableDisable.setSummary(R.string.preference_radar_enable_disable);
            isEnableremoved = false;
            // A null screen stops after the summary update, before the value or membership
            // changes.
            if (psCategoryScreen == null) {
                return;
            }
            int radar_disable = mRadarService.isRadarDisabled ? 1 : 0;

            psRadarEnableDisable.setValueIndex(radar_disable);
            // isEnableDisableSupported decides membership: unsupported devices lose the item,
            // supported ones get it added back.
            if (!mRadarService.isEnableDisableSupported) {
                psRadarEnableDisable.setEnabled(false);
                isEnableremoved = mRadarCategory.removePreference(psRadarEnableDisable);
            } else {
                mRadarCategory.addPreference(psRadarEnableDisable);
                psRadarEnableDisable.setEnabled(true);
            }

            // The summary shows the entry at the selected index, replacing the placeholder set
            // above. Example: isRadarDisabled true shows the second entry.
            String title = psRadarEnableDisable.getEntries()[radar_disable].toString();
            psRadarEnableDisable.setSummary(title);
            psRadarEnableDisable.setOnPreferenceChangeListener(mRadarEnableDisablePreferenceChangedListener);
            psCategoryScreen.setEnabled(true);
        } else {
            psRadarEnableDisable.setSummary(R.string.preference_not_radar_enable_disable);
            psRadarEnableDisable.setEnabled(false);
            if (!isEnableremoved) {
                isEnableremoved = mRadarCategory.removePreference(psRadarEnableDisable);
            }
        }
        // Everything sits inside a try, so a tap while mRadarService is null updates the summary
        // and then sends nothing.
        psRadarEnableDisable.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    int index = psRadarEnableDisable.findIndexOfValue((String) newValue);
                    CharSequence[] entries = psRadarEnableDisable.getEntries();
                    CharSequence entry = entries[index];
                    // update summary available on setting change
                    psRadarEnableDisable.setSummary(entry);
                    mRadarService.radarEnableDisableChange((byte) index);

                } catch (Exception e) {
                }

                return true;
            }
        });
    }

    // add check box preference in radar setting screen
    private void setCheckPreferenceSetting(PreferenceCategory psRadarCategory, int key, int title, int value) {
        // Builds one non-persistent checkbox for a radar setting; key is the setting's array
        // position and title a string resource id. Integer.MIN_VALUE, meaning no value was read,
        // and 0 both show unchecked.
        CheckBoxPreference checkboxPrefrence = new CheckBoxPreference(this);
        checkboxPrefrence.setPersistent(false);
        checkboxPrefrence.setTitle(getResources().getString(title));
        checkboxPrefrence.setKey("" + key);
        if (Integer.MIN_VALUE == value || value == 0) {
            checkboxPrefrence.setChecked(false);
            checkboxPrefrence.setSummary("Turn On");
        } else {
            checkboxPrefrence.setChecked(true);
            checkboxPrefrence.setSummary("Turn Off");
        }
        psRadarCategory.addPreference(checkboxPrefrence);
        checkboxPrefrence.setOnPreferenceChangeListener(mRadarSettingPreferenceChangedListener);


    }


    /**
     * Creates a non-persistent list keyed by the setting's position and hands it to the builder
     * for its type; each builder fills entries and values and adds it to the category only when
     * the manager's arrays are usable. The change listener is attached in every case, even when
     * the list was never added.
     */
    private void setListRadarPreferencesSetting(RadarSettingsManager radarSettingsMgr, PreferenceCategory category, int settingId, RadarSetting setting,
			int titleId, int defaultValue, int selectedValue) {
        ListPreference preference = new ListPreference(this);
        preference.setPersistent(false);
        preference.setTitle(getResources().getString(titleId));
        preference.setKey(String.valueOf(settingId));

        // Types are compared by identity, one branch per type; a type with no branch leaves a list
        // that is never added.
        if (setting.type == Type.SENSITIVITY) {
            sensitivityRadarPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.BRIGHTNESS) {
            brightnessRadarPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.PILOT) {
            pilotRadarPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.METER_MODE) {
            meterModeRadarPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.ARROW_MODE) {
            arrowModeRadarPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.AUTO_MUTE) {
            autoMuteRadarPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.LANGUAGE) {
            languageRadarPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.COLOR) {
            colorRadarPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.USER_MODE) {
            userModeRadarPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.AUTO_POWER) {
            userAutoPowerRadarPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.VEHICLE_SPEED) {
            userVehicleSpeedRadarPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.AUDIO_TONES) {
            userAudioTonesPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.UNITS) {
            userUnitsPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.CRUISE_ALERT) {
            userCruiseAlertPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.OVER_SPEED_ALERT) {
            userOverSpeedAlertPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.ZR3_MODE) {
            userZr3Preference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.OVER_SPEED_LIMIT_ALERT) {
        	// The over-speed-limit type adds no list: values from -1 to 7 are stored as the
        	// speed-limit position and the rows re-synced. Example: 3 checks the fourth row; -1 is
        	// stored but leaves existing rows untouched; 8 is ignored.
        	if(selectedValue < 8 && selectedValue > -2){
        		overSpeedLimitAlertPreference(selectedValue);
        	}
        } else if (setting.type == Type.RADAR_UNABLE_DISABLE) {
            radarEnableDisablePreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.VOICE) {
            voiceEnumerationPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.AUTO_VOLUME) {
            autoVolumePreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.DARK_MODE) {
            darkModePreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.SCANNING_BAR) {
            scanningBarPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.FREQUENCY) {
            frequencyPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.ALERT_RING) {
            alertRingPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.INTERFACE_MODE) {
            interfaceModePreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.DETAIL_MODE) {
            detailModePreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.SCREEN_SAVER) {
            screensaverPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.SMART_POWER) {
            smartpowerPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.VEHICLE_VOLTAGE_DISPLAY) {
            vehiclevoltagePreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.LOW_VOLTAGE_ALERT) {
            lowvoltagePreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.QIUET_DRIVE) {
            QuitedrivePreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.K_NOTCH_FILTER) {
            KnotchPreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.BLUETOOTH_ENABLE) {
            bluetoothenablePreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.WIFI_ENABLE) {
            wifiuenablePreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        } else if (setting.type == Type.AUTO_UPDATE) {
            autoupdatePreference(radarSettingsMgr, category, defaultValue, selectedValue, preference);
        }

        preference.setOnPreferenceChangeListener(mRadarSettingPreferenceChangedListener);
    }

	/**
	 * Over-speed alert list whose entries also serve as values. 0 means off: the default becomes
	 * "Off" and the summary the first entry. Any other value is matched against entry text,
	 * stopping at the first hit. Example: selected 10 with entries Off, 5, 10 selects the third
	 * entry. Integer.MIN_VALUE uses the default index instead.
	 */
	private void userOverSpeedAlertPreference(RadarSettingsManager radarSettingsMgr, PreferenceCategory category,
			int defaultValue, int selectedValue, ListPreference preference) {
		String[] entries = radarSettingsMgr.getOverSpeedAlertEntries();
		String[] vals = radarSettingsMgr.getOverSpeedAlertValues();
		if (Logger.isDebug())  Log.d("userOverSpeed", "userOverSpeedAlertPreference");
		if (entries == null || vals == null || preference == null) {
			if (Logger.isDebug())  Log.d("null", "null");
			return;
		}
		if ((vals.length == 0) || (entries.length == 0)) {
			if (Logger.isDebug())  Log.d("==0", "==0");
			return;
		}
		if (Logger.isDebug()) {
			for (int i = 0; i < entries.length; i++) {
				Log.d("entries[i]", "" + entries[i]);
			}
			for (int i = 0; i < vals.length; i++) {
				Log.d("vals[i]", "" + vals[i]);
			}
			Log.d("selectedValue", "" + selectedValue);
			Log.d("defaultValue", "" + defaultValue);
		}
		// The entries double as the entry values here
		preference.setEntries(entries);
		preference.setEntryValues(entries);
		preference.setDialogTitle(preference.getTitle());
		try {
			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < entries.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(entries[i]) || selectedValue == 0) {
						int index = 0;
						if (selectedValue == 0) {
							// setDefaultValue before addPreference matters: when a non-persistent
							// preference is attached it takes its default as its current value,
							// which preselects the entry when the dialog opens.
							preference.setDefaultValue("Off");
						} else {
							index = preference.findIndexOfValue(String.valueOf(selectedValue));
							preference.setDefaultValue(String.valueOf(selectedValue));
						}
						// index stays 0 in the off case, so the summary is entries[0].
						if ((index >= 0) && (index < entries.length)) preference.setSummary(entries[index]);
						break;
					}
				}
			} else {
				// With no reported value the default index is used as both the value and the
				// summary index; an index past the entries throws and is printed, and the list is
				// still added.
				preference.setDefaultValue(String.valueOf(defaultValue));
				preference.setSummary(entries[defaultValue]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		category.addPreference(preference);
	}
	/**
	 * Units list: entries and values come from the manager and must share their order. A reported
	 * value selects the entry at the same position; no match leaves neither a summary nor a
	 * default. The loop does not break, so a value repeated in vals is processed once per copy
	 * with the same result.
	 */
	private void userUnitsPreference(RadarSettingsManager radarSettingsMgr, PreferenceCategory category,
			int defaultValue, int selectedValue, ListPreference preference) {
		String[] entries = radarSettingsMgr.getUpdateUnitsEntries();
		String[] vals = radarSettingsMgr.getUpdateUnitsValues();
		if (Logger.isDebug())  Log.d("userUnitsPreference", "userUnitsPreference");
		if (entries == null || vals == null || preference == null) {
			if (Logger.isDebug())  Log.d("null", "null");
			return;
		}
		if ((vals.length == 0) || (entries.length == 0)) {
			if (Logger.isDebug())  Log.d("==0", "==0");
			return;
		}
		if (Logger.isDebug()) {
			for (int i = 0; i < entries.length; i++) {
				Log.d("entries[i]", "" + entries[i]);
			}
			for (int i = 0; i < vals.length; i++) {
				Log.d("vals[i]", "" + vals[i]);
			}
			Log.d("selectedValue", "" + selectedValue);
			Log.d("defaultValue", "" + defaultValue);
		}
		preference.setEntries(entries);
		preference.setEntryValues(vals);
		preference.setDialogTitle(preference.getTitle());
		try {
			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < vals.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
						int index = preference.findIndexOfValue(String.valueOf(selectedValue));
						preference.setDefaultValue(String.valueOf(selectedValue));
						if (index >= 0 && index < entries.length)
							preference.setSummary(entries[index]);
					}
				}
			} else {
				preference.setDefaultValue(String.valueOf(defaultValue));
				preference.setSummary(entries[defaultValue]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		category.addPreference(preference);
	}
	/**
	 * ZR3 list follows the same value-matching rule as the units list, with the default index as
	 * fallback.
	 */
	private void userZr3Preference(RadarSettingsManager radarSettingsMgr, PreferenceCategory category,
			int defaultValue, int selectedValue, ListPreference preference) {
		String[] entries = radarSettingsMgr.getZr3Entries();
		String[] vals = radarSettingsMgr.getZr3Values();
		if (Logger.isDebug())  Log.d("userZr3Preference", "userZr3Preference");
		if (entries == null || vals == null || preference == null) {
			if (Logger.isDebug())  Log.d("null", "null");
			return;
		}
		if ((vals.length == 0) || (entries.length == 0)) {
			if (Logger.isDebug())  Log.d("==0", "==0");
			return;
		}
		if (Logger.isDebug()) {
		for (int i = 0; i < entries.length; i++) {
			Log.d("entries[i]", "" + entries[i]);
		}
		for (int i = 0; i < vals.length; i++) {
			Log.d("vals[i]", "" + vals[i]);
		}
		Log.d("selectedValue", "" + selectedValue);
		Log.d("defaultValue", "" + defaultValue);
		}
		preference.setEntries(entries);
		preference.setEntryValues(vals);
		preference.setDialogTitle(preference.getTitle());
		try {
			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < vals.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
						int index = preference.findIndexOfValue(String.valueOf(selectedValue));
						preference.setDefaultValue(String.valueOf(selectedValue));
						if (index >= 0 && index < entries.length)
							preference.setSummary(entries[index]);
					}
				}
			} else {
				preference.setDefaultValue(String.valueOf(defaultValue));
				preference.setSummary(entries[defaultValue]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		category.addPreference(preference);
	}
	/**
	 * Voice enumeration list, same rule; an unmatched reported value leaves the list without a
	 * summary or preselection.
	 */
	private void voiceEnumerationPreference(RadarSettingsManager radarSettingsMgr, PreferenceCategory category,
			int defaultValue, int selectedValue, ListPreference preference) {
		String[] entries = radarSettingsMgr.getVoiceEnumerationEntries();
		String[] vals = radarSettingsMgr.getVoiceEnumerationValues();
		if (Logger.isDebug())  Log.d("voiceEnumerationPreference", "voiceEnumerationPreference");
		if (entries == null || vals == null || preference == null) {
			if (Logger.isDebug())  Log.d("null", "null");
			return;
		}
		if ((vals.length == 0) || (entries.length == 0)) {
			if (Logger.isDebug())  Log.d("==0", "==0");
			return;
		}
		if (Logger.isDebug()) {
		for (int i = 0; i < entries.length; i++) {
			Log.d("entries[i]", "" + entries[i]);
		}
		for (int i = 0; i < vals.length; i++) {
			Log.d("vals[i]", "" + vals[i]);
		}
		Log.d("selectedValue", "" + selectedValue);
		Log.d("defaultValue", "" + defaultValue);
		}
		preference.setEntries(entries);
		preference.setEntryValues(vals);
		preference.setDialogTitle(preference.getTitle());
		try {
			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < vals.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
						int index = preference.findIndexOfValue(String.valueOf(selectedValue));
						preference.setDefaultValue(String.valueOf(selectedValue));
						if (index >= 0 && index < entries.length)
							preference.setSummary(entries[index]);
					}
				}
			} else {
				preference.setDefaultValue(String.valueOf(defaultValue));
				preference.setSummary(entries[defaultValue]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		category.addPreference(preference);
	}
	/**
	 * Auto-volume list uses the shared match-by-value rule, with the default index as fallback.
	 */
	private void autoVolumePreference(RadarSettingsManager radarSettingsMgr, PreferenceCategory category,
			int defaultValue, int selectedValue, ListPreference preference) {
		String[] entries = radarSettingsMgr.getAutoVolumeEntries();
		String[] vals = radarSettingsMgr.getAutoVolumeValues();
		if (Logger.isDebug())  Log.d("AutoVolumeEntries", "AutoVolumeEntries");
		if (entries == null || vals == null || preference == null) {
			if (Logger.isDebug())  Log.d("null", "null");
			return;
		}
		if ((vals.length == 0) || (entries.length == 0)) {
			if (Logger.isDebug())  Log.d("==0", "==0");
			return;
		}
		if (Logger.isDebug()) {
		for (int i = 0; i < entries.length; i++) {
			Log.d("entries[i]", "" + entries[i]);
		}
		for (int i = 0; i < vals.length; i++) {
			Log.d("vals[i]", "" + vals[i]);
		}
		Log.d("selectedValue", "" + selectedValue);
		Log.d("defaultValue", "" + defaultValue);
		}
		preference.setEntries(entries);
		preference.setEntryValues(vals);
		preference.setDialogTitle(preference.getTitle());
		try {
			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < vals.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
						int index = preference.findIndexOfValue(String.valueOf(selectedValue));
						preference.setDefaultValue(String.valueOf(selectedValue));
						if (index >= 0 && index < entries.length)
							preference.setSummary(entries[index]);
					}
				}
			} else {
				preference.setDefaultValue(String.valueOf(defaultValue));
				preference.setSummary(entries[defaultValue]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		category.addPreference(preference);
	}
	/**
	 * Dark-mode list, same rule as above.
	 */
	private void darkModePreference(RadarSettingsManager radarSettingsMgr, PreferenceCategory category,
			int defaultValue, int selectedValue, ListPreference preference) {
		String[] entries = radarSettingsMgr.getDarkModeEntries();
		String[] vals = radarSettingsMgr.getDarkModeValues();
		if (Logger.isDebug())  Log.d("darkModeEntries", "darkModeEntries");
		if (entries == null || vals == null || preference == null) {
			if (Logger.isDebug())  Log.d("null", "null");
			return;
		}
		if ((vals.length == 0) || (entries.length == 0)) {
			if (Logger.isDebug())  Log.d("==0", "==0");
			return;
		}
		if (Logger.isDebug()) {
		for (int i = 0; i < entries.length; i++) {
			Log.d("entries[i]", "" + entries[i]);
		}
		for (int i = 0; i < vals.length; i++) {
			Log.d("vals[i]", "" + vals[i]);
		}
		Log.d("selectedValue", "" + selectedValue);
		Log.d("defaultValue", "" + defaultValue);
		}
		preference.setEntries(entries);
		preference.setEntryValues(vals);
		preference.setDialogTitle(preference.getTitle());
		try {
			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < vals.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
						int index = preference.findIndexOfValue(String.valueOf(selectedValue));
						preference.setDefaultValue(String.valueOf(selectedValue));
						if (index >= 0 && index < entries.length)
							preference.setSummary(entries[index]);
					}
				}
			} else {
				preference.setDefaultValue(String.valueOf(defaultValue));
				preference.setSummary(entries[defaultValue]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		category.addPreference(preference);
	}
	/**
	 * Power-on-sequence list with the same matching rule and default fallback.
	 */
	private void powerOnSequencePreference(RadarSettingsManager radarSettingsMgr, PreferenceCategory category,
			int defaultValue, int selectedValue, ListPreference preference) {
		String[] entries = radarSettingsMgr.getPowerOnSequenceEntries();
		String[] vals = radarSettingsMgr.getPowerOnSequenceValues();
		if (Logger.isDebug())  Log.d("PowerOnSequenceEntries", "PowerOnSequenceEntries");
		if (entries == null || vals == null || preference == null) {
			if (Logger.isDebug())  Log.d("null", "null");
			return;
		}
		if ((vals.length == 0) || (entries.length == 0)) {
			if (Logger.isDebug())  Log.d("==0", "==0");
			return;
		}
		if (Logger.isDebug()) {
		for (int i = 0; i < entries.length; i++) {
			Log.d("entries[i]", "" + entries[i]);
		}
		for (int i = 0; i < vals.length; i++) {
			Log.d("vals[i]", "" + vals[i]);
		}
		Log.d("selectedValue", "" + selectedValue);
		Log.d("defaultValue", "" + defaultValue);
		}
		preference.setEntries(entries);
		preference.setEntryValues(vals);
		preference.setDialogTitle(preference.getTitle());
		try {
			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < vals.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
						int index = preference.findIndexOfValue(String.valueOf(selectedValue));
						preference.setDefaultValue(String.valueOf(selectedValue));
						if (index >= 0 && index < entries.length)
							preference.setSummary(entries[index]);
					}
				}
			} else {
				preference.setDefaultValue(String.valueOf(defaultValue));
				preference.setSummary(entries[defaultValue]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		category.addPreference(preference);
	}


	/**
	 * Scanning-bar list: zsize carries the default index and currentsensitivity the reported
	 * value, as passed by setListRadarPreferencesSetting.
	 */
	private void scanningBarPreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity, ListPreference scanningbar) {
		final String[] entries = rsm.getScanningBarEntries();
		final String[] vals = rsm.getScanningBarValues();

    	if (Logger.isDebug()) Log.d("scanningBarEntries", "scanningBarEntries");
    	if (entries == null || vals == null || scanningbar == null)
    	{
    		if (Logger.isDebug()) Log.d("null", "null");
    		return;
    	}
    	if (vals.length==0 || entries.length==0)
    	{
    		if (Logger.isDebug()) Log.d("==0", "==0");
    		return;
    	}
    	
    	if (Logger.isDebug())
    	{
	    	for (int i = 0; i < entries.length; i++)
	    		Log.d("entries[i]", "" + entries[i]);
	    	
	    	for (int i = 0; i < vals.length; i++)
	    		Log.d("vals[i]", "" + vals[i]);
	    		
	    	Log.d("selectedValue", "" + currentsensitivity);
	    	Log.d("defaultValue", "" + zsize);
    	}

    	if(scanningbar != null)
		{
			scanningbar.setEntries(entries);
			scanningbar.setEntryValues(vals);
			scanningbar.setDialogTitle(scanningbar.getTitle());
		
			try{
		         if (Integer.MIN_VALUE != currentsensitivity)
			     {
		        	 for (int i = 0 ; i < vals.length; i++)
		        	 {
		        		 if (String.valueOf(currentsensitivity).equalsIgnoreCase(vals[i]))
		        		 {
			        		 int index = scanningbar.findIndexOfValue(String.valueOf(currentsensitivity));
			        		 scanningbar.setDefaultValue(String.valueOf(currentsensitivity));
			        		 if (index >= 0 && index < entries.length)
			        			 scanningbar.setSummary(entries[index]);
		        		 }
		        	 }
			     }        
		         else 
		         {
		        	 scanningbar.setDefaultValue(String.valueOf(zsize));
		        	 scanningbar.setSummary( entries[zsize] );
		         }
		    } catch (Exception e) { e.printStackTrace(); }
			
			radarCategory.addPreference(scanningbar);
		}
	}

    /**
     * Detail mode and the thin wrappers below pass their manager arrays to addvalues, which
     * applies the shared fill-and-select rule.
     */
    private void detailModePreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity,
			ListPreference detailmode) {
		addvalues(rsm.getDetailModeEntries(), rsm.getDetailModeValues(), detailmode, currentsensitivity, zsize, radarCategory);
	}

    private void screensaverPreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity,
			ListPreference screensaver) {
		// Screen-saver arrays go through addvalues unchanged.
		addvalues(rsm.getscreensaverEntries(), rsm.getscreensaverValues(), screensaver, currentsensitivity, zsize, radarCategory);
	}

    private void smartpowerPreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity,
			ListPreference smartpower) {
		// Smart-power arrays go through addvalues unchanged.
		addvalues(rsm.getsmartpowerEntries(), rsm.getsmartpowerValues(), smartpower, currentsensitivity, zsize, radarCategory);
	}

    private void vehiclevoltagePreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity,
			ListPreference vehiclevoltage) {
		addvalues(rsm.getvehiclevoltageEntries(), rsm.getvehiclevoltageValues(), vehiclevoltage, currentsensitivity, zsize, radarCategory);
	}

    private void lowvoltagePreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity,
			ListPreference lowvoltage) {
		addvalues(rsm.getlowvoltageEntries(), rsm.getlowvoltageValues(), lowvoltage, currentsensitivity, zsize, radarCategory);
	}

    private void QuitedrivePreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity,
			ListPreference quitedrive) {
		addvalues(rsm.getquitedriveEntries(), rsm.getquitedriveValues(), quitedrive, currentsensitivity, zsize, radarCategory);
	}

    private void KnotchPreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity,
			ListPreference kAntino) {
		// The K notch filter arrays go through addvalues like the others.
		addvalues(rsm.getknotchEntries(), rsm.getknotchValues(), kAntino, currentsensitivity, zsize, radarCategory);
	}

    private void bluetoothenablePreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity,
			ListPreference bluetoothenable) {
		addvalues(rsm.getbluetoothenableEntries(), rsm.getbluetoothenableValues(), bluetoothenable, currentsensitivity, zsize, radarCategory);
	}

    private void wifiuenablePreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity,
			ListPreference wifiuenable) {
		addvalues(rsm.getwifienableEntries(), rsm.getwifienableValues(), wifiuenable, currentsensitivity, zsize, radarCategory);
	}

    private void autoupdatePreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity,
			ListPreference autoupdat) {
		addvalues(rsm.getautoupdateEntries(), rsm.getautoupdatValues(), autoupdat, currentsensitivity, zsize, radarCategory);
	}

    // Fills a list preference with the given entries and values, selects the current value
    // (or the default index when none is set) and adds it to the category.
private void addvalues(String[] entries,String[] vals,ListPreference addvalues1,
		int currentsensitivity,int zsize,PreferenceCategory radarCategory){

    	// Returns without adding when either array is null or empty. Example: vals "0", "1", "2"
    	// with a reported 1 sets default "1" and the summary to the second entry; a reported 7
    	// matches nothing and the list is added with neither.
    	if (Logger.isDebug()) Log.d("detailmodeEntries", "detailmodeEntries");
    	if (entries == null || vals == null || addvalues1 == null)
    	{
    		if (Logger.isDebug()) Log.d("null", "null");
    		return;
    	}
    	if (vals.length==0 || entries.length==0)
    	{
    		if (Logger.isDebug()) Log.d("==0", "==0");
    		return;
    	}
    	
    	if (Logger.isDebug())
    	{
	    	for (int i = 0; i < entries.length; i++)
	    		Log.d("entries[i]", "" + entries[i]);
	    	
	    	for (int i = 0; i < vals.length; i++)
	    		Log.d("vals[i]", "" + vals[i]);
	    		
	    	Log.d("selectedValue", "" + currentsensitivity);
	    	Log.d("defaultValue", "" + zsize);
    	}

    	if(addvalues1 != null)
		{
			addvalues1.setEntries(entries);
			addvalues1.setEntryValues(vals);
			addvalues1.setDialogTitle(addvalues1.getTitle());
		
			try{
		         if (Integer.MIN_VALUE != currentsensitivity)
			     {
		        	 for (int i = 0 ; i < vals.length; i++)
		        	 {
		        		 if (String.valueOf(currentsensitivity).equalsIgnoreCase(vals[i]))
		        		 {
			        		 int index = addvalues1.findIndexOfValue(String.valueOf(currentsensitivity));
			        		 addvalues1.setDefaultValue(String.valueOf(currentsensitivity));
			        		 if (index >= 0 && index < entries.length)
			        			 addvalues1.setSummary(entries[index]);
		        		 }
		        	 }
			     }        
		         else 
		         {
		        	 addvalues1.setDefaultValue(String.valueOf(zsize));
		        	 addvalues1.setSummary( entries[zsize] );
		         }
		    } catch (Exception e) { e.printStackTrace(); }
			
			radarCategory.addPreference(addvalues1);
		}
	}

	/**
	 * Frequency list, the same rule as addvalues written out in place.
	 */
	private void frequencyPreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity, ListPreference frequency) {
		final String[] entries = rsm.getFrequencyEntries();
		final String[] vals = rsm.getFrequencyValues();

    	if (Logger.isDebug()) Log.d("frequencyEntries", "frequencyEntries");
    	if (entries == null || vals == null || frequency == null)
    	{
    		if (Logger.isDebug()) Log.d("null", "null");
    		return;
    	}
    	if (vals.length==0 || entries.length==0)
    	{
    		if (Logger.isDebug()) Log.d("==0", "==0");
    		return;
    	}
    	
    	if (Logger.isDebug())
    	{
	    	for (int i = 0; i < entries.length; i++)
	    		Log.d("entries[i]", "" + entries[i]);
	    	
	    	for (int i = 0; i < vals.length; i++)
	    		Log.d("vals[i]", "" + vals[i]);
	    		
	    	Log.d("selectedValue", "" + currentsensitivity);
	    	Log.d("defaultValue", "" + zsize);
    	}

    	if(frequency != null)
		{
			frequency.setEntries(entries);
			frequency.setEntryValues(vals);
			frequency.setDialogTitle(frequency.getTitle());
		
			try{
		         if (Integer.MIN_VALUE != currentsensitivity)
			     {
		        	 for (int i = 0 ; i < vals.length; i++)
		        	 {
		        		 if (String.valueOf(currentsensitivity).equalsIgnoreCase(vals[i]))
		        		 {
			        		 int index = frequency.findIndexOfValue(String.valueOf(currentsensitivity));
			        		 frequency.setDefaultValue(String.valueOf(currentsensitivity));
			        		 if (index >= 0 && index < entries.length)
			        			 frequency.setSummary(entries[index]);
		        		 }
		        	 }
			     }        
		         else 
		         {
		        	 frequency.setDefaultValue(String.valueOf(zsize));
		        	 frequency.setSummary( entries[zsize] );
		         }
		    } catch (Exception e) { e.printStackTrace(); }
			
			radarCategory.addPreference(frequency);
		}
	}

    /**
     * Alert-ring list, same rule as addvalues.
     */
    private void alertRingPreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity, ListPreference asound) {
		final String[] entries = rsm.getAlertRingEntries();
		final String[] vals = rsm.getAlertRingValues();

    	if (Logger.isDebug()) Log.d("alertRingEntries", "alertRingEntries");
    	if (entries == null || vals == null || asound == null)
    	{
    		if (Logger.isDebug()) Log.d("null", "null");
    		return;
    	}
    	if (vals.length==0 || entries.length==0)
    	{
    		if (Logger.isDebug()) Log.d("==0", "==0");
    		return;
    	}
    	
    	if (Logger.isDebug())
    	{
	    	for (int i = 0; i < entries.length; i++)
	    		Log.d("entries[i]", "" + entries[i]);
	    	
	    	for (int i = 0; i < vals.length; i++)
	    		Log.d("vals[i]", "" + vals[i]);
	    		
	    	Log.d("selectedValue", "" + currentsensitivity);
	    	Log.d("defaultValue", "" + zsize);
    	}

    	
		if(asound != null)
		{
			asound.setEntries(entries);
			asound.setEntryValues(vals);
			asound.setDialogTitle(asound.getTitle());
		
			try{
		         if (Integer.MIN_VALUE != currentsensitivity)
			     {
		        	 for (int i = 0 ; i < vals.length; i++)
		        	 {
		        		 if (String.valueOf(currentsensitivity).equalsIgnoreCase(vals[i]))
		        		 {
			        		 int index = asound.findIndexOfValue(String.valueOf(currentsensitivity));
			        		 asound.setDefaultValue(String.valueOf(currentsensitivity));
			        		 if (index >= 0 && index < entries.length)
			        			 asound.setSummary(entries[index]);
		        		 }
		        	 }
			     }        
		         else 
		         {
		        	 asound.setDefaultValue(String.valueOf(zsize));
		        	 asound.setSummary( entries[zsize] );
		         }
		    } catch (Exception e) { e.printStackTrace(); }
			
			radarCategory.addPreference(asound);
		}
	}

    private void interfaceModePreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity, ListPreference inframode) {
		final String[] entries = rsm.getInterfaceModeEntries();
		final String[] vals = rsm.getInterfaceModeValues();
		
		if (entries == null || vals == null || inframode == null)
    	{
    		if (Logger.isDebug()) Log.d("null", "null");
    		return;
    	}
    	if (vals.length==0 || entries.length==0)
    	{
    		if (Logger.isDebug()) Log.d("==0", "==0");
    		return;
    	}
    	
    	addvalues(entries, vals, inframode, currentsensitivity, zsize,radarCategory);

		
		// addvalues has already added the preference when it got this far, and adding a child the
		// group already holds returns without change.
		radarCategory.addPreference(inframode);
	}

    /**
     * Radar enable/disable list for the radar settings screen, separate from psRadarEnableDisable
     * in the device category.
     */
    private void radarEnableDisablePreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity, ListPreference zr3Preference) {
    	final String[] entries = rsm.getRadarEnableDisableEntries();
		final String[] vals = rsm.getRadarEnableDisableValues();

    	if (Logger.isDebug()) Log.d("userZr3Preference", "userZr3Preference");
    	if (entries == null || vals == null || zr3Preference == null)
    	{
    		if (Logger.isDebug()) Log.d("null", "null");
    		return;
    	}
    	if (vals.length==0 || entries.length==0)
    	{
    		if (Logger.isDebug()) Log.d("==0", "==0");
    		return;
    	}
    	
    	if (Logger.isDebug())
    	{
	    	for (int i = 0; i < entries.length; i++)
	    		Log.d("entries[i]", "" + entries[i]);
	    	
	    	for (int i = 0; i < vals.length; i++)
	    		Log.d("vals[i]", "" + vals[i]);
	    		
	    	Log.d("selectedValue", "" + currentsensitivity);
	    	Log.d("defaultValue", "" + zsize);
    	}

    	if(zr3Preference != null)
		{
			zr3Preference.setEntries(entries);
			zr3Preference.setEntryValues(vals);
			zr3Preference.setDialogTitle(zr3Preference.getTitle());
		
			try{
		         if (Integer.MIN_VALUE != currentsensitivity)
			     {
		        	 for (int i = 0 ; i < vals.length; i++)
		        	 {
		        		 if (String.valueOf(currentsensitivity).equalsIgnoreCase(vals[i]))
		        		 {
			        		 int index = zr3Preference.findIndexOfValue(String.valueOf(currentsensitivity));
			        		 zr3Preference.setDefaultValue(String.valueOf(currentsensitivity));
			        		 if (index >= 0 && index < entries.length)
			        			 zr3Preference.setSummary(entries[index]);
		        		 }
		        	 }
			     }        
		         else 
		         {
		        	 zr3Preference.setDefaultValue(String.valueOf(zsize));
		        	 zr3Preference.setSummary( entries[zsize] );
		         }
		    } catch (Exception e) { e.printStackTrace(); }
			
			radarCategory.addPreference(zr3Preference);
		}
	}

    /**
     * Cruise-alert list: like the over-speed list, the entries double as values, because the
     * change listener parses the chosen entry text back into the number sent to the device.
     */
    private void userCruiseAlertPreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity, ListPreference userCruisePreference) {
    	final String[] entries = rsm.getUpdateCruiseAlertEntries();
		final String[] vals = rsm.getUpdateCruiseAlertValues();

    	if (Logger.isDebug()) Log.d("userCruise", "userCruiseAlertPreference");
    	if (entries == null || vals == null || userCruisePreference == null)
    	{
    		if (Logger.isDebug()) Log.d("null", "null");
    		return;
    	}
    	if (vals.length==0 || entries.length==0)
    	{
    		if (Logger.isDebug()) Log.d("==0", "==0");
    		return;
    	}
    	
    	if (Logger.isDebug())
    	{
	    	for (int i = 0; i < entries.length; i++)
	    		Log.d("entries[i]", "" + entries[i]);
	    	
	    	for (int i = 0; i < vals.length; i++)
	    		Log.d("vals[i]", "" + vals[i]);
	    		
	    	Log.d("selectedValue", "" + currentsensitivity);
	    	Log.d("defaultValue", "" + zsize);
    	}

    	if(userCruisePreference != null)
		{
			// The entries double as the stored values for this list.
			userCruisePreference.setEntries(entries);
			userCruisePreference.setEntryValues(entries);
			userCruisePreference.setDialogTitle(userCruisePreference.getTitle());
		
			try{
		         if (Integer.MIN_VALUE != currentsensitivity) {
		        	 for (int i = 0 ; i < entries.length; i++)
		        	 {
		        		 // The currentsensitivity == 0 test makes the first pass match, so the
		        		 // loop stops at i = 0 with index 0 and the summary entries[0].
		        		 if (String.valueOf(currentsensitivity).equalsIgnoreCase(entries[i])
		        				 || currentsensitivity == 0)
		        		 {
		        			 int index = 0;
		        			 if (currentsensitivity==0)
		        			 {
		        				 userCruisePreference.setDefaultValue("Off");
		        			 }
		        			 else
		        			 {
			        			 index = userCruisePreference.findIndexOfValue(String.valueOf(currentsensitivity));
			        			 userCruisePreference.setDefaultValue(String.valueOf(currentsensitivity));
		        			 }
		        			 if (index >= 0 && index < entries.length)
		        			 {
		        				 userCruisePreference.setSummary(entries[index]);
		        			 }
		        			 break;
		        		 }
		        	 }
			     }        
		         else 
		         {
		        	 userCruisePreference.setDefaultValue(String.valueOf(zsize));
		        	 userCruisePreference.setSummary( entries[zsize] );
		         }
		    } catch (Exception e) { e.printStackTrace(); }
			
			radarCategory.addPreference(userCruisePreference);
		}
	}

	/**
	 * Language list: values come from getLanguageValues; the change listener also accepts the
	 * names English, Spanish, Russian and Chinese and turns them into 0 to 3.
	 */
	private void languageRadarPreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity,
			ListPreference langSelectionPreferenceClz) {
		final String[] entries = rsm.getLanguageEntries();
		final String[] vals = rsm.getLanguageValues();
    	
    	if (entries == null || vals == null || langSelectionPreferenceClz == null)
    	{
    		return;
    	}
    	if (vals.length==0 || entries.length==0)
    	{
    		return;
    	}
    	
    	if (Logger.isDebug())
    	{
	    	for (int i = 0; i < entries.length; i++)
	    		Log.d("entries[i]", "" + entries[i]);
	    	
	    	for (int i = 0; i < vals.length; i++)
	    		Log.d("vals[i]", "" + vals[i]);
    	}

    	if(langSelectionPreferenceClz != null)
		{
			langSelectionPreferenceClz.setEntries(entries);
			langSelectionPreferenceClz.setEntryValues(vals);
			langSelectionPreferenceClz.setDialogTitle(langSelectionPreferenceClz.getTitle());
		
			try{
		         if (Integer.MIN_VALUE != currentsensitivity)
			     {
		        	 for (int i = 0 ; i < vals.length; i++)
		        	 {
		        		 if (String.valueOf(currentsensitivity).equalsIgnoreCase(vals[i]))
		        		 {
			        		 int index = langSelectionPreferenceClz.findIndexOfValue(String.valueOf(currentsensitivity));
			        		 langSelectionPreferenceClz.setDefaultValue(String.valueOf(currentsensitivity));
			        		 if (index >= 0 && index < entries.length)
			        			 langSelectionPreferenceClz.setSummary(entries[index]);
		        		 }
		        	 }
			     }        
		         else 
		         {
		        	 langSelectionPreferenceClz.setDefaultValue(String.valueOf(zsize));
		        	 langSelectionPreferenceClz.setSummary( entries[zsize] );
		         }
		    } catch (Exception e) { e.printStackTrace(); }
			
			radarCategory.addPreference(langSelectionPreferenceClz);
		}
	}

	/**
	 * User-mode list, same match-by-value rule.
	 */
	private void userModeRadarPreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity,
			ListPreference userModePreference) {
		final String[] entries = rsm.getUserModeEntries();
		final String[] vals = rsm.getUserModeValues();

    	if (Logger.isDebug()) Log.d("userModeRadarPreference", "userModeRadarPreference");
    	if (entries == null || vals == null || userModePreference == null)
    	{
    		if (Logger.isDebug()) Log.d("null", "null");
    		return;
    	}
    	if (vals.length==0 || entries.length==0)
    	{
    		if (Logger.isDebug()) Log.d("==0", "==0");
    		return;
    	}
    	
    	if (Logger.isDebug())
    	{
	    	for (int i = 0; i < entries.length; i++)
	    		Log.d("entries[i]", "" + entries[i]);
	    	
	    	for (int i = 0; i < vals.length; i++)
	    		Log.d("vals[i]", "" + vals[i]);
	    		
	    	Log.d("selectedValue", "" + currentsensitivity);
	    	Log.d("defaultValue", "" + zsize);
    	}

    	if(userModePreference != null)
		{
			userModePreference.setEntries(entries);
			userModePreference.setEntryValues(vals);
			userModePreference.setDialogTitle(userModePreference.getTitle());
		
			try{
		         if (Integer.MIN_VALUE != currentsensitivity)
			     {
		        	 for (int i = 0 ; i < vals.length; i++)
		        	 {
		        		 if (String.valueOf(currentsensitivity).equalsIgnoreCase(vals[i]))
		        		 {
			        		 int index = userModePreference.findIndexOfValue(String.valueOf(currentsensitivity));
			        		 userModePreference.setDefaultValue(String.valueOf(currentsensitivity));
			        		 if (index >= 0 && index < entries.length)
			        			 userModePreference.setSummary(entries[index]);
		        		 }
		        	 }
			     }        
		         else 
		         {
		        	 userModePreference.setDefaultValue(String.valueOf(zsize));
		        	 userModePreference.setSummary( entries[zsize] );
		         }
		    } catch (Exception e) { e.printStackTrace(); }
			
			radarCategory.addPreference(userModePreference);
		}
	}

	/**
	 * Auto-power list, same match-by-value rule.
	 */
	private void userAutoPowerRadarPreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity,
			ListPreference userAutoPowerPreference) {
		findPreference("setting_inner");
		
		final String[] entries = rsm.getAutoPowerEntries();
		final String[] vals = rsm.getAutoPowerValues();

    	if (Logger.isDebug()) Log.d("userAutoPower", "userAutoPowerRadarPreference");
    	if (entries == null || vals == null || userAutoPowerPreference == null)
    	{
    		if (Logger.isDebug()) Log.d("null", "null");
    		return;
    	}
    	if (vals.length==0 || entries.length==0)
    	{
    		if (Logger.isDebug()) Log.d("==0", "==0");
    		return;
    	}
    	
    	if (Logger.isDebug())
    	{
	    	for (int i = 0; i < entries.length; i++)
	    		Log.d("entries[i]", "" + entries[i]);
	    	
	    	for (int i = 0; i < vals.length; i++)
	    		Log.d("vals[i]", "" + vals[i]);
	    		
	    	Log.d("selectedValue", "" + currentsensitivity);
	    	Log.d("defaultValue", "" + zsize);
    	}

    	if(userAutoPowerPreference != null)
		{
			userAutoPowerPreference.setEntries(entries);
			userAutoPowerPreference.setEntryValues(vals);
			userAutoPowerPreference.setDialogTitle(userAutoPowerPreference.getTitle());
		
			try{
		         if (Integer.MIN_VALUE != currentsensitivity)
			     {
		        	 for (int i = 0 ; i < vals.length; i++)
		        	 {
		        		 if (String.valueOf(currentsensitivity).equalsIgnoreCase(vals[i]))
		        		 {
			        		 int index = userAutoPowerPreference.findIndexOfValue(String.valueOf(currentsensitivity));
			        		 userAutoPowerPreference.setDefaultValue(String.valueOf(currentsensitivity));
			        		 if (index >= 0 && index < entries.length)
			        			 userAutoPowerPreference.setSummary(entries[index]);
		        		 }
		        	 }
			     }        
		         else 
		         {
		        	 userAutoPowerPreference.setDefaultValue(String.valueOf(zsize));
		        	 userAutoPowerPreference.setSummary( entries[zsize] );
		         }
		    } catch (Exception e) { e.printStackTrace(); }
			
			radarCategory.addPreference(userAutoPowerPreference);
		}
	}

    
    /**
     * Vehicle-speed list: null inputs fall to the else branch at the end, while empty arrays
     * return before anything is set.
     */
    private void userVehicleSpeedRadarPreference(RadarSettingsManager radarSettingsManager, PreferenceCategory radarCategory,
    		int preferredVal, int currentVal, ListPreference listPref){
    	String[] entries = radarSettingsManager.getVehicleSpeedEntries();
    	String[] vals = radarSettingsManager.getVehicleSpeedValues();
    	if (Logger.isDebug())Log.d("userVehicle", "userVehicleSpeedRadarPreference");
		
		if(entries != null && vals != null && listPref != null){	
			if(vals.length == 0 || entries.length == 0){
				if (Logger.isDebug())Log.d("==0", "==0");
				return;
			}

			if (Logger.isDebug()){
				for(int i =0;i<entries.length;i++){
					Log.d("entries[i]", ""+entries[i]);
				}
				for(int i =0;i<vals.length;i++){
					Log.d("vals[i]", ""+vals[i]);
				}
				Log.d("selectedValue", ""+currentVal);
				Log.d("defaultValue", ""+preferredVal);
			}
			listPref.setEntries(entries);
			listPref.setEntryValues(vals);
			listPref.setDialogTitle(listPref.getTitle());
			try{
				if(currentVal != Integer.MIN_VALUE) { 
					for(int i =0;i<vals.length;i++){
						if (String.valueOf(currentVal).equalsIgnoreCase(vals[i])){
							int indexOfValue = listPref.findIndexOfValue(String.valueOf(currentVal));
							listPref.setDefaultValue(String.valueOf(currentVal));
							if(indexOfValue >= 0 && indexOfValue < entries.length){
								listPref.setSummary(entries[indexOfValue]);
							}
						}
					}
				}
				else{
					listPref.setDefaultValue(String.valueOf(preferredVal));
					listPref.setSummary(entries[preferredVal]);
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}

			radarCategory.addPreference(listPref);
		}
		else{
			if (Logger.isDebug())Log.d("null", "null");
			return;
		}
    }

    /**
     * Audio-tones list, same rule; preferredVal is used only when no value was reported.
     */
    private void userAudioTonesPreference(RadarSettingsManager radarSettingsManager,PreferenceCategory radarCategory,
    		final int preferredVal, int currentVal, final ListPreference listPref){
		String[] entries = radarSettingsManager.getAudioTonesEntries();
    	String[] vals = radarSettingsManager.getAudioTonesValues();
		if (Logger.isDebug())Log.d("userAudio", "userAudioTonesPreference");
		if(entries != null && vals != null && listPref != null){
			if(entries.length == 0 || vals.length == 0){
				if (Logger.isDebug())Log.d("==0", "==0");
				return;
			}
			if (Logger.isDebug()){
				for(int i =0;i<entries.length;i++){
					Log.d("entries[i]", ""+entries[i]);
				}
				for(int i =0;i<vals.length;i++){
					Log.d("vals[i]", ""+vals[i]);
				}
			}
			listPref.setEntries(entries);
			listPref.setEntryValues(vals);
			listPref.setDialogTitle(listPref.getTitle());
			try{
				if(currentVal != Integer.MIN_VALUE) {  
					for(int i =0;i<vals.length;i++){
						if (String.valueOf(currentVal).equalsIgnoreCase(vals[i])){
							int indexOfValue = listPref.findIndexOfValue(String.valueOf(currentVal));
							listPref.setDefaultValue(String.valueOf(currentVal));
							if(indexOfValue >= 0 && indexOfValue < entries.length){
								listPref.setSummary(entries[indexOfValue]);
							}
						}
					}
				}
				else{
					listPref.setDefaultValue(String.valueOf(preferredVal));
					listPref.setSummary(entries[preferredVal]);
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			radarCategory.addPreference(listPref);
		}
		else{
			if (Logger.isDebug())Log.d("null", "null");
			return;
		}
    }
    
    /**
     * Color list, same rule without debug logging.
     */
    private void colorRadarPreference(RadarSettingsManager radarSettingsManager, PreferenceCategory radarCategory,
    		int preferredVal, int currentVal, ListPreference listPref){
		String[] entries = radarSettingsManager.getColorEntries();
    	String[] vals = radarSettingsManager.getColorValues();
		if(entries == null || vals == null || listPref == null){
			return;
		}
		if(vals.length == 0 || entries.length == 0){
			return;
		}
		
		listPref.setEntries(entries);
		listPref.setEntryValues(vals);
		listPref.setDialogTitle(listPref.getTitle());
		try{
			if(currentVal != Integer.MIN_VALUE) {  
				for(int i =0;i<vals.length;i++){
					if (String.valueOf(currentVal).equalsIgnoreCase(vals[i])){
						int indexOfValue = listPref.findIndexOfValue(String.valueOf(currentVal));
						listPref.setDefaultValue(String.valueOf(currentVal));
						if(indexOfValue >= 0 && indexOfValue < entries.length){
							listPref.setSummary(entries[indexOfValue]);
						}
					}
				}
			}
			else{
				listPref.setDefaultValue(String.valueOf(preferredVal));
				listPref.setSummary(entries[preferredVal]);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		radarCategory.addPreference(listPref);
    }
    /**
     * Meter-mode list, same match-by-value rule.
     */
    private void meterModeRadarPreference(RadarSettingsManager radarSettingsManager, PreferenceCategory radarCategory,
    		int preferredVal, int currentVal, ListPreference listPref){
		String[] entries = radarSettingsManager.getMeterModeEntries();	
    	String[] vals = radarSettingsManager.getMeterModeValues();
		if(entries == null || vals == null || listPref == null){
			return;
		}
		if(vals.length == 0 || entries.length == 0){
			return;
		}
		
		if (Logger.isDebug()){
			for(int i =0;i<entries.length;i++){
				Log.d("entries[i]", ""+entries[i]);
			}
			for(int i =0;i<vals.length;i++){
				Log.d("vals[i]", ""+vals[i]);
			}
		}
		
		listPref.setEntries(entries);
		listPref.setEntryValues(vals);
		listPref.setDialogTitle(listPref.getTitle());
		try{
			if(currentVal != Integer.MIN_VALUE) {  
				for(int i =0;i<vals.length;i++){
					if (String.valueOf(currentVal).equalsIgnoreCase(vals[i])){
						int indexOfValue = listPref.findIndexOfValue(String.valueOf(currentVal));
						listPref.setDefaultValue(String.valueOf(currentVal));
						if(indexOfValue >= 0 && indexOfValue < entries.length){
							listPref.setSummary(entries[indexOfValue]);
						}
					}
				}
			}
			else{
				listPref.setDefaultValue(String.valueOf(preferredVal));
				listPref.setSummary(entries[preferredVal]);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		radarCategory.addPreference(listPref);
    }
    /**
     * Arrow-mode list, same match-by-value rule.
     */
    private void arrowModeRadarPreference(RadarSettingsManager radarSettingsManager, PreferenceCategory radarCategory,
    		int preferredVal, int currentVal, ListPreference listPref){
		String[] entries = radarSettingsManager.getArrowModeEntries();
    	String[] vals = radarSettingsManager.getArrowModeValues();
		if (Logger.isDebug())Log.d("arrowMode", "arrowModeRadarPreference");
		if(entries == null || vals == null || listPref == null){
			if (Logger.isDebug())Log.d("null", "null");
			return;
		}
		if(vals.length == 0 || entries.length == 0){
			if (Logger.isDebug())Log.d("==0", "==0");
			return;
		}
		
		if (Logger.isDebug()){
			for(int i =0;i<entries.length;i++){
				Log.d("entries[i]", ""+entries[i]);
			}
			for(int i =0;i<vals.length;i++){
				Log.d("vals[i]", ""+vals[i]);
			}
		}
		
		listPref.setEntries(entries);
		listPref.setEntryValues(vals);
		listPref.setDialogTitle(listPref.getTitle());
		try{
			if(currentVal != Integer.MIN_VALUE) {  
				for(int i =0;i<vals.length;i++){
					if (String.valueOf(currentVal).equalsIgnoreCase(vals[i])){
						int indexOfValue = listPref.findIndexOfValue(String.valueOf(currentVal));
						listPref.setDefaultValue(String.valueOf(currentVal));
						if(indexOfValue >= 0 && indexOfValue < entries.length){
							listPref.setSummary(entries[indexOfValue]);
						}
					}
				}
			}
			else{
				listPref.setDefaultValue(String.valueOf(preferredVal));
				listPref.setSummary(entries[preferredVal]);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}          
		radarCategory.addPreference(listPref);
    }
    
    /**
     * Auto-mute list with a fallback: null, empty or null-first arrays from the manager switch to
     * a two-choice Off/On list. A reported value outside 0 to 4 is ignored and there is no default
     * branch, so such a list opens with no preselection. Any exception ends the method before the
     * list is added.
     */
    private void autoMuteRadarPreference(RadarSettingsManager radarSettingsManager, PreferenceCategory radarCategory,
    		int preferredVal, int currentVal, ListPreference listPref){
    	String[] vals = null;
		String[] entries = radarSettingsManager.getAutoMuteEntries();
		if (Logger.isDebug())Log.d("autoMuteRadarPreference", "autoMuteRadarPreference");

    	if(listPref == null){
    	    if (Logger.isDebug())Log.d("listPref", "null");
    	    return;
    	}
      
    	try{
    		vals = radarSettingsManager.getAutoMuteValues();
    		// Invalid data from the device falls back to a plain Off/On choice
    		if(vals == null || entries == null ){
    			if (Logger.isDebug())Log.d("null", "null");
    			badEntriesOrVals(entries, vals, currentVal, listPref, radarCategory);
    			return;
    		}
    		if(vals.length == 0 || entries.length == 0){
    			if (Logger.isDebug())Log.d("==0", "==0");
    			badEntriesOrVals(entries, vals, currentVal, listPref, radarCategory);
    			return;
    		}
    		if(vals[0] == null || entries[0] == null){
    			if (Logger.isDebug())Log.d("entries[0] == null", "entries[0] == null");
    			badEntriesOrVals(entries, vals, currentVal, listPref, radarCategory);
    			return;
    		}
    		if (Logger.isDebug()){
    			for(int i =0;i<entries.length;i++){
    				Log.d("entries[i]", ""+entries[i]);
    			}
    			for(int i =0;i<vals.length;i++){
    				Log.d("vals[i]", ""+vals[i]);
    			}
    		}
      
    		listPref.setEntries(entries);
    		listPref.setEntryValues(vals);
    		listPref.setDialogTitle(listPref.getTitle());
        
    		// Example: a reported 2 matching vals[2] selects the third entry; a reported 5 leaves
    		// the list unselected but still added.
    		if(currentVal != Integer.MIN_VALUE && currentVal >= 0 && currentVal <= 4) {   
    			for(int i =0;i<vals.length;i++){
    				if (String.valueOf(currentVal).equalsIgnoreCase(vals[i])){
    					int indexOfValue = listPref.findIndexOfValue(String.valueOf(currentVal));
    					listPref.setDefaultValue(String.valueOf(currentVal));
    					if(indexOfValue >= 0 && indexOfValue < entries.length){
    						listPref.setSummary(entries[indexOfValue]);
    					}
    				}
    			}
    		}
    	    
    		radarCategory.addPreference(listPref);
    		return;
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}
    }  

    /**
     * Replacement list with entries Off/On and values 0/1; a preferred value outside 0 to 1
     * becomes 0. Example: 3 preselects Off. No summary is set.
     */
    private void badEntriesOrVals(String[] entries, final String[] vals, int preferredVal, ListPreference listPref, PreferenceCategory radarCategory){
    	final String[] goodEntries = {"Off","On"};
    	final String[] goodVals = {"0","1"};
    	if(preferredVal < 0 || preferredVal > 1){
    		preferredVal = 0;
    	}
    	listPref.setEntries(goodEntries);
		listPref.setEntryValues(goodVals);
		listPref.setDialogTitle(listPref.getTitle());
		listPref.setDefaultValue(String.valueOf(preferredVal));
		radarCategory.addPreference(listPref);
    }
    
    /**
     * Pilot list, same match-by-value rule.
     */
    private void pilotRadarPreference(RadarSettingsManager radarSettingsManager, PreferenceCategory radarCategory,
    		int preferredVal, int currentVal, ListPreference listPref){
		String[] entries = radarSettingsManager.getPilotEntries();
    	String[] vals = radarSettingsManager.getPilotValues();
		if (Logger.isDebug())Log.d("pilotRadarPreference", "pilotRadarPreference");
		if(entries == null || vals == null || listPref == null){
		    if (Logger.isDebug())Log.d("null", "null");
		    return;
		}
		if(vals.length == 0 || entries.length == 0){
		    if (Logger.isDebug())Log.d("==0", "==0");
		    return;
		}
		if (Logger.isDebug()){
		    for(int i =0;i<entries.length;i++){
		    	Log.d("entries[i]", ""+entries[i]);
		    }
		    for(int i =0;i<vals.length;i++){
		    	Log.d("vals[i]", ""+vals[i]);
		    }
		}
      
		listPref.setEntries(entries);
		listPref.setEntryValues(vals);
		listPref.setDialogTitle(listPref.getTitle());
		try{
			if(currentVal != Integer.MIN_VALUE) {     
				for(int i =0;i<vals.length;i++){
					if (String.valueOf(currentVal).equalsIgnoreCase(vals[i])){
						int indexOfValue = listPref.findIndexOfValue(String.valueOf(currentVal));
						listPref.setDefaultValue(String.valueOf(currentVal));
						if(indexOfValue >= 0 && indexOfValue < entries.length){
							listPref.setSummary(entries[indexOfValue]);
						}
					}
				}
			}
			else{
				listPref.setDefaultValue(String.valueOf(preferredVal));
				listPref.setSummary(entries[preferredVal]);
			}
		}
		catch(Exception ex){
		    ex.printStackTrace();
		}
		radarCategory.addPreference(listPref);
    }
    
    /**
     * Brightness list, same rule; null inputs only log.
     */
    private void brightnessRadarPreference(RadarSettingsManager radarSettingsManager, PreferenceCategory radarCategory, 
    		int preferredVal, int currentVal, ListPreference listPref){
    	String[] entries = radarSettingsManager.getBrightnessEntries();
    	String[] vals = radarSettingsManager.getBrightnessValues();
    	if (Logger.isDebug())Log.d("brightness", "brightnessRadarPreference");
		
		if(entries != null && vals != null && listPref != null){	
			if(vals.length == 0 || entries.length == 0){
				if (Logger.isDebug())Log.d("==0", "==0");
				return;
			}
			
			if (Logger.isDebug()){
				for(int i =0;i<entries.length;i++){
					Log.d("entries[i]", ""+entries[i]);
				}
				for(int i =0;i<vals.length;i++){
					Log.d("vals[i]", ""+vals[i]);
				}
			}
			
			listPref.setEntries(entries);
			listPref.setEntryValues(vals);
			listPref.setDialogTitle(listPref.getTitle());
			try{
				if(currentVal != Integer.MIN_VALUE) {  
					for(int i =0;i<vals.length;i++){
						if (String.valueOf(currentVal).equalsIgnoreCase(vals[i])){
							int indexOfValue = listPref.findIndexOfValue(String.valueOf(currentVal));
							listPref.setDefaultValue(String.valueOf(currentVal));
							if(indexOfValue >= 0 && indexOfValue < entries.length){
								listPref.setSummary(entries[indexOfValue]);
							}
						}
					}
				}
				else{
					listPref.setDefaultValue(String.valueOf(preferredVal));
					listPref.setSummary(entries[preferredVal]);
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			radarCategory.addPreference(listPref);
		} 
		else{
			if (Logger.isDebug())Log.d("null", "null");
		}
    }
    
    /**
     * Sensitivity list, same match-by-value rule.
     */
    private void sensitivityRadarPreference(RadarSettingsManager radarSettingsManager, PreferenceCategory radarCategory,
    		int preferredVal, int currentVal, ListPreference listPref){
		String[] entries = radarSettingsManager.getSensitivityEntries();
    	String[] vals = radarSettingsManager.getSensitivityValues();
		if (Logger.isDebug())Log.d("sensitivity", "sensitivityRadarPreference");
		if(entries == null || vals == null || listPref == null){
			if (Logger.isDebug())Log.d("null", "null");
			return;
		}
		if(vals.length == 0 || entries.length == 0){
			if (Logger.isDebug())Log.d("==0", "==0");
			return;
		}
		
		if (Logger.isDebug()){
			if(entries != null){
				for(int i =0;i<entries.length;i++){
					Log.d("entries[i]", ""+entries[i]);
				}
				for(int i =0;i<vals.length;i++){
					Log.d("vals[i]", ""+vals[i]);
				}
			}
		}
		
		listPref.setEntries(entries);
		listPref.setEntryValues(vals);
		listPref.setDialogTitle(listPref.getTitle());
		try{
			if(currentVal != Integer.MIN_VALUE) {    
				for(int i =0;i<vals.length;i++){
					if (String.valueOf(currentVal).equalsIgnoreCase(vals[i])){
						int indexOfValue = listPref.findIndexOfValue(String.valueOf(currentVal));
						listPref.setDefaultValue(String.valueOf(currentVal));
						if(indexOfValue >= 0 && indexOfValue < entries.length){
							listPref.setSummary(entries[indexOfValue]);
						}
					}
				}
			}
			else{
				listPref.setDefaultValue(String.valueOf(preferredVal));
				listPref.setSummary(entries[preferredVal]);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		radarCategory.addPreference(listPref);
    }
  
    /**
     * Shows or hides the bluetooth settings screen in the device category. It is removed when
     * connectedstatus() is true or the UartService flag is off; otherwise it is added with its
     * delay list restored from delayIndex. Any exception, such as a delayIndex outside the
     * entries, ends silently in the catch.
     */
    private void createBluetoothPreferenceHierarchy() {
    	if(!getString(R.string.preference_category_device).equals(mRadarCategory.getTitle()))
    		return;
        PreferenceScreen psBTSetting = this.psBTSetting;
        try{
            if (connectedstatus()) {
            	mRadarCategory.removePreference(psBTSetting);
            } else {
              if (!UartService.isIsEscortflag()) {
              	mRadarCategory.removePreference(psBTSetting);
              	return;
              }
              mRadarCategory.addPreference(psBTSetting);
              psBTSetting.setSummary(R.string.preference_bluetooth_connected);
                
              RadarSettingsManager settingsManager = RadarSettingsManager.getInstance();
              ListPreference pref = (ListPreference) psBTSetting.getPreference(0);
              pref.findIndexOfValue(String.valueOf(settingsManager.getBluetoothConnectionDelay()));
              // delayIndex in mSettings is the position chosen earlier, defaulting to 0, and
              // drives both the selected entry and the summary.
              this.bluetoothPref.setValueIndex(mSettings.getInt("delayIndex", 0));

              pref.setSummary(pref.getEntries()[mSettings
                      .getInt("delayIndex", 0)].toString());
              // If the first child of psBTSetting is bluetoothPref, the listener set after this
              // block replaces this one.
              pref.setOnPreferenceChangeListener(this.mBluetoothConnectionDelayPreferenceChangedListener);
              psBTSetting.setEnabled(true);
            }
              
            // Set on each pass that reaches it, including when the screen was just removed.
            this.bluetoothPref
        	      .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			          @Override
			          public boolean onPreferenceChange(Preference preference, Object newValue)
			          {
			            // Map the delay in seconds to its index in the list
			            int i = 0;
			            // Example: "15" gives index 3, stores delayIndex 3 and delay "15", and
			            // sends 15. Values other than 5, 10, 15, 20, 25 and 30 map to index 0. A
			            // non-numeric value throws out of the listener.
			            switch (Integer.parseInt(newValue.toString())) {
			                case 5:
			                  i = 1;
			                  break;
			                case 10:
			                  i = 2;
			                  break;
			                case 15:
			                  i = 3;
			                  break;
			                case 20:
			                  i = 4;
			                  break;
			                case 25:
			                  i = 5;
			                  break;
			                case 30:
			                  i = 6;
			                  break;
			                default:
			                  break;
			            }
			            // Two separate editors commit one key each, both on this thread, before
			            // the summary changes.
			            mSettings.edit().putInt("delayIndex", i).commit();
			            mSettings.edit().putString("delay", newValue.toString()).commit();
			            String str = (String) newValue;
			            int j = Preferences.this.bluetoothPref.findIndexOfValue(str);
			            String summ = Preferences.this.bluetoothPref.getEntries()[j].toString();
			            Preferences.this.bluetoothPref.setSummary(summ);
			            RadarSettingsManager settingsManager = RadarSettingsManager.getInstance();
			            settingsManager.changeBluetoothConnectionDelay(Preferences.this.mRadarService, Integer.parseInt(str));
			            return true;
			          }
			       });
      }catch(Exception ex){
      }
    }


    /**
     * Binding here and unbinding in onPause ties the service link to the foreground period; each
     * bind leads to onServiceConnected, which rebuilds the device section.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bindRadarService();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.escort.bluetooth.RadarService");

        if (mBroadcastReceiver != null) {
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver.
            registerReceiver(mBroadcastReceiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        }
        // isPreferencesPaused is a global flag other code can read to tell whether this screen is
        // in the foreground.
        ConstantCodes.isPreferencesPaused = false;
        // onPause unregisters the change listener, so it is registered again on every resume.
        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).registerOnSharedPreferenceChangeListener(mChangelistener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_steady, R.anim.slide_bottom_out);
    }

    @Override
    public void onPause() {
        // Undoes the onResume registrations and unbinds the service, then sets the result.
        super.onPause();
        ConstantCodes.isPreferencesPaused = true;
        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).unregisterOnSharedPreferenceChangeListener(mChangelistener);
        if (mBroadcastReceiver != null) {
            mBroadcastReceiver.unregister(getBaseContext());
        }
        unbindRadarService();
        // The cancelled result is set every time the activity pauses.
        setResult(RESULT_CANCELED);

    }

    @Override
    protected void onDestroy() {
        // Pairs with the LocalBroadcastManager registration in onCreate, on the same application
        // object.
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(localBluetoothReceiver);
        super.onDestroy();
    }

    /**
     * Do Binding radar service
     */
    private void bindRadarService() {
        // The flag is set as soon as bindService is requested, before onServiceConnected, so
        // unbindRadarService calls unbindService even if the connection has not completed.
        bindService(new Intent(this, RadarService.class), mRadarServiceConnection, Context.BIND_AUTO_CREATE);
        mIsRadarServiceBound = true;
    }

    /**
     * Unbinding radar service
     */
    private void unbindRadarService() {
        // The flag keeps onPause and onStop from unbinding twice.
        if (mIsRadarServiceBound) {
            unbindService(mRadarServiceConnection);
            mIsRadarServiceBound = false;
        }
    }

    /**
     * True whenever DetectorData.getSearching() is anything but 4. The create* methods treat true
     * as the case that hides the radar settings and bluetooth screens.
     */
    boolean connectedstatus() {
        return (DetectorData.getSearching() != 4);
    }

    /**
     * Change overSpeed limit alert setting
     *
     * @param overSpeedLimitValue Over speed limit value to store and send
     */
    private void changeOverSpeedLimitAlert(int overSpeedLimitValue) {
        // Nothing is saved or sent while the service is unbound. Otherwise the position is stored,
        // sent as setting 27 in state 3, and the service's decoded warning is sent after adding
        // 64. Example: decoded 10 sends byte 74; decoded -1 sends 0; decoded 100 gives 164, which
        // wraps to -92 as a byte.
        if (mRadarService == null) {
            return;
        }

        String value = overSpeedLimitValue + "";
        saveValuesInSharedPreference("string", getString(R.string.key_preference_speed_limits), value);

        int state = mRadarService.getState();
        // Setting 27 is sent only in state 3, but the store write above and the update below
        // happen in any state.
        if (state == 3) {
            RadarSettingsManager.getInstance().changeSetting(mRadarService,
                    Integer.parseInt("27"), overSpeedLimitValue);
        }
        int serviceOverSpeedLimitValueDecoded = mRadarService.getOverSpeedWarningDoubleToInt();
        mRadarService.setOverspeedRequest(true);
        Logger.d("OverSpeed Warning", "Overspeed value" + serviceOverSpeedLimitValueDecoded);
        if (serviceOverSpeedLimitValueDecoded == -1) {
            Logger.d("OverSpeed Warning", "OverSpeed Zero");
            mRadarService.sendOverSpeedLimitUpdate((byte) 0);
        } else {
            serviceOverSpeedLimitValueDecoded = serviceOverSpeedLimitValueDecoded + 64;
            mRadarService.sendOverSpeedLimitUpdate((byte) serviceOverSpeedLimitValueDecoded);
        }

    }

    /**
     * Set Login visibility status
     */
    void setLoginVisibility() {
        // Reads islogin from the FirstBootup store; only the value 1 hides bt_login. The view must
        // be in activity_testsetting, since findViewById returns null otherwise.
        SharedPreferences settings = getSharedPreferences("FirstBootup", MODE_PRIVATE);
        int islogin = 0;
        islogin = settings.getInt("islogin", 0);
        if (islogin == 1) {
            findViewById(R.id.bt_login).setVisibility(View.GONE);
        }

    }

    /**
     * Show the proper preference or action bar depending on settings
     *
     * @param preferenceScreen the current preference screen
     */
    public void setUpNestedScreen(final PreferenceScreen preferenceScreen) {
        // Acts only when the nested screen already has a dialog with an action bar; before the
        // dialog exists it does nothing. It installs the settings toolbar with the screen's title
        // and wires the info and back buttons.
        if (preferenceScreen != null && preferenceScreen.getDialog() != null && preferenceScreen.getDialog().getActionBar() != null) {

            preferenceScreen.getDialog().getActionBar().setDisplayShowCustomEnabled(true); //show custom title
            preferenceScreen.getDialog().getActionBar().setCustomView(R.layout.settings_toolbar);
            // settings_toolbar must contain the toolbar text view; the title copied is the nested
            // screen's own.
            TextView textView = preferenceScreen.getDialog().getActionBar().getCustomView().findViewById(R.id.toolbar);
            textView.setText(preferenceScreen.getTitle());

            preferenceScreen.getDialog().getActionBar().setDisplayHomeAsUpEnabled(false);
            preferenceScreen.getDialog().getActionBar().getCustomView().findViewById(R.id.settings_info_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInfoDialog(preferenceScreen);
                }
            });

            // Back dismisses only the nested dialog, returning to the parent list.
            final Dialog dialog = preferenceScreen.getDialog();
            preferenceScreen.getDialog().getActionBar().getCustomView().findViewById(R.id.settings_back_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Keys are compared case-insensitively with string resources; the info icon is hidden
            // for these five keys and shown for any other.
            if (preferenceScreen.getKey().equalsIgnoreCase(getResources().getString(R.string.txtSettings))
                    || preferenceScreen.getKey().equalsIgnoreCase(getResources().getString(R.string.preference_radar_settings))
                    || preferenceScreen.getKey().equalsIgnoreCase(getResources().getString(R.string.alert_settings_style))
                    || preferenceScreen.getKey().equalsIgnoreCase(getResources().getString(R.string.key_preference_speed_units))
                    || preferenceScreen.getKey().equalsIgnoreCase(getResources().getString(R.string.key_preference_current_location_icon))) {
                preferenceScreen.getDialog().getActionBar().getCustomView().findViewById(R.id.settings_info_icon).setVisibility(View.GONE);
            }
            else {
                preferenceScreen.getDialog().getActionBar().getCustomView().findViewById(R.id.settings_info_icon).setVisibility(View.VISIBLE);
            }


            // condition for community radar subscription check,if subscription is not exits then show dialog
            if(new SubscriptionCondition().subscriptionConditions() == false && preferenceScreen.getKey().equalsIgnoreCase(getResources().getString(R.string.key_community_radar))){
                // Without a subscription the community-radar screen is emptied and the dialog
                // offered; its OK handler re-adds the four band boxes so the screen has content
                // again.
                preferenceScreen.getDialog().getActionBar().getCustomView().findViewById(R.id.settings_info_icon).setVisibility(View.GONE);
                preferenceScreen.removeAll();
                showNotSubscribeDialogForPreferenceScreen(preferenceScreen);
            }
        }
    }

    /**
     * Show the dialog with information regarding the current preference screen
     *
     * @param preferenceScreen The current preference screen
     */
    void showInfoDialog(PreferenceScreen preferenceScreen) {
        // Picks the message by the screen's key; a null key or any unlisted key falls back to
        // dummyString. The dialog shown comes from builder.show(), and its message is centered and
        // drawn in white.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alert = builder.create();
        // AlertDialog buttons dismiss their dialog after the listener runs, so the explicit
        // dismiss only repeats that.
        builder.setPositiveButton(Html.fromHtml("<font color='" + ContextCompat.getColor(CobraApplication.currentContext, R.color.blue1) + "'>CLOSE</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        String message = getString(R.string.dummyString);

        if (preferenceScreen.getKey() != null) {
            switch (preferenceScreen.getKey()) {
                case "alert_settings_style":
                    message = "Community Radar\n" +
                            "Turn ON to automatically share and receive radar/laser alerts from other detector users.  Alert " +
                            "sharing is completely anonymous and not traceable to individual users.  \n\n" +
                            "Access to Community Radar requires a Virtual Radar or Premium Subscription.";
                    break;
                case "key_community_radar":
                    // The community-radar text depends on the subscription check at the moment the
                    // dialog opens.
                    boolean subscriptionExits = new SubscriptionCondition().subscriptionConditions();
                    if (subscriptionExits == true){
                        message = "Turn ON to alert as you approach locations where other users have detected radar signals.  This is the best way to receive sufficient warning of fast acting detection technologies like Laser and Instant On Radar.\n\nAccess to Community Radar requires a Premium Subscription. \n\nNote that even if you turn alerts from a specific band OFF, you will still receive the alert if other users have confirmed the threat by pressing Live Police.";
                    }else{
                        message = "Subscription Required  :  To enable, please activate a Virtual Radar Detector or Premium Subscription through the Subscriptions page.";
                    }

                    break;
                case "key_preference_speed_limits":
                    message = "Provides a warning when you exceed the speed limit by the set amount.  Note that this feature only works in areas where speed limit data is available. \n\nAccess to Over Speed Limit Alerts requires a Premium Subscription.";
                    break;
                case "key_preferences_alert_audio":
                    message = "Turning Alert Audio to Auto allows you to avoid overlapping audible alerts from both your phone and connected device. " +
                            " If there is no connected device, alerts will be played through your phone.\n\n" +
                            "If there is a connected device, alerts will be played through the device. Switching to Phone will ensure that all alerts " +
                            "are played through the phone regardless of connection status.  This is ideal if you're routing audio through " +
                            "your car stereo or another Bluetooth device.  Make sure to turn down the volume on your connected device to " +
                            "avoid overlapping audio.";
                    break;
                case "key_enable_car_finder":
                    message = "Car Finder automatically saves the last known location where you were connected with an Escort device.  " +
                            "An icon is dropped on the map so  you never lose track of your car in a crowded parking lot.";
                    break;
                case "key_preference_day_night_mode":
                    message = "Optimizes map colors for day or night time driving. \n\nAuto automatically adjusts map color based on sunrise and sunset times.";
                    break;
                case "preference_bluetooth_settings":
                    message = "Connection Delay configures the detector to delay initializing a Bluetooth connection for the specified time period. " +
                            "\n\nThis is useful in isolated instances if you're experience interference connecting to multiple Bluetooth devices at the " +
                            "same time. Changing this setting is only necessary if you're experiencing Bluetooth connection issues.";
                    break;
                case "key_preference_background_activity":
                    message = "Background Activity allows you to receive visual or audio alerts on your phone while the app is running in the background.";
                    break;
                case "Settings":
                    message = "Turning Alert Audio to Auto allows you to avoid overlapping audible alerts from both your phone and connected device. " +
                            " If there is no connected device, alerts will be played through your phone.  If there is a connected device, alerts " +
                            "will be played through the device.   \n\nSwitching to Phone will ensure that all alerts are played through the phone " +
                            "regardless of connection status.  This is ideal if you're routing audio through your car stereo or another Bluetooth " +
                            "device.  Make sure to turn down the volume on your connected device to avoid overlapping audio. ";
                    break;
                case "key_preference_usage_analytics":
                    message = "Test";
                    break;
                default:
                    message = getString(R.string.dummyString);
                    break;
            }
        }

        spanstring val = new spanstring();
        builder.setMessage(val.setregular(Preferences.this, message));
        alert.getWindow().getAttributes();
        alert.setCancelable(true);


        // The message view is found only after show() has built the dialog's layout.
        TextView messageText = (TextView) builder.show().findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextColor(Color.WHITE);
    }

    /**
     * show the dialog to urge the subscription
     *
     * @param preferenceScreen The current preference screen
     */
    void showNotSubscribeDialogForPreferenceScreen(final PreferenceScreen preferenceScreen) {
        // Cannot be cancelled, so OK is the only way out. OK closes the nested screen's dialog and
        // re-adds the laser, ka, k and x boxes that setUpNestedScreen removed with removeAll.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.create();
        builder.setPositiveButton(Html.fromHtml("<font color='" + ContextCompat.getColor(CobraApplication.currentContext, R.color.blue1) + "'>OK</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferenceScreen.getDialog().dismiss();
                preferenceScreen.addPreference(chkPreference_laser);
                preferenceScreen.addPreference(chkPreference_ka);
                preferenceScreen.addPreference(chkPreference_k);
                preferenceScreen.addPreference(chkPreference_x);
            }
        });
        builder.setMessage(getString(R.string.notSubscribeMessage));
        builder.setTitle(R.string.notSubscribeTitle);
        builder.setCancelable(false);

        TextView messageText = (TextView) builder.show().findViewById(android.R.id.message);
        messageText.setTextColor(Color.WHITE);

    }

    /**
     * show the dialog to urge the subscription of preferenceScreen
     */
    void showNotSubscribeDialogForPreference() {
        // Same non-cancellable message for the speed-limit item, which has no nested dialog to
        // close; the shown dialog closes on the button press by itself.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alert = builder.create();
        builder.setPositiveButton(Html.fromHtml("<font color='" + ContextCompat.getColor(CobraApplication.currentContext, R.color.blue1) + "'>OK</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();

            }
        });
        builder.setMessage(getString(R.string.notSubscribeMessage));
        builder.setTitle(R.string.notSubscribeTitle);
        builder.setCancelable(false);

        TextView messageText = (TextView) builder.show().findViewById(android.R.id.message);
        messageText.setTextColor(Color.WHITE);

    }

    /**
     * To set the overspeed value in sharedPreference
     *
     * @param overspeedPreferenceType This is the value of overspeed type.
     */
    private void overSpeedLimitAlertPreference(int overspeedPreferenceType) {

        // Each step has its own try, so a failed write still lets the rows re-sync, and neither
        // failure reaches setListRadarPreferencesSetting. The int is stored as its decimal string,
        // e.g. 4 as "4".
        try {

            saveValuesInSharedPreference("string", getString(R.string.key_preference_speed_limits), overspeedPreferenceType);

        } catch (Exception e) {

            e.printStackTrace();
        }
        try {
            onChangedSpeedLimitPreference();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /** Create preference for radar **/
    // Creating radar preference hierarchy
    private void createRadarPreferenceHierarchy() {
        // Rebuilds the device section after each connection change. If connectedstatus() is true,
        // the radar screens are removed and the no-device item shown. If the UartService flag is
        // off, the iRadar item is shown unless either BTData device check is true. Otherwise the
        // full radar screen is rebuilt from RadarSettingsManager.
        if (!getString(R.string.preference_category_device).equals(mRadarCategory.getTitle())) {
            return;
        }
        final PreferenceScreen rootPreferenceScreen = psRadarSetting;
        final Preference rootPreferenceScreenIradar = psRadarSettingIradar;
        try {
            int noradarindex;
            // The first child of the second category must be a PreferenceScreen; its last child is
            // re-enabled at the end of a connected rebuild.
            final PreferenceScreen preference2 = (PreferenceScreen) radarCategoryAlert.getPreference(0);
            noradarindex = preference2.getPreferenceCount() - 1;


            if (connectedstatus()) {
                // isadded is cleared whenever the full radar screen is taken out, so the next
                // connected pass adds it back.
                isadded = false;
                Logger.d(TAG, "No Radar Detecor Connected");
                rootPreferenceScreen.setSummary(R.string.preference_radar_not_connected);
                rootPreferenceScreen.setEnabled(false);
                mRadarCategory.removePreference(rootPreferenceScreen);
                mRadarCategory.removePreference(rootPreferenceScreenIradar);
                mRadarCategory.addPreference(psNoRadarConnected);
            } else {
                RadarSettingsManager manager = RadarSettingsManager.getInstance();

                if (!UartService.isIsEscortflag() && !connectedstatus()) {
                    Logger.d(TAG, "Iradar Detector");
                    isadded = false;
                    mRadarCategory.removePreference(rootPreferenceScreen);
                    mRadarCategory.addPreference(rootPreferenceScreenIradar);
                    mRadarCategory.removePreference(psNoRadarConnected);
                    if (BTData.isDriveHdDevice() || BTData.isCBRadioDevice()) {
                        Logger.d(TAG, "isDriveHdDevice");
                        mRadarCategory.removePreference(rootPreferenceScreenIradar);
                        mRadarCategory.addPreference(psNoRadarConnected);

                    }

                } else if (connectedstatus() || BTData.isDriveHdDevice()) {
                    mRadarCategory.addPreference(psNoRadarConnected);
                } else {
                    Logger.d(TAG, "!isDriveHdDevice");
                    // isadded stops the remove-and-add sequence from repeating on every rebuild
                    // while connected.
                    if (isadded == false) {
                        mRadarCategory.removePreference(psNoRadarConnected);
                        mRadarCategory.removePreference(rootPreferenceScreenIradar);
                        mRadarCategory.addPreference(rootPreferenceScreen);
                        isadded = true;
                    }
                    // Children are cleared each time so repeated rebuilds do not stack duplicate
                    // categories.
                    rootPreferenceScreen.removeAll();
                    rootPreferenceScreen.setSummary(R.string.preference_radar_connected);
                    // Set enable/disable radar hierarchy
                    createEnableDisableRadarHierarchy(rootPreferenceScreen);

                    // Set settings preference hierarchy
                    PreferenceCategory category = new PreferenceCategory(this);
                    category.setTitle(R.string.preference_category_general);
                    rootPreferenceScreen.addPreference(category);
                    RadarSetting[] settings = manager.getSettings();
                    // Each supported setting becomes one item whose key is its position i in the
                    // array, which is how the change listeners recover the setting id;
                    // type.getKey() supplies the title resource.
                    for (int i = 0; i < settings.length; i++) {

                        RadarSetting setting = settings[i];

                        if (setting == null || !setting.supported) {
                            continue;
                        }

                        int key = setting.type.getKey();
                        // type here holds the default value, passed on as the fallback index.
                        final int type = setting.defaultValue;
                        int value = setting.selectedValue;

                        // Set the preference setting
                        switch (setting.type.getPreferenceType()) {
                            case LIST: {
                                setListRadarPreferencesSetting(manager, category, i, setting, key, type, value);

                                break;
                            }
                            case CHECK:
                                setCheckPreferenceSetting(category, i, key, value);
                                break;
                            default:
                                break;
                        }
                    }

                    // Set band enable settings
                    category = new PreferenceCategory(this);
                    category.setTitle(R.string.preference_category_band_enumerates);
                    rootPreferenceScreen.addPreference(category);
                    RadarBandEnable[] bandEnables = manager.getBandEnables();
                    // Band items: lists get values "0" up to entries minus one, so a reported
                    // selectedValue is used directly as the entry index; an index out of range
                    // throws and is handled by the per-band catch.
                    for (int i = 0; i < bandEnables.length; i++) {
                        RadarBandEnable bandEnable = bandEnables[i];
                        if (bandEnable == null || !bandEnable.supported) {
                            continue;
                        }
                        try {

                            switch (bandEnable.type.getPreferenceType()) {

                                case LIST: {

                                    ListPreference listPreference = new ListPreference(this);
                                    listPreference.setPersistent(false);
                                    listPreference.setTitle(getResources().getString(bandEnable.type.getKey()));
                                    listPreference.setKey(String.valueOf(i));
                                    CharSequence[] entries = getResources().getStringArray(bandEnable.type.getResourceIdListEntries());
                                    listPreference.setEntries(entries);
                                    CharSequence[] entryValues = new CharSequence[entries.length];
                                    for (int j = 0; j < entryValues.length; j++) {
                                        entryValues[j] = String.valueOf(j);
                                    }
                                    listPreference.setEntryValues(entryValues);
                                    listPreference.setDialogTitle(listPreference.getTitle());
                                    // Integer.MIN_VALUE, meaning nothing reported, falls back to
                                    // the first entry.
                                    if (Integer.MIN_VALUE != bandEnable.selectedValue) {
                                        listPreference.setDefaultValue(String.valueOf(bandEnable.selectedValue));
                                        listPreference.setSummary(entries[bandEnable.selectedValue]);
                                    } else {
                                        // Set the summary text as the default
                                        listPreference.setDefaultValue(String.valueOf(0));
                                        listPreference.setSummary(entries[0]);
                                    }
                                    category.addPreference(listPreference);
                                    listPreference.setOnPreferenceChangeListener(mRadarBandEnablePreferenceChangedListener);
                                    break;
                                }

                                case CHECK: {
                                    CheckBoxPreference checkBoxPreference = new CheckBoxPreference(this);
                                    checkBoxPreference.setPersistent(false);
                                    checkBoxPreference.setTitle(getResources().getString(bandEnable.type.getKey()));
                                    checkBoxPreference.setKey(String.valueOf(i));
                                    // Unlike setCheckPreferenceSetting, only 0 counts as off here,
                                    // so Integer.MIN_VALUE shows checked.
                                    if (bandEnable.selectedValue == 0) {
                                        checkBoxPreference.setChecked(false);
                                        checkBoxPreference.setSummary("Turn On");
                                    } else {
                                        checkBoxPreference.setChecked(true);
                                        checkBoxPreference.setSummary("Turn Off");
                                    }
                                    checkBoxPreference.setOnPreferenceChangeListener(mRadarBandEnablePreferenceChangedListener);
                                    category.addPreference(checkBoxPreference);
                                    break;
                                }

                                default:
                                    break;
                            }
                        } catch (Exception ex) {
                            Logger.d("Band Exception", ex.getMessage().toString());
                            ex.printStackTrace();
                        }
                    }
                }

                // Without a bound service the method returns before the marker category and before
                // re-enabling the root and the last child of preference2.
                if (mRadarService == null) {
                    return;
                }

                // Set the marker enable settings hierarchy
                if (mRadarService.isGpsEquipped()) {
                    // Marker items appear only for a GPS-equipped device; their keys are positions
                    // in getMarkerEnables().
                    PreferenceCategory category = new PreferenceCategory(this);
                    category.setTitle(R.string.preference_category_marker_enumerates);
                    rootPreferenceScreen.addPreference(category);
                    RadarMarkerEnable[] markerEnables = manager.getMarkerEnables();
                    for (int i = 0; i < markerEnables.length; i++) {
                        RadarMarkerEnable markerEnable = markerEnables[i];
                        if (markerEnable == null || !markerEnable.supported) {
                            continue;
                        }
                        CheckBoxPreference checkBoxPreference = new CheckBoxPreference(this);
                        checkBoxPreference.setPersistent(false);
                        checkBoxPreference.setTitle(markerEnable.type.getKey());
                        checkBoxPreference.setKey(String.valueOf(i));
                        // 0 shows unchecked; any other value shows checked.
                        if (markerEnable.selectedValue == 0) {
                            checkBoxPreference.setChecked(false);
                            checkBoxPreference.setSummary("Turn On");
                        } else {
                            checkBoxPreference.setChecked(true);
                            checkBoxPreference.setSummary("Turn Off");
                        }
                        checkBoxPreference.setOnPreferenceChangeListener(mRadarMarkerEnablePreferenceChangedListener);
                        category.addPreference(checkBoxPreference);
                    }

                }

                // Runs for every branch except the not-connected one, provided the service is
                // bound, undoing the setEnabled(false) of that branch.
                rootPreferenceScreen.setEnabled(true);
                preference2.getPreference(noradarindex).setEnabled(true);
            }

        } catch (Exception ex) {
            // Any failure stops the rebuild where it happened and is only logged, leaving the
            // section partly built.
            Logger.e(TAG, "Exception : " + ex.getMessage());
        }
    }
}
