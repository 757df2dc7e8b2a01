/*
 * Logs errors and failed assertions without throwing.
 */
package com.melnetor.util;

import android.util.Log;

public class Logger {

    /**
     * Logs a failed assertion instead of throwing.
     */
    public static void assertTrue(boolean condition) {
        if (!condition) {
            // The new Throwable is logged only for its stack trace, which shows where the check
            // failed.
            Log.w("Logger", "assertion failed", new Throwable());
        }
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }
}
