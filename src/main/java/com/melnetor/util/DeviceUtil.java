package com.melnetor.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's id, and its class by the memory the app may use.
 */
public class DeviceUtil {

    /**
     * The device's Android id.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** At least 128 MB of heap. */
    public static boolean hasEnoughMemory() {
        return Runtime.getRuntime().maxMemory() >= 128L * 1024 * 1024;
    }

    /** At least 256 MB of heap. */
    public static boolean hasLargeMemory() {
        return Runtime.getRuntime().maxMemory() >= 256L * 1024 * 1024;
    }
}
