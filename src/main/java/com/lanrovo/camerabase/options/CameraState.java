package com.lanrovo.camerabase.options;

/** Where the camera stands between preview, focus and capture. */
public enum CameraState {
    STATE_IDLE,
    STATE_FOCUSING,
    STATE_FOCUSED,
    STATE_CAPTURE_AFTER_FOCUSED,
    STATE_SNAPSHOT_IN_PROGRESS,
    STATE_PREVIEW_STOPPED
}
