package com.dorneRa.settings;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.dorneRa.R;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

import java.util.ArrayList;

public class Preferences extends PreferenceActivity {

    private String TAG;

    private SharedPreferences spSettings;

    PreferenceScreen preference_speed_limits;

    CheckBoxPreference chkPreference_car_finder;
    CheckBoxPreference chkPreference_disable_auto_lock;
    ArrayList<CheckBoxPreference> arrayListCheckBoxPreference;

    /**
     * Syncs the car finder checkbox with the stored flag and pushes the matching code to the
     * persistent store; a missing key defaults to enabled and is saved as true.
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
     * Syncs the auto-lock checkbox with the stored flag and registers or unregisters with
     * WakeLockManager; a missing key defaults to enabled.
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
     * Builds the speed limit rows once and afterwards keeps exactly one selected, acting as a
     * radio group backed by a stored index string.
     */
    private void onChangedSpeedLimitPreference() {
        String key =getResources().getString(R.string.overspeed_values_default);
        // A missing key means first launch: the default from resources is written so later reads
        // and the checkbox rows agree on one selection.
        if (!spSettings.contains(getString(R.string.key_preference_speed_limits))) {
            saveValuesInSharedPreference("string", getString(R.string.key_preference_speed_limits), key);
        } else {
            key = spSettings.getString(getString(R.string.key_preference_speed_limits),key);
        }

        String entriesList[] = getResources().getStringArray(R.array.overspeed_entries);
        String values[] = getResources().getStringArray(R.array.overspeed_values);

        Logger.e(TAG, "onChangedSpeedLimitPreference: " + preference_speed_limits.getPreferenceCount());

        // Rows are built only once; a screen that already has children just re-syncs the checked
        // row instead of rebuilding and re-attaching listeners.
        if(preference_speed_limits.getPreferenceCount()>0){
            // The stored value is used directly as a child index; it is a decimal string such as
            // "2", and a non-numeric value or one at or past the child count throws.
            boolean check = ((CheckBoxPreference) preference_speed_limits.getPreference(Integer.parseInt(key))).isChecked();
            if (!check) {
                // Assumes arrayListCheckBoxPreference holds the same rows in the same order as the
                // screen's children, which holds because both are filled together in the build
                // branch.
                for (int pos = 0; pos < arrayListCheckBoxPreference.size(); pos++) {
                    if (Integer.parseInt(key) == pos) {
                        // The selected row is disabled so it cannot be unchecked, which keeps
                        // exactly one speed limit selected like a radio group.
                        arrayListCheckBoxPreference.get(pos).setEnabled(false);
                        ((CheckBoxPreference) preference_speed_limits.getPreference(Integer.parseInt(key))).setChecked(true);
                    } else {
                        arrayListCheckBoxPreference.get(pos).setChecked(false);
                        arrayListCheckBoxPreference.get(pos).setEnabled(true);
                    }
                }

            }
        }else {

            preference_speed_limits.removeAll();
            arrayListCheckBoxPreference.clear();
            for (int pos = 0; pos < entriesList.length; pos++) {
                CheckBoxPreference checkBoxPreference = new CheckBoxPreference(this);
                // Not persistent, so each row's own key is never written; the single selection
                // lives under key_preference_speed_limits and is saved through
                // changeOverSpeedLimitAlert.
                checkBoxPreference.setPersistent(false);
                checkBoxPreference.setTitle(entriesList[pos]);
                // Keys come from overspeed_values while titles come from overspeed_entries; both
                // arrays must have at least as many items as entries or this indexing throws.
                checkBoxPreference.setKey(values[pos]);
                checkBoxPreference.setOrder(pos);
                checkBoxPreference.setWidgetLayoutResource(R.layout.custom_preference_radio_checkbox);
                arrayListCheckBoxPreference.add(checkBoxPreference);
                preference_speed_limits.addPreference(checkBoxPreference);

                // A row is selected when its position, written as text, matches the stored value,
                // e.g. stored "1" checks the second row.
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

                    // Only a check event is handled; unchecking needs no work because the selected
                    // row is disabled and other rows are cleared here.
                    if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
                        Logger.e(TAG, "onChangedSpeedLimitPreference: preference.getKey(): " + preference.getKey());

                        // Stays 0 if no row key matches, so an unmatched key selects the first
                        // limit.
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
                        // Passes the row position, not its key, so positions must stay aligned
                        // with the stored index format read above.
                        changeOverSpeedLimitAlert(posClicked);
                        Logger.e(TAG, "onChangedSpeedLimitPreference: posClicked: " + posClicked);
                        Logger.e(TAG, "onChangedSpeedLimitPreference: state: " + DetectorData.getConnectionText());
                    }
                    // Returning true lets the clicked checkbox keep its new checked state.
                    return true;
                }
            };
            for (int pos = 0; pos < arrayListCheckBoxPreference.size(); pos++) {
                arrayListCheckBoxPreference.get(pos).setOnPreferenceChangeListener(onpreference);
            }

        }




    }

    private String turnon() {
        return getString(R.string.key_turn_on);
    }

    private String turnoff() {
        return getString(R.string.key_turn_off);
    }


    PreferenceScreen preference_speed_units;

    /**
     * MPH and KM/H act as a pair where exactly one is checked; the checked one is disabled so it
     * can only change by selecting the other.
     */
    private void onChangedSpeedUnitPreference() {
        final CheckBoxPreference alert_mph_chkPre = (CheckBoxPreference) preference_speed_units.findPreference(getString(R.string.key_enable_mph));
        final CheckBoxPreference alert_km_h_chkPre = (CheckBoxPreference) preference_speed_units.findPreference(getString(R.string.key_enable_km_h));
        // Presence of the mph key alone marks first launch; both keys are then written so later
        // reads never see only one.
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
            // Any state other than mph true is treated as KM/H, so a stored false for both falls
            // to KM/H and both flags are rewritten.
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
        Preference.OnPreferenceChangeListener pression = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Both branches write both flags and the speed unit so the pair never disagrees;
                // the else branch reverses the choice if the enabled box is ever unchecked.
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
                // Mirror of the MPH listener with the roles swapped.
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
        alert_mph_chkPre.setOnPreferenceChangeListener(pression);
        alert_km_h_chkPre.setOnPreferenceChangeListener(onHgChange);

    }

    PreferenceScreen preference_current_location_icon;

    /**
     * Car, dot and arrow icons act as a three-way radio group; the checked one is disabled so one
     * is always selected.
     */
    private void onCurrentLocationIcon() {
        final CheckBoxPreference clIcon_car_chkPre = (CheckBoxPreference) preference_current_location_icon.findPreference(getString(R.string.key_enable_car));
        final CheckBoxPreference clIcon_dot_chkPre = (CheckBoxPreference) preference_current_location_icon.findPreference(getString(R.string.key_enable_dot));
        final CheckBoxPreference clIcon_arrow_chkPre = (CheckBoxPreference) preference_current_location_icon.findPreference(getString(R.string.key_enable_arrow));
        // The car key alone marks first launch; car is the default and all three flags are
        // written.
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
            // Dot wins over arrow when both are stored true; anything else falls back to car and
            // all flags are rewritten to match.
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

                // In this fallback car is checked yet stays enabled while arrow is disabled, so
                // the enabled states differ from the first-launch branch.
                clIcon_car_chkPre.setEnabled(true);
                clIcon_dot_chkPre.setEnabled(true);
                clIcon_arrow_chkPre.setEnabled(false);
            }
        }
        /*
         * Adding OnPreferenceChangeListener to all preference
         */
        // car Listener
        Preference.OnPreferenceChangeListener carListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.toString().toLowerCase().equalsIgnoreCase("true")) {
                    clIcon_dot_chkPre.setChecked(false);
                    clIcon_arrow_chkPre.setChecked(false);
                    clIcon_car_chkPre.setEnabled(false);
                    clIcon_dot_chkPre.setEnabled(true);
                    clIcon_arrow_chkPre.setEnabled(true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_car), true);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_dot), false);
                    saveValuesInSharedPreference("boolean", getString(R.string.key_enable_arrow), false);
                    // Toggling the auto-lock box off and back on, or on and back off, leaves its
                    // value unchanged; it only fires a change on that preference so listeners tied
                    // to it rerun after the icon changes.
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
                    // Same auto-lock toggle as the car listener, rerunning its side effects after
                    // the icon switches to dot.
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
                    // Same auto-lock toggle as the car listener, rerunning its side effects after
                    // the icon switches to arrow.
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
        // Each icon gets its own listener because each one clears and enables a different pair of
        // the other two.
        clIcon_car_chkPre.setOnPreferenceChangeListener(carListener);
        clIcon_dot_chkPre.setOnPreferenceChangeListener(dotListener);
        clIcon_arrow_chkPre.setOnPreferenceChangeListener(arrowListener);

    }


}
