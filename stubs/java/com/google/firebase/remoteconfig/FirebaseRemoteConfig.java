/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config).
 * There is no Remote Config server here: a fetch reads the JSON object (key -> value) in the file
 * named by the system property "firebase.remoteconfig.file", which the host harness or a test sets.
 * With the property unset or empty the fetch finds no values; an unreadable file fails the fetch. Values
 * are read by getString only after they are activated.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String VALUES_FILE_PROPERTY = "firebase.remoteconfig.file";

    private static FirebaseRemoteConfig instance;

    private Map<String, String> activeValues = new HashMap<String, String>();
    private Map<String, String> fetchedValues;
    private long lastFetchMillis;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Within the minimum fetch interval of the last fetch the values fetched then are used again.
     * The result is true when the fetched values were activated, false when they were already
     * active.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        long now = System.currentTimeMillis();
        Map<String, String> fetched = new HashMap<String, String>();
        String path = System.getProperty(VALUES_FILE_PROPERTY);
        if (fetchedValues != null && now - lastFetchMillis < settings.getMinimumFetchIntervalInSeconds() * 1000L) {
            fetched = fetchedValues;
        } else {
            if (path != null && !path.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        fetched.put(key, json.get(key).toString());
                    }
                } catch (Exception e) {
                    return Tasks.forException(e);
                }
            }
            fetchedValues = fetched;
            lastFetchMillis = now;
        }
        boolean changed = !fetched.equals(activeValues);
        activeValues = fetched;
        return Tasks.forResult(changed);
    }

    /** "" for a key with no active value, as Remote Config's static default for strings. */
    public synchronized String getString(String key) {
        String value = activeValues.get(key);
        return value != null ? value : "";
    }
}
