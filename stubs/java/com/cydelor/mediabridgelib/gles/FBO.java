// Stand-in for the media library's GL framebuffer (the GPU is not here): its texture is a bitmap
// of the framebuffer's size, and binding it makes it the target that stand-in programs draw into.
package com.cydelor.mediabridgelib.gles;

import android.graphics.Bitmap;

public class FBO {
    private static FBO bound = null;
    private Texture texture = null;

    public static FBO getBound() {
        return bound;
    }

    public void initFBO() {
        texture = new Texture();
    }

    public void uninitFBO() {
        if (texture != null) {
            texture.recycle();
            texture = null;
        }
    }

    public void setTexSize(int width, int height) {
        if (width > 0 && height > 0 && (width != getWidth() || height != getHeight())) {
            texture.load(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }
    }

    public void bindFrameBuffer() {
        bound = this;
    }

    public void unbindFrameBuffer() {
        bound = null;
    }

    public Texture getTexture() {
        return texture;
    }

    public int getTexName() {
        return texture.getTexName();
    }

    public int getWidth() {
        return texture.getWidth();
    }

    public int getHeight() {
        return texture.getHeight();
    }
}
