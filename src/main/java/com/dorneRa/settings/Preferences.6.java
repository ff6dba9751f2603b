package com.dorneRa.settings;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.Log;
import com.dorneRa.utils.Logger;

@SuppressWarnings("deprecation")
public class Preferences extends PreferenceActivity {

	/**
	 * Fills the scanning bar list from rsm, selects the current value (or the default index when
	 * there is none) and adds it to the category. It follows the same rules as addvalues.
	 */
	private void scanningBarPreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity, ListPreference scanningbar) {
		// Entries are the shown labels and values are the stored strings. Entries and values are
		// paired by position.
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
		         // Integer.MIN_VALUE means no current value. Otherwise a value not found in vals
		         // leaves the default and summary unset.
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
		        	 // zsize indexes entries directly. An out-of-range zsize is caught below and
		        	 // leaves no summary.
		        	 scanningbar.setSummary( entries[zsize] );
		         }
		    } catch (Exception e) { e.printStackTrace(); }
			
			// The list is still added when selection fails, because the add sits outside the try.
			radarCategory.addPreference(scanningbar);
		}
	}

    /**
     * Uses addvalues with the detail mode lists from rsm.
     */
    private void detailModePreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity,
			ListPreference detailmode) {
		addvalues(rsm.getDetailModeEntries(), rsm.getDetailModeValues(), detailmode, currentsensitivity, zsize, radarCategory);
	}

    private void screensaverPreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity,
			ListPreference screensaver) {
		addvalues(rsm.getscreensaverEntries(), rsm.getscreensaverValues(), screensaver, currentsensitivity, zsize, radarCategory);
	}

    private void smartpowerPreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity,
			ListPreference smartpower) {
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

    	if (Logger.isDebug()) Log.d("detailmodeEntries", "detailmodeEntries");
    	// A missing array or preference skips the whole setting silently, and nothing is added.
    	if (entries == null || vals == null || addvalues1 == null)
    	{
    		if (Logger.isDebug()) Log.d("null", "null");
    		return;
    	}
    	// An empty list is treated like a missing one, so a setting with no choices is never
    	// shown.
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

    	// The null check above has already returned for null, so this always holds here.
    	if(addvalues1 != null)
		{
			addvalues1.setEntries(entries);
			addvalues1.setEntryValues(vals);
			// The dialog reuses the preference title, so the title must be set before this call.
			addvalues1.setDialogTitle(addvalues1.getTitle());
		
			try{
		         // Integer.MIN_VALUE means the caller has no current value, so zsize is treated as
		         // the default position.
		         if (Integer.MIN_VALUE != currentsensitivity)
			     {
		        	 // The loop does not break, so a value listed more than once repeats the same
		        	 // default and summary.
		        	 for (int i = 0 ; i < vals.length; i++)
		        	 {
		        		 // The match compares the decimal text of the int with each value,
		        		 // ignoring case. For example, 3 matches "3" but not "03".
		        		 if (String.valueOf(currentsensitivity).equalsIgnoreCase(vals[i]))
		        		 {
			        		 // The index comes from the preference's own value list, which
			        		 // setEntryValues just set to vals. A value that is present therefore
			        		 // always gives an index below vals.length.
			        		 int index = addvalues1.findIndexOfValue(String.valueOf(currentsensitivity));
			        		 addvalues1.setDefaultValue(String.valueOf(currentsensitivity));
			        		 // The bound check uses entries.length because entries and vals may
			        		 // differ in length. A matching value with no label leaves the summary
			        		 // unchanged.
			        		 if (index >= 0 && index < entries.length)
			        			 addvalues1.setSummary(entries[index]);
		        		 }
		        	 }
			     }        
		         else 
		         {
		        	 // In this branch zsize is both the stored default and an index into entries.
		        	 // For example, zsize 2 stores "2" and shows entries[2], even if vals[2] is
		        	 // not "2".
		        	 addvalues1.setDefaultValue(String.valueOf(zsize));
		        	 // An out-of-range zsize throws here. The catch below absorbs it, so the
		        	 // preference is still added, with no summary.
		        	 addvalues1.setSummary( entries[zsize] );
		         }
		    } catch (Exception e) { e.printStackTrace(); }
			
			// The list is added only when both arrays are non-null and non-empty. Otherwise it
			// never appears in the category.
			radarCategory.addPreference(addvalues1);
		}
	}

	/**
	 * Fills the frequency list. It follows the same rules as addvalues: a value of
	 * Integer.MIN_VALUE falls back to index zsize.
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
     * Fills the alert sound list. It follows the same rules as addvalues.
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

    /**
     * Checks the interface mode lists, then passes them to addvalues. An empty or missing list
     * returns before anything is added.
     */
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
    	
    	// addvalues does its own null and empty checks, fills the list and adds it to the
    	// category.
    	addvalues(entries, vals, inframode, currentsensitivity, zsize,radarCategory);

		
		radarCategory.addPreference(inframode);
	}

    /**
     * Fills the radar enable/disable list. It follows the same rules as addvalues.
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
     * Fills the cruise alert list. Unlike the others, it stores display text as values and treats
     * 0 as "Off".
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
			// Entry values are set to the entries, so the stored value is the display text and
			// findIndexOfValue below searches the entries rather than rsm's value list.
			userCruisePreference.setEntryValues(entries);
			userCruisePreference.setDialogTitle(userCruisePreference.getTitle());
		
			try{
		         // Integer.MIN_VALUE means the caller has no current value, and zsize is then used
		         // as an index into entries.
		         if (Integer.MIN_VALUE != currentsensitivity) {
		        	 for (int i = 0 ; i < entries.length; i++)
		        	 {
		        		 // A current value of 0 matches on the first pass, whatever entries[0]
		        		 // holds, so 0 always selects the first entry.
		        		 if (String.valueOf(currentsensitivity).equalsIgnoreCase(entries[i])
		        				 || currentsensitivity == 0)
		        		 {
		        			 int index = 0;
		        			 if (currentsensitivity==0)
		        			 {
		        				 // For 0 the default is the literal "Off" and the summary comes
		        				 // from entries[0], because index stays 0.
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
		        			 // The loop stops at the first match, so repeated entries cannot reset
		        			 // the default or summary.
		        			 break;
		        		 }
		        	 }
			     }        
		         else 
		         {
		        	 userCruisePreference.setDefaultValue(String.valueOf(zsize));
		        	 // If zsize is outside entries, the exception is caught and the preference is
		        	 // still added without a summary.
		        	 userCruisePreference.setSummary( entries[zsize] );
		         }
		    } catch (Exception e) { e.printStackTrace(); }
			
			radarCategory.addPreference(userCruisePreference);
		}
	}

	/**
	 * Fills the language list. It follows the same rules as addvalues but logs nothing on missing
	 * or empty input.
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
	 * Fills the user mode list. It follows the same rules as addvalues.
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
	 * Fills the auto power list. It follows the same rules as addvalues.
	 */
	private void userAutoPowerRadarPreference(RadarSettingsManager rsm,
			PreferenceCategory radarCategory, int zsize, int currentsensitivity,
			ListPreference userAutoPowerPreference) {
		// The return value is not used, so this call has no effect on the list below.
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

}
