package com.dorneRa.ps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.DateTimeHelper;
import com.dorneRa.utils.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PersistentStoreHelper {

    private final static String TAG = "PersistantStoreHelper";

    public static SharedPreferences.Editor putDouble(final SharedPreferences.Editor edit, final String key, final double value) {
        return edit.putLong(key, Double.doubleToRawLongBits(value));
    }

    public static double getDouble(final SharedPreferences prefs, final String key, final double defaultValue) {
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    public static int getStoredApplicationVersion() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("ApplicationVersion", Context.MODE_PRIVATE)
                .getInt("ApplicationVersionKey", 0);
    }

    public static void setStoredApplicationVersion(int applicationVersion) {
        new SavePersistentDataTask("ApplicationVersion").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ApplicationVersionKey", applicationVersion);
    }

    public static String getCountry() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("INAPP_PREFERENCE", Context.MODE_PRIVATE)
                .getString("INAPP_GPS_COUNTRY_KEY", "");
    }

    public static void setCountry(String gpsCountry) {
        new SavePersistentDataTask("INAPP_PREFERENCE")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "INAPP_GPS_COUNTRY_KEY", gpsCountry);
    }

    public static String getBTDisconnectTimeStamp() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("BT_DISCONN_LOCATION_PREF", Context.MODE_PRIVATE)
                .getString("BT_DISCONN_TIMESTAMP_KEY", null);
    }

    public static void setBTDisconnectTimeStamp(String str) {
        try {
            new SavePersistentDataTask("BT_DISCONN_LOCATION_PREF")
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "BT_DISCONN_TIMESTAMP_KEY", str);
        } catch (RejectedExecutionException e) {
        }
    }

    public static double getBTDisconnectLatitude() {
        return Double.parseDouble(CobraApplication.getAppContext()
                .getSharedPreferences("BT_DISCONN_LOCATION_PREF", Context.MODE_PRIVATE)
                .getString("BT_DISCONN_LATITUDE_KEY", String.valueOf(0.0)));
    }

    public static void setBTDisconnectLatitude(double latitude) {
        try {
            new SavePersistentDataTask("BT_DISCONN_LOCATION_PREF")
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "BT_DISCONN_LATITUDE_KEY", String.valueOf(latitude));
        } catch (RejectedExecutionException e) {
        }
    }

    public static double getBTDisconnectLongitude() {
        return Double.parseDouble(CobraApplication.getAppContext()
                .getSharedPreferences("BT_DISCONN_LOCATION_PREF", Context.MODE_PRIVATE)
                .getString("BT_DISCONN_LONGITUDE_KEY", String.valueOf(0.0)));
    }

    public static void setBTDisconnectLongitude(double longitude) {
        try {
            new SavePersistentDataTask("BT_DISCONN_LOCATION_PREF")
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "BT_DISCONN_LONGITUDE_KEY", String.valueOf(longitude));
        } catch (RejectedExecutionException e) {
        }
    }

    public static String getSubmittedFirstName() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("EMAIL_PREFERENCE", Context.MODE_PRIVATE)
                .getString("FIRST_NAME_KEY", "");
    }

    public static void setSubmittedFirstName(String str) {
        new SavePersistentDataTask("EMAIL_PREFERENCE")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "FIRST_NAME_KEY", str);
    }

    public static String getAID() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("EMAIL_PREFERENCE", Context.MODE_PRIVATE)
                .getString("AID_KEY", "");
    }

    public static void setAID(String str) {
        try {
            new SavePersistentDataTask("EMAIL_PREFERENCE")
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "AID_KEY", str);
        } catch (RejectedExecutionException e) {
        }
    }

    public static String getSubmittedLastName() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("EMAIL_PREFERENCE", Context.MODE_PRIVATE)
                .getString("LAST_NAME_KEY", "");
    }

    public static void setSubmittedLastName(String str) {
        new SavePersistentDataTask("EMAIL_PREFERENCE")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "LAST_NAME_KEY", str);
    }

    public static Boolean getSubmittedRcvUpdatesOption() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("EMAIL_PREFERENCE", Context.MODE_PRIVATE)
                .getBoolean("RCV_UPDATES_KEY", true);
    }

    public static void setSubmittedRcvUpdatesOption(Boolean flag) {
        new SavePersistentDataTask("EMAIL_PREFERENCE")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "RCV_UPDATES_KEY", flag);
    }

    public static boolean getUserDataSubmited() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("EMAIL_PREFERENCE", Context.MODE_PRIVATE)
                .getBoolean("DATA_SUBMITTED_KEY", false);
    }

    public static void setUserDataSubmited(Boolean submited) {
        new SavePersistentDataTask("EMAIL_PREFERENCE")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "DATA_SUBMITTED_KEY", submited);
    }


    public static boolean getLoginDataSubmitted() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("EMAIL_PREFERENCE", Context.MODE_PRIVATE)
                .getBoolean("LOGIN_DATA_SUBMITTED_KEY", false);
    }

    public static void setLoginDataSubmitted(Boolean submited) {
        new SavePersistentDataTask("EMAIL_PREFERENCE")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "LOGIN_DATA_SUBMITTED_KEY", submited);
    }

    public static String getSubmittedEmail() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("EMAIL_PREFERENCE", Context.MODE_PRIVATE)
                .getString("EMAIL_KEY", "");
    }

    public static void setSubmittedEmail(String str) {
        Logger.d("setSubmittedEmail", str);
        new SavePersistentDataTask("EMAIL_PREFERENCE")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "EMAIL_KEY", str);
    }

    public static void setFUser(String str) {
        Logger.d("setSubmittedEmail", str);
        new SavePersistentDataTask("FLURRY_PREFERENCE")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "FLURRY_PREFERENCE", str);
    }

    public static String getFUser() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("FLURRY_PREFERENCE", Context.MODE_PRIVATE)
                .getString("FLURRY_PREFERENCE", "");
    }

    public static void setFirstLast(String str) {
        new SavePersistentDataTask("FIRST_LAST_NAME_KEY")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "FIRST_LAST_NAME_KEY", str);
    }

    public static String getFirstLastName() {
        String fl = CobraApplication.getAppContext()
                .getSharedPreferences("FIRST_LAST_NAME_KEY", Context.MODE_PRIVATE)
                .getString("FIRST_LAST_NAME_KEY", "");
        if (fl == null || fl.trim().equals("")) {
            fl = getSubmittedEmail();
        }
        return fl;
    }

    public static boolean isSubscribe() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("EMAIL_PREFERENCE", Context.MODE_PRIVATE)
                .getBoolean("IS_SUBSCRIBE_FOR_UPDATE", false);
    }

    public static void setSubscribe(boolean flag) {
        new SavePersistentDataTask("EMAIL_PREFERENCE")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "IS_SUBSCRIBE_FOR_UPDATE", flag);
    }

    public static String getLoginSubmittedPassword() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("EMAIL_PREFERENCE", Context.MODE_PRIVATE)
                .getString("PASSWORD_KEY", "");
    }

    public static void setLoginSubmittedPassword(String str) {
        new SavePersistentDataTask("EMAIL_PREFERENCE")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "PASSWORD_KEY", str);
    }

    public static String getVoiceModeSetting() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("VoicePreference", Context.MODE_PRIVATE)
                .getString("VoiceSettingValue", CobraApplication.getAppContext().getString(R.string.voice_auto));
    }

    public static void setVoiceModeSetting(String str) {
        new SavePersistentDataTask("VoicePreference")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "VoiceSettingValue", str);
    }

    public static int getMaxAllowedSpeedValue() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("SpeedPreference", Context.MODE_PRIVATE)
                .getInt("SpeedValue", 50);
    }

    public static void setMaxAllowedSpeedValue(int speedValue) {
        new SavePersistentDataTask("SpeedPreference")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "SpeedValue", speedValue);
    }

    public static String getSpeedUnits() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("SpeedPreference", Context.MODE_PRIVATE)
                .getString("SpeedUnit", CobraApplication.getAppContext().getString(R.string.mph));
    }

    public static void setSpeedUnits(String units) {
        new SavePersistentDataTask("SpeedPreference")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "SpeedUnit", units);
    }

    public static int getAutoCityHWSpeedValue() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("AutoCityHwSpeedPreference", Context.MODE_PRIVATE)
                .getInt("AutoCityHwSpeedValue", 60);
    }

    public static void setAutoCityHWSpeedValue(int speedValue) {
        new SavePersistentDataTask("AutoCityHwSpeedPreference")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "AutoCityHwSpeedValue", speedValue);
    }

    public static String getAutoCityHWSpeedUnits() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("AutoCityHwSpeedPreference", Context.MODE_PRIVATE)
                .getString("AutoCityHwSpeedUnit", CobraApplication.getAppContext().getString(R.string.mph));
    }

    public static void setAutoCityHWSpeedUnits(String units) {
        new SavePersistentDataTask("AutoCityHwSpeedPreference")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "AutoCityHwSpeedUnit", units);
    }

    public static int getSpeedBasedMuteValue() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("SpeedBasedMutePreference", Context.MODE_PRIVATE)
                .getInt("SpeedBasedMuteSpeedValue", 20);
    }

    public static void setSpeedBasedMuteValue(int value) {
        new SavePersistentDataTask("SpeedBasedMutePreference")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "SpeedBasedMuteSpeedValue", value);
    }

    public static String getSpeedBasedMuteUnits() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("SpeedBasedMutePreference", Context.MODE_PRIVATE)
                .getString("SpeedBasedMuteSpeedUnit", CobraApplication.getAppContext().getString(R.string.mph));
    }

    public static void setSpeedBasedMuteUnits(String units) {
        new SavePersistentDataTask("SpeedBasedMutePreference")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "SpeedBasedMuteSpeedUnit", units);
    }

    public static boolean getCarFinderMarkerDropped() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("CAR_FINDER_ROUTE_MODE_PREF", Context.MODE_PRIVATE)
                .getBoolean("CAR_FINDER_ROUTE_MODE", false);
    }

    public static void setCarFinderMarkerDropped(boolean value) {
        Logger.d(TAG, "setCarFinderRouteMode");
        try {
            new SavePersistentDataTask("CAR_FINDER_ROUTE_MODE_PREF")
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "CAR_FINDER_ROUTE_MODE", value);
        } catch (RejectedExecutionException e) {
        }
    }

    public static double getCarLatitude() {
        SharedPreferences sharedPreferences = CobraApplication.getAppContext()
                .getSharedPreferences("CAR_FINDER_ROUTE_MODE_PREF", Context.MODE_PRIVATE);
        double out = 0.0;
        try {
            out = Double.parseDouble(sharedPreferences.getString("CAR_LATITUDE_KEY", String.valueOf(0.0)));
        } catch (ClassCastException e) {
            // This must have been an old version of the field...make it something usable
            try {
                out = (double) sharedPreferences.getInt("CAR_LATITUDE_KEY", 0) / 1e6;
            } catch (ClassCastException e2) {
            }
        } catch (NumberFormatException e) {
        }
        return out;
    }

    public static void setCarLatitude(double latitude) {
        try {
            new SavePersistentDataTask("CAR_FINDER_ROUTE_MODE_PREF")
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "CAR_LATITUDE_KEY", String.valueOf(latitude));
        } catch (RejectedExecutionException e) {
        }
    }

    public static double getCarLongitude() {
        SharedPreferences sharedPreferences = CobraApplication.getAppContext()
                .getSharedPreferences("CAR_FINDER_ROUTE_MODE_PREF", Context.MODE_PRIVATE);
        double out = 0.0;
        try {
            out = Double.parseDouble(sharedPreferences.getString("CAR_LONGITUDE_KEY", String.valueOf(0.0)));
        } catch (ClassCastException e) {
            // This must have been an old version of the field...make it something usable
            try {
                out = (double) sharedPreferences.getInt("CAR_LONGITUDE_KEY", 0) / 1e6;
            } catch (ClassCastException e2) {
            }
        } catch (NumberFormatException e) {
        }
        return out;
    }

    public static void setCarLongitude(double longitude) {
        try {
            new SavePersistentDataTask("CAR_FINDER_ROUTE_MODE_PREF")
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "CAR_LONGITUDE_KEY", String.valueOf(longitude));
        } catch (RejectedExecutionException e) {
        }
    }

    public static void setAllNonDetectorSettings(int[] settingValues) {
        Logger.d(TAG, "setAllNonDetectorSettings");
        try {
            new SavePersistentDataTask("NonDetectorSettings")
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ALL_SETTINGS", settingValues);
        } catch (RejectedExecutionException e) {
        }
    }

    public static void setAllDetectorSettings(int[] settingValues) {
        Logger.d(TAG, "setAllDetectorSettings");
        try {
            new SavePersistentDataTask("DetectorSettings")
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ALL_SETTINGS", settingValues);
        } catch (RejectedExecutionException e) {
        }
    }

    public static void setNonDetectorSetting(String name, int settingValue) {
        SavePersistentDataTask savePersistentDataTask = new SavePersistentDataTask("NonDetectorSettings");
        try {
            savePersistentDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, name, settingValue);
        } catch (RejectedExecutionException e) {
        }
        try {
            savePersistentDataTask.get(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    // In an non-obvious move, this method will look for the right name
    public static int getNonDetectorSetting(String name) {
        SharedPreferences prefs = CobraApplication.getAppContext()
                .getSharedPreferences("NonDetectorSettings", Context.MODE_PRIVATE);
        for (ConstantCodes.NonDetectorSettings nonDetectorSetting : ConstantCodes.NonDetectorSettings.values()) {
            if (nonDetectorSetting.name().equals(name)) {
                return prefs.getInt(nonDetectorSetting.name(), nonDetectorSetting.getDefaultValue());
            }
        }
        return 0;
    }

    public static int getNonDetectorSetting(Context context, String name) {
        SharedPreferences prefs = context
                .getSharedPreferences("NonDetectorSettings", Context.MODE_PRIVATE);
        for (ConstantCodes.NonDetectorSettings nonDetectorSetting : ConstantCodes.NonDetectorSettings.values()) {
            if (nonDetectorSetting.name().equals(name)) {
                return prefs.getInt(nonDetectorSetting.name(), nonDetectorSetting.getDefaultValue());
            }
        }
        return 0;
    }


    public static void setDetectorSetting(String name, int settingValue) {
        Logger.d(TAG, "setDetectorSetting : " + name + "\tsettingValue " + settingValue);
        try {
            new SavePersistentDataTask("DetectorSettings")
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, name, settingValue);
        } catch (RejectedExecutionException e) {
        }
    }

    public static int getDetectorSetting(String name) {
        SharedPreferences prefs = CobraApplication.getAppContext().getSharedPreferences("DetectorSettings",
                Context.MODE_MULTI_PROCESS);
        int value = 0;
        synchronized (prefs) {
            value = prefs.getInt(name, 0);
        }
        Logger.d(TAG, "getDetectorSetting : " + name + "\treturning " + value);
        return value;
    }

    public static int setDetectorThemeSetting(int settingValue) {
        Logger.d(TAG, "CL: setDetectorThemeSetting settingValue = " + settingValue);
        String key = CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name();
        int oldVal = getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name());
        int result = (oldVal & ~0x38) | ((settingValue) << 3);
        setDetectorSetting(key, result);
        Logger.d(TAG, "CL: oldVal lastMixInfo = " + oldVal);
        Logger.d(TAG, "CL: newVal lastMixInfo = " + result);
        return result;
    }

    public static int getDetectorThemeSetting() {
        return (getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name())
                & 0x38) >> 3;
    }


    public static int getDetectorTimerSetting() {
        int value = getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name());
        boolean isOn = (value & 0x01) != 0;
        int data = -1;
        if (isOn) {
            data = (value & 0x07) >> 1;
        }
        return data;
    }

    public static int setDetectorTimerSetting(int settingValue) {
        Logger.d(TAG, "CL: setDetectorTimerSetting settingValue = " + settingValue);
        String key = CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name();
        int oldVal = getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_MIX_INFO.name());
        int result = (oldVal & ~0x07) + 1 | (settingValue << 1);
        setDetectorSetting(key, result);
        Logger.d(TAG, "CL: oldVal lastMixInfo = " + oldVal);
        Logger.d(TAG, "CL: newVal lastMixInfo = " + result);
        return result;
    }

    public static void storeTrafficDisplayState(Boolean flag) {
        new SavePersistentDataTask("TrafficOn")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "TrafficDisplayState", flag);
    }

    public static Boolean getTrafficDisplayState() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("TrafficOn", Context.MODE_PRIVATE)
                .getBoolean("TrafficDisplayState", false);
    }

    public static void storeMusicControlsDisplayState(Boolean flag) {
        new SavePersistentDataTask("MusicControlOn")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "MusicControlDisplayState", flag);
    }

    public static Boolean getMusicControlDisplayState() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("MusicControlOn", Context.MODE_PRIVATE)
                .getBoolean("MusicControlDisplayState", false);
    }

    public static void saveTrialSubscriptionStateInfo(int state) {
        new SavePersistentDataTask("SubStatesInfo")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "TrialSubStateInfo", state);
    }

    public static void savePaidSubscriptionTLTStateInfo(int state) {
        new SavePersistentDataTask("SubStatesInfo")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "PaidSubTLTStateInfo", state);
    }

    public static void savePaidSubscriptionGoogleStateInfo(int state) {
        new SavePersistentDataTask("SubStatesInfo")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "PaidSubGoogleStateInfo", state);
    }

    public static void savePaidSubscriptionTLTTypeInfo(int type) {
        new SavePersistentDataTask("SubStatesInfo")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "PaidSubTLTTypeInfo", type);
    }

    public static void savePaidSubscriptionGoogleTypeInfo(int type) {
        new SavePersistentDataTask("SubStatesInfo")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "PaidSubGoogleTypeInfo", type);
    }

    public static long getBTConnectTimeStamp() {
        long value = CobraApplication.getAppContext()
                .getSharedPreferences("BtTimeInfo", Context.MODE_PRIVATE)
                .getLong("BtConnectedTime", 0);

        Logger.d("", "CL: getBTConnectTimeStamp = " + value);
        return value;
    }

    public static void setBTConnectTimeStamp(long value) {
        try {
            new SavePersistentDataTask("BtTimeInfo")
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "BtConnectedTime", value);
        } catch (RejectedExecutionException e) {
        }
    }

    public static void saveSubscriptionGooglePurchaseTime(long time) {
        new SavePersistentDataTask("SubTimeInfo")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "PaidSubGooglePurchaseTime", time);
    }

    public static long getStoredSubscriptionGooglePurchaseTime() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("SubTimeInfo", Context.MODE_PRIVATE)
                .getLong("PaidSubGooglePurchaseTime", 0);
    }

    public static int getStoredSubscriptionGoogleType() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("SubStatesInfo", Context.MODE_PRIVATE)
                .getInt("PaidSubGoogleTypeInfo", 0);
    }

    public static int getStoredSubscriptionTltType() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("SubStatesInfo", Context.MODE_PRIVATE)
                .getInt("PaidSubTLTTypeInfo", 0);
    }

    public static void storeSubscriptionID(String id) {
        new SavePersistentDataTask("Registration")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "subscriptionid", id);
    }

    public static void storeTrialID(String id) {
        new SavePersistentDataTask("Registration")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "trialid", id);
    }

    public static void storeAnonymousID(String id) {
        new SavePersistentDataTask("Registration")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "registration", id);
    }

    public static void storeGoogleReceipt(String googleReceipt) {
        new SavePersistentDataTask("Registration")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "GoogleReceipt", googleReceipt);
    }

    public static void saveReminderSnoozeInformation(int type, int minutes) {
        new SavePersistentDataTask("SubRemInfo").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type, minutes);
    }

    public static int getStoredSnoozeType() {
        SharedPreferences sharedPreferences = CobraApplication.getAppContext()
                .getSharedPreferences("SubRemInfo", Context.MODE_PRIVATE);
        Long timestamp = sharedPreferences.getLong("SubRemSnoozeTimestamp", 0);

        // If no timestamp is stored, or duration has elapsed, return 0 (not snoozed)
        if (timestamp == 0 || DateTimeHelper.hasDurationElapsed((Long) timestamp, sharedPreferences.getInt("SubRemSnoozeDuration", 30))) {
            return 0;
        } else {
            return sharedPreferences.getInt("SubRemSnoozeType", 0);
        }
    }

    public static int[] getStoredSubscriptionStates() {
        int[] result = new int[3];
        SharedPreferences prefs = CobraApplication.getAppContext()
                .getSharedPreferences("SubStatesInfo", Context.MODE_PRIVATE);
        result[0] = prefs.getInt("TrialSubStateInfo", 0);
        result[1] = prefs.getInt("PaidSubTLTStateInfo", 0);
        result[2] = prefs.getInt("PaidSubGoogleStateInfo", 0);
        Logger.d(TAG, "CL: getStoredSubscriptionStates() TRIAL=  " + result[0]);
        Logger.d(TAG, "CL: getStoredSubscriptionStates() TLT=  " + result[1]);
        Logger.d(TAG, "CL: getStoredSubscriptionStates() GOOGLE=  " + result[2]);
        return result;
    }

    public static String getSubscriptionID() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("Registration", Context.MODE_PRIVATE)
                .getString("subscriptionid", "12345");
    }

    public static String getTrialID() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("Registration", Context.MODE_PRIVATE)
                .getString("trialid", "12345");
    }

    public static String getAnonymousID() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("Registration", Context.MODE_PRIVATE)
                .getString("registration", "12345");
    }

    public static String getGoogleReceipt() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("Registration", Context.MODE_PRIVATE)
                .getString("GoogleReceipt", "12345");
    }

    public static void saveSubscriptionExpireTimeFromTlt(int remainingDays) {
        SavePersistentDataTask sdt = new SavePersistentDataTask("SubTimeInfo");
        long previousTimeInfo = getSubscriptionExpireTimeFromTlt();
        long currentTimeInfo = (System.currentTimeMillis() / 1000) + (remainingDays * 24 * 60 * 60);
        if (remainingDays == 0) {
            if (previousTimeInfo == 0) {
                currentTimeInfo = (System.currentTimeMillis() / 1000) + (24 * 60 * 60);
            }
        }
        if ((currentTimeInfo - (5 * 60 * 60)) > previousTimeInfo) {
            sdt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "SubPurchaseRemainDays", currentTimeInfo);
            Logger.d(TAG, "CL: saveSubscriptionExpireTimeFromTlt = " + currentTimeInfo);
        }
    }

    public static long getSubscriptionExpireTimeFromTlt() {
        long expireTime = CobraApplication.getAppContext()
                .getSharedPreferences("SubTimeInfo", Context.MODE_PRIVATE)
                .getLong("SubPurchaseRemainDays", 0);
        Logger.d(TAG, "CL: getSubscriptionExpireTimeFromTlt = " + expireTime);
        return expireTime;
    }

    // Keeps track of the last time speed limit synchronization occurred
    public static synchronized void setLastSpeedSync() {
        new SavePersistentDataTask("StreetInfo").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "CurrentSpeedLimitSync", System.currentTimeMillis());
    }


    //MUTE
    public static boolean isMuted() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("MutePreference", Context.MODE_PRIVATE)
                .getBoolean("MuteState", false);
    }

    public static void setMuteUnmuteState(boolean isMuted) {
        CobraApplication.getAppContext()
                .getSharedPreferences("MutePreference", Context.MODE_PRIVATE)
                .edit().putBoolean("MuteState", isMuted).commit();
    }

    public static int getSubscriptionFlag() {

        return CobraApplication.getAppContext()
                .getSharedPreferences(ConstantCodes.SUBSCRIPTION_NEW, Context.MODE_PRIVATE)
                .getInt("SUBSCRIPTION_FLAG", 2);
    }

    public static void setSubscriptionFlag(int value) {
        CobraApplication.getAppContext()
                .getSharedPreferences(ConstantCodes.SUBSCRIPTION_NEW, Context.MODE_PRIVATE)
                .edit().putInt("SUBSCRIPTION_FLAG", value).commit();
    }

    /**
     * JWT Store
     **/
    public static void setJWT(String jwt) {
        CobraApplication.getAppContext().getSharedPreferences("JWT_PREFERENCE", Context.MODE_PRIVATE).edit().putString("JWT", jwt).commit();
    }

    public static String getJWT() {
        return CobraApplication.getAppContext().getSharedPreferences("JWT_PREFERENCE", Context.MODE_PRIVATE).getString("JWT", "");
    }

    public static Long getFourMonthTime() {
        return CobraApplication.getAppContext()
                .getSharedPreferences("FirstBootup", Context.MODE_PRIVATE)
                .getLong("FOURMONTH_TIMESTAMP", 0);
    }

    public static void setFourMonthTime(Long timestamp) {
        CobraApplication.getAppContext()
                .getSharedPreferences("FirstBootup", Context.MODE_PRIVATE)
                .edit()
                .putLong("FOURMONTH_TIMESTAMP", timestamp)
                .commit();
    }

}
