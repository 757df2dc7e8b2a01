package com.melnetor.util;

/**
 * The device's class by the memory the app may use.
 */
public class DeviceUtil {

    /** At least 128 MB of heap. */
    public static boolean hasEnoughMemory() {
        return Runtime.getRuntime().maxMemory() >= 128L * 1024 * 1024;
    }

    /** At least 256 MB of heap. */
    public static boolean hasLargeMemory() {
        return Runtime.getRuntime().maxMemory() >= 256L * 1024 * 1024;
    }
}
