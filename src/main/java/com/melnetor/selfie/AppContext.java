package com.melnetor.selfie;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.evdarel.watermark.WatermarkData;

import java.util.ArrayList;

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
    /** The photo a screen has just taken, when its result carries none. */
    public String imagePath = null;
    /** Set by each BaseActivity. */
    public Context appContext = null;
    public int screenWidth = 0;
    public int screenHeight = 0;
    /** Made by the contest home, read by the join page. */
    public com.melnetor.util.LocationHelper locationHelper = null;
    /** Set when the user joined the contest from the voting page. */
    public boolean contestJoined = false;

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public boolean isVip() {
        return com.seltezo.selfie.subscribe.SubscribeManager.getInstance().isSubscribedNow();
    }

    public static String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    /**
     * The gallery's mode for a pick: false, photos (true would be videos).
     */
    public boolean getGalleryOption() {
        return false;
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

    /** True until the voting guide has played once. */
    public boolean isVoteAnimationNew() {
        return getBoolean("vote_animation_new", true);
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

    /**
     * The Uris an outside app gave for the picture (its EXTRA_OUTPUT); empty when started from
     * the app itself.
     */
    public final ArrayList<Uri> outputUris = new ArrayList<Uri>();

    public ArrayList<Uri> getOutputUris() {
        return outputUris;
    }

    /**
     * The watermark in use; null for none.
     */
    public Watermark getWatermark() {
        int index = getWatermarkIndex();
        return index <= 0 ? null : WatermarkData.getWatermarks().get(index);
    }

    /** No ads once the VIP subscription is bought. */
    public boolean isAdFree() {
        Context ctx = context != null ? context : appContext;
        return SubscribeManager.getInstance().isSubscribed(ctx);
    }

    /** The folder of the makeup template used last; null before the first. */
    public String getMakeupResPath() {
        return prefs().getString("makeup_res_path", null);
    }

    public void setMakeupResPath(String path) {
        prefs().edit().putString("makeup_res_path", path).apply();
    }

    public int getWatermarkCount() {
        return com.evdarel.watermark.WatermarkStore.getWatermarks().size();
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
