/*
 * Turns a GPS bearing into a localized compass name or an 8-direction bit code. It also converts a
 * speed in metres per second into whole km/h or mph, following the stored unit setting.
 */
package com.dorneRa.utils;

import android.content.Context;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.ps.PersistentStoreHelper;

public class LocationBasedUtilityMethods {

    private static final float METERS_SEC_TO_KM_PER_HOUR = (float) 3.6;
    private static final float METERS_SEC_TO_MILES_PER_HOUR = (float) 2.24;

    public static String getReadableDirectionBasedOnGPSBearing(float bearingDegrees) {
        String[] directions = new String[10];
        Context context = CobraApplication.getAppContext();
        directions[0] = context.getString(R.string.blankdirection);
        directions[1] = context.getString(R.string.north);
        directions[2] = context.getString(R.string.northeast);
        directions[3] = context.getString(R.string.east);
        directions[4] = context.getString(R.string.southeast);
        directions[5] = context.getString(R.string.south);
        directions[6] = context.getString(R.string.southwest);
        directions[7] = context.getString(R.string.west);
        directions[8] = context.getString(R.string.northwest);
        directions[9] = context.getString(R.string.north);

        // Bearings outside 0 to 360 get the blank entry at index 0. Otherwise the index is
        // (int)(bearing + 67) / 45: bearing 0 gives 67 / 45 = 1 (north), 90 gives 157 / 45 = 3
        // (east), and 350 gives 417 / 45 = 9, the second north slot. Sectors therefore change at
        // 23, 68, 113 degrees and so on.
        if (bearingDegrees < 0 || bearingDegrees > 360) {
            return directions[0];
        }

        // shift by 67 degrees and divide by 45 to map the bearing onto the 8 compass directions
        return directions[(int) (bearingDegrees + 67.00f) / 45];
    }

    public static String getSpeedInUserSetUnits(float currentSpeed) {
        int speed = getSpeedIntInUserSetUnits(currentSpeed);
        return String.valueOf(speed);
    }

    public static int getSpeedIntInUserSetUnits(float currentSpeed) {
        // Compares the stored unit string with the localized "mph" resource, ignoring case. Any
        // other stored value gives km/h.
        if (PersistentStoreHelper.getSpeedUnits().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.mph))) {
            return getSpeedInMPH(currentSpeed);
        }
        else {
            return getSpeedInKPH(currentSpeed);
        }
    }

    private static int getSpeedInKPH(float gpsSpeed) {
        // The cast truncates: 2.9 m/s gives 10.44, reported as 10 km/h.
        return (int) (METERS_SEC_TO_KM_PER_HOUR * gpsSpeed);
    }

    public static int getSpeedInMPH(float gpsSpeed) {
        // For example, 10 m/s gives 22.4, truncated to 22 mph.
        return (int) (METERS_SEC_TO_MILES_PER_HOUR * gpsSpeed);
    }

    public static int get8CardinalPointsDirectionCodedFromDegree(double degree){
        // Java's % keeps the sign, so -90 % 360 is -90, which the next step turns into 270 (West,
        // code 2).
        double bearing = degree % 360;

        if (bearing < 0) {
            bearing += 360.0f;
        }
        // An exact 0, including 360 or -360 after the remainder, returns 0 rather than the North
        // code 128. North covers only values above 0 up to 22.5, and above 337.5.
        if(bearing == 0){
            return 0;
        }
        else if((bearing > 337.5) || (bearing <= 22.5)) {
            //128 : 0b10000000 : North
            return 128;
        }
        else if((bearing > 22.5) && (bearing <= 67.5)) {
            //64 : 0b01000000 : North East
            return 64;
        }
        else if((bearing > 67.5) && (bearing <= 112.5)) {
            //32 : 0b00100000 : East
            return 32;
        }
        else if((bearing > 112.5) && (bearing <= 157.5)){
            //16 : 0b00010000 : South East
            return 16;
        }
        else if((bearing > 157.5) && (bearing <= 202.5)) {
            //8 : 0b00001000 : South
            return 8;
        }
        else if((bearing > 202.5) && (bearing <= 247.5)) {
            //4 : 0b00000100 : South West
            return 4;
        }
        else if((bearing > 247.5) && (bearing <= 292.5)) {
            //2 : 0b00000010 : West
            return 2;
        }
        else if((bearing > 292.5) && (bearing <= 337.5)) {
            //1 : 0b00000001 : North West
            return 1;
        }
        // Reached only when the degree is NaN or infinite, whose remainder is NaN. Every other
        // normalized value falls into one of the ranges above.
        return 0;
    }
}
