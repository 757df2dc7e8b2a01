/*
 * Drives CameraActivity's shutter in three situations, after CameraStart.prepare runs before each
 * test. A normal shot opens PreEditorActivity on exactly the bytes the camera supplied, given
 * through the CameraShadow image property. A launch by another app's capture intent passes its
 * output Uri to the pre-editor and returns RESULT_OK with that Uri once the pre-editor reports
 * back. With a delay set, the first press only starts a countdown, and a second press shoots at
 * once.
 */
package com.seltezo.selfie.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.melnetor.gles.CameraShadow;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.seltezo.selfie.editor.PreEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    @Before
    public void setUp() throws Exception {
        CameraStart.prepare();
    }

    @Test
    public void shutterTakesThePhotoAndOpensThePreEditor() throws Exception {
        // A blank 40x30 JPEG in the cache dir becomes the camera's picture, because its path is
        // set under CameraShadow's image property before the activity opens.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "given.jpg");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        System.setProperty(CameraShadow.IMAGE_PROPERTY, image.getAbsolutePath());
        CameraActivity activity = CameraStart.open();
        // The preview must already be running, or the shutter click below would have no frame to
        // take.
        assertTrue(activity.faceCameraView.isPreviewActive());
        activity.findViewById(R.id.takePic).performClick();
        // Running the main looper performs the posted capture work, so the next started activity
        // is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PreEditorActivity.class.getName(), next.getComponent().getClassName());
        // Cleared so that later tests do not shoot this file.
        System.clearProperty(CameraShadow.IMAGE_PROPERTY);
        // The photo the pre-editor opens is the picture the camera gave.
        InputStream photo = activity.getContentResolver().openInputStream(next.getData());
        // A byte-for-byte match shows the picture reaches the pre-editor without being re-encoded.
        assertArrayEquals(Files.readAllBytes(image.toPath()), readAll(photo));
    }

    /**
     * Copies the stream in 4 KB chunks until read returns a count of 0 or less (-1 at end of
     * stream), then closes it.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    @Test
    public void anotherAppsCaptureHandsItsOutputUriToThePreEditor() {
        // Builds the intent another app would send: the capture action, an explicit CameraActivity
        // target and an output file Uri in the cache dir.
        Uri output = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setClass(RuntimeEnvironment.getApplication(), CameraActivity.class);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        CameraActivity activity = CameraStart.open(intent);
        activity.findViewById(R.id.takePic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // This extra tells the pre-editor that the camera was started by a capture intent.
        assertTrue(next.getBooleanExtra("camera_start_from_what_intent", false));
        // The caller's output Uri is the first entry in AppContext's image list, where the
        // pre-editor finds it.
        assertEquals(output, AppContext.getInstance().getImageUris().get(0));
        // The pre-editor wrote the photo there: the camera hands RESULT_OK back to the other app.
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, new Intent(null, output).putExtra("send_path", output.getPath()));
        // On RESULT_OK the camera finishes itself and passes on the same result code and Uri.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(output, shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void aCountdownDelaysTheShotAndASecondPressTakesItAtOnce() {
        // The 3 s delay is set both in the stored settings and on the timer itself, so the
        // countdown applies whatever the activity read at start.
        CameraConfig.getInstance(RuntimeEnvironment.getApplication()).setDelaySeconds(3);
        CameraActivity activity = CameraStart.open();
        activity.countdownTimer.setDelay(3);
        activity.takePicture();
        // The first call only starts counting, so no activity has been started yet.
        assertTrue(activity.countdownTimer.isCounting());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A second call while counting takes the shot at once, and idling lets the pre-editor
        // start.
        activity.takePicture();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PreEditorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
