/*
 * Holds one process-wide set of wanted sizes, defaulting to a 1080 picture width, a 720 preview
 * width and a 4:3 aspect. Camera1Imp reads the picture and preview widths at each open, so a
 * change applies from the next open on.
 */
package com.lanrovo.camerabase.config;

/** The sizes the camera is asked for: picture width, preview width and preview aspect. */
public class CameraSizeConfig {
    private static final CameraSizeConfig instance = new CameraSizeConfig();
    private int pictureWidth = 1080;
    private int previewWidth = 720;
    private float previewAspect = 4f / 3f;

    public static CameraSizeConfig getInstance() {
        return instance;
    }

    public int getPictureWidth() {
        return pictureWidth;
    }

    public void setPictureWidth(int width) {
        pictureWidth = width;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public void setPreviewWidth(int width) {
        previewWidth = width;
    }

    public float getPreviewAspect() {
        return previewAspect;
    }

    public void setPreviewAspect(float aspect) {
        previewAspect = aspect;
    }
}
