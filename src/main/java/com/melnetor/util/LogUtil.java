/*
 * Logs through Android's Log at debug, verbose and warning levels.
 */
package com.melnetor.util;

import android.util.Log;

public class LogUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String format, Object... args) {
        // Without arguments the format is logged raw, so a lone % cannot make format throw.
        Log.v(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
