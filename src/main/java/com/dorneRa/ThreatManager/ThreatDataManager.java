/*
 * Maps a numeric event type, plus category and qualifier for some types, to a display title read
 * from the application's string resources. Several event types share one title through grouped
 * switch cases. Type 64 branches on category and then on qualifier, while types 66 to 68 branch on
 * category alone. Any combination that matches nothing yields an empty string, so callers must
 * treat "" as having no title.
 */
package com.dorneRa.ThreatManager;

import android.content.Context;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;

/**
 * This class is responsible to build threat Title.
 */

public class ThreatDataManager {

    /**
     * Strings are resolved through CobraApplication.getAppContext(), so callers need not pass a
     * Context, and each lookup follows the resources' current configuration.
     */
    public static String getThreatTitle(int eventType, int category, int qualifier) {
        Context context = CobraApplication.getAppContext();
        // Starts empty so that unmatched event types fall through the default case and return "".
        String result = "";
        switch (eventType) {
            case 1:
            case 2:
            case 3:
            case 16:
            case 24:
                result = context.getString(R.string.red_light_camera);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 14:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 25:
            case 26:
            case 27:
                // The largest group: seventeen event types all show the same caution area title.
                result = context.getString(R.string.Caution_Area);
                break;
            case 10:
            case 11:
            case 13:
            case 28:
                result = context.getString(R.string.speed_trap);
                break;
            case 15:
                result = context.getString(R.string.speed_and_red_light_camera);
                break;
            case 22:
                result = context.getString(R.string.speed_camera);
                break;
            case 29:
            case 30:
                result = context.getString(R.string.air_petrol_settings);
                break;
            case 31:
            case 32:
                result = context.getString(R.string.avg_speed_zone_settings);
                break;
            case 64:
                // user reported events: category selects the kind, qualifier the subtype
                if (category == 1) {
                    // Qualifier 0 is treated the same as 1 (stationary), and any qualifier other
                    // than 0, 1 or 2 leaves the title empty.
                    if (qualifier == 1 || qualifier == 0) {
                        result = context.getString(R.string.stationary_cop);
                    } else if (qualifier == 2) {
                        result = context.getString(R.string.moving_cop);
                    }
                } else if (category == 3) {
                    result = context.getString(R.string.Caution_Area);
                } else if (category == 2) {
                    // A qualifier outside 1 to 3 leaves the title empty even though the category
                    // matched.
                    if (qualifier == 1) {
                        result = context.getString(R.string.Red_Light_Camera);
                    } else if (qualifier == 2) {
                        result = context.getString(R.string.Speed_Camera);
                    } else if (qualifier == 3) {
                        result = context.getString(R.string.mobile_camera);
                    }
                } else if (category == 5) {
                    result = context.getString(R.string.Accident);
                } else if (category == 8) {
                    result = context.getString(R.string.Detour);
                } else if (category == 6) {
                    result = context.getString(R.string.Work_Zone);
                } else if (category == 7) {
                    result = context.getString(R.string.Road_Hazard);
                } else if (category == 4) {
                    result = context.getString(R.string.Traffic_jam);
                }
                break;
            case 66:
            case 67:
            case 68:
                // Set first as a fallback, so a category above 0x08 still gets the generic live
                // alerts title instead of an empty one.
                result = context.getString(R.string.live_alerts);
                if (category == 0x00) {
                    result = context.getString(R.string.x_alert)+" Band";
                } else if (category == 0x01) {
                    result = context.getString(R.string.k_alert)+" Band";
                } else if (category == 0x02) {
                    result = context.getString(R.string.ka_alert)+" Band";
                } else if (category == 0x03) {
                    result = context.getString(R.string.ku_alert)+" Band";
                } else if (category == 0x04) {
                    // Laser is the only category here without the " Band" suffix, matching the
                    // title used for event type 69.
                    result = context.getString(R.string.laser_alert);
                } else if (category == 0x05) {
                    result = context.getString(R.string.pop_alert)+" Band";
                } else if (category == 0x06) {
                    result = context.getString(R.string.vg2_alert)+" Band";
                } else if (category == 0x07) {
                    result = context.getString(R.string.robot_alert)+" Band";
                } else if (category == 0x08) {
                    result = context.getString(R.string.strelka_alert)+" Band";
                }
                break;
            case 69:
                result = context.getString(R.string.laser_alert);
                break;
            default:
                break;
        }
        return result;
    }

}
