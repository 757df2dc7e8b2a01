/*
 * Base of the camera implementations. Subclasses supply opening, preview, capture, focus, flash
 * and the size and id queries. This class keeps the shared settings (facing, flash, session type,
 * preview ratio, orientations and state) and builds switching and restarting out of closeCamera
 * and openCamera.
 */
package com.lanrovo.camerabase.base;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.lanrovo.camerabase.callback.CameraDataListener;
import com.lanrovo.camerabase.callback.CameraStateListener;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.SessionType;
import com.melnetor.listener.CameraPreviewListener;

/**
 * A camera: opens the lens that the facing names, runs its preview into the data listener,
 * focuses and takes pictures, and tells the state listener of each step.
 */
public abstract class CameraController {
    protected final Context context;
    protected final CameraStateListener stateListener;
    protected final CameraDataListener dataListener;
    protected Facing facing = Facing.BACK;
    protected Flash flash = Flash.OFF;
    /**
     * Volatile, so a state written on one thread is seen by reads on others; it starts as preview
     * stopped.
     */
    protected volatile CameraState cameraState = CameraState.STATE_PREVIEW_STOPPED;
    protected SessionType sessionType = SessionType.PICTURE;
    protected CameraPreviewListener previewListener;
    /** The preview's long side over its short side, as a point (4:3 by default). */
    protected Point previewRatio = new Point(4, 3);
    protected int displayOrientation;
    protected int deviceOrientation;
    protected int pictureOrientation;
    protected boolean switchingCamera;

    protected CameraController(Context context, CameraStateListener stateListener, CameraDataListener dataListener) {
        this.context = context;
        this.stateListener = stateListener;
        this.dataListener = dataListener;
    }

    public abstract void openCamera(SessionType sessionType);

    public abstract void closeCamera();

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract void capturePicture();

    public abstract void autoFocus();

    public abstract void manualFocus(float x, float y);

    public abstract void setFocusArea(Rect area);

    public abstract boolean isSupportFocusArea();

    public abstract boolean needAutoFocusCall();

    public abstract boolean isFlashSupport();

    public abstract void setFlash(Flash flash);

    public abstract int getCameraId();

    public abstract int getCameraOrientation();

    public abstract int getPreviewWidth();

    public abstract int getPreviewHeight();

    /**
     * Flips FRONT to BACK and any other facing to FRONT, then reopens with the last session type.
     * isSwitchingCamera returns true across the close and the open, and the listener hears the new
     * facing only after the reopen.
     */
    public void switchCamera() {
        switchingCamera = true;
        closeCamera();
        facing = facing == Facing.FRONT ? Facing.BACK : Facing.FRONT;
        openCamera(sessionType);
        switchingCamera = false;
        stateListener.onFacingChanged(facing == Facing.FRONT);
    }

    /**
     * Closes and reopens with the same facing and session type. Unlike switchCamera, it leaves
     * switchingCamera false and notifies no listener.
     */
    public void reStartCamera() {
        closeCamera();
        openCamera(sessionType);
    }

    public boolean isSwitchingCamera() {
        return switchingCamera;
    }

    public CameraState getCameraState() {
        return cameraState;
    }

    /**
     * Stores the state without checking the transition from the current one.
     */
    public void setCameraState(CameraState state) {
        cameraState = state;
    }

    public Facing getFacing() {
        return facing;
    }

    /**
     * Only stores the facing; it does not reopen the camera.
     */
    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    public Flash getFlash() {
        return flash;
    }

    /**
     * Stored for the subclasses to use: a point such as (16, 9) stands for a 16:9 preview.
     */
    public void setPreviewRatio(Point ratio) {
        previewRatio = ratio;
    }

    public void setOnPreViewListener(CameraPreviewListener listener) {
        previewListener = listener;
    }

    public void setDisplayOrientation(int orientation) {
        displayOrientation = orientation;
    }

    public void setDeviceOrientation(int orientation) {
        deviceOrientation = orientation;
    }

    public void setPictureOrientation(int orientation) {
        pictureOrientation = orientation;
    }
}
