// Stand-in for the media library's timing log (not rebuilt here): it logs how long each named step took.
package com.cydelor.mediabridgelib.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LogUtil {
    private static final Map<String, Long> starts = new HashMap<>();

    public static synchronized void startLogTime(String name) {
        starts.put(name, System.currentTimeMillis());
    }

    public static synchronized void stopLogTime(String name) {
        Long start = starts.remove(name);
        if (start != null) {
            Log.d("LogUtil", name + " costTime: " + (System.currentTimeMillis() - start) + "ms");
        }
    }
}
