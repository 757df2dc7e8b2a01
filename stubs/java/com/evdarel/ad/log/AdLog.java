// Stand-in for the ad SDK's log (not rebuilt here): it writes to the log.
package com.evdarel.ad.log;

import android.util.Log;

public class AdLog {

    public static void debug(String message) {
        Log.d("AdLog", message);
    }
}
