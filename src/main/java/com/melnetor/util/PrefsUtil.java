package com.melnetor.util;

import android.content.Context;

public class PrefsUtil {
    private static final String NAME = "prefs_util";

    public static Object getBoolean(Context context, String key, Boolean defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, Boolean value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
