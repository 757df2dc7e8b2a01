package com.melnetor.listener;

/**
 * Told the camera's preview size, and before each preview frame is drawn (the render view's
 * OnPreviewListener call).
 */
public interface CameraPreviewListener extends OnPreviewListener {
    void onPreviewSize(int width, int height);

    void onDrawFrame();

    @Override
    default void onPreview() {
        onDrawFrame();
    }
}
