package com.cydelor.render.callback;

/**
 * Told when a bitmap read back from a render surface has been filled.
 */
public interface BitmapCallback {
    void onComplete(boolean success);
}
