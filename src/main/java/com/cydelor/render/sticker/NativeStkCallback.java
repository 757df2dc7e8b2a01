/*
 * Native-side sticker event callback carrying sticker init, per-frame show flags and state bitmask
 * changes.
 */
package com.cydelor.render.sticker;

public interface NativeStkCallback {

    void onStkInit(int nativeId, String stickerName, int bgmIndex, String bgmName, int state);

    void onStkShow(int nativeId, String stickerName, int[] index);

    void onStkStateChanged(int nativeId, String stickerName, int state, int[][] index);
}
