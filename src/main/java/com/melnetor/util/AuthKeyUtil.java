package com.melnetor.util;

import android.content.Context;

/**
 * Keeps the stamp key for the editors in the app's preferences.
 */
public class AuthKeyUtil {
    private static final String PREFS_NAME = "auth_key";
    private static final String KEY = "stamp_key";

    public static void saveKey(Context context, String key) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY, key).apply();
    }
}
