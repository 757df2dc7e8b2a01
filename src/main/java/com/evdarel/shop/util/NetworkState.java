/*
 * Asks AppGlobals whether a network is available for the context.
 */
package com.evdarel.shop.util;

import android.content.Context;

import com.melnetor.util.AppGlobals;

public class NetworkState {

    public static boolean isAvailable(Context context) {
        return AppGlobals.isNetworkAvailable(context);
    }
}
