/*
 * Drives the makeup screen end to end under Robolectric. Each test writes a synthetic photo into
 * the DCIM folder of external storage and starts the screen through the router, as a gallery pick
 * does. It then waits on TestServer.await until the template list and the engine have settled. A
 * stub server started in setUp answers store requests and records them, so tests can check which
 * package was fetched. Private state is read by reflection through field and engine. Waits combine
 * polling, a short sleep and a main-looper idle, so that results posted from other threads land
 * before the assertions run.
 */
package com.seltezo.selfie.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.evdarel.beautyedit.bean.FaceInfo;
import com.evdarel.engine.MakeUpEngine;
import com.evdarel.shop.extension.model.info.ShopResourcePackageV2;
import com.google.gson.Gson;
import com.melnetor.base.ProductInfo;
import com.melnetor.base.ResourcePurchaseManager;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.melnetor.selfie.TestStorage;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.SavePathUtil;
import com.melnetor.util.SharedPrefUtil;
import com.seltezo.advanceeditor.face.MKFacePointActivity;
import com.seltezo.selfie.TestServer;
import com.seltezo.selfie.makeup.template.LocalTemplate;
import com.seltezo.selfie.makeup.template.MakeupPackage;
import com.seltezo.selfie.makeup.widget.MakeListItemView;
import com.seltezo.selfie.makeup.widget.MakeupListAdapter;
import com.seltezo.selfie.makeup.widget.MakeupAdjustPanel;
import com.seltezo.share.ShareActivity;
import com.seltezo.shop.ShopActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MakeupActivityTest {
    /**
     * Face photo written fresh in setUp for each test.
     */
    private File photo;
    /**
     * Stub store server; request() searches its recorded requests.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestStorage.forgetFileProviderRoots();
        // Registers MediaProvider under the "media" authority, so content calls to that authority
        // resolve inside the test.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        server = TestServer.start();
        photo = writePhoto("face.jpg", true);
    }

    /** A photo 200 x 150; with a face: a red square in its middle on white. */
    private static File writePhoto(String name, boolean face) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // With face false the bitmap stays plain white, which the no-face test relies on.
        if (face) {
            // The red block spans x 60 to 139 and y 40 to 109, 80 x 70 pixels around (100, 75) in
            // the 200 x 150 frame.
            for (int y = 40; y < 110; y++) {
                for (int x = 60; x < 140; x++) {
                    bitmap.setPixel(x, y, Color.RED);
                }
            }
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // The mkdirs result is ignored; it is false when DCIM already exists, and that case is
        // fine.
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // The content is PNG whatever extension the name carries.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Starts the makeup screen as MainActivity does after a gallery pick, and waits for the first apply. */
    private static MakeupActivity start(File file) throws Exception {
        // The same File supplies both the data URI and the "path" extra; share_from_activity is 2
        // here, against 1 in the camera flow.
        Intent intent = Router.getInstance().build("makeup").setData(Uri.fromFile(file))
                .putExtra("path", file.getPath()).putExtra("share_from_activity", 2)
                .getIntent(RuntimeEnvironment.getApplication());
        final MakeupActivity activity = Robolectric.buildActivity(MakeupActivity.class, intent).setup().get();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Ready means four list entries and a template already applied. The later tests
                // assert the same count of 4 after downloads.
                return list(activity).getAdapter().getItemCount() == 4 && engine(activity).getTemplate() != null;
            }
        });
        // The sleep gives work started around the first apply time to post its results, and idle
        // then runs them on the main looper.
        Thread.sleep(50);
        idle();
        return activity;
    }

    private static RecyclerView list(MakeupActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv_makeup);
    }

    /** Taps the template list's entry, as the user does. */
    private static void tap(MakeupActivity activity, int position) {
        RecyclerView list = list(activity);
        // An exact measure followed by a layout makes the RecyclerView create holders. Without a
        // layout, findViewHolderForAdapterPosition returns null and performClick would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 400);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void awaitApplied(final MakeupActivity activity, final String template, final float level) throws Exception {
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                MakeUpEngine engine = engine(activity);
                // Matching by suffix accepts a template recorded with any prefix. The level is
                // compared with ==, so the float passed in must equal exactly what the engine
                // stores, for example 0.45f after the bar is set to 45.
                return engine.getTemplate() != null && engine.getTemplate().endsWith(template) && engine.getLevel() == level;
            }
        });
        Thread.sleep(50);
        idle();
    }

    private static void idle() {
        // idleFor advances the main looper clock by 100 ms, so delayed tasks due in that window
        // also run.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) throws Exception {
        // Looks the name up only among MakeupActivity's own declared fields, so inherited fields
        // are not found. A wrong type surfaces as a ClassCastException at the caller's assignment.
        Field f = MakeupActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }

    private StubServer.Request request(String path) {
        // Returns the first recorded request whose path matches exactly, or null if there is none;
        // the query is held apart in r.query.
        for (StubServer.Request r : server.requests) {
            if (r.path.equals(path)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Package-visible and static, so MKCameraActivityTest reads the engine the same way.
     */
    static MakeUpEngine engine(MakeupActivity activity) throws Exception {
        return field(activity, "engine");
    }

    @Test
    public void photoLoadsAndTheFirstTemplateAppliesAt80() throws Exception {
        MakeupActivity activity = start(photo);
        // With no stored template, the first start applies "makeup_v2/natural" at 0.8 and stores
        // that path in AppContext.
        assertEquals("makeup_v2/natural", engine(activity).getTemplate());
        assertEquals(0.8f, engine(activity).getLevel(), 0f);
        assertEquals("makeup_v2/natural", AppContext.getInstance().getMakeupResPath());

        // Storing a path before a second start shows that a new screen opens on the stored
        // template rather than the first one.
        AppContext.getInstance().setMakeupResPath("makeup_v2/rose");
        assertEquals("makeup_v2/rose", engine(start(photo)).getTemplate());
    }

    @Test
    public void pickedTemplateAppliesAndAShopPackageDownloadsThenApplies() throws Exception {
        MakeupActivity activity = start(photo);
        // Position 3 applies rose; position 0 is a shop package that has to be fetched first.
        tap(activity, 3);
        awaitApplied(activity, "makeup_v2/rose", 0.8f);

        tap(activity, 0);
        awaitApplied(activity, "makeup_v2/makeup_pink", 0.8f);
        // The fetch reaches the stub server with name=makeup_pink in the query, and the package
        // ends up unpacked under the files dir.
        assertEquals("name=makeup_pink", request("/store/ncrnau/store/package").query);
        assertTrue(new File(activity.getFilesDir(), "makeup_v2/makeup_pink/material_pack.json").isFile());
        // The count stays 4, so the downloaded package takes over its entry instead of adding a
        // new one.
        assertEquals(4, list(activity).getAdapter().getItemCount());
        // The display name is read back from the unpacked folder.
        assertEquals("Pink", new LocalTemplate(activity, activity.getFilesDir() + "/makeup_v2/makeup_pink").getDisplayName());
    }

    @Test
    public void aTemplateTheShopScreenDownloadedIsListedAndUsedThroughItsEvents() throws Exception {
        MakeupActivity activity = start(photo);
        File star = new File(activity.getFilesDir(), "makeup_v2/makeup_star");
        // Builds a template folder with empty files named as its parts, without going through the
        // store.
        star.mkdirs();
        for (String f : new String[]{"material_pack.json", "string.json", "thumb.webp", "1.png", "2.png", "3.png"}) {
            new File(star, f).createNewFile();
        }
        // Two ProductInfo events for category 16 and makeup_star, action 1 and then action 2, are
        // posted on the default EventBus in that order; after both, the screen applies the
        // template.
        EventBus.getDefault().post(new ProductInfo<>(16, "makeup_star").setResourceName("makeup_star").setAction(1));
        EventBus.getDefault().post(new ProductInfo<>(16, "makeup_star").setResourceName("makeup_star").setAction(2));
        awaitApplied(activity, "makeup_v2/makeup_star", 0.8f);
        // The count stays 4 after the new template is listed.
        assertEquals(4, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void aPackageOfflineOrRefusedByTheStoreIsNotUsed() throws Exception {
        MakeupActivity activity = start(photo);
        // A shop entry for makeup_gone whose packageurl carries name=makeup_gone; the tap at
        // position 0 below targets it.
        ShopResourcePackageV2 gone = new Gson().fromJson("{\"category\": 16, \"eventname\": \"makeup_gone\", \"packageurl\": "
                + "\"http://store.vendor.example/store/ncrnau/store/package?name=makeup_gone\"}", ShopResourcePackageV2.class);
        activity.onResourcesLoaded(Collections.singletonList(gone), 16);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the tap only shows the unavailable toast, and request() returning
        // null shows that nothing reached the server.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(activity, 0);
        assertEquals(activity.getString(R.string.sns_msg_network_unavailable), ShadowToast.getTextOfLatestToast());
        assertNull(request("/store/ncrnau/store/package"));

        ShadowToast.reset();
        // A connected Wi-Fi network is restored, so the second tap does fetch.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        tap(activity, 0);
        // Waits for the toast that follows the fetch; ShadowToast was reset before this, so the
        // earlier toast does not satisfy the wait.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("name=makeup_gone", request("/store/ncrnau/store/package").query);
        // The entry count is 5 and the engine keeps natural, so the refused package changes
        // nothing that was applied.
        assertEquals(5, list(activity).getAdapter().getItemCount());
        assertEquals("makeup_v2/natural", engine(activity).getTemplate());
    }

    @Test
    public void strengthBarReappliesAndCompareShowsTheOriginalWhileHeld() throws Exception {
        MakeupActivity activity = start(photo);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.makeup_seek);
        bar.setProgress(45);
        // Called by hand because setProgress fires no start or stop tracking callbacks; progress
        // 45 should become level 0.45f and the label "45%".
        activity.onStopTrackingTouch(bar);
        awaitApplied(activity, "makeup_v2/natural", 0.45f);
        assertEquals("45%", ((TextView) activity.findViewById(R.id.tv_showProgress)).getText().toString());
        assertTrue(bar.isEnabled());

        ImageButton compare = (ImageButton) activity.findViewById(R.id.makeup_btn_compare);
        // Down and up events at (0, 0) are enough: the button swaps to the pressed original image
        // while held and back on release.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(R.drawable.adedit_but_original_pressed, Shadows.shadowOf(compare.getDrawable()).getCreatedFromResId());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(R.drawable.adedit_but_original_normal, Shadows.shadowOf(compare.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void adjustPanelAppliesAndBackClosesHelpTipPanelThenAsksToQuit() throws Exception {
        MakeupActivity activity = start(photo);
        // Read by reflection so that helpView and tipView can be checked.
        MakeupAdjustPanel panel = field(activity, "adjustPanel");
        View overlay = activity.findViewById(R.id.minor_adjust_point_view);
        activity.findViewById(R.id.adjust_btn).performClick();
        idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, panel.helpView.getVisibility());
        // Each back press closes one layer. The first closes the help view and stores
        // key_makeup_help_view as false; the second closes the overlay.
        activity.onBackPressed();
        assertEquals(View.GONE, panel.helpView.getVisibility());
        assertFalse(AppContext.getInstance().getBoolean("key_makeup_help_view", true));
        activity.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());

        SeekBar bar = (SeekBar) activity.findViewById(R.id.makeup_seek);
        // With the help already dismissed and stored, the second open at level 0.3 shows the tip
        // view instead.
        bar.setProgress(30);
        activity.onStopTrackingTouch(bar);
        awaitApplied(activity, "makeup_v2/natural", 0.3f);
        activity.findViewById(R.id.adjust_btn).performClick();
        idle();
        assertEquals(View.VISIBLE, panel.tipView.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, panel.tipView.getVisibility());
        // Apply re-applies at 0.8 rather than the 0.3 set before, hides the overlay and brings
        // back the top bar.
        activity.findViewById(R.id.makeup_adjust_apply).performClick();
        awaitApplied(activity, "makeup_v2/natural", 0.8f);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.makeup_top_rl).getVisibility());

        // With no panel open, back asks to quit, and confirming finishes the activity.
        activity.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.edt_lnl_quitmsg),
                ((TextView) quit.findViewById(R.id.alter_dialog_main_text)).getText().toString());
        quit.findViewById(R.id.alter_dialog_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noFaceAsksForFacePointsWhoseResultAppliesTheTemplate() throws Exception {
        // The same size of photo without the red square.
        File plain = writePhoto("plain.jpg", false);
        Intent intent = Router.getInstance().build("makeup").setData(Uri.fromFile(plain)).putExtra("path", plain.getPath())
                .putExtra("share_from_activity", 2).getIntent(RuntimeEnvironment.getApplication());
        final MakeupActivity activity = Robolectric.buildActivity(MakeupActivity.class, intent).setup().get();
        // The no-face case shows a dialog instead of applying, so the test waits for any dialog to
        // appear.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.edt_lbl_noface),
                ((TextView) ask.findViewById(R.id.alter_dialog_main_text)).getText().toString());
        ask.findViewById(R.id.alter_dialog_confirm).performClick();
        ShadowActivity.IntentForResult points = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MKFacePointActivity.class.getName(), points.intent.getComponent().getClassName());
        assertEquals(4353, points.requestCode);

        MKFacePointActivity page = Robolectric.buildActivity(MKFacePointActivity.class, points.intent).setup().get();
        // The three points are (70, 60), (130, 60) and (100, 100); points[4] is checked against
        // 100, which both axes of the third point share.
        page.addPoint(70, 60);
        page.addPoint(130, 60);
        page.addPoint(100, 100);
        page.findViewById(com.seltezo.advanceeditor.R.id.editor_button_confirm).performClick();
        Intent result = Shadows.shadowOf(page).getResultIntent();
        assertEquals(100f, ((FaceInfo) result.getParcelableExtra("mk_face_info")).points[4], 0f);

        // The face page's result is handed back under the same intent, and the screen then applies
        // natural at 0.8.
        Shadows.shadowOf(activity).receiveResult(points.intent, Activity.RESULT_OK, result);
        awaitApplied(activity, "makeup_v2/natural", 0.8f);
    }

    @Test
    public void storeButtonOpensTheMakeupShopAndClearsItsNewTag() throws Exception {
        // The new-tag key for category 16 is set true before start, so the icon shows.
        SharedPrefUtil.put(RuntimeEnvironment.getApplication(), "spkey_shop_newtag_16_enable", true);
        MakeupActivity activity = start(photo);
        View newTag = activity.findViewById(R.id.makeup_image_new_icon);
        assertEquals(View.VISIBLE, newTag.getVisibility());
        activity.findViewById(R.id.item_makeup_list_store).performClick();
        Intent shop = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        // The shop opens on category 16, the same id that appears in the preference key.
        assertEquals(16, shop.getIntExtra("packageCategoryId", -1));
        assertEquals(View.GONE, newTag.getVisibility());
        // Tapping the store also writes false to that key.
        assertFalse((Boolean) SharedPrefUtil.get(activity, "spkey_shop_newtag_16_enable", true));
    }

    @Test
    public void saveWritesTheJpegAndOpensShareWhoseResultIsPassedOn() throws Exception {
        MakeupActivity activity = start(photo);
        activity.findViewById(R.id.iv_makeup_save).performClick();
        ShadowActivity.IntentForResult share = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        // Share is started for a result with request code 2 and source value 6, and the image path
        // points into the save dir.
        assertEquals(2, share.requestCode);
        assertEquals(6, share.intent.getIntExtra("share_from_activity", 0));
        File saved = new File(share.intent.getStringExtra("shareImagePath"));
        assertEquals(SavePathUtil.getSaveDir(), saved.getParentFile());
        assertTrue(saved.isFile());
        // The first broadcast the app sent is the media scan for the saved file's URI.
        Intent scan = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        // A share result carrying toback finishes the screen and passes the same extra back as the
        // screen's own result.
        Shadows.shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK,
                new Intent().putExtra("toback", "com.seltezo.selfie.MainActivity"));
        assertTrue(activity.isFinishing());
        assertEquals("com.seltezo.selfie.MainActivity", Shadows.shadowOf(activity).getResultIntent().getStringExtra("toback"));
    }

    @Test
    public void aBoughtTemplateSavesOnlyOnceUnlocked() throws Exception {
        // Records "natural" under shop type 2 and category 16 before start, so it counts as bought
        // but not yet unlocked.
        ResourcePurchaseManager.saveShopType(2, 16, "natural");
        MakeupActivity activity = start(photo);
        tap(activity, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_subscribe_banner).getVisibility());
        activity.findViewById(R.id.iv_makeup_save).performClick();
        // While locked, save shows a dialog, starts nothing and leaves the save dir missing or
        // empty.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertFalse(SavePathUtil.getSaveDir().exists() && SavePathUtil.getSaveDir().list().length > 0);

        // After markUnlocked, the same save goes straight to share.
        ResourcePurchaseManager.markUnlocked(2, 16, "natural");
        activity.findViewById(R.id.iv_makeup_save).performClick();
        assertEquals(ShareActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void anEntryReboundToALocalTemplateKeepsItsThumbnailWhenTheEarlierPackageThumbnailArrives() throws Exception {
        // A plain host Activity is used, so the adapter is tested on its own without the makeup
        // screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MakeupPackage pack = new MakeupPackage(host, new File(host.getFilesDir(), "makeup_v2/makeup_pink").getPath());
        // The thumbnail URL is a local PNG path.
        pack.setThumbUrl(writePhoto("pink_thumb.png", true).getPath());
        RecyclerView.Adapter adapter = new MakeupListAdapter(host, null);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new RecyclerView(host), 0);
        ((MakeupListAdapter) adapter).setData(Collections.<LocalTemplate>singletonList(pack));
        // The holder is bound first to the package, which starts its thumbnail load, and then
        // rebound to a local template at the same position.
        adapter.bindViewHolder(holder, 0);
        ((MakeupListAdapter) adapter).setData(Collections.singletonList(new LocalTemplate(host, "makeup_v2/natural")));
        adapter.bindViewHolder(holder, 0);
        ImageView thumb = ((MakeListItemView) holder.itemView).getThumbView();
        Drawable local = thumb.getDrawable();
        // Polls up to 40 times at 50 ms plus an idle each time, and stops early if the drawable
        // changes; the late package thumbnail must not replace the local one.
        for (int i = 0; i < 40 && thumb.getDrawable() == local; i++) {
            Thread.sleep(50);
            idle();
        }
        assertSame(local, thumb.getDrawable());
    }
}
