/*
 * Keeps the index of the filter last chosen in the "filter_config" preferences, 0 when nothing has
 * been stored, through a single shared instance.
 */
package com.evdarel.advanceditor.filter.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The filter last chosen, kept in preferences ("filter_config"/"selected_index", 0 at first).
 */
public class FilterConfig {
    private static FilterConfig instance;
    private final SharedPreferences preferences;

    private FilterConfig(Context context) {
        preferences = context.getSharedPreferences("filter_config", Context.MODE_PRIVATE);
    }

    /**
     * synchronized keeps two threads from each building an instance.
     */
    public static synchronized FilterConfig getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds no activity.
            instance = new FilterConfig(context.getApplicationContext());
        }
        return instance;
    }

    public int getSelectedIndex() {
        return preferences.getInt("selected_index", 0);
    }
}
