package com.evdarel.advanceditor.photoedit.stamp.controller;

import android.graphics.Bitmap;
import android.view.MotionEvent;

/**
 * Drives a sticker that follows a mask (an animated sticker): updated each frame, it gives the
 * mask and takes the touches.
 */
public interface StampController {
    void update();

    Bitmap getMask();

    void onTouch(MotionEvent event);
}
