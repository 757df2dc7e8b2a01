package com.evdarel.advanceditor.editbase.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evdarel.advanceditor.editbase.AdvanceEditorSdk;

/**
 * The state of each shop resource by category and name: 1 to unlock, 2 to buy, 3 to pay, 0 free;
 * and the downloads made.
 */
public class ResourceStatusUtil {
    private static final String PREFS_NAME = "resource_status";

    private static SharedPreferences prefs() {
        return AdvanceEditorSdk.getInstance().context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getStatus(int category, String name) {
        return prefs().getInt(category + "/" + name, 0);
    }

    public static void updateStatus(int shoptype, int category, String name) {
        prefs().edit().putInt(category + "/" + name, shoptype).apply();
    }

    public static void recordDownload(int shoptype, int category, String name) {
        updateStatus(shoptype, category, name);
    }

    /** A remote set's thumbnails were shown (the shop's statistics). */
    public static void reportThumbLoaded(int shopCategory, int category, String name) {
        Log.d("ResourceStatusUtil", "thumbs of " + category + "/" + name + " (shop " + shopCategory + ")");
    }
}
