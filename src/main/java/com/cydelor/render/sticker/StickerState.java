/*
 * Plain holder of flags decoded from a native sticker status bitmask, plus the sticker path it
 * belongs to. All fields are public and are filled in by StickerStateManager before the object is
 * passed to a StickerStateListener; toString prints every field for logging.
 */
package com.cydelor.render.sticker;

public class StickerState {

    public String stickerPath = "";
    public boolean isValid;

    /**
     * Live detection results, taken from bits 1 and 2 of the status word.
     */
    public boolean isMouthOpen;
    public boolean isEyeBlink;

    /**
     * Requirements the sticker places on input, taken from bits 3 through 10 of the status word.
     */
    public boolean isNeedFace;
    public boolean isNeedMouth;
    public boolean isNeedBlink;
    public boolean isNeedFrontCam;
    public boolean isNeedBackCam;
    public boolean isNeedLandscape;
    public boolean isNeedPortrait;

    public boolean isNeedVideo;
    /**
     * Not read from the status word: it is true unless the sticker path ends with "Scene".
     */
    public boolean isFourGrid;
    public boolean isBgm;
    public boolean isMagic;


    @Override
    public String toString() {
        return "StickerState{" +
                "stickerPath='" + stickerPath + '\'' +
                ", isValid=" + isValid +
                ", isMouthOpen=" + isMouthOpen +
                ", isEyeBlink=" + isEyeBlink +
                ", isNeedFace=" + isNeedFace +
                ", isNeedMouth=" + isNeedMouth +
                ", isNeedBlink=" + isNeedBlink +
                ", isNeedFrontCam=" + isNeedFrontCam +
                ", isNeedBackCam=" + isNeedBackCam +
                ", isNeedLandscape=" + isNeedLandscape +
                ", isNeedPortrait=" + isNeedPortrait +
                ", isNeedVideo=" + isNeedVideo +
                ", isFourGrid=" + isFourGrid +
                ", isBgm=" + isBgm +
                ", isMagic=" + isMagic +
                '}';
    }
}
