/*
 * Keeps values in the preference_util file: objects as Gson JSON through putObject and getObject,
 * and booleans through the singleton. put writes plain values to any named file for helpers such
 * as PrefUtil. Stored JSON must deserialize into the class passed to getObject.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Objects kept in SharedPreferences as JSON.
 */
public class PreferenceUtil {
    private static final String PREFS_NAME = "preference_util";
    private static PreferenceUtil instance = null;

    private Context context;

    public static synchronized PreferenceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceUtil();
            // Keeps the application context, so the shared instance never holds on to an activity;
            // the first caller's context serves all later calls.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns null when nothing is stored under key.
     */
    public static <T> T getObject(Context context, String key, Class<T> type) {
        String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    /**
     * Stores a Boolean, Integer or String under key in the preferences file named file.
     */
    public static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Any other type is cast to String, so a Long or Float here throws ClassCastException.
            // A null value goes to putString, which removes the key.
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    public static void putObject(Context context, String key, Object value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, new Gson().toJson(value)).apply();
    }
}
