/*
 * Stand-in for com.avacata.helpers.AppHelper (the maker's own helper library, not published): app
 * wide helpers. It has no setup call, so it works on the app's context
 * (CobraApplication.getAppContext()) and the current activity (CobraApplication.currentContext).
 */
package com.avacata.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AppHelper {

    /** Package of the navigation app the map screen can switch to. */
    private static final String NAVIGATION_APP_PACKAGE = "com.cedarelectronics.smartsight";

    /**
     * Sends a local broadcast with the given action; a non-null value goes in the "value" extra.
     */
    public static void sendBroadcast(String action, String value) {
        Intent intent = new Intent(action);
        if (value != null) {
            intent.putExtra("value", value);
        }
        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
    }

    public static boolean checkIfGooglePlayServicesAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(CobraApplication.getAppContext()) == ConnectionResult.SUCCESS;
    }

    /**
     * Shows a short toast; callers on other threads (services, Bluetooth callbacks) are moved to
     * the main thread.
     */
    public static void showtoast(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The navigation app's launch intent, or null when it is not installed.
     */
    public static Intent appavailable() {
        return CobraApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(NAVIGATION_APP_PACKAGE);
    }

    /**
     * Hides the soft keyboard of the current activity.
     */
    public static void hideKeyboard() {
        if (!(CobraApplication.currentContext instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) CobraApplication.currentContext;
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Starts activityClass as the only activity of a new task (the back stack is cleared),
     * passing on the extras of intent.
     */
    public static void openActivityAsNewHome(Context context, Intent intent, Class<?> activityClass) {
        Intent home = new Intent(context, activityClass);
        if (intent != null && intent.getExtras() != null) {
            home.putExtras(intent.getExtras());
        }
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(home);
    }
}
