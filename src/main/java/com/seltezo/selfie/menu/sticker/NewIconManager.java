/*
 * Stores one boolean per prefix and id in the new_icons preferences, and a key never written reads
 * as not cleared. Example: clearNewIcon("s", 7) writes key "s7", and after that isCleared("s", 7)
 * is true.
 */
package com.seltezo.selfie.menu.sticker;

import android.content.Context;
import android.content.SharedPreferences;

/** The "new" marks of scenes and stickers, cleared once opened. */
public class NewIconManager {
    private static NewIconManager instance;
    private final SharedPreferences prefs;

    private NewIconManager(Context context) {
        prefs = context.getSharedPreferences("new_icons", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls create one instance; the context of later calls is
     * ignored.
     */
    public static synchronized NewIconManager getInstance(Context context) {
        if (instance == null) {
            instance = new NewIconManager(context);
        }
        return instance;
    }

    public void clearNewIcon(String prefix, int id) {
        prefs.edit().putBoolean(prefix + id, true).apply();
    }

    public boolean isCleared(String prefix, int id) {
        return prefs.getBoolean(prefix + id, false);
    }
}
