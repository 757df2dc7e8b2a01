package com.melnetor.util;

import android.os.SystemClock;

/**
 * Drops a tap that comes within 500 ms of the last one let through.
 */
public class ClickUtil {
    private static long lastClick = Long.MIN_VALUE / 2;

    public static synchronized boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < 500) {
            return false;
        }
        lastClick = now;
        return true;
    }
}
