// Stand-in for the native face segmentation engine (not rebuilt here): the subject is every pixel
// unlike the picture's top-left corner, kept pictures are plain copies, and bokeh leaves pixels as
// they are.
package com.cydelor.facesegment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.SparseArray;

public class FaceSegmentEngine {
    private SparseArray<Bitmap> slots = new SparseArray<>();

    public FaceSegmentEngine(Context context) {
    }

    /**
     * Clears the mask where the source has the corner's colour, then keeps the source in slot 0 and
     * the mask in slot 1.
     */
    public boolean segment(Bitmap src, Bitmap mask) {
        int background = src.getPixel(0, 0);
        for (int y = 0; y < mask.getHeight(); y++) {
            for (int x = 0; x < mask.getWidth(); x++) {
                if (src.getPixel(x, y) == background) {
                    mask.setPixel(x, y, Color.TRANSPARENT);
                }
            }
        }
        storeBitmap(src, 0);
        storeBitmap(mask, 1);
        return true;
    }

    public void storeBitmap(Bitmap bitmap, int slot) {
        slots.put(slot, bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    /**
     * Puts the kept picture back into the given bitmap; an empty slot leaves it as it is.
     */
    public void restoreBitmap(Bitmap bitmap, int slot) {
        Bitmap kept = slots.get(slot);
        if (kept != null) {
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            new Canvas(bitmap).drawBitmap(kept, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        }
    }

    public void processBokehEffect(Bitmap image, Bitmap mask, byte[] kernel, int level) {
    }

    public void release() {
        slots.clear();
    }

    /**
     * Covers the source with coverColor wherever the mask is empty.
     */
    public static void apply(Bitmap src, Bitmap mask, int coverColor) {
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                if (Color.alpha(mask.getPixel(x, y)) == 0) {
                    src.setPixel(x, y, coverColor);
                }
            }
        }
    }

    /**
     * Makes the pixels (one row after another, the mask's width) transparent wherever the mask is
     * empty.
     */
    public static void apply(int[] pixels, Bitmap mask) {
        int width = mask.getWidth();
        for (int i = 0; i < pixels.length; i++) {
            if (Color.alpha(mask.getPixel(i % width, i / width)) == 0) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
    }
}
