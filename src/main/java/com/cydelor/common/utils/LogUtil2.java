/*
 * Log helpers where debug, info and verbose lines are written only while DebugSwitch is on. The
 * other method names forward to these.
 */
package com.cydelor.common.utils;

import android.util.Log;

public class LogUtil2 {

    public static void log(String tag, String msg) {
        if (DebugSwitch.isEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        // Errors are logged whatever DebugSwitch says.
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (DebugSwitch.isEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (DebugSwitch.isEnabled()) {
            Log.v(tag, msg);
        }
    }

    public static void trace(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void v(String tag, String msg) {
        verbose(tag, msg);
    }
}
