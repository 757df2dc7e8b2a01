package com.cydelor.render.callback;

/**
 * Told the size of each frame the engine has processed.
 */
public interface FrameSizeCallback {
    void onFrameSize(int width, int height);
}
