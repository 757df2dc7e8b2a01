// Stand-in for the Twitter SDK (not rebuilt here): it is available where the Twitter app is installed.
package com.evdarel.share.module.social;

import android.app.Activity;

import com.melnetor.util.NetworkUtil;

public class TwitterShare {
    private static TwitterShare instance = null;

    public static synchronized TwitterShare getInstance() {
        if (instance == null) {
            instance = new TwitterShare();
        }
        return instance;
    }

    public boolean isAvailable(Activity activity) {
        return NetworkUtil.isAppInstalled(activity, "com.twitter.android");
    }
}
