// Stand-in for the MediaBridge native media library (not rebuilt here): it keeps the context that the app gives it.
package com.cydelor.mediabridgelib;

import android.content.Context;

public class MediaBridgeSDK {
    private static Context context = null;

    public static void init(Context ctx, boolean debug) {
        context = ctx;
    }
}
