/*
 * Converts an NV21 camera frame to an opaque ARGB_8888 bitmap pixel by pixel, using the full-range
 * YUV-to-RGB formulas.
 */
package com.lanrovo.render.engine.util;

import android.graphics.Bitmap;

/**
 * Turns camera frames into bitmaps.
 */
public class YuvUtil {

    /**
     * NV21: a full-size Y plane followed by interleaved V and U at half size.
     */
    public static Bitmap dumpNv21ToBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Index of the V/U pair shared by a 2x2 block: the row is halved and x is rounded
                // down to even, e.g. x=5, y=3 in an 8x4 frame gives 32 + 1*8 + 4 = 44.
                int uv = width * height + (y / 2) * width + (x & ~1);
                float luma = (nv21[y * width + x] & 0xff);
                float v = (nv21[uv] & 0xff) - 128f;
                float u = (nv21[uv + 1] & 0xff) - 128f;
                int r = clamp(luma + 1.402f * v);
                int g = clamp(luma - 0.344f * u - 0.714f * v);
                int b = clamp(luma + 1.772f * u);
                // Alpha is forced to 0xff; the channels are clamped to 0..255, so the shifts don't
                // overlap.
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
