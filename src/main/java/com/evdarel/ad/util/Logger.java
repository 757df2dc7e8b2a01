package com.evdarel.ad.util;

import android.util.Log;

/**
 * The ad SDK's log, under one tag.
 */
public class Logger {
    private static final String TAG = "AdSdk";

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }

    /**
     * Logs a failed check instead of throwing.
     */
    public static void check(boolean condition) {
        if (!condition) {
            Log.w(TAG, "check failed", new Throwable());
        }
    }
}
