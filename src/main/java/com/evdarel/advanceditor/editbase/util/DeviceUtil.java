package com.evdarel.advanceditor.editbase.util;

/**
 * The device's class by its memory for the app: high end from 256 MB, mid from 128 MB.
 */
public class DeviceUtil {

    private static long maxMemoryMb() {
        return Runtime.getRuntime().maxMemory() / (1024 * 1024);
    }

    public static boolean isMidOrHighEnd() {
        return maxMemoryMb() >= 128;
    }

    public static boolean isHighEnd() {
        return maxMemoryMb() >= 256;
    }
}
