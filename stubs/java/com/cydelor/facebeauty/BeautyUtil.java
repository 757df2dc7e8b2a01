// Stand-in for the native beauty engine (not rebuilt here): it records that it was initialized.
package com.cydelor.facebeauty;

import android.content.Context;

public class BeautyUtil {
    private static boolean initialized = false;

    public static void init(Context context) {
        initialized = true;
    }
}
