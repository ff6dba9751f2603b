/*
 * Keeps the app's single in-memory copy of a radar detector's settings and converts between the
 * device's byte messages and the label lists that settings screens show. initializeAllSettings
 * creates one object per setting, band and marker type and loads every full label array from
 * Android resources. The update methods then read device replies, from message byte 3 or 4 onward,
 * and either set values on those objects or rebuild a per-setting list of available labels and
 * codes. The change methods first write the new value into the cached state and then hand it to
 * RadarService. The settings, band and marker arrays are guarded by locking on those arrays, while
 * label-list fields are replaced without a lock.
 */
package com.dorneRa.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorneRa.R;
import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.ShowLogToast;
import com.dorneRa.utils.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * The one shared instance holds three kinds of state: RadarSetting values in enum order, band and
 * marker enable flags mirrored as raw payload bytes, and per-setting label lists rebuilt from
 * device messages.
 */
public class RadarSettingsManager {


	/**
	 * Set only by setContext and read by saveValuesInSharedPreference; initializeAllSettings
	 * receives its own Context argument and does not store it here.
	 */
	Context context;
    private String TAG = "RadarSettingManager";
    /**
     * One slot per RadarSetting.Type in ordinal order. updateSettings maps a device setting id n
     * to slot n - 1, so the enum order has to match the device's numbering; slots are null until
     * initializeAllSettings runs.
     */
    private RadarSetting[] settings;
    /**
     * One object per RadarBandEnable.Type in ordinal order; each type supplies the byte index and
     * bit mask that locate its flag inside the band-enable payload.
     */
    private RadarBandEnable[] bandEnables;
    /**
     * Mirror of the six band-enable payload bytes (message bytes 3 to 8) last received.
     * changeBandEnables edits bits here and sends all six, so bands not being changed keep the
     * bits the device last reported.
     */
    private byte[] bandEnablesBytes;
    /**
     * One object per RadarMarkerEnable.Type in ordinal order, located in the payload by the type's
     * byte index and bit mask.
     */
    private RadarMarkerEnable[] markerEnables;
    /**
     * Mirror of the two marker payload bytes (message bytes 3 and 4), edited and resent whole by
     * changeMarkerEnables.
     */
    private byte[] markerEnablesBytes;

    public String sensitivityCurrent;

    /**
     * Each label list uses three arrays. The ...Full array holds every label from resources and is
     * indexed by the device's numeric code. ...Entries holds the labels the device last reported
     * as available, in its order, and ...Values holds the same codes as decimal strings at
     * matching positions. For example, reported codes 0 and 2 give entries Full[0] and Full[2]
     * with values "0" and "2".
     */
    private String[] sensitivityEntriesFull;
    private String[] sensitivityEntries;
    private String[] sensitivityValues;

    private String[] brightnessEntriesFull;
    private String[] brightnessEntries;
    private String[] brightnessValues;

    private String[] pilotEntriesFull;
    private String[] pilotEntries;
    private String[] pilotValues;

    private String[] meterModeEntriesFull;
    private String[] meterModeEntries;
    private String[] meterModeValues;

    private String[] arrowModeEntriesFull;
    private String[] arrowModeEntries;
    private String[] arrowModeValues;
    private int[] duplicateArray;

    private String[] autoMuteEntriesFull;
    private String[] autoMuteEntries;
    private String[] autoMuteValues;

    private String[] vehicleSpeedFull;
    private String[] vehicleSpeedEntries;
    private String[] vehicleSpeedValues;

    private String[] languageFull;   //language preferences
    private String[] languageEntries;
    private String[] languageValues;

    private String[] colorFull;   //color preferences
    private String[] colorEntries;
    private String[] colorValues;

    private String[] userModeFull;   //userModes preferences
    private String[] userModeEntries;
    private String[] userModeValues;

    private String[] autoPowerFull;   //autoPOwer preferences
    private String[] autoPowerEntries;
    private String[] autoPowerValues;

    private String[] audioTonesFull;   //audioTones preferences
    private String[] audioTonesEntries;
    private String[] audioTonesValues;

    private String[] updateUnitsFull;   //units preferences
    private String[] updateUnitsEntries;
    private String[] updateUnitsValues;

    private String[] updateZr3Full;   //zr3 preferences
    private String[] updateZr3Entries;
    private String[] updateZr3Values;

    private String[] updateoverSpeedLimitAlertEntriesFull;   //SpeedLimit preferences
    private String[] updateoverSpeedLimitAlertEntries;
    private String[] updateoverSpeedLimitAlertValues;

    private String[] radarEnableDisableEntriesFull;
    private String[] radarEnableDisableEntries;
    private String[] radarEnableDisableValues;

    /**
     * The cruise and over-speed lists have no resource array: their entries are speeds generated
     * from a minimum, maximum and step in the message, and their values are list positions.
     */
    private String[] updateCruiseAlertEntries;
    private String[] updateCruiseAlertValues;
    private String[] updateOverSpeedAlertEntries;
    private String[] updateOverSpeedAlertValues;

    /**
     * Selection flags keyed by the resource id of a label array, one boolean per label. Filled in
     * initializeSettings and initializeBandEnables; a second put with the same id replaces the
     * first.
     */
    private Map<Integer, boolean[]> listEnumerations;
    /**
     * Null means no delay has been received or set; getBluetoothConnectionDelay reports that case
     * as 0.
     */
    private Integer bluetoothConnectionDelay;

    /**
     * From here the label arrays are named ...Keys instead of ...Entries, but they hold the same
     * kind of labels and are returned by the matching get...Entries methods.
     */
    private String[] voiceEnumerationFull;
    private String[] voiceEnumerationKeys;
    private String[] voiceEnumerationValues;

    private String[] autoVolumeFull;
    private String[] autoVolumeKeys;
    private String[] autoVolumeValues;

    private String[] darkModeFull;
    private String[] darkModeKeys;
    private String[] darkModeValues;

    private String[] powerOnSequenceFull;
    private String[] powerOnSequenceKeys;
    private String[] powerOnSequenceValues;

    private String[] scanningBarFull;
    private String[] scanningBarKeys;
    private String[] scanningBarValues;

    private String[] bluetoothenableFull;
    private String[] bluetoothenableKeys;
    private String[] bluetoothenableValues;

    private String[] wifienableFull;
    private String[] wifienableKeys;
    private String[] wifienableValues;

    private String[] autoupdateFull;
    private String[] autoupdateKeys;
    private String[] autoupdateValues;

    private String[] frequencyFull;
    private String[] frequencyKeys;
    private String[] frequencyValues;

    private String[] alertRingFull;
    private String[] alertRingKeys;
    private String[] alertRingValues;

    private String[] interfaceModeFull;
    private String[] interfaceModeKeys;
    private String[] interfaceModeValues;

    private String[] detailModeFull;
    private String[] detailModeKeys;
    private String[] detailModeValues;

    private String[] screensaverFull;
    private String[] screensaverKeys;
    private String[] screensaverValues;

    private String[] smartpowerFull;
    private String[] smartpowerKeys;
    private String[] smartpowerValues;

    private String[] vehiclevoltageFull;
    private String[] vehiclevoltageKeys;
    private String[] vehiclevoltageValues;

    private String[] lowvoltageFull;
    private String[] lowvoltageKeys;
    private String[] lowvoltageValues;

    private String[] quitedriveFull;
    private String[] quitedriveKeys;
    private String[] quitedriveValues;

    private String[] knotchFull;
    private String[] knotchKeys;
    private String[] knotchValues;


    /**
     * Created eagerly when the class loads; with the constructor private, every caller shares this
     * one object and its state.
     */
    private static final RadarSettingsManager instance = new RadarSettingsManager();
    public static RadarSettingsManager getInstance() {
        return instance;
    }

    /**
     * Only sizes the storage. Setting, band and marker slots remain null until
     * initializeAllSettings. The byte mirrors hold 6 and 2 bytes because bandEnablesSet and
     * markerEnablesSet take that many byte arguments.
     */
    private RadarSettingsManager() {
        Logger.d(TAG, "RadarSettingsManager()");
        settings = new RadarSetting[RadarSetting.Type.values().length];
        bandEnables = new RadarBandEnable[RadarBandEnable.Type.values().length];
        bandEnablesBytes = new  byte[6];
        markerEnables = new RadarMarkerEnable[RadarMarkerEnable.Type.values().length];
        markerEnablesBytes = new  byte[2];
        listEnumerations = new HashMap<Integer, boolean[]>();
        bluetoothConnectionDelay = null;
    }

    /**
     * Needs a usable Context before saveValuesInSharedPreference runs, since that method opens its
     * preferences from this field.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds state from scratch: a new flag map, fresh setting, band and marker objects written
     * into the existing arrays, and a cleared connection delay. The arrays themselves are reused,
     * so arrays already returned by getSettings, getBandEnables and getMarkerEnables see the new
     * objects. Every value previously received from the device is dropped, while label lists built
     * by earlier update calls are left as they were.
     */
    public void initializeAllSettings(Context context) {
        listEnumerations = new HashMap<Integer, boolean[]>();
        initializeSettings(context);
        initializeBandEnables();
        initializeMarkerEnables();
        bluetoothConnectionDelay = null;
    }

    private void initializeSettings(Context context) {
        Logger.d(TAG, "initializeSettings()");
        // updateSettings, changeSetting and sensitivityRoll lock the same array, so they wait
        // until every slot has been refilled.
        synchronized(settings) {
            for(int i = 0; i < RadarSetting.Type.values().length; i++) {
                RadarSetting.Type type = RadarSetting.Type.values()[i];
                RadarSetting setting = new RadarSetting();
                setting.type = type;

                // For settings with a label enumeration, the number of labels in the type's
                // resource array fixes the length of its flag array.
                if(type.hasEnumeration())
                {
                    String[] labels = context.getResources().getStringArray(type.getResourceIdListEntries());
                    boolean[] selecteds = new boolean[labels.length]; //init to false;
                    //Select every thing to toggle
                    for(int sel = 0; sel < selecteds.length; sel++) {
                        selecteds[sel] = true;
                    }
                    synchronized(this.listEnumerations) {
                        // Keyed by the resource id rather than the type, so two types sharing one
                        // label array also share one flag array.
                        listEnumerations.put(type.getResourceIdListEntries(), selecteds);
                    }
                }
                // Stored at index i, which equals the type's ordinal because the loop walks
                // values() in order.
                settings[i] = setting;
            }


            // The full label arrays are reloaded on each initialization, so they follow the passed
            // Context's current resources. The update methods index into these arrays; one called
            // before this point finds them null, and the resulting exception is caught and ends
            // that method's filling loop.
            sensitivityEntriesFull = context.getResources().getStringArray( R.array.radar_preferences_sensitivity_enumeration_entries);
            brightnessEntriesFull=context.getResources().getStringArray( R.array.radar_preferences_brightness_enumeration_entries);
            pilotEntriesFull=context.getResources().getStringArray( R.array.radar_preferences_pilot_enumeration_entries);
            meterModeEntriesFull=context.getResources().getStringArray( R.array.radar_preferences_meter_enumeration_entries);
            arrowModeEntriesFull=context.getResources().getStringArray( R.array.radar_preferences_arrow_enumeration_entries);
            autoMuteEntriesFull=context.getResources().getStringArray( R.array.radar_preferences_auto_mute_enumeration_entries);
            languageFull=context.getResources().getStringArray( R.array.radar_language_preferences);
            colorFull=context.getResources().getStringArray( R.array.radar_color_preferences);
            userModeFull=context.getResources().getStringArray( R.array.radar_user_mode_preferences);
            autoPowerFull=context.getResources().getStringArray( R.array.radar_auto_power_preferences);
            vehicleSpeedFull=context.getResources().getStringArray( R.array.radar_vehicle_speed_preferences);
            audioTonesFull=context.getResources().getStringArray( R.array.radar_preferences_audio_tones_enumeration_entries);
            updateUnitsFull=context.getResources().getStringArray( R.array.radar_preferences_units_enumeration_entries);
            updateZr3Full=context.getResources().getStringArray( R.array.radar_preferences_zr3_shifter_enumeration_entries);
            updateoverSpeedLimitAlertEntriesFull=context.getResources().getStringArray( R.array.overspeed_entries);
            // This loads into radarEnableDisableEntriesFull and radarEnableDisableValues;
            // updateEnableDisableRadar replaces the values with a new array.
            radarEnableDisableValues=radarEnableDisableEntriesFull=context.getResources().getStringArray( R.array.radar_enable_disable_entries);
            voiceEnumerationFull=context.getResources().getStringArray( R.array.radar_preferences_voice_enumeration_entries);
            autoVolumeFull=context.getResources().getStringArray( R.array.radar_preferences_auto_volume_entries);
            darkModeFull=context.getResources().getStringArray( R.array.radar_preferences_dark_mode_enumeration_entries);
            powerOnSequenceFull=context.getResources().getStringArray( R.array.radar_preferences_dark_mode_enumeration_entries);
            bluetoothenableFull=context.getResources().getStringArray( R.array.radar_preferences_bluettooth_enable_enumeration_entries);
            wifienableFull=context.getResources().getStringArray( R.array.radar_preferences_wifi_enable_enumeration_entries);
            autoupdateFull=context.getResources().getStringArray( R.array.radar_preferences_auto_update_enumeration_entries);
            scanningBarFull=context.getResources().getStringArray( R.array.radar_preferences_scanningBar_entries);
            frequencyFull=context.getResources().getStringArray( R.array.radar_preferences_frequency_enumeration_entries);
            alertRingFull=context.getResources().getStringArray( R.array.radar_preferences_alertRing_enumeration_entries);
            interfaceModeFull=context.getResources().getStringArray( R.array.radar_preferences_interface_mode);
            detailModeFull=context.getResources().getStringArray( R.array.radar_preferences_detail_mode_entries);
            screensaverFull=context.getResources().getStringArray( R.array.radar_preferences_screen_saver_entries);
            smartpowerFull=context.getResources().getStringArray( R.array.radar_preferences_smartpower_enumeration_entries);
            vehiclevoltageFull=context.getResources().getStringArray( R.array.radar_preferences_vehiclevoltage_enumeration_entries);
            lowvoltageFull=context.getResources().getStringArray( R.array.radar_preferences_lowvoltage_enumeration_entries);
            quitedriveFull=context.getResources().getStringArray( R.array.radar_preferences_quitedrive_enumeration_entries);
            knotchFull=context.getResources().getStringArray( R.array.radar_preferences_knotch_enumeration_entries);


        }
    }

    /**
     * Creates a fresh band object per type. Only KA_BAND and SHIFTER_MODE, whose values
     * updateBandEnables decodes as numbers rather than on/off, get a three-slot flag array, left
     * all false.
     */
    private void initializeBandEnables() {
        synchronized(bandEnables) {
            for(int i = 0; i < RadarBandEnable.Type.values().length; i++) {
                RadarBandEnable.Type type = RadarBandEnable.Type.values()[i];
                RadarBandEnable setting = new RadarBandEnable();
                setting.type = type;

                if(RadarBandEnable.Type.KA_BAND.equals(type)) {
                    boolean[] selecteds = new boolean[3]; //init to false;
                    synchronized(this.listEnumerations) {
                        listEnumerations.put(type.getResourceIdListEntries(), selecteds);
                    }
                }
                else if(RadarBandEnable.Type.SHIFTER_MODE.equals(type)) {
                    boolean[] selecteds = new boolean[3]; //init to false;
                    synchronized(this.listEnumerations) {
                        listEnumerations.put(type.getResourceIdListEntries(), selecteds);
                    }
                }

                bandEnables[i] = setting;
            }
        }
    }

    /**
     * Creates a fresh marker object per type; markers get no flag arrays.
     */
    private void initializeMarkerEnables() {
        synchronized(markerEnables) {
            for(int i = 0; i < RadarMarkerEnable.Type.values().length; i++) {
                RadarMarkerEnable.Type type = RadarMarkerEnable.Type.values()[i];
                RadarMarkerEnable setting = new RadarMarkerEnable();
                setting.type = type;
                markerEnables[i] = setting;
            }
        }
    }

    /**
     * Returns the internal array itself, so callers see later updates and share the same objects
     * this class writes to.
     */
    public RadarSetting[] getSettings() {
        return settings;
    }

    /**
     * Resets isdetectorsent to false on each setting. Any exception, for instance a null slot
     * before initialization, is swallowed and ends the loop at that slot.
     */
    public void clearSettings() {
        try {
            for(int i = 0; i < settings.length; i++) {
                settings[i].isdetectorsent = false;
            }
        }
        catch(Exception exception) {

        }
    }

    /**
     * Like getSettings, returns the live internal array rather than a snapshot.
     */
    public RadarBandEnable[] getBandEnables() {
        return bandEnables;
    }

    public RadarMarkerEnable[] getMarkerEnables() {
        return markerEnables;
    }

    /**
     * Reads the payload as (id, value) byte pairs starting at index 3; the test i + 1 < length
     * stops before a trailing unpaired byte. For example, bytes 3 to 6 equal to 05 02 01 07 set
     * slot 4 to 2 and slot 0 to 7 and mark both supported. Ids rejected by the filter below are
     * skipped.
     */
    public void updateSettings(byte[] radarSettings) {
        Logger.d(TAG, "updateSettings");
        // The hex dump is wrapped so a failure while formatting the log text cannot abort the
        // update.
        try{
            Logger.d("updateSettings", "updateSettings : " + Utility.bytesToHex(radarSettings));
        }
        catch(Exception exception){

        }
        synchronized(settings) {
            for(int i = 3; i + 1 < radarSettings.length; i+=2) {
                // Masking with 0xFF keeps the index non-negative for ids above 0x7F: an id byte of
                // 0x81 is -127, and (-127 - 1) & 0xFF gives 128. An id of 0 wraps to 255.
                int rsTypeIndx = (radarSettings[i] - 1) & 0xFF;

                Logger.d("rsTypeIndx :- "+rsTypeIndx," "+(i+1));

                // Diagnostic only: it fires once per pair for every 16-byte message and changes no
                // state.
                if (radarSettings.length == 16){
                    ShowLogToast.ShowLog("radarSettings.length in 16:"+radarSettings.length);
                }
                // Accepts only slots up to K_NOTCH_FILTER in enum order that also exist in the
                // array, and skips the two RES slots, so those positions never become supported
                // here.
                if(rsTypeIndx <= RadarSetting.Type.K_NOTCH_FILTER.ordinal() && rsTypeIndx < settings.length && rsTypeIndx != RadarSetting.Type.RES1.ordinal() && rsTypeIndx != RadarSetting.Type.RES2.ordinal()) {
                    RadarSetting setting = settings[rsTypeIndx];

                    if(setting != null) {
                        setting.supported = true;
                        // Masked to 0 to 255 so a value byte such as 0xC8 is stored as 200 rather
                        // than -56.
                        setting.selectedValue = radarSettings[i+1] & 0xFF;
                    }
                    // Logs only for OVER_SPEED_LIMIT_ALERT; an exception here is printed and the
                    // loop moves on to the next pair.
                    try {
                        if(setting.type==RadarSetting.Type.OVER_SPEED_LIMIT_ALERT)
                            Logger.eS("setting sun :- "+setting.type.toString(), " "+setting.selectedValue);
                    }catch(Exception exception) {
                        exception.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Stores value.toString() under key in the default SharedPreferences opened from the context
     * given to setContext. The edit is written with apply() and then commit(); commit() writes
     * synchronously on the calling thread.
     */
    private void saveValuesInSharedPreference(String key, Object value)
    {
        SharedPreferences settings1 = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings1.edit();
        editor.putString(key, ""+value.toString());
        editor.apply();
        editor.commit();
    }

    /**
     * Updates the cached value first, then sends the type's request code and the new value to the
     * device. Both steps share one try, so an invalid index or a failing service call is dropped
     * silently; in the second case the cache already holds the new value.
     */
    public void changeSetting(RadarService radarService, int rsTypeIndx, int newValue) {
        synchronized(settings) {
            try {
                settings[rsTypeIndx].selectedValue = newValue;
                // The cast keeps only the low 8 bits, so values must lie in 0 to 255: 300 would be
                // sent as 44, while 200 goes out as the byte -56, whose unsigned value is 200.
                radarService.settingChange(RadarSettingsManager.getInstance().getSettings()[rsTypeIndx].type.getReqvalue(), ((byte)newValue));
            }catch(Exception exception) {

            }
        }
    }

    /**
     * Rebuilds the list of sensitivity choices the device offers. Byte 1 holds a length from which
     * 2 is subtracted to give the number of codes, the codes start at byte 4, and each code picks
     * a label from the full array. The other list update methods below follow this pattern unless
     * noted.
     */
    public void updateSensitivity(byte[] msgBody)
    {
        Logger.d(TAG,"updateSensitivity()");
        // For example msgBody[1] = 5 gives 3 codes, read from bytes 4, 5 and 6. A length byte
        // below 2 makes the count negative and leaves the previous lists in place. msgBody[1] is
        // read outside any try, so the caller must pass at least two bytes.
        int noOfSensitivityLabels=((msgBody[1] & 0xFF) -2);
        if(noOfSensitivityLabels<0)
            return;
        // A single code equal to -12 is not treated as a list: the method returns and the previous
        // lists stay. msgBody[4] is read here only when the count is 1.
        if(noOfSensitivityLabels==1&&-12==msgBody[4])
            return;
        // Both arrays are replaced before filling, so a count of 0 yields empty lists, and readers
        // see the new arrays even if filling stops early.
        sensitivityEntries=new String[noOfSensitivityLabels];
        sensitivityValues=new String[noOfSensitivityLabels];
        for(int i=0;i<noOfSensitivityLabels;i++)
        {
            try {
                // The code is a signed byte used directly as the index. A negative code, a code
                // past the end of the full array, a full array not yet loaded, or a message
                // shorter than its count all throw; the catch ends the loop and leaves the
                // remaining positions null.
                sensitivityEntries[i] = sensitivityEntriesFull[msgBody[4+i]];
                sensitivityValues[i] = String.valueOf(msgBody[4+i]);
            }
            catch(Exception exception){
                break;
            }
        }
    }

    /**
     * Returns the field itself; it is null until updateSensitivity has built a list.
     */
    public String[] getSensitivityEntries()
    {
        return sensitivityEntries;
    }

    public String[] getSensitivityValues()
    {
        return sensitivityValues;
    }

    /**
     * Converts the current sensitivity code into its label from the full array. Returns null when
     * the slot does not exist yet, when selectedValue is Integer.MIN_VALUE, when the labels are
     * not loaded, or when the code is past the end of the labels.
     */
    public String getSensitivity(){

        // sensitivity is kept in the first setting slot
        RadarSetting radarSetting=settings[0];
        if(radarSetting!=null&&Integer.MIN_VALUE!=radarSetting.selectedValue)
        {
            if(sensitivityEntriesFull!=null&&sensitivityEntriesFull.length>radarSetting.selectedValue)
            {
                return sensitivityEntriesFull[radarSetting.selectedValue];
            }

        }
        return null;
    }

    /**
     * Looks up a label by code without consulting the device's list. A code past the end falls
     * back to the first label, so 10 with four labels returns label 0; a negative code or unloaded
     * labels throw, which is printed and turned into an empty string.
     */
    public String getSensitivity(int value){

        try{
            if(value<sensitivityEntriesFull.length) {
                return sensitivityEntriesFull[value];
            }
            else
                return sensitivityEntriesFull[0];
        }
        catch(Exception exception){
            exception.printStackTrace();
            return "";
        }
    }

    /**
     * Steps the sensitivity to the next choice in the device's list and sends it. The current code
     * is searched for in sensitivityValues and the following value is chosen. For example, values
     * "1", "3", "5" with current 3 send 5, and with current 5 send 1. If the current code is not
     * in the list, nothing is sent.
     */
    public void sensitivityRoll(final RadarService radarService){
        RadarSetting[] radarSettings=settings;

        if(radarSettings==null)
            return;

        // The settings lock is held during the search; changeSetting locks the same array again,
        // which Java allows because monitors are reentrant.
        synchronized(radarSettings) {
            // sensitivity is kept in the first setting slot
            RadarSetting radarSetting=settings[0];
            // With selectedValue at Integer.MIN_VALUE, or no list yet from updateSensitivity, the
            // roll does nothing.
            if(Integer.MIN_VALUE!=radarSetting.selectedValue&&sensitivityEntries!=null&&sensitivityValues!=null){

                for(int i=0;i<sensitivityEntries.length;i++) {
                    // Values are kept as decimal strings, so each is parsed back to a number
                    // before it is compared with the cached code.
                    if(sensitivityValues[i]!=null&&Integer.valueOf(sensitivityValues[i])==radarSetting.selectedValue){
                        // The null test covers lists cut short by a failed label lookup in
                        // updateSensitivity; the roll then wraps to the first value instead of
                        // stepping onto a missing entry.
                        if(i==sensitivityEntries.length-1||sensitivityValues[i+1]==null) {
                            changeSetting(radarService, 0, Integer.valueOf(sensitivityValues[0]));
                        }
                        else{
                            changeSetting(radarService, 0, Integer.valueOf(sensitivityValues[i+1]));
                        }
                        break;
                    }
                }

            }
        }
    }

    /**
     * Same parsing as updateSensitivity, applied to the audio tone labels.
     */
    public void updateAudioTones(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;
        audioTonesEntries=new String[noOfStringLabels];
        audioTonesValues=new String[noOfStringLabels];
        for(int i=0;i<noOfStringLabels;i++)
        {
            try {
                audioTonesEntries[i] = audioTonesFull[msgBody[4+i]];
                audioTonesValues[i] = String.valueOf(msgBody[4+i]);
            }
            catch(Exception exception){
                break;
            }
        }
    }

    /**
     * Returns the field itself; null until updateAudioTones has built a list.
     */
    public String[] getAudioTonesEntries()
    {
        return audioTonesEntries;
    }

    public String[] getAudioTonesValues()
    {
        return audioTonesValues;
    }



    /**
     * Same as updateSensitivity, except that codes at or beyond the end of the full brightness
     * labels are skipped instead of ending the loop.
     */
    public void updateBrightness(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;
        brightnessEntries=new String[noOfStringLabels];
        brightnessValues=new String[noOfStringLabels];
        for(int i=0;i<noOfStringLabels;i++)
        {
            try {
                // A skipped position stays null and the loop continues, so one unknown code does
                // not hide later ones; a negative code still throws and ends the loop.
                if (msgBody[4 + i]< brightnessEntriesFull.length) {
                    brightnessEntries[i] = brightnessEntriesFull[msgBody[4 + i]];
                    brightnessValues[i] = String.valueOf(msgBody[4 + i]);
                }
            }
            catch(Exception exception){
                break;
            }
        }
    }

    public String[] getBrightnessEntries()
    {
        return brightnessEntries;
    }

    public String[] getBrightnessValues()
    {
        return brightnessValues;
    }

    /**
     * Same parsing as updateSensitivity, for the pilot labels.
     */
    public void updatePilot(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;
        pilotEntries=new String[noOfStringLabels];
        pilotValues=new String[noOfStringLabels];
        for(int i=0;i<noOfStringLabels;i++)
        {
            try {
                pilotEntries[i] = pilotEntriesFull[msgBody[4+i]];
                pilotValues[i] = String.valueOf(msgBody[4+i]);
            }
            catch(Exception exception){
                break;
            }
        }
    }

    public String[] getPilotEntries()
    {
        return pilotEntries;
    }

    public String[] getPilotValues()
    {
        return pilotValues;
    }


    /**
     * Same parsing as updateSensitivity, for the meter mode labels.
     */
    public void updateMeterMode(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;
        meterModeEntries=new String[noOfStringLabels];
        meterModeValues=new String[noOfStringLabels];
        for(int i=0;i<noOfStringLabels;i++)
        {
            try {
                meterModeEntries[i] = meterModeEntriesFull[msgBody[4+i]];
                meterModeValues[i] = String.valueOf(msgBody[4+i]);
            }
            catch(Exception exception){
                break;
            }
        }
    }

    public String[] getMeterModeEntries()
    {
        return meterModeEntries;
    }

    public String[] getMeterModeValues()
    {
        return meterModeValues;
    }


    /**
     * Same parsing as updateSensitivity for the arrow mode labels, but with one try around the
     * whole loop, and with each built pair logged when debug logging is on.
     */
    public void updateArrowMode(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;
        arrowModeEntries=new String[noOfStringLabels];
        arrowModeValues=new String[noOfStringLabels];

        // A failed lookup leaves the loop at once and the exception is dropped without logging;
        // later positions stay null.
        try {
            duplicateArray=new int[5];
            for(int i=0;i<noOfStringLabels;i++)
            {
                arrowModeEntries[i] = arrowModeEntriesFull[msgBody[4+i]];
                arrowModeValues[i] = String.valueOf(msgBody[4+i]);

                if(Logger.isDebug()) {
                    Log.d("arrowModeEntries", "" + arrowModeEntries[i]);
                    Log.d("arrowModeValues", "" + arrowModeValues[i]);
                }
            }
        }
        catch(Exception exception){
        }
    }

    public String[] getArrowModeEntries()
    {
        return arrowModeEntries;
    }

    public String[] getArrowModeValues()
    {
        return arrowModeValues;
    }


    /**
     * Unlike the other list methods, a count of zero or less, or a single -12 code, does not keep
     * the previous lists: it installs a fixed two-item Off/On list with values "0" and "1".
     */
    public void updateAutoMute(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        // Taken only for a positive count that is not a single -12 code; parsing then follows
        // updateSensitivity.
        if(noOfStringLabels>0 && (noOfStringLabels!=1||-12!=msgBody[4])){

            if(noOfStringLabels<0)
                return;
            if(noOfStringLabels==1&&-12==msgBody[4])
                return;
            autoMuteEntries=new String[noOfStringLabels];
            autoMuteValues=new String[noOfStringLabels];
            for(int i=0;i<noOfStringLabels;i++)
            {
                try {
                    autoMuteEntries[i] = autoMuteEntriesFull[msgBody[4+i]];
                    autoMuteValues[i] = String.valueOf(msgBody[4+i]);
                }
                catch(Exception exception){
                    break;
                }
            }
        }
        else {
            // No usable list from the device: fall back to fixed Off/On values
            try {
                autoMuteEntries = new String[2];
                autoMuteValues = new String[2];
                autoMuteEntries[0] = "Off";
                autoMuteValues[0] = "0";
                autoMuteEntries[1]="On";
                autoMuteValues[1] = "1";
            }
            catch(Exception exception){
                exception.printStackTrace();

            }
        }
    }

    public String[] getAutoMuteEntries()
    {
        return autoMuteEntries;
    }

    public String[] getAutoMuteValues()
    {
        return autoMuteValues;
    }


    /**
     * Same parsing as updateSensitivity, for the vehicle speed labels.
     */
    public void updateVehicleSpeed(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;
        vehicleSpeedEntries=new String[noOfStringLabels];
        vehicleSpeedValues=new String[noOfStringLabels];

        for(int i=0;i<noOfStringLabels;i++)
        {
            try {
                vehicleSpeedEntries[i] = vehicleSpeedFull[msgBody[4+i]];
                vehicleSpeedValues[i] = String.valueOf(msgBody[4+i]);
            }
            catch(Exception exception){
                break;
            }
        }
    }

    public String[] getVehicleSpeedEntries()
    {
        return vehicleSpeedEntries;
    }

    public String[] getVehicleSpeedValues()
    {
        return vehicleSpeedValues;
    }


    /**
     * Same parsing as updateSensitivity, for the language labels.
     */
    public void updateLanguage(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;
        languageEntries=new String[noOfStringLabels];
        languageValues=new String[noOfStringLabels];
        for(int i=0;i<noOfStringLabels;i++)
        {
            try {
                languageEntries[i] = languageFull[msgBody[4+i]];
                languageValues[i] = String.valueOf(msgBody[4+i]);
            }
            catch(Exception exception){
                break;
            }
        }
    }

    public String[] getLanguageEntries()
    {
        return languageEntries;
    }

    public String[] getLanguageValues()
    {
        return languageValues;
    }


    /**
     * Same as updateSensitivity for colors, but guarded by the position in the list rather than by
     * the code.
     */
    public void updateColor(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;
        colorEntries=new String[noOfStringLabels];
        colorValues=new String[noOfStringLabels];
        for(int i=0;i<noOfStringLabels;i++)
        {
            try {

                // i is the position in the device list, not the code, so positions at or beyond
                // the number of color labels stay null, while an out-of-range code still throws
                // and ends the loop. With 4 color labels and 6 codes, positions 4 and 5 are never
                // filled.
                if(i<colorFull.length) {
                    colorEntries[i] = colorFull[msgBody[4 + i]];
                    colorValues[i] = String.valueOf(msgBody[4 + i]);
                }
            }
            catch(Exception exception){
                break;
            }
        }
    }

    public String[] getColorEntries()
    {
        return colorEntries;
    }

    public String[] getColorValues()
    {
        return colorValues;
    }


    /**
     * Same parsing as updateSensitivity, for the user mode labels.
     */
    public void updateUserMode(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;
        userModeEntries=new String[noOfStringLabels];
        userModeValues=new String[noOfStringLabels];

        for(int i=0;i<noOfStringLabels;i++)
        {
            try {
                userModeEntries[i] = userModeFull[msgBody[4+i]];
                userModeValues[i] = String.valueOf(msgBody[4+i]);
            }
            catch(Exception exception){
                break;
            }
        }
    }

    public String[] getUserModeEntries()
    {
        return userModeEntries;
    }

    public String[] getUserModeValues()
    {
        return userModeValues;
    }


    /**
     * Same as updateSensitivity for auto power, except that a single code of -14 is ignored as
     * well as -12.
     */
    public void updateAutoPower(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&(-12==msgBody[4] || -14==msgBody[4]))
            return;
        autoPowerEntries=new String[noOfStringLabels];
        autoPowerValues=new String[noOfStringLabels];

        for(int i=0;i<noOfStringLabels;i++)
        {
            try {
                autoPowerEntries[i] = autoPowerFull[msgBody[4+i]];
                autoPowerValues[i] = String.valueOf(msgBody[4+i]);
            }
            catch(Exception exception){
                break;
            }
        }
    }

    public String[] getAutoPowerEntries()
    {
        return autoPowerEntries;
    }

    public String[] getAutoPowerValues()
    {
        return autoPowerValues;
    }

    /**
     * Same parsing as updateSensitivity, for the units labels.
     */
    public void updateUnits(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;
        updateUnitsEntries=new String[noOfStringLabels];
        updateUnitsValues=new String[noOfStringLabels];

        for(int i=0;i<noOfStringLabels;i++)
        {
            try {
                updateUnitsEntries[i] = updateUnitsFull[msgBody[4+i]];
                updateUnitsValues[i] = String.valueOf(msgBody[4+i]);
            }
            catch(Exception exception){
                break;
            }
        }
    }

    public String[] getUpdateUnitsEntries()
    {
        return updateUnitsEntries;
    }

    public String[] getUpdateUnitsValues()
    {
        return updateUnitsValues;
    }

    /**
     * Same parsing as updateSensitivity; the results are read back through getZr3Entries and
     * getZr3Values.
     */
    public void updateZr3Alert(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;
        updateZr3Entries=new String[noOfStringLabels];
        updateZr3Values=new String[noOfStringLabels];

        for(int i=0;i<noOfStringLabels;i++)
        {
            try {
                updateZr3Entries[i] = updateZr3Full[msgBody[4+i]];
                updateZr3Values[i] = String.valueOf(msgBody[4+i]);
            }
            catch(Exception exception){
                break;
            }
        }
    }


    /**
     * Same parsing as updateSensitivity; the results are read back through
     * getOverSpeedLimitAlertEntries and getOverSpeedLimitAlertValues.
     */
    public void updateAlertSpeedLimit(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;
        updateoverSpeedLimitAlertEntries=new String[noOfStringLabels];
        updateoverSpeedLimitAlertValues=new String[noOfStringLabels];

        for(int i=0;i<noOfStringLabels;i++)
        {
            try {
                updateoverSpeedLimitAlertEntries[i] = updateoverSpeedLimitAlertEntriesFull[msgBody[4+i]];
                updateoverSpeedLimitAlertValues[i] = String.valueOf(msgBody[4+i]);


            }
            catch(Exception exception){
                break;
            }
        }
    }



    /**
     * Same parsing as updateSensitivity, for the radar enable/disable labels.
     */
    public void updateEnableDisableRadar(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;
        radarEnableDisableEntries=new String[noOfStringLabels];
        // getRadarEnableDisableValues therefore returns the full labels before the first call here
        // and reported code strings afterwards.
        radarEnableDisableValues=new String[noOfStringLabels];

        for(int i=0;i<noOfStringLabels;i++)
        {
            try {
                // Reads labels from the full resource array by device code.
                radarEnableDisableEntries[i] = radarEnableDisableEntriesFull[msgBody[4+i]];
                radarEnableDisableValues[i] = String.valueOf(msgBody[4+i]);


            }
            catch(Exception exception){
                break;
            }
        }
    }


    public String[] getRadarEnableDisableEntries()
    {
        return radarEnableDisableEntries;
    }

    public String[] getRadarEnableDisableValues()
    {
        return radarEnableDisableValues;
    }


    public String[] getZr3Entries()
    {
        return updateZr3Entries;
    }

    public String[] getZr3Values()
    {
        return updateZr3Values;
    }

    /**
     * Builds the cruise alert list from bytes 4, 5 and 6, read as minimum, maximum and step.
     * Position 0 is "Off"; positions 1 onward hold the speeds min, min + step and so on up to max,
     * each with its position number as value. Any exception is dropped silently.
     */
    public void updateCruiseAlert(byte[] msgBody)
    {
        try{
            int noOfStringLabels=((msgBody[1] & 0xFF) -2);
            if(noOfStringLabels<0)
                return;
            if(noOfStringLabels==1&&-12==msgBody[4])
                return;

            // Each byte is masked to 0 to 255, so a maximum byte of 0xC8 reads as 200 rather than
            // -56.
            int minSp=msgBody[4]&0xFF;
            int maxSp=msgBody[5]&0xFF;
            int step=msgBody[6]&0xFF;

            // Room is made for the speed steps plus "Off" and the first speed. For min 20, max 40,
            // step 10 this gives (40 - 20) / 10 = 2 and arrays of 4: entries Off, 20, 30, 40 with
            // values Off, 1, 2, 3. A step of 0 throws here, before either array is replaced, so
            // the previous lists remain.
            int label_array_size=(maxSp-minSp)/step;
            updateCruiseAlertEntries = new String[label_array_size+2];
            updateCruiseAlertValues = new String[label_array_size+2];
            int sp=minSp;
            updateCruiseAlertEntries[0] = "Off";
            // The Off choice uses the string "Off" as its value, while every speed has a numeric
            // position string.
            updateCruiseAlertValues[0] = "Off";
            int j=1;
            // Entries are speeds as text while values count positions, so a value names a step in
            // the list, not a speed.
            while (sp<=maxSp){
                updateCruiseAlertEntries[j] = ""+sp;
                updateCruiseAlertValues[j] = ""+j;
                sp+=step;
                j++;
            }
        }
        catch(Exception e){
        }


    }

    /**
     * Parallel to getUpdateCruiseAlertValues; both are null until updateCruiseAlert has succeeded
     * once.
     */
    public String[] getUpdateCruiseAlertEntries()
    {
        return updateCruiseAlertEntries;
    }

    public String[] getUpdateCruiseAlertValues()
    {
        return updateCruiseAlertValues;
    }

    /**
     * Builds the over-speed alert list from the same minimum, maximum and step bytes as
     * updateCruiseAlert, with "Off" first and position numbers as values, but sizes the arrays
     * differently.
     */
    public void updateOverSpeedAlert(byte[] msgBody)
    {
        try{
            int noOfStringLabels=((msgBody[1] & 0xFF) -2);
            if(noOfStringLabels<0)
                return;
            if(noOfStringLabels==1&&-12==msgBody[4])
                return;

            int minSp=msgBody[4]&0xFF;
            int maxSp=msgBody[5]&0xFF;
            int step=msgBody[6]&0xFF;

            Log.e("updateOverSpeedAlert", "updateOverSpeedAlert: "+step );

            if (0 == (step+2)) {
                return;
            }

            // with an empty range the label count from the message is used
            int label_array_size=noOfStringLabels;
            // For min 50, max 80, step 10 the size is 30 / 10 + 2 = 5: entries Off, 50, 60, 70, 80
            // with values Off, 1, 2, 3, 4. With min and max both 60 and a count of 3, the arrays
            // hold Off, 60 and a null slot.
            if((maxSp-minSp)!=0){
                label_array_size=(maxSp-minSp)/step+2;
            }

            updateOverSpeedAlertEntries = new String[label_array_size];
            updateOverSpeedAlertValues = new String[label_array_size];
            int sp=minSp;
            updateOverSpeedAlertEntries[0] = "Off";
            updateOverSpeedAlertValues[0] = "Off";
            int j=1;
            // The loop stops once the next speed passes max, so when the range is not a multiple
            // of step the last entry is the largest speed not above max: min 20, max 45, step 10
            // gives 20, 30, 40.
            while (sp<=maxSp){
                updateOverSpeedAlertEntries[j] = ""+sp;
                updateOverSpeedAlertValues[j] = ""+j;
                sp+=step;
                j++;
            }
        }
        catch(Exception e){
        }


    }

    public String[] getOverSpeedAlertEntries()
    {
        return updateOverSpeedAlertEntries;
    }

    public String[] getOverSpeedAlertValues()
    {
        return updateOverSpeedAlertValues;
    }


    /**
     * Returns the lists built by updateAlertSpeedLimit, not those of updateOverSpeedAlert.
     */
    public String[] getOverSpeedLimitAlertEntries()
    {
        return updateoverSpeedLimitAlertEntries;
    }

    public String[] getOverSpeedLimitAlertValues()
    {
        return updateoverSpeedLimitAlertValues;
    }



    /**
     * Marks a band as supported when all bits of its mask are set in the capability message. It
     * only ever sets supported to true, so support reported earlier is not cleared by a later
     * message. A band whose byte lies past the end of the message is skipped through the caught
     * exception.
     */
    public void updateBandEnablesSupported(byte[] radarSettings) {
        synchronized(bandEnables) {
            for(int i = 0; i < bandEnables.length; i++) {
                RadarBandEnable setting = bandEnables[i];
                try {
                    // The +3 skips the first three message bytes, so byte index 0 of a type means
                    // message byte 3.
                    byte data = radarSettings[setting.type.getByteIndex() + 3];
                    // All mask bits are required: with a mask of 0x60 the byte needs both 0x40 and
                    // 0x20 set, and 0x40 alone does not mark the band.
                    if ((data & setting.type.getBitmask()) == setting.type.getBitmask()) {
                        setting.supported = true;
                    }
                }
                catch(Exception exception) {}
            }
        }
    }

    /**
     * Decodes the device's current band settings, then copies payload bytes 3 to 8 into
     * bandEnablesBytes. Only bands whose supported flag is set, as updateBandEnablesSupported
     * does, are decoded; the others keep their old selectedValue.
     */
    public void updateBandEnables(byte[] bandEnables) {
        Logger.d("Recieved", "bandEnablesSet : " + Utility.bytesToHex(bandEnables));
        synchronized(this.bandEnables) {
            for(int i = 0; i < this.bandEnables.length; i++) {
                RadarBandEnable setting = this.bandEnables[i];
                int dataIndex = setting.type.getByteIndex() + 3;
                // The bounds test lets a short message skip the bands it does not cover instead of
                // throwing.
                if(setting.supported && dataIndex >= 0 && dataIndex < bandEnables.length) {
                    byte value = (byte)(bandEnables[dataIndex] & setting.type.getBitmask());
                    // Ka band and shifter mode hold a number, shifted down by 5 and 2 bits; every
                    // other band is simply on or off. For example a masked Ka byte of 0x40 gives
                    // 0x40 >> 5 = 2.
                    if (value > 0) {
                        if (setting.type.equals(RadarBandEnable.Type.KA_BAND)) {
                            setting.selectedValue =value >> 5;
                        } else if (setting.type.equals(RadarBandEnable.Type.SHIFTER_MODE)) {
                            setting.selectedValue = value >> 2;
                        } else {
                            setting.selectedValue = 1;
                        }
                    } else {
                        setting.selectedValue = 0;
                    }

                }
            }
            // All six payload bytes are mirrored whether or not their bands are supported, with
            // zero for any the message lacks, so changeBandEnables resends the device's own bits
            // for the bands it does not touch.
            for(int b = 0; b < this.bandEnablesBytes.length; b++) {
                if(bandEnables.length > b + 3) {
                    this.bandEnablesBytes[b] = bandEnables[b + 3];
                }
                else {
                    this.bandEnablesBytes[b] = 0x00;
                }
            }
        }
    }



    /**
     * Only writes a debug log entry; the message content is neither read nor stored.
     */
    public void updateBandDirection(byte[] radarSettings){
        if(Logger.isDebug()) {
            Log.e("updateBandDirection", "updateBandDirection");
        }
    }


    /**
     * Turns one band flag on or off in the cached bytes and sends all six bytes to the device.
     * index is a position in bandEnables, and the type's byte index addresses bandEnablesBytes
     * directly, without the +3 offset used when reading messages.
     */
    public void changeBandEnables(RadarService radarService, int index, boolean newSelected) {
        synchronized(this.bandEnables) {
            RadarBandEnable setting = this.bandEnables[index];
            int bandEnablesByteIndex = setting.type.getByteIndex();
            byte bandEnablesBitMask = setting.type.getBitmask();

            setting.selectedValue = newSelected ? 1 : 0;
            if(newSelected) {
                this.bandEnablesBytes[bandEnablesByteIndex] = (byte)(this.bandEnablesBytes[bandEnablesByteIndex] | bandEnablesBitMask);
            }
            else {
                // XOR with 0xFF inverts the mask so the AND clears only that flag: mask 0x04 gives
                // 0xFB, and 0x0F & 0xFB = 0x0B.
                this.bandEnablesBytes[bandEnablesByteIndex] = (byte)(this.bandEnablesBytes[bandEnablesByteIndex] & (bandEnablesBitMask ^ 0xFF));
            }

            // The six bytes always go out together, so one change rewrites the whole band
            // configuration from the mirror.
            radarService.bandEnablesSet(this.bandEnablesBytes[0], this.bandEnablesBytes[1], this.bandEnablesBytes[2], this.bandEnablesBytes[3], this.bandEnablesBytes[4], this.bandEnablesBytes[5]);

        }
    }

    /**
     * Stores a numeric field value rather than an on/off flag, then sends all six bytes. With a
     * mask of 0x60 and newSelected 2, the field's bits are cleared and 2 << 5 = 0x40 is written
     * into them.
     */
    public void changeBandEnables(RadarService radarService, int index, int newSelected) {
        synchronized(this.bandEnables) {
            RadarBandEnable setting = this.bandEnables[index];
            int bandEnablesByteIndex = setting.type.getByteIndex();
            byte bandEnablesBitMask = setting.type.getBitmask();

            setting.selectedValue = newSelected;
            this.bandEnablesBytes[bandEnablesByteIndex] = (byte)(this.bandEnablesBytes[bandEnablesByteIndex] | bandEnablesBitMask);
            this.bandEnablesBytes[bandEnablesByteIndex] = (byte)(this.bandEnablesBytes[bandEnablesByteIndex] & (bandEnablesBitMask ^ 0xFF));
            // Shifts the new value to the lowest bit of the type's mask (bit 5 for Ka band, bit 2
            // for shifter mode, as updateBandEnables reads them back) and ORs it over the existing
            // bits. The lines above set and then clear the mask bits, so together they clear the
            // masked bits before the write.
            this.bandEnablesBytes[bandEnablesByteIndex] = (byte)((newSelected << Integer.numberOfTrailingZeros(bandEnablesBitMask))|this.bandEnablesBytes[bandEnablesByteIndex]);

            radarService.bandEnablesSet(this.bandEnablesBytes[0], this.bandEnablesBytes[1], this.bandEnablesBytes[2], this.bandEnablesBytes[3], this.bandEnablesBytes[4], this.bandEnablesBytes[5]);

        }
    }

    /**
     * Same test as updateBandEnablesSupported for markers, but an out-of-range byte index is
     * skipped by an explicit bounds test rather than a caught exception. As there, supported is
     * only ever set to true.
     */
    public void updateMarkerEnablesSupported(byte[] radarSettings) {
        synchronized(markerEnables) {
            for(int i = 0; i < markerEnables.length; i++) {
                RadarMarkerEnable setting = markerEnables[i];
                int dataIndex = setting.type.getByteIndex() + 3;
                if(dataIndex < 0 || dataIndex >= radarSettings.length) {
                    continue;
                }
                byte data = radarSettings[dataIndex];
                if((data & setting.type.getBitmask()) == setting.type.getBitmask()) {
                    setting.supported = true;
                }
            }
        }
    }

    /**
     * Sets each supported marker to 1 when its masked byte is greater than zero and to 0
     * otherwise, then mirrors payload bytes 3 and 4 into markerEnablesBytes, zero-filling when the
     * message is shorter.
     */
    public void updateMarkerEnables(byte[] markerEnables) {
        synchronized(this.markerEnables) {
            for(int i = 0; i < this.markerEnables.length; i++) {
                RadarMarkerEnable setting = this.markerEnables[i];
                int dataIndex = setting.type.getByteIndex() + 3;
                if(setting.supported && dataIndex >= 0 && dataIndex < markerEnables.length) {
                    byte value = (byte)(markerEnables[dataIndex] & setting.type.getBitmask());
                    if(value > 0) {
                        setting.selectedValue = 1;
                    }
                    else {
                        setting.selectedValue = 0;
                    }
                }

            }
            for(int b = 0; b < this.markerEnablesBytes.length; b++) {
                if(markerEnables.length > b + 3) {
                    this.markerEnablesBytes[b] = markerEnables[b + 3];
                }
                else {
                    this.markerEnablesBytes[b] = 0x00;
                }
            }
        }
    }

    /**
     * Sets or clears one marker bit in the cached two bytes and then sends both, the same way
     * changeBandEnables handles bands.
     */
    public void changeMarkerEnables(RadarService radarService, int index, boolean newSelected) {
        synchronized(this.markerEnables) {
            RadarMarkerEnable setting = this.markerEnables[index];
            int markerEnablesByteIndex = setting.type.getByteIndex();
            byte markerEnablesBitMask = setting.type.getBitmask();

            setting.selectedValue = newSelected ? 1 : 0;

            if(newSelected) {
                this.markerEnablesBytes[markerEnablesByteIndex] = (byte)(this.markerEnablesBytes[markerEnablesByteIndex] | markerEnablesBitMask);
            }
            else {
                this.markerEnablesBytes[markerEnablesByteIndex] = (byte)(this.markerEnablesBytes[markerEnablesByteIndex] & (markerEnablesBitMask ^ 0xFF));
            }

            radarService.markerEnablesSet(this.markerEnablesBytes[0], this.markerEnablesBytes[1]);
        }
    }

    /**
     * True only when every bit of bitMask is set in the cached byte. byteIndex addresses the
     * mirror directly, so it must be 0 to 5; a mask of 0 always returns true.
     */
    public boolean isBandEnableSelecteds(int byteIndex, byte bitMask) {
        synchronized(this.bandEnablesBytes) {
            if((this.bandEnablesBytes[byteIndex] & bitMask) == bitMask) {
                return true;
            }
            return false;
        }
    }

    /**
     * Same test against the two marker bytes, so byteIndex must be 0 or 1.
     */
    public boolean isMarkerEnableSelecteds(int byteIndex, byte bitMask) {
        synchronized(this.markerEnablesBytes) {
            if((this.markerEnablesBytes[byteIndex] & bitMask) == bitMask) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns 0 both when no delay is known and when the stored delay is 0.
     */
    public int getBluetoothConnectionDelay() {
        if(this.bluetoothConnectionDelay == null) {
            return 0;
        }
        return this.bluetoothConnectionDelay.intValue();
    }

    /**
     * Records a delay reported by the device without sending anything back.
     */
    public void updateBluetoothConnectionDelay(Integer bluetoothConnectionDelay) {
        this.bluetoothConnectionDelay = bluetoothConnectionDelay;
    }

    /**
     * Records the delay locally and then passes the same value, which may be null, to the service.
     */
    public void changeBluetoothConnectionDelay(RadarService radarService, Integer bluetoothConnectionDelay) {
        this.bluetoothConnectionDelay = bluetoothConnectionDelay;
        radarService.bluetoothConnectionDelaySet(bluetoothConnectionDelay);
    }



    /**
     * Same parsing as updateSensitivity for voice labels, with a position guard like updateColor;
     * a failed lookup is printed before the loop ends.
     */
    public void updateVoiceEnumeration(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;

        voiceEnumerationKeys=new String[noOfStringLabels];
        voiceEnumerationValues=new String[noOfStringLabels];
        for(int i=0; i<noOfStringLabels; i++)
        {
            try {
                // For example, with 3 voice labels and 4 codes, position 3 is left null, while a
                // code of 5 at position 1 throws and stops the loop.
                if(i<voiceEnumerationFull.length) {
                    voiceEnumerationKeys[i] = voiceEnumerationFull[msgBody[4+i]];
                    voiceEnumerationValues[i] = String.valueOf(msgBody[4+i]);
                }
            }
            catch(Exception exception){
                exception.printStackTrace();
                break;
            }
        }
    }

    public String[] getVoiceEnumerationEntries()
    {
        return voiceEnumerationKeys;
    }

    public String[] getVoiceEnumerationValues()
    {
        return voiceEnumerationValues;
    }

    /**
     * Same as updateVoiceEnumeration, for the auto volume labels.
     */
    public void updateAutoVolume(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;

        autoVolumeKeys=new String[noOfStringLabels];
        autoVolumeValues=new String[noOfStringLabels];
        for(int i=0; i<noOfStringLabels; i++)
        {
            try {
                if(i<autoVolumeFull.length) {
                    autoVolumeKeys[i] = autoVolumeFull[msgBody[4+i]];
                    autoVolumeValues[i] = String.valueOf(msgBody[4+i]);
                }
            }
            catch(Exception exception){
                exception.printStackTrace();
                break;
            }
        }
    }

    public String[] getAutoVolumeEntries()
    {
        return autoVolumeKeys;
    }

    public String[] getAutoVolumeValues()
    {
        return autoVolumeValues;
    }

    /**
     * Same as updateVoiceEnumeration, for the dark mode labels.
     */
    public void updateDarkMode(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;

        darkModeKeys=new String[noOfStringLabels];
        darkModeValues=new String[noOfStringLabels];
        for(int i=0; i<noOfStringLabels; i++)
        {
            try {
                if(i<darkModeFull.length) {
                    darkModeKeys[i] = darkModeFull[msgBody[4+i]];
                    darkModeValues[i] = String.valueOf(msgBody[4+i]);
                }
            }
            catch(Exception exception){
                exception.printStackTrace();
                break;
            }
        }
    }

    public String[] getDarkModeEntries()
    {
        return darkModeKeys;
    }

    public String[] getDarkModeValues()
    {
        return darkModeValues;
    }

    /**
     * Same as updateVoiceEnumeration, looking labels up in powerOnSequenceFull.
     */
    public void updatePowerOnSequence(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;

        powerOnSequenceKeys=new String[noOfStringLabels];
        powerOnSequenceValues=new String[noOfStringLabels];
        for(int i=0; i<noOfStringLabels; i++)
        {
            try {
                if(i<powerOnSequenceFull.length) {
                    powerOnSequenceKeys[i] = powerOnSequenceFull[msgBody[4+i]];
                    powerOnSequenceValues[i] = String.valueOf(msgBody[4+i]);
                }
            }
            catch(Exception exception){
                exception.printStackTrace();
                break;
            }
        }
    }

    public String[] getPowerOnSequenceEntries()
    {
        return powerOnSequenceKeys;
    }

    public String[] getPowerOnSequenceValues()
    {
        return powerOnSequenceValues;
    }

    /**
     * Same as updateVoiceEnumeration, for the scanning bar labels.
     */
    public void updateScanningBar(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;

        // Logs the setting id from byte 3, converted to a slot index the same way updateSettings
        // does, together with the first code.
        Logger.d("updateScanningBar :- "+(msgBody[3]-1 & 0xFF)," "+msgBody[4]);

        scanningBarKeys=new String[noOfStringLabels];
        scanningBarValues=new String[noOfStringLabels];
        for(int i=0; i<noOfStringLabels; i++)
        {
            try {
                if(i<scanningBarFull.length) {
                    scanningBarKeys[i] = scanningBarFull[msgBody[4+i]];
                    scanningBarValues[i] = String.valueOf(msgBody[4+i]);
                }
            }
            catch(Exception exception){
                exception.printStackTrace();
                break;
            }
        }
    }

    public String[] getScanningBarEntries()
    {
        return scanningBarKeys;
    }

    public String[] getScanningBarValues()
    {
        return scanningBarValues;
    }

    /**
     * Same as updateVoiceEnumeration, for the bluetoothenable lists.
     */
    public void updatebluetoothenable(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;

        bluetoothenableKeys=new String[noOfStringLabels];
        bluetoothenableValues=new String[noOfStringLabels];
        for(int i=0; i<noOfStringLabels; i++)
        {
            try {
                if(i<bluetoothenableFull.length) {
                    bluetoothenableKeys[i] = bluetoothenableFull[msgBody[4+i]];
                    bluetoothenableValues[i] = String.valueOf(msgBody[4+i]);
                }
            }
            catch(Exception exception){
                exception.printStackTrace();
                break;
            }
        }
    }

    public String[] getbluetoothenableEntries()
    {
        return bluetoothenableKeys;
    }

    public String[] getbluetoothenableValues()
    {
        return bluetoothenableValues;
    }

    /**
     * Same as updateVoiceEnumeration, for the wifienable lists.
     */
    public void updatewifiunable(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;

        wifienableKeys=new String[noOfStringLabels];
        wifienableValues=new String[noOfStringLabels];
        for(int i=0; i<noOfStringLabels; i++)
        {
            try {
                if(i<wifienableFull.length) {
                    wifienableKeys[i] = wifienableFull[msgBody[4+i]];
                    wifienableValues[i] = String.valueOf(msgBody[4+i]);
                }
            }
            catch(Exception exception){
                exception.printStackTrace();
                break;
            }
        }
    }

    public String[] getwifienableEntries()
    {
        return wifienableKeys;
    }

    public String[] getwifienableValues()
    {
        return wifienableValues;
    }

    /**
     * Same as updateVoiceEnumeration, for the autoupdate lists.
     */
    public void updateautoupdate(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;

        autoupdateKeys=new String[noOfStringLabels];
        autoupdateValues=new String[noOfStringLabels];
        for(int i=0; i<noOfStringLabels; i++)
        {
            try {
                if(i<autoupdateFull.length) {
                    autoupdateKeys[i] = autoupdateFull[msgBody[4+i]];
                    autoupdateValues[i] = String.valueOf(msgBody[4+i]);
                }
            }
            catch(Exception exception){
                exception.printStackTrace();
                break;
            }
        }
    }

    public String[] getautoupdateEntries()
    {
        return autoupdateKeys;
    }

    public String[] getautoupdatValues()
    {
        return autoupdateValues;
    }

    /**
     * Same as updateVoiceEnumeration, for the frequency labels.
     */
    public void updateFrequency(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;

        frequencyKeys=new String[noOfStringLabels];
        frequencyValues=new String[noOfStringLabels];
        for(int i=0; i<noOfStringLabels; i++)
        {
            try {
                if(i<frequencyFull.length) {
                    frequencyKeys[i] = frequencyFull[msgBody[4+i]];
                    frequencyValues[i] = String.valueOf(msgBody[4+i]);
                }
            }
            catch(Exception exception){
                exception.printStackTrace();
                break;
            }
        }
    }

    public String[] getFrequencyEntries()
    {
        return frequencyKeys;
    }

    public String[] getFrequencyValues()
    {
        return frequencyValues;
    }

    /**
     * Same as updateVoiceEnumeration, for the alert ring labels.
     */
    public void updateAlertRing(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;

        alertRingKeys=new String[noOfStringLabels];
        alertRingValues=new String[noOfStringLabels];
        for(int i=0; i<noOfStringLabels; i++)
        {
            try {
                if(i<alertRingFull.length) {
                    alertRingKeys[i] = alertRingFull[msgBody[4+i]];
                    alertRingValues[i] = String.valueOf(msgBody[4+i]);
                }
            }
            catch(Exception exception){
                exception.printStackTrace();
                break;
            }
        }
    }

    public String[] getAlertRingEntries()
    {
        return alertRingKeys;
    }

    public String[] getAlertRingValues()
    {
        return alertRingValues;
    }

    /**
     * Same loop shape as updateVoiceEnumeration, but labels are taken by position rather than by
     * code.
     */
    public void updateInterFaceMode(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;

        interfaceModeKeys=new String[noOfStringLabels];
        interfaceModeValues=new String[noOfStringLabels];
        for(int i=0; i<noOfStringLabels; i++)
        {
            try {
                if(i<interfaceModeFull.length) {
                    // For example codes 2 and 5 give entries interfaceModeFull[0] and
                    // interfaceModeFull[1] with values "2" and "5", so a code past the end of the
                    // labels does not stop the loop here.
                    interfaceModeKeys[i] = interfaceModeFull[i];
                    interfaceModeValues[i] = String.valueOf(msgBody[4+i]);
                }
            }
            catch(Exception exception){
                exception.printStackTrace();
                break;
            }
        }
    }

    public String[] getInterfaceModeEntries()
    {
        return interfaceModeKeys;
    }

    public String[] getInterfaceModeValues()
    {
        return interfaceModeValues;
    }

    /**
     * Same as updateVoiceEnumeration, for the detail mode labels.
     */
    public void updateDetail(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;

        detailModeKeys=new String[noOfStringLabels];
        detailModeValues=new String[noOfStringLabels];
        for(int i=0; i<noOfStringLabels; i++)
        {
            try {
                if(i<detailModeFull.length) {
                    detailModeKeys[i] = detailModeFull[msgBody[4+i]];
                    detailModeValues[i] = String.valueOf(msgBody[4+i]);
                }
            }
            catch(Exception exception){
                exception.printStackTrace();
                break;
            }
        }
    }

    public String[] getDetailModeEntries()
    {
        return detailModeKeys;
    }

    public String[] getDetailModeValues()
    {
        return detailModeValues;
    }

    /**
     * Same as updateVoiceEnumeration, for the screen saver labels.
     */
    public void updateScreenSaver(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;

        screensaverKeys=new String[noOfStringLabels];
        screensaverValues=new String[noOfStringLabels];
        for(int i=0; i<noOfStringLabels; i++)
        {
            try {
                if(i<screensaverFull.length) {
                    screensaverKeys[i] = screensaverFull[msgBody[4+i]];
                    screensaverValues[i] = String.valueOf(msgBody[4+i]);
                }
            }
            catch(Exception exception){
                exception.printStackTrace();
                break;
            }
        }
    }

    public String[] getscreensaverEntries()
    {
        return screensaverKeys;
    }

    public String[] getscreensaverValues()
    {
        return screensaverValues;
    }

    /**
     * Same as updateVoiceEnumeration, for the smartpower labels.
     */
    public void updatesmartpower(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;

        smartpowerKeys=new String[noOfStringLabels];
        smartpowerValues=new String[noOfStringLabels];
        for(int i=0; i<noOfStringLabels; i++)
        {
            try {
                if(i<smartpowerFull.length) {
                    smartpowerKeys[i] = smartpowerFull[msgBody[4+i]];
                    smartpowerValues[i] = String.valueOf(msgBody[4+i]);
                }
            }
            catch(Exception exception){
                exception.printStackTrace();
                break;
            }
        }
    }

    public String[] getsmartpowerEntries()
    {
        return smartpowerKeys;
    }

    public String[] getsmartpowerValues()
    {
        return smartpowerValues;
    }

    /**
     * Same as updateVoiceEnumeration, for the vehiclevoltage labels.
     */
    public void updatevehiclevoltage(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;

        vehiclevoltageKeys=new String[noOfStringLabels];
        vehiclevoltageValues=new String[noOfStringLabels];
        for(int i=0; i<noOfStringLabels; i++)
        {
            try {
                if(i<vehiclevoltageFull.length) {
                    vehiclevoltageKeys[i] = vehiclevoltageFull[msgBody[4+i]];
                    vehiclevoltageValues[i] = String.valueOf(msgBody[4+i]);
                }
            }
            catch(Exception exception){
                exception.printStackTrace();
                break;
            }
        }
    }

    public String[] getvehiclevoltageEntries()
    {
        return vehiclevoltageKeys;
    }

    public String[] getvehiclevoltageValues()
    {
        return vehiclevoltageValues;
    }

    /**
     * Same as updateVoiceEnumeration, for the lowvoltage labels.
     */
    public void updatelowvoltage(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;

        lowvoltageKeys=new String[noOfStringLabels];
        lowvoltageValues=new String[noOfStringLabels];
        for(int i=0; i<noOfStringLabels; i++)
        {
            try {
                if(i<lowvoltageFull.length) {
                    lowvoltageKeys[i] = lowvoltageFull[msgBody[4+i]];
                    lowvoltageValues[i] = String.valueOf(msgBody[4+i]);
                }
            }
            catch(Exception exception){
                exception.printStackTrace();
                break;
            }
        }
    }

    public String[] getlowvoltageEntries()
    {
        return lowvoltageKeys;
    }

    public String[] getlowvoltageValues()
    {
        return lowvoltageValues;
    }

    /**
     * Same as updateVoiceEnumeration, for the quitedrive labels.
     */
    public void updatequitedrive(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;

        quitedriveKeys=new String[noOfStringLabels];
        quitedriveValues=new String[noOfStringLabels];
        for(int i=0; i<noOfStringLabels; i++)
        {
            try {
                if(i<quitedriveFull.length) {
                    quitedriveKeys[i] = quitedriveFull[msgBody[4+i]];
                    quitedriveValues[i] = String.valueOf(msgBody[4+i]);
                }
            }
            catch(Exception exception){
                exception.printStackTrace();
                break;
            }
        }
    }

    public String[] getquitedriveEntries()
    {
        return quitedriveKeys;
    }

    public String[] getquitedriveValues()
    {
        return quitedriveValues;
    }

    /**
     * Same as updateVoiceEnumeration, for the knotch labels; getknotchEntries and getknotchValues
     * return the results.
     */
    public void updateKnotchfilter(byte[] msgBody)
    {
        int noOfStringLabels=((msgBody[1] & 0xFF) -2);
        if(noOfStringLabels<0)
            return;
        if(noOfStringLabels==1&&-12==msgBody[4])
            return;

        knotchKeys=new String[noOfStringLabels];
        knotchValues=new String[noOfStringLabels];
        for(int i=0; i<noOfStringLabels; i++)
        {
            try {
                if(i<knotchFull.length) {
                    knotchKeys[i] = knotchFull[msgBody[4+i]];
                    knotchValues[i] = String.valueOf(msgBody[4+i]);
                }
            }
            catch(Exception exception){
                exception.printStackTrace();
                break;
            }
        }
    }

    public String[] getknotchEntries()
    {
        return knotchKeys;
    }

    public String[] getknotchValues()
    {
        return knotchValues;
    }
}
