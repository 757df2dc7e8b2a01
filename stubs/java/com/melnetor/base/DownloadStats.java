// Stand-in for the analytics SDK's download event (not rebuilt here): it writes the download to the log.
package com.melnetor.base;

import android.util.Log;

public class DownloadStats {

    public static void record(int shoptype, int category, String eventName) {
        Log.i("DownloadStats", "download " + category + "/" + eventName + " shoptype " + shoptype);
    }
}
