// Stand-in for the analytics SDK's product events (not rebuilt here): each event is written to the log.
package com.melnetor.analytics;

import android.content.Context;
import android.util.Log;

public class ProductSourceResolver {

    public static void logEvent(Context context, String event) {
        Log.i("ProductSourceResolver", "event " + event);
    }

    public static void logEvent(Context context, String event, String key, String value) {
        Log.i("ProductSourceResolver", "event " + event + " " + key + "=" + value);
    }
}
