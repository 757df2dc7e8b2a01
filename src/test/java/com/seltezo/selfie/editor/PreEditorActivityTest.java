/*
 * Drives PreEditorActivity with one 400x300 JPEG and the extras the camera passes. It covers save,
 * a repeated save, the return to another app, save and share with free and locked filters, filter
 * swipes, the filter and beauty panels, the back key, and how share results are handled. open
 * writes the photo, builds the activity and waits until the render view reports the vignette it
 * was given, since settings reach that view off the main thread. waitFor polls with the main
 * looper idled. started collects every screen started for a result until one carries
 * shareImagePath. setUp resets storage, permission, output URIs, filters and the static save flag.
 */
package com.seltezo.selfie.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.render.engine.filter.FilterLoader;
import com.melnetor.base.PurchaseHelper;
import com.melnetor.base.UnlockManager;
import com.melnetor.util.MediaStoreUtil;
import com.melnetor.util.PurchaseUtil;

import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.melnetor.selfie.TestStorage;
import com.seltezo.init.CameraInitializer;
import com.seltezo.selfie.camera.CameraConfig;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreEditorActivityTest {

    @Before
    public void setUp() throws Exception {
        TestStorage.forgetFileProviderRoots();
        // Write permission is granted up front for every save.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The app-wide output list is emptied; only the another-app test fills it.
        AppContext.getInstance().outputUris.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as on a device, the public Pictures folder (where photos are saved) lies on the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // The camera sets up its filters before it opens the pre-editor.
        CameraInitializer.init(RuntimeEnvironment.getApplication());
        // as in a new process, no save has begun yet (the flag is static, and kept from test to test)
        Field pending = MediaStoreUtil.class.getDeclaredField("pendingWrite");
        pending.setAccessible(true);
        // set(null, false) needs the field to be static and unboxes false into it; a renamed field
        // fails here with NoSuchFieldException.
        pending.set(null, false);
    }

    /** A 400x300 photo, opened with the extras CameraActivity.openPreEditor gives. */
    private static PreEditorActivity open(boolean fromOtherApp) throws Exception {
        // shot.jpg lies under the external storage directory set in setUp, the parent of the
        // public Pictures folder.
        File file = new File(Environment.getExternalStorageDirectory(), "shot.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // A vignette of 0.2 is the value open waits to see on the render view; filter/0_original
        // is the filter the lock tests lock under the name 0_original.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreEditorActivity.class)
                .setData(Uri.fromFile(file)).putExtra("aspect", 0.75f).putExtra("filter", "filter/0_original")
                .putExtra("strength", 0.7f).putExtra("blur", 0f).putExtra("vignette", 0.2f)
                .putExtra("brightness", 0.5f).putExtra("mirror", false).putExtra("cameraId", 0)
                .putExtra("filterDegree", 0).putExtra("height_top_offset", 0)
                .putExtra("camera_start_from_what_intent", fromOtherApp)
                .putExtra("deviceRotation", 0).putExtra("imageRotation", 0)
                .putExtra("settingact_openeffect", true).putExtra("facialshape_level", 0)
                .putExtra("isUsedProBeauty", false);
        final PreEditorActivity activity = Robolectric.buildActivity(PreEditorActivity.class, intent).setup().get();
        // the photo and the camera's settings are put on the render view off the main thread
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The exact float comparison holds because the same 0.2f passed as an extra is
                // expected back unchanged.
                return activity.editorView.getVignette() == 0.2f;
            }
        });
        return activity;
    }

    private static View bottomButton(PreEditorActivity activity, int id) {
        // The id is looked up only under bottom_btn_rl, so a view with the same id elsewhere in
        // the layout is never picked.
        return activity.findViewById(R.id.bottom_btn_rl).findViewById(id);
    }

    /** A horizontal drag over the photo by dx. */
    private static void swipe(PreEditorActivity activity, float dx) {
        View touch = activity.findViewById(R.id.pre_edit_touch_controller);
        // Starts at the view's centre, moves by half of dx, then by all of it, and lifts 500 ms
        // after the press: on a 1000-wide view with dx -400 the points are x 500, 300, 100.
        float x = touch.getWidth() / 2f, y = touch.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x + dx, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // About 5 s of 10 ms sleeps with the main looper idled each round, then one last check
        // that fails the test.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static String mimeOf(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, and outMimeType stays null if the file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outMimeType;
    }

    @Test
    public void saveWritesTheJpegInsertsItAndBroadcastsTheScan() throws Exception {
        final PreEditorActivity activity = open(false);
        activity.findViewById(R.id.iv_save_img).performClick();
        // Broadcasts sent by the application; the save counts as done once a
        // MEDIA_SCANNER_SCAN_FILE intent is among them.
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
            // The path of the last scan intent is taken as the saved file.
            if ("android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(i.getAction())) path = i.getData().getPath();
        }
        assertEquals("image/jpeg", mimeOf(path));
        // Any image row in MediaStore's external table counts as the insert.
        Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertNotNull(rows);
        assertTrue(rows.getCount() > 0);
    }

    /** Outside another app's request, each save is a photo of its own: the second keeps the first. */
    @Test
    public void aSecondSaveWritesANewFileAndKeepsTheFirst() throws Exception {
        final PreEditorActivity activity = open(false);
        final List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        final List<String> scanned = new ArrayList<String>();
        Callable<Boolean> scans = new Callable<Boolean>() {
            public Boolean call() {
                // Rebuilt on each poll, so paths from an earlier poll are not counted twice; done
                // at exactly two scans.
                scanned.clear();
                for (Intent i : sent) {
                    if ("android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(i.getAction())) scanned.add(i.getData().getPath());
                }
                return scanned.size() == 2;
            }
        };
        activity.findViewById(R.id.iv_save_img).performClick();
        // The second save starts only after the first has set savedUri.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.savedUri != null;
            }
        });
        Thread.sleep(5);
        activity.findViewById(R.id.iv_save_img).performClick();
        waitFor(scans);
        // Two different paths: the second save did not overwrite the first.
        assertFalse(scanned.get(0).equals(scanned.get(1)));
        assertEquals("image/jpeg", mimeOf(scanned.get(0)));
        assertEquals("image/jpeg", mimeOf(scanned.get(1)));
    }

    @Test
    public void doneForAnotherAppWritesItsUriAndReturnsIt() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg");
        // The target is registered before the activity is built, and open(true) marks the start as
        // coming from another app.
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
        // The pre-editor returns the path in send_path, where the collage returns it as the
        // intent's data.
        assertEquals(target.getPath(), shadow.getResultIntent().getStringExtra("send_path"));
        assertTrue(BitmapFactory.decodeFile(target.getPath()).getWidth() > 0);
    }

    /** Every screen the pre-editor started for a result, once the save and what follows it have run. */
    private static List<ShadowActivity.IntentForResult> started(PreEditorActivity activity) throws Exception {
        final ShadowActivity shadow = Shadows.shadowOf(activity);
        final List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Drains every start for a result recorded so far; getNextStartedActivityForResult
                // removes each one it returns.
                for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
                    started.add(next);
                }
                // Done once the latest start carries shareImagePath; the isEmpty check keeps get
                // from running on an empty list.
                return !started.isEmpty() && started.get(started.size() - 1).intent.getStringExtra("shareImagePath") != null;
            }
        });
        // A further 100 ms and an idle, then a second drain, so a start that follows the share
        // screen is counted too and callers can assert there was exactly one.
        Thread.sleep(100);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
            started.add(next);
        }
        return started;
    }

    @Test
    public void saveAndShareWithAFreeFilterOpensTheShareScreenOnceWithThePhoto() throws Exception {
        PreEditorActivity activity = open(false);
        // iv_pre_editor_bottom_camery is the save-and-share control.
        bottomButton(activity, R.id.iv_pre_editor_bottom_camery).performClick();
        List<ShadowActivity.IntentForResult> started = started(activity);
        assertEquals(1, started.size());
        // Request code 0, the code the result tests below pass to onActivityResult.
        assertEquals(0, started.get(0).requestCode);
        assertEquals(ShareActivity.class.getName(), started.get(0).intent.getComponent().getClassName());
        String path = started.get(0).intent.getStringExtra("shareImagePath");
        // The share intent carries the saved photo both as its data and as the shareImagePath
        // file.
        assertNotNull(started.get(0).intent.getData());
        assertEquals("image/jpeg", mimeOf(path));
    }

    @Test
    public void saveAndShareWithALockedFilterOpensThePurchaseDialogAndStaysLocked() throws Exception {
        PreEditorActivity activity = open(false);
        // Locks 0_original, the filter the photo was opened with, before save and share;
        // getLockType reads it back with the same 4 and name.
        UnlockManager.setLockState(4, "0_original", 3);
        bottomButton(activity, R.id.iv_pre_editor_bottom_camery).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The purchase dialog is shown, no screen is started, and the lock type is still 3.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.restore_purchase_view));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(3, PurchaseHelper.getLockType(4, "0_original"));
    }

    /** A lock of type 1 asks for the unlock first (cancel leaves it locked); one unlocked by a share goes on. */
    @Test
    public void theOtherLocksAskFirstOrGoOnWhenUnlocked() throws Exception {
        PreEditorActivity activity = open(false);
        UnlockManager.setLockState(4, "0_original", 1);
        bottomButton(activity, R.id.iv_pre_editor_bottom_camery).performClick();
        // Cancelling the unlock dialog leaves the lock type at 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_cancel).performClick();
        assertEquals(1, PurchaseHelper.getLockType(4, "0_original"));

        UnlockManager.setLockState(4, "0_original", 2);
        // Once marked unlocked for this activity, lock type 2 no longer stops the share, and
        // exactly one screen is started.
        PurchaseUtil.markUnlocked(activity, "0_original");
        bottomButton(activity, R.id.iv_pre_editor_bottom_camery).performClick();
        assertEquals(1, started(activity).size());
    }

    @Test
    public void aSwipeChangesTheFilterAndStoresItGoingRoundAtTheEnds() throws Exception {
        PreEditorActivity activity = open(false);
        CameraConfig config = CameraConfig.getInstance(activity);
        List<Filter> filters = FilterLoader.getFilterList();
        // A leftward drag of 40% of the view's width moves to filter index 1, which is stored in
        // CameraConfig and set on the render view.
        swipe(activity, -activity.findViewById(R.id.pre_edit_touch_controller).getWidth() * 0.4f);
        assertEquals(1, config.getFilterIndex());
        assertEquals(filters.get(1), activity.editorView.getFilter());
        // A rightward drag of 60% from index 1 lands on the last filter, going round past the
        // start of the list.
        swipe(activity, activity.findViewById(R.id.pre_edit_touch_controller).getWidth() * 0.6f);
        assertEquals(filters.size() - 1, config.getFilterIndex());
        assertEquals(filters.get(filters.size() - 1), activity.editorView.getFilter());
    }

    @Test
    public void theFilterPanelAndTheBeautyPanelReachTheRenderView() throws Exception {
        PreEditorActivity activity = open(false);
        bottomButton(activity, R.id.ctfilter).performClick();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.filter_recyclerView_view);
        // Measured at 1000 by 200 and laid out by hand so the list binds its rows;
        // findViewHolderForAdapterPosition returns null for a position with no bound row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        // Row 2 of the panel maps to filter 2 of FilterLoader's list.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(FilterLoader.getFilterList().get(2), activity.editorView.getFilter());

        bottomButton(activity, R.id.ctpercent).performClick();
        assertTrue(activity.findViewById(R.id.beauty_level_five).isShown());
        activity.findViewById(R.id.beauty_level_five).performClick();
        final PreEditorActivity shown = activity;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Level five gives a beauty of 1, polled because the render view's values are set
                // off the main thread.
                return shown.editorView.getBeauty() == 1f;
            }
        });
    }

    @Test
    public void backClosesAnOpenPanelThenTheScreen() throws Exception {
        PreEditorActivity activity = open(false);
        bottomButton(activity, R.id.ctfilter).performClick();
        // A full down and up back key closes the open filter panel, hiding beautyView, without
        // finishing the screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, activity.findViewById(R.id.beautyView).getVisibility());
        assertFalse(activity.isFinishing());
        // The back control in the bottom bar finishes the screen.
        bottomButton(activity, R.id.pre_editor_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theShareScreensResultGoesBackToTheCaller() throws Exception {
        PreEditorActivity activity = open(false);
        bottomButton(activity, R.id.iv_pre_editor_bottom_camery).performClick();
        Intent share = started(activity).get(0).intent;
        // receiveResult delivers the result under the request code the share intent was started
        // with, and the pre-editor finishes, passing return type 4 on.
        Shadows.shadowOf(activity).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("shareActivityReturnType", 4));
        assertTrue(activity.isFinishing());
        assertEquals(4, Shadows.shadowOf(activity).getResultIntent().getIntExtra("shareActivityReturnType", 0));
    }

    /** Return type 3 keeps the pre-editor open; a "toback" naming another screen is passed on. */
    @Test
    public void aShareResultThatOpensTheStickersStaysAndOneForAnotherScreenIsPassedOn() throws Exception {
        PreEditorActivity activity = open(false);
        // Called directly with request code 0, the code the share screen is started with.
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("shareActivityReturnType", 3));
        assertFalse(activity.isFinishing());
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("toback", "com.seltezo.selfie.camera.CameraActivity"));
        assertTrue(activity.isFinishing());
        assertEquals("com.seltezo.selfie.camera.CameraActivity", Shadows.shadowOf(activity).getResultIntent().getStringExtra("toback"));
    }
}
