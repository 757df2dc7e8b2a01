/*
 * Robolectric tests, with native graphics, of the cut-out screen. setUp writes a 40x40 photo with
 * a red square on white and makes every media source report a one-second length. start opens the
 * activity, waits for its private load thread, then drains the main looper. stroke maps a photo
 * pixel into view coordinates and sends a short drag. The tests cover the auto cut and its
 * hand-off to the composer, erase and cut brushes with undo and redo, the undo limit, the help
 * video, shared and content URIs, and an unreadable photo.
 */
package com.seltezo.selfie.editor.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.common.utils.DensityUtil;
import com.cydelor.facesegment.SpliteView;
import com.melnetor.selfie.R;
import com.melnetor.selfie.TestStorage;
import com.seltezo.selfie.video.VideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutActivityTest {
    private File photo;

    @Before
    public void setUp() throws Exception {
        TestStorage.forgetFileProviderRoots();
        // the help video (asset cut_pro/cut_pro_video.mp4) plays for a second
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // The provider answers the same for every DataSource: a 1000 ms duration and no
                // preparation delay.
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // a red square on white: the auto cut keeps the square
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // The square covers x and y 10 to 29, so pixel (20, 20) is inside it, while (2, 2) and (3,
        // 3) stay white.
        for (int y = 10; y < 30; y++) {
            for (int x = 10; x < 30; x++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        photo = new File(dir, "cut.png");
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Starts the cut-out as the home screen's cut button does, and waits for the auto cut. */
    static CutActivity start(Uri uri) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class);
        intent.setData(uri);
        // The value 4 is later expected to be forwarded unchanged to the composer.
        intent.putExtra("shareActivityCallFromBrowse", 4);
        return start(intent);
    }

    private static CutActivity start(Intent intent) throws Exception {
        CutActivity activity = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        // Joins the private loadThread for up to 10 s, skipping a null one. The idle then delivers
        // what the load posted, such as the finish and toast in the failure tests.
        Field field = CutActivity.class.getDeclaredField("loadThread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(activity);
        if (thread != null) {
            thread.join(10000);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // A short daub around the photo's pixel (x, y).
    private static void stroke(SpliteView view, float x, float y) {
        Matrix toView = new Matrix();
        // CENTER scales both axes by the same factor and centres the photo in the view. The mapped
        // point lands on the photo pixel only if SpliteView draws the photo that way.
        toView.setRectToRect(new RectF(0, 0, 40, 40), new RectF(0, 0, view.getWidth(), view.getHeight()), Matrix.ScaleToFit.CENTER);
        // Adding 0.5 aims at the pixel's centre. In a 400x400 view, for example, pixel (20, 20)
        // maps to (205, 205).
        float[] p = {x + 0.5f, y + 0.5f};
        toView.mapPoints(p);
        // Down, a 1 px move and up, with event times 0, 10 and 20 ms, make one stroke. The undo
        // test counts these as one step each.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, p[0] + 1, p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, p[0] + 1, p[1], 0));
    }

    @Test
    public void theAutoCutGoesToTheComposerOnConfirm() throws Exception {
        CutActivity activity = start(Uri.fromFile(photo));
        SpliteView view = activity.findViewById(R.id.facesegmentview);
        Bitmap cut = view.getResultBitmap();
        // The auto cut should leave the white background transparent and keep the red square.
        assertEquals(Color.TRANSPARENT, cut.getPixel(2, 2));
        assertEquals(Color.RED, cut.getPixel(20, 20));

        activity.findViewById(R.id.cut_btn_sure).performClick();
        // Confirm is expected to start EditorCutActivity for result 35, passing on the 4 and
        // setting mode 1003.
        ShadowActivity.IntentForResult next = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditorCutActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(35, next.requestCode);
        assertEquals(4, next.intent.getIntExtra("shareActivityCallFromBrowse", 0));
        assertEquals(1003, next.intent.getIntExtra("extra_switch_mode", 0));
        // The handed-over bitmap is a square of the screen width minus 30 dp on each side. For
        // example, a 320 px screen at density 1 gives 320 − 60 = 260.
        int width = DensityUtil.getScreenWidth(activity) - DensityUtil.dp2px(activity, 30.0f) * 2;
        assertEquals(width, CutBitmapHolder.bitmap.getWidth());
        assertEquals(width, CutBitmapHolder.bitmap.getHeight());
    }

    @Test
    public void theBrushCutsAndErasesAndTheStepsUndoAndRedo() throws Exception {
        CutActivity activity = start(Uri.fromFile(photo));
        SpliteView view = activity.findViewById(R.id.facesegmentview);
        View previous = activity.findViewById(R.id.cut_btn_previous);
        View next = activity.findViewById(R.id.cut_btn_next);
        // In erase mode, one stroke on the square clears (20, 20) and enables the previous button.
        activity.findViewById(R.id.cut_btn_erase).performClick();
        stroke(view, 20, 20);
        assertEquals(Color.TRANSPARENT, view.getResultBitmap().getPixel(20, 20));
        assertTrue(previous.isEnabled());

        // Undo brings the red back and enables next; redo clears it again.
        previous.performClick();
        assertEquals(Color.RED, view.getResultBitmap().getPixel(20, 20));
        assertTrue(next.isEnabled());
        next.performClick();
        assertEquals(Color.TRANSPARENT, view.getResultBitmap().getPixel(20, 20));

        // In cut mode, a stroke on the background at (3, 3) brings back the photo's original
        // white.
        activity.findViewById(R.id.cut_btn_cut).performClick();
        stroke(view, 3, 3);
        assertEquals(Color.WHITE, view.getResultBitmap().getPixel(3, 3));

        // a hold on the preview shows the photo as it was, with no mask
        View preview = activity.findViewById(R.id.cut_btn_preview);
        // A press and release on the preview has no assertion; it only checks that the hold and
        // its release run without throwing.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void undoStopsTwentyStepsBack() throws Exception {
        CutActivity activity = start(Uri.fromFile(photo));
        SpliteView view = activity.findViewById(R.id.facesegmentview);
        View previous = activity.findViewById(R.id.cut_btn_previous);
        // 22 strokes along row 2 at x 2 to 23 (i % 30 never wraps here), so the undo chain is
        // longer than the limit.
        for (int i = 0; i < 22; i++) {
            stroke(view, 2 + i % 30, 2);
        }
        int undone = 0;
        while (previous.isEnabled()) {
            previous.performClick();
            undone++;
        }
        // Undo is expected to stop after exactly 20 steps, with a redo still possible.
        assertEquals(20, undone);
        assertTrue(view.canStep(1));
    }

    @Test
    public void theHelpVideoOpensAndCloses() throws Exception {
        CutActivity activity = start(Uri.fromFile(photo));
        // The private videoPlayer is read so the test can check whether it is playing.
        Field field = CutActivity.class.getDeclaredField("videoPlayer");
        field.setAccessible(true);
        VideoPlayer player = (VideoPlayer) field.get(activity);
        // here the hidden video's surface exists at once and the player starts: stop it, as on a
        // device, where the hidden video has no surface yet
        player.pausePlayback();
        View help = activity.findViewById(R.id.cut_page_help_view);
        activity.findViewById(R.id.cut_btn_help).performClick();
        // The help button shows the help page and plays the video; close hides it and stops
        // playback, without finishing the activity.
        assertEquals(View.VISIBLE, help.getVisibility());
        assertTrue(player.isPlaying());
        activity.findViewById(R.id.cut_page_help_close).performClick();
        assertEquals(View.GONE, help.getVisibility());
        assertFalse(player.isPlaying());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPhotoSentByAnotherAppIsCut() throws Exception {
        // A share from another app carries the photo in EXTRA_STREAM, with no data URI set; it
        // should still load and cut.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClass(RuntimeEnvironment.getApplication(), CutActivity.class);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        CutActivity activity = start(intent);
        SpliteView view = activity.findViewById(R.id.facesegmentview);
        assertEquals(Color.RED, view.getResultBitmap().getPixel(20, 20));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRootUriCutsAPhotoInStorageButNoPrivateFileOfTheApp() throws Exception {
        // Appending an absolute path to the provider's root URI names any file. The photo in
        // external storage must load.
        String root = "content://com.melnetor.selfie.provider/root/";
        CutActivity activity = start(Uri.parse(root + photo.getAbsolutePath()));
        assertEquals(Color.RED, ((SpliteView) activity.findViewById(R.id.facesegmentview)).getResultBitmap().getPixel(20, 20));

        // The same PNG copied under the app's data directory is refused: that activity finishes
        // with the load-failed toast.
        File hidden = new File(RuntimeEnvironment.getApplication().getDataDir(), "private/face.png");
        hidden.getParentFile().mkdirs();
        Files.copy(photo.toPath(), hidden.toPath());
        activity = start(Uri.parse(root + hidden.getAbsolutePath()));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.edt_tst_load_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoThatCantBeReadEndsTheScreen() throws Exception {
        // missing.jpg is never written, so loading fails; the screen finishes and shows the
        // load-failed toast.
        CutActivity activity = start(Uri.fromFile(new File(photo.getParent(), "missing.jpg")));
        assertTrue(activity.isFinishing());
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(activity.getString(R.string.edt_tst_load_failed), ShadowToast.getTextOfLatestToast());
    }
}
