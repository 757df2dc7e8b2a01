package com.cydelor.common.utils;

import android.util.Log;

public class LogUtil2 {

    public static void log(String tag, String msg) {
        if (DebugSwitch.isEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
