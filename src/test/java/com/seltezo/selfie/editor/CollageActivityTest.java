/*
 * Drives CollageActivity from a 2x2 template and four solid-colour photos written to external
 * storage. It covers how cells are filled, the retake tap, a template switch, border levels, the
 * watermark list, save, save and share, the storage permission, and the return to another app.
 * openCollage writes the template JSON and the JPEGs, passes one entry per photo in each array
 * extra, and waits until the fourth cell image is loaded in its portrait shape. waitFor polls a
 * condition while idling the main looper. setUp resets the FileProvider roots, the write
 * permission, the app-wide output URI list and the mounted storage state before each test.
 */
package com.seltezo.selfie.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evdarel.sticker.info.StickerInfoManager;
import com.evdarel.watermark.WatermarkListView;
import com.lanrovo.render.engine.bean.StickerSaveInfo;
import com.melnetor.collage.CollageLayout;
import com.melnetor.collage.CollageView;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.melnetor.util.SavePathUtil;
import com.melnetor.selfie.TestStorage;
import com.seltezo.share.ShareActivity;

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
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {
    /**
     * Photo i is filled with COLORS[i], so the centre pixel of cell i can be checked against it.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    @Before
    public void setUp() throws Exception {
        TestStorage.forgetFileProviderRoots();
        // Granted for every test; the permission test denies it only after the collage is open.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Kept on the app context from test to test; only the another-app test adds a target, so
        // it is emptied first.
        AppContext.getInstance().outputUris.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Four 400x300 photos and a 2x2 template of a 3:4 collage, started as the camera starts it. */
    private static CollageActivity openCollage(boolean fromOtherApp) throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File template = new File(root, "grid4");
        template.mkdirs();
        FileOutputStream json = new FileOutputStream(new File(template, "collage.json"));
        // Each cell is four fractions of the collage, left, top, right, bottom, so cell 3,
        // [0.5,0.5,1,1], is the lower-right quarter the retake test taps; with an aspect of 0.75,
        // each quarter is 3:4 as well.
        json.write(("{\"aspect\":0.75,\"cells\":[[0,0,0.5,0.5],[0.5,0,1,0.5],[0,0.5,0.5,1],[0.5,0.5,1,1]]}").getBytes("UTF-8"));
        json.close();
        Uri[] uris = new Uri[4];
        for (int i = 0; i < 4; i++) {
            // Landscape 400x300 photos, so a cell image taller than it is wide shows the photo was
            // cut to its 3:4 cell.
            Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            photo.eraseColor(COLORS[i]);
            File file = new File(root, "shot" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            uris[i] = Uri.fromFile(file);
        }
        // One null sticker entry per photo.
        StickerInfoManager.getInstance().setStickerInfos(new StickerSaveInfo[4]);
        // Every per-photo extra is an array of four, one entry per URI; all but brightness, 0.5
        // each, are zero, false or null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                .putExtra("collage", template.getPath()).putExtra("uri", uris)
                .putExtra("faceRect", new RectF[4]).putExtra("cameraId", new int[4])
                .putExtra("mirror", new boolean[4]).putExtra("filter", new String[4])
                .putExtra("strength", new float[4]).putExtra("blur", new float[4])
                .putExtra("vignette", new float[4]).putExtra("brightness", new float[]{0.5f, 0.5f, 0.5f, 0.5f})
                .putExtra("beauty", new float[4]).putExtra("filterDegree", new int[4])
                .putExtra("camera_start_from_what_intent", fromOtherApp);
        final CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Bitmap[] images = activity.collageView.getImages();
                // Waits for the last of the four cells; checking its shape rules out the raw
                // 400x300 photo.
                return images != null && images[3] != null && images[3].getWidth() < images[3].getHeight();
            }
        });
        return activity;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of a 10 ms real sleep plus a main looper idle, about 5 s, then one
        // final check that fails the test.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Unlike the camera tests' tap, the looper is not idled here; the retake test reads the
     * activity's result right after the tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void photosFillTheCellsAndATapAsksTheCameraToRetakeThatCell() throws Exception {
        CollageActivity activity = openCollage(false);
        Bitmap[] images = activity.collageView.getImages();
        for (int i = 0; i < 4; i++) {
            assertEquals(0.75f, images[i].getWidth() / (float) images[i].getHeight(), 0.02f);
            int pixel = images[i].getPixel(images[i].getWidth() / 2, images[i].getHeight() / 2);
            // The mask keeps alpha and the top two bits of each channel, so JPEG noise is
            // tolerated: red 0xFFFF0000 becomes 0xFFC00000, as does a decoded 0xFFF80A05.
            assertEquals(COLORS[i] & 0xFFC0C0C0, pixel & 0xFFC0C0C0);
        }

        CollageView view = activity.collageView;
        // The point at (0.75, 0.75) of the view lies in the lower-right cell, index 3.
        tap(view, view.getWidth() * 0.75f, view.getHeight() * 0.75f);
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result names the cell to retake and the screen to go back to.
        assertEquals(3, shadow.getResultIntent().getIntExtra("replace", -1));
        assertEquals("com.seltezo.selfie.camera.CameraActivity", shadow.getResultIntent().getStringExtra("toback"));
    }

    @Test
    public void aTemplateOfAnotherAspectSetOnTheShownCollageResizesIt() throws Exception {
        final CollageActivity activity = openCollage(false);
        File template = new File(Environment.getExternalStorageDirectory(), "grid2");
        template.mkdirs();
        FileOutputStream json = new FileOutputStream(new File(template, "collage.json"));
        // A 1:1 template of two side-by-side halves replaces the 3:4 one on the running activity.
        json.write(("{\"aspect\":1.0,\"cells\":[[0,0,0.5,1],[0.5,0,1,1]]}").getBytes("UTF-8"));
        json.close();
        activity.collageView.setCollage(new CollageLayout(activity, template.getPath()));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                CollageView view = activity.collageView;
                // A width above zero keeps a view not yet laid out, 0 by 0, from passing as
                // square.
                return view.getWidth() > 0 && view.getWidth() == view.getHeight();
            }
        });
    }

    @Test
    public void theBorderButtonCyclesTheFourBorderLevels() throws Exception {
        CollageActivity activity = openCollage(false);
        View border = activity.findViewById(R.id.paddingButton);
        // If each click adds one and wraps at 4, this order means the level starts at 1: 1 to 2 to
        // 3 to 0 to 1.
        int[] expected = {2, 3, 0, 1};
        for (int level : expected) {
            border.performClick();
            assertEquals(level, activity.collageView.getBorderLevel());
        }
    }

    @Test
    public void withNoWatermarkInUseTheWatermarkListStillOpensAndCloses() throws Exception {
        // Set before the activity is built.
        AppContext.getInstance().setWatermarkIndex(0);
        final CollageActivity activity = openCollage(false);
        final View watermarkView = activity.findViewById(R.id.watermark_view);
        // The watermark view shows only once the activity has finished setting up, so it is
        // awaited.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return watermarkView.getVisibility() == View.VISIBLE;
            }
        });
        watermarkView.performClick();
        WatermarkListView list = (WatermarkListView) activity.findViewById(R.id.watermark_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        list.findViewById(R.id.watermark_list_down).performClick();
        assertEquals(View.GONE, list.getVisibility());
        // the closing animation runs to its end before the next test
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void saveAndShareSavesTheCollageThenOpensShare() throws Exception {
        CollageActivity activity = openCollage(false);
        final ShadowActivity shadow = Shadows.shadowOf(activity);
        // iv_sure is the save-and-share control; the share screen is started for a result once the
        // save ends.
        activity.findViewById(R.id.iv_sure).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadow.peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult share = shadow.getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        // The request code the collage uses for the share screen.
        assertEquals(233, share.requestCode);
        Bitmap saved = BitmapFactory.decodeFile(share.intent.getStringExtra("shareImagePath"));
        // The saved file keeps the collage's 3:4 aspect within 0.01.
        assertEquals(0.75f, saved.getWidth() / (float) saved.getHeight(), 0.01f);
    }

    @Test
    public void saveOnlySavesTheCollageAndShowsTheTip() throws Exception {
        final CollageActivity activity = openCollage(false);
        activity.findViewById(R.id.iv_save_img).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.rl_save_tips).getVisibility() == View.VISIBLE;
            }
        });
        File[] saved = SavePathUtil.getSaveDir().listFiles();
        // Exactly one JPEG from this one save, and no other screen is opened.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSaveAskingForTheStoragePermissionCanBeTappedAgainOnceItIsGranted() throws Exception {
        final CollageActivity activity = openCollage(false);
        // Denied only after the collage has opened, so the denial affects the save alone.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.iv_save_img).performClick();
        // listFiles gives null when the folder does not exist, so the denied save wrote nothing
        // and made no folder.
        assertNull(SavePathUtil.getSaveDir().listFiles());

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same control on the same activity is clicked again, so the save must still be
        // reachable after the denial.
        activity.findViewById(R.id.iv_save_img).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.rl_save_tips).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void doneForAnotherAppWritesItsUriAndReturnsIt() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg");
        // The target must be in outputUris before the activity is built, with
        // camera_start_from_what_intent set to true below.
        AppContext.getInstance().outputUris.add(Uri.fromFile(target));
        final CollageActivity activity = openCollage(true);
        activity.findViewById(R.id.takePic).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The written URI comes back as the result's data, and the file it names decodes as an
        // image.
        assertEquals(Uri.fromFile(target), shadow.getResultIntent().getData());
        assertTrue(BitmapFactory.decodeFile(target.getPath()).getWidth() > 0);
    }
}
