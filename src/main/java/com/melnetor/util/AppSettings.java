package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The home screen's own settings: the screen width it measured, whether the permission guide is
 * still to show (once, at first), and whether an event page waits to open.
 */
public class AppSettings {
    private static AppSettings instance = null;

    public int screenWidth = 0;
    private SharedPreferences prefs;

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings();
        }
        instance.prefs = context.getApplicationContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        return instance;
    }

    public boolean isPermissionGuideNeeded() {
        return prefs.getBoolean("permission_guide", true);
    }

    public void setPermissionGuideNeeded(boolean needed) {
        prefs.edit().putBoolean("permission_guide", needed).apply();
    }

    public boolean isEventPending() {
        return prefs.getBoolean("event_pending", false);
    }

    public void setEventPending(boolean pending) {
        prefs.edit().putBoolean("event_pending", pending).apply();
    }
}
