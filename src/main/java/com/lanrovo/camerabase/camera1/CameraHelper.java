package com.lanrovo.camerabase.camera1;

/** CameraUtils under the name the camera screen uses. */
public class CameraHelper extends CameraUtils {
}
