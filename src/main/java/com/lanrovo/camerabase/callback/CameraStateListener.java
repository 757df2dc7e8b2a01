package com.lanrovo.camerabase.callback;

import android.graphics.PointF;

/** Told of the camera's life: open, preview, focus, facing and exposure level. */
public interface CameraStateListener {
    void onCameraOpened();

    void onCameraClosed();

    void onPreviewStarted();

    void onPreviewStopped();

    void onFocusPoint(PointF point);

    void onFocusFinished();

    void onLevelChanged(int level);

    void onFacingChanged(boolean frontCamera);
}
