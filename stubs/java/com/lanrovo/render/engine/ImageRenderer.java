// Stand-in for the render engine's offscreen picture renderer (a GL engine, not rebuilt here): it keeps
// the source picture and hands it back on read-out; filters, beauty, stickers and face shape leave
// pixels as they are.
package com.lanrovo.render.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.Texture;
import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.callback.StickerCallback;

public class ImageRenderer {
    private Bitmap source;
    private Texture texture;

    public ImageRenderer(Context context, int flags, boolean bitmapInput) {
    }

    public void setSourceBitmap(Bitmap bitmap) {
        source = bitmap;
    }

    public void setRealtime(boolean realtime) {
    }

    public void setAspect(float aspect) {
    }

    public void setRotation(int rotation, boolean mirror) {
    }

    public void setPreviewRotation(int rotation) {
    }

    public void setFilter(Filter filter, int degree) {
    }

    public void setParticles(float[] particles) {
    }

    public void setFaceRect(RectF faceRect) {
    }

    public void setStrength(float strength) {
    }

    public void setVignette(float vignette) {
    }

    public void setBlur(float blur) {
    }

    public void setBrightness(float brightness) {
    }

    public void setPicOrientation(int orientation) {
    }

    public void setSaveMirror(boolean mirror) {
    }

    public void setPictureSize(int width, int height) {
    }

    public void setSticker(String path, StickerCallback callback) {
    }

    public void setFacialShapeLevel(FacialShapeLevel level) {
    }

    public void setFrameData(byte[] nv21, int width, int height, float[][] marks, float[][] euler, float[][] marks66,
                             float[][] marks3d, float[][] trans, float[] imageScale, int rotation) {
    }

    public void setBeauty(float level) {
    }

    public void setCurrentShow(int[][] currentShow) {
    }

    public void setSlimFaceStrength(float strength) {
    }

    public void setEnlargeEyeStrength(float strength) {
    }

    public void setOffscreen(boolean offscreen) {
    }

    public Texture renderTexture(boolean offscreen) {
        texture = new Texture();
        texture.load(source);
        return texture;
    }

    /**
     * Draws the rendered picture into out, scaled to its size; out may be the source itself.
     */
    public void renderTo(Bitmap out) {
        if (source == null || out == source) {
            return;
        }
        new Canvas(out).drawBitmap(source, null, new Rect(0, 0, out.getWidth(), out.getHeight()), null);
    }

    public void release() {
        if (texture != null) {
            texture.recycle();
        }
    }
}
