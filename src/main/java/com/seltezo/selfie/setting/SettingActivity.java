/*
 * Runs the settings screen: it binds a fixed set of tappable rows, five toggle switches and a
 * paid-member card, and dispatches every click through a single onClick switch. Each toggle is
 * stored in the inherited appState and can be changed two ways, by tapping the switch or its row;
 * both paths write appState first and then move the switch, so the switch listener sees no
 * difference and does nothing twice. The member card is sized from the screen width at creation,
 * and its visible or hidden state is recomputed on every resume from a stored flag and the
 * subscription manager. The purchase inventory is read once in onCreate, and onResume re-reads
 * every switch from appState so changes made on other screens show up.
 */
package com.seltezo.selfie.setting;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.analytics.EventReporter;
import com.melnetor.analytics.ParamEventReporter;
import com.melnetor.util.FeatureUtil;
import com.melnetor.util.MarketUtil;
import com.melnetor.util.ToastUtil;
import com.melnetor.selfie.R;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.dialog.DialogFactory;
import com.melnetor.stat.StatApi;
import com.kyleduo.switchbutton.SwitchButton;
import com.evdarel.shop.net.NetworkUtil;
import com.seltezo.billing.BillingHelper;
import com.seltezo.selfie.BaseLoginActivity;
import com.seltezo.selfie.camera.CameraActivity;
import com.seltezo.selfie.setting.feedback.FeedbackActivity;
import com.seltezo.selfie.subscribe.SubscribeActivity;
import com.seltezo.selfie.subscribe.SubscribeManager;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.common.utils.DensityUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Most clicks on this screen, from rows, the back button and the switches themselves, arrive at
 * the onClick method below.
 */
public class SettingActivity extends BaseLoginActivity implements View.OnClickListener {
    /**
     * The card height is the available width divided by this ratio (see adjustPayLayoutHeight).
     */
    private static final float VIP_CARD_IMAGE_RATIOS = 1.7835052F;
    /**
     * Sentinel compared against the stored member expiry date; when they match, the date text is
     * not copied into expirationDateView.
     */
    private static final String NEVER_EXPIRE_STRING = "永久使用";
    /**
     * Joins the description lines so each one after the first starts on a new line with a leading
     * dash.
     */
    private static final String TEXT_VIEW_SPACING = "\n-";

    private ImageView backButton;
    private ImageView newCheckImage;
    private ImageView realtimeBeautyNewCheckImage;
    private TextView expirationDateView;
    private TextView productDescView;
    private RelativeLayout notVipLayout;
    private LinearLayout vipLayout;
    private SharedPreferences feedbackPreferences;
    private SharedPreferences.Editor prefsEditor;
    private Dialog pendingDialog;

    private SwitchButton homeOpenSwitch = null;
    private SwitchButton saveOriginSwitch = null;
    private SwitchButton spareSwitch = null;
    private SwitchButton mirrorSwitch = null;
    private SwitchButton sb_fastselfie = null;
    private SwitchButton realtimeEffectSwitch = null;

    private RelativeLayout[] itemLayouts;

    /**
     * Each id here must name a RelativeLayout in setting_activity, because initViews casts every
     * lookup and attaches this activity as its click listener; the index here matches the index in
     * itemLayouts.
     */
    private int[] itemIds = new int[]{
            R.id.rl_pay_for_ad,
            R.id.model_home_open_rl,
            R.id.save_image_rl,
            R.id.watermark_rl,
            R.id.mirror_rl,
            R.id.feed_back_rl,
            R.id.check_version_rl,
            R.id.love_me_rl,
            R.id.model_filter_share_rl,
            R.id.model_adjust_camera_rl,
            R.id.fastselfiemode_rl,
            R.id.realtimebeauty_rl,
            R.id.settint_about,
            R.id.settint_fqa,
            R.id.rl_login_out
    };

    private Inventory billingInventory = null;

    private Dialog logoutDialog = null;
    
    private int counter = 0;
    /**
     * Set by refreshVipState and then written to appState as the member state, but only on the
     * branch where the stored paid flag is false.
     */
    private boolean vipActive = false;
    /**
     * Cancelled on pause and whenever the realtime effect is switched back on.
     */
    private Toast toast = null;

    private Dialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        initViews();
        initSwitches();
        // Runs after the views exist; onResume later recomputes the member state and can overwrite
        // the value set here.
        refreshPurchaseState();
    }

    private void initViews() {
        // Must run before the other lookups only in the sense that it resizes rl_pay_for_ad, which
        // the item loop below binds again by id.
        adjustPayLayoutHeight();

        vipLayout = (LinearLayout) findViewById(R.id.ll_pay_for_ad);
        notVipLayout = (RelativeLayout) findViewById(R.id.ll_not_pay_for_ad);
        expirationDateView = (TextView) findViewById(R.id.tv_expriation_date);
        productDescView = (TextView) findViewById(R.id.product_desc_view);
        // With three strings A, B and C this yields "-A", newline, "-B", newline, "-C".
        String productDescText = "-"+getString(R.string.Vipcard_text1)
                                +TEXT_VIEW_SPACING+getString(R.string.Vipcard_text2)
                                +TEXT_VIEW_SPACING+getString(R.string.Vip_card_text4);
        productDescView.setText(productDescText);
        // Any stored date other than the sentinel is shown as is; refreshVipState repeats this
        // check on every resume and supplies the text for the sentinel case.
        if (!NEVER_EXPIRE_STRING.equals(AppContext.getInstance().getVipExpireDate())) {
            expirationDateView.setText(AppContext.getInstance().getVipExpireDate());
        }
        // Passing false makes the method return at once, so nothing changes here; only the
        // watermark row click clears the flag.
        clearWatermarkBadge(false);

        backButton = (ImageView) findViewById(R.id.setting_back_btn);
        backButton.setOnClickListener(this);
        if (Build.VERSION.SDK_INT < 21) {
            //在5.0以下的版本，隐藏用来模拟沉浸式头部的top_line
            findViewById(R.id.top_line).setVisibility(View.GONE);
        }

        newCheckImage = (ImageView) findViewById(R.id.new_check_image);
        // Starts hidden; the only other code touching it is the version-check click, which can
        // only hide it again.
        newCheckImage.setVisibility(View.GONE);
        realtimeBeautyNewCheckImage = (ImageView) findViewById(R.id.realtime_beauty_new_check_image);

        // Simple mode hides three rows, but they stay in itemLayouts and keep their click
        // listeners.
        if (FeatureUtil.isSimpleMode(this)) {
            (findViewById(R.id.save_image_rl)).setVisibility(View.GONE);
            (findViewById(R.id.watermark_rl)).setVisibility(View.GONE);
            (findViewById(R.id.check_version_rl)).setVisibility(View.GONE);
        }
        if (!FeatureUtil.isVersionCheckEnabled(this)) {
            (findViewById(R.id.check_version_rl)).setVisibility(View.GONE);
        }

        // A missing id or a view of another type would fail here with a null or cast error, so
        // itemIds and the layout must change together.
        itemLayouts = new RelativeLayout[itemIds.length];
        for (int index = 0; index < itemIds.length; index++) {
            itemLayouts[index] = (RelativeLayout) findViewById(itemIds[index]);
            itemLayouts[index].setOnClickListener(this);
        }

        feedbackPreferences = getSharedPreferences("umeng_fb", 0);
        prefsEditor = feedbackPreferences.edit();
    }

    /**
     * 根据屏幕宽度动态计算去广告type高度
     */
    private void adjustPayLayoutHeight() {
        int screenWidth = DensityUtil.getScreenWidth(this);
        int padding = DensityUtil.dpToPx(this, 30.0F);
        int adjustWidth = screenWidth - padding;
        RelativeLayout vipCardLayout = (RelativeLayout)findViewById(R.id.rl_pay_for_ad);
        ViewGroup.LayoutParams layoutParams = vipCardLayout.getLayoutParams();
        layoutParams.width = adjustWidth;
        // Example: a 1080 px wide screen at density 3 gives 90 px padding, width 990 and height
        // 990 / 1.7835052 = 555 after truncation.
        layoutParams.height = (int) (adjustWidth / VIP_CARD_IMAGE_RATIOS);
        vipCardLayout.setLayoutParams(layoutParams);
    }

    private void clearWatermarkBadge(boolean isUserAction) {
        // Called with false during setup, so the flag is only cleared after a real tap on the
        // watermark row.
        if (!isUserAction) {
            return;
        }
        // Writes only when the flag is still set, so repeat taps do no extra writes.
        if (!appState.getFlag("sp_key_setting_watermark_newdot_180308")) {
            return;
        }
        appState.setFlag("sp_key_setting_watermark_newdot_180308", false);
    }

    private void initSwitches() {
        homeOpenSwitch = (SwitchButton) this.findViewById(R.id.home_open_md);
        // The initial state is applied before the listener below is attached, so loading the
        // stored value does not count as a user change.
        homeOpenSwitch.setCheckedImmediately(appState.isHomeOpen());
        homeOpenSwitch.setBackColorRes(appState.isHomeOpen() ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);

        homeOpenSwitch.setOnClickListener(this);
        homeOpenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean oldValue = appState.isHomeOpen();
                // This return stops a second toggle when the row handler in onClick has already
                // saved the new value and then moves the switch.
                if (oldValue == isChecked) return;
                Map<String, String> map = new HashMap<String, String>();
                boolean newValue = !oldValue;
                appState.setSetting("setting_home_open", newValue);
                homeOpenSwitch.setBackColorRes(newValue ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
                // Reports the change as a setting event carrying on or off.
                homeOpenSwitch.setChecked(newValue);
                map.put("set_home_open", newValue ? "on" : "off");
                StatApi.onEvent(SettingActivity.this, "setting_event", map);
            }
        });

        // 保存原图开关
        saveOriginSwitch = (SwitchButton) this.findViewById(R.id.save_sb_md);
        saveOriginSwitch.setCheckedImmediately(appState.isSaveOriginImage());
        saveOriginSwitch.setBackColorRes(appState.isSaveOriginImage() ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);

        saveOriginSwitch.setOnClickListener(this);
        saveOriginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean oldValue = appState.isSaveOriginImage();
                if (oldValue == isChecked) return;
                Map<String, String> map = new HashMap<String, String>();
                boolean newValue = !oldValue;
                appState.setSetting("save_origin_image", newValue);
                saveOriginSwitch.setBackColorRes(newValue ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
                saveOriginSwitch.setChecked(newValue);
                map.put("save_origin_image", newValue ? "on" : "off");
                StatApi.onEvent(SettingActivity.this, "setting_event", map);
            }
        });

        // 前置相机镜像开关
        mirrorSwitch = (SwitchButton) this.findViewById(R.id.mirror_sb_md);
        mirrorSwitch.setCheckedImmediately(appState.isMirror());
        mirrorSwitch.setBackColorRes(appState.isMirror() ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);

        mirrorSwitch.setOnClickListener(this);
        mirrorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean oldValue = appState.isMirror();
                if (oldValue == isChecked) return;
                Map<String, String> map = new HashMap<String, String>();
                boolean newValue = !oldValue;
                appState.setSetting("set_mirror", newValue);
                mirrorSwitch.setBackColorRes(newValue ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
                mirrorSwitch.setChecked(newValue);
                map.put("set_mirror", newValue ? "on" : "off");
                StatApi.onEvent(SettingActivity.this, "setting_event", map);
            }
        });

        // 快速自拍
        sb_fastselfie = (SwitchButton) this.findViewById(R.id.fastselfiemode_sb_md);
        sb_fastselfie.setCheckedImmediately(appState.isFastSelfie());
        sb_fastselfie.setBackColorRes(appState.isFastSelfie() ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);

        sb_fastselfie.setOnClickListener(this);
        sb_fastselfie.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Unlike the other toggles, this listener reports through ParamEventReporter and does
            // not set the switch again itself.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean oldValue = appState.isFastSelfie();
                if (oldValue == isChecked)
                    return;

                boolean newValue = !oldValue;
                appState.setSetting("set_fastselfie", newValue);
                sb_fastselfie.setBackColorRes(newValue ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
                ParamEventReporter.report(SettingActivity.this.getApplicationContext(), "setting_fastSelfie_click", "fastSelfie", newValue ? "on" : "off");
            }
        });

        realtimeEffectSwitch = (SwitchButton) this.findViewById(R.id.btn_switch_realtimeeffect);
        realtimeEffectSwitch.setCheckedImmediately(appState.isRealtimeEffect());
        realtimeEffectSwitch.setBackColorRes(appState.isRealtimeEffect() ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
        // This switch has no early return and no click listener, so every change event flips the
        // stored value and sends the report, whatever isChecked is.
        realtimeEffectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean oldValue = appState.isRealtimeEffect();
                // Same as !oldValue: e.g. stored true becomes false.
                boolean newValue = (oldValue) ? false : true;
                appState.setSetting("set_realtimeeffect", newValue);
                realtimeEffectSwitch.setBackColorRes(newValue ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
                // Turning the effect off builds a non-cancelable confirm dialog; confirming only
                // closes it and keeps the value off.
                if (!newValue) {
                    final Dialog dialog = DialogFactory.createStyledDialog(SettingActivity.this, R.style.Theme_dialog, null, getString(R.string.setting_realtime_effect_toast), getString(R.string.common_confirm), getString(R.string.dialog_cancel), null, null);
                    dialog.setCancelable(false);
                    TextView btnConfirm = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
                    TextView btnCancel = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel moves the switch back on, which fires this listener again:
                            // the stored false flips to true, the colour returns to checked, the
                            // toast is cancelled and a second report is sent.
                            realtimeEffectSwitch.setChecked(true);
                            dialog.dismiss();
                        }
                    });
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    if (null != toast) {
                        toast.cancel();
                    }
                }
                EventReporter.report(SettingActivity.this.getApplicationContext(), "settingPage_realtime_beauty_click");
            }
        });
    }

    @Override
    protected void onResume() {
        // Both refreshes run before super.onResume, so stored values and the member card are up to
        // date when the screen becomes visible.
        refreshSwitches();
        refreshVipState();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (null != toast) {
            toast.cancel();
        }
        super.onPause();
    }

    public void showCameraChoiceDialog() {
        // Cancelable by back and by touching outside; on API 21 and up, each of the three buttons
        // gets a ripple background.
        final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_choose);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        if (Build.VERSION.SDK_INT >= 21) {
            dialog.findViewById(R.id.choose_dialog_back).setBackgroundResource(R.drawable.ripple_bg);
            dialog.findViewById(R.id.choose_dialog_front).setBackgroundResource(R.drawable.ripple_bg);
            dialog.findViewById(R.id.choose_dialog_cancel).setBackgroundResource(R.drawable.ripple_bg);
        }
        dialog.findViewById(R.id.choose_dialog_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SettingActivity.this, CameraActivity.class);
                intent.putExtra("is_from_setting", "is_from_setting");
                intent.putExtra("cameraID", CameraInfo.CAMERA_FACING_BACK);
                // 2439 is used for the back camera and 2440 for the front; onActivityResult shows
                // a success toast for either when the result is RESULT_OK.
                startActivityForResult(intent, 2439);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.choose_dialog_front).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SettingActivity.this, CameraActivity.class);
                intent.putExtra("is_from_setting", "is_from_setting");
                intent.putExtra("cameraID", CameraInfo.CAMERA_FACING_FRONT);
                startActivityForResult(intent, 2440);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.choose_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Only drops the reference; the dialog is not dismissed here.
        if (null != pendingDialog) {
            pendingDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the activity and consumes the key, so the default back handling never
            // runs.
            case KeyEvent.KEYCODE_BACK: {
                finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK this screen always finishes, either after opening CameraActivity with
        // CLEAR_TOP or after handing RESULT_OK back to its caller; other result codes leave the
        // screen open.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                if (appState.shouldReturnToCamera()) {
                    Intent intent = new Intent(SettingActivity.this, CameraActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    this.setResult(RESULT_OK, new Intent());
                }
                finish();
            }
        } else if (requestCode == 2440 ||
                requestCode == 2439) {
            if (resultCode == RESULT_OK) {
                ToastUtil.show(this, R.string.dialog_adjust_success);
            }
        } else {
            // Request codes not handled here go to the base class, which may have its own codes.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void shareApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String shareTitle=getString(R.string.setting_share_app_text)+"\n";
        // The shared text is the localized share line, a newline, then the store listing link.
        intent.putExtra(Intent.EXTRA_TEXT,shareTitle+"https://play.google.com/store/apps/details?id=com.melnetor.selfie&referrer=utm_source%3Dsetting_share");
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_send_to)));
    }

    @Override
    public void onClick(View v) {
        // Every click first closes a showing loading dialog, even clicks that do nothing else.
        dismissLoadingDialog();
        Intent intent = null;
        // Filled only by the home-open, save-original and mirror rows; every other click reports
        // the event below with an empty map.
        Map<String, String> map = new HashMap<String, String>();
        switch (v.getId()) {
            case R.id.rl_pay_for_ad:
                openSubscribe();
                break;
            case R.id.settint_about://关于
                intent = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.check_version_rl://检查新版本
            {
                if(NetworkUtil.isNetworkAvailable(getApplicationContext())){
                    // With a network this only hides the new-version badge; without one it shows a
                    // network error toast instead.
                    if (newCheckImage.getVisibility() == View.VISIBLE) {
                        newCheckImage.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.showWithGravity(this, 0, R.string.common_network_error);
                }
            }
            break;
            case R.id.feed_back_rl://反馈
            {
                if(NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    intent = new Intent(this, FeedbackActivity.class);
                    startActivity(intent);
                }
                else{
                    ToastUtil.showWithGravity(this, 0, R.string.sns_msg_network_unavailable);
                }
            }
            break;
            case R.id.model_home_open_rl:
                boolean oldValue = appState.isHomeOpen();
                boolean newValue = !oldValue;
                appState.setSetting("setting_home_open", newValue);
                homeOpenSwitch.setBackColorRes(newValue ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
                // appState is written before the switch moves, so the switch listener reads the
                // new value, finds it equal to isChecked and returns without saving or reporting
                // again.
                homeOpenSwitch.setChecked(newValue);
                map.put("set_home_open", newValue ? "on" : "off");
                break;
            case R.id.save_image_rl:
                boolean oldValue_save = appState.isSaveOriginImage();
                boolean newValue_save = !oldValue_save;
                appState.setSetting("save_origin_image", newValue_save);
                saveOriginSwitch.setBackColorRes(newValue_save ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
                saveOriginSwitch.setChecked(newValue_save);
                map.put("save_origin_image", newValue_save ? "on" : "off");
                break;
            case R.id.watermark_rl:
                // Clears the watermark flag before opening the watermark screen.
                clearWatermarkBadge(true);
                Intent intentWater = new Intent(this, SettingWaterMarkActivity.class);
                startActivity(intentWater);
                break;
            case R.id.mirror_rl:
                boolean oldValue_mirror = appState.isMirror();
                boolean newValue_mirror = !oldValue_mirror;
                appState.setSetting("set_mirror", newValue_mirror);
                mirrorSwitch.setBackColorRes(newValue_mirror ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
                mirrorSwitch.setChecked(newValue_mirror);
                map.put("set_mirror", newValue_mirror ? "on" : "off");
                break;

            case R.id.setting_back_btn:
                finish();
                break;

            case R.id.love_me_rl:// 评定
            {
                // Nothing happens when no store can be opened.
                if (MarketUtil.canOpenMarket(this)) {
                    try {
                        SharedPreferences sp = getSharedPreferences("likeapp20151130", 0);
                        SharedPreferences.Editor editor = sp.edit();

                        // Saved before the launch, so the flag stays set even if no activity can
                        // handle the store intent.
                        editor.putBoolean("likeappOk", true);
                        editor.apply();

                        try {
                            Uri uri = Uri.parse("market" + "://details?id=" + this.getPackageName());
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            this.startActivity(it);

                        } catch (ActivityNotFoundException anfe) {
                            // The inner catch handles a missing store app, so the page event below
                            // is still reported in that case.
                            Toast.makeText(this, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();

                        }

                        Map<String, String> pageEventMap = new HashMap<String, String>();
                        pageEventMap.put("click_button", "sure");
                        StatApi.onEvent(this, "page_event", pageEventMap);
                    } catch (ActivityNotFoundException anfe) { //goole play不存在
                        ToastUtil.show(this, R.string.text_not_installed_market_app);
                    }
                }
            }
            break;

            case R.id.fastselfiemode_rl:
                boolean oldValue_fastselfie = appState.isFastSelfie();
                boolean newValue_fastselfie = !oldValue_fastselfie;
                appState.setSetting("set_fastselfie", newValue_fastselfie);
                sb_fastselfie.setBackColorRes(newValue_fastselfie ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
                ParamEventReporter.report(getApplicationContext(), "setting_fastSelfie_click", "fastSelfie", newValue_fastselfie ? "on" : "off");
                sb_fastselfie.setChecked(newValue_fastselfie);
                break;

            case R.id.realtimebeauty_rl:
                // Only flips the switch; the switch listener then saves the value, reports it and,
                // when turning off, builds the confirm dialog.
                realtimeEffectSwitch.setChecked(!realtimeEffectSwitch.isChecked());
                break;
            case R.id.model_adjust_camera_rl:
                showCameraChoiceDialog();
                break;
            case R.id.model_filter_share_rl:
                shareApp();
                StatApi.onEvent(this, "setting_click_share");
                break;
            case R.id.settint_fqa:
                openFaq();
                break;
            case R.id.rl_login_out:
                showLogoutDialog();
                break;
            default:
                break;
        }
        // Runs for every click, including switch clicks that fall to default, so an empty map is
        // often reported.
        StatApi.onEvent(this, "setting_event", map);
    }

    private void openSubscribe() {
        // A stored paid flag blocks the purchase screen and shows a toast instead.
        boolean isPay = appState.getBoolean("sp_key_vip_ads", false);
        if(isPay)
        {
            ToastUtil.show(this, R.string.setting_pay_for_ad_payed_toast);
            return;
        }
        Intent intent = new Intent(this, SubscribeActivity.class);
        intent.putExtra("from", "setting");
        intent.putExtra("source", "setting");
        startActivityWithoutResult(intent);
    }

    private void showLogoutDialog() {
        Resources res = getResources();
        // The dialog is kept in a field so the button handlers can dismiss that same instance.
        logoutDialog = DialogFactory.createConfirmDialog(this,
                res.getString(R.string.string_alterdialog_logout_message),
                res.getString(R.string.dialog_confirm),
                res.getString(R.string.dialog_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm only hides the logout row container and closes the dialog.
                        findViewById(R.id.ll_login_out).setVisibility(View.GONE);
                        dismissSafely(logoutDialog);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissSafely(logoutDialog);
                    }
                });

        logoutDialog.show();
    }

    private void dismissSafely(Dialog dialog) {
        // Does nothing for a null or already hidden dialog.
        if (dialog != null && dialog.isShowing()) {
            // for activity is destroyed,but dialog is still showing
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!isDestroyed()) {
                    dialog.dismiss();
                }
            } else if (!isFinishing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void refreshPurchaseState() {
        billingInventory = BillingHelper.getInventory(getApplicationContext());
        boolean isVip = false;
        if(billingInventory != null){
            // Member status comes only from this single product id; a missing inventory or
            // purchase means not a member.
            Purchase p = billingInventory.getPurchase("1000d");
            isVip = (p != null && p.hasPurchased());
        }
        appState.setVip(isVip);
    }

    private void refreshVipState() {
        // When the stored paid flag is set, the card is shown and appState's member state is left
        // as it is.
        boolean isPay = appState.getBoolean("sp_key_vip_ads", false);
        if (isPay){
            vipActive = true;
            vipLayout.setVisibility(View.VISIBLE);
            if (!NEVER_EXPIRE_STRING.equals(AppContext.getInstance().getVipExpireDate())) {
                expirationDateView.setText(AppContext.getInstance().getVipExpireDate());
            } else {
                expirationDateView.setText(R.string.vip_card_text5);
            }
            notVipLayout.setVisibility(View.GONE);
        } else {
            // Without the paid flag, an active subscription still shows the card; otherwise the
            // non-member layout is shown.
            if(SubscribeManager.getInstance().isSubscribedNow()){
                vipActive = true;
                vipLayout.setVisibility(View.VISIBLE);
                if (!NEVER_EXPIRE_STRING.equals(AppContext.getInstance().getVipExpireDate())) {
                    expirationDateView.setText(AppContext.getInstance().getVipExpireDate());
                } else {
                    expirationDateView.setText(R.string.vip_card_text5);
                }
                notVipLayout.setVisibility(View.GONE);
            }else{
                vipActive = false;
                vipLayout.setVisibility(View.GONE);
                notVipLayout.setVisibility(View.VISIBLE);
            }
            // Only this branch updates appState, so a lapsed subscription switches the member
            // state off on the next resume.
            appState.setVip(vipActive);
        }
    }

    private void openFaq() {
        Intent intent = new Intent(this, SettingWebActivity.class);
        intent.putExtra("text", getResources().getString(R.string.setting_fqa));
        String mS = getResources().getConfiguration().locale.getLanguage();
        Log.e("jdoe", mS);
        // The locale's language code picks the page: e.g. "fr" loads the French page, and any
        // language not matched falls back to English.
        if (mS.endsWith("zh")) {
            intent.putExtra("http", "http://store.vendor.example/aboutus/src/fqa/fqa_zh.html");
        } else if (mS.endsWith("es")) {
            intent.putExtra("http", "http://store.vendor.example/aboutus/src/fqa/fqa_es.html");
        } else if (mS.endsWith("fr")) {
            intent.putExtra("http", "http://store.vendor.example/aboutus/src/fqa/fqa_fr.html");
        } else if (mS.endsWith("pt")) {
            intent.putExtra("http", "http://store.vendor.example/aboutus/src/fqa/fqa_pt.html");
        } else if (mS.endsWith("tr")) {
            intent.putExtra("http", "http://store.vendor.example/aboutus/src/fqa/fqa_tr.html");
        } else {
            intent.putExtra("http", "http://store.vendor.example/aboutus/src/fqa/fqa_en.html");
        }
        // CLEAR_TOP reuses an existing SettingWebActivity in the task instead of stacking another
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void refreshSwitches() {
        // Any exception is swallowed, so a failure part way leaves the later switches unrefreshed
        // with no log.
        try {
            homeOpenSwitch.setCheckedImmediately(appState.isHomeOpen());
            homeOpenSwitch.setBackColorRes(appState.isHomeOpen() ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
            saveOriginSwitch.setCheckedImmediately(appState.isSaveOriginImage());
            saveOriginSwitch.setBackColorRes(appState.isSaveOriginImage() ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
            mirrorSwitch.setCheckedImmediately(appState.isMirror());
            mirrorSwitch.setBackColorRes(appState.isMirror() ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
            sb_fastselfie.setCheckedImmediately(appState.isFastSelfie());
            sb_fastselfie.setBackColorRes(appState.isFastSelfie() ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
            realtimeEffectSwitch.setCheckedImmediately(appState.isRealtimeEffect());
            realtimeEffectSwitch.setBackColorRes(appState.isRealtimeEffect() ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
        } catch (Exception e) {
        }
    }

    public void dismissLoadingDialog() {
        // Safe to call when no loading dialog exists or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
