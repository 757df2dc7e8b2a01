package com.melnetor.util;

import android.content.Context;

import com.melnetor.selfie.AppContext;

/**
 * Gives the app's settings store its context in every process: MainApplication sets
 * AppContext.context only in the main process.
 */
public class ConfigLoader {
    private static ConfigLoader instance = null;

    private final Context context;

    private ConfigLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ConfigLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigLoader(context);
        }
        return instance;
    }

    /** The settings store is ready at once: load runs on the caller's thread. */
    public boolean isLoading() {
        return false;
    }

    public void waitForLoad() throws InterruptedException {
    }

    public void load() {
        AppContext appContext = AppContext.getInstance();
        if (appContext.appContext == null) {
            appContext.appContext = context;
        }
    }

    public void await() throws InterruptedException {
    }
}
