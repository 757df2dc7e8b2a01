// Stand-in for the native CPU beauty engine (not rebuilt here): pictures are left as they are and
// no face is found.
package com.cydelor.mediabridgelib.beauty;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class BeautyReflectUtil {
    public static void beautifyUseBeauty4(boolean use) { }
    public static void beautifyNv21(byte[] nv21, int width, int height, int strength, Rect face) { }
    public static void beautifyBitmap(Bitmap bitmap, int strength) { }
    public static void beautifyUnInit() { }
    public static void beautifySetIsEditor(boolean editor) { }

    public static Rect beautifyGetFaceRect() {
        return null;
    }
}
