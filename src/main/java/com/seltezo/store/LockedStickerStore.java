/*
 * Keeps the ids of downloaded stickers as a string set in a private preferences file, read and
 * written through the static add, contains and remove. add stores a folder's name and the other
 * two take the numeric id, so a sticker is found only when its folder is named by its id.
 */
package com.seltezo.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnetor.selfie.AppContext;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** The stickers downloaded and unpacked, by their folder (named by the sticker's id). */
public class LockedStickerStore {
    private static final String FILE = "downloaded_stickers";

    private static SharedPreferences prefs() {
        return AppContext.getInstance().appContext.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void add(String dir) {
        // The set returned by getStringSet must not be changed in place, so add and remove edit a
        // copy and write it back.
        Set<String> ids = new HashSet<String>(prefs().getStringSet("ids", new HashSet<String>()));
        // Only the last path segment is kept: a dir ending in "/123" stores "123", which
        // contains(123) then matches.
        ids.add(new File(dir).getName());
        prefs().edit().putStringSet("ids", ids).apply();
    }

    public static boolean contains(int stickerId) {
        return prefs().getStringSet("ids", new HashSet<String>()).contains(String.valueOf(stickerId));
    }

    public static void remove(int stickerId) {
        Set<String> ids = new HashSet<String>(prefs().getStringSet("ids", new HashSet<String>()));
        ids.remove(String.valueOf(stickerId));
        prefs().edit().putStringSet("ids", ids).apply();
    }
}
