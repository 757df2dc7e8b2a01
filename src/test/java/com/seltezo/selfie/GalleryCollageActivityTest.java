/*
 * Tests the collage editing screen under Robolectric. Each test opens it through open(), which
 * writes small PNG photos to DCIM, routes them as "key_photos" and waits until the activity sets
 * collageEdited. Tests then drive the screen with clicks and synthetic touches placed at fractions
 * of the collage view's size. They check results by reading private fields through reflection:
 * templateParams, bitmaps, cellFilters, funnyItems and the collage view's images. A template
 * bought in the shop is simulated by writing a template file under files/shop_res/9/<name> and
 * posting a ProductInfo on the default EventBus.
 */
package com.seltezo.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.selfie.R;
import com.melnetor.selfie.TestStorage;
import com.melnetor.selfie.route.Router;
import com.cydelor.mediabridgelib.bean.Filter;
import com.evdarel.collage.CollageListItemView;
import com.evdarel.collage.CollageView;
import com.evdarel.template.CollageItem;
import com.evdarel.template.CollageLoader;
import com.evdarel.template.CollageRemoteItem;
import com.lanrovo.render.engine.filter.FilterLoader;
import com.melnetor.base.ProductInfo;
import com.melnetor.base.ResourceStore;
import com.melnetor.filter.ui.FilterListView;
import com.seltezo.gallery.GalleryActivityExtend;
import com.seltezo.share.ShareActivity;

import android.app.Dialog;
import android.content.ContentValues;
import android.net.Uri;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * setUp refills the fields before each test. controller keeps the screen last built by open(), so
 * a test can drive its lifecycle, as the share-unlock test does with pause and resume.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryCollageActivityTest {
    private StubServer server;
    private Activity home;
    private ActivityController<GalleryCollageActivity> controller;

    /**
     * Clears remembered file provider roots and starts a fresh stub server, which records every
     * request path the screen makes. It also sets up a plain activity that serves only as the
     * context for building router intents.
     */
    @Before
    public void setUp() throws Exception {
        TestStorage.forgetFileProviderRoots();
        server = TestServer.start();
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the screen as the multi-pick gallery does, with count photos. */
    private GalleryCollageActivity open(int count) throws Exception {
        // mkdirs just returns false when DCIM already exists from an earlier call in the same
        // test, so repeated opens are fine.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
        for (int i = 0; i < count; i++) {
            File f = new File(dir, "p" + i + ".png");
            FileOutputStream out = new FileOutputStream(f);
            // Photo i is (40 + i) by 30 pixels, so widths 40, 41, 42 … tell which photo sits in
            // which cell or slot. The quality 100 is ignored for PNG but the call requires one.
            Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            PhotoInfo info = new PhotoInfo();
            // Only the file path is filled in; it is all the screen is given to load each photo
            // from.
            info._data = f.getAbsolutePath();
            photos.add(info);
        }
        Intent intent = Router.getInstance().build("collageedit").putParcelableArrayListExtra("key_photos", photos).getIntent(home);
        // setup() runs create, start, resume and makes the activity visible, so its views can take
        // clicks and touches right away.
        controller = Robolectric.buildActivity(GalleryCollageActivity.class, intent).setup();
        final GalleryCollageActivity activity = controller.get();
        // Returns only once the collage has been built from the photos, so every test starts from
        // a filled collage rather than a half-loaded one.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return activity.collageEdited;
            }
        });
        return activity;
    }

    /**
     * Reads a private field by reflection and casts it, unchecked, to whatever type the caller
     * asks for. getDeclaredField only searches the object's own class, so a field declared in a
     * superclass throws NoSuchFieldException. A wrong T surfaces later as a ClassCastException at
     * the caller.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    static String templateName(GalleryCollageActivity a) throws Exception {
        // Gives null if templateParams has no TemplateName entry.
        return GalleryCollageActivityTest.<Map<String, String>>field(a, "templateParams").get("TemplateName");
    }

    static Bitmap[] cellImages(Activity a) throws Exception {
        // The collage view's images array holds the bitmap each cell shows, indexed by cell.
        return field(a.findViewById(R.id.collage_view), "images");
    }

    @Test
    public void photosFillTheFirstGridTemplateOfTheirCount() throws Exception {
        // Category 1 of the collage store must list exactly 12 templates before any screen is
        // opened.
        assertEquals(12, CollageLoader.loadCollages(home, 1).size());
        // One screen is opened for each count from 1 to 9, and each must pick that count's first
        // grid template, e.g. c_4_1 for four photos.
        for (int count = 1; count <= 9; count++) {
            GalleryCollageActivity activity = open(count);
            assertEquals("c_" + count + "_1", templateName(activity));
            // Expected collageItems size by photo count: 10 for one photo, 2 for two, and 1 for
            // three to nine; count 4 therefore expects 1.
            assertEquals(count == 1 ? 10 : count == 2 ? 2 : 1, GalleryCollageActivityTest.<List<?>>field(activity, "collageItems").size());
            Bitmap[] photos = field(activity, "bitmaps");
            Bitmap[] cells = cellImages(activity);
            for (int i = 0; i < count; i++) {
                assertEquals(40 + i, photos[i].getWidth());
                // Compares identity rather than size: cell i must show the very bitmap decoded for
                // photo i, not a copy.
                assertTrue(cells[i] == photos[i]);
            }
        }
    }

    /**
     * Places the event at a fraction of the view's size; e.g. fx 0.25 on a 400-pixel-wide view
     * gives x = 100. Down time and event time are both 0.
     */
    private static void touch(View v, float fx, float fy, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fx * v.getWidth(), fy * v.getHeight(), 0));
    }

    /** Taps the cell of a left/right two-cell template: 0 left, 1 right. */
    private static void tapCell(Activity a, int cell) {
        View view = a.findViewById(R.id.collage_view);
        // 0.25 and 0.75 are the centres of the left and right halves, and 0.5 is the vertical
        // middle, so the tap lands well inside one cell of a two-cell template.
        touch(view, cell == 0 ? 0.25f : 0.75f, 0.5f, MotionEvent.ACTION_DOWN);
        touch(view, cell == 0 ? 0.25f : 0.75f, 0.5f, MotionEvent.ACTION_UP);
    }

    private static View item(RecyclerView list, int position) {
        // Forces a 2000 by 200 layout so the list binds view holders for its leading positions.
        // findViewHolderForAdapterPosition returns null for a position that was not laid out,
        // which then fails with a NullPointerException on itemView.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Filter filter(String name) {
        // Linear search of FilterLoader's list by English name; it gives null when no filter has
        // that name.
        for (Filter f : FilterLoader.getFilters()) {
            if (f.getEnglishName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void aThreePhotoCollageTakesATemplateDownloadedFromItsStore() throws Exception {
        final GalleryCollageActivity activity = open(3);
        // Each poll first advances the main looper by 200 ms so posted and delayed work runs, then
        // checks whether funnyItems has been filled.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                return field(activity, "funnyItems") != null;
            }
        });
        // Writes a template where a shop download would leave it:
        // files/shop_res/9/collage_3_rows/template, holding three "cell" lines.
        File dir = new File(activity.getFilesDir(), "shop_res/9/collage_3_rows");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "template"));
        out.write("cell 0 0 1 0.3\ncell 0 0.3 1 0.6\ncell 0 0.6 1 1\n".getBytes("UTF-8"));
        out.close();
        // Announcing the product for category 9 with action 1 must put the new template at the
        // head of the funny list.
        EventBus.getDefault().post(new ProductInfo(9, "collage_3_rows").setAction(1));
        assertTrue(GalleryCollageActivityTest.<List<CollageItem>>field(activity, "funnyItems").get(0).getPath().endsWith("collage_3_rows"));
    }

    @Test
    public void theCellFilterListHoldsTheBundledFiltersByNameAndAShareOne() throws Exception {
        GalleryCollageActivity activity = open(2);
        // A cell has to be tapped first: tv_filter sits in the popup that the tap opens.
        tapCell(activity, 0);
        activity.findViewById(R.id.tv_filter).performClick();
        FilterListView list = field(activity, "filterListView");
        List<String> names = new ArrayList<String>();
        // Reads the labels of the first four list rows, which are plain TextViews.
        for (int i = 0; i < 4; i++) {
            names.add(((TextView) item(list, i)).getText().toString());
        }
        assertEquals(Arrays.asList("0_original", "Cool", "Warm", "Retro"), names);
        // Retro has type 1; the share-unlock test relies on selecting Retro opening the share
        // dialog.
        assertEquals(1, filter("Retro").getType());
    }

    @Test
    public void borderRotateMirrorAndDragSwapEditTheCells() throws Exception {
        GalleryCollageActivity activity = open(2);
        Map<String, String> params = field(activity, "templateParams");
        // One click on the border button records Border as "2".
        activity.findViewById(R.id.btn_bounder).performClick();
        assertEquals("2", params.get("Border"));

        tapCell(activity, 0);
        // Tapping a cell shows the editing popup that holds the rotate, mirror, filter and
        // exchange buttons.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collage_popwindow).getVisibility());
        activity.findViewById(R.id.tv_rotate).performClick();
        activity.findViewById(R.id.tv_mirror).performClick();
        CollageView collage = (CollageView) activity.findViewById(R.id.collage_view);
        // A single rotate click turns the tapped cell to 90 degrees and records Rotate as "1";
        // mirror sets the mirror flag of cell 0.
        assertEquals(90, collage.getRotate());
        assertEquals("1", params.get("Rotate"));
        assertTrue(GalleryCollageActivityTest.<boolean[]>field(collage, "mirrors")[0]);

        // A press on the left cell that is released over the right cell swaps the two cells. The
        // bitmaps array swaps too, so slot 0 now holds photo 1 (41 wide) and cell 1 shows photo 0
        // (40 wide). The 90-degree rotation moves with it to cell 1.
        touch(collage, 0.25f, 0.5f, MotionEvent.ACTION_DOWN);
        touch(collage, 0.75f, 0.5f, MotionEvent.ACTION_UP);
        Bitmap[] photos = field(activity, "bitmaps");
        assertEquals(41, photos[0].getWidth());
        assertEquals(40, cellImages(activity)[1].getWidth());
        assertEquals(90, GalleryCollageActivityTest.<int[]>field(collage, "rotations")[1]);
    }

    @Test
    public void replacePicksAPhotoInTheGalleryForTheCell() throws Exception {
        // The gallery that the exchange button opens needs a media provider to list photos from.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        GalleryCollageActivity activity = open(2);
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/new.png");
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The modification time is set a minute into the future so new.png counts as newest, which
        // is what grid position 0 is expected to hold.
        f.setLastModified(System.currentTimeMillis() + 60000);

        tapCell(activity, 1);
        activity.findViewById(R.id.tv_exchange).performClick();
        // Robolectric only records the started intent, so the test builds the gallery itself from
        // that intent and taps its first photo.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivityExtend.class.getName(), intent.getComponent().getClassName());
        GalleryActivityExtend gallery = Robolectric.buildActivity(GalleryActivityExtend.class, intent).setup().get();
        item((RecyclerView) gallery.findViewById(R.id.gallery_grid), 0).performClick();

        // The pick must land in cell 1: it shows the 60-pixel-wide photo, photos[1] points at
        // new.png, and Replace is recorded as "1".
        assertEquals(60, cellImages(activity)[1].getWidth());
        assertEquals(f.getAbsolutePath(), GalleryCollageActivityTest.<List<PhotoInfo>>field(activity, "photos").get(1)._data);
        assertEquals("1", GalleryCollageActivityTest.<Map<String, String>>field(activity, "templateParams").get("Replace"));
    }

    @Test
    public void filterFromTheCellPopupRendersACopyOfTheCell() throws Exception {
        final GalleryCollageActivity activity = open(2);
        tapCell(activity, 0);
        activity.findViewById(R.id.tv_filter).performClick();
        FilterListView list = field(activity, "filterListView");
        // The list row position is taken from the filter's index in FilterLoader's list, so the
        // list is expected to keep that order.
        item(list, FilterLoader.getFilters().indexOf(filter("Warm"))).performClick();
        // Filtering finishes asynchronously; the test waits until cell 0 has Warm recorded in
        // cellFilters.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return GalleryCollageActivityTest.<Map<Integer, Filter>>field(activity, "cellFilters").get(0) == filter("Warm");
            }
        });
        Bitmap filtered = cellImages(activity)[0];
        // The cell shows a new, filtered bitmap of the same 40-pixel width, while the original in
        // bitmaps is kept for later edits.
        assertTrue(filtered != GalleryCollageActivityTest.<Bitmap[]>field(activity, "bitmaps")[0]);
        assertEquals(40, filtered.getWidth());
    }

    @Test
    public void aQuickSecondTapOnATemplateBeforeTheListIsLaidOutAgainIsIgnored() throws Exception {
        GalleryCollageActivity activity = open(2);
        awaitShopTemplates(activity);
        // the shop's templates may arrive after the grid list opened and switch to the funny list
        activity.findViewById(R.id.btn_dorge).performClick();
        // Position 1 of the grid template list; the two clicks come with no layout pass between
        // them.
        View template = item((RecyclerView) activity.findViewById(R.id.layout_dorgelayout), 1);
        template.performClick();
        template.performClick();
        // Only the first click may count, leaving c_2_2 applied.
        assertEquals("c_2_2", templateName(activity));
    }

    @Test
    public void storesOpenTheShopAndANewShopTemplateJoinsTheFunnyList() throws Exception {
        GalleryCollageActivity activity = open(2);
        awaitShopTemplates(activity);
        // btn_cute switches to the funny template list; its store icon must open the shop on
        // category 9, passing the photo count 2 as cellnumber.
        activity.findViewById(R.id.btn_cute).performClick();
        activity.findViewById(R.id.iv_store).performClick();
        Intent shop = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.seltezo.shop.ShopActivity", shop.getComponent().getClassName());
        assertEquals(9, shop.getIntExtra("packageCategoryId", 0));
        assertEquals(2, shop.getIntExtra("cellnumber", 0));

        // The last row of the cell's filter list is a store entry that opens the shop on category
        // 4 instead.
        tapCell(activity, 0);
        activity.findViewById(R.id.tv_filter).performClick();
        FilterListView list = field(activity, "filterListView");
        item(list, list.getAdapter().getItemCount() - 1).performClick();
        assertEquals(4, Shadows.shadowOf(activity).getNextStartedActivity().getIntExtra("packageCategoryId", 0));

        // as the shop leaves a downloaded template
        File dir = new File(activity.getFilesDir(), "shop_res/9/collage_2_hearts");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "template"));
        out.write("cell 0 0 0.3 1\ncell 0.3 0 1 1\n".getBytes("UTF-8"));
        out.close();
        // Both products are announced, but only collage_2_hearts has files on disk.
        EventBus.getDefault().post(new ProductInfo(9, "collage_2_hearts").setAction(1));
        EventBus.getDefault().post(new ProductInfo(9, "collage_4_stars").setAction(1));
        List<CollageItem> funny = field(activity, "funnyItems");
        // The remote item stays first, the downloaded template joins right behind it, and
        // collage_4_stars is left out of the list.
        assertTrue(funny.get(0) instanceof CollageRemoteItem);
        assertTrue(funny.get(1).getPath().endsWith("collage_2_hearts"));
        assertFalse(funny.get(2).getPath().endsWith("collage_4_stars"));
        // Clicking position 1 applies the downloaded template, whose name is its folder name.
        item((RecyclerView) activity.findViewById(R.id.layout_dorgelayout), 1).performClick();
        assertEquals("collage_2_hearts", templateName(activity));
    }

    private static void awaitShopTemplates(final GalleryCollageActivity activity) throws Exception {
        // Polls, advancing the main looper 200 ms each time, until the funny list leads with a
        // template that is still on the server.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // a list that came before the photos is taken again a second later
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                // A list still missing here makes get(0) throw, and that failure passes through
                // the callable into await.
                List<CollageItem> funny = field(activity, "funnyItems");
                return funny.get(0) instanceof CollageRemoteItem;
            }
        });
    }

    @Test
    public void aRemoteTemplateDownloadsWithProgressAndThenApplies() throws Exception {
        GalleryCollageActivity activity = open(2);
        awaitShopTemplates(activity);
        activity.findViewById(R.id.btn_cute).performClick();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.layout_dorgelayout);
        // Item 0 is the remote template's row; it accepts text watchers, so every progress label
        // it shows is captured in order.
        final CollageListItemView view = (CollageListItemView) item(list, 0);
        final List<String> shown = new ArrayList<String>();
        view.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(android.text.Editable s) { shown.add(s.toString()); }
        });
        // The click starts the download; the wait ends once ResourceStore reports c_2_heart
        // downloaded and the list entry is no longer remote.
        view.performClick();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ResourceStore.isDownloaded(9, "c_2_heart") && !(GalleryCollageActivityTest.<List<CollageItem>>field(activity, "funnyItems").get(0) instanceof CollageRemoteItem);
            }
        });
        // Progress must start at "0%" and reach "100%" somewhere along the way.
        assertEquals("0%", shown.get(0));
        assertTrue(shown.contains("100%"));
        List<String> paths = new ArrayList<String>();
        // The stub server keeps every request it received; both the category listing and the
        // template zip must have been fetched.
        for (StubServer.Request request : server.requests) {
            paths.add(request.path);
        }
        assertTrue(paths.contains("/store/ncrnau/store/category/9"));
        assertTrue(paths.contains("/store/files/c_2_heart.zip"));

        // A second click on the now-local row applies it as a two-cell template.
        item(list, 0).performClick();
        assertEquals("c_2_heart", templateName(activity));
        assertEquals(2, GalleryCollageActivityTest.<List<?>>field(activity.findViewById(R.id.collage_view), "cells").size());
    }

    /** The media provider, keeping what was inserted. */
    public static class RecordingMediaProvider extends MediaProvider {
        /**
         * Static, so a test can read the values of the last insert after saving; it is overwritten
         * on every insert.
         */
        static ContentValues inserted;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Records the values and then lets the normal media provider do the actual insert.
            inserted = values;
            return super.insert(uri, values);
        }
    }

    private static File savedDir() {
        // The folder that saved collages are expected in.
        return new File(Environment.getExternalStorageDirectory(), "Pictures/Selfie");
    }

    @Test
    public void aLockedTemplateOrFilterOpensThePurchaseDialogAndSavesNothing() throws Exception {
        GalleryCollageActivity activity = open(2);
        // With template c_2_1 of category 9 at lock state 2, save only shows a dialog.
        ResourceStore.setLockState(9, "c_2_1", 2);
        activity.findViewById(R.id.iv_topbar_jump).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // At lock state 1, confirming the first dialog must replace it with a second dialog that
        // is showing.
        ResourceStore.setLockState(9, "c_2_1", 1);
        activity.findViewById(R.id.iv_topbar_jump).performClick();
        Dialog unlock = ShadowDialog.getLatestDialog();
        unlock.findViewById(R.id.alter_dialog_confirm).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != unlock && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        ResourceStore.setLockState(9, "c_2_1", 0);
        // The template is now free, but filter_Warm of category 4 is set to lock state 3.
        ResourceStore.setLockState(4, "filter_Warm", 3);
        Map<Integer, Filter> cellFilters = field(activity, "cellFilters");
        // The filters are put straight into cellFilters, so this case skips the filter UI: cell 0
        // is Warm and cell 1 is original.
        cellFilters.put(0, filter("Warm"));
        cellFilters.put(1, filter("0_original"));
        activity.findViewById(R.id.iv_topbar_jump).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Draining the main looper lets any pending save work run before the checks; no screen may
        // have started and no file may have been written.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertFalse(savedDir().exists() && savedDir().list().length > 0);
    }

    @Test
    public void saveWritesTheCollageAndOpensShareAfterTheInterstitial() throws Exception {
        // Uses the recording provider so the values of the media-store insert can be checked after
        // the save.
        Robolectric.setupContentProvider(RecordingMediaProvider.class, "media");
        final GalleryCollageActivity activity = open(2);
        activity.findViewById(R.id.iv_topbar_jump).performClick();
        final ShadowActivity shadow = Shadows.shadowOf(activity);
        // Saving finishes asynchronously and ends by starting the share screen for a result.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return shadow.peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult share = shadow.getNextStartedActivityForResult();
        // The share screen is started with request code 0 and gets the saved path, a source value
        // of 3 and a content URI.
        assertEquals(0, share.requestCode);
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        String path = share.intent.getStringExtra("shareImagePath");
        assertEquals(savedDir().getAbsolutePath(), new File(path).getParent());
        assertEquals(3, share.intent.getIntExtra("share_from_activity", 0));
        assertEquals("content", share.intent.getData().getScheme());
        // The saved collage image is 300 pixels wide, even though the photos are only 40 and 41
        // pixels wide.
        assertEquals(300, BitmapFactory.decodeFile(path).getWidth());
        // The media-store row takes the file's own name as its display name, with orientation 0.
        assertEquals(new File(path).getName(), RecordingMediaProvider.inserted.getAsString("_display_name"));
        assertEquals(0, (int) RecordingMediaProvider.inserted.getAsInteger("orientation"));
        List<Intent> broadcasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent asks the media scanner to scan the saved file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void aShareFilterUnlocksOnlyOnceTheShareIsMade() throws Exception {
        GalleryCollageActivity activity = open(2);
        tapCell(activity, 0);
        activity.findViewById(R.id.tv_filter).performClick();
        // Selecting Retro, the filter of type 1, opens a share dialog instead of applying it.
        item((FilterListView) field(activity, "filterListView"), FilterLoader.getFilters().indexOf(filter("Retro"))).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The WeChat button leaves the dialog open and records nothing.
        dialog.findViewById(R.id.dialog_btn_wechat_ll).performClick();
        assertTrue(dialog.isShowing());
        assertFalse(activity.getSharedPreferences("isCollageUnlocked", 0).contains("filterShareToUnlock"));

        // The Facebook button starts the Facebook app and stores filterShareToUnlock at once.
        dialog.findViewById(R.id.dialog_btn_facebook_ll).performClick();
        assertEquals("com.facebook.katana", Shadows.shadowOf(activity).getNextStartedActivity().getPackage());
        assertTrue(activity.getSharedPreferences("isCollageUnlocked", 0).getBoolean("filterShareToUnlock", false));
        // The unlock itself (unlocked_2 in "share_unlock") is written only when the screen is
        // resumed after sharing.
        controller.pause().resume();
        assertTrue(activity.getSharedPreferences("share_unlock", 0).getBoolean("unlocked_2", false));
    }

    @Test
    public void backWithEditsAsksFirstAndNoPhotosEndTheScreen() throws Exception {
        GalleryCollageActivity activity = open(2);
        // With edits made, back only asks first; confirming the dialog finishes the screen.
        activity.findViewById(R.id.iv_topbar_back).performClick();
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();
        assertTrue(activity.isFinishing());

        Intent empty = Router.getInstance().build("collageedit").putParcelableArrayListExtra("key_photos", new ArrayList<PhotoInfo>()).getIntent(home);
        // An empty photo list makes the screen finish during create.
        assertTrue(Robolectric.buildActivity(GalleryCollageActivity.class, empty).create().get().isFinishing());
    }
}
