// Stand-in for the BZMedia video library's logger: writes to the Android log.
package com.cydelor.bzmedia.utils;

import android.util.Log;

public class BZLogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
