/*
 * Carries one capture's camera and face state to a later re-render: picture and preview sizes,
 * orientations and mirroring, the sticker resource, face marks and angles, face-shape settings and
 * 3D matrices. Every setter stores the reference it is given, so arrays, the face rect and the
 * FacialShapeLevel stay shared with the caller and later edits there show up here.
 * getConvertPictureSize is the one method that computes; the rest store or return fields.
 */
package com.lanrovo.render.engine.bean;

import android.graphics.Point;
import android.graphics.RectF;

/**
 * What the camera knew about the sticker and faces when a picture was taken, so the picture can be
 * rendered again with the same sticker. Marks are kept for the preview's aspect.
 */
public class StickerSaveInfo {
    private int picOrientation;
    private int pictureWidth;
    private int pictureHeight;
    private float[][] marks;
    private float[][] marks66;
    private float[][] marks3D;
    private float[][] markTrans;
    private float[][] eulerAngel;
    private float[] imageScale;
    private int[][] currentShow;
    private boolean frontCamera;
    private boolean saveMirror;
    private boolean previewMirror;
    private String currentStickerRes;
    private int rotation;
    private int previewRotation;

    public int getPicOrientation() {
        return picOrientation;
    }

    /**
     * The captured picture's size; getConvertPictureSize fits its crop inside it.
     */
    public void setPictureSize(int width, int height) {
        pictureWidth = width;
        pictureHeight = height;
    }

    /**
     * Returns the array given to setMarks itself, the same one getMarks returns.
     */
    public float[][] getConvertMarks(float aspect) {
        return marks;
    }

    public float[][] getConvert66Marks(float aspect) {
        return marks66;
    }

    public float[][] getConvert3DMarks(float aspect) {
        return marks3D;
    }

    public float[][] getConvertTrans(float aspect) {
        return markTrans;
    }

    /**
     * The largest part of the picture with the given width-to-height aspect.
     */
    public Point getConvertPictureSize(float aspect) {
        // A 1000x1000 picture at aspect 0.75 gives 750 > 1000 false, so (750, 1000); at aspect
        // 1.5, 1500 > 1000, so (1000, 666) after the int cast truncates. One side always stays
        // whole and the other shrinks to fit.
        if (pictureHeight * aspect > pictureWidth) {
            return new Point(pictureWidth, (int) (pictureWidth / aspect));
        }
        return new Point((int) (pictureHeight * aspect), pictureHeight);
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isSaveMirror() {
        return saveMirror;
    }

    public boolean isPreviewMirror() {
        return previewMirror;
    }

    public String getCurrentStickerRes() {
        return currentStickerRes;
    }

    public int getRotation() {
        return rotation;
    }

    public int getPreviewRotation() {
        return previewRotation;
    }

    public float[][] getEulerAngel() {
        return eulerAngel;
    }

    public float[] getImageScale() {
        return imageScale;
    }

    public int[][] getCurrentShow() {
        return currentShow;
    }

    private float aspect;
    private int preWidth;
    private int preHeight;
    private RectF faceRect;
    private FacialShapeLevel facialShapeLevel;
    private float slimFaceStrength;
    private float enlargeEyeStrength;
    private float[][] mvpMatrixs;
    private float[][] rotateMatrix;
    private float[][] mvMatrix;
    private float[] camera;

    public float getAspect() {
        return aspect;
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setPreviewRotation(int previewRotation) {
        this.previewRotation = previewRotation;
    }

    public void setIsPreviewMirror(boolean mirror) {
        previewMirror = mirror;
    }

    public void setIsSaveMirror(boolean mirror) {
        saveMirror = mirror;
    }

    public void setIsFrontCamera(boolean front) {
        frontCamera = front;
    }

    /**
     * Preview frame size, kept apart from the picture size set by setPictureSize.
     */
    public void setPreViewSize(int width, int height) {
        preWidth = width;
        preHeight = height;
    }

    public int getPreWidth() {
        return preWidth;
    }

    public int getPreHeight() {
        return preHeight;
    }

    public void setCurrentStickerRes(String res) {
        currentStickerRes = res;
    }

    public void setPicOrientation(int orientation) {
        picOrientation = orientation;
    }

    public void setCurrentShow(int[][] currentShow) {
        this.currentShow = currentShow;
    }

    public float[][] getMarks() {
        return marks;
    }

    public void setMarks(float[][] marks) {
        this.marks = marks;
    }

    public void setEulerAngel(float[][] eulerAngel) {
        this.eulerAngel = eulerAngel;
    }

    public RectF getFaceRect() {
        return faceRect;
    }

    public void setFaceRect(RectF faceRect) {
        this.faceRect = faceRect;
    }

    public FacialShapeLevel getFacialShapeLevel() {
        return facialShapeLevel;
    }

    /**
     * Only the reference is kept; to freeze the values, copy them into a new FacialShapeLevel with
     * its set method before handing it over.
     */
    public void setFacialShapeLevel(FacialShapeLevel level) {
        facialShapeLevel = level;
    }

    public float getSlimFaceStrength() {
        return slimFaceStrength;
    }

    public void setSlimFaceStrength(float strength) {
        slimFaceStrength = strength;
    }

    public float getEnlargeEyeStrength() {
        return enlargeEyeStrength;
    }

    public void setEnlargeEyeStrength(float strength) {
        enlargeEyeStrength = strength;
    }

    /**
     * All four arrays are stored together by reference.
     */
    public void set3DInfo(float[][] mvpMatrixs, float[][] rotateMatrix, float[][] mvMatrix, float[] camera) {
        this.mvpMatrixs = mvpMatrixs;
        this.rotateMatrix = rotateMatrix;
        this.mvMatrix = mvMatrix;
        this.camera = camera;
    }
}
