/*
 * Tests the home screen under Robolectric against a stub server. setUp resets the click throttle,
 * registers a media provider, writes a 4 by 4 DCIM/home.png and sets the remote value
 * "ss_mainpage_europe_permission" to "0". Most tests start the screen with home(), which uses the
 * launcher intent, then press buttons and read the intents recorded by the shadow activity. Where
 * a button opens a gallery, pickFromGallery builds that gallery from the recorded intent, taps its
 * first photo and returns what the gallery started. Remote A/B values, ad config and the remote
 * switch are loaded in the background, so tests wait for them with TestServer.await.
 */
package com.seltezo.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.evdarel.ad.AdConfig;
import com.evdarel.service.homebutton.AbTestManager;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.melnetor.selfie.TestStorage;
import com.melnetor.util.ClickUtil;
import com.seltezo.gallery.GalleryActivityExtend;
import com.seltezo.gallery.GalleryMultiActivityExtend;
import com.seltezo.launchad.StartAppAdDialog;
import com.seltezo.selfie.home.widget.HomeBtnItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * stub is the server started for this test; its replies map sets the body returned for a path
     * and its requests list records every call.
     */
    private StubServer stub;
    private String photo;

    @Before
    public void setUp() throws Exception {
        TestStorage.forgetFileProviderRoots();
        stub = TestServer.start();
        // Puts ClickUtil's static lastClick far in the past before each test, since a static value
        // set by an earlier test would otherwise still be there. Long.MIN_VALUE / 2 leaves room to
        // subtract it from any non-negative time without overflowing a long, which MIN_VALUE
        // itself would not.
        Field last = ClickUtil.class.getDeclaredField("lastClick");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
        // The galleries opened from home query this provider for photos.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, "home.png");
        FileOutputStream out = new FileOutputStream(file);
        // A tiny 4 by 4 image is enough; tests only check its path, taken from photo.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        photo = file.getAbsolutePath();
        // Every test starts with the consent value "0"; the consent test switches it to "1".
        abValue("0");
    }

    /** The home screen as a tap on the launcher icon starts it. */
    private MainActivity home() {
        Application app = RuntimeEnvironment.getApplication();
        // Launches as the launcher icon would, with the package's launch intent rather than a bare
        // component intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs the startup work posted within the first 100 ms before the test looks at the
        // screen.
        idle(100);
        return home;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis, running every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void abValue(final String value) throws Exception {
        // The A/B config endpoint replies with one key set to value; load() then fetches it, and
        // the wait ends once the manager returns that value.
        stub.replies.put("/abTest/getConfig", "{\"ss_mainpage_europe_permission\":\"" + value + "\"}");
        AbTestManager.getInstance().load();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AbTestManager.getInstance().getValue("ss_mainpage_europe_permission", "").equals(value);
            }
        });
    }

    private static Intent started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started intent, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the gallery that the activity started and picks its newest photo. */
    private static Intent pickFromGallery(Activity from, Class<? extends Activity> gallery, boolean confirm) {
        // Builds the gallery from the intent that from just started, then lays the grid out at 480
        // by 4000 so position 0 has a view holder to click.
        Activity picker = Robolectric.buildActivity(gallery, started(from)).setup().get();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.gallery_grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 4000);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The multi-pick gallery needs an explicit confirm after the tap.
        if (confirm) {
            picker.findViewById(R.id.gallery_confirm).performClick();
        }
        // The intent the gallery itself started, such as the editor or collage screen.
        return started(picker);
    }

    @Test
    public void homeShowsItsMenuCameraSettingsAndBanner() {
        MainActivity home = home();

        // The six menu buttons must all be HomeBtnItem views and visible.
        int[] ids = {R.id.item_btn_editor, R.id.item_btn_beauty, R.id.item_btn_beauty_mu, R.id.item_btn_collage,
                R.id.item_btn_cut, R.id.item_btn_body};
        for (int id : ids) {
            assertTrue(home.findViewById(id) instanceof HomeBtnItem);
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_camera_rl).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_mainact_setting).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ad_rcRelativeLayout).getVisibility());
    }

    @Test
    public void theBannerSlidesTheHomeAdOverItsPlaceholder() throws Exception {
        // Waits until the ad config reports placement 250 open, so the home screen finds it open
        // when created.
        AdConfig.getInstance().load();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AdConfig.getInstance().isPlacementClosed(250);
            }
        });
        MainActivity home = home();
        // A further second lets the banner show the native ad and hide the default image behind
        // it.
        idle(1000);

        assertEquals(View.VISIBLE, home.findViewById(R.id.main_native_ad_uninstal).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.layout_ad_default_img).getVisibility());
        assertFalse(((TextView) home.findViewById(R.id.native_title)).getText().toString().isEmpty());
    }

    @Test
    public void cameraButtonOpensTheCameraFromHomeAndSettingsIconOpensSettings() {
        MainActivity home = home();
        View camera = home.findViewById(R.id.main_camera_rl);
        long now = SystemClock.uptimeMillis();
        // A press and release at pixel (1, 1) with the same timestamp.
        camera.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        camera.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));

        Intent intent = started(home);
        assertEquals("com.seltezo.selfie.camera.CameraActivity", intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.getBooleanExtra("from_home_to_camera", false));
        // Besides the intent extra, the home-to-camera flag is also set on AppContext.
        assertTrue(AppContext.getInstance().fromHomeCamera);

        home.findViewById(R.id.iv_mainact_setting).performClick();
        assertEquals("com.seltezo.selfie.setting.SettingActivity", started(home).getComponent().getClassName());
    }

    @Test
    public void editBeautyMakeupAndBodyPickAPhotoThenOpenTheEditorWithTheirTabAndMode() {
        MainActivity home = home();
        int[] ids = {R.id.item_btn_editor, R.id.item_btn_beauty, R.id.item_btn_beauty_mu, R.id.item_btn_body};
        // Tab and mode expected per button in ids order; e.g. the makeup button (index 2) must
        // open tab 1 in mode 49.
        int[] tabs = {3, 0, 1, 2};
        int[] modes = {0, 0, 49, 0};
        for (int i = 0; i < ids.length; i++) {
            // Waits a second before each button so the clicks are not too close together.
            idle(1000);
            home.findViewById(ids[i]).performClick();

            Intent editor = pickFromGallery(home, GalleryActivityExtend.class, false);
            assertEquals("com.seltezo.selfie.editor.advance.EditorActivity", editor.getComponent().getClassName());
            assertEquals(tabs[i], editor.getIntExtra("select_tab_editor", -1));
            assertEquals(modes[i], editor.getIntExtra("extra_switch_mode", -1));
            assertEquals(4, editor.getIntExtra("shareActivityCallFromBrowse", 0));
            // Every editor launch carries 4 as shareActivityCallFromBrowse and the picked photo's
            // URI.
            assertTrue(editor.getData().toString().endsWith("/DCIM/home.png"));
        }
    }

    @Test
    public void collageOpensTheMultiPickerThenTheGalleryCollage() {
        MainActivity home = home();
        home.findViewById(R.id.item_btn_collage).performClick();

        // The collage path uses the multi-pick gallery and must hand the picked photo on as the
        // first "key_photos" entry.
        Intent collage = pickFromGallery(home, GalleryMultiActivityExtend.class, true);
        assertEquals("com.seltezo.selfie.GalleryCollageActivity", collage.getComponent().getClassName());
        ArrayList<PhotoInfo> photos = collage.getParcelableArrayListExtra("key_photos");
        assertEquals(photo, photos.get(0)._data);
    }

    @Test
    public void cutOutOpensThePickerThenTheCutOut() {
        MainActivity home = home();
        home.findViewById(R.id.item_btn_cut).performClick();
        // The picker is driven by hand because the cut screen is started from home, not from the
        // picker, which only finishes.
        Activity picker = Robolectric.buildActivity(GalleryActivityExtend.class, started(home)).setup().get();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.gallery_grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 4000);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent cut = started(home);
        assertEquals("com.seltezo.selfie.editor.advance.CutActivity", cut.getComponent().getClassName());
        assertTrue(cut.getData().getPath().endsWith("/DCIM/home.png"));
        assertEquals(4, cut.getIntExtra("shareActivityCallFromBrowse", 0));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity home = home();
        // Timeline: after idling 3100 ms the first back only shows the toast.
        idle(3100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.home_exit_again), ShadowToast.getTextOfLatestToast());

        // 2100 ms later is past the two-second window, so this back press counts as a first one
        // again.
        idle(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // 1500 ms after that falls inside the window, so home finishes.
        idle(1500);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theLaunchAdShowsThenTheStartAppAdShowsAndCloses() throws Exception {
        AdConfig.getInstance().load();
        // Waits until placement 300 is open, so the launch ad appears when home starts.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AdConfig.getInstance().isPlacementClosed(300);
            }
        });
        MainActivity home = home();
        View launch = home.findViewById(R.id.launch_ad_skip);
        assertTrue(launch.isShown());

        // After 3 s the launch ad's skip view is gone from the hierarchy and a StartAppAdDialog
        // shows; its close button dismisses it.
        idle(3000);
        assertNull(home.findViewById(R.id.launch_ad_skip));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof StartAppAdDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.start_app_ad_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void thePermissionGuideShowsOnceAndAsksForThePermissions() {
        // Built without an intent; the permission guide is the first dialog shown.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.alter_dialog_confirm).performClick();
        assertFalse(guide.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // Confirming the guide closes it and requests permissions, with CAMERA first.
        assertEquals(android.Manifest.permission.CAMERA, request.requestedPermissions[0]);

        controller.pause().resume();
        // Still the same dialog after pause and resume, meaning no second guide was shown.
        assertTrue(ShadowDialog.getLatestDialog() == guide);
    }

    @Test
    public void theConsentDialogShowsOnceWhenTheConfigServerAsksForItAndReadOpensThePrivacyPage() throws Exception {
        // The consent dialog only shows when the remote value is "1".
        abValue("1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertEquals(controller.get().getString(R.string.request_permission_show_tips_europe),
                ((TextView) consent.findViewById(R.id.alter_dialog_main_text)).getText().toString());

        // Cancel is the read action: it opens the web page with the privacy text.
        consent.findViewById(R.id.alter_dialog_cancel).performClick();
        Intent web = started(controller.get());
        assertEquals("com.seltezo.selfie.setting.SettingWebActivity", web.getComponent().getClassName());
        assertEquals(controller.get().getString(R.string.about_privacy), web.getStringExtra("text"));

        consent.findViewById(R.id.alter_dialog_confirm).performClick();
        assertFalse(consent.isShowing());
        // After confirm, a pause and resume must not bring up another consent dialog.
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog() == consent);
    }

    @Test
    public void resultsRouteBackToTheCameraAndTheEditor() {
        MainActivity home = home();
        String camera = "com.seltezo.selfie.camera.CameraActivity";

        // Return type 4 restarts the camera for result with code 4210 and passes the 4 along.
        home.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("shareActivityReturnType", 4));
        ShadowActivity.IntentForResult collage = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(camera, collage.intent.getComponent().getClassName());
        assertEquals(4210, collage.requestCode);
        assertEquals(4, collage.intent.getIntExtra("shareActivityReturnType", 0));

        // Return type 5 starts it with code 4211 and shopNewFilterEn set.
        home.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("shareActivityReturnType", 5));
        ShadowActivity.IntentForResult shop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(4211, shop.requestCode);
        assertTrue(shop.intent.getBooleanExtra("shopNewFilterEn", false));

        // Return type 2 opens the camera as from home.
        home.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("shareActivityReturnType", 2));
        assertTrue(started(home).getBooleanExtra("from_home_to_camera", false));

        // The share screen's way back: "toback" names this screen, from_type where to go.
        AppContext.getInstance().put("from_type", 19);
        // from_type 19 sends the user to the camera and resets from_type to -1.
        home.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("toback", MainActivity.class.getName()));
        Intent back = started(home);
        assertEquals(camera, back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("from_home_to_camera", false));
        assertEquals(-1, AppContext.getInstance().getFromType());

        // from_type 12, with imagePath set, starts the editor for result with request code 51.
        AppContext.getInstance().imagePath = photo;
        AppContext.getInstance().put("from_type", 12);
        home.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("toback", MainActivity.class.getName()));
        ShadowActivity.IntentForResult editor = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.seltezo.selfie.editor.advance.EditorActivity", editor.intent.getComponent().getClassName());
        assertEquals(51, editor.requestCode);
    }

    @Test
    public void theRemoteSwitchClosesHomeOnTheNextCheck() throws Exception {
        // The config reply for the app's key carries "m":"closed"; the test waits until that is
        // stored as spkey_close_app.
        stub.replies.put("/getConfig/photo.editor.beauty.cam", "{\"c\":500,\"d\":\"\",\"m\":\"closed\"}");
        MainActivity first = home();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppContext.getInstance().getBoolean("spkey_close_app", false);
            }
        });
        // Checks that the config path was actually requested.
        boolean asked = false;
        for (StubServer.Request request : stub.requests) {
            asked |= request.path.equals("/getConfig/photo.editor.beauty.cam");
        }
        assertTrue(asked);
        // The first screen stays open; only a later start checks the stored switch and finishes.
        assertFalse(first.isFinishing());

        final MainActivity next = home();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return next.isFinishing();
            }
        });
    }

    @Test
    public void withTheHomePageOffTheAppStartsAtTheCamera() {
        // With the home page setting off, start goes straight to the camera, without the from-home
        // flag.
        AppContext.getInstance().setSetting("setting_home_open", false);
        MainActivity home = home();

        Intent camera = started(home);
        assertEquals("com.seltezo.selfie.camera.CameraActivity", camera.getComponent().getClassName());
        assertFalse(camera.getBooleanExtra("from_home_to_camera", false));
    }

    @Test
    public void theShortcutOpensTheGalleryForEditAndAnEmptyPickClosesHome() {
        // The shortcut flag makes home open the single-photo gallery for result with request code
        // 1655.
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("is_from_shortcut", true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();

        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(GalleryActivityExtend.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(1655, gallery.requestCode);
        // A RESULT_OK with no data, as an empty pick, must finish home.
        home.onActivityResult(1655, Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
    }
}
