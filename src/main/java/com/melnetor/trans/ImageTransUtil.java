package com.melnetor.trans;

import android.graphics.Bitmap;

public class ImageTransUtil {

    /**
     * Writes the bitmap's top-left (w/2*2) x (h/2*2) pixels as NV21 into out: the Y plane, then
     * interleaved V and U for each 2x2 block (BT.601).
     */
    public static void compressBitmapToNv21(Bitmap bitmap, byte[] out) {
        int w = bitmap.getWidth() / 2 * 2;
        int h = bitmap.getHeight() / 2 * 2;
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        int uv = w * h;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[j * w + i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                out[j * w + i] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((j & 1) == 0 && (i & 1) == 0) {
                    out[uv++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[uv++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
