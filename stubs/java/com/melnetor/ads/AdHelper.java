// Stand-in for the maker's ad helper (ads are not rebuilt here): an interstitial shows and closes at once.
package com.melnetor.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AdHelper {
    private static AdHelper instance = null;

    public static synchronized AdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdHelper();
        }
        return instance;
    }

    public void show(Activity activity, Object placement, Object listener) {
        Log.i("AdHelper", "interstitial shown and closed");
    }
}
