/*
 * Drives one android.hardware.Camera through open, preview, focus, capture and close, reporting
 * each step to the state listener and passing frames and JPEGs to the data listener. openCamera
 * picks the camera id by facing, chooses preview and picture sizes near the preview ratio, and
 * starts preview by itself only when a surface holder was set beforehand; otherwise startPreview
 * must be called later. The cameraState field, shared with the base controller, goes to
 * preview-stopped on open, idle once previewing, through focusing and focused, and to
 * snapshot-in-progress during a capture. Each public action returns quietly while no camera is
 * open.
 */
package com.lanrovo.camerabase.camera1;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lanrovo.camerabase.base.CameraController;
import com.lanrovo.camerabase.callback.CameraDataListener;
import com.lanrovo.camerabase.callback.CameraStateListener;
import com.lanrovo.camerabase.config.CameraSizeConfig;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.SessionType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera over android.hardware.Camera: NV21 preview frames go to the data listener (a
 * surface holder is only the preview's required target), pictures are JPEG.
 */
public class Camera1Imp extends CameraController {
    private static final String TAG = "Camera1Imp";
    /**
     * Null while closed or after a failed open; every method checks it before touching the
     * hardware.
     */
    private Camera camera;
    /**
     * Set at each open; getCameraId trusts it only while the camera is open.
     */
    private int cameraId;
    /**
     * Besides being the preview target, its presence decides whether openCamera starts the preview
     * itself.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Chosen at open; null when the device lists no preview sizes, and then frames are not passed
     * on and the preview width and height read 0.
     */
    private Camera.Size previewSize;
    /**
     * Used as the wanted preview width in place of the configured one for VIDEO sessions.
     */
    private final int videoWidth;

    public Camera1Imp(Context context, CameraStateListener stateListener, CameraDataListener dataListener,
                      boolean useSurface, int videoWidth) {
        super(context, stateListener, dataListener);
        this.videoWidth = videoWidth;
    }

    /**
     * Forgetting the holder means the next openCamera leaves preview stopped until startPreview is
     * called.
     */
    public void prepareSurface() {
        surfaceHolder = null;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    @Override
    public void openCamera(SessionType type) {
        // Stored even when a camera is already open, though the sizes of that open camera are not
        // chosen again.
        sessionType = type;
        if (camera != null) {
            return;
        }
        cameraId = findCameraId();
        // Camera.open throws RuntimeException when the camera is busy or unavailable; then camera
        // stays null and the state listener hears nothing.
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "open failed: " + e);
            camera = null;
            return;
        }
        Camera.Parameters params = camera.getParameters();
        int width = type == SessionType.VIDEO ? videoWidth : CameraSizeConfig.getInstance().getPreviewWidth();
        // For a VIDEO session with a videoWidth of 720, the preview asked for is the listed size
        // whose short side is nearest 720 among those nearest the preview ratio.
        previewSize = pickSize(params.getSupportedPreviewSizes(), width);
        if (previewSize != null) {
            params.setPreviewSize(previewSize.width, previewSize.height);
        }
        // Picture size uses the same preview ratio, so pictures keep the preview's shape, with the
        // short side near the configured picture width.
        Camera.Size pictureSize = pickSize(params.getSupportedPictureSizes(), CameraSizeConfig.getInstance().getPictureWidth());
        if (pictureSize != null) {
            params.setPictureSize(pictureSize.width, pictureSize.height);
        }
        // Sizes go in one setParameters call before any preview starts, since
        // android.hardware.Camera wants preview stopped before its preview size changes.
        camera.setParameters(params);
        // Rotation depends on facing, the sensor's mounting and displayOrientation; the front
        // camera's mirrored case is handled in CameraUtils.getDisplayRotation.
        camera.setDisplayOrientation(CameraUtils.getDisplayRotation(facing, getCameraOrientation(), displayOrientation));
        cameraState = CameraState.STATE_PREVIEW_STOPPED;
        stateListener.onCameraOpened();
        // Without a holder the caller must start preview once one exists.
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    /**
     * Returns the first id whose facing matches facing.value(); with no match camera 0 is used, so
     * a device without a front camera opens its back camera.
     */
    private int findCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing.value()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The size whose ratio is nearest the preview ratio, and among those the one whose short side
     * is nearest the wanted width.
     */
    private Camera.Size pickSize(List<Camera.Size> sizes, int width) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // With previewRatio 4:3 and width 720: 1280x720 scores 0.444*10000 + 0 = 4444, 640x480
        // scores 0 + 240 = 240, 960x720 scores 0, so 960x720 wins; the 10000 weight makes a ratio
        // gap of 0.01 cost as much as 100 pixels of width.
        float ratio = previewRatio.x * 1f / previewRatio.y;
        Camera.Size best = null;
        float bestScore = Float.MAX_VALUE;
        for (Camera.Size size : new ArrayList<Camera.Size>(sizes)) {
            // The shorter side is compared with width, so a size listed as landscape or portrait
            // scores the same.
            float score = Math.abs(size.width * 1f / size.height - ratio) * 10000f
                    + Math.abs(Math.min(size.width, size.height) - width);
            // Strict less-than keeps the first of equal scores.
            if (score < bestScore) {
                bestScore = score;
                best = size;
            }
        }
        return best;
    }

    @Override
    public void closeCamera() {
        if (camera == null) {
            return;
        }
        // Stopping first also fires onPreviewStopped, before onCameraClosed.
        stopPreview();
        camera.setPreviewCallback(null);
        camera.release();
        // Clearing the field lets a later openCamera open again.
        camera = null;
        stateListener.onCameraClosed();
    }

    @Override
    public void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            // The holder is passed as it stands, null included; an IOException is only logged and
            // preview is still started.
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            Log.e(TAG, "preview display: " + e);
        }
        // Frames carry the chosen preview size because the byte array alone gives no dimensions;
        // nothing is sent when no size was chosen.
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                if (previewSize != null) {
                    dataListener.onPreviewFrame(data, previewSize.width, previewSize.height);
                }
            }
        });
        camera.startPreview();
        // Idle means previewing with no focus or capture under way; autoFocus and capturePicture
        // move it on.
        cameraState = CameraState.STATE_IDLE;
        // The size is reported on every start, so listeners see it again after each restart;
        // previewListener is optional.
        if (previewSize != null) {
            dataListener.onPreviewSizeChanged(previewSize.width, previewSize.height);
            if (previewListener != null) {
                previewListener.onPreviewSize(previewSize.width, previewSize.height);
            }
        }
        stateListener.onPreviewStarted();
    }

    @Override
    public void stopPreview() {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        cameraState = CameraState.STATE_PREVIEW_STOPPED;
        stateListener.onPreviewStopped();
    }

    /** The preview stops with the shot, as the device's camera does; the JPEG goes to the listener. */
    @Override
    public void capturePicture() {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        // pictureOrientation comes from the base controller; setRotation is applied before
        // takePicture so this shot's JPEG gets it.
        params.setRotation(pictureOrientation);
        camera.setParameters(params);
        // Stays in progress until the JPEG callback moves it to preview-stopped.
        cameraState = CameraState.STATE_SNAPSHOT_IN_PROGRESS;
        // Only the JPEG callback is given; the shutter and raw callbacks are null.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                // The preview has stopped with the shot, so startPreview is needed to get frames
                // again.
                cameraState = CameraState.STATE_PREVIEW_STOPPED;
                dataListener.onPictureTaken(data);
            }
        });
    }

    /** A capture asked for while focusing keeps its state, so that it follows the focus. */
    @Override
    public void autoFocus() {
        if (camera == null) {
            return;
        }
        if (cameraState != CameraState.STATE_CAPTURE_AFTER_FOCUSED) {
            cameraState = CameraState.STATE_FOCUSING;
        }
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera cam) {
                // Only a plain focusing state becomes focused, so a pending capture state
                // survives; onFocusFinished fires whether or not focus succeeded.
                if (cameraState == CameraState.STATE_FOCUSING) {
                    cameraState = CameraState.STATE_FOCUSED;
                }
                stateListener.onFocusFinished();
            }
        });
    }

    @Override
    public void manualFocus(float x, float y) {
        // Only reports the point; the camera's focus is changed by setFocusArea, not here.
        stateListener.onFocusPoint(new PointF(x, y));
    }

    @Override
    public void setFocusArea(Rect area) {
        if (camera == null || !isSupportFocusArea()) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        List<Camera.Area> areas = new ArrayList<Camera.Area>();
        // Camera.Area rectangles live in the -1000..1000 sensor-relative space and 1000 is the
        // highest weight; area is passed unchanged, so callers must map it into that space.
        areas.add(new Camera.Area(area, 1000));
        params.setFocusAreas(areas);
        camera.setParameters(params);
        // Focus runs right away so the new area takes effect.
        autoFocus();
    }

    @Override
    public boolean isSupportFocusArea() {
        // Reads the parameters afresh on each call.
        return camera != null && camera.getParameters().getMaxNumFocusAreas() > 0;
    }

    @Override
    public boolean needAutoFocusCall() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFocusModes();
        // True when the device lists auto focus mode, the mode Camera.autoFocus works with.
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    @Override
    public boolean isFlashSupport() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        // FLASH_MODE_ON must be listed; a device listing only torch counts as unsupported.
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON);
    }

    @Override
    public void setFlash(Flash newFlash) {
        // The choice is recorded even while closed or without flash; only an open camera that
        // supports flash gets the mode now.
        flash = newFlash;
        if (camera == null || !isFlashSupport()) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(newFlash.getStringValue());
        camera.setParameters(params);
    }

    @Override
    public int getCameraId() {
        // While closed the id is looked up from the current facing rather than the last opened id.
        return camera == null ? findCameraId() : cameraId;
    }

    @Override
    public int getCameraOrientation() {
        return CameraUtils.getCameraOrientation(getCameraId());
    }

    @Override
    public int getPreviewWidth() {
        // 0 until a preview size is picked.
        return previewSize == null ? 0 : previewSize.width;
    }

    @Override
    public int getPreviewHeight() {
        return previewSize == null ? 0 : previewSize.height;
    }
}
