package com.melnetor.util;

import android.graphics.Bitmap;

public class BitmapDecoder {
    /**
     * Decodes the file scaled down by powers of two until it fits in maxWidth x maxHeight; null
     * when it can't be read.
     */
    public static Bitmap decode(String path, int maxWidth, int maxHeight) {
        return BitmapUtil.decodeFile(path, maxWidth, maxHeight);
    }
}
