package com.melnetor.app;

import android.app.Application;

import com.melnetor.util.AppGlobals;

/**
 * First start-up step: gives AppGlobals the application before anything reads it.
 */
public class AppBootstrap {

    public static void init(Application application) {
        AppGlobals.getInstance().context = application;
    }
}
