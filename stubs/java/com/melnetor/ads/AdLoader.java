// Stand-in for the maker's ad preloader (ads are not rebuilt here): there is nothing to preload.
package com.melnetor.ads;

import android.app.Activity;

public class AdLoader {
    private static final AdLoader instance = new AdLoader();

    public static AdLoader getInstance(Object context) {
        return instance;
    }

    public void preload(Activity activity, Object listener, Object extra) {
    }
}
