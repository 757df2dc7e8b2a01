/*
 * Holds one Bitmap reference that may be null. Width and height read 0 when it is empty.
 * getBitmap(true) returns a new mutable ARGB_8888 copy instead of the shared bitmap.
 */
package com.evdarel.advanceditor.editbase;

import android.graphics.Bitmap;

/** One picture of the editor: the image being edited, the original, or a history step. */
public class EditorImage {
    private Bitmap bitmap;

    public EditorImage() {
    }

    public EditorImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getBitmap(boolean copy) {
        if (copy && bitmap != null) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    /**
     * Only drops the reference; the bitmap itself is not recycled here.
     */
    public void clear() {
        bitmap = null;
    }
}
