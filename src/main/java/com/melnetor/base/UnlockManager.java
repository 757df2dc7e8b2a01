package com.melnetor.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnetor.selfie.AppContext;

/**
 * The lock state of a resource (type 4 = filter) by its key: 0 = free, 1/2/3 = a kind of lock.
 * A resource is free unless a lock state was set for it; an unlock is kept in preferences.
 */
public class UnlockManager {
    private static final String FILE = "unlock_manager";

    private static SharedPreferences prefs() {
        return AppContext.getInstance().appContext.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static int getUnlockStatus(int type, String key) {
        if (key == null || prefs().getBoolean("unlocked_" + type + "_" + key, false)) {
            return 0;
        }
        return prefs().getInt("lock_" + type + "_" + key, 0);
    }

    public static void setLockState(int type, String key, int state) {
        prefs().edit().putInt("lock_" + type + "_" + key, state).apply();
    }

    public static void recordUnlock(int state, int type, String key) {
        prefs().edit().putBoolean("unlocked_" + type + "_" + key, true).apply();
    }
}
