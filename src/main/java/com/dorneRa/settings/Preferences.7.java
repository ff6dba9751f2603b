package com.dorneRa.settings;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import com.dorneRa.R;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.bluetooth.UartService;
import com.dorneRa.utils.Logger;

/**
 * Settings screen that fills radar device ListPreferences from RadarSettingsManager and manages
 * the Bluetooth connection-delay entry. Each xxxRadarPreference helper adds its preference to the
 * category only when entries and values are both present and non-empty; otherwise the preference
 * is left out of the screen.
 */
public class Preferences extends PreferenceActivity {
    private RadarService mRadarService;
	public SharedPreferences mSettings;
	private PreferenceCategory mRadarCategory;
    private Preference.OnPreferenceChangeListener mBluetoothConnectionDelayPreferenceChangedListener;

    
    /**
     * Integer.MIN_VALUE in currentVal means the device gave no current value, so preferredVal is
     * used instead. In that case preferredVal is used as an index into entries, not matched
     * against vals, so it must lie in 0..entries.length-1.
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
				// A current value is used only if its decimal text matches one of vals, e.g.
				// currentVal 3 matches "3". With no match, no default or summary is set, but the
				// preference is still added.
				if(currentVal != Integer.MIN_VALUE) { 
					for(int i =0;i<vals.length;i++){
						if (String.valueOf(currentVal).equalsIgnoreCase(vals[i])){
							int indexOfValue = listPref.findIndexOfValue(String.valueOf(currentVal));
							listPref.setDefaultValue(String.valueOf(currentVal));
							// findIndexOfValue returns -1 when the value is absent, and entries
							// may be shorter than vals, so the index is checked before it is used
							// on entries.
							if(indexOfValue >= 0 && indexOfValue < entries.length){
								listPref.setSummary(entries[indexOfValue]);
							}
						}
					}
				}
				else{
					listPref.setDefaultValue(String.valueOf(preferredVal));
					// An out-of-range preferredVal throws here, and the catch below skips the
					// summary. The default value set just above stays in place, and the preference
					// is still added.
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
     * Unlike the other helpers, missing, empty or null-headed auto-mute data does not hide the
     * preference; it is replaced by a two-choice list from badEntriesOrVals.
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
    		// Only the first element is checked for null; later null elements pass through to the
    		// ListPreference.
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
        
    		// Only current values 0..4 are matched here. Anything else, including
    		// Integer.MIN_VALUE, leaves no default and no summary, and there is no preferredVal
    		// fallback in this method.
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
     * Fallback list with the values "0" and "1". A default outside 0..1 is forced to 0, e.g. 4
     * becomes "0". No summary is set, and entries and vals are not read.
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
			// Always true here, because null entries already returned above.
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
     * Bluetooth screen and its delay list. Both must be assigned before
     * createBluetoothPreferenceHierarchy runs; if either is null, the NullPointerException is
     * swallowed by the outer catch.
     */
    PreferenceScreen psBTSetting;
    ListPreference bluetoothPref;
  
    /**
     * Runs only when mRadarCategory carries the device category title. When connectedstatus() is
     * true, the Bluetooth screen is removed. Otherwise the screen is shown only while
     * UartService.isIsEscortflag() holds. Both branches that reach the end install the delay
     * change listener.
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
                
              RadarSettingsManager mrsm = RadarSettingsManager.getInstance();
              ListPreference pref = (ListPreference) psBTSetting.getPreference(0);
              // The returned index is discarded; the shown selection comes from the stored
              // "delayIndex" instead.
              pref.findIndexOfValue(String.valueOf(mrsm.getBluetoothConnectionDelay()));
              // "delayIndex" must stay within the entry count of the list, or setValueIndex and
              // the summary lookup throw, and the rest of this method is skipped by the catch.
              this.bluetoothPref.setValueIndex(mSettings.getInt("delayIndex", 0));

              // The summary is read by the same stored index, so it matches the value selected
              // just above.
              pref.setSummary(pref.getEntries()[mSettings
                      .getInt("delayIndex", 0)].toString());
              // This listener is replaced below when pref and bluetoothPref are the same object,
              // because the later setOnPreferenceChangeListener call overwrites it.
              pref.setOnPreferenceChangeListener(this.mBluetoothConnectionDelayPreferenceChangedListener);
              psBTSetting.setEnabled(true);
            }
              
            this.bluetoothPref
        	      .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			          @Override
			          public boolean onPreferenceChange(Preference preference, Object newValue)
			          {
			            // Map the delay in seconds to its index in the list
			            int i = 0;
			            // A non-numeric newValue throws NumberFormatException out of the listener,
			            // since this code is outside the try. A value not listed in the cases,
			            // such as 0, stores index 0. For example, 15 seconds stores index 3.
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
			            // The index and the raw delay text are saved in two separate commits, so
			            // "delayIndex" must keep matching the list order used at line 503.
			            mSettings.edit().putInt("delayIndex", i).commit();
			            mSettings.edit().putString("delay", newValue.toString()).commit();
			            String str = (String) newValue;
			            // If str is not among the entry values, j is -1 and the array access
			            // throws inside the listener.
			            int j = Preferences.this.bluetoothPref.findIndexOfValue(str);
			            String summ = Preferences.this.bluetoothPref.getEntries()[j].toString();
			            Preferences.this.bluetoothPref.setSummary(summ);
			            RadarSettingsManager mrsm = RadarSettingsManager.getInstance();
			            // The delay is sent to the device only after both values are saved and the
			            // summary is updated. Returning true lets the ListPreference store the new
			            // value too.
			            mrsm.changeBluetoothConnectionDelay(Preferences.this.mRadarService, Integer.parseInt(str));
			            return true;
			          }
			       });
      }catch(Exception ex){
      }
    }
}
