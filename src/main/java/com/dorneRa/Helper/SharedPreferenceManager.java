package com.dorneRa.Helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's shared settings file (the Wi-Fi connection state written by
 * UartService and WiFiConnectActivity and read by WiFiSettingActivity).
 */
public class SharedPreferenceManager {
    private static final String PREF_NAME = "SharedPreferenceManager";

    private final SharedPreferences pref;

    public SharedPreferenceManager(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setString(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    /**
     * The stored text, or null when the key was never written.
     */
    public String getString(String key) {
        return pref.getString(key, null);
    }

    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }
}
