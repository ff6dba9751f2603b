/*
 * Static helpers for geometry and bearing math, unit conversion, location-based checks,
 * threat-query filtering, parsing of NMEA-style position lines, file logging and styled alert
 * dialogs. Most methods read the current position from the CobraLocationManager singleton and
 * settings from the default SharedPreferences of the application context. The results then drive
 * the overspeed test, the day/night test, the region tests and the threat filter. A few static
 * fields carry state between calls: a time-limited day/night cache, one shared Handler for the
 * delayed rating prompt, and the last location used by the region checks. The UI helpers must run
 * on a thread that can show dialogs.
 */
package com.dorneRa.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.GridCoordinate;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.custom.SpeedLimit;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.AlertHelper;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.kosherjava.zmanim.ZmanimCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

public class Utility {
    /**
     * Reads versionCode from the package manager for the application's own package; a missing
     * package becomes an unchecked RuntimeException, so callers never see a checked exception.
     */
    public static int getAppVersion(){
        CobraApplication cobraApplication = (CobraApplication) CobraApplication.getAppContext();
        try {
            PackageInfo pInfo = cobraApplication.getPackageManager().getPackageInfo(cobraApplication.getPackageName(), 0);
            return pInfo.versionCode;
        } catch(PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Coult not get package name: " + e);
        }
    }

    public static Point getDisplaySize(final Display display)
    {
        final Point point = new Point();
        try
        {
            // Display.getSize is tried first; on platforms without it, NoSuchMethodError is caught
            // and the deprecated width/height getters fill the same Point.
            display.getSize(point);
        }
        catch (java.lang.NoSuchMethodError ignore)
        { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Base-2 logarithm built from natural logs, e.g. lg(8) = 2.079/0.693 = 3; zero gives negative
     * infinity and negative input gives NaN.
     */
    public static final double lg(double value) {
        return Math.log(value) / Math.log(2.0);
    }

    public static final double NextHighestPowerOf2(double value) {
        // Rounds up to a power of two through the exponent: 5 gives lg 2.32, ceil 3, result 8; an
        // exact power such as 8 stays 8.
        return Math.pow(2, Math.ceil(lg(value)));
    }

    public static final double Deg2Rad(double degree)
    {
        return (degree * Math.PI) / 180.0;
    }

    public static final double Rad2Deg(double radian)
    {
        return (radian*180.0)/Math.PI;
    }

    /**
     * Bit-smearing variant: after decrementing, each OR copies the highest set bit into every
     * lower bit, so the increment lands on the next power of two.
     */
    public static final int NextHighestPowerOf2(int value) {
        // Decrementing first keeps exact powers unchanged: 8 becomes 7 (0111) and returns to 8,
        // while 5 becomes 4, smears to 7 and returns 8. An input of 0 or a negative number smears
        // to all ones and wraps to 0.
        --value;
        value |= value >>> 1;
        value |= value >>> 2;
        value |= value >>> 4;
        value |= value >>> 8;
        value |= value >>> 16;
        return ++value;
    }

    /**
     * Expects lowerBound <= upperBound; if they are swapped, the lower-bound test runs first and
     * wins for small values.
     */
    public static final double clamp(double value, double lowerBound, double upperBound)
    {
        if (value < lowerBound)
            return lowerBound;
        if (value > upperBound)
            return upperBound;
        return value;
    }

    public static double zoomForScale(int ratio, double latitude){
        // 40075.017 is the Earth's equatorial circumference in km, and 1.609344 converts miles to
        // km. The ratio of circumference to scaled latitude is turned into a zoom level through
        // lg.
        return lg(ratio * 40075.017 / (latitude * 256 * ConstantCodes.MI2KM));
    }

    public static double convertMitoKm(double miles){
        return miles * 1.609344f;
    }

    /**
     * Calculates a new LatLng object the given distance away from a start point based on bearing direction.
     * @param lat Start latitude in degrees
     * @param lon Start longitude in degrees
     * @param bearing Your bearing direction in degrees
     * @param value Distance in meters
     * @return LatLng New OffSet Geopoint for new Location
     */
    public static final LatLng Destination(double lat, double lon, float bearing, double value){
        double fromLatR = Deg2Rad(lat);
        double fromLonR = Deg2Rad(lon);
        double bearingR = Deg2Rad(bearing);
        double latR = Math.sin(fromLatR);
        double latR1 = Math.cos(fromLatR);
        double latR3 = Math.sin(value/1000/6371);
        double latR4 = Math.cos(value/1000/6371);

        // New latitude is asin(sin lat1 * cos d + cos lat1 * sin d * cos bearing); heading 0 with
        // d = 0.01 rad from the equator gives about 0.573 degrees north.
        double latRad = Math.asin(latR * latR4  + latR1 * latR3 * Math.cos(bearingR));
        // Longitude shift uses atan2 so the east/west sign follows the bearing; the result is not
        // wrapped into -180..180.
        double lonRad = fromLonR + Math.atan2(Math.sin(bearingR) * latR3 * latR1, latR4 - latR * Math.sin(latRad));
        return new LatLng(Rad2Deg(latRad), Rad2Deg(lonRad));

    }

    public static LatLng offSetGeoPointInMeters(LatLng _Geopoint, double offsetWest, double offsetSouth)
    {
        // Uses the names as they stand: Deg2Rad here holds the radians-to-degrees factor, and it
        // scales the meter offsets by the 6378137 m radius to get degree offsets.
        final double EarthRadius = ConstantCodes.EARTHRADIUSEQUATORMETERS;
        final double Deg2Rad = 57.29577951308232;
        final double LatOffset = (Deg2Rad * offsetSouth / EarthRadius);
        final double LongOffset = (Deg2Rad * offsetWest / (EarthRadius * Math.cos(Math.toRadians(_Geopoint.latitude))));

        return new LatLng(_Geopoint.latitude + LatOffset, _Geopoint.longitude + LongOffset);
    }

    /**
     * Haversine great-circle distance in meters on a 6378137 m sphere; inputs are in degrees and
     * are converted inline.
     */
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        double R = ConstantCodes.EARTHRADIUSEQUATORMETERS; // Radius of the earth in m
        double dLat = (lat2 - lat1) * Math.PI / 180;
        double dLon = (lon2 - lon1) * Math.PI / 180;
        double a =
                Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(lat1 * Math.PI / 180) * Math.cos(lat2 * Math.PI / 180) *
                                Math.sin(dLon / 2) * Math.sin(dLon / 2)
                ;
        // Central angle from the haversine term; one degree of latitude apart along a meridian
        // gives pi/180 rad, about 111,319 m.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = R * c; // Distance in m
        return d;
    }

    public static float getBearingNormalized360(float bearing) {
        // Adds 360 only once, so -30 becomes 330 but -400 becomes -40; values of 360 or more are
        // left unchanged.
        if (bearing < 0) {
            bearing += 360;
        }
        return bearing;
    }

    public static float getOppositeBearing(float bearing) {
        // Java % keeps the sign of the dividend, so a bearing in 0..360 maps into 0..360 (270
        // gives 90) while negative inputs can stay negative.
        return (bearing+180)%360;
    }

    public static float getPerpendicularBearing(float bearing) {
        return (bearing+90)%360;
    }

    // 获取两个方向之间的角度差（返回0-180之间）
    public static float bearingDifference(float firstbearing,float secondbearing){
        // Expects both bearings in 0..360; 350 and 10 give 340, which is folded to 20 so the
        // shorter way around the circle is reported.
        float difference = Math.abs(firstbearing-secondbearing);
        if(difference>180)
        {
            difference = 360 - difference;
        }
        return difference;
    }

    /**
     * Appends, never overwrites, one entry per call to CobraLogs/<filename>.txt under external
     * storage, creating the folder on first use.
     */
    public static void generateNoteOnSD(String filename, String sBody) {
        try {
            File root = new File(Environment.getExternalStorageDirectory(),
                    "CobraLogs");
            if(!root.exists()){
                root.mkdirs();
            }

            File logFile = new File(root, filename + ".txt");
            FileWriter writer = new FileWriter(logFile,true);
            try {
            // Stays at this placeholder when the package lookup fails, so a log entry is still
            // written.
            String versionName = "No version found.";
            // Get version information
            try {
                versionName = CobraApplication.getAppContext().getPackageManager()
                        .getPackageInfo(CobraApplication.getAppContext().getPackageName(), 0)
                        .versionName;
            } catch (PackageManager.NameNotFoundException e){
                e.printStackTrace();
            }
            String debugInfo = "Debug-infos:";
            debugInfo += "\n OS API Level: " + Build.VERSION.SDK_INT;
            debugInfo += "\n OS API Release: " + Build.VERSION.RELEASE;
            debugInfo += "\n Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";
            // Each entry holds the app version, API level, release, model and product, the epoch
            // time in milliseconds, then the caller's text.
            writer.append("\n version :" + versionName + ": "+ debugInfo +" : "+"\n" + System.currentTimeMillis() +" : "+ sBody + "\n");
            writer.flush();
            } finally {
                writer.close();
            }
            Logger.d("FILE", "File Saved");

        }
        catch (IOException e)
        {
            e.printStackTrace();
            Logger.d("FILE", "Exception on File Generation : "+e.getMessage() );
        }
    }


    /**
     * Creates a view from a class name. A bare name such as TextView fails the first attempt and
     * is retried with the android.widget prefix. Returns null if both attempts fail.
     */
    public static View tryInflate(String qualifiedViewName, Context context, AttributeSet attrs)  {
        LayoutInflater inflater = LayoutInflater.from(context);
        View ret = null;
        try {
            ret = inflater.createView(qualifiedViewName, null, attrs);
        } catch (Exception e) {
            try {
                //nice fallback for Typefaces
                ret = inflater.createView("android.widget." + qualifiedViewName, null, attrs);
            } catch (Exception e2) {
                //ignore, will return null
            }
        }
        return ret;
    }

    public static boolean isPortraitOrientation(Context appContext){
        // Compares the current resource configuration to ORIENTATION_PORTRAIT; landscape and
        // undefined orientations both give false.
        return (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    public static int Orientation(Context appContext){
        return appContext.getResources().getConfiguration().orientation;
    }

    public static SharedPreferences getAlertStatePreference(Context appContext){
        // Every caller shares the same private ALERT_SAVE_STATE preferences file, so keys written
        // through it are visible app-wide.
        return appContext.getSharedPreferences("ALERT_SAVE_STATE", Context.MODE_PRIVATE);
    }

    /**
     * Cache for isDay: when the last sun check happened, its result, and the interval that both
     * limits cache reuse and trims the day window after sunrise and before sunset.
     */
    static long m_prevdaytimecheckat = 0;
    static boolean m_isDayTime = true;
    static long m_tenminuts = (ConstantCodes.seconds*10)*ConstantCodes.milliseconds;

    public static void enableDisableAutolock(Context appContext){

        // The setting defaults to true, so the wake-lock registration runs until the user turns
        // the option off.
        boolean autoLock = PreferenceManager.getDefaultSharedPreferences(com.dorneRa.CobraApplication.getAppContext()).getBoolean(
                appContext.getString(R.string.key_enable_disable_auto_lock), true);
        if (autoLock) {
            WakeLockManager.getInstance().registerDisableAutoLock();
        } else {
            WakeLockManager.getInstance().unRegisterDisableAutoLock();
        }
    }

    /**
     * Reports background unless some process of foreground importance lists this package in its
     * pkgList.
     */
    public static boolean isAppIsInBackground() {
        Context context = CobraApplication.getAppContext();
        boolean isInBackground = true;
        try {
            ActivityManager activityManager = (ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE);
            // With no ActivityManager the app is reported as in the foreground, which is the
            // opposite of the default below.
            if (activityManager == null) {
                return false;
            }

            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList ) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
        return isInBackground;
    }
    
    /**
     * Compares the GPS speed with the current speed limit plus the user's warning margin, in
     * whichever unit the user chose.
     */
    public static boolean isOverSpeeded(){
        CobraLocationManager cobraLocationManagerInstance = CobraLocationManager.getInstance();
        int speedLimit = 0;
        int intCurrentSpeed;
        int currentSpeed = 0;
        String strLimitSpeed = CobraLocationManager.getSpeedLimit();
        // "--" marks an unknown limit; it stays "--" and the check further down is skipped.
        if (!strLimitSpeed.equals("--")){
            speedLimit = Integer.valueOf(strLimitSpeed);
        }
        Location currentLocation = cobraLocationManagerInstance.getCurrentLocation();
        boolean isMph = false;
        if (currentLocation != null) {

            if (PersistentStoreHelper.getSpeedUnits().equals(CobraApplication.getAppContext().getString(R.string.mph))) {
                // Location speed is in m/s; 2.24 converts to mph, so 30 m/s reads as 67 mph and
                // the limit is used as it stands.
                currentSpeed = (int) Math.round((currentLocation.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_MPH));
                intCurrentSpeed = Math.round(speedLimit);
                isMph = true;
            } else {
                // For km/h the speed is multiplied by 3.6 and the limit is treated as mph and
                // converted. 30 m/s gives 108, and a limit of 65 gives 104.6, rounded to 105.
                currentSpeed = (int) Math.round((currentLocation.getSpeed() * ConstantCodes.METERS_PER_SEC_TO_KPH));
                intCurrentSpeed = (int) Math.round(speedLimit * 1.60934);
            }

            // A converted limit of 0 is treated as no limit.
            if (intCurrentSpeed != 0) {
                strLimitSpeed = String.valueOf(intCurrentSpeed);

            } else {
                strLimitSpeed = "--";
            }

        }
        SharedPreferences  preferences = PreferenceManager.getDefaultSharedPreferences(com.dorneRa.CobraApplication.getAppContext());
        int overspeedWarning = -1;
        try {
            // The margin is stored as a string preference with default "0"; a value that cannot be
            // parsed leaves -1 and disables the check.
            overspeedWarning = Integer.parseInt(preferences.getString(CobraApplication.getAppContext().getString(R.string.key_overspeed_warning),"0"));
        } catch(NumberFormatException nfe) {
            // stays -1, which skips the check below
        }
        double currSpeed = currentSpeed;
        boolean isOverSpeeded = false;

        if (!strLimitSpeed.equals("--") && overspeedWarning != -1 && currentLocation != null) {
            if(overspeedWarning != -1 && currentLocation != null) {
                if (!strLimitSpeed.equals("--")) {
                    // Overspeed means strictly above limit plus margin: 67 mph against a 65 limit
                    // and a margin of 0 is over, and 65 exactly is not.
                    isOverSpeeded = (currSpeed > Double.valueOf(strLimitSpeed) + overspeedWarning);
                    if (isOverSpeeded){
                        if (isMph&&currSpeed <= Double.valueOf(strLimitSpeed) + overspeedWarning - 0.0 ) {
                            isOverSpeeded = false;
                        }else if (!isMph&&currSpeed <= Double.valueOf(strLimitSpeed) + overspeedWarning - 0.0 ){
                            isOverSpeeded = false;
                        }
                    }
                }
            }
        }
        Logger.e("isOverSpeeded", "isOverSpeeded: " + isOverSpeeded);
        return isOverSpeeded;
    }


    static String eachline = "";

    public static SharedPreferences getPreferenceFromOldApp() {
        return CobraApplication.getAppContext().getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
    }

    /**
     * Builds a comma-separated list of ids for threat types the user has switched off. Every
     * preference defaults to enabled, so nothing is added until a switch is turned off.
     */
    public static String getRidForThreatQuery() {
        ArrayList<Object> ridList = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext());

        boolean enable = prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_cop_stationary), true);
        if (!enable)
            ridList.add(12);

        enable = prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_cop_moving), true);
        if (!enable)
            ridList.add(13);

        enable = prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_red_light_cameras), true);
        if (!enable) {
            // The red-light setting excludes two ids at once, as do the speed-camera setting
            // below.
            ridList.add(11);
            ridList.add(24);
        }


        enable = prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_speed_cameras), true);
        if (!enable) {
            ridList.add(10);
            ridList.add(22);
        }

        enable = prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_mobile_cameras), true);
        if (!enable)
            ridList.add(2);

        enable = prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_traffic_jams), true);
        if (!enable)
            ridList.add(5);

        enable = prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_accidents), true);
        if (!enable)
            ridList.add(6);

        enable = prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_work_zones), true);
        if (!enable)
            ridList.add(7);

        enable = prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_road_hazards), true);
        if (!enable)
            ridList.add(8);

        enable = prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_detours), true);
        if (!enable)
            ridList.add(9);


        enable = prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_k), true);
        if (!enable)
            ridList.add(502);

        enable = prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_ka), true);
        if (!enable)
            ridList.add(503);

        enable = prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_laser), true);
        if (!enable)
            ridList.add(505);

        enable = prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_live_enable_x), true);
        if (!enable)
            ridList.add(500);


        enable = prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_air_patrol_zones), true);
        if (!enable)
            ridList.add(19);

        enable = prefs.getBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_average_speed_zones), true);
        if (!enable)
            ridList.add(20);


        // When the user is at least FIFTY_MILES from the map center, the red-light, speed-camera,
        // air-patrol and average-speed ids are always excluded. These can repeat ids already
        // added, since the list is never de-duplicated.
        if (distanceMapcenter()>=ConstantCodes.FIFTY_MILES){
            Logger.d("getRidForThreatQuery()", "Abovethresolddistance " + distanceMapcenter());
            ridList.add(11);
            ridList.add(24);
            ridList.add(10);
            ridList.add(22);
            ridList.add(19);
            ridList.add(20);
        }
        Logger.d("getRidForThreatQuery()", "distance " + distanceMapcenter());


        // With nothing excluded the method returns null rather than an empty string.
        if (ridList.size() == 0)
            return null;

        try {
            // ArrayList.toString gives "[12, 13]"; stripping the brackets and spaces yields
            // "12,13".
            return ridList.toString().substring(1, ridList.toString().length() - 1).replace(" ", "");
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Straight-line distance in miles from the current position to the map center held by
     * AlertHelper; if either is missing, the result is 0.
     */
    public static double distanceMapcenter() {
        float fdist = 0;
        double miles = 0;
        Location startLocation = CobraLocationManager.getInstance().getCurrentLocation();
        if (startLocation!=null&& AlertHelper.getMapcenter() !=null) {
            float[] results = new float[3];
            Location.distanceBetween(startLocation.getLatitude(), startLocation.getLongitude(), AlertHelper.getMapcenter().latitude, AlertHelper.getMapcenter().longitude, results);
            fdist = results[0];

            double dist = Double.valueOf(fdist);
            // Location.distanceBetween fills results[0] in meters, and 0.000621371192 converts to
            // miles, so 1609.344 m gives 1.0.
            miles = dist * 0.000621371192;
            Logger.d("getRidForThreatQuery()", "distance " + miles);
        }
        return miles;
    }

    /**
     * Needs a current location. It maps the position to its threat-grid cell and starts an area
     * query around that cell, so changed filters take effect.
     */
    public static void showThreatOnPreferenceChange(){
        Location currentlocation = CobraLocationManager.getInstance().getCurrentLocation();
        GridCoordinate center = ThreatGrid.returnCurrentGAID(currentlocation.getLatitude(), currentlocation.getLongitude());
        TLTServerHelper.getInstance().AreaQuery(true,center,4);

    }

    /**
     * 0 selects the no-subscription text and clears fromLogin; 1 selects the expired text and sets
     * subscriptionExpired. Any other value shows a dialog with an empty title and message.
     */
    public static void showSubscriptionExpiredDialog(int expiredOrCancel,Context c){
        try{
            AlertDialog.Builder dialog = new AlertDialog.Builder(c);
            AlertDialog alert = dialog.create();
            String title = "", message = "";
            SharedPreferences sp = c.getSharedPreferences("FirstBootup",0);
            if(expiredOrCancel == 0){
                title = CobraApplication.getAppContext().getString(R.string.no_subscription_title);
                message = CobraApplication.getAppContext().getString(R.string.no_subscription_message);
                sp.edit().putBoolean("fromLogin", false).commit();
                sp.edit().putBoolean("fromLogin", false).apply();
            }

            if(expiredOrCancel == 1){
                title = CobraApplication.getAppContext().getString(R.string.subscription_expired);
                message = CobraApplication.getAppContext().getString(R.string.subscription_expired_message);
                sp.edit().putBoolean("subscriptionExpired", true).commit();
                sp.edit().putBoolean("subscriptionExpired", true).apply();
            }



            dialog.setTitle(title);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int ii) {
                    di.dismiss();
                }

            });

                dialog.setMessage(message);
            WindowManager.LayoutParams wm = alert.getWindow().getAttributes();
            alert.setCancelable(false);
            // The message and title views exist only after show(), so the white Roboto styling has
            // to come after this call.
            AlertDialog alert1 =dialog.show();

            TextView messageText = (TextView)alert1.findViewById(android.R.id.message);
            messageText.setTextColor(Color.WHITE);
            messageText.setTypeface(TypefaceManager.typeface_roboto_regular(c));

            // The title view is found through its resource name alertTitle, since it has no public
            // id constant.
            int textViewId = alert1.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
            TextView tv = (TextView) alert1.findViewById(textViewId);
            tv.setTextColor(ContextCompat.getColor(c,R.color.white));
            tv.setTypeface(TypefaceManager.typeface_roboto_regular(c));

        }catch (Exception ex){}
    }

    /**
     * Daytime means at least m_tenminuts after today's sunrise and at least m_tenminuts before
     * sunset, for the current location and the default time zone.
     */
    public static boolean isDay( boolean check_ignore) {
        boolean isdaytime=false;
        Calendar cal=Calendar.getInstance();
        // With check_ignore true, a result computed less than m_tenminuts ago is reused without
        // recomputing sunrise and sunset.
        if (check_ignore && (cal.getTimeInMillis()-m_prevdaytimecheckat) < m_tenminuts) {
            return m_isDayTime;
        }
        // The timestamp is updated before the location is read, so the cache window restarts on
        // every full check.
        m_prevdaytimecheckat = cal.getTimeInMillis();
        // Requires a current location; latitude and longitude are read without a null check.
        Location location = CobraLocationManager.getInstance().getCurrentLocation();
        GeoLocation gl = new GeoLocation();
        gl.setTimeZone(TimeZone.getDefault());
        gl.setLatitude(location.getLatitude());
        gl.setLongitude(location.getLongitude());
        // Missing or non-positive altitude is passed as elevation 0, so the sun times are computed
        // at sea level.
        if (location.hasAltitude()){
            if (location.getAltitude()>0){
                gl.setElevation(location.getAltitude());
            }else{
                gl.setElevation(0);
            }
        }else{
            gl.setElevation(0);
        }
        ZmanimCalendar zc = new ZmanimCalendar(gl);
        if (cal.getTimeInMillis()>=(zc.getSunrise().getTime()+m_tenminuts)
                && cal.getTimeInMillis()<=(zc.getSunset().getTime()-m_tenminuts)){
            isdaytime=true;
        }
        m_isDayTime = isdaytime;
        return m_isDayTime;
    }

    static String TAG = Utility.class.getSimpleName();
    /**
     * One shared Handler, created when the class loads, so every start20MinuteHandler call
     * reschedules the same pending prompt.
     */
    static Handler handler = new Handler();  //define this before the function you are in so every function can access it.
    public static void start20MinuteHandler(){
        try {
            Logger.e(TAG, "start20MinuteHandler: ");
            // Clearing pending callbacks keeps at most one prompt scheduled; calling again
            // restarts the 20-minute wait.
            handler.removeCallbacksAndMessages(null);  // try to remove any callbacks form previous starts of this handler
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The prompt is shown only when the app is in the foreground and the vehicle
                    // is not moving; otherwise this run does nothing and nothing is rescheduled.
                    if (!isAppIsInBackground() && !SpeedLimit.isVehicleMoving) {
                        showRatingDialog(CobraApplication.currentContext);
                        // Stores the time the prompt was shown in epoch seconds, not milliseconds.
                        PersistentStoreHelper.setFourMonthTime((System.currentTimeMillis() / 1000));
                    }

                }
            }, 1200*1000);
        }catch (Exception ex){}
    }
    /**
     * Yes opens the app's store page, and No opens an email intent for feedback; the dialog can be
     * dismissed without either.
     */
    public static void showRatingDialog(final Context c){
        AlertDialog.Builder dialog = new AlertDialog.Builder(c);
        AlertDialog alert = dialog.create();
        String title = c.getString(R.string.rating_title);
        String message = c.getString(R.string.rating_message);

        dialog.setTitle(title);
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int ii) {
                Uri uri = Uri.parse("market://details?id=com.escort.androidui.root");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // To count with Play market backstack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    c.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    c.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.escort.androidui.root")));
                }
            }

        });

        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int ii) {


                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("mailto:" + "feedback@vendor.example?subject=" + "Feedback"));
                // With no email app installed, ActivityNotFoundException is caught and nothing
                // opens.
                try {
                    c.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.d(TAG, "No email app found");
                }
            }

        });
        dialog.setMessage(message);
        WindowManager.LayoutParams wm = alert.getWindow().getAttributes();
        alert.setCancelable(true);
        AlertDialog alert1 =dialog.show();




        // The dialog's views exist only after show(), so styling follows it as in the subscription
        // dialog.
        TextView messageText = (TextView)alert1.findViewById(android.R.id.message);
        messageText.setTextColor(Color.WHITE);
        messageText.setTypeface(TypefaceManager.typeface_roboto_regular(c));

        int textViewId = alert1.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
        TextView tv = (TextView) alert1.findViewById(textViewId);
        tv.setTextColor(ContextCompat.getColor(c,R.color.white));
        tv.setTypeface(TypefaceManager.typeface_roboto_regular(c));
    }


    /**
     * Shared by IsChina and IsUSorCanadaLocale: the last location either method used, reused when
     * no live fix is available.
     */
    static Location prevLocation = null;
    /**
     * The position comes from the live fix, then prevLocation, then the last known location.
     * Reverse geocoding checks for country code CN or CHN and falls back to the China bounding
     * boxes.
     */
    public static boolean IsChina() {
        Context mContext = CobraApplication.getAppContext();
        Geocoder gcd = new Geocoder(mContext, Locale.getDefault());
        Location currentlocation = CobraLocationManager.getInstance().getCurrentLocation();
        try{
            if (currentlocation==null){
                // The last-known lookup is used only while prevLocation is unset; after that the
                // stored location is reused.
                if (prevLocation==null)
                    currentlocation=CobraApplication.getLastKnownLocation(CobraLocationManager.getInstance().locationManager);
                else
                    currentlocation=prevLocation;
            }
            if (currentlocation == null){
                return false;
            }
            prevLocation=currentlocation;
            List<Address> addresses = gcd.getFromLocation(currentlocation.getLatitude(),
                    currentlocation.getLongitude(), 1);
            if (addresses != null) {
                // A geocoded address without a country code ends the check as false, without
                // trying the boxes.
                if( addresses.size() > 0 && addresses.get(0).getCountryCode() == null ){
                    return false;
                }
                if (addresses.size() > 0 && (addresses.get(0).getCountryCode().equalsIgnoreCase("CN") || addresses.get(0).getCountryCode().equalsIgnoreCase("CHN")))
                {
                    return true;
                }else if (insideChina(currentlocation.getLatitude(),currentlocation.getLongitude())){
                    return true;
                }
            }
            else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (currentlocation!=null)
                return insideChina(currentlocation.getLatitude(),currentlocation.getLongitude());
            else
                return false;
        }
        return false;
    }

    /**
     * Same location fallback and geocoding as IsChina, checking for US or CA.
     */
    public static boolean IsUSorCanadaLocale() {
        Context mContext = CobraApplication.getAppContext();
        Geocoder gcd = new Geocoder(mContext, Locale.getDefault());
        Location currentlocation = CobraLocationManager.getInstance().getCurrentLocation();
        try{
            if (currentlocation==null){
                if (prevLocation==null)
                    currentlocation=CobraApplication.getLastKnownLocation(CobraLocationManager.getInstance().locationManager);
                else
                    currentlocation=prevLocation;
            }
            if (currentlocation == null){
                return false;
            }
            prevLocation = currentlocation;
            List<Address> addresses = gcd.getFromLocation(currentlocation.getLatitude(),
                    currentlocation.getLongitude(), 1);
            if (addresses != null) {
                if( addresses.size() > 0 && addresses.get(0).getCountryCode() == null ){
                    return false;
                }
                // A country other than US or CA can still pass if the position falls inside the
                // US/Canada boxes.
                if (addresses.size() > 0 && (addresses.get(0).getCountryCode().equalsIgnoreCase("US") || addresses.get(0).getCountryCode().equalsIgnoreCase("CA")))
                {
                    return true;
                }else if (insideUSCanada(currentlocation.getLatitude(),currentlocation.getLongitude())){
                    return true;
                } else
                    return false;
            }
            else {
                // A null address list passes when the position is inside the US/Canada boxes, or
                // when it is outside the China boxes.
                if (insideUSCanada(currentlocation.getLatitude(),currentlocation.getLongitude())){
                    return true;
                } else {
                    return !insideChina(currentlocation.getLatitude(), currentlocation.getLongitude());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (currentlocation!=null)
                return insideUSCanada(currentlocation.getLatitude(),currentlocation.getLongitude());
            else
                return false;

        }
    }


    /**
     * Three latitude/longitude rectangles with exclusive bounds; 39.9 N, 116.4 E falls in the
     * second one.
     */
    static boolean insideChina(double lat,double lon){
        if (lat < 43.06116 && lat > 29.21966 && lon > 81.12228 && lon < 99.2717){
            return true;
        }else if (lat < 41.59932 && lat > 26.50044 && lon > 98.92013 && lon < 125.4631){
            return true;
        }else if (lat < 26.95182 && lat > 22.61439 && lon > 102.249 && lon < 119.4646){
            return true;
        }
        return false;
    }


    /**
     * Converts an NMEA ddmm.mmmm value to decimal degrees: 4807.038 gives 48 degrees plus
     * 7.038/60, about 48.1173.
     */
    public static double countDegreeForSimulation(Double rawcoord){
        double degree = Math.floor(rawcoord / 100);
        double minutes = rawcoord - (degree * 100);
        double seconds = minutes / 60;
        return degree + seconds;
    }

    /**
     * Reads a comma-separated NMEA-style line with a $GPRMC, $GNGGA or $GNRMC prefix into a
     * Location. A GGA line carries no date, speed or bearing, so it gives only the position. A
     * null line or any other prefix returns an empty gps Location, and a line that cannot be
     * parsed returns null.
     */
    public static  Location parseLocationFromString(String linebuffer){
        Location location = new Location("gps");
        if (linebuffer!=null){
            if (linebuffer.startsWith("$GPRMC")||linebuffer.startsWith("$GNGGA")||linebuffer.startsWith("$GNRMC")){
                String[] bits = linebuffer.split(",");
                // A GGA line has no status field, so its position fields start at bits[2], one
                // earlier than in an RMC line.
                boolean gga = linebuffer.startsWith("$GNGGA");
                int at = gga ? 2 : 3;
                try {
                // Speed in bits[7] is in knots; 0.514444 converts to m/s, so 10 knots is about
                // 5.14 m/s.
                Logger.d("NMEALOG", "speed "+(float) (Float.parseFloat(bits[7]) * 0.514444)+" bearing "+bits[8]+" accuracy "+bits[10]);
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyhhmmss.ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                if (!gga) {
                    try {
                        // The date field followed by the time field of an RMC line must parse, or
                        // the whole line is rejected. The parsed time is later replaced with the
                        // current time.
                        Date date = sdf.parse(bits[9] + bits[1]);
                        location.setTime(date.getTime());
                    } catch (ParseException ex) {
                        return null;
                    }
                }
                double lat = countDegreeForSimulation(Double.parseDouble(bits[at]));
                // Hemisphere letters set the sign: S makes latitude negative and W makes longitude
                // negative.
                if (bits[at + 1].charAt(0) == 'S'){
                    lat=-lat;
                }
                double lon =countDegreeForSimulation(Double.parseDouble(bits[at + 2]));
                if (bits[at + 3].charAt(0) == 'W'){
                    lon=-lon;
                }
                location.setLatitude(lat);
                location.setLongitude(lon);
                if (!gga) {
                    location.setSpeed((float) (Float.parseFloat(bits[7]) * 0.514444d));
                    // An empty bearing field leaves the Location without a bearing.
                    if (!bits[8].equals("")){
                        location.setBearing(Float.parseFloat(bits[8]));
                    }
                }
                // The fix is stamped with the current wall clock and elapsed realtime, so replayed
                // lines look fresh.
                location.setTime(System.currentTimeMillis());
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                location.setAltitude(0.0);
                try {
                    // A missing or non-numeric accuracy field gives a default accuracy of 5, as
                    // does a GGA line, whose bits[10] is the altitude unit.
                    location.setAccuracy(Float.parseFloat(bits[10]));
                }catch (Exception ex){
                    location.setAccuracy(5);
                }
                Logger.d("NMEADetails ", "accuracy "+bits[10]+" speed "+bits[7]+" bearing "+bits[8]);
                } catch (NumberFormatException ex) {
                    return null;
                }
            }
        }
        return location;
    }

    /**
     * Writes five characters per byte, "0x", two uppercase hex digits and a comma; {0x1A, -1}
     * gives "0x1A,0xFF," with a trailing comma.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 5];
        try {
            int v = 0;
            int j = 0;
            for (int i = 0; i < bytes.length; i++) {
                v = bytes[i];
                hexChars[j++] = '0';
                hexChars[j++] = 'x';
                // Masking with 0xff before shifting keeps the high nibble of negative bytes
                // correct; -1 gives index 15, F.
                hexChars[j++] = HEX_ARRAY[(v & 0xff) >>> 4];
                hexChars[j++] = HEX_ARRAY[v & 0x0f];
                hexChars[j++] = ',';
            }
        }catch (Exception ex){
            // ignore
        }
        return new String(hexChars);
    }

    /**
     * Two rectangles with exclusive bounds, the first reaching west to -171.79 longitude and the
     * second north to 83.23 latitude; 40.7 N, 74.0 W lies in the first.
     */
    static boolean insideUSCanada(double lat,double lon){
        if (lat < 71.3577635769 && lat > 18.91619 && lon > -171.791110603 && lon < -66.96466){
            return true;
        }else if (lat < 83.23324 && lat > 41.6751050889 && lon > -140.99778 && lon < -52.6480987209){
            return true;
        }
        return false;
    }

    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    /**
     * Shows a non-cancelable dialog with a centered white 20sp custom title and a single OK-style
     * button that only dismisses it.
     */
    public static void showAlertDialog(Context c,String Title,String message,String okButtonText,String cancelButtonText){
        AlertDialog.Builder dialog = new AlertDialog.Builder(c);
        AlertDialog alert = dialog.create();

        // The button label is wrapped in an HTML font tag whose color attribute is the resolved
        // blue1 color as an int.
        dialog.setPositiveButton(Html.fromHtml("<font color='" + ContextCompat.getColor(c,R.color.blue1) + "'>"+okButtonText+"</font>"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int ii) {
                        di.dismiss();
                    }

                });

        dialog.setMessage(message);
        dialog.setCancelable(false);
        WindowManager.LayoutParams wm = alert.getWindow().getAttributes();
        alert.setCancelable(false);
        TextView titleView = new TextView(c);
        titleView.setText(Title);
        titleView.setPadding(10, 10, 10, 10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        dialog.setCustomTitle(titleView);
        AlertDialog alert1 =dialog.show();
        // The message view exists only after show(), so centering and font are applied afterwards.
        TextView messageText = (TextView)alert1.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextColor(Color.WHITE);
        messageText.setTypeface(TypefaceManager.typeface_roboto_regular(c));

    }

}
