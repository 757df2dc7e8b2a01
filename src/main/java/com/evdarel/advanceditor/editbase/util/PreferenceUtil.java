/*
 * Reads and writes "advance_edit_pref" values whose type is picked from the value passed: Boolean
 * and Integer keep their own type, and any other object is stored and read as its String form.
 */
package com.evdarel.advanceditor.editbase.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The editor's preferences ("advance_edit_pref"): a value read with its default's type.
 */
public class PreferenceUtil {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("advance_edit_pref", Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences preferences = preferences(context);
        // The default's type picks the getter, so a key must be read with a default of the type it
        // was stored with; SharedPreferences throws ClassCastException on a mismatch.
        if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        }
        // A null default reads a string with a null default, e.g. get(ctx, "k", 5L) reads a string
        // with default "5".
        return preferences.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // A Long 5L is stored as the string "5" and must be read back with a non-Boolean,
            // non-Integer default.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply commits in memory at once and writes to disk in the background.
        editor.apply();
    }
}
