package com.lanrovo.render.engine.bean;

import android.graphics.Point;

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

    public void setPictureSize(int width, int height) {
        pictureWidth = width;
        pictureHeight = height;
    }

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
}
