// Stand-in for the media library's GL texture (the GPU is not here): it keeps its picture as a
// bitmap on the CPU, under a GL texture name.
package com.cydelor.mediabridgelib.gles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

public class Texture {
    private int texName = 0;
    private Bitmap bitmap = null;

    public void load(Bitmap bitmap) {
        if (texName == 0) {
            int[] names = new int[1];
            GLES20.glGenTextures(1, names, 0);
            texName = names[0];
        }
        this.bitmap = bitmap;
    }

    public void load(String path) {
        load(BitmapFactory.decodeFile(path));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getTexName() {
        return texName;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    public void recycle() {
        if (texName != 0) {
            GLES20.glDeleteTextures(1, new int[]{texName}, 0);
            texName = 0;
        }
        bitmap = null;
    }
}
