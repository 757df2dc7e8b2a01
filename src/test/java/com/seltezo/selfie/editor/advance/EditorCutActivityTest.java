/*
 * Robolectric tests drive EditorCutActivity, the screen that sets a cut-out over a background and
 * adds texts, stickers and filters to it. start() puts a red 100 x 100 cut into the static
 * CutBitmapHolder.bitmap before building the activity, then joins the private loadThread and
 * drains the main looper. Shop lists, backgrounds, fonts and sticker sets come from the StubServer
 * that setUp starts through TestServer, and tests pass TestServer.await a Callable to wait on
 * until that work has landed. Helpers bind RecyclerView rows by hand and tap them, and send down
 * and up touches to the display view. Assertions read the view's cutEditor layers, the activity's
 * editEngine image, the Intents started, the broadcasts, and the server's recorded requests.
 */
package com.seltezo.selfie.editor.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.photoedit.font.TextDecoration;
import com.evdarel.advanceditor.photoedit.timestamp.EditorDisplay;
import com.melnetor.gallery.Gallery;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.selfie.R;
import com.melnetor.selfie.TestStorage;
import com.seltezo.advanceeditor.cut.CutImageItem;
import com.seltezo.advanceeditor.cut.model.RemoteBgItem;
import com.seltezo.selfie.TestServer;
import com.seltezo.gallery.GalleryActivityExtend;
import com.seltezo.share.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EditorCutActivityTest {
    /**
     * The server's requests list is searched by requestTo to check what the screen fetched.
     */
    private StubServer server;
    private Bitmap cut;

    @Before
    public void setUp() throws Exception {
        TestStorage.forgetFileProviderRoots();
        server = TestServer.start();
        cut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.RED);
    }

    /** Opens the composer as the cut-out's confirm does, with its cut, and waits for the load. */
    private EditorCutActivity start() throws Exception {
        // The static holder is filled before buildActivity, so the cut is in place when the
        // activity is created; every test that builds the activity sets it first.
        CutBitmapHolder.bitmap = cut;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorCutActivity.class);
        intent.putExtra("shareActivityCallFromBrowse", 4);
        intent.putExtra("extra_switch_mode", 1003);
        EditorCutActivity activity = Robolectric.buildActivity(EditorCutActivity.class, intent).setup().get();
        Thread load = (Thread) field(activity, EditorCutActivity.class, "loadThread");
        if (load != null) {
            load.join(10000);
        }
        idle();
        return activity;
    }

    /**
     * getDeclaredField looks only in the class passed in, not its superclasses, so the declaring
     * class must be named; any other name throws NoSuchFieldException.
     */
    private static Object field(Object target, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void idle() {
        // idle() runs only the tasks already due; work posted with a delay needs idleFor, as the
        // save and filter tests use.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditorViewCut view(EditorCutActivity activity) throws Exception {
        return (EditorViewCut) field(activity, EditorCutActivity.class, "editorView");
    }

    /** Binds the row of the list at the position and taps it, as a tap on the shown row does. */
    private static View tapRow(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created under a fresh FrameLayout, not the list, so the row is bound but
        // never attached. The tap goes to cut_bg_item_view when the row has one, and to the whole
        // row otherwise.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(list.getContext()), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        View row = holder.itemView.findViewById(R.id.cut_bg_item_view);
        (row != null ? row : holder.itemView).performClick();
        idle();
        return holder.itemView;
    }

    @Test
    public void theCutShowsOnTheDefaultBackgroundAndIsSavedAndShared() throws Exception {
        // as on a device, the public Pictures folder lies on the external storage (the share's
        // file Uri becomes a FileProvider Uri there)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        final EditorCutActivity activity = start();
        EditorViewCut view = view(activity);
        // On the default background the image is 60 wide, the cut is the only stamp and is a
        // CutImageItem, and the close button is hidden.
        assertEquals(60, activity.editEngine.getImage().getWidth());
        assertEquals(1, view.cutEditor.getStampCount());
        assertTrue(view.cutEditor.getStampWidget().getItems().get(0) instanceof CutImageItem);
        assertEquals(View.GONE, view.getBgCloseButton().getVisibility());

        view.getBgSaveButton().performClick();
        // the save runs under a progress dialog 50 ms later
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        final ShadowActivity shadow = Shadows.shadowOf(activity);
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult removes each entry it returns, so started activities
        // with no component are read and dropped until one with a component appears.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
                if (next != null && next.intent.getComponent() != null) {
                    started[0] = next;
                }
                return started[0] != null;
            }
        });
        ShadowActivity.IntentForResult share = started[0];
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(2, share.requestCode);
        String path = share.intent.getStringExtra("shareImagePath");
        assertTrue(path.endsWith(".jpg"));
        assertTrue(new File(path).length() > 0);
        // The share Intent carries a content Uri, while shareImagePath holds the plain path of a
        // non-empty .jpg.
        assertEquals("content", share.intent.getData().getScheme());
        boolean scanned = false;
        for (Intent broadcast : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Every broadcast is checked, and the test passes once any scan broadcast names
            // exactly the shared path.
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction()) && path.equals(broadcast.getData().getPath());
        }
        assertTrue(scanned);
    }

    @Test
    public void backgroundsOfTheAlbumAndTheShopReplaceTheDefaultUntilClosed() throws Exception {
        final EditorCutActivity activity = start();
        final EditorViewCut view = view(activity);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Shop backgrounds are appended at the end of the list, so the last item being a
                // RemoteBgItem means the shop list has arrived.
                return view.getBgAdapter().getAllItems().get(view.getBgAdapter().getItemCount() - 1) instanceof RemoteBgItem;
            }
        });
        // The shop list is requested with category=18.
        assertEquals("category=18", requestTo("/store/ncrnau/store/list", "category=18").query);

        // the album: a photo 800 x 400 turned by its EXIF, then fitted to the screen's width
        tapRow(view.bgRecyclerView, 0);
        // Row 0 opens the album picker.
        assertEquals(GalleryActivityExtend.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        File photo = new File(activity.getCacheDir(), "album.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // The 800 x 400 JPEG, turned by the EXIF rotate-90 tag, stands 400 x 800. Fitted to a
        // screen width w it becomes w x 2w, which the height check relies on.
        Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        PhotoInfo picked = new PhotoInfo();
        picked._data = photo.getPath();
        // The picked photo is handed to the listener of Gallery.current, as the picker would hand
        // it back.
        Gallery.current.listener.onResultAttached(picked);
        idle();
        int screen = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screen, activity.editEngine.getImage().getWidth());
        assertEquals(screen * 2, activity.editEngine.getImage().getHeight());
        assertEquals(View.VISIBLE, view.getBgCloseButton().getVisibility());

        // the shop's background is fetched from the stub server
        final Bitmap album = activity.editEngine.getImage().getBitmap();
        // The last row is the shop background, and the wait ends once the image is a bitmap
        // instance other than the album's.
        tapRow(view.bgRecyclerView, view.getBgAdapter().getItemCount() - 1);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.editEngine.getImage().getBitmap() != album;
            }
        });
        assertEquals(8, activity.editEngine.getImage().getWidth());

        // Closing the background brings back the default 60-wide image and hides the close button
        // again.
        view.getBgCloseButton().performClick();
        idle();
        assertEquals(60, activity.editEngine.getImage().getWidth());
        assertEquals(View.GONE, view.getBgCloseButton().getVisibility());
    }

    private StubServer.Request requestTo(String path, String query) {
        for (StubServer.Request request : server.requests) {
            if (path.equals(request.path) && query.equals(request.query)) {
                return request;
            }
        }
        // No matching request fails the test with the expected path and query in the message.
        throw new AssertionError("no request " + path + "?" + query);
    }

    @Test
    public void aTextIsAddedInTheFontAndColourChosen() throws Exception {
        final EditorCutActivity activity = start();
        final EditorViewCut view = view(activity);
        // Row 1 of the text list adds one text with the default string in the serif typeface.
        activity.findViewById(R.id.iv_cut_text).performClick();
        tapRow(view.textRecyclerView, 1);
        assertEquals(1, view.cutEditor.getBgLayer().getCount());
        TextDecoration text = (TextDecoration) view.cutEditor.getBgLayer().getCurrent().getContent();
        assertEquals(activity.getString(R.string.adedit_adv_editor_text_add), text.getText());
        assertSame(android.graphics.Typeface.SERIF, text.getTypeface());

        com.evdarel.advanceditor.photoedit.font.ColorSeekBar colors = activity.findViewById(R.id.color_seekbar);
        // The colour bar's progress 50 becomes the text colour through getColor(50).
        colors.setProgress(50);
        assertEquals(colors.getColor(50), text.getTextColor());

        // the shop's font downloads from the stub server and becomes the text's font
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A fourth row means the shop font has been added to the list.
                return view.textRecyclerView.getAdapter().getItemCount() == 4;
            }
        });
        tapRow(view.textRecyclerView, 3);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The font counts as downloaded once its thumbnail is written under
                // shop_res/12/font_round.
                return new File(activity.getFilesDir(), "shop_res/12/font_round/thumb.png").exists();
            }
        });
        assertEquals("name=font_round", requestTo("/store/ncrnau/store/package", "name=font_round").query);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "font_round".equals(((com.seltezo.advanceeditor.background.FontAdapter) view.textRecyclerView.getAdapter()).getSelectedFontName());
            }
        });
        // Changing the font keeps the single text and adds no second one.
        assertEquals(1, view.cutEditor.getBgLayer().getCount());
    }

    @Test
    public void theEditDialogOfTheSelectedTextChangesItAndAddsNone() throws Exception {
        EditorCutActivity activity = start();
        EditorViewCut view = view(activity);
        activity.findViewById(R.id.iv_cut_text).performClick();
        tapRow(view.textRecyclerView, 1);
        EditorDisplay text = view.cutEditor.getBgLayer().getCurrent();
        float[] c = text.getCenter();
        // a tap beside the text, then on it (the text drawn here is too small to tap beside its icons)
        touch(view.getChildAt(0), 1, 1);
        touch(view.getChildAt(0), c[0], c[1]);
        // The tap on the text opens its edit dialog; OK changes the content of the same
        // EditorDisplay and keeps the layer at one text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.font_edit_text)).setText("Hello");
        dialog.findViewById(R.id.font_edit_ok).performClick();
        assertEquals(1, view.cutEditor.getBgLayer().getCount());
        assertEquals("Hello", ((TextDecoration) text.getContent()).getText());
    }

    @Test
    public void stickersAreAddedCopiedAndDeletedAndATimeStampIsAdded() throws Exception {
        final EditorCutActivity activity = start();
        final EditorViewCut view = view(activity);
        activity.findViewById(R.id.iv_cut_sticker).performClick();
        // The heart set's first sticker becomes the second stamp after the cut and closes the
        // sticker panel.
        view.selectStampByName("heart");
        idle();
        RecyclerView stamps = activity.findViewById(R.id.stamp_list);
        View sticker = tapStamp(stamps, 0);
        assertEquals(2, view.cutEditor.getStampCount());
        assertEquals(View.GONE, view.getmPanelStampList().getVisibility());

        // tap the sticker to select it, then its copy icon (top left), then the copy's delete icon
        EditorDisplay added = view.cutEditor.getStampWidget().getItems().get(1);
        View display = view.getChildAt(0);
        float[] c = added.getCenter();
        touch(display, c[0], c[1]);
        assertSame(added, view.cutEditor.getStampLayer().getCurrent());
        // enlarged, as its rotate icon does, so that its icons stand apart
        added.getElement().getMatrix().postScale(8, 8, c[0], c[1]);
        added.updateBounds();
        float[] corners = corners(added);
        // A tap on the top-left corner adds a copy (three stamps); a tap on the top-right corner
        // removes one (back to two).
        touch(display, corners[0], corners[1]);
        assertEquals(3, view.cutEditor.getStampCount());
        assertTrue(sticker != null);

        touch(display, corners[2], corners[3]);
        assertEquals(2, view.cutEditor.getStampCount());

        view.selectStampByName("timestamp");
        idle();
        // A timestamp sticker is added as the third stamp, with its text in the form of two
        // digits, a colon and two digits.
        tapStamp(stamps, 0);
        assertEquals(3, view.cutEditor.getStampCount());
        EditorDisplay stamp = view.cutEditor.getStampWidget().getItems().get(2);
        assertTrue(stamp.getDisplay().getText().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void aShopStickerSetDownloadsIntoTheStickerFolder() throws Exception {
        final EditorCutActivity activity = start();
        final EditorViewCut view = view(activity);
        final RecyclerView stamps = activity.findViewById(R.id.stamp_list);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The shop set may not be listed yet, so selection is tried again on each check
                // until the panel shows.
                view.selectStampByName("sticker_cat");
                return view.getmPanelStampList().getVisibility() == View.VISIBLE;
            }
        });
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stamps.getAdapter() != null && stamps.getAdapter().getItemCount() == 2;
            }
        });
        assertEquals("name=sticker_cat", requestTo("/store/ncrnau/store/package", "name=sticker_cat").query);
        // The downloaded set is unpacked into files/stamp/sticker_cat, the folder bundled sets are
        // also read from.
        assertTrue(new File(activity.getFilesDir(), "stamp/sticker_cat/1.png").isFile());
        tapStamp(stamps, 1);
        assertEquals(2, view.cutEditor.getStampCount());
    }

    @Test
    public void aFilterAppliesToTheCutOrTheBackgroundAtItsStrength() throws Exception {
        final EditorCutActivity activity = start();
        final EditorViewCut view = view(activity);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Filters are only tried once the private glSurfaceReady flag is true.
                return (Boolean) field(view, EditorViewCut.class, "glSurfaceReady");
            }
        });
        activity.findViewById(R.id.iv_cut_filter).performClick();
        int warm = 0;
        // The search walks the filter list by index until it finds the English name "Warm".
        while (!"Warm".equals(view.filterAdapter.getFilter(warm).getEnglishName())) {
            warm++;
        }
        tapRow(view.filterList.getmRecyclerView(), warm);
        // 400 ms of main-looper time is given for the filter to reach the cut, which starts at
        // strength 0.7.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        CutImageItem item = (CutImageItem) view.cutEditor.getStampWidget().getItems().get(0);
        assertEquals("Warm", item.getCutInfo().getLabel());
        assertEquals(0.7F, item.getCutInfo().getScale(), 0.001F);

        android.widget.SeekBar strength = activity.findViewById(R.id.editor_strength_seekbar);
        assertEquals(View.VISIBLE, ((View) strength.getParent()).getVisibility());
        strength.setProgress(40);
        // setProgress fires no touch callbacks, so the stop is sent by hand; progress 40 gives a
        // scale of 0.4.
        view.onStopTrackingTouch(strength);
        assertEquals(0.4F, item.getCutInfo().getScale(), 0.001F);

        Bitmap background = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // With a background set, the next stop records Warm at 0.4 on the editEngine, and the
        // image is a new bitmap, not the one passed in.
        activity.setBackgroundBitmap(background);
        idle();
        view.onStopTrackingTouch(strength);
        assertEquals("Warm", activity.editEngine.filterName);
        assertEquals(0.4F, activity.editEngine.filterStrength, 0.001F);
        assertTrue(activity.editEngine.getImage().getBitmap() != background);
    }

    @Test
    public void backWithEditsAsksBeforeQuitting() throws Exception {
        EditorCutActivity activity = start();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.alter_dialog_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anotherAppsLaunchOutlastsTheStoragePromptOfItsFirstStart() throws Exception {
        CutBitmapHolder.bitmap = cut;
        Intent send = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), EditorCutActivity.class);
        ActivityController<EditorCutActivity> controller = Robolectric.buildActivity(EditorCutActivity.class, send).setup();
        EditorCutActivity activity = controller.get();
        // the storage prompt of the first start covers the screen, and is answered
        controller.pause();
        assertFalse(activity.isFinishing());
        controller.resume();
        // leaving the screen afterwards ends it
        controller.pause();
        assertTrue(activity.isFinishing());
    }

    private static View tapStamp(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Unlike tapRow, the holder is created under the list itself and the whole row is tapped.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
        idle();
        return holder.itemView;
    }

    private static float[] corners(EditorDisplay display) {
        Bitmap bitmap = display.getBitmap();
        // The sticker's top-left (0, 0) and top-right (width, 0) are mapped through its matrix,
        // giving x and y of each corner in that order.
        float[] points = {0, 0, bitmap.getWidth(), 0};
        display.getElement().getMatrix().mapPoints(points);
        return points;
    }

    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 10 ms after the down at the same point, with no move between them.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
