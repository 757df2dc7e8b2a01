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
import android.view.View;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Settings as the home screen's settings icon starts it. */
    private static SettingActivity settings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachRowAndSwitchStoresItsSetting() {
        SettingActivity settings = settings();
        AppContext state = AppContext.getInstance();
        boolean home = state.isHomeOpen();
        boolean save = state.isSaveOriginImage();
        boolean mirror = state.isMirror();
        boolean fast = state.isFastSelfie();

        settings.findViewById(R.id.model_home_open_rl).performClick();
        settings.findViewById(R.id.save_image_rl).performClick();
        settings.findViewById(R.id.mirror_rl).performClick();
        settings.findViewById(R.id.fastselfiemode_rl).performClick();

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
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.melnetor.selfie"));
    }

    @Test
    public void rateOpensThisAppsMarketPageWhereAStoreIsInstalled() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.love_me_rl).performClick();
        assertEquals(null, started(settings));

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + settings.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(market, store);
        settings.findViewById(R.id.love_me_rl).performClick();

        assertEquals(market.getData(), started(settings).getData());
        assertTrue(settings.getSharedPreferences("likeapp20151130", 0).getBoolean("likeappOk", false));
    }

    @Test
    public void adjustCameraOpensTheChosenCameraAndItsResultIsConfirmed() {
        SettingActivity settings = settings();
        String[] sides = {"back", "front"};
        int[] ids = {R.id.choose_dialog_back, R.id.choose_dialog_front};
        for (int i = 0; i < ids.length; i++) {
            settings.findViewById(R.id.model_adjust_camera_rl).performClick();
            ShadowDialog.getLatestDialog().findViewById(ids[i]).performClick();

            ShadowActivity.IntentForResult camera = shadowOf(settings).getNextStartedActivityForResult();
            assertEquals(sides[i], "com.seltezo.selfie.camera.CameraActivity", camera.intent.getComponent().getClassName());
            assertEquals(sides[i], "is_from_setting", camera.intent.getStringExtra("is_from_setting"));
            assertEquals(sides[i], i, camera.intent.getIntExtra("cameraID", -1));
            assertEquals(sides[i], 2439 + i, camera.requestCode);
        }
        settings.onActivityResult(2440, Activity.RESULT_OK, new Intent());
        assertEquals(settings.getString(R.string.dialog_adjust_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRemoveAdsCardOpensSubscribeUntilAdsArePaidFor() {
        SettingActivity settings = settings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_not_pay_for_ad).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_pay_for_ad).getVisibility());
        assertFalse(AppContext.getInstance().isVip());

        AppContext.getInstance().putBoolean("sp_key_vip_ads", true);
        settings = settings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_pay_for_ad).getVisibility());
        settings.findViewById(R.id.rl_pay_for_ad).performClick();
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
}
