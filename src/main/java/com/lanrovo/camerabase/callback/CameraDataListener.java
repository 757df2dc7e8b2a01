package com.lanrovo.camerabase.callback;

/** Receives the camera's data: each NV21 preview frame and each JPEG taken. */
public interface CameraDataListener {
    void onPreviewFrame(byte[] data, int width, int height);

    void onPreviewSizeChanged(int width, int height);

    void onPictureTaken(byte[] data);
}
