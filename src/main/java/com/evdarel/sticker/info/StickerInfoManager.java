/*
 * Holds one shared, lazily created StickerSaveInfo that callers fill in piece by piece through
 * forwarding setters, plus a separate StickerSaveInfo array stored as given. getInstance returns a
 * single instance, which the holder class creates on first use. copyStickerInfo takes a snapshot
 * of the current info. reset drops both the info and the array, so the next access starts from a
 * new StickerSaveInfo.
 */
package com.evdarel.sticker.info;

import android.graphics.RectF;

import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.bean.StickerSaveInfo;

public class StickerInfoManager {

    private StickerSaveInfo stickerInfo;
    private StickerSaveInfo[] stickerInfos;

    public StickerSaveInfo[] getStickerInfos() {
        return stickerInfos;
    }

    public void setStickerInfos(StickerSaveInfo[] stickerInfos) {
        this.stickerInfos = stickerInfos;
    }

    public static StickerInfoManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The JVM initializes this holder only when getInstance first reads it, which makes creation
     * lazy and guarded by class initialization.
     */
    private static class InstanceHolder {
        private static StickerInfoManager instance = new StickerInfoManager();
    }


    /**
     * Every forwarding setter and getter goes through here, so a call made after reset quietly
     * gets a new StickerSaveInfo with default values.
     */
    public StickerSaveInfo getStickerInfo() {
        if (stickerInfo == null) {
            stickerInfo = new StickerSaveInfo();
        }
        return stickerInfo;
    }

    public void set3DInfo(float[][] mvpMatrixs, float[][] rotateMatrix, float[][] mvMatrix, float[] camera) {
        getStickerInfo().set3DInfo(mvpMatrixs, rotateMatrix, mvMatrix, camera);
    }

    public void setPreviewSize(int width, int height) {
        getStickerInfo().setPreViewSize(width, height);
    }

    public void setFaceRect(RectF faceRect) {
        getStickerInfo().setFaceRect(faceRect);
    }

    /**
     * Creates a new StickerSaveInfo and fills it through the setters from the current one, which
     * is created first if missing. Only the facial shape level is put into a new FacialShapeLevel
     * object here; the other values go over exactly as the getters return them. The array from
     * setStickerInfos is not part of the copy.
     */
    public StickerSaveInfo copyStickerInfo() {
        StickerSaveInfo info = new StickerSaveInfo();
        StickerSaveInfo stickerInfo = getStickerInfo();
        info.setAspect(stickerInfo.getAspect());
        info.setRotation(stickerInfo.getRotation());
        info.setIsPreviewMirror(stickerInfo.isPreviewMirror());
        info.setIsSaveMirror(stickerInfo.isSaveMirror());
        info.setPreviewRotation(stickerInfo.getPreviewRotation());
        info.setIsFrontCamera(stickerInfo.isFrontCamera());
        info.setPreViewSize(stickerInfo.getPreWidth(), stickerInfo.getPreHeight());
        info.setCurrentStickerRes(stickerInfo.getCurrentStickerRes());
        info.setPicOrientation(stickerInfo.getPicOrientation());
        // A null current show is skipped, leaving the copy with its own initial value.
        if (stickerInfo.getCurrentShow() != null) {
            info.setCurrentShow(stickerInfo.getCurrentShow());
        }
        info.setMarks(stickerInfo.getMarks());
        info.setEulerAngel(stickerInfo.getEulerAngel());
        info.setFaceRect(stickerInfo.getFaceRect());
        FacialShapeLevel facialShapeLevel = new FacialShapeLevel();
        facialShapeLevel.set(stickerInfo.getFacialShapeLevel());
        info.setFacialShapeLevel(facialShapeLevel);
        info.setSlimFaceStrength(stickerInfo.getSlimFaceStrength());
        info.setEnlargeEyeStrength(stickerInfo.getEnlargeEyeStrength());
        return info;
    }

    public void setPicOrientation(int ori) {
        getStickerInfo().setPicOrientation(ori);
    }

    public void setMarks(float[][] marks) {
        getStickerInfo().setMarks(marks);
    }

    public void setEulerAngel(float[][] angel) {
        getStickerInfo().setEulerAngel(angel);
    }

    public String getCurrentStickerRes() {
        return getStickerInfo().getCurrentStickerRes();
    }

    /** The pre-editor's name for the sticker in use. */
    public String getStickerPath() {
        return getCurrentStickerRes();
    }


    public void setCurrentStickerRes(String currentStickerRes) {
        getStickerInfo().setCurrentStickerRes(currentStickerRes);
    }
    public void setCurrentShow(int[][] currentShow) {
        getStickerInfo().setCurrentShow(currentShow);
    }

    public void setRotation(int rotate) {
        getStickerInfo().setRotation(rotate);
    }
    public void setPreviewRotation(int rotate) {
        getStickerInfo().setPreviewRotation(rotate);
    }

    public void setFrontCamera(boolean frontCamera) {
        getStickerInfo().setIsFrontCamera(frontCamera);
    }

    public void setPreviewMirror(boolean mirror) {
        getStickerInfo().setIsPreviewMirror(mirror);
    }

    public void setSaveMirror(boolean mirror) {
        getStickerInfo().setIsSaveMirror(mirror);
    }

    public void setAspect(float aspect) {
        getStickerInfo().setAspect(aspect);
    }

    /**
     * Afterwards getStickerInfos returns null until set again, while getStickerInfo builds a fresh
     * object on its next call.
     */
    public void reset() {
        stickerInfo = null;
        stickerInfos = null;
    }

    public FacialShapeLevel getFacialShapeLevel() {
        return getStickerInfo().getFacialShapeLevel();
    }

    public void setFacialShapeLevel(FacialShapeLevel facialShapeLevel) {
        getStickerInfo().setFacialShapeLevel(facialShapeLevel);
    }

    public void setSlimFaceStrength(float slimFaceStrength) {
        getStickerInfo().setSlimFaceStrength(slimFaceStrength);
    }

    public void setEnlargeEyeStrength(float enlargeEyeStrength) {
        getStickerInfo().setEnlargeEyeStrength(enlargeEyeStrength);
    }
}
