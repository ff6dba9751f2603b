/*
 * Turns app actions into Flurry analytics events: the helper methods build a string-to-string
 * HashMap and hand it to postFlurryAnayticService, which packs the event name, the map and a
 * timed-event flag into an Intent for AnalyticService; that service then calls postParams, which
 * logs to FlurryAgent. setActiveUserId and endEvent call FlurryAgent directly on the caller's
 * thread. getThreatTitleForFlurry separately maps numeric threat codes to localized titles from
 * the app's string resources.
 */
package com.dorneRa.Flurry;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.Logger;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryManager {

    final static String TAG = "FlurryManager";
    /**
     * Extra keys shared with AnalyticService, which ignores a request whose event name or
     * parameter map is missing.
     */
    public static final String FLURRY_EVENT = "FLURRY_EVENT";
    public static final String FLURRY_PARAMS = "FLURRY_PARAMS";
    public static final String FLURRY_LISTEN_END_EVENT = "FLURRY_LISTEN_END_EVENT";

    /**
     * With publishEvent true the event is logged as timed and stays open until endEvent is called
     * with the same type string; otherwise it is logged as a one-off event.
     */
    public static void postParams(String type, Map<String, String> val, boolean publishEvent) {
        Logger.i(TAG, String.format("Type is: %s , Params are %s ", type, val));
        if (publishEvent) {
            FlurryAgent.logEvent(type, val, true);
        } else {
            FlurryAgent.logEvent(type, val);
        }
    }


    /**
     * Posts two events per change: for example setting "Units", modes "Metric" and type "Display"
     * send event "Display" with {Setting: Units, Units: Metric}, then "Changed Any Setting" with
     * {Setting Type: Display}.
     */
    public static void Flurrychangesettings(final String setting, final String modes, String type) {
        Logger.d("FlurrySetting ", " Settings " + setting + " val " + modes + " type " + type);
        HashMap<String, String> params = new HashMap<>();
        params.put("Setting", setting);
        params.put(setting, modes);
        postFlurryAnayticService(CobraApplication.getAppContext(), type, params, false);

        // A new map is built so the second event carries only its own key, not the first event's
        // entries.
        params = new HashMap<>();
        params.put("Setting Type", type);
        postFlurryAnayticService(CobraApplication.getAppContext(), "Changed Any Setting", params, false);
    }

    /**
     * For example Settting "Zoom" and modes "On" give {MAPBUTTON: Zoom, Zoom: On}; if Settting is
     * "MAPBUTTON", the second put replaces the first entry.
     */
    public static void Flurrymapbuttonssettings(final String Settting, final String modes) {


        HashMap<String, String> params = new HashMap<>();
        params.put("MAPBUTTON", Settting);
        params.put(Settting, modes);
        postFlurryAnayticService(CobraApplication.getAppContext(), "MAPBUTTONS", params, false);
    }


    /**
     * The event is named by LongPressType and carries one entry keyed by LongPressSource.
     */
    public static void FlurryLongpress(String LongPressSource, String LongPressType, String val) {
        HashMap<String, String> params = new HashMap<>();
        params.put(LongPressSource, val);
        postFlurryAnayticService(CobraApplication.getAppContext(), LongPressType, params, false);
    }

    /**
     * The map travels as a Serializable extra and AnalyticService casts it back to HashMap. On
     * Android O and later startForegroundService is needed to start a service from the background,
     * and it obliges AnalyticService to call startForeground, which that service does under the
     * same version check.
     */
    public static void postFlurryAnayticService(Context context, String type, HashMap<String, String> params, boolean listenEndEvent) {
        Logger.d("FlurryEvent", "type " + type + " params " + params);
        Intent i = new Intent(context, AnalyticService.class);
        i.putExtra(FLURRY_EVENT, type);
        i.putExtra(FLURRY_PARAMS, params);
        i.putExtra(FLURRY_LISTEN_END_EVENT, listenEndEvent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }

    public static void postFlurryradardetectorconnected(String detectorname) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Detector Name", detectorname);
        postFlurryAnayticService(CobraApplication.getAppContext(), "Radar Detector Connected", params, false);
    }

    public static void postFlurryUIPreference(String viewtype, String screenmode) {
        Logger.d("User UI Preferences", " type User UI Preferences viewtype " + viewtype + " screenmode " + screenmode);
        HashMap<String, String> params = new HashMap<>();
        params.put("View Type", viewtype);
        params.put("Screen Mode", screenmode);
        postFlurryAnayticService(CobraApplication.getAppContext(), "User UI Preferences", params, false);
    }

    /**
     * Uses the submitted email from the persistent store as Flurry's user id; unlike the event
     * methods, it calls FlurryAgent directly on the caller's thread.
     */
    public static void setActiveUserId() {
        FlurryAgent.setUserId(PersistentStoreHelper.getSubmittedEmail());
        Logger.e(TAG, "setActiveUserId: " + PersistentStoreHelper.getSubmittedEmail());

    }

    /**
     * Ends a timed event opened through postParams with publishEvent true; the name must match
     * that event's type.
     */
    public static void endEvent(String event) {
        FlurryAgent.endTimedEvent(event);
    }


    /**
     * Maps a threat type, refined by the qualifiers for types 64 and 66 to 68, to a title string;
     * unlisted types and unmatched qualifier combinations return the empty string. For example
     * type 22 gives the speed camera string whatever the qualifiers.
     */
    public static String getThreatTitleForFlurry(int m_ThreatType, int m_ThreatQualifier1, int m_ThreatQualifier2) {
        Context cx = CobraApplication.getAppContext();
        String title = "";
        switch (m_ThreatType) {
            case 1:
            case 2:
            case 3:
            case 16:
            case 24:
                title = cx.getString(R.string.red_light_camera);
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
                title = cx.getString(R.string.Caution_Area);
                break;

            case 10:
            case 11:
            case 13:
            case 28:
                title = cx.getString(R.string.speed_trap);
                break;

            case 15:
                title = cx.getString(R.string.speed_and_red_light_camera);
                break;

            case 22:
                title = cx.getString(R.string.speed_camera);
                break;

            case 29:
            case 30:
                title = cx.getString(R.string.air_petrol_settings);
                break;

            case 31:
            case 32:
                title = cx.getString(R.string.avg_speed_zone_settings);
                break;

            case 66:
            case 67:
            case 68:
                // This title remains only when qualifier 1 is outside 0 to 8, since each inner
                // case overwrites it; for example qualifier 1 of 2 gives the ka_alert string plus
                // " Band", and only case 4, laser, omits the suffix.
                title = cx.getString(R.string.live_alerts);

                // Qualifier 1 carries the detected band
                switch (m_ThreatQualifier1) {
                    case 0:
                        title = cx.getString(R.string.x_alert) + " Band";
                        break;
                    case 1:
                        title = cx.getString(R.string.k_alert) + " Band";
                        break;
                    case 2:
                        title = cx.getString(R.string.ka_alert) + " Band";
                        break;
                    case 3:
                        title = cx.getString(R.string.ku_alert) + " Band";
                        break;
                    case 4:
                        title = cx.getString(R.string.laser_alert);
                        break;
                    case 5:
                        title = cx.getString(R.string.pop_alert) + " Band";
                        break;
                    case 6:
                        title = cx.getString(R.string.vg2_alert) + " Band";
                        break;
                    case 7:
                        title = cx.getString(R.string.robot_alert) + " Band";
                        break;
                    case 8:
                        title = cx.getString(R.string.strelka_alert) + " Band";
                        break;
                }

                break;
            case 69:
                title = cx.getString(R.string.laser_alert);
                break;
            // Qualifier 1 picks the category and qualifier 2 refines it; for example qualifiers 2
            // and 3 give the mobile camera string, while qualifiers 1 and 5 match no branch and
            // leave the title empty.
            case 64:
                if (m_ThreatQualifier1 == 1) {
                    if (m_ThreatQualifier2 == 1 || m_ThreatQualifier2 == 0)
                        title = cx.getString(R.string.stationary_cop);
                    else if (m_ThreatQualifier2 == 2)
                        title = cx.getString(R.string.moving_cop);
                } else if (m_ThreatQualifier1 == 3) {
                    title = cx.getString(R.string.Caution_Area);
                } else if (m_ThreatQualifier1 == 2) {
                    if (m_ThreatQualifier2 == 1) {
                        title = cx.getString(R.string.Red_Light_Camera);
                    } else if (m_ThreatQualifier2 == 2) {
                        title = cx.getString(R.string.Speed_Camera);
                    } else if (m_ThreatQualifier2 == 3) {
                        title = cx.getString(R.string.mobile_camera);
                    }
                } else if (m_ThreatQualifier1 == 5) {
                    title = cx.getString(R.string.Accident);
                } else if (m_ThreatQualifier1 == 8) {
                    title = cx.getString(R.string.Detour);
                } else if (m_ThreatQualifier1 == 6) {
                    title = cx.getString(R.string.Work_Zone);
                } else if (m_ThreatQualifier1 == 7) {
                    title = cx.getString(R.string.Road_Hazard);
                } else if (m_ThreatQualifier1 == 4) {
                    title = cx.getString(R.string.Traffic_jam);
                }
                break;
        }

        return title;
    }


}
