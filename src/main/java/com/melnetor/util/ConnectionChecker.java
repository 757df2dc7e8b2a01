package com.melnetor.util;

import android.os.SystemClock;

/**
 * Guards a button against a second tap: true unless the last call was under half a second ago.
 */
public class ConnectionChecker {
    private static long lastTime;

    public static synchronized boolean isAvailable() {
        long now = SystemClock.elapsedRealtime();
        boolean ok = now - lastTime >= 500;
        lastTime = now;
        return ok;
    }
}
