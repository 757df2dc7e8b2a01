package com.seltezo.module;

import android.content.Context;

/**
 * Start-up of the feature modules in the main process.
 */
public class ModuleInitializer {
    private static Context appContext = null;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
