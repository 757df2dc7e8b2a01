// Stand-in for the advance editor SDK (an engine, not rebuilt here): it keeps the settings that the app gives it.
package com.evdarel.advanceditor.editbase;

import android.content.Context;

public class AdvanceEditorSdk {
    private static AdvanceEditorSdk instance = null;

    public Context context = null;
    private String appId;
    private boolean debugMode;
    private int width;
    private int height;
    private ImageLoader imageLoader;

    public static synchronized AdvanceEditorSdk getInstance() {
        if (instance == null) {
            instance = new AdvanceEditorSdk();
        }
        return instance;
    }

    public AdvanceEditorSdk init(Context context) {
        this.context = context;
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
}
