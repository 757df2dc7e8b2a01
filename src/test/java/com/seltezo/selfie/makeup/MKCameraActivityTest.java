/*
 * Checks that a shot on the makeup camera starts the makeup screen with the template folder named
 * in the starting intent. A generated PNG is written to the app cache and its path published under
 * CameraShadow's IMAGE_PROPERTY key for the shot. The property is cleared after the shot so it
 * does not leak into later tests. The intent the camera starts is used to build the makeup screen,
 * and the test polls until that screen's engine reports the expected template.
 */
package com.seltezo.selfie.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.melnetor.gles.CameraShadow;
import com.melnetor.selfie.R;
import com.seltezo.selfie.TestServer;
import com.seltezo.selfie.camera.CameraStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The makeup camera runs in the camera tests' graphics mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MKCameraActivityTest {

    @Test
    public void theShotOpensTheMakeupScreenWithTheShopsTemplate() throws Exception {
        // Called first, before the same helper class opens the camera activity.
        CameraStart.prepare();
        // The camera's picture: a face (a red square) on white.
        Bitmap face = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.WHITE);
        // The red block spans x 60 to 139 and y 40 to 119, an 80 x 80 square near the middle of
        // the 200 x 160 frame.
        for (int y = 40; y < 120; y++) {
            for (int x = 60; x < 140; x++) {
                face.setPixel(x, y, Color.RED);
            }
        }
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        FileOutputStream out = new FileOutputStream(image);
        face.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream is closed before the path is published, so the file is complete when the shot
        // reads it.
        out.close();
        System.setProperty(CameraShadow.IMAGE_PROPERTY, image.getPath());
        // as MainActivity passes on the shop's makeup "use" (request 4100)
        MKCameraActivity camera = CameraStart.open(MKCameraActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MKCameraActivity.class).putExtra("makeup_resfolder_name", "rose"));
        camera.findViewById(R.id.takePic).performClick();
        // Draining the main looper runs the work the click posted; the started activity is looked
        // up only after this.
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty(CameraShadow.IMAGE_PROPERTY);
        ShadowActivity.IntentForResult next = shadowOf(camera).getNextStartedActivityForResult();
        // Each boolean extra defaults to false, so a missing crop or mirror flag fails its assert,
        // and source value 1 must be present.
        assertEquals(MakeupActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1, next.intent.getIntExtra("share_from_activity", 0));
        assertTrue(next.intent.getBooleanExtra("crop", false));
        assertTrue(next.intent.getBooleanExtra("mirror", false));
        // setup() takes the activity through create, start and resume with exactly the intent the
        // camera produced.
        final MakeupActivity makeup = Robolectric.buildActivity(MakeupActivity.class, next.intent).setup().get();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The expected value is the extra's folder name "rose" under "makeup_v2/";
                // TestServer.await keeps calling this until it is true.
                return "makeup_v2/rose".equals(MakeupActivityTest.engine(makeup).getTemplate());
            }
        });
    }
}
