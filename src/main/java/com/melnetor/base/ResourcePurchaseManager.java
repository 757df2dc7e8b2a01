package com.melnetor.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnetor.util.AppGlobals;

/**
 * How a shop resource is had: its purchase model is the shop type recorded at its download (0
 * free, 1 unlocked by the user, 2 and 3 bought), and 0 once it is marked unlocked. Resources the
 * shop never gave are free.
 */
public class ResourcePurchaseManager {

    private static SharedPreferences prefs() {
        return AppGlobals.getInstance().context.getSharedPreferences("resource_purchase", Context.MODE_PRIVATE);
    }

    private static String key(int category, String name) {
        return category + "_" + name;
    }

    public static int getPurchaseModel(int category, String name) {
        if (prefs().getBoolean("unlocked_" + key(category, name), false)) {
            return 0;
        }
        return prefs().getInt("type_" + key(category, name), 0);
    }

    public static void saveShopType(int shoptype, int category, String name) {
        prefs().edit().putInt("type_" + key(category, name), shoptype).apply();
    }

    /** The resource was unlocked (model 1) or bought (model 2): it is free from now on. */
    public static void markUnlocked(int model, int category, String name) {
        prefs().edit().putBoolean("unlocked_" + key(category, name), true).apply();
    }
}
