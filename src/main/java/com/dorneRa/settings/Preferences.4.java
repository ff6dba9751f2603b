package com.dorneRa.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.DeviceListActivity;
import com.dorneRa.screens.WiFiSettingActivity;
import com.dorneRa.utils.Logger;

/*
 * This Class load all the setting related views and definations .
 */

public class Preferences extends PreferenceActivity {
    private PreferenceCategory mRadarCategory;
    ListPreference psRadarEnableDisable;
    boolean isEnableremoved;
    private RadarService mRadarService;
    private SharedPreferences spSettings;

    private SharedPreferences.Editor editorSettings;
    String type_integer;
    private String TAG;
    PreferenceScreen preference_speed_limits, preferences_alert_audio, preference_day_night_mode;

    private Preference.OnPreferenceChangeListener mRadarSettingPreferenceChangedListener;

    private Preference.OnPreferenceChangeListener mRadarEnableDisablePreferenceChangedListener;

    /**
     * This method handled the functionality according to the user opeartion on the
     * main menu
     */
    private void onChangedDayNightMode() {
        // Day, night and auto act as one choice among three. Every path below leaves exactly one
        // flag true in storage and on screen.
        final CheckBoxPreference mode_day_chkPre = (CheckBoxPreference) preference_day_night_mode.findPreference(getString(R.string.key_enable_day));
        final CheckBoxPreference mode_night_chkPre = (CheckBoxPreference) preference_day_night_mode.findPreference(getString(R.string.key_enable_night));
        final CheckBoxPreference mode_auto_chkPre = (CheckBoxPreference) preference_day_night_mode.findPreference(getString(R.string.key_enable_auto));
        // A missing day key marks the first run. All three flags are then written with day as the
        // default.
        if (!spSettings.contains(getString(R.string.key_enable_day))) {
            this.saveValuesInSharedPreference("boolean", getString(R.string.key_enable_day), true);
            this.saveValuesInSharedPreference("boolean", getString(R.string.key_enable_night), false);
            this.saveValuesInSharedPreference("boolean", getString(R.string.key_enable_auto), false);
            /*** by default the dayMode is selected so changing the Visibility***/
            mode_day_chkPre.setChecked(true);
            mode_night_chkPre.setChecked(false);
            mode_auto_chkPre.setChecked(false);
            // The checked box is disabled so the user cannot clear it and leave no mode selected.
            // Moving to another mode is the only way to change it.
            mode_day_chkPre.setEnabled(false);
            mode_night_chkPre.setEnabled(true);
            mode_auto_chkPre.setEnabled(true);
        } else {

            // Night is checked before auto, so if storage somehow held both as true, night wins
            // and the other flags are rewritten to match.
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

        Preference.OnPreferenceChangeListener dayModeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only a change to true is acted on. Unchecking cannot happen because the selected
                // box is disabled.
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
                // Returning true lets the checkbox store its own new value as well as the flags
                // written here.
                return true;
            }
        };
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
        // Auto and phone alert audio are a two-way choice. Exactly one flag stays true, and the
        // voice mode in the persistent store is kept in step with it.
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
            // The voice mode is pushed to the persistent store every time this screen is set up,
            // not only when the user changes it.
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
        // Booleans must really be Boolean objects; any other object here fails the cast with
        // ClassCastException.
        if (Type.equalsIgnoreCase("boolean")) {
            editorSettings.putBoolean(key, (Boolean) pos);
            editorSettings.apply();
            editorSettings.commit();
        } else if (Type.equalsIgnoreCase("string")) {
            // Strings are stored through toString, so a null value throws before anything is
            // written.
            editorSettings.putString(key, "" + pos.toString());
            editorSettings.apply();
            editorSettings.commit();
        } else if (Type.equalsIgnoreCase(this.type_integer)) {
            // integer values are not stored
        }
    }

    private void noDeviceConnectedHierarchy() {
        int index = 0;
        int psDevicePreferenceCount = mRadarCategory.getPreferenceCount();
        Logger.e(TAG, "" + psDevicePreferenceCount);
        while (index < psDevicePreferenceCount) {
            // Every child of the radar category is cast to PreferenceScreen; a child of any other
            // type throws ClassCastException.
            final PreferenceScreen pref = (PreferenceScreen) mRadarCategory.getPreference(index);
            Logger.e(TAG, pref.getKey());
            index++;
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        try {
            // Nested screens are set up before the click reaches the framework. Any failure,
            // including a null screen key, is caught so the later key checks still run.
            if (preference instanceof PreferenceScreen) {
                // The nested setup is skipped when the screen key matches the speed limits
                // fragment name.
                if (!preferenceScreen.getKey().equalsIgnoreCase(preference_speed_limits.getFragment())) {
                    setUpNestedScreen((PreferenceScreen) preference);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (getString(R.string.wifioption).equals(preference.getKey())) {
            Intent i = new Intent(this, WiFiSettingActivity.class);
            startActivity(i);
        }
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (null != cm) {
            cm.getActiveNetworkInfo();
        }

        // The device list is started through the application context, and the custom transition is
        // requested before the activity starts.
        if (getString(R.string.preference_devices).equals(preference.getKey())) {
            Intent serverIntent = new Intent();
            serverIntent.setClass(CobraApplication.getAppContext(), DeviceListActivity.class);
            overridePendingTransition(R.anim.rightto, R.anim.left);
            startActivity(serverIntent);
        }

        // The framework handler always runs last, so the default navigation into sub-screens still
        // happens after the extra actions above.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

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
        // This walks the tree depth-first. Nested screens and categories are visited recursively,
        // and list summaries show the selected entry. An unset list shows a null summary.
        int index = 0;
        int psPreferenceCount = psCategoryScreen.getPreferenceCount();
        while (index < psPreferenceCount) {
            Preference pfPrefrence = psCategoryScreen.getPreference(index);
            if (pfPrefrence instanceof PreferenceScreen) {
                loadSummary((PreferenceScreen) pfPrefrence, spSetting);
            } else if (pfPrefrence instanceof ListPreference || pfPrefrence instanceof SoundsPreference) {
                // SoundsPreference is cast as a ListPreference, so it must remain a subclass of
                // ListPreference.
                ListPreference lpVolPreference = (ListPreference) pfPrefrence;
                pfPrefrence.setSummary(lpVolPreference.getEntry());
            } else if (pfPrefrence instanceof PreferenceCategory) {
                loadSummary((PreferenceCategory) pfPrefrence, spSetting);
            }
            index++;
        }
    }

    /**
     * Inside a category only nested screens are followed. Lists placed directly in a category do
     * not get their summaries set.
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
        // This hierarchy is built only when the radar category carries the device title; any other
        // title leaves the list untouched.
        if (!getString(R.string.preference_category_device).equals(mRadarCategory.getTitle())) {
            return;
        }
        // The state value 3 is the only one that shows the live radar controls; any other state,
        // or no bound service, takes the else branch and hides the enable/disable list.
        if (mRadarService != null && mRadarService.getState() == 3) {
            psRadarEnableDisable.setSummary(R.string.preference_radar_enable_disable);
            isEnableremoved = false;
            if (psCategoryScreen == null) {
                return;
            }
            // The list index follows the service flag: 0 when radar is enabled, 1 when disabled.
            // The same index selects the summary text below, so the list entries must keep that
            // order.
            int radar_disable = mRadarService.isRadarDisabled ? 1 : 0;

            psRadarEnableDisable.setValueIndex(radar_disable);
            if (!mRadarService.isEnableDisableSupported) {
                psRadarEnableDisable.setEnabled(false);
                // When the device cannot toggle radar, the list is removed from the screen.
                // isEnableremoved records whether removal succeeded so the else branch does not
                // try again.
                isEnableremoved = psCategoryScreen.removePreference(psRadarEnableDisable);
            } else {
                psCategoryScreen.addPreference(psRadarEnableDisable);
                psRadarEnableDisable.setEnabled(true);
            }

            String title = psRadarEnableDisable.getEntries()[radar_disable].toString();
            psRadarEnableDisable.setSummary(title);
            psRadarEnableDisable.setOnPreferenceChangeListener(mRadarEnableDisablePreferenceChangedListener);
            psCategoryScreen.setEnabled(true);
        } else {
            psRadarEnableDisable.setSummary(R.string.preference_not_radar_enable_disable);
            psRadarEnableDisable.setEnabled(false);
            // Removal is attempted only once while the list is known to be present, which avoids
            // repeated removePreference calls on later refreshes.
            if (!isEnableremoved) {
                isEnableremoved = mRadarCategory.removePreference(psRadarEnableDisable);
            }
        }
        // This listener replaces the one set above, so it is the one that handles list changes in
        // every branch.
        psRadarEnableDisable.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    // findIndexOfValue returns -1 for an unknown value. The entries lookup then
                    // throws, the exception is swallowed, and neither the summary nor the service
                    // changes. The change is still accepted by returning true.
                    int index = psRadarEnableDisable.findIndexOfValue((String) newValue);
                    CharSequence[] entries = psRadarEnableDisable.getEntries();
                    CharSequence entry = entries[index];
                    // update summary available on setting change
                    psRadarEnableDisable.setSummary(entry);
                    // The list index goes to the service as a byte, so 0 means enable and 1 means
                    // disable, as set above.
                    mRadarService.radarEnableDisableChange((byte) index);

                } catch (Exception e) {
                }

                return true;
            }
        });
    }

    // add check box preference in radar setting screen
    private void setCheckPreferenceSetting(PreferenceCategory psRadarCategory, int key, int title, int value) {
        CheckBoxPreference checkboxPrefrence = new CheckBoxPreference(this);
        // The box is not persistent, so its state lives only in the device setting passed in, not
        // in shared preferences.
        checkboxPrefrence.setPersistent(false);
        checkboxPrefrence.setTitle(getResources().getString(title));
        // The key is the numeric id written as a string, so the shared change listener can tell
        // settings apart by key.
        checkboxPrefrence.setKey("" + key);
        // Integer.MIN_VALUE and 0 both count as off. Any other value, including negatives, shows
        // the box checked.
        if (Integer.MIN_VALUE == value || value == 0) {
            checkboxPrefrence.setChecked(false);
            checkboxPrefrence.setSummary("Turn On");
        } else {
            checkboxPrefrence.setChecked(true);
            checkboxPrefrence.setSummary("Turn Off");
        }
        psRadarCategory.addPreference(checkboxPrefrence);
        // The listener is attached after setChecked, so the initial state set here does not
        // trigger a change callback.
        checkboxPrefrence.setOnPreferenceChangeListener(mRadarSettingPreferenceChangedListener);


    }
}
