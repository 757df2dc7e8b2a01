package com.cydelor.render.sticker;

/**
 * App-facing receiver of sticker init and decoded state changes.
 */
public interface StickerStateListener {

    void onInit(String stickerName, int state);

    void onStateChanged(StickerState data, int[][] index);

}
