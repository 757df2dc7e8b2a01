/*
 * Drives the shop screens against the StubServer from TestServer.start, which records every
 * request it gets. The test registers itself on the default EventBus, so ProductInfo and
 * ResourceInfo events posted by the shop collect in two lists, and it unregisters after each test.
 * Server answers arrive asynchronously, so the helpers poll through TestServer.await. Rows are
 * read by asking the list adapter for a new view, so texts and buttons reflect the adapter's
 * current data. Tests follow a row from Download through Downloading to Use, and check the result
 * intent handed back to the caller.
 */
package com.seltezo.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdarel.advanceditor.editbase.base.ResourceInfo;
import com.melnetor.base.ProductInfo;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;
import com.seltezo.selfie.TestServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    /**
     * ProductInfo events in the order they were posted; assertEvent reads them by index.
     */
    private final List<ProductInfo> events = new ArrayList<>();
    private final List<ResourceInfo> editorEvents = new ArrayList<>();
    private StubServer server;

    @Subscribe
    public void onEvent(ProductInfo event) {
        events.add(event);
    }

    @Subscribe
    public void onEditorEvent(ResourceInfo event) {
        editorEvents.add(event);
    }

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // EventBus finds onEvent and onEditorEvent through their @Subscribe annotations; register
        // throws for a class that has no such method.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without this, the test object would stay registered and keep collecting events posted
        // during later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void theMakeupStoreDownloadsAPackageAndUsesIt() throws Exception {
        // as MakeupActivity opens it
        Intent intent = Router.getInstance().build("shop").putExtra("packageCategoryId", 16).getIntent(
                org.robolectric.RuntimeEnvironment.getApplication());
        final ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        awaitRows(shop, 2);
        // The packageCategoryId extra reaches the server as the list query, here "category=16".
        assertEquals("category=16", request("/store/ncrnau/store/list").query);
        assertEquals("Free", text(shop, 0, R.id.shop_item_state));
        assertEquals("Locked", text(shop, 1, R.id.shop_item_state));

        button(shop, 0).performClick();
        // The state changes to Downloading as soon as the button is clicked, before the package
        // request is answered.
        assertEquals("Downloading", text(shop, 0, R.id.shop_item_state));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(shop, 0, R.id.shop_item_state).equals("Downloaded");
            }
        });
        assertEquals("name=makeup_pink", request("/store/ncrnau/store/package").query);
        // The package is unpacked under files/makeup_v2/<name>, and the downloaded zip next to it
        // is removed afterwards.
        File folder = new File(shop.getFilesDir(), "makeup_v2/makeup_pink");
        assertTrue(new File(folder, "material_pack.json").isFile());
        assertFalse(new File(folder.getPath() + ".zip").exists());
        // The download posts a ProductInfo with action 1. The second click, Use, posts one with
        // action 2, posts a second ResourceInfo, finishes the shop and returns RESULT_OK with the
        // category, the folder name and MKCameraActivity as the component.
        assertEvent(0, 16, "makeup_pink", 1);

        button(shop, 0).performClick();
        assertTrue(shop.isFinishing());
        assertEvent(1, 16, "makeup_pink", 2);
        assertEquals(2, editorEvents.size());
        assertEquals("makeup_pink", editorEvents.get(1).getEventname());
        assertEquals(2, editorEvents.get(1).getAction());
        Intent result = shadowOf(shop).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals(16, result.getIntExtra("packageCategoryId", -1));
        assertEquals("makeup_pink", result.getStringExtra("makeup_resfolder_name"));
        assertEquals("com.seltezo.selfie.makeup.MKCameraActivity", result.getComponent().getClassName());
    }

    @Test
    public void homesShopReturnsWhatMainActivityRoutes() throws Exception {
        // as HomeMenu.openShop starts it, for request 71
        final ShopHomeActivity shop = Robolectric.buildActivity(ShopHomeActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShopHomeActivity.class)).setup().get();
        awaitRows(shop, 9);
        // The home shop is started without a category, so its list request has no query and it
        // gets nine rows.
        assertEquals(null, request("/store/ncrnau/store/list").query);

        // Rows 0, 2 and 4 are each downloaded and used. Row 0 returns category 4 for
        // CameraActivity with shopNewFilterEn set, row 2 returns sticker_type "sticker_cat", and
        // row 4 returns category 9 with a collage limit of 3.
        Intent filter = downloadAndUse(shop, 0);
        assertEquals(4, filter.getIntExtra("packageCategoryId", -1));
        assertEquals("com.seltezo.selfie.camera.CameraActivity", filter.getComponent().getClassName());
        assertTrue(filter.getBooleanExtra("shopNewFilterEn", false));

        assertEquals("sticker_cat", downloadAndUse(shop, 2).getStringExtra("sticker_type"));
        Intent collage = downloadAndUse(shop, 4);
        assertEquals(9, collage.getIntExtra("packageCategoryId", -1));
        assertEquals(3, collage.getIntExtra("the_number_of_collage_limit", -1));
    }

    @Test
    public void aRefusedDownloadShowsTheFailureAndLeavesNoFolder() throws Exception {
        Intent intent = Router.getInstance().build("shop").putExtra("packageCategoryId", 7).getIntent(
                org.robolectric.RuntimeEnvironment.getApplication());
        final ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        awaitRows(shop, 2);
        // The server refuses this package. While the download runs the button reads Cancel. After
        // the "Download failed" toast, no folder or zip is left under stamp, the button reads
        // Download again, and no event is posted.
        button(shop, 1).performClick();
        assertEquals("Cancel", button(shop, 1).getText().toString());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Download failed".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("name=sticker_refused", request("/store/ncrnau/store/package").query);
        assertFalse(new File(shop.getFilesDir(), "stamp/sticker_broken").exists());
        assertFalse(new File(shop.getFilesDir(), "stamp/sticker_broken.zip").exists());
        assertEquals("Download", button(shop, 1).getText().toString());
        assertTrue(events.isEmpty() && editorEvents.isEmpty());
    }

    @Test
    public void aLockedPackageOpensTheSubscribeScreenAndDownloadsNothing() throws Exception {
        Intent intent = Router.getInstance().build("shop").putExtra("packageCategoryId", 4).getIntent(
                org.robolectric.RuntimeEnvironment.getApplication());
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        awaitRows(shop, 2);
        // A locked row shows Unlock. Tapping it starts SubscribeActivity, sends no package request
        // and leaves the shop open.
        assertEquals("Unlock", button(shop, 1).getText().toString());
        button(shop, 1).performClick();
        assertEquals("com.seltezo.selfie.subscribe.SubscribeActivity",
                shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, request("/store/ncrnau/store/package"));
        assertFalse(shop.isFinishing());
    }

    /**
     * Each step gets the button again, because row() builds a new view every call and a Button
     * taken earlier would not show later changes.
     */
    private Intent downloadAndUse(final ShopActivity shop, final int row) throws Exception {
        button(shop, row).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button(shop, row).getText().toString().equals("Use");
            }
        });
        button(shop, row).performClick();
        return shadowOf(shop).getResultIntent();
    }

    private void assertEvent(int index, int category, String name, int action) {
        ProductInfo event = events.get(index);
        assertEquals(category, event.getCategory());
        assertEquals(name, event.getResourceName());
        assertEquals(action, event.getAction());
    }

    /**
     * Gives the first recorded request whose path matches, or null if the path was never asked
     * for.
     */
    private StubServer.Request request(String path) {
        for (StubServer.Request r : server.requests) {
            if (r.path.equals(path)) {
                return r;
            }
        }
        return null;
    }

    private static void awaitRows(final ShopActivity shop, final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter(shop).getCount() == count;
            }
        });
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        TestServer.await(condition);
    }

    private static ListAdapter adapter(ShopActivity shop) {
        return ((ListView) shop.findViewById(R.id.shop_list)).getAdapter();
    }

    /** A fresh row as the list shows it. */
    private static android.view.View row(ShopActivity shop, int position) {
        ListView list = (ListView) shop.findViewById(R.id.shop_list);
        // Passing null as the recycled view makes the adapter build a new row from its current
        // data, instead of reading a view that may be out of date.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(ShopActivity shop, int position, int id) {
        return ((TextView) row(shop, position).findViewById(id)).getText().toString();
    }

    private static Button button(ShopActivity shop, int position) {
        return (Button) row(shop, position).findViewById(R.id.shop_item_action);
    }
}
