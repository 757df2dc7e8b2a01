package com.melnetor.util;

import android.content.Context;

/** PreferenceUtil under the name the camera uses, with the flags the gallery collage keeps. */
public class PrefsUtil extends PreferenceUtil {
    private static final String NAME = "prefs_util";

    public static Object getBoolean(Context context, String key, Boolean defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, Boolean value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
