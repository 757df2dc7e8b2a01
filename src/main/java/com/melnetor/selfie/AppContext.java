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
    /** Height of a home menu row: the farthest the home page can be pulled down. */
    public int itemHeight = 0;
    /** The camera was opened from the home screen's camera button. */
    public boolean fromHomeCamera = false;
    public boolean firstRunMarked = false;
    public boolean firstRunSettingsDone = false;
    private boolean vip = false;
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

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /** A one-time flag (a badge, a dialog still to show); false when not stored. */
    public boolean hasFlag(String key) {
        return getBoolean(key, false);
    }

    public boolean getFlag(String key) {
        return hasFlag(key);
    }

    public void setFlag(String key, boolean value) {
        putBoolean(key, value);
    }

    public void setSetting(String key, boolean value) {
        putBoolean(key, value);
    }

    /**
     * Writes the settings' first-run values where nothing is stored yet: the home page, mirror
     * and realtime beauty on, save original and fast selfie off, and the one-time flags of the
     * home screen's consent dialog and of the watermark row's badge.
     */
    public void initDefaults(Context ctx, boolean overwrite) {
        SharedPreferences p = prefs();
        SharedPreferences.Editor editor = p.edit();
        String[] keys = {"setting_home_open", "save_origin_image", "set_mirror", "set_fastselfie",
                "set_realtimeeffect", "ss_mainpage_europe_permission", "sp_key_setting_watermark_newdot_180308"};
        boolean[] values = {true, false, true, false, true, true, true};
        for (int i = 0; i < keys.length; i++) {
            if (overwrite || !p.contains(keys[i])) {
                editor.putBoolean(keys[i], values[i]);
            }
        }
        editor.apply();
    }

    /** Settings: the app starts at the home screen (else at the camera). */
    public boolean isHomeOpen() {
        return getBoolean("setting_home_open", true);
    }

    public boolean isSaveOriginImage() {
        return getBoolean("save_origin_image", false);
    }

    /** Settings: the front camera's photo is mirrored. */
    public boolean isMirror() {
        return getBoolean("set_mirror", true);
    }

    public boolean isFastSelfie() {
        return getBoolean("set_fastselfie", false);
    }

    public boolean isRealtimeEffect() {
        return getBoolean("set_realtimeeffect", true);
    }

    public boolean isStatEnabled() {
        return true;
    }

    /** Where a screen opened by the share screen returns to (ShareActivity stores it). */
    public int getFromType() {
        return prefs().getInt("from_type", -1);
    }

    /** The photo a screen has just taken. */
    public String getPhotoPath() {
        return imagePath;
    }

    /** After a camera result the settings screen goes back to the camera, not to its caller. */
    public boolean shouldReturnToCamera() {
        return !isHomeOpen();
    }

    /** The date the VIP subscription ends; empty while none is known. */
    public String getVipExpireDate() {
        return getString("vip_expire_date", "");
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    /** The VIP subscription is bought. */
    public boolean isVip() {
        return vip || isAdFree();
    }

    // The camera's and pre-editor's state and the names they use for the settings above.
    /** Where the sticker packs are unpacked (files/sticker), set at the camera's start. */
    public static String stickerDir = null;
    public int squareSize = 0;
    public int displayHeight = 0;
    public int fullHeight = 0;
    public int bottomHeight = 0;
    public int statusBarHeight = 0;
    /** The filter selected in the camera's list. */
    public int filterIndex = 0;
    /** The camera was started by another app (ACTION_IMAGE_CAPTURE). */
    public boolean startedFromExternal = false;
    public boolean watermarkAnimShown = false;
    public boolean waterMarkEnabled = true;
    public boolean beautyAvailable = true;
    public boolean flashSupported = false;
    /** The path of the photo sent to the share screen. */
    public String sendPath = null;
    public Context statContext = null;
    private int editorFlag = 0;

    /** The screen height without the status bar, as the camera's layout last measured it. */
    public int getScreenHeight(Context ctx) {
        int stored = prefs().getInt("screen_height", 0);
        return stored > 0 ? stored : ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public void setScreenHeight(Context ctx, int height) {
        putInt("screen_height", height);
    }

    /** The height the camera's preview may take. */
    public int getViewHeight(Context ctx) {
        return getScreenHeight(ctx);
    }

    public boolean isEffectOpen() {
        return isRealtimeEffect();
    }

    public boolean isFastSelfieEnabled() {
        return isFastSelfie();
    }

    public boolean isFrontMirror() {
        return isMirror();
    }

    public boolean isSaveOrigin() {
        return isSaveOriginImage();
    }

    public boolean getSaveOrigin() {
        return isSaveOriginImage();
    }

    public boolean isPremium() {
        return isVip();
    }

    /** The first start of the camera on this install. */
    public boolean isFirstLaunch() {
        return !hasFlag("camera_launched");
    }

    /** The preview's frame lines are shown unless the realtime effect is off. */
    public boolean isPreviewRectHidden() {
        return !isRealtimeEffect();
    }

    /** The remote switch has not closed the app (AppRegServer's code 500 clears it). */
    public boolean isAppRegistered() {
        return getBoolean("app_registered", true);
    }

    public int getWatermarkId() {
        return getWatermarkIndex();
    }

    /** 0: no watermark; 1: the one chosen. */
    public int getWatermarkType() {
        return getWatermarkIndex() == 0 ? 0 : 1;
    }

    public boolean isWatermarkEnabled() {
        return getWatermarkIndex() != 0;
    }

    /** A "new" badge is shown until the user has seen its feature. */
    public void markNewTagSeen(String key) {
        putBoolean(key + "_seen", true);
    }

    public void markTagRead(String key) {
        markNewTagSeen(key);
    }

    public void removeNewTag(String key) {
        markNewTagSeen(key);
    }

    public void clearFlag(String key) {
        putBoolean(key, false);
    }

    /** The red dot on the camera's more button, until it is tapped once. */
    public boolean shouldShowMoreTip() {
        return !getBoolean("camera_top_more", false);
    }

    /** A filter chosen elsewhere (the shop) stays when the camera comes back. */
    public boolean keepCurrentFilter() {
        return hasFlag("keep_current_filter");
    }

    public void addImageUri(Uri uri) {
        outputUris.add(uri);
    }

    public ArrayList<Uri> getImageUris() {
        return outputUris;
    }

    public ArrayList<Uri> getSavedUris() {
        return outputUris;
    }

    public void clearImageUris() {
        outputUris.clear();
    }

    /** What the editor opened from the camera should show first. */
    public void setEditorFlag(int flag) {
        editorFlag = flag;
    }

    /** The orientation fix of camera cameraId in degrees, from the settings' calibration. */
    public void setFacialShape(int cameraId, float degrees) {
        prefs().edit().putFloat("camera_rotation_" + cameraId, degrees).apply();
    }

    public float getRotationOffset(int cameraId) {
        return prefs().getFloat("camera_rotation_" + cameraId, 0f);
    }

    /** The camera's start: the contexts and the screen's sizes (displayHeight as the caller knows it). */
    public void init(Context ctx, int displayHeight) {
        appContext = ctx.getApplicationContext();
        if (context == null) {
            context = appContext;
        }
        android.util.DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        squareSize = screenWidth;
        fullHeight = screenHeight;
        this.displayHeight = displayHeight > 0 ? displayHeight : screenHeight;
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
        if (stickerDir == null) {
            stickerDir = new java.io.File(appContext.getFilesDir(), "sticker").getAbsolutePath();
        }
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
