package com.dorneRa.map;

import android.app.Activity;
import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONObject;

public class MapViewActivity extends Activity
        implements SlideMenuInterface.OnSlideMenuItemClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.CancelableCallback, OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener {


    public CobraApplication mainApp = ((CobraApplication) CobraApplication.getAppContext());

    private BitmapDescriptor m_RLCameraDrawable;
    private BitmapDescriptor m_Livealert_dot;

    /**
     * This field is static and shared across instances. It is read here without a null check, so
     * calling this method before the map is ready ends in the catch below.
     */
    public static GoogleMap map = null;

    private BitmapDescriptor m_RadarDrawable;
    private BitmapDescriptor m_LaserDrawable;
    private BitmapDescriptor m_LaserDrawableYellow;
    private BitmapDescriptor m_SpeedTrapDrawable;
    private BitmapDescriptor m_CautionAreaDrawable;
    private BitmapDescriptor m_UserReportedStationaryCopDrawable;
    private BitmapDescriptor m_UserReportedMovingCopDrawable;
    private BitmapDescriptor m_UserReportedRedLightDrawable;
    private BitmapDescriptor m_UserReportedDetourDrawable;
    private BitmapDescriptor m_UserReportedWorkZoneDrawable;
    private BitmapDescriptor m_UserReportedCarAccidentDrawable;
    private BitmapDescriptor m_UserReportedTrafficDrawable;
    private BitmapDescriptor m_UserReportedSpeedCameraDrawable;
    private BitmapDescriptor m_UserReportedCautionAreaDrawable;


    private BitmapDescriptor m_SpeedCameraDrawable;
    private BitmapDescriptor m_AirPetrolDrawable;
    private BitmapDescriptor m_AvgSpeedZoneDrawable;

    private BitmapDescriptor m_AvgSpeedZoneDrawableYellow;
    private BitmapDescriptor m_SpeedTrapDrawableYellow;
    private BitmapDescriptor m_SpeedCameraDrawableYellow;

    private BitmapDescriptor m_UserReportedSpeedCameraDrawableYellow;
    private BitmapDescriptor m_StationaryCopDrawableYellow;
    private BitmapDescriptor m_RLCameraDrawableYellow;
    private BitmapDescriptor m_UserReportedRedLightDrawableYellow;
    private BitmapDescriptor m_RadarDrawableYellow;
    private BitmapDescriptor m_MovingCopDrawableYellow;


    private BitmapDescriptor m_RedAndSpeedCameraDrawable;
    private BitmapDescriptor m_UserReportedMobileCameraDrawable;
    private BitmapDescriptor m_RedAndSpeedCameraDrawableYellow;
    private BitmapDescriptor m_UserReportedMobileCameraDrawableYellow;



private void addLBAToMap(ThreatObject object) {
    float anchorV = 1.0f;
    try{

        String infoWdwTitle = null;
        // This flag is one-shot: it is cleared before the toast is shown, so the next threat added
        // does not repeat the toast.
        if(ConstantCodes.MUTE_LONG_PRESSED_TOAST_DISPLAY == true) {
            Logger.eS("MuteReported", "addLBAToMap");
            ConstantCodes.MUTE_LONG_PRESSED_TOAST_DISPLAY = false;
            toastAlertAction(0, getString(R.string.toast_reported));
        }

        // Every type that the switch does not handle falls back to this icon, including the
        // default branch and case 64 qualifier combinations with no matching branch.
        BitmapDescriptor lba_markerImage = m_RLCameraDrawable; // default marker image
        LatLng pos = new LatLng(object.m_ThreatVector.startLatitude, object.m_ThreatVector.startLongitude);

        Logger.d("ADD_LBA",object.m_ThreatType+"---pos:"+pos);

        Logger.d("C1_TAG",object.m_c1+"");
        // A c1 value of 1 picks the standard icon. Any other value, including 0, picks the yellow
        // variant.
        int oc1 = object.m_c1;

        switch (object.m_ThreatType) {
            case 1:
            case 2:
            case 3:
            case 16:
            case 24:
            {
                lba_markerImage= oc1 == 1 ? m_RLCameraDrawable: m_RLCameraDrawableYellow;
                infoWdwTitle = mainApp.getString(R.string.gps_alert_red_light_camera);

                Logger.d("ADD_LBA","case : THREAT_CAMERA_GATSO1---infoWdwTitle:"+infoWdwTitle);
            } break;
            case 15: {
                lba_markerImage = oc1 == 1 ? m_RedAndSpeedCameraDrawable : m_RedAndSpeedCameraDrawableYellow;
                infoWdwTitle = mainApp.getString(R.string.speed_and_red_light_camera);
            } break;
            case 22:{
               lba_markerImage =oc1 == 1 ? m_SpeedCameraDrawable :  m_SpeedCameraDrawableYellow;
                infoWdwTitle = mainApp.getString(R.string.gps_alert_speed_camera);
                Logger.d("ADD_LBA","case : THREAT_CAMERA_SPEED_AND_RED_LIGHT15-THREAT_CAMERA_SPEED:22---infoWdwTitle:"+infoWdwTitle);
            } break;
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
            {
                lba_markerImage = m_CautionAreaDrawable;
                infoWdwTitle = mainApp.getString(R.string.gps_alert_caution_area);
                Logger.d("ADD_LBA","case : THREAT_CAUTION_AREA27---infoWdwTitle:"+infoWdwTitle);
            } break;
            case 29:
            case 30:
            {
                lba_markerImage = m_AirPetrolDrawable;
                infoWdwTitle = mainApp.getString(R.string.gps_alert_air_petrol);
                Logger.d("ADD_LBA","case : THREAT_AIRCRAFT_START29---infoWdwTitle:"+infoWdwTitle);
            } break;
            case 31:
            case 32:
            {
                lba_markerImage = oc1 == 1 ? m_AvgSpeedZoneDrawable : m_AvgSpeedZoneDrawableYellow;
                infoWdwTitle = mainApp.getString(R.string.gps_alert_avg_speed_zone);
                Logger.d("ADD_LBA","case : THREAT_AVG_SPEED_ZONE_END32---infoWdwTitle:"+infoWdwTitle);
            } break;

            case 10:
            case 11:
            case 13:
            case 28:
            {
                // No title is set for this group, so infoWdwTitle stays null and any automation
                // title is null.
                lba_markerImage =  oc1 == 1 ?m_SpeedTrapDrawable: m_SpeedTrapDrawableYellow;
                Logger.d("ADD_LBA","case : THREAT_SPEED_TRAP28---infoWdwTitle:"+null);
            } break;

            case 64:
            {
                // user reported threats, told apart by their qualifiers
                if(object.m_ThreatQualifier1 == 1){
                    // A qualifier2 of 0 is treated the same as 1 here.
                    if(object.m_ThreatQualifier2 == 1 || object.m_ThreatQualifier2 == 0) {

                        lba_markerImage = oc1 == 1 ? m_UserReportedStationaryCopDrawable :m_StationaryCopDrawableYellow;
                        infoWdwTitle = mainApp.getString(R.string.gps_alert_stationary_cop);
                    }
                    else if(object.m_ThreatQualifier2 == 2){

                        lba_markerImage = oc1 == 1 ? m_UserReportedMovingCopDrawable :m_MovingCopDrawableYellow;
                        infoWdwTitle = mainApp.getString(R.string.gps_alert_moving_cop);
                    }
                }

                else if(object.m_ThreatQualifier1 == 3) {
                    lba_markerImage = m_UserReportedCautionAreaDrawable;
                    infoWdwTitle = mainApp.getString(R.string.gps_alert_caution_area);
                }
                else if(object.m_ThreatQualifier1 == 2) {

                    if(object.m_ThreatQualifier2 == 1) {

                        lba_markerImage = oc1 == 1 ? m_UserReportedRedLightDrawable : m_UserReportedRedLightDrawableYellow;
                        infoWdwTitle = mainApp.getString(R.string.gps_alert_red_light_camera);
                    }
                    else if(object.m_ThreatQualifier2 == 2) {

                        lba_markerImage = oc1 == 1 ? m_UserReportedSpeedCameraDrawable : m_UserReportedSpeedCameraDrawableYellow;
                        infoWdwTitle = mainApp.getString(R.string.gps_alert_speed_camera);

                    }
                    else if(object.m_ThreatQualifier2 == 3) {

                        lba_markerImage = oc1 == 1 ? m_UserReportedMobileCameraDrawable : m_UserReportedMobileCameraDrawableYellow;
                        infoWdwTitle = mainApp.getString(R.string.gps_alert_mobile_camera);
                    }
                }
                else if(object.m_ThreatQualifier1 == 5) {
                    lba_markerImage = m_UserReportedCarAccidentDrawable;
                    infoWdwTitle = mainApp.getString(R.string.gps_alert_accident);
                }
                else if(object.m_ThreatQualifier1 == 8) {
                    lba_markerImage = m_UserReportedDetourDrawable;
                    infoWdwTitle = mainApp.getString(R.string.gps_alert_detour);
                }
                else if(object.m_ThreatQualifier1 == 6) {
                    lba_markerImage = m_UserReportedWorkZoneDrawable;
                    infoWdwTitle = mainApp.getString(R.string.gps_alert_work_zone);
                }
                else if(object.m_ThreatQualifier1 == 7) {
                    lba_markerImage = m_UserReportedCautionAreaDrawable;
                    infoWdwTitle = mainApp.getString(R.string.gps_alert_road_hazard);
                }
                else if(object.m_ThreatQualifier1 == 4)
                {
                    lba_markerImage = m_UserReportedTrafficDrawable;
                    infoWdwTitle = mainApp.getString(R.string.gps_alert_traffic_jam);
                }
                else {
                    lba_markerImage = m_UserReportedCautionAreaDrawable;
                    infoWdwTitle = mainApp.getString(R.string.User_Reported).toUpperCase();
                }
                Logger.d("ADD_LBA","case : THREAT_MANUAL64"+"m_ThreatQualifier1"+object.m_ThreatQualifier1+"m_ThreatQualifier2"+object.m_ThreatQualifier2+"---infoWdwTitle:"+infoWdwTitle);
            } break;
            case 66:
            case 67:
            case 68: {
                // addSpeedTrapToMap runs before the chainIcon result is checked, so it still runs
                // even when that result (2) means no marker is placed here.
                int temp = chainIcon(object);
                addSpeedTrapToMap(object);
                // 2: no marker of its own
                if(temp == 2) {
                    return;
                }
                // 6: dot icon, anchored at its centre
                if(temp == 6) {
                    anchorV = 0.5f;
                    lba_markerImage = m_Livealert_dot;
                }
                // 5: red icon, 7: yellow icon
                if(temp == 5) {
                    lba_markerImage = m_RadarDrawable;
                }
                if(temp == 7) {
                    lba_markerImage = m_RadarDrawableYellow;
                }

                // When qualifier1 is 4, the chainIcon result is applied again with the laser
                // icons, so the laser icon replaces any radar icon chosen above.
                if (object.m_ThreatQualifier1 == 4) {
                    temp = chainIcon(object);
                    addSpeedTrapToMap(object);
                    if(temp == 2) {
                        return;
                    }
                    if(temp == 6) {
                        anchorV = 0.5f;
                        lba_markerImage = m_Livealert_dot;
                    }
                    if(temp == 5) {
                        lba_markerImage = m_LaserDrawable;
                    }
                    if(temp == 7) {
                        lba_markerImage = m_LaserDrawableYellow;
                    }
                }


            } break;
            // This case uses the laser icons directly and has no radar step.
            case 69: {
                int temp = chainIcon(object);
                addSpeedTrapToMap(object);
                if(temp == 2) {
                    return;
                }
                if(temp == 6) {
                    anchorV = 0.5f;
                    lba_markerImage = m_Livealert_dot;
                }
                if(temp == 5) {
                    lba_markerImage = m_LaserDrawable;
                }
                if(temp == 7) {
                    lba_markerImage = m_LaserDrawableYellow;
                }
            } break;
            default:
                // Types not listed above get no title but are still drawn with the default icon.
                infoWdwTitle = null;
                break;
        }
        MarkerOptions marker = new MarkerOptions()
                .icon(lba_markerImage)
                .zIndex(1.0f)
                .position(pos);
        // The anchor is centred horizontally. By default it sits at the bottom edge (1.0), so the
        // icon's base rests on the position. The dot icon sets 0.5 so it is centred on the
        // position instead.
        marker.anchor(0.5f,anchorV);
        // Markers are added only when zoom is above 10. At zoom 6 or below, the overlay icon is
        // used instead. Between those two levels, nothing is drawn for this threat. For example,
        // at zoom 8 no marker is added and object.m_Marker keeps its earlier value.
        float zoom = map.getCameraPosition().zoom;
        if(zoom>10){
        Logger.d("MapViewActivity","Adding marker type " + object.m_ThreatType +" at (" + pos.latitude +", "+ pos.longitude+")");
        // Only threats with ls equal to 2 get a JSON tag with their type, position and record id
        // attached to the marker. Other threats get a marker with no tag.
        if(object.ls == 2) {
            JSONObject myJSON = new JSONObject();
            try {
                myJSON.put("ttype", object.m_ThreatType);
                myJSON.put("latitude", object.m_ThreatVector.startLatitude);
                myJSON.put("longitude", object.m_ThreatVector.startLongitude);
                myJSON.put("id", object.m_RecordID);
            } catch (Exception e) {e.printStackTrace();}
            object.m_Marker = map.addMarker(marker);
            object.m_Marker.setTag(myJSON);
            // The marker title is set only when automation is on. Otherwise infoWdwTitle is used
            // only for logging.
            if (ExternalParameter.automation == true) object.m_Marker.setTitle(infoWdwTitle);
        } else {
            object.m_Marker = map.addMarker(marker);
            if (ExternalParameter.automation == true) object.m_Marker.setTitle(infoWdwTitle);
        }
        }
        else if(zoom <=6){

            overLayIcon(object);
        }
    } catch (Exception e){}
}
    /**
     * Maps hs to an icon code: 1 or 3 gives 6 (dot), 4 gives 5 when m_c1 is 1 and 7 otherwise, 2
     * gives 2 (no marker), and any other value gives 0. With 0, the caller keeps the icon it
     * already had, which by default is m_RLCameraDrawable.
     */
    int chainIcon(ThreatObject object){
        if(object.hs == 1 || object.hs == 3){
            return 6;
        }

        else  if(object.hs == 4) {
            if(object.m_c1 ==1) {
                return 5;
            }
            else {
                return 7;
            }
        } else if(object.hs == 2){

            return  2;
        }
        return 0;
    }
}
