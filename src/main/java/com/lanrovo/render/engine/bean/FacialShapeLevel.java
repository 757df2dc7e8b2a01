/*
 * Holds one set of face-edit settings: beauty and whitening strengths, nine face-shape levels, and
 * seven makeup layers each with an image path, a level and a face rect. set copies another
 * instance into this one so the two can then change apart. Instances serialize, except for the
 * rects, which come back null.
 */
package com.lanrovo.render.engine.bean;

import android.graphics.Rect;

/**
 * Beauty, whitening and the seven makeup layers (image, strength and face rect) applied to faces.
 */
public class FacialShapeLevel implements java.io.Serializable {
    private float beautystrength = 0f;
    private float whitestrength = 0f;
    /**
     * Seven slots, one per makeup layer, indexed together with rtMakeupLevels and rtMakeupRects.
     */
    private String[] makeupImagePaths = new String[7];
    private float[] rtMakeupLevels = new float[7];
    /**
     * Transient, so after deserialization this is null; set and getRtMakeupRect both allow for
     * that, set by making seven empty slots.
     */
    private transient Rect[] rtMakeupRects = new Rect[7];
    /** The camera's face-shape levels, 0..1 each. */
    private float facesmall, eyeenlarge, nosenarrow, faceshort, eyeslant, noselong, forehead, mouthsize, smile;

    /**
     * Arrays are cloned so later writes to one instance's arrays don't reach the other, but the
     * clone is shallow: the Rect objects stay shared. The source must be non-null, with non-null
     * path and level arrays.
     */
    public void set(FacialShapeLevel level) {
        beautystrength = level.beautystrength;
        whitestrength = level.whitestrength;
        makeupImagePaths = level.makeupImagePaths.clone();
        rtMakeupLevels = level.rtMakeupLevels.clone();
        rtMakeupRects = level.rtMakeupRects == null ? new Rect[7] : level.rtMakeupRects.clone();
        facesmall = level.facesmall;
        eyeenlarge = level.eyeenlarge;
        nosenarrow = level.nosenarrow;
        faceshort = level.faceshort;
        eyeslant = level.eyeslant;
        noselong = level.noselong;
        forehead = level.forehead;
        mouthsize = level.mouthsize;
        smile = level.smile;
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

    /**
     * index runs 0..6; any other throws ArrayIndexOutOfBoundsException.
     */
    public String getMakeupImagePath(int index) {
        return makeupImagePaths[index];
    }

    public float getRtMakeupLevel(int index) {
        return rtMakeupLevels[index];
    }

    public Rect getRtMakeupRect(int index) {
        // Null for a deserialized instance not yet refilled by set, or for a slot never filled.
        return rtMakeupRects == null ? null : rtMakeupRects[index];
    }

    public float getFacesmall() {
        return facesmall;
    }

    public void setFacesmallLevel(float level) {
        facesmall = level;
    }

    public float getEyeenlarge() {
        return eyeenlarge;
    }

    public void setEyeenlargeLevel(float level) {
        eyeenlarge = level;
    }

    public float getNosenarrow() {
        return nosenarrow;
    }

    public void setNosenarrowLevel(float level) {
        nosenarrow = level;
    }

    public float getFaceshort() {
        return faceshort;
    }

    public void setFaceshortLevel(float level) {
        faceshort = level;
    }

    public float getEyeslant() {
        return eyeslant;
    }

    public void setEyeslantLevel(float level) {
        eyeslant = level;
    }

    public float getNoselong() {
        return noselong;
    }

    public void setNoselongLevel(float level) {
        noselong = level;
    }

    public float getForehead() {
        return forehead;
    }

    public void setForeheadLevel(float level) {
        forehead = level;
    }

    public float getMouthsize() {
        return mouthsize;
    }

    public void setMouthsizeLevel(float level) {
        mouthsize = level;
    }

    public float getSmile() {
        return smile;
    }

    public void setSmileLevel(float level) {
        smile = level;
    }
}
