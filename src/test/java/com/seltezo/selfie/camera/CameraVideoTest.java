/*
 * Records video through the camera. After the wheel menu's first entry is tapped, two segments are
 * recorded, the last is deleted with two presses, and finishing after more than 2 s opens the
 * video editor with a merged file that holds only the kept segment. recordSegment taps the record
 * button, waits for the render thread to take the start, taps again and advances the main looper
 * well past a segment's minimum length. The test starts from CameraStart.prepare plus registered
 * free space.
 */
package com.seltezo.selfie.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melnetor.selfie.R;
import com.seltezo.selfie.TestServer;
import com.seltezo.selfie.editor.VideoEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraVideoTest {

    @Before
    public void setUp() throws Exception {
        CameraStart.prepare();
        // Room for a recording (the camera asks for 10 MB).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
    }

    private static void tap(View view) {
        // Raw touch events rather than performClick: down and up at (10, 10) with one timestamp,
        // then the main looper is idled so posted work runs.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the render thread has run what was queued on it (the recording's start). */
    private static void renderThreadDone(CameraActivity activity) throws InterruptedException {
        // The runnable counts down on the render thread; await gives it 5 s of real time and fails
        // the test if it has not run.
        final CountDownLatch done = new CountDownLatch(1);
        activity.faceCameraView.getFilterSurface().queueEvent(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** A tap starts a segment; a second tap ends it once it has run its 2 s (the camera waits for them). */
    private static void recordSegment(CameraActivity activity) throws InterruptedException {
        View record = activity.findViewById(R.id.rb_take);
        tap(record);
        renderThreadDone(activity);
        tap(record);
        // Ten seconds of looper time, far beyond a segment's 2 s, so the second tap's stop and
        // what it posts have run before the next segment starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void twoSegmentsLessTheDeletedLastFinishToTheVideoEditorWithTheFile() throws Exception {
        final CameraActivity activity = CameraStart.open();
        activity.cameraController.wheelMenu.getChildAt(0).performClick();
        recordSegment(activity);
        recordSegment(activity);
        // The record button keeps one progress entry per recorded segment.
        assertEquals(2, activity.cameraController.recordButton.getProgressList().size());
        // The first press marks the last segment, the second deletes it.
        activity.findViewById(R.id.btn_del).performClick();
        activity.findViewById(R.id.btn_del).performClick();
        assertEquals(1, activity.cameraController.recordButton.getProgressList().size());
        // A recording shorter than 2 s is not finished.
        Thread.sleep(2100);
        activity.findViewById(R.id.btn_finish).performClick();
        // TestServer.await serves only as a poll here, until the merge has started the editor.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        // The request code and component the camera uses to open the editor.
        assertEquals(4097, editor.requestCode);
        assertEquals(VideoEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        File video = new File(editor.intent.getStringExtra("file_path"));
        assertTrue(video.exists());
        // The merged video holds the one segment left.
        String content = new String(Files.readAllBytes(video.toPath()), "UTF-8");
        // A limit of -1 keeps trailing empty strings, so pieces minus one counts the markers: "a
        // end b end " splits into three pieces, giving 2.
        assertEquals(1, content.split("end ", -1).length - 1);
    }
}
