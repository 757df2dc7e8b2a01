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

    /**
     * The key saved under the given name, or null; one key is kept.
     */
    public static String loadKey(Context context, String name) {
        String key = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY, null);
        return name.equals(key) ? key : null;
    }
}
