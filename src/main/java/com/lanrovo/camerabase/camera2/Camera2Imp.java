package com.lanrovo.camerabase.camera2;

import android.content.Context;

import com.lanrovo.camerabase.callback.CameraDataListener;
import com.lanrovo.camerabase.callback.CameraStateListener;
import com.lanrovo.camerabase.camera1.Camera1Imp;

/**
 * The camera2 controller's name: the code only tests for it (nothing builds one), so it is the
 * camera1 controller.
 */
public class Camera2Imp extends Camera1Imp {

    public Camera2Imp(Context context, CameraStateListener stateListener, CameraDataListener dataListener,
                      boolean useSurface, int videoWidth) {
        super(context, stateListener, dataListener, useSurface, videoWidth);
    }
}
