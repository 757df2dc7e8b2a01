/*
 * Robolectric tests drive EditorActivity from start to finish, each building it from a routed or
 * an external Intent and reading its private state through reflection. start() joins the private
 * loading thread and then runs the main looper for 100 ms, so the page, the EditorData and the
 * dialogs are ready before any assertion. Helpers write PNG photos into the external DCIM folder,
 * tap buttons of whichever editor page is current, and hand the main page a bare View carrying a
 * tool's id. Tests check the shared EditorData (current bitmap instance, history step count), the
 * dialogs and toasts shown, and the Intents started or returned. Together they cover commit and
 * cancel of tools, undo, redo, compare, saving, sharing, external and root Uris, face points,
 * stickers, locked resources, makeup and the storage permission.
 */
package com.seltezo.selfie.editor.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.providers.media.MediaProvider;
import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.editbase.base.DialogAction;
import com.evdarel.advanceditor.editbase.base.ResourceInfo;
import com.evdarel.advanceditor.editbase.base.ResourceListener;
import com.evdarel.advanceditor.editbase.base.ResourceStatusUtil;
import com.evdarel.advanceditor.editbase.view.EditorViewBase;
import com.evdarel.advanceditor.photoedit.view.EditorViewAdjust;
import com.evdarel.advanceditor.photoedit.view.EditorViewBeautyMakeup;
import com.evdarel.advanceditor.photoedit.beautyMakeup.BeautyMakeupType;
import com.evdarel.advanceditor.photoedit.beautyMakeup.NoDetectFaceDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.evdarel.advanceditor.photoedit.view.EditorViewStamp;
import com.evdarel.beautyedit.bean.FaceInfo;
import com.melnetor.selfie.R;
import com.melnetor.selfie.TestStorage;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.SavePathUtil;
import com.seltezo.advanceeditor.EditorCache;
import com.seltezo.advanceeditor.face.FacePointActivity;
import com.seltezo.advanceeditor.view.EditorViewMain;
import com.seltezo.share.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    /**
     * The face photo, written again in setUp before every test.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // Runs before any test builds a FileProvider Uri, so each test starts from the roots
        // TestStorage is left with here.
        TestStorage.forgetFileProviderRoots();
        // Content Uris with the authority "media" resolve to MediaProvider for the activity's
        // content resolver during the test.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        photo = writePhoto("face.jpg", true);
    }

    /** A photo 200 x 150; with a face: a red square in its middle on white. */
    private static File writePhoto(String name, boolean face) throws Exception {
        // PNG is lossless, so the white and the red read back unchanged in pixel checks.
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (face) {
            // The red block covers x 60 to 139 and y 40 to 109, 80 x 70 pixels centred on (100,
            // 75), which is the centre of the 200 x 150 photo and the point the sticker tests
            // read.
            for (int y = 40; y < 110; y++) {
                for (int x = 60; x < 140; x++) {
                    bitmap.setPixel(x, y, Color.RED);
                }
            }
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // mkdirs returns false when the folder already exists; the result is ignored because
        // either way the folder is there.
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static Router.Builder route(File file) {
        // Callers may add extras to the returned builder before turning it into an Intent with
        // getIntent.
        return Router.getInstance().build("editor").setData(Uri.fromFile(file));
    }

    /** Starts the editor as HomeMenu does and waits until its photo is loaded. */
    private static EditorActivity start(Intent intent) throws Exception {
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent);
        // setup() takes the activity through create, start and resume before the load is awaited.
        EditorActivity activity = controller.setup().get();
        // The field is null when no loading thread was started; otherwise the join waits at most
        // 10 seconds and carries on even if the thread is still running.
        Thread loading = (Thread) field(activity, "loadingThread");
        if (loading != null) {
            loading.join(10000);
        }
        // Callbacks the loading thread posted to the main looper only run here, so the loaded
        // image reaches the page after this idle.
        idle();
        return activity;
    }

    private static void idle() {
        // The main looper is paused in these tests; idleFor moves its clock forward 100 ms and
        // runs every task due by then, delayed ones included.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /**
     * The walk starts at the runtime class, so a subclass field hides a superclass field of the
     * same name; a name no class declares walks past Object to null and ends in a
     * NullPointerException inside hasField.
     */
    private static Object field(Object target, String name) throws Exception {
        Class<?> cls = target.getClass();
        while (!hasField(cls, name)) {
            cls = cls.getSuperclass();
        }
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static boolean hasField(Class<?> cls, String name) {
        for (Field f : cls.getDeclaredFields()) {
            if (f.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static EditorData data(EditorActivity activity) throws Exception {
        // EditorData is held in the private field editEngine and shared by every page of the
        // activity.
        return (EditorData) field(activity, "editEngine");
    }

    private static void click(EditorActivity activity, int id) {
        // The search covers only the current page and its children, so an id that lives on another
        // page fails the assertion with the id in the message.
        View view = activity.currentEditorView.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle();
    }

    /** Opens a tool of the main menu as a tap on it does. */
    private static void openTool(EditorActivity activity, int id) {
        // A detached View that carries only the id reaches the main page's onClick, so the cast
        // below fails unless the main page is current.
        View tool = new View(activity);
        tool.setId(id);
        ((EditorViewMain) activity.currentEditorView).onClick(tool);
        idle();
    }

    @Test
    public void toolConfirmCommitsAndMainPageUndoesRedoesAndCompares() throws Exception {
        EditorActivity activity = start(route(photo).getIntent(RuntimeEnvironment.getApplication()));
        EditorData data = data(activity);
        Bitmap original = data.getImage().getBitmap();
        // A width of 200 shows that the photo was loaded at its full size.
        assertEquals(200, original.getWidth());

        openTool(activity, R.id.editor_button_enhance);
        assertTrue(activity.currentEditorView instanceof EditorViewAdjust);
        // The enhance tool's page reports edit mode 41.
        assertEquals(41, activity.currentEditorView.getEditMode());
        click(activity, R.id.editor_button_confirm);
        assertTrue(activity.currentEditorView instanceof EditorViewMain);
        // Confirm returns to the main page with one history step and a new bitmap instance as the
        // current image.
        assertEquals(1, data.getHistory().getStepCount());
        Bitmap edited = data.getImage().getBitmap();
        assertNotSame(original, edited);

        openTool(activity, R.id.editor_button_blur);
        // Cancel leaves both the step count and the bitmap instance unchanged.
        click(activity, R.id.editor_button_cancel);
        assertEquals(1, data.getHistory().getStepCount());
        assertSame(edited, data.getImage().getBitmap());

        EditorViewBase main = activity.currentEditorView;
        // Holding the compare button down shows the original bitmap instance; lifting it brings
        // the edited one back.
        View compare = (View) field(main, "originButton");
        // The event is built with down time 0, event time 0, position (0, 0) and meta state 0.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertSame(original, data.getImage().getBitmap());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertSame(edited, data.getImage().getBitmap());

        ((View) field(main, "previousButton")).performClick();
        assertEquals(0, data.getHistory().getStepCount());
        assertSame(original, data.getImage().getBitmap());
        ((View) field(main, "nextButton")).performClick();
        assertSame(edited, data.getImage().getBitmap());

        // Back with an edit in place asks first, and the activity only finishes once the quit
        // dialog is confirmed.
        activity.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertFalse(activity.isFinishing());
        quit.findViewById(R.id.alter_dialog_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWritesJpegAndBroadcastsScan() throws Exception {
        EditorActivity activity = start(route(photo).getIntent(RuntimeEnvironment.getApplication()));
        // Saving writes exactly one file in the save folder, broadcasts a media scan of its file
        // Uri as the first broadcast, and shows no toast.
        click(activity, R.id.iv_save_img);
        File[] saved = SavePathUtil.getSaveDir().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Intent scan = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void aSaveThatCannotBeWrittenSaysSo() throws Exception {
        EditorActivity activity = start(route(photo).getIntent(RuntimeEnvironment.getApplication()));
        // a plain file where the save folder goes, so that no photo can be written there
        File dir = SavePathUtil.getSaveDir();
        // delete removes the folder only if it is empty; the zero-byte file then takes the
        // folder's path.
        dir.delete();
        dir.getParentFile().mkdirs();
        new FileOutputStream(dir).close();
        click(activity, R.id.iv_save_img);
        assertEquals(activity.getString(R.string.file_save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAndShareOpensShareAfterTheAdAndForwardsItsResult() throws Exception {
        EditorActivity activity = start(route(photo).getIntent(RuntimeEnvironment.getApplication()));
        // The save-and-share button starts ShareActivity for result with request code 2 and a path
        // to a written file. The default of -1 for share_from_activity lets the check tell an
        // extra of 0 apart from a missing one.
        click(activity, R.id.editor_button_save);
        ShadowActivity.IntentForResult share = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(2, share.requestCode);
        assertTrue(new File(share.intent.getStringExtra("shareImagePath")).isFile());
        assertEquals(2, share.intent.getIntExtra("shareActivityCallFromGallery", 0));
        assertEquals(0, share.intent.getIntExtra("share_from_activity", -1));

        Intent back = new Intent().putExtra("toback", "com.seltezo.selfie.MainActivity");
        // A RESULT_OK result from the share screen finishes the editor and forwards its toback
        // extra in the editor's own result Intent.
        Shadows.shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, back);
        assertTrue(activity.isFinishing());
        assertEquals("com.seltezo.selfie.MainActivity", Shadows.shadowOf(activity).getResultIntent().getStringExtra("toback"));
    }

    @Test
    public void otherAppsEditThroughFileProviderAndUnreadableUriEndsTheScreen() throws Exception {
        // The Uri comes from FileProvider with the app's provider authority, as another app would
        // receive it.
        Uri shared = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.melnetor.selfie.provider", photo);
        Intent edit = new Intent(Intent.ACTION_EDIT).setClass(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .setDataAndType(shared, "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        EditorActivity activity = start(edit);
        assertTrue(data(activity).isImageLoaded());
        click(activity, R.id.iv_save_img);
        // A save started from an external edit shows edit_save_succeed, unlike the routed save,
        // which shows no toast.
        assertEquals(activity.getString(R.string.edit_save_succeed), ShadowToast.getTextOfLatestToast());

        Intent send = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
                        "com.melnetor.selfie.provider", new File(photo.getParentFile(), "gone.jpg")));
        EditorActivity failed = start(send);
        assertTrue(failed.isFinishing());
        assertEquals(failed.getString(R.string.edt_tst_load_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRootUriOpensAPhotoInStorageButNoPrivateFileOfTheApp() throws Exception {
        // The path after "root/" is the file's absolute path: one on external storage opens, and
        // one under the app's data folder is refused.
        String root = "content://com.melnetor.selfie.provider/root/";
        Intent edit = new Intent(Intent.ACTION_EDIT).setClass(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .setDataAndType(Uri.parse(root + photo.getAbsolutePath()), "image/*");
        assertTrue(data(start(edit)).isImageLoaded());

        File hidden = new File(RuntimeEnvironment.getApplication().getDataDir(), "private/face.jpg");
        hidden.getParentFile().mkdirs();
        // Files.copy would throw if the target existed; the data folder starts without it in this
        // test.
        Files.copy(photo.toPath(), hidden.toPath());
        edit = new Intent(Intent.ACTION_EDIT).setClass(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .setDataAndType(Uri.parse(root + hidden.getAbsolutePath()), "image/*");
        EditorActivity failed = start(edit);
        assertTrue(failed.isFinishing());
        assertEquals(failed.getString(R.string.edt_tst_load_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faceToolOnPhotoWithoutFaceAsksForFacePoints() throws Exception {
        File noFace = writePhoto("plain.jpg", false);
        // Mode 7 on a photo without the red block shows the no-face dialog during start.
        EditorActivity activity = start(route(noFace).putExtra("extra_switch_mode", 7).getIntent(RuntimeEnvironment.getApplication()));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.edt_lbl_noface),
                ((android.widget.TextView) ask.findViewById(R.id.alter_dialog_main_text)).getText().toString());
        ask.findViewById(R.id.alter_dialog_confirm).performClick();
        idle();
        // Confirming starts FacePointActivity for result with request code 1, the requested mode
        // as target_mode, and a key under which EditorCache holds the bitmap.
        ShadowActivity.IntentForResult points = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacePointActivity.class.getName(), points.intent.getComponent().getClassName());
        assertEquals(1, points.requestCode);
        assertEquals(7, points.intent.getIntExtra("target_mode", 0));
        int key = points.intent.getIntExtra("editoract_uniq_key", 0);
        assertNotNull(EditorCache.getInstance().getBitmap(key));

        FacePointActivity facePoints = Robolectric.buildActivity(FacePointActivity.class, points.intent).setup().get();
        // Three taps are placed on the picture; the third, at (100, 100), is the only one with a
        // coordinate of 100.
        facePoints.addPoint(70, 60);
        facePoints.addPoint(130, 60);
        facePoints.addPoint(100, 100);
        facePoints.findViewById(com.seltezo.advanceeditor.R.id.editor_button_confirm).performClick();
        Intent result = Shadows.shadowOf(facePoints).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(facePoints).getResultCode());
        FaceInfo face = result.getParcelableExtra("face_info");
        assertEquals(100f, face.points[4], 0f);

        // Feeding the face result back opens the page in mode 7 with face data set, and the editor
        // stays open.
        Shadows.shadowOf(activity).receiveResult(points.intent, Activity.RESULT_OK, result);
        idle();
        assertEquals(7, activity.currentEditorView.getEditMode());
        assertNotNull(data(activity).getFaceEditor().getFaceData());
        assertFalse(activity.isFinishing());
    }

    /** A sticker set as the shop unpacks it (ResourcePaths: files/stamp/<name>), one sticker of one colour. */
    private static void writeShopSet(String name, int color) throws Exception {
        // Sets are written as files/stamp/<name>/1.png, a single 16 x 16 sticker in one colour.
        File set = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stamp/" + name);
        set.mkdirs();
        Bitmap sticker = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(color);
        FileOutputStream out = new FileOutputStream(new File(set, "1.png"));
        sticker.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Taps the sticker page's set shown by the name. */
    private static void tapSet(EditorActivity activity, String name) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText also matches text that merely contains the name, ignoring case, so the
        // size and exact-text checks prove the set is listed once under that exact name.
        activity.currentEditorView.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertEquals(name, ((TextView) found.get(0)).getText().toString());
        found.get(0).performClick();
    }

    @Test
    public void stickerPageListsTheBundledSetOnceAndPlacesIt() throws Exception {
        EditorActivity activity = start(route(photo).getIntent(RuntimeEnvironment.getApplication()));
        openTool(activity, R.id.editor_button_stamp);
        assertTrue(activity.currentEditorView instanceof EditorViewStamp);
        tapSet(activity, "heart");
        // The test expects the centre pixel (8, 8) of the bundled heart to land on the photo's
        // centre (100, 75).
        Bitmap heart = BitmapFactory.decodeStream(activity.getAssets().open("stamp/heart/1.png"));
        assertEquals(heart.getPixel(8, 8), data(activity).getImage().getBitmap().getPixel(100, 75));
        click(activity, R.id.editor_button_confirm);
        assertTrue(activity.currentEditorView instanceof EditorViewMain);
        // Confirm commits the sticker as one history step.
        assertEquals(1, data(activity).getHistory().getStepCount());
    }

    @Test
    public void stickerDeepLinkOpensStampPageWithTheShopsSticker() throws Exception {
        writeShopSet("sticker_cat", Color.rgb(230, 40, 80));
        EditorActivity activity = start(route(photo).putExtra("sticker_type", "sticker_cat").getIntent(RuntimeEnvironment.getApplication()));
        assertTrue(activity.currentEditorView instanceof EditorViewStamp);
        EditorData data = data(activity);
        Bitmap original = data.getOriginalImage().getBitmap();
        // The page is given 1.5 s of main-looper time before the placed sticker is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        assertEquals(Color.rgb(230, 40, 80), data.getImage().getBitmap().getPixel(100, 75));
        // The original image keeps its white corner, so only the working image carries the
        // sticker.
        assertEquals(Color.WHITE, original.getPixel(5, 5));
        click(activity, R.id.editor_button_confirm);
        assertEquals(1, data.getHistory().getStepCount());
    }

    @Test
    public void lockedStickerSetAsksToBuyOrUnlockAndStaysUnappliedUnpaid() throws Exception {
        writeShopSet("locked", Color.GREEN);
        // With status 2 for the set, confirm shows a purchase dialog; tapping purchase keeps the
        // stamp page open and commits nothing.
        ResourceStatusUtil.updateStatus(2, 7, "locked");
        EditorActivity activity = start(route(photo).getIntent(RuntimeEnvironment.getApplication()));
        openTool(activity, R.id.editor_button_stamp);
        tapSet(activity, "locked");
        click(activity, R.id.editor_button_confirm);
        Dialog purchase = ShadowDialog.getLatestDialog();
        assertTrue(purchase.isShowing());
        purchase.findViewById(R.id.tv_purchase).performClick();
        idle();
        assertTrue(activity.currentEditorView instanceof EditorViewStamp);
        assertEquals(0, data(activity).getHistory().getStepCount());

        // With status 1, confirm shows the unlock message instead; cancelling it also leaves the
        // page and the history as they were.
        ResourceStatusUtil.updateStatus(1, 7, "locked");
        click(activity, R.id.editor_button_confirm);
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.resource_unlock_msg),
                ((TextView) unlock.findViewById(R.id.alter_dialog_main_text)).getText().toString());
        unlock.findViewById(R.id.alter_dialog_cancel).performClick();
        idle();
        assertTrue(activity.currentEditorView instanceof EditorViewStamp);
        assertEquals(0, data(activity).getHistory().getStepCount());
    }

    @Test
    public void storageDenialOffersSettingsAndCancelEndsTheScreen() throws Exception {
        EditorActivity activity = start(route(photo).getIntent(RuntimeEnvironment.getApplication()));
        // Start asks for storage with request code 10; each denial shows a dialog whose confirm
        // opens the app's details settings and whose cancel finishes the activity.
        assertEquals(10, Shadows.shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(10, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.alter_dialog_confirm).performClick();
        Intent settings = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());

        activity.onRequestPermissionsResult(10, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    private static View item(EditorActivity activity, int listId, int position) {
        RecyclerView list = (RecyclerView) activity.currentEditorView.findViewById(listId);
        // Measuring and laying out at an exact 480 x 200 makes the RecyclerView create and bind
        // rows; a position that is not laid out yields a null holder and a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void beautyMakeupListsTemplatesAppliesOneAndCommits() throws Exception {
        // Mode 49 opens the makeup page, as the cast on the next line requires.
        EditorActivity activity = start(route(photo).putExtra("extra_switch_mode", 49).getIntent(RuntimeEnvironment.getApplication()));
        EditorViewBeautyMakeup page = (EditorViewBeautyMakeup) activity.currentEditorView;
        int style = com.evdarel.advanceditor.photoedit.R.id.recyclerview_beautymu_res;
        int menu = com.evdarel.advanceditor.photoedit.R.id.recyclerview_beautymu_menu;
        assertEquals(2, ((RecyclerView) page.findViewById(style)).getAdapter().getItemCount());
        // Row 1 of the menu selects lips, and row 1 of the two styles changes the working image
        // away from the original.
        item(activity, menu, 1).performClick();
        assertEquals(BeautyMakeupType.LIPS, page.getCurrentType());
        item(activity, style, 1).performClick();
        assertNotSame(data(activity).getOriginalImage().getBitmap(), data(activity).getImage().getBitmap());
        click(activity, R.id.editor_button_confirm);
        assertTrue(activity.currentEditorView instanceof EditorViewMain);
        assertEquals(1, data(activity).getHistory().getStepCount());

        File noFace = writePhoto("plain.jpg", false);
        EditorActivity other = start(route(noFace).putExtra("extra_switch_mode", 49).getIntent(RuntimeEnvironment.getApplication()));
        // On a photo without the red block, mode 49 shows NoDetectFaceDialog as a fragment;
        // dismissing it returns to the main page.
        NoDetectFaceDialog dialog = (NoDetectFaceDialog) other.getSupportFragmentManager().findFragmentByTag("NoDetectFaceDialog");
        dialog.getView().findViewById(com.evdarel.advanceditor.photoedit.R.id.tv_dismiss).performClick();
        idle();
        assertTrue(other.currentEditorView instanceof EditorViewMain);
    }

    @Test
    public void lockedResourceOpensPurchaseThatStaysUnpaidAndShopRoute() throws Exception {
        EditorActivity activity = start(route(photo).getIntent(RuntimeEnvironment.getApplication()));
        ResourceListener listener = (ResourceListener) field(activity, "resourceListener");
        // An array holds the callback's result because the anonymous class can only capture an
        // effectively final variable.
        final boolean[] unlocked = {false};
        listener.onUnlock(new ResourceInfo(49, "style2"), new DialogAction() {
            @Override
            public void onResult(boolean success) {
                unlocked[0] = success;
            }
        });
        // The first dialog's confirm leads to the purchase dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();
        Dialog purchase = ShadowDialog.getLatestDialog();
        assertTrue(purchase.isShowing());
        purchase.findViewById(R.id.tv_purchase).performClick();
        idle();
        // The array starts false, so this holds whether the callback ran with false or did not run
        // at all.
        assertFalse(unlocked[0]);
        assertFalse(activity.isFinishing());

        // Opening the shop starts ShopActivity with category 16 as packageCategoryId.
        listener.onOpenShop(16);
        Intent shop = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.seltezo.shop.ShopActivity", shop.getComponent().getClassName());
        assertEquals(16, shop.getIntExtra("packageCategoryId", 0));
    }
}
