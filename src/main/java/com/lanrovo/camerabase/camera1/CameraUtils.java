package com.lanrovo.camerabase.camera1;

import android.content.Context;
import android.hardware.Camera;

import com.lanrovo.camerabase.options.Facing;

import java.io.File;

/** Camera ids and the rotations of android.hardware.Camera's frames and pictures. */
public class CameraUtils {

    /** The front camera when there is one, else camera 0. */
    public static int getDefaultCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    public static int getCameraOrientation(int cameraId) {
        if (cameraId >= Camera.getNumberOfCameras()) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    public static boolean isFront(int cameraId) {
        if (cameraId >= Camera.getNumberOfCameras()) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** The JPEG rotation for a device held at deviceOrientation (Camera.Parameters.setRotation's rule). */
    public static int getPictureRotation(int cameraId, int deviceOrientation) {
        int orientation = getCameraOrientation(cameraId);
        if (isFront(cameraId)) {
            return (orientation - deviceOrientation + 360) % 360;
        }
        return (orientation + deviceOrientation) % 360;
    }

    /** The preview's display rotation (Camera.setDisplayOrientation's rule). */
    public static int getDisplayRotation(Facing facing, int cameraOrientation, int displayOrientation) {
        if (facing == Facing.FRONT) {
            int result = (cameraOrientation + displayOrientation) % 360;
            return (360 - result) % 360;
        }
        return (cameraOrientation - displayOrientation + 360) % 360;
    }

    /** A new MP4 path for one recorded segment, in the app's cache. */
    public static String getVideoPath(Context context) {
        File dir = new File(context.getCacheDir(), "video");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }
}
