// Stand-in for the analytics SDK's activity events (not rebuilt here): each event is written to the log.
package com.melnetor.stat;

import android.content.Context;
import android.util.Log;

public class ActivityStat {

    public static void logEvent(Context context, String event) {
        Log.i("ActivityStat", "event " + event);
    }
}
