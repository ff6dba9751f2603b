/*
 * Decides whether a threat of a given type should be reported, using the user's on/off switches in
 * the app's default SharedPreferences. The one static method switches on the threat type, and for
 * types 0x40 and 0x42 to 0x44 it switches again on the qualifiers of the given ThreatObject. Each
 * preference read defaults to true, so a switch the user never stored counts as on. A type or
 * qualifier with no matching case falls through to the final return of false.
 */
package com.dorneRa.ThreatManager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;

public class ThreatValidation {
    /**
     * positionCurrent is read only for types 0x40 and 0x42 to 0x44. Other types never use it, so
     * for them the result depends on nThreatType and the preferences alone.
     */
    public static boolean isThreatSettingOn(int nThreatType,ThreatObject positionCurrent) {
        // Never set to true. It is returned only when no branch returned true, so reaching the end
        // of the method always gives false.
        boolean m_bIsThreatSettingOn = false;

        // Built from the application context on every call, so each check reads the current stored
        // switches rather than a cached copy.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());

        switch (nThreatType) {
            // Photo enforcement
            case 0x01:
            case 0x02:
            case 0x03:
            case 0x10:
            case 0x18:
                PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.PHOTO_ENFORCEMENT_SETTING.name());
                    // The default of true means that on a fresh install, with no key stored, photo
                    // enforcement types such as 0x01 or 0x18 report as enabled.
                    if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_red_light_cameras),true ) == true) {
                        return true;
                    }
                break;
            // Caution areas
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x07:
            case 0x08:
            case 0x09:
            case 0x0C:
            case 0x0E:
            case 0x11:
            case 0x12:
            case 0x13:
            case 0x14:
            case 0x15:
            case 0x17:
            case 0x19:
            case 0x1A:
            case 0x1B:
                PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAUTION_AREAS_SETTING.name());
                // All caution area types share one switch, key_other_enabled. That same switch
                // also gates user alerts 0x41 and 0x50 further down, so turning it off hides both
                // groups.
                if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_other_enabled),true ) == true) {
                    return true;
                }
                break;
            // Speed traps
            case 0x0A:
            case 0x0B:
            case 0x0D:
            case 0x1C:
                PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_TRAP_SETTING.name());
                if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_speedtrap_enabled),true ) == true) {
                    return true;
                }
                break;
            // Speed or red light cameras
            case 0x0F:
                if( PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_CAMERA_SETTING.name())!=0x6F){
                    PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.PHOTO_ENFORCEMENT_SETTING.name());
                }

                // Type 0x0F is shown if either the speed camera switch or the red light switch is
                // on. It is hidden only when both are stored as false.
                if((prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_speed_cameras),true ) == true)||
                        (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_red_light_cameras),true ) == true)){
                    return true;
                }
                break;

            // For this type the threat type alone is not enough. Qualifier 1 picks the category
            // and qualifier 2 picks the source within it.
            case 0x40:		// Threat Indication
                int nThreatTpe=positionCurrent.m_ThreatQualifier1;
                int nThreatSource = positionCurrent.m_ThreatQualifier2;
                // Example: qualifier 1 = 2 and qualifier 2 = 3 reaches the mobile camera switch.
                // Qualifier 1 = 1 with qualifier 2 = 5 matches no inner case, breaks out and ends
                // with false.
                switch (nThreatTpe)
                {
                    case 1:		// Cop reports
                        // Sources 0x00 and 0x01 share the stationary switch, and 0x02 uses the
                        // moving switch. Any other source value gives false.
                        switch( nThreatSource )
                        {
                            case 0x00:
                            case 0x01:
                                if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_cop_stationary),true ) == true) {
                                    return true;
                                }
                                break;
                            case 0x02:
                                if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_cop_moving),true ) == true) {
                                    return true;
                                }
                                break;
                        }
                        break;
                    case 2:		// Cameras
                        // Only sources 1 to 3 are checked. A camera report with source 0 or 4
                        // matches nothing and ends with false.
                        switch( nThreatSource )
                        {
                             case 0x1:	   // Red light
                                if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_red_light_cameras),true ) == true) {
                                    return true;
                                }
                                break;
                             case 0x2:	   // Speed
                                if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_speed_cameras),true ) == true) {
                                    return true;
                                }
                                break;
                             case 0x3:	   // Mobile
                                if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_mobile_cameras),true ) == true) {
                                    return true;
                                }
                                break;
                        }
                        break;
                    case 5:		//Accident
                        if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_accidents), true) == true) {
                            return true;
                        }
                        break;

                    case 8:		//Detours
                        if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_detours), true) == true) {
                            return true;
                        }
                        break;

                    case 6:		//Work zones
                        if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_work_zones), true) == true) {
                            return true;
                        }
                        break;

                    case 7:		//Road hazard
                        if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_road_hazards), true) == true) {
                            return true;
                        }
                        break;

                    case 4://Traffic jams
                        if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_traffic_jams), true) == true) {
                            return true;
                        }
                        break;

                    // Unlike an unmatched inner source, an unlisted category returns true without
                    // reading any preference. For example, qualifier 1 = 3 or 0 is always shown.
                    default:	// Any other qualifier is always shown
                        return true;
                }
                break;


            // A lone speed camera type depends only on the speed camera switch. Type 0x0F above
            // also accepts the red light switch.
            case 0x16	:	// Speed cameras
                {
                    PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.SPEED_CAMERA_SETTING.name());
                    if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_speed_cameras),true ) == true) {
                        return true;
                    }
                }
                break;

            // Both average speed zone types share one switch.
            case 0x1f:		// Average speed zones
            case 0X20:
                {
                    PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.AVERAGE_SPEED_ZONE_SETTINGS.name());
                    if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_average_speed_zones),true ) == true) {
                        return true;
                    }
                }
                break;

            // Both air patrol types share one switch.
            case 0x1D:		// Air Patrol
            case 0x1E:
                {
                    PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.AIR_PETROL_SETTING.name());
                    if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_air_patrol_zones),true ) == true) {
                        return true;
                    }
                }
                break;

            case 0x42:		// Live Alert
            case 0x43:
            case 0x44:
                // Qualifier 1 picks the radar band. Values 2 and 3 share the Ka switch, and 4 and
                // 69 share the laser switch. Values 8 to 11 are always shown without a check,
                // while any other value, for example 5, breaks out and gives false.
                switch (positionCurrent.m_ThreatQualifier1)
                {
                    case 0:		// X Band
                        if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_x),true ) == true) {
                            return true;
                        }
                        break;
                    case 1:		// K Band
                        if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_k),true ) == true) {
                            return true;
                        }
                        break;
                    case 2:		// Ka Band
                    case 3:
                        if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_ka),true ) == true) {
                            return true;
                        }
                        break;
                    case 4:		// LASER Band
                    case 69:		// LASER Band
                        if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_laser),true ) == true) {
                            return true;
                        }
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        return true;
                }
                break;
            // Type 0x45 uses the same laser switch as the live alert laser qualifiers but does not
            // read any qualifier.
            case 0x45		:	// LASER Band
                if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_laser),true ) == true) {
                    return true;
                }
                break;

            // User alert types 0x41 and 0x50 are controlled by key_other_enabled, the same switch
            // as caution areas.
            case 0x41:		// User alert
            case 0x50:
                PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.USER_LOCATION_SETTING.name());
                if (prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_other_enabled),true ) == true) {
                    return true;
                }
                break;

            // Any type not listed, for example 0x30 or 999, reads no preference and ends with
            // false.
            default:
                break;
        }

        return m_bIsThreatSettingOn;

    }
}
