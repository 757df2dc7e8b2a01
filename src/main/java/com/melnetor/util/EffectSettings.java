/*
 * Keeps two camera effect switches, blur and vignette, in one private preferences file reached
 * through a single shared instance. Both read as off until set, and each setter writes in the
 * background with apply.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The camera's blur and vignette switches, kept in preferences.
 */
public class EffectSettings {
    private static EffectSettings instance;
    private final SharedPreferences prefs;

    private EffectSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("effect_settings", Context.MODE_PRIVATE);
    }

    public static synchronized EffectSettings getInstance(Context context) {
        if (instance == null) {
            instance = new EffectSettings(context);
        }
        return instance;
    }

    public boolean isBlurOn() {
        return prefs.getBoolean("blur", false);
    }

    public void setBlurOn(boolean on) {
        // apply returns at once, yet a read right after it already sees the new value.
        prefs.edit().putBoolean("blur", on).apply();
    }

    public boolean isVignetteOn() {
        return prefs.getBoolean("vignette", false);
    }

    public void setVignetteOn(boolean on) {
        prefs.edit().putBoolean("vignette", on).apply();
    }
}
