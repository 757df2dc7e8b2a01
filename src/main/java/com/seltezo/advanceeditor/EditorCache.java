/*
 * Process-wide singleton that holds decoded bitmaps under int keys and the face-point-guide flag
 * in private SharedPreferences. setContext must run before the guide methods, because the
 * preferences are opened lazily from that context; BaseActivity.onCreate supplies the application
 * context.
 */
package com.seltezo.advanceeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.SparseArray;

public class EditorCache {

    private static EditorCache instance;

    private Context context = null;
    private SharedPreferences prefs = null;
    /**
     * Keys are chosen by callers; putting an existing key replaces the stored bitmap.
     */
    private SparseArray<Bitmap> bitmaps = null;

    private EditorCache() {
    	bitmaps = new SparseArray<Bitmap>(10);
    }

    public static EditorCache getInstance() {
        if (instance == null) {
            instance = new EditorCache();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void putBitmap(int key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    public Bitmap getBitmap(int key) {
        return bitmaps.get(key);
    }
    
    public void removeBitmap(int key) {
    	bitmaps.remove(key);
    }

    public boolean shouldShowFacePointGuide() {
        if (null == prefs) {
            prefs = context.getSharedPreferences("advance_edit_config_pref", Context.MODE_PRIVATE);
        }
        // Defaults to true, so the guide shows until disableFacePointGuide has stored false.
        return prefs.getBoolean("face_point_guide", true);
    }

    public void disableFacePointGuide() {
        if (null == prefs) {
            prefs = context.getSharedPreferences("advance_edit_config_pref", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("face_point_guide", false);
        editor.apply();
    }
}
