package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A Boolean, Integer or String kept under a key in the app's preferences, read back with the
 * default's type.
 */
public class PrefUtil {
    private static final String FILE = "pref_util";

    public static Object getValue(Context context, String key, Object defValue) {
        SharedPreferences prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        if (defValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defValue);
        }
        return prefs.getString(key, (String) defValue);
    }

    public static void putValue(Context context, String key, Object value) {
        PreferenceUtil.put(context, FILE, key, value);
    }
}
