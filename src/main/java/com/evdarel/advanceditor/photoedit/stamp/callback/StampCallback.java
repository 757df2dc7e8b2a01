package com.evdarel.advanceditor.photoedit.stamp.callback;

/**
 * Told when the sticker page pauses and resumes.
 */
public interface StampCallback {
    void onPause();

    void onResume();
}
