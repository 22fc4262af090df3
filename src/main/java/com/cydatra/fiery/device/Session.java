/*
 * Holds the login flag, auth token and push token as static fields loaded from the app's default
 * SharedPreferences, and offers static string get and set helpers over the same store. Each helper
 * first calls setEditor, which creates the handle lazily from BaseActivity's instance. When no
 * handle exists, reads return an empty string, getAll returns null and writes do nothing.
 * Constructing a Session reloads the three static fields from storage.
 */
package com.cydatra.fiery.device;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cydatra.fiery.activities.BaseActivity;

import java.util.Map;

public class Session {

    public static boolean logged;
    public static String token;
    public static String pushToken;

    public static boolean isLogged() {
        return logged;
    }

    public static String getToken() {
        return token;
    }

    public static String getPushToken() {
        return pushToken;
    }

    public Session() {

        setEditor();
        // The flag is stored as the string "1"; any other value, or the missing-key default "0",
        // means logged out.
        logged = getKeyValue("user_logged_in", "0").equals("1");
        token = getKeyValue("token", "");
        pushToken = getKeyValue("pushToken");

    }

    private static SharedPreferences preferences = null;

    private static void setEditor() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(BaseActivity.getInstance());
        }
    }

    public static Map<String, ?> getAll() {
        setEditor();
        return preferences != null ? preferences.getAll() : null;
    }

    public static void reset() {
        setEditor();
        if (preferences != null)
            preferences.edit().clear().apply();
    }

    /**
     * Stores value only when the key is missing or empty, then returns what is stored: a first
     * call with ("id", "abc") saves and returns "abc", and later calls keep that first value.
     */
    public static String getSetValue(String key, String value) {

        if (getKeyValue(key).equals("")) {
            setKeyValue(key, value);
        }
        return getKeyValue(key);
    }

    public static String getKeyValue(String key, String default_value) {
        setEditor();
        return preferences != null ? preferences.getString(key, default_value) : "";
    }

    public static String getKeyValue(String key) {
        return getKeyValue(key, "");
    }

    public static void setKeyValue(String key, String value) {
        setEditor();
        if (preferences != null)
            preferences.edit().putString(key, value).apply();
    }
}
