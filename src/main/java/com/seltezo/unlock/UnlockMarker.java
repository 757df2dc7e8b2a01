package com.seltezo.unlock;

import android.content.Context;

/**
 * Records that a share unlocked a kind of resource (2: filters).
 */
public class UnlockMarker {
    public static void markUnlocked(Context context, int kind) {
        context.getSharedPreferences("share_unlock", Context.MODE_PRIVATE).edit().putBoolean("unlocked_" + kind, true).apply();
    }

}
