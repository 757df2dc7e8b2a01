package com.lanrovo.camerabase.options;

/** What the camera is opened for: photos, or video with its recording sizes. */
public enum SessionType {
    PICTURE,
    VIDEO
}
