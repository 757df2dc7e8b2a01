// Stand-in for the analytics SDK (not rebuilt here): the events go to the log through StatApi.
package com.melnetor.log;

import android.content.Context;

import com.melnetor.stat.StatApi;

public class EventLogger extends StatApi {
    public static void log(Context context, String event) {
        onEvent(context, event);
    }
}
