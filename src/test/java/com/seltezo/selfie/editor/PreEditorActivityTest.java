package com.seltezo.selfie.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.melnetor.selfie.TestStorage;
import com.seltezo.init.CameraInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreEditorActivityTest {

    @Before
    public void setUp() throws Exception {
        TestStorage.forgetFileProviderRoots();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppContext.getInstance().outputUris.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The camera sets up its filters before it opens the pre-editor.
        CameraInitializer.init(RuntimeEnvironment.getApplication());
    }

    /** A 400x300 photo, opened with the extras CameraActivity.openPreEditor gives. */
    private static PreEditorActivity open(boolean fromOtherApp) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "shot.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreEditorActivity.class)
                .setData(Uri.fromFile(file)).putExtra("aspect", 0.75f).putExtra("filter", "filter/0_original")
                .putExtra("strength", 0.7f).putExtra("blur", 0f).putExtra("vignette", 0f)
                .putExtra("brightness", 0.5f).putExtra("mirror", false).putExtra("cameraId", 0)
                .putExtra("filterDegree", 0).putExtra("height_top_offset", 0)
                .putExtra("camera_start_from_what_intent", fromOtherApp)
                .putExtra("deviceRotation", 0).putExtra("imageRotation", 0)
                .putExtra("settingact_openeffect", true).putExtra("facialshape_level", 0)
                .putExtra("isUsedProBeauty", false);
        return Robolectric.buildActivity(PreEditorActivity.class, intent).setup().get();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void saveWritesTheJpegInsertsItAndBroadcastsTheScan() throws Exception {
        final PreEditorActivity activity = open(false);
        activity.findViewById(R.id.iv_save_img).performClick();
        final List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent i : sent) {
                    if ("android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(i.getAction())) return true;
                }
                return false;
            }
        });
        String path = null;
        for (Intent i : sent) {
            if ("android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(i.getAction())) path = i.getData().getPath();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals("image/jpeg", options.outMimeType);
        Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertNotNull(rows);
        assertTrue(rows.getCount() > 0);
    }

    @Test
    public void doneForAnotherAppWritesItsUriAndReturnsIt() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg");
        AppContext.getInstance().outputUris.add(Uri.fromFile(target));
        final PreEditorActivity activity = open(true);
        activity.findViewById(R.id.takePic).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(target.getPath(), shadow.getResultIntent().getStringExtra("send_path"));
        assertTrue(BitmapFactory.decodeFile(target.getPath()).getWidth() > 0);
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        PreEditorActivity activity = open(false);
        activity.findViewById(R.id.bottom_btn_rl).findViewById(R.id.pre_editor_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
