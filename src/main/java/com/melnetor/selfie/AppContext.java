package com.melnetor.selfie;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltezo.selfie.subscribe.SubscribeManager;

/**
 * Process-wide state of the app: the contexts, the screen size, and the app's settings in
 * SharedPreferences.
 */
public class AppContext {
    private static final String PREFS_NAME = "selfie_settings";
    private static final String FRAGMENT_TAG = "selfie_fragment";

    private static AppContext instance = null;

    /** Set by MainApplication in the main process. */
    public Context context = null;
    /** Set by each BaseActivity. */
    public Context appContext = null;
    public int screenWidth = 0;
    public int screenHeight = 0;

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public static String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    private SharedPreferences prefs() {
        Context ctx = context != null ? context : appContext;
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Returns 0 when the key is not stored.
     */
    public int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    /**
     * Stores an Integer, Boolean or String under its type; null removes the key.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * Index into the watermark list; 0 is no watermark, 1 (the first mark) by default.
     */
    public int getWatermarkIndex() {
        return prefs().getInt("watermark_index", 1);
    }

    public void setWatermarkIndex(int index) {
        prefs().edit().putInt("watermark_index", index).apply();
    }

    /** No ads once the VIP subscription is bought. */
    public boolean isAdFree() {
        Context ctx = context != null ? context : appContext;
        return SubscribeManager.getInstance().isSubscribed(ctx);
    }

    /** A shop resource fetched once stays unlocked (kept in the app's settings). */
    public boolean isUnlocked(String key) {
        return key != null && prefs().getBoolean("unlocked_" + key, false);
    }

    public void unlock(String key) {
        if (key != null) {
            prefs().edit().putBoolean("unlocked_" + key, true).apply();
        }
    }
}
