// Stand-in for the native beauty engine (not rebuilt here): it records that it was initialized; beautifying
// a bitmap leaves its pixels as they are.
package com.cydelor.facebeauty;

import android.content.Context;
import android.graphics.Bitmap;

public class BeautyUtil {
    private static boolean initialized = false;

    public static void init(Context context) {
        initialized = true;
    }

    public static void beautifyUnInitJNI() {
    }

    public static void beautifySetIsEditor(boolean editor) {
    }

    public static void beautifyUseBeauty4JNI(boolean use) {
    }

    public static void beautifyBitmapJNI(Bitmap bitmap, int level) {
    }
}
