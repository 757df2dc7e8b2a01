package com.melnetor.util;

import android.content.Context;

/**
 * The app's settings that the editor reads: its config, as the remote config stored it.
 */
public class AppPreferences {
    private static final String PREFS_NAME = "app_preferences";
    private static AppPreferences instance = null;

    private final Context context;

    private AppPreferences(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    /** The editor config (JSON), null when none is stored. */
    public String getEditorConfig() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("editor_config", null);
    }
}
