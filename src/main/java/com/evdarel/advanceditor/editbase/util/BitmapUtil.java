/*
 * Decodes photos scaled down for the editor. decodeUri hands the work to the shared library's
 * decoder, and decodeFile reads the bounds first, then decodes with the smallest power-of-two
 * sample size that fits the limits.
 */
package com.evdarel.advanceditor.editbase.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Decodes the editor's photos sampled down (by powers of two) to fit a size; null when the photo
 * can't be read.
 */
public class BitmapUtil {

    public static Bitmap decodeUri(Uri uri, Context context, int maxWidth, int maxHeight) {
        return com.melnetor.util.BitmapUtil.decodeUri(uri, context, maxWidth, maxHeight);
    }

    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or unreadable file leaves the bounds at zero or below, which gives null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Integer division, e.g. 4000x3000 into 1024x1024: 4000/1 and 4000/2 are too wide,
        // 4000/4=1000 and 3000/4=750 fit, so the sample is 4.
        while (options.outWidth / options.inSampleSize > maxWidth || options.outHeight / options.inSampleSize > maxHeight) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
