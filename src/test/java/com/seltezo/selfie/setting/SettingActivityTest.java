/*
 * Exercises the settings screen in Robolectric. Each switch row must write its preference into the
 * shared AppContext, and each link row must start its screen. Several tests then open the camera
 * through CameraStart to check that a setting reaches the shot. Before each test, setUp registers
 * the media provider and grants permissions, which the camera and gallery paths rely on. The
 * helpers build the screen as the home icon does, read the next started intent, and take a photo
 * and drain the main looper.
 */
package com.seltezo.selfie.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.kyleduo.switchbutton.SwitchButton;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.melnetor.selfie.TestStorage;
import com.melnetor.util.SavePathUtil;
import com.seltezo.selfie.TestServer;
import com.seltezo.selfie.camera.CameraActivity;
import com.seltezo.selfie.camera.CameraStart;
import com.seltezo.selfie.editor.PreEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {

    @Before
    public void setUp() throws Exception {
        TestStorage.forgetFileProviderRoots();
        // Registers MediaProvider under the "media" authority, the same authority the
        // save-original test expects on the editor's data Uri.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        CameraStart.grantPermissions();
    }

    /** Takes a photo with the camera the home screen opens; the screen it starts next. */
    private static Intent shot(CameraActivity camera) {
        camera.findViewById(R.id.takePic).performClick();
        // Idling the main looper runs the work the shutter click posted to the main thread before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return started(camera);
    }

    /** Settings as the home screen's settings icon starts it. */
    private static SettingActivity settings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static Intent started(Activity activity) {
        // Returns null when nothing has been started since the last read, which several tests
        // assert on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachRowAndSwitchStoresItsSetting() {
        SettingActivity settings = settings();
        AppContext state = AppContext.getInstance();
        // The starting values are captured so the test holds whatever the defaults are: each click
        // must invert its stored value.
        boolean home = state.isHomeOpen();
        boolean save = state.isSaveOriginImage();
        boolean mirror = state.isMirror();
        boolean fast = state.isFastSelfie();

        settings.findViewById(R.id.model_home_open_rl).performClick();
        settings.findViewById(R.id.save_image_rl).performClick();
        settings.findViewById(R.id.mirror_rl).performClick();
        settings.findViewById(R.id.fastselfiemode_rl).performClick();

        // The default passed to getBoolean is the old value, so a key that was never written reads
        // as unchanged and fails the check.
        assertEquals(!home, state.getBoolean("setting_home_open", home));
        assertEquals(!save, state.getBoolean("save_origin_image", save));
        assertEquals(!mirror, state.getBoolean("set_mirror", mirror));
        assertEquals(!fast, state.getBoolean("set_fastselfie", fast));
        assertEquals(!home, ((SwitchButton) settings.findViewById(R.id.home_open_md)).isChecked());

        ((SwitchButton) settings.findViewById(R.id.mirror_sb_md)).setChecked(mirror);
        assertEquals(mirror, state.getBoolean("set_mirror", !mirror));
    }

    @Test
    public void turningRealtimeBeautyOffAsksFirstAndCancelKeepsItOn() {
        SettingActivity settings = settings();
        assertTrue(AppContext.getInstance().isRealtimeEffect());

        settings.findViewById(R.id.realtimebeauty_rl).performClick();
        // The stored flag is already false right after the row click, before the dialog is
        // answered. Cancel must then write it back, and the read below defaults to false so only a
        // real write of true passes.
        assertFalse(AppContext.getInstance().getBoolean("set_realtimeeffect", true));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.setting_realtime_effect_toast),
                ((TextView) confirm.findViewById(R.id.alter_dialog_main_text)).getText().toString());

        confirm.findViewById(R.id.alter_dialog_cancel).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(AppContext.getInstance().getBoolean("set_realtimeeffect", false));
    }

    @Test
    public void theRowsOpenTheirScreens() {
        SettingActivity settings = settings();

        settings.findViewById(R.id.watermark_rl).performClick();
        assertEquals(SettingWaterMarkActivity.class.getName(), started(settings).getComponent().getClassName());

        settings.findViewById(R.id.rl_pay_for_ad).performClick();
        Intent subscribe = started(settings);
        assertEquals("com.seltezo.selfie.subscribe.SubscribeActivity", subscribe.getComponent().getClassName());
        assertEquals("setting", subscribe.getStringExtra("from"));

        settings.findViewById(R.id.settint_about).performClick();
        assertEquals(AboutActivity.class.getName(), started(settings).getComponent().getClassName());

        settings.findViewById(R.id.settint_fqa).performClick();
        Intent faq = started(settings);
        assertEquals(SettingWebActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("http://store.vendor.example/aboutus/src/fqa/fqa_en.html", faq.getStringExtra("http"));

        settings.findViewById(R.id.feed_back_rl).performClick();
        assertEquals("com.seltezo.selfie.setting.feedback.FeedbackActivity", started(settings).getComponent().getClassName());

        settings.findViewById(R.id.model_filter_share_rl).performClick();
        Intent chooser = started(settings);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the store details path with the app id is checked, not the full share wording.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.melnetor.selfie"));
    }

    @Test
    public void rateOpensThisAppsMarketPageWhereAStoreIsInstalled() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.love_me_rl).performClick();
        // No activity resolves the market intent yet, so the rate row must start nothing.
        assertEquals(null, started(settings));

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + settings.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Registers a resolver for exactly this market Uri; after that the same click must start
        // it and set the like preference to true.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(market, store);
        settings.findViewById(R.id.love_me_rl).performClick();

        assertEquals(market.getData(), started(settings).getData());
        // The preferences file and key are read exactly as the activity stores them; mode 0 is
        // private mode.
        assertTrue(settings.getSharedPreferences("likeapp20151130", 0).getBoolean("likeappOk", false));
    }

    @Test
    public void adjustCameraOpensTheChosenCameraAndItsResultIsConfirmed() {
        SettingActivity settings = settings();
        String[] sides = {"back", "front"};
        int[] ids = {R.id.choose_dialog_back, R.id.choose_dialog_front};
        // Index i picks the dialog button and the expected camera id and request code: back gives
        // cameraID 0 and code 2439, front gives 1 and 2440. The row is clicked again in each pass
        // so a fresh dialog is shown.
        for (int i = 0; i < ids.length; i++) {
            settings.findViewById(R.id.model_adjust_camera_rl).performClick();
            ShadowDialog.getLatestDialog().findViewById(ids[i]).performClick();

            ShadowActivity.IntentForResult camera = shadowOf(settings).getNextStartedActivityForResult();
            // The first argument of each assertion is the side's label, shown in the failure
            // message.
            assertEquals(sides[i], "com.seltezo.selfie.camera.CameraActivity", camera.intent.getComponent().getClassName());
            assertEquals(sides[i], "is_from_setting", camera.intent.getStringExtra("is_from_setting"));
            assertEquals(sides[i], i, camera.intent.getIntExtra("cameraID", -1));
            assertEquals(sides[i], 2439 + i, camera.requestCode);
        }
        // 2440 is the front camera's request code from the loop, and an OK result for it must show
        // the success toast.
        settings.onActivityResult(2440, Activity.RESULT_OK, new Intent());
        assertEquals(settings.getString(R.string.dialog_adjust_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRemoveAdsCardOpensSubscribeUntilAdsArePaidFor() {
        SettingActivity settings = settings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_not_pay_for_ad).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_pay_for_ad).getVisibility());
        assertFalse(AppContext.getInstance().isVip());

        // The VIP key is written and a new activity is built so its setup reads the paid state;
        // the first activity keeps its old layout.
        AppContext.getInstance().putBoolean("sp_key_vip_ads", true);
        settings = settings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_pay_for_ad).getVisibility());
        settings.findViewById(R.id.rl_pay_for_ad).performClick();
        // For a paid user the card starts nothing and only shows the already-paid toast.
        assertEquals(null, started(settings));
        assertEquals(settings.getString(R.string.setting_pay_for_ad_payed_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutConfirmedHidesItsRow() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.rl_login_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.ll_login_out).getVisibility());
    }

    @Test
    public void saveOriginalPutsTheCameraShotInTheGalleryToo() {
        // The settings screen is used only to flip the switch; the camera opened next must pick
        // the setting up from AppContext.
        settings().findViewById(R.id.save_image_rl).performClick();

        Intent editor = shot(CameraStart.open());
        assertEquals(PreEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor's data Uri must carry the MediaStore authority, which shows the shot went
        // through the media provider.
        assertEquals(MediaStore.AUTHORITY, editor.getData().getAuthority());
    }

    @Test
    public void fastSelfieSavesTheShotWithoutTheEditor() throws Exception {
        settings().findViewById(R.id.fastselfiemode_rl).performClick();

        // External storage is marked mounted before the shot. With no editor started, the test
        // then waits on the callable until the save directory lists exactly one file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(null, shot(CameraStart.open()));
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String[] saved = SavePathUtil.getSaveDir().list();
                return saved != null && saved.length == 1;
            }
        });
    }

    @Test
    public void mirrorOffShowsTheFrontCameraUnmirrored() {
        // A single click flips mirror from its default, and the test expects that to leave the
        // front preview unmirrored.
        settings().findViewById(R.id.mirror_rl).performClick();

        CameraActivity camera = CameraStart.open();
        assertTrue(camera.faceCameraView.isFrontCamera());
        assertFalse(camera.faceCameraView.isPreviewMirror());
    }

    @Test
    public void realtimeBeautyConfirmedOffReachesTheCameraAndItsPhoto() {
        settings().findViewById(R.id.realtimebeauty_rl).performClick();
        // Unlike the cancel test, confirming keeps realtime effect off. The editor intent must
        // carry it as a false extra, and the read defaults to true so a missing extra fails.
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();

        Intent editor = shot(CameraStart.open());
        assertFalse(editor.getBooleanExtra("settingact_openeffect", true));
    }

    @Test
    public void calibrationFromSettingsStoresTheRotationSet() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.model_adjust_camera_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_dialog_back).performClick();
        // The camera is opened with the very intent settings started for result, so it gets the
        // is_from_setting extra and the back camera id.
        CameraActivity camera = CameraStart.open(shadowOf(settings).getNextStartedActivityForResult().intent);

        // After the tips dialog's start button, the looper is idled so the adjust dialog has been
        // shown before it is fetched as the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_dialog_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog adjust = ShadowDialog.getLatestDialog();
        adjust.findViewById(R.id.adjust_dialog_rotate).performClick();
        adjust.findViewById(R.id.adjust_dialog_done).performClick();

        // One rotate press followed by done is expected to store 90 degrees for camera id 0,
        // return RESULT_OK to settings and finish the camera.
        assertEquals(90f, AppContext.getInstance().getRotationOffset(0), 0f);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(camera.isFinishing());
    }
}
