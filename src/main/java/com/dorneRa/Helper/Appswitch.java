/*
 * Broadcast receiver that, on any broadcast, chooses the start screen and launches it. It reads
 * the launch, login and skip flags from the "FirstBootup" preferences. While the user is not
 * logged in and an alias still exists in the old app's preferences, it migrates the old settings
 * once. It then picks the dashboard, the map, login or the main activity from those flags and from
 * whether a map is available. Before launching, it installs a crash handler, resets the
 * subscription-expired flag, may start a 20-minute handler, stores product prices and clears the
 * alert-state preferences.
 */
package com.dorneRa.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.CobraMainActivity;
import com.dorneRa.R;
import com.dorneRa.SubscriptionManager.GoogleInAppPurchaseV3Module.InAppPurchaseHelper;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.screens.LoginActivity;
import com.dorneRa.utils.DateTimeHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;

public class Appswitch extends BroadcastReceiver {

    /**
     * ISTHISFIRSTLAUNCH, ISLOGIN and ISSKIPPED are int keys in the "FirstBootup" preferences; when
     * a key is missing, 0 is read.
     */
    public static final String ISTHISFIRSTLAUNCH = "isthisfirstlaunch";
    public final static String FIRST_BOOTUP = "FirstBootup";
    public static final String ISLOGIN = "islogin";
    public static final String ISLASTMAP = "islastmap";
    public static final String ISSKIPPED = "isskipped";
    protected static final int PROCEED_TO_HOME = 1;
    private final static String TAG = "CobraMainActivity";
    /**
     * Set when the receiver object is created, from the static application context. It is used
     * only to reach the alert-state preferences.
     */
    CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both the context and the intent are ignored, so every broadcast delivered here runs the
        // same navigation.
        ProceedToMainScreen();
    }

    public void ProceedToMainScreen() {
        Logger.d("SWitchcall", "Mainactcall");
        //Handle the Crash Exception
        Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler("/mnt/sdcard/"));
        int i = 0;
        boolean islastscreen;
        int first = 0, isLogin = 0;
        SharedPreferences sharedpreferenceBootUpScreen = CobraApplication.getAppContext().getSharedPreferences(FIRST_BOOTUP, Context.MODE_PRIVATE);
        // Cleared to false on every pass, so each launch starts with the expiry message flag off.
        sharedpreferenceBootUpScreen.edit().putBoolean("subscriptionExpired", false).commit(); //flag to show expiry message
        sharedpreferenceBootUpScreen.edit().putBoolean("subscriptionExpired", false).apply(); //flag to show expiry message
        // first equal to 1 means this is not the first launch. isLogin takes the values 1 and 2 in
        // the branches below, and any other value goes to the main activity. i equal to 1 means
        // login was skipped.
        first = sharedpreferenceBootUpScreen.getInt(ISTHISFIRSTLAUNCH, 0);
        isLogin = sharedpreferenceBootUpScreen.getInt(ISLOGIN, 0);
        i = sharedpreferenceBootUpScreen.getInt(ISSKIPPED, 0);


        //code to migrate old setting to new app
        String mainAlias = Utility.getPreferenceFromOldApp().getString("com.urbanairship.push.ALIAS", "");

        if (isLogin == 0 && !"".equals(mainAlias)) {
            //old Data Upgrade
            Utility.getPreferenceFromOldApp().edit().putString("com.urbanairship.push.ALIAS", "").apply();
            first = 1;
            i = 0;
            sharedpreferenceBootUpScreen.edit().putInt(ISTHISFIRSTLAUNCH, 1).apply();
            sharedpreferenceBootUpScreen.edit().putBoolean("isUpgrade", true).apply();
            sharedpreferenceBootUpScreen.edit().putBoolean("isUpgrade", true).commit();
            // Each new key gets the value of its old counterpart, defaulting to true when the old
            // key is absent. Both cop keys copy key_live_enable_cs, and visual notifications copy
            // key_enable_bg_locaion.
            SharedPreferences.Editor defaultPreferences = PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).edit();
            defaultPreferences.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_air_patrol_zones),
                            PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean
                                    (CobraApplication.getAppContext().getString(R.string.key_airpatrol_enabled), true))
                    .apply();
            defaultPreferences.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_speed_cameras),
                            PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean
                                    (CobraApplication.getAppContext().getString(R.string.key_speedcamera_enabled), true))
                    .apply();
            defaultPreferences.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_red_light_cameras),
                            PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean
                                    (CobraApplication.getAppContext().getString(R.string.key_redlight_enabled), true))
                    .apply();
            defaultPreferences.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_cop_stationary),
                            PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean
                                    (CobraApplication.getAppContext().getString(R.string.key_live_enable_cs), true))
                    .apply();
            defaultPreferences.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_cop_moving),
                    PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean
                            (CobraApplication.getAppContext().getString(R.string.key_live_enable_cs), true)).apply();
            defaultPreferences.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_mobile_cameras),
                    PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean
                            (CobraApplication.getAppContext().getString(R.string.key_live_enable_mc), true)).apply();

            defaultPreferences.putBoolean(CobraApplication.getAppContext().getString(R.string.key_enable_visual_notifications),
                    PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getBoolean
                            (CobraApplication.getAppContext().getString(R.string.key_enable_bg_locaion), true)).apply();
        } else {
            sharedpreferenceBootUpScreen.edit().putBoolean("isUpgrade", false).apply();
            sharedpreferenceBootUpScreen.edit().putBoolean("isUpgrade", false).commit();
        }


        // true means the map was the last active screen; it is only consulted when a map is
        // available.
        islastscreen = ReusedMethod.getLastActiveScreen(CobraApplication.getAppContext());
        // The 20-minute handler starts only when DateTimeHelper reports that four months have
        // passed since the stored time.
        if (DateTimeHelper.is4MonthPassed(PersistentStoreHelper.getFourMonthTime())) {
            Utility.start20MinuteHandler();
        }

        Intent categoryintent = null;

        // Decision table: first not equal to 1 opens the main activity. Otherwise, a skipped login
        // opens the map or the dashboard. isLogin 1 runs a subscription check and then opens the
        // map or the dashboard. isLogin 2 opens login, and anything else opens the main activity.
        if (first == 1) {
            // not the first launch
            if (i == 1) { // login was skipped
                // The map opens only when a map is available and it was the last active screen;
                // every other case opens the dashboard.
                if (!CobraApplication.sharedInstance().isMapAvailable.get()) // no map
                {
                    categoryintent = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
                } else if (islastscreen) { // map was the last active screen
                    categoryintent = new Intent(CobraApplication.getAppContext(), MapViewActivity.class);
                } else {
                    categoryintent = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
                }
            } else {
                if (isLogin == 1) { // check if user is directly logged in
                    // The subscription check runs only for logged-in users, not for users who
                    // skipped login, and it is called before the target screen is chosen.
                    TLTServerHelper.getInstance().SubscriptionCheckNew();

                    if (!CobraApplication.sharedInstance().isMapAvailable.get()) { // no map
                        categoryintent = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
                    } else if (islastscreen) { // map was the last active screen
                        categoryintent = new Intent(CobraApplication.getAppContext(), MapViewActivity.class);
                    } else {
                        categoryintent = new Intent(CobraApplication.getAppContext(), DashboardActivity.class);
                    }
                } else if (isLogin == 2) {
                    categoryintent = new Intent(CobraApplication.getAppContext(), LoginActivity.class);
                } else {
                    Logger.d("Actopen", "introact cobramain");
                    categoryintent = new Intent(CobraApplication.getAppContext(), CobraMainActivity.class);
                    categoryintent.setAction(Intent.ACTION_MAIN);
                }
            }
        } else { // its a first launch intro screen
            categoryintent = new Intent(CobraApplication.getAppContext(), CobraMainActivity.class);
            categoryintent.setAction(Intent.ACTION_MAIN);

        }
        Logger.d("Appswitch", "Appcall Switch class");
        // Runs on every navigation path, before the activity starts.
        InAppPurchaseHelper.getInstance().storeProductPrice();
        try {
            // commit writes synchronously, so the alert-state preferences are already empty when
            // the next activity starts.
            Utility.getAlertStatePreference(mainApp.getApplicationContext()).edit().clear().commit();

            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than from an activity.
            categoryintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            CobraApplication.getAppContext().startActivity(categoryintent);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }
}
