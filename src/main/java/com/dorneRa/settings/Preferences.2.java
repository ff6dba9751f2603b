package com.dorneRa.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.SubscriptionCondition;
import com.dorneRa.screens.iRadarSettingsAct;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;

public class Preferences extends PreferenceActivity {

    private String TAG;
    private SharedPreferences.Editor editorSettings;
    private SharedPreferences spSettings;
    private CobraApplication mainApp;
    public SharedPreferences mSettings;
    private SharedPreferences.OnSharedPreferenceChangeListener mChangelistener;
    private Preference.OnPreferenceChangeListener settingPreferenceChangedListener;
    private BroadcastReceiver localBluetoothReceiver;

    private PreferenceCategory mRadarCategory;
    PreferenceScreen preference_alert_settings_style, preference_speed_limits, psBTSetting;
    PreferenceScreen preference_speed_units, preferences_alert_audio,
    preference_day_night_mode, preference_current_location_icon;
    SwitchPreference preference_usage_analytics;
    CheckBoxPreference chkPreference_audio_alerts, chkPreference_car_finder, chkPreference_disable_auto_lock,
            chkPreference_cop_stationary, chkPreference_cop_moving, chkPreference_red_light_cameras,
            chkPreference_speed_cameras, chkPreference_mobile_cameras, chkPreference_average_speed_zones,
            chkPreference_air_patrol_zones, chkPreference_accidents, chkPreference_work_zones,
            chkPreference_road_hazards, chkPreference_detours, chkPreference_traffic_jams,
            chkPreference_k, chkPreference_ka, chkPreference_x, chkPreference_laser, chkPreference_visual_notifications;
    private PreferenceCategory radarCategoryAlert;
    ListPreference psRadarEnableDisable,bluetoothPref;
    PreferenceScreen ps_wifi;
    PreferenceScreen psRadarSetting;
    Preference psRadarSettingIradar;
    PreferenceScreen psNoRadarConnected;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        final Typeface font = TypefaceManager.typeface_roboto_regular(this);
        LayoutInflater inflater = this.getLayoutInflater();
        // The factory must be installed before super.onCreate and before any layout is inflated,
        // because a LayoutInflater accepts only one factory and throws if one is already set.
        // Installing it here means every TextView inflated afterwards gets the Roboto font.
        inflater.setFactory(new LayoutInflater.Factory() {


            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                View v = Utility.tryInflate(name,context,attrs);
                if (v instanceof TextView) {
                    TextView tv = (TextView)v;

                    tv.setTypeface (font);
                    // Only the view with the platform id android.R.id.message is resized to 16dip.
                    // Other text views keep their own size and only get the font.
                    if (v.getId() == android.R.id.message) {
                        tv.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 16);
                    }

                }
                // A null result from tryInflate is passed through, which tells the inflater to
                // fall back to its default creation.
                return v;
            }

        });

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.main_settings);
        setContentView(R.layout.activity_testsetting);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(R.layout.settings_toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        // The info icon is hidden, but its click listener is still wired. Making the icon visible
        // again is enough to enable the info dialog.
        getActionBar().getCustomView().findViewById(R.id.settings_info_icon).setVisibility(View.GONE);
        getActionBar().getCustomView().findViewById(R.id.settings_info_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInfoDialog(getPreferenceScreen());
                    }
                });

        getActionBar().getCustomView().findViewById(R.id.settings_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom toolbar replaces the home-as-up arrow, so this back icon is the
                // on-screen way to leave settings.
                Preferences.this.finish();
            }
        });

        // mSettings, spSet and spSettings all come from getDefaultSharedPreferences for this
        // package. The platform returns the same SharedPreferences instance for the same file name
        // in a process, so they are three handles to one store.
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        mainApp = ((CobraApplication) CobraApplication.getAppContext());
        SharedPreferences spSet = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        PreferenceScreen psLoad = getPreferenceScreen();
        loadSummary(psLoad, spSet);
        // These casts depend on the order of main_settings.xml: index 0 must be the radar category
        // and index 1 the alert category. Reordering or inserting a top-level entry there throws
        // ClassCastException or binds the wrong category.
        mRadarCategory = (PreferenceCategory) psLoad.getPreference(0);
        radarCategoryAlert = (PreferenceCategory) psLoad.getPreference(1);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction (ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
        intentFilter.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
        intentFilter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        // Registered on the application context through LocalBroadcastManager, so only in-process
        // broadcasts for radar connect, disconnect and device-info updates are delivered.
        LocalBroadcastManager.getInstance(mainApp).registerReceiver (localBluetoothReceiver, intentFilter);
        bluetoothPref = (ListPreference) findPreference("key_bt_delays");

        psRadarEnableDisable = (ListPreference) findPreference("this_is_radar_unable_disable");
        ps_wifi = (PreferenceScreen) findPreference("this_is_the_wifi_option");
        psRadarSetting =  (PreferenceScreen) findPreference("preference_radar_settings");
        psRadarSettingIradar = findPreference("preference_radar_settings_iradar");
        psBTSetting =  (PreferenceScreen) findPreference("preference_bluetooth_settings");
        psNoRadarConnected =  (PreferenceScreen) findPreference("preference_no_device_connected");

        spSettings = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());
        // A single editor is kept for the activity's lifetime. Changes made through it are not
        // stored until commit or apply is called on it.
        editorSettings = spSettings.edit();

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

        chkPreference_car_finder.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_disable_auto_lock.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_audio_alerts.setOnPreferenceChangeListener(settingPreferenceChangedListener);
        chkPreference_visual_notifications.setOnPreferenceChangeListener(settingPreferenceChangedListener);

        onChangedAlertAudioPreference();
        onChangedSpeedUnitPreference();
        onCurrentLocationIcon();
        onChangedDayNightMode();
        // onCurrentLocationIcon runs twice in a row. Any side effect it has happens twice on every
        // creation of the screen.
        onCurrentLocationIcon();

        // Runs only on first launch, when the car finder key has never been written. It stores
        // true, ticks the box and records the value 111 in the persistent store under
        // CAR_FINDER_SETTING. Later launches skip this block and keep whatever the user chose.
        if (!spSettings.contains(getString(R.string.key_enable_car_finder))) {
            saveValuesInSharedPreference ("boolean", getString(R.string.key_enable_car_finder), true);
            chkPreference_car_finder.setChecked(true);
            PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(),111);
        }
        // These first-run default writes happen before mChangelistener is registered, so they do
        // not trigger summary updates or threat refreshes.
        onChangedAutoLockPreference();
        onChangedVisualNotificationsPreference();
        onChangedAudioAlertsPreference();

        // Runs after each write to the default preferences while this activity is registered. A
        // ListPreference gets its summary set to the human-readable entry of the chosen value. A
        // change to any band or alert-type key triggers Utility.showThreatOnPreferenceChange.
        mChangelistener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                  String key) {
                Preference connectionPref;
                // findPreference returns null for keys that are not on this screen, such as values
                // written elsewhere in the app. The getKey call below then throws, and the catch
                // block turns that into a logged stack trace instead of a crash.
                connectionPref = findPreference(key);
                if (connectionPref instanceof ListPreference
                        || connectionPref instanceof SoundsPreference) {
                    connectionPref.setSummary((((ListPreference) connectionPref).getEntry()));
                }
                try {
                    String keyD = connectionPref.getKey();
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
        setLoginVisibility();

        /**
         * getting reference for alert setting style preference screen
         */
        chkPreference_cop_stationary = (CheckBoxPreference) preference_alert_settings_style
                .findPreference(getString(R.string.key_enable_cop_stationary));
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

        // Unlike the calls above, these defaults are applied after the change listener is
        // registered. On first launch, any write they make to the default preferences reaches the
        // listener.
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

        preference_usage_analytics.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        preference_usage_analytics.isChecked();
                        // Returning true lets the switch save its new value. The isChecked call
                        // above has no effect on the outcome.
                        return true;
                    }
                });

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
                    // The speed limit values are refreshed first, so the nested screen opens
                    // showing current state.
                    setUpNestedScreen(preference_speed_limits);
                    Logger.e(TAG, "onChangedSpeedLimitPreference: onPreferenceClick: ");

                }
                // Returning true marks the click as handled in both branches, so the framework
                // does not also open the screen on its own. This keeps non-subscribers out of it.
                return true;
            }
        });
        psRadarSettingIradar.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The iRadar settings live in a separate activity rather than a nested preference
                // screen, so this click only launches it.
                startActivity(new Intent(Preferences.this, iRadarSettingsAct.class));

                return true;
            }
        });

    }


    /**
     * Despite its name, this runs only from onCreate. If the key is absent, it stores true and
     * ticks the box. Otherwise it mirrors the stored value into the checkbox. The same pattern
     * repeats for each alert type below.
     */
    private void onChangedTrafficJamsPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_traffic_jams))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_traffic_jams), true);
            chkPreference_traffic_jams.setChecked(true);
        } else {
            // The key is known to exist here, so the fallback of true is not used. The box shows
            // exactly what was saved.
            chkPreference_traffic_jams.setChecked(spSettings.getBoolean(getString(R.string.key_enable_traffic_jams), true));
        }
    }

    private void onChangedDetoursPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_detours))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_detours), true);
            chkPreference_detours.setChecked(true);
        } else {
            chkPreference_detours.setChecked(spSettings.getBoolean(getString(R.string.key_enable_detours), true));
        }
    }

    private void onChangedRoadHazardsPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_road_hazards))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_road_hazards), true);
            chkPreference_road_hazards.setChecked(true);
        } else {
            chkPreference_road_hazards.setChecked(spSettings.getBoolean(getString(R.string.key_enable_road_hazards), true));
        }
    }

    private void onChangedWorkZonesPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_work_zones))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_work_zones), true);
            chkPreference_work_zones.setChecked(true);
        } else {
            chkPreference_work_zones.setChecked(spSettings.getBoolean(getString(R.string.key_enable_work_zones), true));
        }
    }

    private void onChangedAccidentsPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_accidents))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_accidents), true);
            chkPreference_accidents.setChecked(true);
        } else {
            chkPreference_accidents.setChecked(spSettings.getBoolean(getString(R.string.key_enable_accidents), true));
        }
    }

    private void onChangedAirPatrolZonesPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_air_patrol_zones))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_air_patrol_zones), true);
            chkPreference_air_patrol_zones.setChecked(true);
        } else {
            chkPreference_air_patrol_zones.setChecked(spSettings.getBoolean(getString(R.string.key_enable_air_patrol_zones), true));

        }
    }

    private void onChangedAverageSpeedZonesPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_average_speed_zones))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_average_speed_zones), true);
            chkPreference_average_speed_zones.setChecked(true);
        } else {
            chkPreference_average_speed_zones.setChecked(spSettings.getBoolean(getString(R.string.key_enable_average_speed_zones), true));

        }
    }

    private void onChangedMobileCamerasPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_mobile_cameras))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_mobile_cameras), true);
            chkPreference_mobile_cameras.setChecked(true);
        } else {
            chkPreference_mobile_cameras.setChecked(spSettings.getBoolean(getString(R.string.key_enable_mobile_cameras), true));

        }
    }

    private void onChangedSpeedCamerasPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_speed_cameras))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_speed_cameras), true);
            chkPreference_speed_cameras.setChecked(true);
        } else {
            chkPreference_speed_cameras.setChecked(spSettings.getBoolean(getString(R.string.key_enable_speed_cameras), true));

        }
    }

    private void onChangedRedLightCamerasPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_red_light_cameras))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_red_light_cameras), true);
            chkPreference_red_light_cameras.setChecked(true);
        } else {
            chkPreference_red_light_cameras.setChecked(spSettings.getBoolean(getString(R.string.key_enable_red_light_cameras), true));

        }
    }

    private void onChangedCopMovingPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_cop_moving))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_cop_moving), true);
            chkPreference_cop_moving.setChecked(true);
        } else {
            chkPreference_cop_moving.setChecked(spSettings.getBoolean(getString(R.string.key_enable_cop_moving), true));

        }
    }

    private void onChangedCopStationaryPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_cop_stationary))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_cop_stationary), true);
            chkPreference_cop_stationary.setChecked(true);
        } else {
            chkPreference_cop_stationary.setChecked(spSettings.getBoolean(getString(R.string.key_enable_cop_stationary), true));

        }
    }


    /**
     * Audio alerts default to on the first time the screen is opened.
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
     * Visual notifications are the one setting here that defaults to off on first launch. Both the
     * stored value and the checkbox start false.
     */
    private void onChangedVisualNotificationsPreference() {
        if (!spSettings.contains(getString(R.string.key_enable_visual_notifications))) {
            saveValuesInSharedPreference("boolean", getString(R.string.key_enable_visual_notifications), false);
            chkPreference_visual_notifications.setChecked(false);
        } else {
            // The key exists in this branch, so the checkbox reflects the saved choice regardless
            // of the fallback argument.
            chkPreference_visual_notifications.setChecked(spSettings.getBoolean((getString(R.string.key_enable_visual_notifications)), true));

        }
    }


}
