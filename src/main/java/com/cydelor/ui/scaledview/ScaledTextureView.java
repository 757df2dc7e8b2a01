package com.cydelor.ui.scaledview;

import android.content.Context;
import android.view.TextureView;

/**
 * TextureView that the editors zoom and pan. It keeps the size of the picture it shows and the
 * largest zoom allowed; the zoom itself stays at 1 (no pinch zoom here).
 */
public class ScaledTextureView extends TextureView {
    private float maxScaleFactor = 1f;
    private float scale = 1f;
    private int textureWidth;
    private int textureHeight;

    public ScaledTextureView(Context context) {
        super(context);
    }

    public void setMaxScaleFactor(float maxScaleFactor) {
        this.maxScaleFactor = maxScaleFactor;
    }

    public void setTextureSize(int width, int height) {
        textureWidth = width;
        textureHeight = height;
    }

    public float getScale() {
        return Math.min(scale, maxScaleFactor);
    }
}
