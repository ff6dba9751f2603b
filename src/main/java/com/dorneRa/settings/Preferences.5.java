package com.dorneRa.settings;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.Log;
import com.dorneRa.settings.RadarSetting.Type;
import com.dorneRa.utils.Logger;

public class Preferences extends PreferenceActivity {
    private Preference.OnPreferenceChangeListener mRadarSettingPreferenceChangedListener;

    /**
     * Builds one list preference for a radar setting and dispatches on setting.type to the builder
     * for that type. Each builder sets entries, default and summary, and adds the preference to
     * the category itself.
     */
    private void setListRadarPreferencesSetting(RadarSettingsManager radarSettingsMgr, PreferenceCategory category, int settingId, RadarSetting setting,
			int titleId, int defaultValue, int selectedValue) {
        ListPreference preference = new ListPreference(this);
        // The preference is not persistent, so nothing is written to SharedPreferences. The shown
        // value comes only from the default and summary that the builders set.
        preference.setPersistent(false);
        preference.setTitle(getResources().getString(titleId));
        // The key is the setting id as text, which lets the change listener tell which radar
        // setting was edited.
        preference.setKey(String.valueOf(settingId));

        // Types are compared by reference, one branch per type, and the first match wins.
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
        	// Only values from -1 to 7 reach overSpeedLimitAlertPreference. This branch never adds
        	// the ListPreference built above to the category, even though the listener is still
        	// attached below.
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

        // The shared listener is attached after the type-specific setup. A type with no matching
        // branch still gets the listener, but its preference is never added to any category.
        preference.setOnPreferenceChangeListener(mRadarSettingPreferenceChangedListener);
    }

	/**
	 * Builds the over-speed alert list. It returns without adding anything when either array is
	 * null or empty.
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
			// Integer.MIN_VALUE marks a setting with no selected value, and then the default index
			// is used instead.
			if (Integer.MIN_VALUE != selectedValue) {
				for (int i = 0; i < entries.length; i++) {
					// A match happens either when the text of selectedValue equals an entry or
					// whenever selectedValue is 0, so a 0 always matches on the first pass and the
					// loop ends there.
					if (String.valueOf(selectedValue).equalsIgnoreCase(entries[i]) || selectedValue == 0) {
						int index = 0;
						// For 0 the default becomes the literal "Off" and index stays 0, so the
						// summary shows entries[0] whatever that label is.
						if (selectedValue == 0) {
							preference.setDefaultValue("Off");
						} else {
							// The lookup works because the entries also serve as the entry values,
							// so the index found here is also the position of the label to show.
							index = preference.findIndexOfValue(String.valueOf(selectedValue));
							preference.setDefaultValue(String.valueOf(selectedValue));
						}
						// The range check keeps a -1 from findIndexOfValue from reaching the
						// array, so an unmatched value leaves the summary unset.
						if ((index >= 0) && (index < entries.length)) preference.setSummary(entries[index]);
						break;
					}
				}
			} else {
				preference.setDefaultValue(String.valueOf(defaultValue));
				// defaultValue is used as an array index. If it is outside entries, the exception
				// is caught below, the summary stays empty and the preference is still added.
				preference.setSummary(entries[defaultValue]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This line runs after the try block, so the preference is shown even when setting its
		// default or summary threw.
		category.addPreference(preference);
	}
	/**
	 * Builds the units list. It returns without adding anything when either array is null or
	 * empty.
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
				// The loop does not break. If vals held a duplicate, every match would set the
				// same default and summary, so the result does not change.
				for (int i = 0; i < vals.length; i++) {
					if (String.valueOf(selectedValue).equalsIgnoreCase(vals[i])) {
						// findIndexOfValue searches the values just set, so the index points into
						// entries only while entries and vals have matching order and length.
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
	 * Builds the ZR3 mode list. It shares the units builder's flow: selectedValue is matched
	 * against vals and its label is shown as the summary.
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
	 * Builds the voice list in the same way. If selectedValue matches no value, neither the
	 * default nor the summary is set.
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
	 * Builds the auto volume list. An empty or null array leaves the setting out of the category
	 * altogether.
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
	 * Builds the dark mode list. When no value is stored, the default comes from defaultValue,
	 * which is also used to index entries.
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
	 * Builds the power-on sequence list in the same pattern as the other builders that use the
	 * values array.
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
}
