package com.seltezo.selfie.makeup;

import com.seltezo.selfie.camera.CameraActivity;

/**
 * The camera that the home screen's makeup entry opens (HomeMenu.openMakeup, request 4212). It
 * keeps CameraActivity's protected hooks (shouldOpenCamera, initCameraController) as they are:
 * nothing in the code shows a makeup-specific one.
 */
public class MKCameraActivity extends CameraActivity {
}
