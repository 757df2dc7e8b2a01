package com.seltezo.selfie.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melnetor.gles.CameraShadow;
import com.melnetor.selfie.R;
import com.melnetor.selfie.TestStorage;
import com.seltezo.selfie.TestServer;
import com.seltezo.selfie.editor.PreEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    @Before
    public void setUp() throws Exception {
        TestStorage.forgetFileProviderRoots();
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The camera as the home screen's camera button starts it. Its window is attached before
     * onResume, so that the preview's surface exists when onResume opens the camera (the camera
     * polls until its preview runs).
     */
    private CameraActivity camera() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent)
                .create().start().postCreate(null).visible();
        CameraShadow.createSurfaces(controller.get().getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void shutterTakesThePhotoAndOpensThePreEditor() {
        CameraActivity activity = camera();
        assertTrue(activity.faceCameraView.isPreviewActive());
        activity.findViewById(R.id.takePic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PreEditorActivity.class.getName(), next.getComponent().getClassName());
    }
}
