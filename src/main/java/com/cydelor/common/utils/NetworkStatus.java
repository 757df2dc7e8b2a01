/*
 * Reads the active network from ConnectivityManager to give its type and whether it is connected.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The active network: its type (ConnectivityManager's, or 4112 when there is none). */
public class NetworkStatus {
    public static final int TYPE_NONE = 4112;

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        // With no active network the answer is TYPE_NONE, not a ConnectivityManager type.
        return info == null ? TYPE_NONE : info.getType();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        // An active network can still be connecting, so this checks the connected state rather
        // than mere presence.
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
