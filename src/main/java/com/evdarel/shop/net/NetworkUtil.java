/*
 * Delegates the network check to AppGlobals with the given context.
 */
package com.evdarel.shop.net;

import android.content.Context;

import com.melnetor.util.AppGlobals;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return AppGlobals.isNetworkAvailable(context);
    }
}
