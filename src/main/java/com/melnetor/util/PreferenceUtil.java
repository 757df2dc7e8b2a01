package com.melnetor.util;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Objects kept in SharedPreferences as JSON.
 */
public class PreferenceUtil {
    private static final String PREFS_NAME = "preference_util";

    /**
     * Returns null when nothing is stored under key.
     */
    public static <T> T getObject(Context context, String key, Class<T> type) {
        String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static void putObject(Context context, String key, Object value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, new Gson().toJson(value)).apply();
    }
}
