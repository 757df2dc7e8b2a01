/*
 * Listener contract for camera events: pause, recording cancel, preview start, capture start and
 * stop, release, state changes, timestamps, string pairs, picked points and paths, flags, picture
 * bytes, indices and levels.
 */
package com.seltezo.selfie.camera;

public interface CameraCallback {
    void onPause2();
    void onRecordCanceled();
    void onPreviewStarted();
    void onCaptureStart();
    void onCaptureStop();
    void onRelease();
    void onStateChanged(int state, boolean finished);
    void onTimeUpdate(long timeStamp);
    void onPairReceived(String first, String second);
    void onPointSelected(float x, float y);
    void onPathSelected(String path);
    void onFlagChanged(boolean flag);
    void onPictureData(byte[] data);
    void onIndexChanged(int index);
    void onLevelChanged(int level);
}
