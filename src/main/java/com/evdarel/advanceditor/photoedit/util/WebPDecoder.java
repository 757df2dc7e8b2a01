/*
 * Hands out one lazily made instance, guarded by the class lock, whose decodeWebP runs the whole
 * byte array through BitmapFactory; a null bitmap means the bytes did not decode.
 */
package com.evdarel.advanceditor.photoedit.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes WebP pictures (the platform decoder reads them). */
public class WebPDecoder {
    private static WebPDecoder instance = null;

    public static synchronized WebPDecoder getInstance() {
        if (instance == null) {
            instance = new WebPDecoder();
        }
        return instance;
    }

    public Bitmap decodeWebP(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
