// Stand-in for the media library's helpers (not rebuilt here).
package com.cydelor.mediabridgelib.util;

import android.graphics.Rect;
import android.graphics.RectF;

public class CommonUtil {
    public static boolean DEBUG = false;

    public static void closeSilently(java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (java.io.IOException e) {
            // nothing to do
        }
    }

    public static Rect RectFtoRect(RectF rect) {
        Rect result = new Rect();
        rect.round(result);
        return result;
    }


    /** An assert: logs a failed condition. */
    public static void Assert(boolean condition) {
        if (!condition) {
            android.util.Log.e("CommonUtil", "assert failed", new Throwable());
        }
    }

    public static boolean isNetworkAvailable(android.content.Context context) {
        return com.melnetor.util.AppGlobals.isNetworkAvailable(context);
    }
}
