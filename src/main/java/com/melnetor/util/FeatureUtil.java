package com.melnetor.util;

import android.content.Context;

/**
 * Feature switches of this build: the full mode, with the version check row.
 */
public class FeatureUtil {

    public static boolean isSimpleMode(Context context) {
        return false;
    }

    public static boolean isVersionCheckEnabled(Context context) {
        return true;
    }
}
