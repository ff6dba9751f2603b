/*
 * Fetches a remote deprecation setting at startup and, if the installed app version is older than
 * the supported one, opens the deprecation screen. init starts the fetch, and its completion
 * listener parses the JSON, stores the result in appDeprecationConfig, then calls
 * showDeprecationIfNeeded, which compares versions and applies the display throttle. The stored
 * config is shared state that the screen later reads through isShowCloseButton, so it is set
 * before the screen opens. Any exception from parsing or comparing is caught in the listener, and
 * then nothing is shown.
 */
package com.dorneRa.remoteconfig

import android.content.Context
import android.content.Intent
import android.util.Log
import com.dorneRa.CobraApplication
import com.dorneRa.screens.AppDeprecationActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import org.json.JSONObject
import kotlin.math.min

object RemoteConfigManager {

    private const val LOG_TAG = "RemoteConfigLog"
    /**
     * Preferences file that holds only the time the dismissible screen was last shown.
     */
    private const val PREFS_DEPRECATION = "prefs_deprecation"
    // remote config
    private const val CONFIG_DEPRECATION_KEY = "AppDeprecationConfig"
    private const val CONFIG_ANDROID_KEY = "android"
    private const val FIELD_LATEST_SUPPORTED_VER = "LatestSupportedVersion"
    private const val FIELD_SHOW_CLOSE = "ShowCloseButton"
    private const val FIELD_DISPLAY_AFTER_SEC = "DisplayAfterSeconds"

    // SharedPreferences keys
    private const val PREFS_KEY_LAST_DISPLAY_MILLIS = "last_display_millis"

    /**
     * Null until a fetch succeeds and parses, and stays null after a failure.
     */
    private var appDeprecationConfig: AppDeprecationConfig? = null
    fun init() {
        // init remote config
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(0) // 0 seconds
            .build()
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        firebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.v(LOG_TAG, "Fetch and activate succeeded")
                    try {
                        // parse remote config
                        val configJsonStr = firebaseRemoteConfig.getString(CONFIG_DEPRECATION_KEY)
                        // The parameter must be a JSON string whose "escort" object holds an
                        // "android" object with the three fields; a missing key or wrong type
                        // throws JSONException, which the catch below absorbs.
                        val jConfig = JSONObject(configJsonStr)
                            .getJSONObject("escort")
                            .getJSONObject(CONFIG_ANDROID_KEY)
                        val config = AppDeprecationConfig(
                            jConfig.getString(FIELD_LATEST_SUPPORTED_VER),
                            jConfig.getBoolean(FIELD_SHOW_CLOSE),
                            jConfig.getInt(FIELD_DISPLAY_AFTER_SEC)
                        )
                        Log.v(LOG_TAG, "Config=$config")
                        // decide whether to show the deprecation screen
                        this.appDeprecationConfig = config
                        this.showDeprecationIfNeeded(config)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                } else {
                    Log.v(LOG_TAG, "Fetch failed")
                    task.exception?.printStackTrace()
                }
            }
    }

    private fun isAppVersionDeprecated(config: AppDeprecationConfig): Boolean {
        val context = CobraApplication.getAppContext()
        // Keeps only digits and dots, so "2.3.1-beta" becomes "2.3.1", and a missing version name
        // becomes empty.
        val installedVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        val appVersion = installedVersion.filter { it.isDigit() || it == '.' }
        val appVersionDeprecated = config.latestSupportedVersion
        val compRes = compareVersionNames(appVersion, appVersionDeprecated)
        // Only a strictly older installed version counts; equal or newer versions return false.
        return compRes == -1
    }

    /**
     * Compares dot-separated numeric parts from left to right and returns -1, 0 or 1. For example,
     * "1.10" vs "1.9" gives 1 because 10 > 9, "1.2" vs "1.2.1" gives -1 through the length rule,
     * and equal names give 0. A part that is not an integer throws NumberFormatException.
     */
    private fun compareVersionNames(oldVersionName: String, newVersionName: String): Int {
        var res = 0
        val oldNumbers = oldVersionName.split(".")
        val newNumbers = newVersionName.split(".")
        // To avoid IndexOutOfBounds
        val minIndex = min(oldNumbers.size, newNumbers.size)
        for (i in 0 until minIndex) {
            val oldVersionPart = oldNumbers[i].toInt()
            val newVersionPart = newNumbers[i].toInt()
            if (oldVersionPart < newVersionPart) {
                res = -1
                break
            } else if (oldVersionPart > newVersionPart) {
                res = 1
                break
            }
        }
        // If versions are the same so far, but they have different length...
        if (res == 0 && oldNumbers.size != newNumbers.size) {
            // The longer name wins when the shared parts match, so "1.2.0" counts as newer than
            // "1.2".
            res = if (oldNumbers.size > newNumbers.size) 1 else -1
        }
        return res
    }

    /**
     * Returns false until a config has been parsed, which makes the screen use its blocking
     * variant.
     */
    fun isShowCloseButton(): Boolean {
        return this.appDeprecationConfig?.showCloseButton ?: false
    }

    private fun showDeprecationIfNeeded(config: AppDeprecationConfig) {
        if (isAppVersionDeprecated(config)) {
            // if close button is disabled - show always
            if (!config.showCloseButton) {
                openAppDeprecationScreen()
                return
            }
            // close button enabled - show only if it was enough time passed
            val prefs = CobraApplication.getAppContext()
                .getSharedPreferences(PREFS_DEPRECATION, Context.MODE_PRIVATE)
            // Defaults to 0 when the screen was never shown, so the first check always passes.
            val lastDisplayMillis = prefs.getLong(PREFS_KEY_LAST_DISPLAY_MILLIS, 0)
            val curMillis = System.currentTimeMillis()
            // The 1000L makes the product a Long, so large second counts cannot overflow Int. For
            // example, 3600 seconds requires more than 3,600,000 ms since the last display.
            if (curMillis - lastDisplayMillis > config.displayAfterSeconds * 1000L) {
                // The timestamp is saved before opening, so the next waiting window starts from
                // this display.
                prefs.edit()
                    .putLong(PREFS_KEY_LAST_DISPLAY_MILLIS, curMillis)
                    .apply()
                openAppDeprecationScreen()
            }
        }
    }

    private fun openAppDeprecationScreen() {
        CobraApplication.getAppContext()?.let { context ->
            val intent = Intent(context, AppDeprecationActivity::class.java)
            // Needed because the launch uses the application context rather than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
