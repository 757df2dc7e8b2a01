package com.melnetor.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnetor.selfie.AppContext;

/**
 * Lock state of a resource by category and key: 0 free, 1 unlocked by an ad or a share, 2 for
 * sale, 3 only with a subscription. A resource unlocked through saveState reads as free.
 */
public class ResourceStore {
    private static SharedPreferences prefs() {
        return AppContext.getInstance().context.getSharedPreferences("resource_store", Context.MODE_PRIVATE);
    }

    public static int getUnlockState(int category, String key) {
        SharedPreferences sp = prefs();
        if (sp.getBoolean("unlocked_" + category + "_" + key, false)) {
            return 0;
        }
        return sp.getInt("lock_" + category + "_" + key, 0);
    }

    /** Sets the lock a resource comes with, as the shop's data gives it. */
    public static void setLockState(int category, String key, int state) {
        prefs().edit().putInt("lock_" + category + "_" + key, state).apply();
    }

    /** Records that the resource was unlocked the given way (its lock state). */
    public static void saveState(int state, int category, String key) {
        prefs().edit().putBoolean("unlocked_" + category + "_" + key, true).apply();
    }

    public static void markDownloaded(String packageId, int category, String name) {
        prefs().edit().putBoolean("downloaded_" + category + "_" + name, true).apply();
    }

    public static boolean isDownloaded(int category, String name) {
        return prefs().getBoolean("downloaded_" + category + "_" + name, false);
    }
}
