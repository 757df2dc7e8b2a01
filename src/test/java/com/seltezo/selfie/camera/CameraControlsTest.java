/*
 * Exercises CameraActivity's controls and the stored settings they change, after
 * CameraStart.prepare and a cleared CameraConfig singleton. Tests check a swipe and the filter
 * panel, flash, camera switch, blur, vignette, tap focus and the beauty panel. They also cover
 * fast selfie saving, touch capture and the delay cycle with its beep. Helpers read the last
 * opened camera's parameters, synthesize taps and drags, and lay out a RecyclerView so its items
 * can be clicked. The last three tests check views on their own: FilterListView's store entry,
 * SeekBarView's snap to its adsorb point, and WaveView's drawing.
 */
package com.seltezo.selfie.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.cydelor.common.ui.view.SeekBarView;
import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.melnetor.filter.ui.FilterAdapter;
import com.melnetor.filter.ui.FilterListView;
import com.melnetor.selfie.AppContext;
import com.melnetor.util.SavePathUtil;
import com.melnetor.selfie.R;
import com.seltezo.selfie.editor.PreEditorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraControlsTest {
    /**
     * JUnit creates a new test instance for each test, so each test holds its own application
     * here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        CameraStart.prepare();
        // The settings singleton would keep the first test's application.
        ReflectionHelpers.setStaticField(CameraConfig.class, "instance", null);
    }

    /** The parameters of the camera the app opened last. */
    private static Camera.Parameters device() {
        // Reopens the camera by the id ShadowCamera recorded last. The tests read flash mode and
        // focus areas from its parameters to see what the controls set.
        return Camera.open(ShadowCamera.getLastOpenedCameraId()).getParameters();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch on the view at x, y: a tap, or with dx a horizontal drag. */
    private static void touch(View view, float x, float y, float dx) {
        // Every event shares the down time t. With a nonzero dx, the moves at +10 and +20 ms reach
        // half and then all of the drag before the up at +50 ms. With dx 0, down and up land on
        // the same spot as a tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    @Test
    public void aSwipeAndTheFilterPanelChangeTheFilter() {
        CameraActivity activity = CameraStart.open();
        CameraConfig config = CameraConfig.getInstance(context);
        int before = activity.cameraController.filterAdapter.getSelectedIndex();
        View touch = activity.findViewById(R.id.touch_controller);
        // A leftward drag from 80% of the width by 40%, so on a 1000 px view it runs from x 800 to
        // x 600. It advances the selection by one.
        touch(touch, touch.getWidth() * 0.8f, touch.getHeight() / 2f, -touch.getWidth() * 0.4f);
        int after = activity.cameraController.filterAdapter.getSelectedIndex();
        assertEquals(before + 1, after);
        assertEquals(after, config.getFilterIndex());
        // assertSame checks that the render view holds the adapter's very Filter object, not an
        // equal copy.
        assertSame(activity.cameraController.filterAdapter.getFilter(after), activity.faceCameraView.getFilter());

        activity.findViewById(R.id.ctfilter).performClick();
        idle();
        // The panel is opened first, so its list exists to be tapped.
        tapItem((RecyclerView) activity.findViewById(R.id.filter_recyclerView_view), 2);
        assertSame(activity.cameraController.filterAdapter.getFilter(2), activity.faceCameraView.getFilter());
        // The list marks it, so that a swipe steps on from it.
        assertEquals(2, activity.cameraController.filterAdapter.getSelectedIndex());
        assertEquals(2, config.getFilterIndex());
    }

    @Test
    public void flashSwitchCameraBlurAndVignetteReachTheCameraAndTheRender() {
        CameraActivity activity = CameraStart.open();
        View flash = activity.findViewById(R.id.camera_btn_flash);
        // Each press toggles the flash, so two presses give "on" then "off".
        flash.performClick();
        assertEquals("on", device().getFlashMode());
        flash.performClick();
        assertEquals("off", device().getFlashMode());

        activity.findViewById(R.id.ctblur).performClick();
        activity.findViewById(R.id.ctvignette).performClick();
        // One press each sets blur and vignette to 1, and a second blur press sets it back to 0.
        assertEquals(1f, activity.faceCameraView.getBlur(), 0f);
        assertEquals(1f, activity.faceCameraView.getVignette(), 0f);
        activity.findViewById(R.id.ctblur).performClick();
        assertEquals(0f, activity.faceCameraView.getBlur(), 0f);

        // The front camera (1) opens first; a switch reopens the back one (0), and back again.
        assertEquals(1, activity.faceCameraView.getCameraId());
        activity.findViewById(R.id.camera_btn_switch).performClick();
        idle();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(0, activity.faceCameraView.getCameraId());
        activity.findViewById(R.id.camera_btn_switch).performClick();
        idle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void aTapFocusesThere() {
        CameraActivity activity = CameraStart.open();
        View touch = activity.findViewById(R.id.touch_controller);
        // Focus areas are cleared first, so the single area found afterwards can only come from
        // the tap.
        device().setFocusAreas(null);
        touch(touch, touch.getWidth() / 2f, touch.getHeight() / 2f, 0);
        assertEquals(1, device().getFocusAreas().size());
    }

    /** Lays the list out, so that its items exist, and taps the item at that position. */
    private static void tapItem(RecyclerView list, int position) {
        // A fixed 4000x200 layout makes the RecyclerView bind the items in view;
        // findViewHolderForAdapterPosition finds only bound items. Beauty items are clicked
        // through their inner rv_beauty_item view, and other lists' items on the item itself.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 200);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        View beautyItem = item.findViewById(R.id.rv_beauty_item);
        (beautyItem != null ? beautyItem : item).performClick();
        idle();
    }

    @Test
    public void theBeautyPanelsItemsAndSeekBarAreStoredAndReachTheRender() {
        CameraActivity activity = CameraStart.open();
        CameraConfig config = CameraConfig.getInstance(context);
        activity.findViewById(R.id.camera_btn_beauty).performClick();
        RecyclerView items = (RecyclerView) activity.findViewById(R.id.beauty_recyclerView);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.beauty_adjust_seekbar);
        // Each of the 11 beauty items gets its own progress, 10 + i, and the settings store it
        // under that item.
        assertEquals(11, items.getAdapter().getItemCount());
        for (int i = 0; i < 11; i++) {
            tapItem(items, i);
            bar.setProgress(10 + i);
            assertEquals(10 + i, config.getBeautyValue(i));
        }
        // The expected render values are fixed mappings of progresses set above, e.g. eye slant
        // 16/200 + 0.25 = 0.33.
        FacialShapeLevel level = activity.faceCameraView.renderView.getFacialShapeLevel();
        assertEquals(0.10f, level.getBeautystrength(), 0.001f);
        assertEquals(16 / 200f + 0.25f, level.getEyeslant(), 0.001f);
        assertEquals(0.20f, level.getSmile(), 0.001f);
        // Back on an item, the bar shows its value.
        tapItem(items, 3);
        // Item 3 was given progress 13, so reselecting it moves the bar back to 13.
        assertEquals(13, bar.getProgress());
    }

    @Test
    public void fastSelfieSavesTheShotWithoutThePreEditor() throws Exception {
        // Saving needs a media provider under the "media" authority and mounted external storage.
        // The preference turns on fast selfie.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.getInstance().putBoolean("set_fastselfie", true);
        CameraActivity activity = CameraStart.open();
        activity.findViewById(R.id.takePic).performClick();
        // The saver writes on its own thread, then has the photo scanned.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Polls at most 200 times 25 ms, about 5 s, idling the looper, while no broadcast has been
        // recorded.
        for (int i = 0; i < 200 && sent.isEmpty(); i++) {
            Thread.sleep(25);
            idle();
        }
        File[] saved = SavePathUtil.getSaveDir().listFiles();
        // Exactly one file is saved, and it decodes as an image. The broadcast carries that file's
        // Uri, and no pre-editor is started.
        assertEquals(1, saved.length);
        assertEquals(Uri.fromFile(saved[0]), sent.get(0).getData());
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withTouchCaptureOnATapOnThePreviewTakesThePhoto() {
        CameraActivity activity = CameraStart.open();
        View touch = activity.findViewById(R.id.touch_controller);
        touch(touch, touch.getWidth() / 2f, touch.getHeight() / 2f, 0);
        // Without touch capture, a tap on the preview starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.touch_capter_image).performClick();
        assertTrue(CameraConfig.getInstance(context).isTouchCapture());
        // With touch capture turned on, the same tap takes the photo and opens the pre-editor.
        touch(touch, touch.getWidth() / 2f, touch.getHeight() / 2f, 0);
        assertEquals(PreEditorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDelayButtonCyclesThroughThreeFiveTenAndOff() throws Exception {
        CameraActivity activity = CameraStart.open();
        CameraConfig config = CameraConfig.getInstance(context);
        // The delay starts at 0 with the timer off. Each press then moves it 3, 5, 10 and back to
        // 0, and the timer is on only while seconds > 0.
        assertEquals(0, config.getDelaySeconds());
        assertFalse(activity.countdownTimer.isDelayEnabled());
        int[] cycle = {3, 5, 10, 0};
        for (int seconds : cycle) {
            activity.findViewById(R.id.delay_time_image).performClick();
            assertEquals(seconds, config.getDelaySeconds());
            assertEquals(seconds > 0, activity.countdownTimer.isDelayEnabled());
        }
        // A countdown beeps each second (a second press takes the shot at once).
        activity.findViewById(R.id.delay_time_image).performClick();
        // The press just before wraps 0 back to 3 s, so this call starts a countdown.
        activity.takePicture();
        // Waits at most 40 times 25 ms, about 1 s, for the first beep. The following call then
        // ends the countdown.
        for (int i = 0; i < 40 && ShadowToneGenerator.getPlayedTones().isEmpty(); i++) {
            Thread.sleep(25);
        }
        activity.takePicture();
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());
    }

    @Test
    public void theStoreEntryCallsAStoreListenerSetThroughTheCameraPanelsOverload() {
        // A plain activity hosts the list, so no camera is needed. The last adapter position is
        // the store entry, and one click on it must call the listener exactly once.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterListView list = new FilterListView(activity);
        list.setAdapter(new FilterAdapter(activity, "", null, 0, list));
        final List<String> clicks = new ArrayList<String>();
        list.setOnStoreListeren(new FilterListView.OnStoreListener() {
            @Override
            public void onStoreClick() {
                clicks.add("store");
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 200);
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        assertEquals(Arrays.asList("store"), clicks);
    }

    @Test
    public void aThumbDraggedNearTheAdsorbPointSnapsToIt() {
        SeekBarView bar = new SeekBarView(context);
        bar.setProgressRange(new SeekBarView.ProgressRange(50, 0, 100));
        // A 40x1000 vertical bar: the down at y 480 reads 50, the snap point. The 80 at y 200 fits
        // a linear scale from the bottom, (1000 - 200) / 1000 × 100.
        bar.layout(0, 0, 40, 1000);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 480, 0));
        assertEquals(50, bar.getProgress());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 20, 200, 0));
        assertEquals(80, bar.getProgress());
    }

    @Test
    public void aLaidOutWaveViewDrawsItsWaves() {
        WaveView wave = new WaveView(context, null);
        wave.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        wave.layout(0, 0, 200, 200);
        // A new ARGB_8888 bitmap starts fully transparent, so any pixel with nonzero alpha was
        // drawn by the wave view.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(bitmap));
        int drawn = 0;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    drawn++;
                }
            }
        }
        assertTrue(drawn > 0);
    }
}
