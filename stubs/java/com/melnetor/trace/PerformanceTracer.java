// Stand-in for the performance tracing SDK (not rebuilt here): each start is written to the log.
package com.melnetor.trace;

import android.content.Context;
import android.util.Log;

public class PerformanceTracer {

    public static void start(Context context) {
        Log.v("PerformanceTracer", "start");
    }
}
