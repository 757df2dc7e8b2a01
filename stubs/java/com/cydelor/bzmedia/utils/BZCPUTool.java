// Stand-in for the video codec's device probe (not rebuilt here): a 2 GHz CPU and 4 GB of memory.
package com.cydelor.bzmedia.utils;

import android.content.Context;

public class BZCPUTool {
    public static long getMaxCpuFreq() {
        return 2000000L;
    }

    public static long getTotalMemory(Context context) {
        return 4L * 1024 * 1024 * 1024;
    }
}
