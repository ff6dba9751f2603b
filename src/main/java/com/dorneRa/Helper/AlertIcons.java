/*
 * Maps a numeric alert code, together with a colour theme, a screen type and, for live alerts, a
 * category and sub category, to a map or alert drawable. It returns that drawable in a
 * ButtonTags.LiveAlertInfo along with the two localized verify button texts. A single static
 * method does all the work and keeps no state between calls; every resource is resolved through
 * the Context passed in. Codes that match no other case fall through to the radar icon.
 */
package com.dorneRa.Helper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.dorneRa.R;
import com.dorneRa.adapter.AlertHistoryAdapter;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.screens.ButtonTags;

public class AlertIcons {

    /**
     * colorthem is compared with 1 in most branches, where 1 picks the red variant and any other
     * value the yellow one, but the radar branch compares it with 0, where 0 is yellow and any
     * other value red. So a theme of 2 gives yellow camera icons but red radar icons. screenType
     * only matters for the laser and radar groups, and category and subAlertCategory only for code
     * 64. Example: alertcode 22 with colorthem 1 returns ic_map_speed_camera_red_white.
     */
    public static ButtonTags.LiveAlertInfo getAlertIcons(int alertcode, Context mContext, int colorthem, int screenType, int category, int subAlertCategory) {
        // Stays null when no inner branch matches and is passed on unchanged in the result.
        // Examples are code 64 with category 1 and subAlertCategory 3, or a laser or radar code
        // whose screenType equals none of the three AlertHistoryAdapter constants.
        Drawable alertIcons = null;

        // Both button texts are read before the switch, so they are the same for every alert code.
        String positivetext = mContext.getResources().getString(R.string.alert_verify);
        String negativetext = mContext.getResources().getString(R.string.alert_verify_negative);
        // other iRad detectors report this alert with code 76
        if (DetectorData.isiRadOther() && alertcode == 73) {
            // The remap happens before the switch, so 73 from such a detector is matched as case
            // 76. Both codes are in the laser group.
            alertcode = 76;
        }
        switch (alertcode) {
            // Red light group; colorthem 1 selects the red-white icon and any other theme selects
            // the yellow-white one.
            case 1:
            case 2:
            case 3:
            case 16:
            case 24:
                if (colorthem == 1) {
                    alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_red_light_red_white);
                } else {
                    alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_red_light_yellow_white);
                }
                break;
            // These seventeen codes share one caution area drawable, whatever the theme.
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
                alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_caution_area_yellow_white);
                break;
            // With colorthem 1 these codes get the red-blue average speed icon, while codes 31 and
            // 32 get red-white. Their yellow variant is the same drawable.
            case 10:
            case 11:
            case 13:
            case 28:
                if (colorthem == 1) {
                    alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_avg_speed_red_blue);
                } else {
                    alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_avg_speed_yellow_white);
                }
                break;
            // This icon does not depend on the theme.
            case 15: // REDLIGHT & SPEEDCAM
                alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_redandspeed_camera_red_white);
                break;
            case 22:
                if (colorthem == 1) {
                    alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_speed_camera_red_white);
                } else {
                    alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_speed_camera_yellow_white);
                }
                break;
            // This icon does not depend on the theme either.
            case 29:
            case 30:
                alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_air_petrol_red_white);
                break;
            case 31:
            case 32:
                if (colorthem == 1) {
                    alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_avg_speed_red_white);
                } else {
                    alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_avg_speed_yellow_white);
                }
                break;
            // For category 1, a subAlertCategory of 0 is treated the same as 1. Categories 3 and
            // 7, and any category not listed (for example 9), get ic_map_caution_area_yellow_blue.
            // Only categories 1 and 2 look at colorthem. Example: category 2, subAlertCategory 3,
            // colorthem 0 gives ic_map_mobile_camera_yellow_blue.
            case 64: // live alert, icon chosen by category and sub category
                if (category == 1) {
                    if (subAlertCategory == 1 || subAlertCategory == 0) {
                        if (colorthem == 1) {
                            alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_stationary_cop_red_blue_star);
                        } else {
                            alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_stationary_cop_yellow_white_star);
                        }
                    } else if (subAlertCategory == 2) {
                        if (colorthem == 1) {
                            alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_moving_cop_red_blue_star);
                        } else {
                            alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_moving_cop_yellow_white_star);
                        }
                    }
                } else if (category == 3) {
                    alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_caution_area_yellow_blue);
                } else if (category == 2) {
                    if (subAlertCategory == 1) {
                        if (colorthem == 1) {
                            alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_red_light_red_blue);
                        } else {
                            alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_red_light_yellow_blue);
                        }
                    } else if (subAlertCategory == 2) {
                        if (colorthem == 1) {
                            alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_speed_camera_red_blue);
                        } else {
                            alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_speed_camera_yellow_blue);
                        }
                    } else if (subAlertCategory == 3) {
                        if (colorthem == 1) {
                            alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_mobile_camera_red_blue);
                        } else {
                            alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_mobile_camera_yellow_blue);
                        }
                    }
                } else {
                    if (category == 5) {
                        alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_car_accident_yellow_blue);
                    } else if (category == 8) {
                        alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_detour_yellow_blue);
                    } else if (category == 6) {
                        alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_work_zone_yellow_blue);
                    } else if (category == 7) {
                        alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_caution_area_yellow_blue);
                    } else if (category == 4) {
                        alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_traffic_yellow_blue);
                    } else {
                        alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_caution_area_yellow_blue);
                    }
                }
                break;
            case 69:
            case 71:
            case 73:
            case 74:
            case 76:
            // For the laser group, screenType picks among the history list, alert screen and alert
            // map drawables, and colorthem picks red or yellow.
            case 81: // laser icon
                if (colorthem == 1) {
                    if (screenType == AlertHistoryAdapter.AlertHistorylist) {
                        alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_laser_red_white_star);
                    } else if (screenType == AlertHistoryAdapter.alerthistoryalertScreen) {
                        alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_alert_laser_red_white);
                    } else if (screenType == AlertHistoryAdapter.alerthistoryalertMap) {
                        alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_laser_red_blue_star);
                    }
                } else {
                    if (screenType == AlertHistoryAdapter.AlertHistorylist) {
                        alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_laser_yellow_white_star);
                    } else if (screenType == AlertHistoryAdapter.alerthistoryalertScreen) {
                        alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_alert_laser_yellow_white);
                    } else if (screenType == AlertHistoryAdapter.alerthistoryalertMap) {
                        alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_laser_yellow_blue_star);
                    }
                }
                break;
            // The explicit labels and default share one body, so listed codes and unlisted codes
            // alike, for example 200, get the radar icon.
            case -120:
            case -119:
            case -118:
            case -117:
            case 65:
            case 66:
            case 67:
            case 68:
            case 75:
            case 80:
            case 85:
            case 86:
            case 88:
            case 114:
            case 115:
            default: // radar icon
                // This is the only place where 0 rather than 1 selects the yellow variant.
                if (colorthem == 0) {
                    if (screenType == AlertHistoryAdapter.AlertHistorylist) {
                        alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_radar_yellow_white_star);
                    } else if (screenType == AlertHistoryAdapter.alerthistoryalertScreen) {
                        alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_alert_radar_yellow_white);
                    } else if (screenType == AlertHistoryAdapter.alerthistoryalertMap) {
                        alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_radar_yellow_blue_star);
                    }
                } else {
                    if (screenType == AlertHistoryAdapter.AlertHistorylist) {
                        alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_radar_red_white_star);
                    } else if (screenType == AlertHistoryAdapter.alerthistoryalertScreen) {
                        alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_alert_radar_red_white);
                    } else if (screenType == AlertHistoryAdapter.alerthistoryalertMap) {
                        alertIcons = AppCompatResources.getDrawable(mContext, R.drawable.ic_map_radar_red_blue_star);
                    }
                }
                break;
        }
        // Only the drawable and the two texts vary; the "NA" label and the values 66 and 0 are the
        // same for every call.
        return new ButtonTags.LiveAlertInfo<>("NA", alertIcons, positivetext, negativetext, 66, 0);
    }
}
