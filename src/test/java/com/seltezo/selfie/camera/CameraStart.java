package com.seltezo.selfie.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.melnetor.gles.CameraShadow;
import com.melnetor.selfie.TestStorage;
import com.seltezo.selfie.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the camera in tests as the app does, with its permissions granted. */
public final class CameraStart {
    private CameraStart() {
    }

    /** What each camera test starts from: fresh FileProvider roots, the stub server, the permissions. */
    public static void prepare() throws Exception {
        TestStorage.forgetFileProviderRoots();
        TestServer.start();
        grantPermissions();
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    /** The camera as the home screen's camera button starts it. */
    public static CameraActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        return open(intent);
    }

    /**
     * Its window is attached before onResume, so that the preview's surface exists when onResume
     * opens the camera (the camera polls until its preview runs).
     */
    public static CameraActivity open(Intent intent) {
        return open(CameraActivity.class, intent);
    }

    /** A camera of the given class (e.g. the makeup camera), started as above. */
    public static <T extends CameraActivity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent)
                .create().start().postCreate(null).visible();
        CameraShadow.createSurfaces(controller.get().getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }
}
