package com.evdarel.advanceditor.editbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ImageView;

/**
 * The editor's settings: the app's id, screen size and image loader (set by MainApplication), the
 * editor config, and the one-time flags (new tags, course and scroll hints) in SharedPreferences.
 */
public class AdvanceEditorSdk {
    private static final String PREFS_NAME = "advance_editor_sdk";
    /** Tools and tabs that carry a "new" tag until they are opened. */
    private static final int[] NEW_TAG_IDS = {3, 9, 41, 42};

    private static AdvanceEditorSdk instance = null;

    public Context context = null;
    public Context appContext = null;
    private String appId;
    private boolean debugMode;
    private int width;
    private int height;
    private ImageLoader imageLoader;
    private String editorConfig;
    private int switchMode;

    public static synchronized AdvanceEditorSdk getInstance() {
        if (instance == null) {
            instance = new AdvanceEditorSdk();
        }
        return instance;
    }

    public AdvanceEditorSdk init(Context context) {
        this.context = context;
        this.appContext = context.getApplicationContext();
        return this;
    }

    public AdvanceEditorSdk setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public AdvanceEditorSdk setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public AdvanceEditorSdk setWidth(int width) {
        this.width = width;
        return this;
    }

    public AdvanceEditorSdk setHeight(int height) {
        this.height = height;
        return this;
    }

    public AdvanceEditorSdk setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public void loadImage(Context context, String url, ImageView imageView, ImageLoader.Options options) {
        if (imageLoader != null) {
            imageLoader.loadImage(context, url, imageView, options);
        }
    }

    public void setEditorConfig(String config) {
        this.editorConfig = config;
    }

    public void setConfig(String config) {
        setEditorConfig(config);
    }

    public String getEditorConfig() {
        return editorConfig;
    }

    public void setSwitchMode(int mode) {
        this.switchMode = mode;
    }

    private SharedPreferences prefs() {
        Context ctx = appContext != null ? appContext : context;
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A one-time flag: true until it has been read once (e.g. "firstshowcourse").
     */
    public boolean getBoolean(String key) {
        boolean value = prefs().getBoolean(key, true);
        if (value) {
            prefs().edit().putBoolean(key, false).apply();
        }
        return value;
    }

    public boolean shouldShowScrollAnim(String key) {
        return getBoolean("scroll_anim_" + key);
    }

    public boolean hasNewTag(int id) {
        for (int newId : NEW_TAG_IDS) {
            if (newId == id) {
                return !prefs().getBoolean("opened_" + id, false);
            }
        }
        return false;
    }

    public void setTabClicked(int tab) {
        recordOpenedMode(tab);
    }

    public void recordOpenedMode(int mode) {
        prefs().edit().putBoolean("opened_" + mode, true).apply();
    }

    public boolean isNewResource(String name) {
        return prefs().getBoolean("new_res_" + name, false);
    }

    public void setNewResource(String name, boolean isNew) {
        prefs().edit().putBoolean("new_res_" + name, isNew).apply();
    }

    /** Height in px of the bottom panel of the editor pages: the tool list and its bar. */
    public int getBottomPanelHeight() {
        return dp(150);
    }

    /** Height in px of the bar under the tool list (the tabs, or cancel and confirm). */
    public int getBottomBarHeight() {
        return dp(50);
    }

    private int dp(int dp) {
        Context ctx = appContext != null ? appContext : context;
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Billing answers unpaid: nothing is bought here. */
    public boolean isPurchased() {
        return false;
    }

    /** An action of a page that the app handles (nothing in the code tells what). */
    public void handleAction(int action) {
        Log.d("AdvanceEditorSdk", "action " + action);
    }
}
