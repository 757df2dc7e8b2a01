package com.melnetor.selfie.init;

import android.app.Application;

import com.melnetor.selfie.AppContext;

/**
 * Last start-up step: the screen size in AppContext before the first activity lays out.
 */
public class SelfieBootstrap {

    public static void init(Application application) {
        AppContext appContext = AppContext.getInstance();
        appContext.screenWidth = application.getResources().getDisplayMetrics().widthPixels;
        appContext.screenHeight = application.getResources().getDisplayMetrics().heightPixels;
    }
}
