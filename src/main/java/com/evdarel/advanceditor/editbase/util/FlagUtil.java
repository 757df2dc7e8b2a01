/*
 * Clears a one-time flag by removing its key from the "editor_flags" preferences; apply writes it
 * in the background.
 */
package com.evdarel.advanceditor.editbase.util;

import android.content.Context;

/**
 * One-time flags kept in preferences ("editor_flags").
 */
public class FlagUtil {

    public static void clear(Context context, String key) {
        context.getSharedPreferences("editor_flags", Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
