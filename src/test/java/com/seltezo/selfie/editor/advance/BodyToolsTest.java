/*
 * Robolectric tests, with native graphics, of the slim and bulge body tools of the photo editor.
 * setUp writes a small PNG, and start opens the editor on it through the router with a tool mode.
 * start then waits for the editor's private loading thread and lets the main looper run. The tests
 * push synthetic MotionEvents straight into the tool views' onTouch and read the resulting params.
 * Reflective helpers reach private fields such as the edit engine and the render engine's effect
 * map. Touches only make sense after start returns, because the tool view must exist by then.
 */
package com.seltezo.selfie.editor.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.cydelor.render.param.BulgeParam;
import com.cydelor.render.param.DeformParam;
import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.photoedit.view.EditorViewSexy;
import com.evdarel.advanceditor.photoedit.view.EditorViewSlim;
import com.evdarel.editor.makeup.MakeupLessonActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.TestStorage;
import com.melnetor.selfie.route.Router;
import com.seltezo.advanceeditor.view.EditorViewMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BodyToolsTest {
    private File photo;

    @Before
    public void setUp() throws Exception {
        TestStorage.forgetFileProviderRoots();
        // A plain 40x30 blue image is enough, since no test here reads pixels, only params and
        // history.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // mkdirs creates DCIM if it is missing; if it already exists the call just returns false,
        // which is ignored.
        dir.mkdirs();
        photo = new File(dir, "body.png");
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private EditorActivity start(int mode) throws Exception {
        // The mode extra picks the tool: the tests cast the view opened by mode 43 to
        // EditorViewSlim and by mode 44 to EditorViewSexy.
        Intent intent = Router.getInstance().build("editor").setData(Uri.fromFile(photo))
                .putExtra("extra_switch_mode", mode).getIntent(RuntimeEnvironment.getApplication());
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // Reads the private loadingThread and joins it for up to 10 s; a null thread is skipped.
        // The 400 ms idle afterwards runs whatever the load posted back to the main looper.
        Field loading = EditorActivity.class.getDeclaredField("loadingThread");
        loading.setAccessible(true);
        Thread thread = (Thread) loading.get(activity);
        if (thread != null) {
            thread.join(10000);
        }
        idle(400);
        return activity;
    }

    private static void idle(long ms) {
        // idleFor advances the looper clock by ms and runs every task that falls due in that time,
        // including delayed ones.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static MotionEvent touch(int action, float x, float y) {
        // A single-pointer event at (x, y) with zero meta state, stamped now for both down time
        // and event time.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** A second finger at (60, 50) beside the first at (40, 50). */
    private static MotionEvent twoFingers(int action) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 40;
        coords[0].y = 50;
        coords[1].x = 60;
        coords[1].y = 50;
        // The pointer index 1 is packed into the action bits, so the down or up refers to the
        // second finger. The other arguments give a pointer count of 2, zero meta and button
        // state, x and y precision 1, and zero device, edge flags, source and flags.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    private static EditorData data(EditorActivity activity) throws Exception {
        // The private editEngine is read as EditorData so tests can inspect its undo history.
        Field f = EditorActivity.class.getDeclaredField("editEngine");
        f.setAccessible(true);
        return (EditorData) f.get(activity);
    }

    private static Object field(Object target, String name) throws Exception {
        // Walks from the runtime class up through its superclasses and returns the first field
        // declared with that name. The loop has no end test, so a name no class declares ends with
        // a NullPointerException once c becomes null.
        for (Class<?> c = target.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
    }

    /** Waits for the render of a confirm, which ends on the main looper. */
    private static void awaitMain(EditorActivity activity) throws Exception {
        // Polls at most 100 times, each a 50 ms sleep plus a 50 ms looper idle (about 5 s), until
        // the editor is back on EditorViewMain. On timeout it just returns, and the caller
        // asserts.
        for (int i = 0; i < 100 && !(activity.currentEditorView instanceof EditorViewMain); i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    @Test
    public void slimDragWritesDeformParamsAndConfirmCommits() throws Exception {
        EditorActivity activity = start(43);
        EditorViewSlim slim = (EditorViewSlim) activity.currentEditorView;
        // Opening the slim tool is expected to start MakeupLessonActivity at once, with autoplay
        // set.
        Intent course = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MakeupLessonActivity.class.getName(), course.getComponent().getClassName());
        assertTrue(course.getBooleanExtra("autoplay", false));
        // The lesson is built by hand from that intent, then given 1.3 s and up to 200 more 20 ms
        // polls to finish by itself.
        MakeupLessonActivity lesson = Robolectric.buildActivity(MakeupLessonActivity.class, course).setup().get();
        idle(1300);
        for (int i = 0; i < 200 && !lesson.isFinishing(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(lesson.isFinishing());
        slim.findViewById(com.evdarel.advanceditor.photoedit.R.id.iv_slim_guide).performClick();
        // The default passed is true, so reading false proves the guide button sets autoplay to
        // false explicitly.
        assertEquals(false, Shadows.shadowOf(activity).getNextStartedActivity().getBooleanExtra("autoplay", true));

        SeekBar size = (SeekBar) slim.findViewById(R.id.editor_seekbar);
        // setProgress alone does not report a user change, so the listener is then called directly
        // with fromUser true, as a real drag of the bar would.
        size.setProgress(100, false);
        Shadows.shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 100, true);
        // onTouch is given a null view; the slim tool works from the event alone.
        View scaleView = null;
        // A drag 40 px to the left, from (100, 100) to (60, 100).
        slim.onTouch(scaleView, touch(MotionEvent.ACTION_DOWN, 100, 100));
        slim.onTouch(scaleView, touch(MotionEvent.ACTION_MOVE, 60, 100));
        slim.onTouch(scaleView, touch(MotionEvent.ACTION_UP, 60, 100));
        DeformParam params = (DeformParam) slim.getParams();
        assertEquals(2, params.mode);
        // With the size bar at 100 the deform is expected in mode 2 with radius 0.15, and the one
        // drag to give two committed steps.
        assertEquals(0.15f, params.radius, 0.0001f);
        assertEquals(2, slim.getCommittedSteps());
        // Follows renderView, surface and renderEngine through private fields; the engine's
        // effectParams map should hold one entry.
        Object engine = field(field(field(slim, "renderView"), "surface"), "renderEngine");
        assertEquals(1, ((java.util.Map<?, ?>) field(engine, "effectParams")).size());

        // Confirm renders and then returns to the main view on the main looper, so awaitMain must
        // run before the history is read.
        slim.findViewById(R.id.editor_button_confirm).performClick();
        awaitMain(activity);
        assertTrue(activity.currentEditorView instanceof EditorViewMain);
        assertEquals(1, data(activity).getHistory().getStepCount());
    }

    @Test
    public void bulgeTouchAddsACircleAndTheStrengthBarRewritesIt() throws Exception {
        EditorActivity activity = start(44);
        EditorViewSexy sexy = (EditorViewSexy) activity.currentEditorView;
        // A tap at (50, 50) adds one circle whose second value starts at 0.05.
        sexy.onTouch(null, touch(MotionEvent.ACTION_DOWN, 50, 50));
        sexy.onTouch(null, touch(MotionEvent.ACTION_UP, 50, 50));
        BulgeParam params = (BulgeParam) sexy.getParams();
        assertEquals(1, params.bulgeList.size());
        assertEquals(0.05f, params.bulgeList.get(0)[1], 0.0001f);
        // Moving the strength bar to 100 rewrites that same circle to 0.2 rather than adding
        // another.
        sexy.onProgressChanged(100, true);
        assertEquals(1, params.bulgeList.size());
        assertEquals(0.2f, params.bulgeList.get(0)[1], 0.0001f);

        // Cancel returns to the main view and leaves no step in the history.
        sexy.findViewById(R.id.editor_button_cancel).performClick();
        idle(100);
        assertTrue(activity.currentEditorView instanceof EditorViewMain);
        assertEquals(0, data(activity).getHistory().getStepCount());
    }

    @Test
    public void aBulgeTouchAfterAPinchStillAddsACircle() throws Exception {
        EditorActivity activity = start(44);
        EditorViewSexy sexy = (EditorViewSexy) activity.currentEditorView;
        // First finger down, a second finger down and up (a pinch), then the first finger up.
        // After that a plain tap follows, and exactly one circle must exist: the pinch adds none,
        // and the tap is not swallowed by it.
        sexy.onTouch(null, touch(MotionEvent.ACTION_DOWN, 40, 50));
        sexy.onTouch(null, twoFingers(MotionEvent.ACTION_POINTER_DOWN));
        sexy.onTouch(null, twoFingers(MotionEvent.ACTION_POINTER_UP));
        sexy.onTouch(null, touch(MotionEvent.ACTION_UP, 40, 50));
        sexy.onTouch(null, touch(MotionEvent.ACTION_DOWN, 50, 50));
        sexy.onTouch(null, touch(MotionEvent.ACTION_UP, 50, 50));
        assertEquals(1, ((BulgeParam) sexy.getParams()).bulgeList.size());
    }
}
