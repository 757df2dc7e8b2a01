/*
 * Decodes a JPEG, cuts out the given rectangle after clipping it to the image bounds, and crop
 * re-encodes the piece as JPEG at quality 95.
 */
package com.edmodo.cropper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/** Cuts a rectangle out of a JPEG. */
public class CropUtil {

    public Bitmap cropToBitmap(byte[] jpeg, Rect rect) {
        Bitmap source = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (source == null) {
            return null;
        }
        Rect r = new Rect(rect);
        // When the rectangle lies wholly outside the image, the whole decoded image is returned
        // uncropped.
        if (!r.intersect(0, 0, source.getWidth(), source.getHeight())) {
            return source;
        }
        return Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
    }

    public byte[] crop(byte[] jpeg, Rect rect) {
        Bitmap bitmap = cropToBitmap(jpeg, rect);
        if (bitmap == null) {
            // Bytes that can't be decoded are handed back unchanged.
            return jpeg;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }
}
