/*
 * Answers whether the network can be used through the shared library's AppGlobals check;
 * isConnected gives the same answer as isAvailable.
 */
package com.evdarel.advanceditor.editbase.util;

import android.content.Context;

import com.melnetor.util.AppGlobals;

/**
 * Whether the network is up.
 */
public class NetworkUtil {

    public static boolean isAvailable(Context context) {
        return AppGlobals.isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isAvailable(context);
    }
}
