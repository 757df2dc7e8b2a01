/*
 * Covers the camera's collage mode, with the CameraConfig singleton cleared before each test and
 * the picture property cleared after it. The collage button steps the stored collage index through
 * the aspects and sets the session path. In the 2x2 grid, four shots open CollageActivity for a
 * result carrying the cell Uris, strengths and a retake count. A retake result makes the next shot
 * replace only the named cell. A locked collage in the list opens a share dialog that leaves it
 * locked. The Valentine entry appears only when the stub server's config sets its value to "1",
 * and only once.
 */
package com.seltezo.selfie.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.evdarel.service.homebutton.AbTestManager;
import com.melnetor.collage.CollageItem;
import com.melnetor.collage.CollageManager;
import com.melnetor.gles.CameraShadow;
import com.melnetor.selfie.R;
import com.melnetor.selfie.dialog.ValentineDialog;
import com.seltezo.selfie.TestServer;
import com.seltezo.selfie.editor.CollageActivity;
import com.seltezo.selfie.viewmode.CollageAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraCollageTest {
    @Before
    public void setUp() throws Exception {
        CameraStart.prepare();
        // The settings keep the first test's context (one app a process): each test reads its own.
        ReflectionHelpers.setStaticField(CameraConfig.class, "instance", null);
    }

    @After
    public void tearDown() {
        // Tests that call givePicture leave the property set. Clearing it keeps the next test from
        // shooting an old file.
        System.clearProperty(CameraShadow.IMAGE_PROPERTY);
    }

    private static CameraConfig config() {
        // Each call reads through the singleton that setUp cleared, so it belongs to this test's
        // application.
        return CameraConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void clickCollageButton(Activity activity) {
        // The main looper is idled after the click, so changes posted by the button are applied
        // before anything is asserted.
        activity.findViewById(R.id.camera_btn_collage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCollageButtonTakesTheNextAspectAndStoresIt() {
        CameraActivity activity = CameraStart.open();
        clickCollageButton(activity);
        // The index starts at 0, so one press gives 1, and the session path names the 1_1_1_1
        // layout.
        assertEquals(1, config().getCollageIndex());
        assertEquals("camera_collage/1_1_1_1", activity.collageSession.getPath());
    }

    @Test
    public void theButtonCyclesTheThreeAspectsInOrderAndLeavesAGridForTheFirst() {
        CameraActivity activity = CameraStart.open();
        // Three presses step the index 0 to 1, 1 to 2, and 2 back to 0.
        int[] expected = {1, 2, 0};
        for (int index : expected) {
            clickCollageButton(activity);
            assertEquals(index, config().getCollageIndex());
        }
        // From the 2x2 grid (index 3) the cycle starts again at 4:3, not at the locked grid beyond it.
        config().setCollageIndex(3);
        // A new camera is opened after the index is set to 3, so this press starts from the grid.
        clickCollageButton(CameraStart.open());
        assertEquals(0, config().getCollageIndex());
    }

    /**
     * Writes a 40x30 JPEG filled with one colour and makes it the camera's next picture. Different
     * colours make the files differ, so a retaken cell can be told apart by its bytes.
     */
    private static File givePicture(String name, int color) throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(image);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        System.setProperty(CameraShadow.IMAGE_PROPERTY, image.getAbsolutePath());
        return image;
    }

    private static ShadowActivity.IntentForResult shoot(CameraActivity activity) {
        activity.findViewById(R.id.takePic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when a shot only filled a cell and started nothing.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void fourShotsOfTheGridOpenTheCollageEditorAndARetakeReplacesItsCell() throws Exception {
        // Index 3 is the 2x2 grid, which takes four shots.
        config().setCollageIndex(3);
        givePicture("first.jpg", 0xff0000ff);
        CameraActivity activity = CameraStart.open();
        for (int i = 0; i < 3; i++) {
            // The first three shots fill cells and start nothing.
            assertEquals(null, shoot(activity));
        }
        ShadowActivity.IntentForResult collage = shoot(activity);
        // The fourth shot starts the collage editor with request code 4098. Its intent carries
        // four Uris and four strengths, one per cell, and a retake count of 0.
        assertEquals(4098, collage.requestCode);
        assertEquals(CollageActivity.class.getName(), collage.intent.getComponent().getClassName());
        assertEquals("camera_collage/4_3_2_2", collage.intent.getStringExtra("collage"));
        Parcelable[] uris = collage.intent.getParcelableArrayExtra("uri");
        assertEquals(4, uris.length);
        assertEquals(4, collage.intent.getFloatArrayExtra("strength").length);
        assertEquals(0, collage.intent.getIntExtra("retake_times", -1));

        // The collage editor's tap on cell 2 asks for a retake of that cell.
        Intent replace = new Intent().putExtra("replace", 2).putExtra("toback", CameraActivity.class.getName());
        // The camera, paused under the collage editor, gets its result and resumes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        // The result names cell 2 for a retake and gives CameraActivity as the screen to return
        // to.
        shadowOf(activity).receiveResult(collage.intent, Activity.RESULT_OK, replace);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
        File second = givePicture("second.jpg", 0xff00ff00);
        // With one cell to replace, this single shot reopens the editor under the same request
        // code instead of waiting for four shots.
        ShadowActivity.IntentForResult again = shoot(activity);
        assertEquals(4098, again.requestCode);
        // The camera stays open for later retakes rather than finishing after handing the result
        // on.
        assertFalse(activity.isFinishing());
        assertEquals(1, again.intent.getIntExtra("retake_times", -1));
        Parcelable[] retaken = again.intent.getParcelableArrayExtra("uri");
        // Cell 2 now holds the second picture's bytes, while cell 0 keeps its earlier Uri and the
        // retake count becomes 1.
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(((Uri) retaken[2]).getPath()).toPath()));
        assertEquals(uris[0], retaken[0]);
    }

    @Test
    public void aLockedCollageOpensShareToUnlockAndStaysLocked() {
        CameraActivity activity = CameraStart.open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.collage_recyclerView_view);
        // Item 4 of the collage list starts with lock state 1.
        CollageItem locked = CollageManager.getInstance(activity).getList().get(4);
        assertEquals(1, locked.getLockState());
        ((CollageAdapter) list.getAdapter()).select(4);
        // Selecting it shows a dialog with a share button instead of switching layout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.dialog_btn_facebook_ll) != null);
        dialog.findViewById(R.id.dialog_unlock_close).performClick();
        // Closing the dialog unlocks nothing: the index stays at 0 and the session keeps the
        // 4_3_1_1 layout.
        assertEquals(1, locked.getLockState());
        assertEquals(0, config().getCollageIndex());
        assertEquals("camera_collage/4_3_1_1", activity.collageSession.getPath());
    }

    /** In the sandbox of the tests that run the stub server, so that its config answers from its file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void theValentineEntryShowsOnceWhereItsSettingIsOnAndOpensItsDialog() throws Exception {
        // load fetches the values asynchronously, and await polls for up to 10 s, running the main
        // looper, until the Valentine flag reads "1".
        AbTestManager.getInstance().load();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AbTestManager.getInstance().getValue("ss_valentine_camerapage_btn_status").equals("1");
            }
        });
        CameraActivity activity = CameraStart.open();
        View entry = activity.findViewById(R.id.valentine_view);
        // The entry is visible on the first camera, and a click shows a ValentineDialog and hides
        // the entry.
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ValentineDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, entry.getVisibility());
        // Shown once a version: the next camera leaves it hidden.
        assertEquals(View.GONE, CameraStart.open().findViewById(R.id.valentine_view).getVisibility());
    }
}
