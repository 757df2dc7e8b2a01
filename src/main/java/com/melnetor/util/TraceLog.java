/*
 * Writes a message to the platform debug log under a tag.
 */
package com.melnetor.util;

import android.util.Log;

public class TraceLog {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
