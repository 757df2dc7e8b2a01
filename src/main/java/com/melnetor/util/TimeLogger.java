/*
 * start stamps a step's name with elapsedRealtime, and end removes that stamp and logs the
 * difference. So each start logs at most once, and end without a start logs nothing.
 */
package com.melnetor.util;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs how long a named step took, from start to end.
 */
public class TimeLogger {
    private static final Map<String, Long> starts = new HashMap<String, Long>();

    public static synchronized void start(String step) {
        starts.put(step, SystemClock.elapsedRealtime());
    }

    public static synchronized void end(String step) {
        Long start = starts.remove(step);
        if (start != null) {
            Log.d("TimeLogger", step + ": " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
