package com.melnetor.util;

import android.content.Context;

/**
 * Whether a filter (by its English name) was unlocked by a share or an ad; the unlock is kept
 * in preferences by markUnlocked.
 */
public class UnlockChecker {
    private static final String FILE = "filter_unlock";

    public static boolean isUnlocked(Context context, String name) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(name, false);
    }

    public static void markUnlocked(Context context, String name) {
        PreferenceUtil.put(context, FILE, name, true);
    }
}
