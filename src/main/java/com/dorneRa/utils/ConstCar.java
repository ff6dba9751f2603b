/*
 * Picks a reference height from the last known position and the subscribe flag, then divides the
 * screen height by it to set the shared CAR_REL_CTR ratio. Until calculatePosDynamic runs, readers
 * of CAR_REL_CTR see the 0.3 initial value. It needs an Activity whose window manager can report
 * display metrics.
 */
package com.dorneRa.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.dorneRa.GPS.CobraLocationManager;

public class ConstCar {
    private static String TAG_CAR = "CAR_POS_";
    //car dynamic location rate
    public static double CAR_REL_CTR = .3 ;
    public static double CAR_REL_BOTTOM_PER=1000;
    public static double CAR_REL_BOTTOM_POWER=2;

    public static final int DurationAnimationRepeatTime = 10;
    public static final int DurationAnimationRepeatTimeTopUp = 80;
    public static final float DurationAnimationLength = 2100;
    public static final int RotationFixAngle = 75;
    public static final int RotationFixAngleMinimum = 2;

    public static final int DurationAnimationLengthCamera = 1000; //animation time for camera
    public static void calculatePosDynamic(Activity activity, boolean isSubscribe){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int ScHeight = displayMetrics.heightPixels;
        int ScWidth = displayMetrics.widthPixels;
        int User_Height;
        int US_C2B=1750;
        int US_T2C=2000;
        int CA_B2US_T=2250;
        int CA_C2B=2400;
        int CA_TC2C=2610;
        int CA_TOP=2820;
        int DEFAULT=1900;


        // The subscribed set raises every reference height, for example DEFAULT from 1900 to 2250,
        // so the same screen yields a smaller ratio.
        if(isSubscribe)
        {
            US_C2B=2100;
            US_T2C=2350;
            CA_B2US_T=2600;
            CA_C2B=2850;
            CA_TC2C=3050;
            CA_TOP=3175;
            DEFAULT=2250;
        }

        User_Height=DEFAULT;
        Logger.eS(TAG_CAR + "ScHeight", "" + ScHeight);
        Logger.eS(TAG_CAR + "ScWidth", "" + ScWidth);

        // With no known location, User_Height stays DEFAULT. Otherwise the boxes below are tried
        // in order and the first match wins. Each later box reaches further north, so moving a
        // test earlier would take positions from the boxes after it. Example: lat 40, lng -100
        // fails the first box (lat is not below 36.19) and lands in US_T2C.
        if(CobraLocationManager.currentLocation!=null) {
            double lat = CobraLocationManager.currentLocation.getLatitude();
            double lng = CobraLocationManager.currentLocation.getLongitude();

            //country c2B
            if (lat < 36.192792 && lat > 25.095801 && lng > -140.765779 && lng < -73.283552) {
                Logger.eS(TAG_CAR + "US_C2B", lat + " == " + lng);
                User_Height=US_C2B;
            }

            //country T2C
            else if (lat < 47.326068 && lat > 25.095801 && lng > -140.765779 && lng < -68.442686) {
                Logger.eS(TAG_CAR + "US_T2C", lat + " == " + lng);
                User_Height=US_T2C;
            }
            //country CA_B2US_T
            else if (lat < 51.611949 && lat > 25.095801 && lng > -140.765779 && lng < -57.703878) {
                Logger.eS(TAG_CAR + "CA_B2US_T", lat + " == " + lng);
                User_Height=CA_B2US_T;
            }
            //country CA_C2B
			else if (lat < 56.903081 && lat > 25.095801 && lng > -140.212766 && lng < -51.380311) {
				Logger.eS(TAG_CAR + "CA_C2B", lat + " == " + lng);
				User_Height=CA_C2B;
			}

			//country CA_TC2C
			else if (lat < 61.903081 && lat > 25.095801 && lng > -168.212766 && lng < -49.380311) {
				Logger.eS(TAG_CAR + "CA_TC2C", lat + " == " + lng);
				User_Height=CA_TC2C;
			}
			//northernmost band
			else if (lat < 68.325908 && lat > 25.095801 && lng > -168.212766 && lng < -47.380311) {
				Logger.eS(TAG_CAR + "CA_C2B", lat + " == " + lng);
				User_Height=CA_TOP;
			}
            else{
                User_Height=DEFAULT;
            }
        }
        // Pixel height over a density-scaled reference height, computed in floating point: 2400
        // px, density 3.0 and User_Height 2000 give 2400 / 6000 = 0.4.
        CAR_REL_CTR =ScHeight/(User_Height*activity.getResources().getDisplayMetrics().density);
    }
}
