// Stand-in for the ad SDK's preloader (not rebuilt here): it asks the ad server for the ad config, so the slots are known.
package com.melnetor.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evdarel.ad.AdConfig;

public class AdPreloader {
    private static AdPreloader instance = null;

    public static synchronized AdPreloader getInstance(Context context) {
        if (instance == null) {
            instance = new AdPreloader();
        }
        return instance;
    }

    public void preload(Activity activity, Object slots, Object listener) {
        Log.i("AdPreloader", "preload");
        AdConfig.getInstance();
    }
}
