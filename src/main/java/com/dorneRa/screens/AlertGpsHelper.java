/*
 * Turns numeric alert codes into a display title and drawable id, and writes the distance to a
 * threat into a TextView. getGpsAlertData maps threat slot numbers, while getUserAlertData maps
 * user-reported alerts by group, fix type, type code and colour mode. Both return a
 * ButtonTags.GpsAlertInfo pair and fall back to the title "NA" when nothing matches. The two
 * update methods read the distance from CobraLocationManager or from an Intent extra, choose
 * metres or feet from the stored speed unit, and pass it to updateDistanceUI. That method shows
 * either the distance or the "now" text once the threat is inside a fixed threshold.
 */
package com.dorneRa.screens;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

public class AlertGpsHelper {

    /**
     * Slot numbers are grouped by shared title, and groups that set no icon keep the red-light
     * default. Any unlisted slot, such as 0 or 33, yields "NA" with the red-light icon rather than
     * an exception.
     */
    public static ButtonTags.GpsAlertInfo<String, Integer> getGpsAlertData(int p_threat_slot, Context context) {
        String titleString;
        int iconid =R.drawable.ic_alert_red_light_red_white;

        switch (p_threat_slot) {
            case 1:
            case 2:
            case 3:
            case 16:
            case 24:
                titleString = context.getString(R.string.Red_Light_Camera);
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
                titleString = context.getString(R.string.caution_area);
                iconid = R.drawable.ic_alert_stationary_cop_red_white_star;
                break;

            case 10:
            case 11:
            case 13:
            case 28:
                titleString = context.getString(R.string.speed_trap);
                break;

            case 15:
                titleString = context.getString(R.string.speed_and_red_light_camera);
                iconid = R.drawable.ic_alert_redandspeed_camera_red_white;
                break;

            case 22:
                titleString = context.getString(R.string.speed_camera);
                iconid = R.drawable.ic_alert_speed_camera_red_white;
                break;

            case 29:
            case 30:
                titleString = context.getString(R.string.air_patrols);
                iconid = R.drawable.ic_alert_air_petrol_red_white;
                break;

            case 31:
            case 32:
                titleString = context.getString(R.string.avg_speed_zone_settings);
                iconid = R.drawable.ic_map_marker_avg_speed_zone_red;
                break;

            default:
                titleString = "NA";
        }
        // An unmatched slot is only reported by printing "NA" to standard output; the pair is
        // still returned.
        if(titleString.equals("NA"))
            System.out.print("NA");

        return new ButtonTags.GpsAlertInfo<String, Integer>(titleString,iconid);
    }

    /**
     * Only group 64 is mapped; any other group gets "NA" with the default red-light icon. Fix type
     * picks the category, and for fix types 1 and 2 the type code picks the item. A colormode of 1
     * selects red icons and any other value yellow ones, while fix types 3 to 8 ignore both type
     * code and colour mode. Example: group 64, fix type 1, type code 2, colormode 0 gives the
     * moving-cop title with the yellow moving-cop icon.
     */
    public static ButtonTags.GpsAlertInfo<String, Integer> getUserAlertData(int p_group_id, Context context, int p_fix_type, int p_type_code, int colormode) {

        String titleString;
        int iconid =R.drawable.ic_alert_red_light_red_white;

        if(p_group_id == 64){
            if(p_fix_type == 1){
                if(p_type_code==1 ||p_type_code==0) {
                    titleString = context.getString(R.string.stationary_cop);

                    if (colormode == 1)
                        iconid = R.drawable.ic_alert_stationary_cop_red_white_star;
                    else
                        iconid = R.drawable.ic_alert_stationary_cop_yellow_white;

                }
                else if(p_type_code==2){
                    titleString = context.getString(R.string.moving_cop);

                    if(colormode==1)
                        iconid =R.drawable.ic_alert_moving_cop_red_white_star;
                    else
                        iconid=R.drawable.ic_alert_moving_cop_yellow_white_star;
                }
                else{
                    titleString ="NA";
                }
            }
            else if (p_fix_type == 3) {
                titleString = context.getString(R.string.Caution_Area);
                iconid = R.drawable.ic_alert_caution_area_yellow_white;
            }
            else if (p_fix_type == 2) {
                if (p_type_code == 1) {
                    titleString = context.getString(R.string.Red_Light_Camera);
                    // With colormode 1 the red-light default from the top is kept, so only the
                    // yellow case assigns an icon.
                    if(colormode!=1)
                        iconid =R.drawable.ic_alert_red_light_yellow_white;

                }

                else if (p_type_code == 2) {
                    titleString = context.getString(R.string.speed_camera);
                    if(colormode==1)
                        iconid = R.drawable.ic_alert_speed_camera_red_white;
                    else
                        iconid = R.drawable.ic_alert_speed_camera_yellow_white;
                }

                else if (p_type_code == 3) {
                    titleString = context.getString(R.string.mobile_camera);
                    if(colormode==1)
                        iconid =R.drawable.ic_alert_mobile_camera_red;
                    else
                        iconid =R.drawable.ic_alert_mobile_camera_yellow;


                }
                else {
                    titleString = "NA";
                }
            }

            else if(p_fix_type == 5){
                titleString = context.getString(R.string.Accident);
                iconid=R.drawable.ic_alert_car_accident_yellow_white;
            }

            else if(p_fix_type == 8){
                titleString = context.getString(R.string.Detour);
                iconid = R.drawable.ic_alert_detour_yellow_white;
            }

            else if(p_fix_type == 6){
                titleString = context.getString(R.string.Work_Zone);
                iconid = R.drawable.ic_alert_work_zone_yellow_white;
            }

            else if(p_fix_type == 7){
                // Road hazard reuses the caution-area icon.
                titleString = context.getString(R.string.Road_Hazard);
                iconid = R.drawable.ic_alert_caution_area_yellow_white;
            }

            else if(p_fix_type == 4){
                titleString = context.getString(R.string.Traffic_jam);
                iconid = R.drawable.ic_alert_traffic_yellow_white;
            }
            else{
                titleString = "NA";
            }

        }
        else{
            titleString = "NA";
        }

        return new ButtonTags.GpsAlertInfo<>(titleString,iconid);
    }

    /**
     * The unit flag is passed to the location manager so the distance comes back in the matching
     * unit before formatting.
     */
    public static void updateSpeedAndDistance(Context context,TextView p_distance) {
        // True (metric) whenever the stored unit differs from the mph string, ignoring case, so
        // any other value selects metres.
        Boolean speedUnits = !PersistentStoreHelper.getSpeedUnits().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.mph));

        int dis = CobraLocationManager.getInstance().getLBADistanceToThreat(speedUnits);

        updateDistanceUI(speedUnits,context,p_distance,dis);

        Logger.d("updateSpeedAndDistance","dist_"+dis);
    }

    public static void updateDistance(Intent intent, Context context, TextView txtdistance) {
        // The distance is an int extra keyed by the LBA_THREAT_DIST constant's name; units follow
        // the same rule as updateSpeedAndDistance.
        int dist = intent.getExtras().getInt(ConstantCodes.AlertParameters.LBA_THREAT_DIST.name());

        Boolean speedUnits = !PersistentStoreHelper.getSpeedUnits().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.mph));

        updateDistanceUI(speedUnits,context,txtdistance,dist);

        Logger.d("updateDistance","dist_"+dist);
    }

    /**
     * Any exception while formatting is caught and dropped, leaving the TextView's previous text
     * in place.
     */
    static void updateDistanceUI(boolean speedUnits, Context context, TextView p_distance, int distanceFt)
    {

        try {
            String UnitText;

            if (speedUnits) {//kmph, mtr
                UnitText = context.getString(R.string.m);
            } else {//feet
                UnitText = context.getString(R.string.feet);
                // In feet mode the value is tripled before both the threshold check and display,
                // e.g. 40 becomes 120.
                distanceFt = distanceFt*3;
            }


            // Example in feet mode: 120 is above the threshold of 100 and is shown as a distance,
            // while 30, tripled to 90, shows the "now" text instead.
            if (distanceFt > getNowSpeedCriteria(speedUnits)) {
                if(speedUnits){
                    // In metres the number and unit are joined and styled as one bold span.
                    p_distance.setText(AlertHelper.distancemeter(context,distanceFt + UnitText));
                }else{
                    // In feet the unit is styled separately so it gets its own colour from
                    // distanceunit.
                    p_distance.setText(TextUtils.concat(AlertHelper.distance(context,distanceFt), AlertHelper.distanceunit(context,UnitText)));
                }
            } else {
                p_distance.setText(AlertHelper.nowspannable(context,context.getString(R.string.now)));
            }
        }catch (Exception e){

        }

    }

    /**
     * The threshold starts at 100 and, in metric mode, is scaled by FEET_TO_METERS.
     */
    private static int getNowSpeedCriteria(boolean iskmph) {
        int criteria = 100;

        double factor = 1.0;
        if(iskmph) factor = ConstantCodes.FEET_TO_METERS;

        // Compound assignment multiplies as a double and narrows back to int, dropping any
        // fraction rather than rounding.
        criteria *= factor;

        return criteria;
    }
}
