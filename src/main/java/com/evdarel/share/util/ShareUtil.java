package com.evdarel.share.util;

import android.content.Context;

import com.melnetor.util.AppGlobals;

public class ShareUtil {
    /** A share can go out only with a network. */
    public static boolean isAvailable(Context context) {
        return AppGlobals.isNetworkAvailable(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isAvailable(context);
    }
}
