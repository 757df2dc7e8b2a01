package com.lanrovo.render.engine.bean;

import android.graphics.Rect;

/**
 * Beauty, whitening and the seven makeup layers (image, strength and face rect) applied to faces.
 */
public class FacialShapeLevel {
    private float beautystrength = 0f;
    private float whitestrength = 0f;
    private String[] makeupImagePaths = new String[7];
    private float[] rtMakeupLevels = new float[7];
    private Rect[] rtMakeupRects = new Rect[7];

    public void set(FacialShapeLevel level) {
        beautystrength = level.beautystrength;
        whitestrength = level.whitestrength;
        makeupImagePaths = level.makeupImagePaths.clone();
        rtMakeupLevels = level.rtMakeupLevels.clone();
        rtMakeupRects = level.rtMakeupRects.clone();
    }

    public float getBeautystrength() {
        return beautystrength;
    }

    public void setBeautystrength(float strength) {
        beautystrength = strength;
    }

    public float getWhitestrength() {
        return whitestrength;
    }

    public void setWhitestrength(float strength) {
        whitestrength = strength;
    }

    public String getMakeupImagePath(int index) {
        return makeupImagePaths[index];
    }

    public float getRtMakeupLevel(int index) {
        return rtMakeupLevels[index];
    }

    public Rect getRtMakeupRect(int index) {
        return rtMakeupRects[index];
    }
}
