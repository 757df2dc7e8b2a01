// Stand-in for the face-tune GL renderer (a native GL engine, not rebuilt here): it keeps the picture it is given and leaves its pixels as they are.
package com.cydelor.facetune.gles;

import android.content.Context;
import android.graphics.Bitmap;

public class EffectRender {
    private Bitmap bitmap;
    private int compareMode = 0;

    public EffectRender(int width, int height, Bitmap bitmap, Context context) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setTransform(float scale, float dx, float dy) {
    }

    public void setCompareMode(int mode) {
        compareMode = mode;
    }

    public void reset() {
    }

    public void release() {
        bitmap = null;
    }
}
