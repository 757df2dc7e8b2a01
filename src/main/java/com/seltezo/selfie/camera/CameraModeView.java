/*
 * Runs the camera screen's capture controls: photo or video mode from the wheel menu, collage and
 * preview aspect ratio, the top "more" menu (touch capture, delay, blur, vignette, flash),
 * stickers, the beauty adjustment panel and segmented video recording. Most button taps go through
 * the single clickListener switch, which calls into CameraActivity and its cameraView, while the
 * collage list, more-item buttons and recording callbacks have their own listeners. These paths
 * share previewRatio, previewSizeCode, currentMode, captureState and collageList. The wheel
 * listener trims collageList to three entries for video. Construction must inflate and wire views
 * (initSaveTips, then initBeautyViews and loadBeautyLevels) before anything else runs. onResume
 * registers the global layout listener and refreshRandomFilter removes it.
 */
package com.seltezo.selfie.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.ads.view.CircleImageView;
import com.melnetor.analytics.BuyClickStats;
import com.melnetor.analytics.OptionStats;
import com.melnetor.analytics.PreviewRatioStats;
import com.melnetor.analytics.StatsAgent;
import com.melnetor.collage.CollageItem;
import com.melnetor.collage.CollageListItemView;
import com.melnetor.collage.CollageManager;
import com.melnetor.gallery.OnResultListener;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;
import com.melnetor.stat.StatApi;
import com.melnetor.util.AppGlobals;
import com.melnetor.util.ConfigInfo;
import com.melnetor.util.ConnectionChecker;
import com.melnetor.util.DisplayUtil;
import com.melnetor.util.EffectSettings;
import com.melnetor.util.FeatureFlags;
import com.melnetor.util.ScreenHelper;
import com.melnetor.util.VipChecker;
import com.evdarel.sticker.server.response.Sticker;
import com.evdarel.watermark.WatermarkManager;
import com.seltezo.event.EventActivity;
import com.seltezo.gallery.GalleryLauncher;
import com.seltezo.selfie.camera.view.FaceCameraView;
import com.seltezo.selfie.manager.FilterManager;
import com.seltezo.selfie.menu.controller.MenuListeners;
import com.seltezo.selfie.menu.controller.MenuManager;
import com.seltezo.selfie.menu.sticker.StickerManager;
import com.seltezo.selfie.menu.sticker.StickerMenu;
import com.seltezo.selfie.setting.SettingActivity;
import com.seltezo.selfie.viewmode.CaptureViewMode;
import com.seltezo.selfie.viewmode.CollageAdapter;
import com.seltezo.selfie.viewmode.TopMoreListView;
import com.seltezo.selfie.widget.BeautyView;
import com.seltezo.selfie.widget.CollageView;
import com.seltezo.selfie.widget.RecordButton;
import com.seltezo.selfie.widget.WheelMenu;
import com.seltezo.selfie.widget.beautyAdjustView.BeautyAdjustView;
import com.lanrovo.camerabase.config.CameraSizeConfig;
import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.callback.StickerCallback;
import com.lanrovo.render.engine.view.FilterView;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.common.utils.LogUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The view mode is also its own listener for several sources. It handles root layout changes
 * (onGlobalLayout), the beauty seekbar (onProgressChanged), collage list changes
 * (onCollageChanged), sticker menu actions and beauty item selection. The constructor and onResume
 * register it with each of these.
 */
public class CameraModeView extends CaptureViewMode implements ViewTreeObserver.OnGlobalLayoutListener, SeekBar.OnSeekBarChangeListener, CollageManager.OnCollageChangeListener, MenuListeners.StickerActionListener, BeautyAdjustView.BeautyAdjustListener {

    public CameraActivity activity;
    protected CollageItem selectedCollage;
    protected RotateImageView galleryButton;
    protected RelativeLayout wheelLayout;
    protected RelativeLayout bottomBtnLayout;
    protected RelativeLayout wheelContainer;
    protected RelativeLayout takePicLayout;
    public RotateImageView homeButton;
    public RotateImageView shopButton;
    public RotateImageView photoButton;
    public RotateImageView cancelButton;
    public RotateImageView moreButton;
    public RotateImageView switchCameraButton;
    public RotateImageView flashButton;
    /**
     * Holds the enable-state runnable that updateFlashState last posted to flashButton.
     * disableButtons removes and clears it, so a queued run cannot re-enable the flash button
     * after the controls were disabled.
     */
    private Runnable flashStateRunnable;
    public RotateImageView collageButton;
    public WheelMenu wheelMenu;
    private ImageView wheelPointView;
    public RecordButton recordButton;
    public RotateImageView stickerButton;
    public StickerMenu stickerMenu;
    public RotateImageView beautyPanelButton;
    public RotateImageView beautyBackButton;
    public RotateImageView beautyResetButton;
    /**
     * Holds the CameraConfig instance, which persists delay seconds, touch-capture state, filter
     * and collage indices and the beauty values. The more-menu handlers both read and write
     * through it.
     */
    private CameraConfig settingManager;
    private MenuManager menuManager;

    /**
     * Stores the small-screen decision made by the previous onGlobalLayout. It is compared with
     * the new decision to skip relayout when nothing changed.
     */
    private boolean smallScreenLayout;
    /**
     * Records the last collapse request given to animateModeSwitch. The field is set even when
     * that method returns early, so applyPreviewSize can reapply the matching icons after a ratio
     * change.
     */
    private boolean modeCollapsed;
    /**
     * Set by applySticker. Capture stats report use_sticker from whether it is empty.
     * restoreSticker clears the menu selection when no manager sticker exists and this is empty.
     */
    private String stickerId;

    private TextView timerText;
    private Button finishButton;
    private Button deleteButton;
    private BeautyAdjustView beautyAdjustView;
    private ImageView beautyDiffView;
    private SeekBar beautySeekBar;
    private LinearLayout beautySeekLayout;

    /**
     * Indexed by activity.getFlashIndex() in parallel with flashModes: 0 shows the off icon, 1 the
     * on icon. The flash click handler steps the index with flashIcons.length - 1 as its bound.
     */
    private int[] flashIcons = new int[]{R.drawable.flash_close_normal,
            R.drawable.flash_open_pressed
    };

    /**
     * One icon per more-menu item, in the same order as moreItemIds and moreItemButtons: touch
     * capture, delay, settings. refreshDelayIcons overwrites entries 0 and 1 before initMoreMenu
     * copies them onto the buttons.
     */
    private int[] moreIcons = new int[]{
            R.drawable.touch_screen_selector,
            R.drawable.delay_time_close,
            R.drawable.setting_selector
    };

    /**
     * Icons for the delay item in the more menu, indexed by getDelayIndex and parallel to
     * delaySeconds and delayCaptureIcons.
     */
    public int[] delayIcons = new int[]{
            R.drawable.delay_time_close,
            R.drawable.delay_time_three,
            R.drawable.delay_time_five,
            R.drawable.delay_time_ten};

    /**
     * Overlay icon on delayButton for each delay index. Entry 0 is 0, so setImageResource clears
     * the image when there is no delay. updateBottomIcons swaps entries 1 to 3 for white versions
     * on tall ratios.
     */
    public int[] delayCaptureIcons = new int[]{
            0,
            R.drawable.capture_delay_3,
            R.drawable.capture_delay_5,
            R.drawable.capture_delay_10};

    /**
     * applyThemeStyle rewrites entry 0 for the white or dark theme and then applies it to
     * moreButton.
     */
    public int[] moreButtonIcons = new int[]{
            R.drawable.camera_more_selector,
            R.drawable.camera_more_pressed
    };

    /**
     * Single-entry icon holders, like the three below, that applyThemeStyle rewrites per theme
     * before they are applied to their buttons.
     */
    public int[] eventIcons = new int[]{
            R.drawable.event_icon_selecor
    };

    private int[] switchIcons = new int[]{
            R.drawable.camera_switch_selector
    };

    private int[] homeIcons = new int[]{
            R.drawable.ic_home_selector
    };

    private int[] galleryIcons = new int[]{
            R.drawable.camera_top_gallerygray_selector
    };

    /**
     * Seconds for each delay index. getDelayIndex maps stored seconds back to an index: 3 to 1, 5
     * to 2, 10 to 3.
     */
    public int[] delaySeconds = new int[]{
            0, 3, 5, 10
    };

    /**
     * Indexed by the new touch-capture state: 0 for off, 1 for on (pressed icon).
     */
    public int[] touchScreenIcons = new int[]{
            R.drawable.touch_screen_selector,
            R.drawable.touch_screen_pressed
    };

    /**
     * Passed to cameraView.setFlashMode by flash index. The touch-capture handler also compares an
     * entry with "on" to pick its hint.
     */
    public String[] flashModes = new String[]{
            "off",
            "on"
    };

    private int[] moreItemIds = new int[]{
            R.id.touch_capter_image,
            R.id.delay_time_image,
            R.id.main_setting_image
    };

    /**
     * Sized from moreIcons and filled in initMoreMenu. rotateButtons walks every slot, so it must
     * not run before initMoreMenu has filled them.
     */
    private RotateImageView[] moreItemButtons = new RotateImageView[moreIcons.length];

    /**
     * Collage button icons indexed by the stored collage index. applyThemeStyle falls back to 0
     * when the index reaches the array length (3).
     */
    private int[] collageIcons = new int[]{
            R.drawable.collage_4_3_selector,
            R.drawable.collage_1_1_selector,
            R.drawable.collage_16_9_selector
    };
    private int[] collageWhiteIcons = new int[] {
            R.drawable.collage_4_3_white_selector,
            R.drawable.collage_1_1_white_selector,
            R.drawable.collage_16_9_white_selector
    };
    long elapsedTime = 0;

    /**
     * Container for the delete-segment and finish buttons shown after a video recording stops.
     */
    private LinearLayout videoControlLayout = null;
    private boolean guideShown = false;

    /**
     * Stays null when the FilterView constructor is used. resetBeauty and applyBeautyValue
     * dereference it directly.
     */
    private FacialShapeLevel facialShapeLevel = null;

    /**
     * beautyIndex picks one of the 11 beauty parameters (0..10). beautyProgress holds the last
     * seekbar value and is -1 until the first change.
     */
    private int beautyIndex = 0;
    private int beautyProgress = -1;

    public boolean busy = true;
    /**
     * Bottom panel height from layoutBottomBar: 160dp capped at previewWidth. It drives paddings,
     * margins and the collapse offset.
     */
    private int bottomHeight = 0;
    /**
     * Wheel position 1 is photo mode and any other position is video mode. The position is also
     * passed to cameraView.setStyle, where style 0 is treated as video elsewhere in this class.
     */
    private WheelMenu.OnItemSelectedListener wheelListener = new WheelMenu.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int position) {
            BuyClickStats.onEvent(activity, "camera_mode_click", "mode", (position == 1 ? "pic" : "video"));
            activity.cameraView.setStyle(position);
            if (position == 1) {
                // 拍照模式
                if (!useBlackStyle) {
                    wheelPointView.setImageResource(R.drawable.shape_black_sold);
                }
                takePicButton.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.GONE);
                delayButton.setVisibility(View.VISIBLE);
                moreButton.setEnabled(true);
                activity.previewRectManager.setHidden(AppContext.getInstance().isPreviewRectHidden());
            } else {
                // 视频模式
                if (!useBlackStyle) {
                    wheelPointView.setImageResource(R.drawable.shape_red_sold);
                }
                takePicButton.setVisibility(View.GONE);
                recordButton.setVisibility(View.VISIBLE);
                delayButton.setVisibility(View.GONE);
                moreButton.setEnabled(false);
                // Video mode hides the preview rect regardless of the user preference that photo
                // mode restores.
                activity.previewRectManager.setHidden(true);
            }
            activity.previewRectManager.refresh();

            updateFlashState();

            // The stored collage index is clamped to the rebuilt list. For example, 5 collages
            // with a stored index of 7 give 4. If this differs from the adapter's selection,
            // select is called and the method returns before applyPreviewRatio at the end.
            int index = settingManager.getCollageIndex();
            if (position == 1) {
                collageList.clear();
                collageList.addAll(CollageManager.getInstance(appSettings.appContext).getList());
                if (index < 0) {
                    index = 0;
                } else if (index >= collageList.size()) {
                    index = collageList.size() - 1;
                }
                if (index != popupHelper.getSelectedIndex()) {
                    popupHelper.select(index);
                    return;
                }
                popupHelper.notifyDataSetChanged();
            } else {
                // 视频模式只保留前三个拼图
                if (collageList != null && collageList.size() >= 3) {
                    List<CollageItem> videoItem = new ArrayList<>();
                    videoItem.addAll(collageList.subList(0, 3));
                    collageList.clear();
                    collageList.addAll(videoItem);
                }
                if (index >= 3) {
                    popupHelper.select(0);
                    return;
                }
                popupHelper.notifyDataSetChanged();
            }
            // 更新预览比例
            applyPreviewRatio(previewRatio, false);
        }
    };
    /**
     * The same list instance is handed to CollageAdapter. The wheel listener and initCollageList
     * clear and refill it in place.
     */
    private List<CollageItem> collageList = new ArrayList<>();
    public boolean lightStyle = false;
    private boolean firstLayout = true;

    /**
     * Width-to-height preview ratio. After applyPreviewRatio it is 1.0 (1:1), 0.75 (4:3) or 0.5625
     * (16:9). It starts at 0 until the first apply.
     */
    public float previewRatio = 0;
    private int previewSizeCode = 1640; // 1:1为1638，4:3为1639，16:9为1640
    /**
     * True only while 16:9 is shown (set through setOutCircleStyle). It suppresses the wheel
     * listener's dot recolouring.
     */
    private boolean useBlackStyle = true;

    /**
     * Rebuilds the more-menu icons for the touch and delay items from saved settings. It also sets
     * the delay overlay on delayButton. moreIcons[0] is only changed when touch capture is on.
     */
    void refreshDelayIcons() {
        if (settingManager.isTouchCapture()) {
            moreIcons[0] = R.drawable.touch_screen_pressed;
        }
        moreIcons[1] = delayIcons[getDelayIndex()];
        delayButton.setImageResource(delayCaptureIcons[getDelayIndex()]);
    }

    private Animation moreShowAnim = null;
    private Animation moreHideAnim = null;
    /**
     * True while the hide animation of the more list runs. hideMoreMenu ignores calls during that
     * time so the animation is not restarted.
     */
    private boolean moreAnimating = false;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This may be null while the root view is detached. Every use below checks it before
            // posting.
            Handler handler = rootView.getHandler();
            int id = v.getId();
            String eventString = null;
            String statDetailOption = null;
            switch (id) {
                case R.id.beauty_back:
                    setViewMode(0);
                    hideBeautyPanel();
                    break;
                case R.id.beauty_reset:
                    resetBeauty();
                    break;
                case R.id.btn_del:
                    if (recordButton.isRecording()) {
                        return;
                    }
                    // A negative count skips the clip deletion. A count of 0 deletes the clip and
                    // then cancels the whole recording, returning captureState to idle.
                    int delCount = recordButton.removeLastSegment();
                    if(deleteButton != null) {
                        if (recordButton.getProgressList().isEmpty()) {
                            deleteButton.setSelected(false);
                        } else {
                            deleteButton.setSelected(true);
                        }
                    }
                    if (delCount >= 0) {
                        LogUtil2.d("TAG", "删除视频");
                        if(activity != null) {
                            activity.cameraView.deleteLastClip();
                        }
                        if (delCount == 0) {
                            cancelRecording();
                        }
                    }
                    break;
                case R.id.btn_finish:
                    finishRecording("");
                    break;
                case R.id.camera_btn_beauty:
                    // Acts as a toggle. A visible panel is closed back to view mode 0, otherwise
                    // the panel opens in view mode 8, and the button's selected state mirrors the
                    // result.
                    if (beautyAdjustView.getVisibility() == View.VISIBLE) {
                        hideBeautyPanel();
                        setViewMode(0);
                        beautyPanelButton.setSelected(false);
                        break;
                    }
                    showBeautyPanel();
                    setViewMode(8);
                    beautyPanelButton.setSelected(true);
                    break;
                case R.id.camera_btn_cancel:
                    cancelRecording();
                    setViewMode(0);
                    hideBeautyPanel();
                    break;
                case R.id.camera_btn_collage:
                    // Steps the stored collage index with an upper bound of 2, matching the three
                    // collageIcons. collageIndex and retakeMode are reset first because
                    // selectCollage reads the thumbnail, emoji and cover at activity.collageIndex.
                    int index = collageIndexStore.getIndex();
                    index = nextIndexWrapped(index, 2);
                    activity.collageIndex = 0;
                    activity.retakeMode = false;
                    CollageItem item = collageList.get(index);
                    selectCollage(item, true);
                    eventString = "camera_click_collage";
                    // 统计拼图类型
                    statDetailOption = "collage";
                    OptionStats.onEvent(activity, "camerapage_option_click", "option", statDetailOption);
                    break;
                case R.id.camera_btn_flash:
                    // closePanel only acts in video style, so in photo mode open panels stay as
                    // they are while the flash changes.
                    closePanel();
                    // 闪光灯
                    int flashIndex = activity.getFlashIndex();
                    // The new flash index is pushed to the activity first. The icon and the camera
                    // flash mode are then both read back from activity.getFlashIndex().
                    flashIndex = nextIndexWrapped(flashIndex, flashIcons.length - 1);
                    activity.setFlashState(flashIndex);
                    flashButton.setImageResource(activity.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK ? flashIcons[activity.getFlashIndex()]
                            : flashIcons[activity.getFlashIndex()]);
                    activity.cameraView.setFlashMode(flashModes[activity.getFlashIndex()]);
                    OptionStats.onEvent(activity, "camerapage_option_click", "option", "flashbtn");
                    eventString = "camera_click_flash";
                    break;
                case R.id.camera_btn_shop:
                    // The "new" badge is cleared both on screen and in settings before the event
                    // page opens with request code 1.
                    View tagView = rootView.findViewById(R.id.tag_new_btn_shop);
                    int tagVisibility = tagView.getVisibility();
                    if (tagVisibility == View.VISIBLE) {
                        tagView.setVisibility(View.GONE);
                        appSettings.removeNewTag("shop_AAA_new");
                    }
                    Intent intent = new Intent(activity, EventActivity.class);
                    activity.startActivityForResult(intent, 1);
                    eventString = "camera_click_event";
                    break;
                case R.id.camera_btn_switch:
                    // In video style, switching is allowed only while the record button is idle
                    // and no switch is running. The flash icon is set from the facing before the
                    // switch, and any recording is then stopped.
                    if (activity.cameraView.getStyle() == 0) {
                        // 视频模式
                        if (recordButton.isIdle() && !activity.isSwitchingCamera()) {
                            if (activity.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                                flashButton.setImageResource(flashIcons[activity.getFlashIndex()]);
                            } else {
                                flashButton.setImageResource(flashIcons[appSettings.flashSupported ? activity.getFlashIndex() : 0]);
                            }
                            activity.switchCamera();
                            stopRecordingIfNeeded();
                        }
                        break;
                    }
                    // Photo mode blocks switching during a countdown or an ongoing switch. The
                    // flash button is enabled on the back camera, and on the front camera only
                    // when flashSupported.
                    if (activity.timerManager.isCounting()) {
                        break;
                    }
                    closePanel();
                    if (activity.isSwitchingCamera()) {
                        break;
                    }
                    if(activity.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        flashButton.setImageResource(flashIcons[activity.getFlashIndex()]);
                        flashButton.setEnabled(true);
                    } else {
                        flashButton.setImageResource(flashIcons[appSettings.flashSupported ? activity.getFlashIndex() : 0]);
                        flashButton.setEnabled(appSettings.flashSupported);
                    }
                    // 切换前后摄像头
                    eventString = "camera_click_switchcamera";
                    activity.switchCamera();
                    OptionStats.onEvent(activity, "camerapage_option_click", "option", "switchcamera");
                    break;
                case R.id.camera_more_image:
                    if (topMoreList.getVisibility() == View.VISIBLE) {
                        hideMoreMenu();
                    } else {
                        showMoreMenu();
                        hideBeautyPanel();
                    }
                    // 去掉menu上的小红点
                    View moreTip = topLayout.findViewById(R.id.camera_top_more_new_point);
                    moreTip.setVisibility(View.INVISIBLE);
                    appSettings.putBoolean("camera_top_more", false);
                    OptionStats.onEvent(activity, "camerapage_option_click", "option", "setting");
                    eventString = "camera_click_more";
                    break;
                case R.id.ctblur:
                    // Ignored during capture, with controls disabled or while switching. Otherwise
                    // the auto-hide is rescheduled so the menu stays for 3000 ms after the last
                    // tap.
                    if (activity.captureInProgress || controlsDisabled || activity.isSwitchingCamera()) {
                        return;
                    }
                    if (handler != null) {
                        handler.removeCallbacks(hideMoreRunnable);
                        handler.postDelayed(hideMoreRunnable, 3000);
                    }
                    activity.cameraView.getBlur();
                    // The branch is chosen from the setting before it is flipped at the end. "Off"
                    // here means the tap turns blur on with strength 1 and the pressed icon.
                    if(!EffectSettings.getInstance(activity).isBlurOn()) {
                        //模糊处理打开
                        showHint(activity.getResources().getString(R.string.blur_hint_open), 25);
                        activity.cameraView.setBlur(1f);
                        cameraButton.setImageResource(R.drawable.blur_pressed);
                    } else {
                        //模糊效果关闭
                        activity.cameraView.setBlur(0);
                        cameraButton.setImageResource(R.drawable.blur_selector);
                        showHint(activity.getResources().getString(R.string.blur_hint_close), 25);
                    }
                    EffectSettings.getInstance(activity).setBlurOn(!EffectSettings.getInstance(activity).isBlurOn());
                    eventString = "camera_click_blur";
                    OptionStats.onEvent(activity, "camerapage_option_click", "setting", "1");
                    break;
                case R.id.ctphoto:
                    // 相册入口
                    if (ConnectionChecker.isAvailable()) {
                        closePanel();
                        openGallery();
                        OptionStats.onEvent(activity, "camerapage_option_click", "option", "gallery");
                        eventString = "camera_click_gallery";
                    }
                    break;
                case R.id.ctvignette:
                    if (activity.captureInProgress || controlsDisabled || activity.isSwitchingCamera()) {
                        return;
                    }
                    if (handler != null) {
                        handler.removeCallbacks(hideMoreRunnable);
                        handler.postDelayed(hideMoreRunnable, 3000);
                    }
                    activity.cameraView.getVignette();
                    // Mirrors the blur case: the current setting selects the branch, the effect is
                    // applied at 1 or 0, and the setting is flipped last.
                    if(!EffectSettings.getInstance(activity).isVignetteOn()) {
                        //暗角效果打开
                        showHint(activity.getResources().getString(R.string.vignette_hint_open), 25);
                        activity.cameraView.setVignette(1f);
                        extraRotateButton.setImageResource(R.drawable.vignette_pressed);
                    } else {
                        //暗角效果关闭
                        showHint(activity.getResources().getString(R.string.vignette_hint_close), 25);
                        activity.cameraView.setVignette(0);
                        extraRotateButton.setImageResource(R.drawable.shade_corner_selector);
                    }
                    EffectSettings.getInstance(activity).setVignetteOn(!EffectSettings.getInstance(activity).isVignetteOn());
                    eventString = "camera_click_vignette";
                    OptionStats.onEvent(activity, "camerapage_option_click", "setting", "2");
                    break;
                case R.id.sticker_btn:
                    // 贴纸
                    setViewMode(7);
                    StatsAgent.onEvent(activity.getApplicationContext(), "preview_stickers_click");
                    break;
                case R.id.takePic:
                    // prepareTakePic can return without shooting, but the capture stats below are
                    // still sent on every tap.
                    prepareTakePic();
                    HashMap<String,String> map = new HashMap<>();
                    if (activity.isFastSelfieMode()) {
                        map.put("fastSelfie", "on");
                    } else {
                        map.put("fastSelfie", "off");
                    }
                    if (TextUtils.isEmpty(stickerId)) {
                        map.put("use_sticker", "no");
                    } else {
                        map.put("use_sticker", "yes");
                    }
                    StatsAgent.onEvent(activity.getApplicationContext(), "camera_click_capture_part2", map);
                    OptionStats.onEvent(activity, "camerapage_option_click", "option", "capture");
                    break;
                default:
                    break;
            }
            // One shared event name is sent for whichever case set it. Cases that leave it null
            // send nothing here.
            if (!TextUtils.isEmpty(eventString)) {
                StatApi.onEvent(appSettings.appContext, eventString);
            }
        }
    };

    public boolean whiteTheme = false;
    /**
     * Both are stamped by beginCapture. finishCaptureDelay measures the minimum recording length
     * from recordStartTime.
     */
    private long shootStartTime = 0;
    private long recordStartTime = 0;

    // 4097: 录制结束, 4098: 空闲, 4099: 录制中
    private int captureState = 4098;

    private RecordButton.RecordListener recordListener = new RecordButton.RecordListener() {
        @Override
        public void onRecordStart() {
            // Recording starts with photo=true and hides the beauty seekbar, back and reset
            // buttons for the duration.
            beginCapture(true);
            beautySeekLayout.setVisibility(View.GONE);
            stickerBar.findViewById(R.id.beauty_back).setVisibility(View.GONE);
            if (beautyResetButton != null) {
                beautyResetButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRecordStop(boolean pressed) {
            beautySeekLayout.setVisibility(View.GONE);
            if (beautyResetButton != null) {
                beautyResetButton.setVisibility(View.GONE);
            }
            stickerBar.findViewById(R.id.beauty_back).setVisibility(View.GONE);
            // Only video style reacts. A release while not recording starts a capture with
            // photo=false, and a release while recording stops through the 2-second minimum.
            if (activity.cameraView.getStyle() == 0) {
                if (!recordButton.isRecording()) {
                    beginCapture(false);
                } else {
                    finishCaptureDelay();
                }
            }
        }

        @Override
        public void onRecordEnd() {
            finishCaptureDelay();
        }

        @Override
        public void onProgress(float angle) {
            // 一圈对应60秒
            updateTimerText((int) (angle / 360.0F * 60.0F));
        }
    };

    private boolean pendingResume = false;

    /**
     * Sticker events may arrive off the main thread, so showTip is posted with runOnUiThread
     * before it touches views.
     */
    private StickerCallback stickerListener = new StickerCallback() {
        @Override
        public void onStickerEvent(final int event) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showTip(event);
                }
            });
        }
    };

    /**
     * setViewMode(0) first closes any other panel. After the show animation starts, an auto-hide
     * is scheduled 3000 ms later.
     */
    private void showMoreMenu() {
        if (topMoreList.getVisibility() == View.VISIBLE) {
            return;
        }
        setViewMode(0);
        topMoreList.setVisibility(View.VISIBLE);
        topMoreList.startAnimation(moreShowAnim);
        Handler handler = rootView.getHandler();
        if (handler != null) {
            handler.removeCallbacks(hideMoreRunnable);
            handler.postDelayed(hideMoreRunnable, 3000);
        }
    }

    /**
     * Does nothing when the list is hidden or already animating out. Otherwise it posts the hide
     * runnable, whose animation end listener sets the list to GONE.
     */
    private void hideMoreMenu() {
        if (topMoreList.getVisibility() != View.VISIBLE) {
            return;
        }

        if (moreAnimating) {
            return;
        }
        Handler handler = rootView.getHandler();
        if (handler != null) {
            handler.removeCallbacks(hideMoreRunnable);
            handler.post(hideMoreRunnable);
        }
    }

    private Runnable hideMoreRunnable;

    /**
     * Maps stored seconds to an index into the delay arrays: 3 to 1, 5 to 2, 10 to 3. Any other
     * value is returned unchanged, so 0 stays index 0.
     */
    private int getDelayIndex() {
        int delay = settingManager.getDelaySeconds();
        switch (delay) {
            case 3:
                delay = 1;
                break;
            case 5:
                delay = 2;
                break;
            case 10:
                delay = 3;
                break;
            default:
                break;
        }
        return delay;
    }

    @Override
    public void enableButtons() {
        super.enableButtons();
        collageButton.setEnabled(true);
        homeButton.setEnabled(true);
        photoButton.setEnabled(true);
        if (activity.cameraView.getStyle() == 0) {
            moreButton.setEnabled(false);
        } else {
            moreButton.setEnabled(true);
        }
        if (beautyPanelButton != null) {
            beautyPanelButton.setEnabled(true);
        }
        updateFlashState();
        if (Camera.getNumberOfCameras() < 2) {
            switchCameraButton.setEnabled(false);
            switchCameraButton.setImageResource(R.drawable.camera_switch_forbidden);
        } else {
            switchCameraButton.setEnabled(true);
            switchCameraButton.setImageResource(switchIcons[0]);
        }
    }

    @Override
    public void disableButtons() {
        super.disableButtons();
        if(flashStateRunnable != null) {
            flashButton.removeCallbacks(flashStateRunnable);
            flashStateRunnable = null;
        }
        flashButton.setEnabled(false);
        switchCameraButton.setEnabled(false);
        if (beautyPanelButton != null) {
            beautyPanelButton.setEnabled(false);
        }
        moreButton.setEnabled(false);
        homeButton.setEnabled(false);
        collageButton.setEnabled(false);
        photoButton.setEnabled(false);
    }

    @Override
    public void resetFilterButton() {
        hideMoreMenu();
        collageButton.setSelected(false);
        setViewMode(0);
        hideBeautyPanel();
    }

    @Override
    public boolean isPanelShowing() {
        if (beautyAdjustView != null && beautyAdjustView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return topMoreList.getVisibility() == View.VISIBLE
                || collageView.getVisibility() == View.VISIBLE
                || stickerMenu.getVisibility() == View.VISIBLE
                || super.isPanelShowing();
    }

    /**
     * Only video style (style 0) drops back to view mode 0. In photo style this does nothing.
     */
    public void closePanel() {
        if (activity.cameraView.getStyle() == 0) {
            setViewMode(0);
        }
    }

    public void hideSaveTip(boolean delay) {

    }

    /**
     * A null uri or bitmap shows the default gallery icon instead of a thumbnail. Nothing happens
     * until both helper and galleryButton exist.
     */
    public void setGalleryPhoto(Uri uri, Bitmap bitmap) {
        if (helper == null || galleryButton == null) {
            return;
        }
        if (uri != null && bitmap != null) {
            helper.setThumbnail(uri, bitmap, false);
        } else {
            galleryButton.setImageResource(R.drawable.gallery_ct_photo_select);
        }
    }

    /**
     * Order matters: initSaveTips builds the controls, initBeautyViews finds the seekbar, and only
     * then can loadBeautyLevels push stored values into it.
     */
    public CameraModeView(CameraActivity activity, FaceCameraView view, FacialShapeLevel level) {
        super(activity, view, level, 1);
        this.activity = activity;
        this.facialShapeLevel = level;
        menuManager = new MenuManager(this);
        settingManager = CameraConfig.getInstance(activity.getApplicationContext());
        guideShown = VipChecker.isGuideEnabled(this.activity.getApplicationContext());
        initSaveTips();
        initBeautyViews();
        loadBeautyLevels();
    }

    /**
     * This path skips the beauty views and levels. beautyAdjustView and facialShapeLevel stay
     * null, which the null checks elsewhere cover.
     */
    public CameraModeView(CameraActivity activity, FilterView view) {
        super(activity, view, 1);
        settingManager = CameraConfig.getInstance(activity.getApplicationContext());
        this.activity = activity;
        menuManager = new MenuManager(this);
        guideShown = VipChecker.isGuideEnabled(this.activity.getApplicationContext());
        initSaveTips();
    }

    /**
     * The wheel starts on item 1 (photo) and reports that selection to stats. The delete and
     * finish buttons go through clickListener. Externally started sessions keep the wheel
     * container invisible.
     */
    protected void initWheelMenu() {
        if (bottomPanel != null) {
            wheelContainer = (RelativeLayout) bottomPanel.findViewById(R.id.bottom_wheel_rl);
            if (wheelContainer != null) {
                View.inflate(activity, R.layout.view_mode_camera_wheelmenu, wheelContainer);
                wheelLayout = (RelativeLayout) wheelContainer.findViewById(R.id.bottom_wheel_layout);
                wheelPointView = (ImageView) wheelLayout.findViewById(R.id.wheel_btn_point);
                wheelMenu = (WheelMenu) wheelLayout.findViewById(R.id.wmenu);
                timerText = (TextView) wheelContainer.findViewById(R.id.tv_time);
            }
        }
        if (wheelMenu != null) {
            wheelMenu.setOnItemSelectedListener(wheelListener);
            wheelMenu.setSelectedItem(1);
            BuyClickStats.onEvent(activity, "camera_mode_click", "mode", "pic");
        }
        videoControlLayout = (LinearLayout) findViewById(R.id.ll_video_control);
        deleteButton = (Button) findViewById(R.id.btn_del);
        deleteButton.setOnClickListener(clickListener);
        finishButton = (Button) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(clickListener);
        if (activity.startedFromExternal) {
            wheelContainer.setVisibility(View.INVISIBLE);
        } else {
            wheelContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the top bar and more list, then wires each control. Order matters: initMoreMenu
     * must create flashButton and the more items, and initCollageList must create popupHelper,
     * before the posted collage select and layoutBottomBar use them.
     */
    public void initSaveTips() {
        View.inflate(activity, R.layout.view_mode_camera_top, topLayout);
        View.inflate(activity, R.layout.view_mode_top_camera_more_list, moreListContainer);
        initWheelMenu();
        // take pic
        takePicButton.setOnClickListener(clickListener);
        recordButton = (RecordButton) bottomPanel.findViewById(R.id.rb_take);
        recordButton.setListener(recordListener);
        recordButton.setVisibility(View.GONE);
        takePicButton.setVisibility(View.VISIBLE);
        bottomBtnLayout = (RelativeLayout) bottomPanel.findViewById(R.id.bottom_btn);
        takePicLayout = (RelativeLayout) bottomPanel.findViewById(R.id.takePicLayout);

        collageDismissCircle = (CircleImageView) stickerBar.findViewById(R.id.civ_bright_left_btn);

        collageButton = (RotateImageView)topLayout.findViewById(R.id.camera_btn_collage);
        collageButton.setOnClickListener(clickListener);

        cancelButton = (RotateImageView)topLayout.findViewById(R.id.camera_btn_cancel);
        cancelButton.setOnClickListener(clickListener);

        homeButton = (RotateImageView)topLayout.findViewById(R.id.camera_btn_home);
        photoButton = (RotateImageView)topLayout.findViewById(R.id.ctphoto);
        photoButton.setOnClickListener(clickListener);
        if (!activity.startedFromExternal) {
            photoButton.setVisibility(View.VISIBLE);
        } else {
            photoButton.setVisibility(View.GONE);
        }

        shopButton = (RotateImageView)topLayout.findViewById(R.id.camera_btn_shop);
        topLayout.findViewById(R.id.camera_btn_shop_rl).setVisibility(View.GONE);
        topLayout.findViewById(R.id.tag_new_btn_shop).setVisibility(View.GONE);
        topLayout.findViewById(R.id.camera_btn_home_rl).setVisibility(View.VISIBLE);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionStats.onEvent(activity, "camerapage_option_click", "option", "homebtn");
                activity.finish();
            }
        });
        // External launches hide the shop and home entries, leaving only capture-related controls.
        if (activity.startedFromExternal) {
            shopButton.setVisibility(View.INVISIBLE);
            topLayout.findViewById(R.id.camera_btn_home_rl).setVisibility(View.GONE);
            topLayout.findViewById(R.id.camera_btn_shop_rl).setVisibility(View.GONE);
        }
        switchCameraButton = (RotateImageView)topLayout.findViewById(R.id.camera_btn_switch);
        switchCameraButton.setOnClickListener(clickListener);
        if (Camera.getNumberOfCameras() < 2) {
            switchCameraButton.setEnabled(false);
            switchCameraButton.setImageResource(R.drawable.camera_switch_forbidden);
        }

        moreButton = (RotateImageView)topLayout.findViewById(R.id.camera_more_image);
        moreButton.setOnClickListener(clickListener);

        if (!appSettings.shouldShowMoreTip()) {
            View moreTip = topLayout.findViewById(R.id.camera_top_more_new_point);
            moreTip.setVisibility(View.INVISIBLE);
        }
        //贴纸
        stickerMenu = (StickerMenu) findViewById(R.id.sticker_menu);
        stickerButton = (RotateImageView)findViewById(R.id.sticker_btn);
        stickerButton.setOnClickListener(clickListener);
        setStickerBtnVisible(true);
        menuManager.init();

        applyWatermark();
        updateTopMore();
        initMoreMenu();
        initCollageList();
        CollageManager.getInstance(appSettings.appContext).addListener(this);

        selectFilter(settingManager.getFilterIndex(), 1);

        // This class returns 0, so nothing is posted. A positive index from an override is
        // selected after the current message, once the adapter is attached.
        final int collageIndex = getInitialCollageIndex();
        if (collageIndex > 0) {
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    popupHelper.select(collageIndex);
                }
            });
        }
        layoutBottomBar();
    }

    @Override
    protected void findCollageAndBeautyViews() {
        collageView = (CollageView) findViewById(R.id.collageView);
        beautyView = (BeautyView) findViewById(R.id.beautyView);
    }

    @Override
    protected void inflateBottomLayout(Context context) {
        View.inflate(context,R.layout.view_mode_camera_bottom_list, bottomContainer);
    }

    /**
     * When stickers are disabled by the feature flag, the whole sticker container is hidden and
     * the argument is ignored.
     */
    private void setStickerBtnVisible(boolean visible) {
        if (FeatureFlags.isStickerDisabled()) {
            findViewById(R.id.sticker_rl).setVisibility(View.GONE);
            return;
        }
        if (visible) {
            stickerButton.setVisibility(View.VISIBLE);
            stickerButton.animate().alpha(1f).setDuration(300);
        } else {
            stickerButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The bottom panel height is 160dp capped at previewWidth. For example, at density 3, 160dp is
     * 480 px, and a previewWidth of 400 gives bottomHeight 400. The container's bottom margin is
     * zeroed whenever the height is positive.
     */
    private void layoutBottomBar() {
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
        bottomHeight = DisplayUtil.dpToPx(activity, 160);
        if (previewWidth < bottomHeight) {
            bottomHeight = previewWidth;
        }
        bottomParams.height = bottomHeight;
        bottomPanel.setLayoutParams(bottomParams);
        if (bottomHeight > 0) {
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
            containerParams.bottomMargin = 0;
            bottomContainer.setLayoutParams(containerParams);
        }
        adjustBottomPadding();
    }

    /**
     * When previewWidth is less than bottomHeight plus 26dp, the shuffle frame's bottom margin
     * becomes previewWidth - bottomHeight. For example, 480 and 480 give 0. The collage and beauty
     * views get a 74dp bottom padding.
     */
    private void adjustBottomPadding() {
        FrameLayout layout = (FrameLayout) bottomContainer.findViewById(R.id.bottom_shuffle_video);
        RelativeLayout.LayoutParams shuffleLayoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        if (previewWidth < (bottomHeight + DisplayUtil.dpToPx(activity, 26))) {
            shuffleLayoutParams.bottomMargin = previewWidth - bottomHeight;
            layout.setLayoutParams(shuffleLayoutParams);
        }

        FrameLayout.LayoutParams collageBottomParams = (FrameLayout.LayoutParams) collageView.getLayoutParams();
        collageBottomParams.bottomMargin = 0;
        collageView.setLayoutParams(collageBottomParams);
        collageView.setPadding(0, 0, 0, DisplayUtil.dpToPx(activity, 74));

        FrameLayout.LayoutParams beautyParams = (FrameLayout.LayoutParams) beautyView.getLayoutParams();
        beautyParams.bottomMargin = 0;
        beautyView.setLayoutParams(beautyParams);
        beautyView.setPadding(0, 0, 0, DisplayUtil.dpToPx(activity, 74));

        // Only in view mode 0 does the container take the full bottom height as padding.
        // animateModeSwitch sets it to 74dp or bottomHeight for other modes.
        if (currentMode == 0) {
            bottomContainer.setPadding(0, 0, 0, bottomHeight); // 底部多余的空间用padding补充, 把背景色抹掉
        }
    }

    /**
     * A watermark id of 0 clears the watermark. Any other id is looked up in WatermarkManager's
     * list at that index.
     */
    private void applyWatermark() {
        if (appSettings.getWatermarkId() == 0) {
            // 不显示水印
            activity.cameraView.setWaterMark(null);
        } else {
            activity.cameraView.setWaterMark(WatermarkManager.getWatermarks().get(appSettings.getWatermarkId()));
        }
    }

    /**
     * Rotates each existing control to the device angle. Multi-cell collages keep the filter
     * view's device rotation at 0 while single-cell ones follow the device.
     */
    public void rotateButtons(int degree) {
        if (photoButton != null) {
            photoButton.setOrientation(degree, true);
        }
        if (galleryButton != null) {
            galleryButton.setOrientation(degree, true);
        }
        if (beautyPanelButton != null) {
            beautyPanelButton.setOrientation(degree, true);
        }
        if (collageButton != null) {
            collageButton.setOrientation(degree, true);
        }
        if (shopButton != null) {
            shopButton.setOrientation(degree, true);
        }
        if (flashButton != null) {
            flashButton.setOrientation(degree, true);
        }
        if (switchCameraButton != null) {
            switchCameraButton.setOrientation(degree, true);
        }
        if (moreButton != null) {
            moreButton.setOrientation(degree, true);
        }
        if (homeButton != null) {
            homeButton.setOrientation(degree, true);
        }
        if (delayButton != null) {
            delayButton.setOrientation(degree, true);
        }

        if (shuffleButton != null) {
            shuffleButton.setOrientation(degree, true);
        }
        if (filterButton != null) {
            filterButton.setOrientation(degree, true);
        }

        if (cameraButton != null) {
            cameraButton.setOrientation(degree, true);
        }
        if (extraRotateButton != null) {
            extraRotateButton.setOrientation(degree, true);
        }

        if (stickerButton != null) {
            stickerButton.setOrientation(degree, true);
        }

        for (int i = 0; i < moreIcons.length; i++) {
            moreItemButtons[i].setOrientation(degree, true);
        }

        for (int i = 0; i < beautyLevelIcons.length; i++) {
            beautyLevelButtons[i].setOrientation(degree, true);
        }

        if (activity.delayTimeText != null) {
            activity.delayTimeText.setOrientation(degree);
        }
        if (addHintView != null) {
            addHintView.setRotation(degree);
        }
        if (filterView != null) {
            if(activity.collageSession != null && activity.collageSession.getCellCount() > 1) {
                filterView.setDeviceRotation(0);
            } else {
                filterView.setDeviceRotation(degree);
            }
        }
    }

    /**
     * Pushes the saved delay to the timer manager. It does nothing until the activity has one.
     */
    private void updateTopMore() {
        if (activity.timerManager != null) {
            activity.timerManager.setDelay(settingManager.getDelaySeconds());
        }
    }

    /**
     * Rebuilds the collage list and adapter from CollageManager. An empty list returns early and
     * leaves the previous adapter and session untouched. The stored index is clamped, but a
     * matching session path overrides it.
     */
    protected void initCollageList() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.collage_recyclerView_view);
        previewImage = (ImageView) rootView.findViewById(R.id.camera_collage_indicator);
        // 点击过拼图按钮就关闭小红点
        appSettings.markNewTagSeen("collage_new");

        List<CollageItem> list = CollageManager.getInstance(appSettings.appContext).getList();
        if (list.size() == 0) {
            return;
        }
        collageList.clear();
        collageList.addAll(list);
        int index = collageIndexStore.getIndex();
        if (index < 0) {
            index = 0;
        } else if (index >= collageList.size()) {
            index = collageList.size() - 1;
        }
        if(activity.collageSession != null) {
            for(int i = 0 ;i < list.size();i ++){
                if (list.get(i).getPath().equals(activity.collageSession.getPath())) {
                    index = i;
                    break;
                }
            }
        }
        // The activity's session is replaced with the chosen entry, even when it already held the
        // same path.
        activity.collageSession = collageList.get(index);
        final int initialIndex = index;
        // Unlocked items reset the cell index and retake flag and then select the collage. Locked
        // items are remembered in selectedCollage so onResume can apply them after a share unlock.
        popupHelper = new CollageAdapter(activity, collageList, index, new CollageListItemView.CollageItemListener() {
            @Override
            public void onItemClick(CollageItem item) {
                activity.collageIndex = 0;
                activity.retakeMode = false;
                selectCollage(item, true);
                // 统计拼图item点击
                OptionStats.onEvent(activity, "camerapage_option_click", "collage", item.name);
            }

            @Override
            public void onLockedItemClick(CollageItem item) {
                selectedCollage = item;

                // 统计拼图item点击
                OptionStats.onEvent(activity, "camerapage_option_click", "collage", item.name);

                // 未解锁，弹出分享解锁界面
                if (item.getLockState() == 1) {
                    showShareUnlockDialog(activity, R.string.share_to_unlock_collage_hint, initialIndex);
                    HashMap<String, String> atparams = new HashMap<String, String>();
                    atparams.put("event_name", "click locked collage");
                    StatApi.onEvent(appSettings.appContext, "share_to_unlock_collage", atparams);
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setReverseLayout(AppGlobals.isRtl());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(popupHelper);
        // Entries from index 3 onward are scrolled into view explicitly.
        if (index >= 3) {
            recyclerView.scrollToPosition(index);
        }
    }

    protected int getInitialCollageIndex() {
        return 0;
    }

    /**
     * Makes the item the active session, shows its cell thumbnail (or hides the indicator when
     * none), prepares it and sets the emoji and cover. It also applies ratio, theme and zoom.
     */
    protected void selectCollage(CollageItem item, boolean fromUser) {
        activity.collageSession = item;

        Bitmap bitmap = activity.collageSession.getThumbnail(activity.collageIndex);

        if(bitmap != null) {
            previewImage.setVisibility(View.VISIBLE);
            previewImage.setImageBitmap(bitmap);
        } else {
            previewImage.setVisibility(View.INVISIBLE);
        }

        activity.collageSession.prepare();
        activity.isometricPreview.setEmoji(activity.collageSession.getEmoji(activity.collageIndex));
        activity.isometricPreview.setCover(activity.collageSession.getCover(activity.collageIndex));

        if (item != null) {
            try {
                // Any exception from indexOf is swallowed, leaving the previously stored index.
                collageIndexStore.setIndex(CollageManager.getInstance(activity.getApplication()).indexOf(item));
            } catch (Exception ex) {
            }
            if(wheelMenu != null) {
                wheelMenu.setLightStyle(AppGlobals.isTallRatio((float) item.getRatio()));
            }

            // Multi-cell collages always preview at 4:3 (0.75). Single-cell ones use their own
            // ratio, which applyPreviewRatio normalises.
            if(item.getCellCount() > 1) {
                setPreviewRatio(0.75f);
            }else {
                setPreviewRatio((float) item.getRatio());
            }
            boolean light = AppGlobals.isTallRatio((float) item.getRatio());
            activity.previewRectManager.setLightStyle(light);

            // Icons are swapped only when the light style actually flips. Repeated selections of
            // the same kind leave them as they are.
            if (lightStyle != light) {
                lightStyle = light;
                takePicButton.setImageResource(light ? R.drawable.paizhao_white_select : R.drawable.paizhao_select);
                filterButton.setImageResource(light ? R.drawable.camera_filter_btn_hd_selector : R.drawable.camera_filter_btn_selector);
                beautyPanelButton.setImageResource(light ? R.drawable.camera_beautify_white_selector : R.drawable.camera_beautify_selector);
                stickerButton.setImageResource(light ? R.drawable.sticker_icon_hd_selector : R.drawable.sticker_icon_selector);
                collageView.setBackgroundColor(Color.parseColor("#00ffffff"));
                beautyView.setLightStyle(light);
            }
        }

        setZoomRatio(activity.collageSession.getCellRatio(activity.collageIndex));

        if (fromUser) {
            HashMap<String, String> atparams = new HashMap<String, String>();
            atparams.put("collage_path", activity.collageSession.getPath());
            atparams.put("water_mark", "" + appSettings.getWatermarkId());
            atparams.put("cell_count", "" + activity.collageSession.getCellCount());
            StatApi.onEvent(appSettings.appContext, "camera_select_collage", atparams);
        }

        // 统计使用的预览比例
        String path = activity.collageSession.getPath();
        // Ratio usage is reported only for the three single-cell paths listed. Every other path
        // sends nothing.
        if(path != null) {
            String ratioName = null;
            if(path.equals("collage/1_1_1_1")) {
                ratioName = "1x1";
            } else if(path.equals("collage/4_3_1_1")) {
                ratioName = "4x3";
            } else if(path.equals("collage/16_9_1_1")) {
                ratioName = "16x9";
            }
            if(ratioName != null) {
                PreviewRatioStats.onEvent(activity.getApplicationContext(), "preview_ratio_use", "rateo_name", ratioName);
            }
        }
    }

    protected void setPreviewRatio(float ratio) {
        applyPreviewRatio(ratio, false);
    }

    /**
     * Any ratio other than 1.0 or 0.5625 becomes 0.75. For example, 0.6 gives 0.75. The change is
     * applied in a posted runnable after previewRatio is updated, so the layout code sees the new
     * value.
     */
    protected void applyPreviewRatio(float ratio, final boolean animator) {
        if(ratio != 1.0f && ratio != 0.5625f) {
            ratio = 0.75f;
        }
        // On a real change the live preview is hidden and the transform view shown while masks and
        // camera size move.
        if(ratio != previewRatio) {
            // 先隐藏预览View
            activity.isometricPreview.setVisibility(View.GONE);
            activity.ratioTransformView.setVisibility(View.VISIBLE);
        }
        final float finalRatio = ratio;
        rootView.post(new Runnable() {
            @Override
            public void run() {
                animatePreviewLayout(finalRatio, animator);
                applyPreviewSize(finalRatio, animator);
            }
        });
        previewRatio = ratio;

        CameraSizeConfig.getInstance().setPreviewAspect(getPreviewAspect());
    }

    /**
     * Picks the camera preview size per ratio. 16:9 uses the config size. 4:3 uses (screen height
     * - status bar, screen width). 1:1 uses (1,1) with a 54dp top offset. The matching
     * previewSizeCode is also set.
     */
    private void applyPreviewSize(float ratio, boolean animator) {
        if(ratio == 0.5625f) {
            // 16:9
            previewSizeCode = 1640;
            ConfigInfo configInfo = AppGlobals.getConfigInfo(activity);
            activity.cameraView.setPreviewRatio(new Point(configInfo.getWidth(), configInfo.getHeight()), 0, animator);
        } else if(ratio == 0.75f) {
            // 4:3
            previewSizeCode = 1639;
            AppContext context = AppContext.getInstance();
            Point realSize = new Point(context.getScreenHeight(activity.getApplicationContext()) - context.statusBarHeight, context.screenWidth);
            activity.cameraView.setPreviewRatio(realSize, 0, animator);
        } else if (ratio == 1.0f) {
            // 1:1
            previewSizeCode = 1638;
            activity.cameraView.setPreviewRatio(new Point(1, 1), DensityUtil.dpToPx(activity, 54), animator);
        }

        // Re-applied with the last collapse state so icon colours match the new ratio.
        applyModeIcons(modeCollapsed, false);
    }

    /**
     * Returns the current size code: 1638, 1639 or 1640 as listed at the field.
     */
    public int markUnlocked(){
        return previewSizeCode;
    }

    /**
     * Sets the top and bottom mask heights for a ratio. For 1:1 with a 2000 px screen, 54dp = 162
     * and width 1080, the bottom is 2000 - 162 - 1080 = 758. 4:3 uses previewWidth as the bottom,
     * 16:9 uses none.
     */
    public void animatePreviewLayout(final float ratio, boolean animator) {
        int curTop = activity.topMaskView.getHeight();
        int curBottom = activity.bottomMaskView.getHeight();
        int previewTop;
        int previewBottom;
        if(ratio == 0.5625f) {
            setOutCircleStyle(true);
            previewTop = 0;
            previewBottom = 0;
        } else if(ratio == 0.75f) {
            previewBottom = previewWidth;
            setOutCircleStyle(false);
            previewTop = 0;
        } else if (ratio == 1.0f) {
            previewTop = DensityUtil.dpToPx(activity, 54);
            previewBottom = AppContext.getInstance().getScreenHeight(activity.getApplicationContext()) - previewTop - AppContext.getInstance().screenWidth;
            setOutCircleStyle(false);
        } else {
            previewTop = 0;
            previewBottom = 0;
        }
        // The first layout sets the heights directly with no animation and returns before any
        // animator is created.
        if (firstLayout) {
            ViewGroup.LayoutParams topParams = activity.topMaskView.getLayoutParams();
            topParams.height = previewTop;
            activity.topMaskView.setLayoutParams(topParams);

            ViewGroup.LayoutParams bottomParams = activity.bottomMaskView.getLayoutParams();
            bottomParams.height = previewBottom;
            activity.bottomMaskView.setLayoutParams(bottomParams);

            // 更新拼图框背景
            if (previewRatio == 0.5625f) {
                collageView.setBackgroundColor(Color.parseColor("#800d0d0d"));
            } else {
                collageView.setBackgroundColor(Color.parseColor("#7fffffff"));
            }
            firstLayout = false;
            return;
        }

        // Later changes interpolate from the current heights over 300 ms. For example, a top going
        // from 0 to 162 is at 81 halfway.
        final int topHeightNow = curTop;
        final int bottomHeightNow = curBottom;
        final int topDelta = previewTop - curTop;
        final int bottomDelta = previewBottom - curBottom;
        ValueAnimator vAnimator = ValueAnimator.ofFloat(0, 1);
        vAnimator.setDuration(300);
        vAnimator.start();
        vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams topParams = activity.topMaskView.getLayoutParams();
                topParams.height = (int) (topHeightNow + topDelta * v);
                activity.topMaskView.setLayoutParams(topParams);

                ViewGroup.LayoutParams bottomParams = activity.bottomMaskView.getLayoutParams();
                bottomParams.height = (int) (bottomHeightNow + bottomDelta * v);
                activity.bottomMaskView.setLayoutParams(bottomParams);
            }
        });
        vAnimator.addListener(new AnimatorListenerAdapter() {

            // The collage background is refreshed only at the end, from previewRatio: dark for
            // 16:9, light otherwise.
            @Override
            public void onAnimationEnd(Animator arg0) {
                // 更新拼图框背景
                if (previewRatio == 0.5625f) {
                    collageView.setBackgroundColor(Color.parseColor("#800d0d0d"));
                } else {
                    collageView.setBackgroundColor(Color.parseColor("#7fffffff"));
                }
            }
        });
    }

    /**
     * White icons are used on tall ratios, or on standard ratios when the bottom bar is squeezed
     * (previewWidth less than bottomHeight + 26dp). The delay overlays switch to white only on
     * tall ratios.
     */
    private void updateBottomIcons(float ratio) {
        boolean showWhite = false;
        if(AppGlobals.isTallRatio(ratio) || (AppGlobals.isStandardRatio(ratio) && previewWidth < bottomHeight + DisplayUtil.dpToPx(activity, 26))) {
            showWhite = true;
        }
        shuffleButton.setImageResource(showWhite ? R.drawable.shuffle_white_selector : R.drawable.shuffle_selector);
        if(timerText != null) {
            timerText.setTextColor(Color.parseColor("#302F2E"));
        }
        if(deleteButton != null) {
            deleteButton.setBackgroundResource(showWhite ? R.drawable.video_del_white_selector : R.drawable.video_del_black_selector);
        }
        if (AppGlobals.isTallRatio(ratio)) {
            delayCaptureIcons[1] = R.drawable.capture_delay_3_white;
            delayCaptureIcons[2] = R.drawable.capture_delay_5_white;
            delayCaptureIcons[3] = R.drawable.capture_delay_10_white;
        } else {
            delayCaptureIcons[1] = R.drawable.capture_delay_3;
            delayCaptureIcons[2] = R.drawable.capture_delay_5;
            delayCaptureIcons[3] = R.drawable.capture_delay_10;
        }
    }

    /**
     * Stores the style and recolours the record ring. Only the black choice sets the wheel dot
     * here; otherwise the wheel listener picks the colour.
     */
    public void setOutCircleStyle(boolean useBlack) {
        useBlackStyle = useBlack;
        recordButton.setOutCircleColor(useBlack);
        if(useBlackStyle) {
            wheelPointView.setImageResource(R.drawable.shape_black_sold);
        }
    }

    /**
     * Places the progress layout over the preview: topMargin = parentHeight - (top + height). For
     * example, 2000 - (162 + 1080) = 758.
     */
    public void setPreviewHeight(int top ,int height , int parentHeight){
        RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) progressLayout.getLayoutParams();
        progressParams.height = height;
        progressParams.topMargin = parentHeight - (top + height);
        progressLayout.setLayoutParams(progressParams);

        updateBottomIcons(previewRatio);
    }

    /**
     * For 4:3, the nominal 0.75 is replaced by the real screen ratio. For example, 1080 / (2340 -
     * 80) gives about 0.478. The zero checks keep the division from running on unknown sizes.
     * Every ratio but 1:1 gets the white theme.
     */
    public void setZoomRatio(double ratio) {
        float zoomRatio = (float) ratio;
        if(ratio == 0.75) {
            AppContext context = AppContext.getInstance();
            if((context.screenWidth != 0) && (context.getScreenHeight(activity.getApplicationContext()) - context.statusBarHeight) != 0) {
                zoomRatio = (context.screenWidth * 1.0f)/(context.getScreenHeight(activity.getApplicationContext()) - context.statusBarHeight);
            }
        }
        activity.isometricPreview.updateRatio(zoomRatio);
        if (previewRatio == 1.0f) {
            applyThemeStyle(false);
        } else {
            applyThemeStyle(true);
        }
    }

    /**
     * Adds the collage list, beauty adjust view and more menu to the panels closed by the base
     * class.
     */
    @Override
    protected void hideAllOptions() {
        super.hideAllOptions();
        collageView.setVisibility(View.GONE);
        collageButton.setSelected(false);
        if(beautyAdjustView != null) {
            beautyAdjustView.setVisibility(View.GONE);
        }
        hideMoreMenu();
    }

    @Override
    public int selectFilter(int index, int delay) {
        return super.selectFilter(index, delay);
    }

    /**
     * A list change rebuilds the list, adapter and session through initCollageList.
     */
    @Override
    public void onCollageChanged() {
        initCollageList();
    }

    /**
     * Also tears down what onResume set up: the global layout listener, menu manager activity and
     * any running recording.
     */
    @Override
    public void refreshRandomFilter() {
        super.refreshRandomFilter();
        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        activity.handler.removeMessages(32770);

        if(menuManager != null) {
            menuManager.onStop();
        }

        stopRecordingIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Small-screen mode is on when the root height differs from the full height. Nothing is relaid
     * when the mode is unchanged and the root height equals the stored screen height.
     */
    @Override
    public void onGlobalLayout() {
        boolean shouldSmallScreen = rootView.getHeight() != AppContext.getInstance().fullHeight;
        ScreenHelper.setSmallScreen(shouldSmallScreen);

        if (shouldSmallScreen == smallScreenLayout) {
            if(rootView.getHeight() == AppContext.getInstance().getScreenHeight(activity.getApplicationContext())) {
                //所有布局未发生变化
                return;
            }
        }
        // The new height is stored first so refreshLayout, layoutBottomBar and the ratio code read
        // it.
        smallScreenLayout = shouldSmallScreen;
        AppContext.getInstance().setScreenHeight(activity.getApplicationContext(), rootView.getHeight());
        refreshLayout();
        layoutBottomBar();
        applyPreviewRatio(previewRatio, false);
    }

    /**
     * Restores the collage indicator and tip ratio. A pending flag set by setPendingResume is
     * consumed once, entering special mode, and the next resume goes back to normal mode.
     */
    public void resumeCamera() {
        if (popupHelper != null && collageIndicator != null) {
            collageIndicator.select(popupHelper.getSelectedIndex());
        }
        activity.setTipLayoutRatio(previewRatio);

        if (pendingResume) {
            setSpecialMode();
            pendingResume = false;
        } else {
            setNormalMode();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.handler.removeMessages(32770);
        if(filterView != null) {
            filterView.pause();
        }
        if(menuManager != null) {
            menuManager.onPause();
        }
    }

    /**
     * When share unlock state and type are both 1, the collage remembered from onLockedItemClick
     * is applied. The base onResume runs last, after this view has re-registered its listeners and
     * restored the sticker.
     */
    @Override
    public void onResume() {
        if((shareUnlockState == 1) && (shareUnlockType == 1)) {
            activity.collageIndex = 0;
            activity.retakeMode = false;
            selectCollage(selectedCollage, false);
        }
        showCameraTip();
        if (topMoreList.getVisibility() == View.VISIBLE) {
            topMoreList.setVisibility(View.GONE);
        }
        View tagView = rootView.findViewById(R.id.tag_new_btn_collage);
        tagView.setVisibility(View.GONE);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        if(menuManager != null) {
            menuManager.onResume();
        }
        restoreSticker();
        super.onResume();
    }

    /**
     * Re-selects the stored collage only when the current session is still in the manager's list.
     * The index is clamped the same way as in initCollageList.
     */
    protected void showCameraTip() {
        List<CollageItem> list = CollageManager.getInstance(activity.getApplication()).getList();
        if (list.size() > 0 && list.contains(activity.collageSession)) {
            int index = collageIndexStore.getIndex();
            if (index < 0) {
                index = 0;
            } else if (index >= list.size()) {
                index = list.size() - 1;
            }
            selectCollage(list.get(index), false);
            if (recyclerView != null && index >= 3) {
                recyclerView.scrollToPosition(index);
            }
        }
        if (popupHelper != null) {
            popupHelper.notifyDataSetChanged();
        }
    }

    /**
     * Modes: 0 and 6 close panels, 1 to 3 open option panels, 7 opens stickers and 8 opens the
     * beauty panel. Opening 2 or 7 in video style hides the video controls and timer first.
     */
    @Override
    public void setViewMode(int viewMode) {
        if ((viewMode == 2 || viewMode == 7) && activity.cameraView.getStyle() == 0) {
            videoControlLayout.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
        }
        switch (viewMode) {
            case 0:
            case 6:
                // Leaving stickers with the download detail open only closes that detail and
                // returns, so a second call is needed to leave mode 7.
                if (currentMode == 7) {
                    // 先关闭贴纸详情
                    if (getStickerMenu().downloadView.getVisibility() == View.VISIBLE) {
                        getStickerMenu().downloadView.setVisibility(View.GONE);
                        getStickerMenu().closeDownloadView();
                        return;
                    }
                    recordButton.setUseWhiteSpecialBg(false);
                    getStickerMenu().hide();
                    showBottomViews();
                }
                if (currentMode == 8 && beautyAdjustView.getVisibility() == View.VISIBLE) {
                    hideBeautyPanel();
                    beautyPanelButton.setSelected(false);
                }
                // Expands the bottom bar only when leaving a collapsed mode. Video style then
                // reapplies the current captureState to restore the matching controls.
                if (currentMode != 0 && currentMode != 6) {
                    animateModeSwitch(false, false);
                }
                super.setViewMode(viewMode);
                if (activity.cameraView.getStyle() == 0) {
                    setCaptureState(captureState);
                }
                setBeautyBarVisible(false);
                return;
            // The beauty panel opens only if hidden. The case has no break, so it falls through
            // into the collapse step shared with modes 1 to 3.
            case 8:
                if (beautyAdjustView.getVisibility() == View.VISIBLE) {
                    break;
                }
                hideAllOptions();
                beautyAdjustView.setVisibility(View.VISIBLE);
                beautyAdjustView.startAnimation(panelShowAnim);
                beautyAdjustView.setSelect(beautyIndex);
                // 继续执行下面的收起动画
            case 1:
            case 2:
            case 3:
                if (currentMode == 0 || currentMode == 6) {
                    animateModeSwitch(true, true);
                }
                setBeautyBarVisible(true);
                break;
            case 7:
                // From an already collapsed mode the icons are applied directly with no animation.
                // From mode 0 or 6 the bar collapses with viewModeChange false.
                if(currentMode != 7) {
                    hideAllOptions();
                    hideBottomViews();
                    stickerMenu.show();
                    if(currentMode != 0 && currentMode != 6) {
                        currentMode = 7;
                        applyModeIcons(true, false);
                        break;
                    }
                    animateModeSwitch(true, false);
                }
                break;
            default:
                break;
        }
        super.setViewMode(viewMode);
    }

    private void hideBottomViews(){
        if(stickerBar != null) {
            stickerBar.setVisibility(View.INVISIBLE);
        }
        if(filterBar != null) {
            filterBar.setVisibility(View.INVISIBLE);
        }
    }

    private void showBottomViews(){
        if(stickerBar != null) {
            stickerBar.setVisibility(View.VISIBLE);
        }
        if(filterBar != null) {
            filterBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collapsing scales the shutter to 0.85, moves the button row down by margin and fades the
     * wheel out; expanding reverses it. For example, bottomHeight 480 with 43dp = 129 gives margin
     * 175.
     */
    public void animateModeSwitch(final boolean shouldCollapse, final boolean viewModeChange) {
        modeCollapsed = shouldCollapse;
        if (bottomBtnLayout == null || takePicLayout == null) {
            return;
        }
        final int margin = (bottomHeight - DisplayUtil.dpToPx(activity, 43)) / 2;
        float scaleXStart, scaleXEnd, scaleYStart, scaleYEnd;
        scaleXStart = shouldCollapse ? 1.0f : 0.85f;
        scaleXEnd = shouldCollapse ? 0.85f : 1.0f;
        scaleYStart = shouldCollapse ? 1.0f : 0.85f;
        scaleYEnd = shouldCollapse ? 0.85f : 1.0f;
        int translateYStart, translateYEnd;
        translateYStart = shouldCollapse ? 0 : margin;
        translateYEnd = shouldCollapse ? margin : 0;
        float alphaStart, alphaEnd;
        alphaStart = shouldCollapse ? 1.0f : 0f;
        alphaEnd = shouldCollapse ? 0f : 1.0f;
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", scaleXStart, scaleXEnd);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", scaleYStart, scaleYEnd);
        PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat("translationY", translateYStart, translateYEnd);
        PropertyValuesHolder fade = PropertyValuesHolder.ofFloat("alpha", alphaStart, alphaEnd);

        final RelativeLayout.LayoutParams bottomMenuLayoutParams = (RelativeLayout.LayoutParams) bottomMenuLayout.getLayoutParams();
        boolean shouldShrink = shouldCollapse;
        if (shouldShrink) {
            bottomContainer.setPadding(0, 0, 0, DisplayUtil.dpToPx(activity, 74)); // 底部多余的空间用padding补充, 把背景色抹掉
        } else {
            bottomContainer.setPadding(0, 0, 0, bottomHeight); // 底部多余的空间用padding补充, 把背景色抹掉
        }
        bottomMenuLayout.setLayoutParams(bottomMenuLayoutParams);

        // Pivots are centred so the shutter shrinks in place rather than toward its corner.
        takePicLayout.setPivotX(takePicLayout.getWidth() / 2);
        takePicLayout.setPivotY(takePicLayout.getHeight() / 2);
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(takePicLayout, scaleX, scaleY).setDuration(300);

        ObjectAnimator translateAnimator = ObjectAnimator.ofPropertyValuesHolder(bottomBtnLayout, translateY);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(wheelContainer, fade);
        translateAnimator.setDuration(300);
        // Icons are swapped when the move finishes, so colours change after the bar reaches its
        // new place.
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                applyModeIcons(shouldCollapse, viewModeChange);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(scaleAnimator, translateAnimator, alphaAnimator);
        animatorSet.start();
    }

    /**
     * Video style (0) switches the record button background. It uses the white special background
     * in stickers, or the collapse-dependent one at 16:9 (size code 1640). Photo style swaps
     * shutter and side icons by tall ratio, sticker mode and collapse state.
     */
    private void applyModeIcons(boolean shouldCollapse, final boolean viewModeChange) {
        if(activity.cameraView.getStyle() == 0) {
            if(currentMode == 7 || (previewSizeCode == 1640)) {
                if(currentMode == 7) {
                    recordButton.setUseWhiteSpecialBg(true);
                } else {
                    recordButton.setUseSpecialBg(shouldCollapse);
                }
                if(AppGlobals.isTallRatio(previewRatio)) {
                    if(shouldCollapse == true) {
                        filterButton.setImageResource(R.drawable.camera_filter_btn_selector);
                        beautyPanelButton.setImageResource(R.drawable.camera_beautify_selector);
                        stickerButton.setImageResource(R.drawable.sticker_icon_selector);
                    } else {
                        filterButton.setImageResource(R.drawable.camera_filter_btn_hd_selector);
                        beautyPanelButton.setImageResource(R.drawable.camera_beautify_white_selector);
                        stickerButton.setImageResource(R.drawable.sticker_icon_hd_selector);
                    }
                }
            } else {
                recordButton.setUseSpecialBg(false);
            }
        } else {
            if (shouldCollapse) {
                if (AppGlobals.isTallRatio(previewRatio) || currentMode == 7) {
                    if(currentMode == 7) {
                        takePicButton.setImageResource(R.drawable.paizhao_white_select);
                    } else {
                        takePicButton.setImageResource(R.drawable.paizhao_scale);
                    }
                    filterButton.setImageResource(R.drawable.camera_filter_btn_selector);
                    beautyPanelButton.setImageResource(R.drawable.camera_beautify_selector);
                    stickerButton.setImageResource(R.drawable.sticker_icon_selector);
                }
            } else {
                takePicButton.setImageResource(AppGlobals.isTallRatio(previewRatio) ?  R.drawable.paizhao_white_select : R.drawable.paizhao_select);
                if (AppGlobals.isTallRatio(previewRatio) || currentMode == 7) {
                    filterButton.setImageResource(R.drawable.camera_filter_btn_hd_selector);
                    beautyPanelButton.setImageResource(R.drawable.camera_beautify_white_selector);
                    stickerButton.setImageResource(R.drawable.sticker_icon_hd_selector);
                }
            }
        }
        // Outside external launches, the wheel is hidden while collapsed and shown otherwise.
        if(wheelContainer != null && (!activity.startedFromExternal)) {
            if(shouldCollapse) {
                wheelContainer.setVisibility(View.INVISIBLE);
            } else {
                wheelContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The white theme also refreshes zoom for the current cell. setZoomRatio in turn calls
     * applyThemeStyle again from previewRatio.
     */
    public void setWhiteTheme(boolean white) {
        whiteTheme = white;
        applyThemeStyle(white);
        if (whiteTheme) {
            setZoomRatio(activity.collageSession.getCellRatio(activity.collageIndex));
        }
    }

    /**
     * Writes the theme icons into the holder arrays and then applies them. A stored collage index
     * of 3 or more falls back to icon 0.
     */
    protected void applyThemeStyle(boolean white) {
        int index = collageIndexStore.getIndex();
        if (index >= collageWhiteIcons.length) {
            index = 0;
        }
        if (white) {
            moreButtonIcons[0] = R.drawable.camera_more_white_selector;
            moreButtonIcons[1] = R.drawable.camera_more_pressed;
            eventIcons[0] = R.drawable.event_icon_white_selector;
            switchIcons[0] = R.drawable.camera_switch_white_selector;
            homeIcons[0] = R.drawable.ic_home_white_selector;
            galleryIcons[0] = R.drawable.camera_top_gallerywhite_selector;
            collageButton.setImageResource(collageWhiteIcons[index]);
            topLayout.setBackgroundResource(R.drawable.camera_top_white_background);
            cancelButton.setImageResource(R.drawable.close_btn_white_selector);
        } else {
            moreButtonIcons[0] = R.drawable.camera_more_selector;
            moreButtonIcons[1] = R.drawable.camera_more_pressed;
            eventIcons[0] = R.drawable.event_icon_selecor;
            switchIcons[0] = R.drawable.camera_switch_selector;
            homeIcons[0] = R.drawable.ic_home_selector;
            galleryIcons[0] = R.drawable.camera_top_gallerygray_selector;
            collageButton.setImageResource(collageIcons[index]);
            topLayout.setBackgroundResource(0);
            cancelButton.setImageResource(R.drawable.close_btn_bg);
        }
        moreButton.setImageResource(moreButtonIcons[0]);
        updateFlashState();
        if (Camera.getNumberOfCameras() < 2) {
            switchCameraButton.setEnabled(false);
            switchCameraButton.setImageResource(R.drawable.camera_switch_forbidden);
        } else {
            switchCameraButton.setImageResource(switchIcons[0]);
        }
        homeButton.setImageResource(homeIcons[0]);
        photoButton.setImageResource(galleryIcons[0]);
        delayButton.setImageResource(delayCaptureIcons[getDelayIndex()]);
    }

    /**
     * Video style forces the flash off and disables the button. A back camera without flash
     * support shows the disabled icon. The enable state is applied by a runnable posted to the
     * button, which disableButtons can remove.
     */
    public void updateFlashState() {
        if (activity.cameraView.getStyle() == 0) {
            // 视频模式关闭闪光灯
            activity.setFlashState(0);
            activity.cameraView.setFlashMode(flashModes[0]);
            flashButton.setEnabled(false);
        }
        flashButton.setImageResource(activity.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK
                ? (appSettings.flashSupported ? flashIcons[activity.getFlashIndex()] : R.drawable.flash_close_disable)
                : flashIcons[activity.getFlashIndex()]);
        flashStateRunnable = new Runnable() {
            @Override
            public void run() {
                // In video style the runnable clears its own reference. Otherwise the button is
                // enabled with flash support, or on the front camera.
                if (activity.cameraView.getStyle() == 0) {
                    flashStateRunnable = null;
                    flashButton.setEnabled(false);
                } else {
                    flashButton.setEnabled(appSettings.flashSupported
                            || activity.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT);
                }
            }
        };
        flashButton.post(flashStateRunnable);
    }

    public void setPendingResume() {
        pendingResume = true;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public FaceCameraView getCameraView() {
        return activity.cameraView;
    }

    @Override
    public void onStickerSelected(String stickerId) {
        applySticker(stickerId);
    }

    /**
     * Tip callbacks are reset before the sticker changes and cleared after it is applied.
     * stickerListener reports sticker events as tips.
     */
    private void applySticker(String id) {
        activity.resetTips();
        stickerId = id;
        filterView.setSticker(stickerId, stickerListener);
        activity.clearTipCallbacks();
    }

    @Override
    public void onStickerSizeChanged(int stickerId, int pos) {
        activity.showStickerDialog(stickerId, pos);
    }

    @Override
    public StickerMenu getStickerMenu() {
        return stickerMenu;
    }

    /**
     * Only when the manager reports state "2" for the current id is that sticker shown as current.
     * Another state shows none. With no sticker and no applied id, the selection is cleared.
     */
    public void restoreSticker() {
        activity.resetTips();
        int currentId = StickerManager.getInstance().currentStickerId;
        Sticker item = StickerManager.getInstance().getSticker(Integer.valueOf(currentId));
        if(item != null) {
            if("2".equals(StickerManager.getInstance().getStickerState(Integer.valueOf(currentId)))) {
                getModeView().getStickerMenu().setCurrentSticker(item);
            } else {
                getModeView().getStickerMenu().setEmptyStick();
            }
        } else if(TextUtils.isEmpty(stickerId)) {
            getModeView().getStickerMenu().setEmptyStick();
        }
    }

    /**
     * Returns without shooting when a save is in progress or isCameraBusy is false. Otherwise
     * panels close and controls hide, and takePicture is posted so those changes are handled
     * first.
     */
    protected void prepareTakePic() {
        // 如果在加载过程中, 直接返回
        if (activity.saveInProgress || !activity.isCameraBusy()) {
            return;
        }

        closePanel();
        setControlsVisible(false);
        updateTakePicIcon(false);
        if(rootView.getHandler() != null){
            rootView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    activity.takePicture();
                }
            });
        }
    }

    @Override
    public CameraModeView getModeView(){
        return  this;
    }

    public void markGuideShown() {
        guideShown = true;
        VipChecker.setGuideEnabled(activity.getApplicationContext(), false);
    }

    /**
     * Opens the gallery with request code 11. The chosen photo's file path becomes the data URI of
     * an editor intent with the extras shown.
     */
    protected void openGallery() {
        GalleryLauncher.openGallery(activity, activity.galleryOptions.getMode(), 11, new OnResultListener() {
            @Override
            public Intent onResultAttached(Object o) {
                return buildEditorIntent((PhotoInfo) o);
            }

            private Intent buildEditorIntent(PhotoInfo info) {
                Uri dataUri = Uri.fromFile(new File(info._data));
                return Router.getInstance().build("editor")
                        .setData(dataUri)
                        .putExtra("extra_switch_mode", 0)
                        .putExtra("shareActivityCallFromBrowse", 4)
                        .getIntent(activity);
            }
        });
    }

    /**
     * Tapping the list background runs the hide runnable directly. The hide animation's listeners
     * keep moreAnimating true until the list is GONE.
     */
    private void initMoreMenu() {
        topMoreList = (TopMoreListView)moreListContainer.findViewById(R.id.bottom_more_list);
        topMoreList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMoreRunnable.run();
            }
        });
        flashButton = (RotateImageView)topMoreList.findViewById(R.id.camera_btn_flash);
        flashButton.setImageResource(activity.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK ? (appSettings.flashSupported ? flashIcons[activity.getFlashIndex()] : flashIcons[0]) : flashIcons[activity.getFlashIndex()]);
        flashButton.setOnClickListener(clickListener);
        moreShowAnim = AnimationUtils.loadAnimation(appSettings.appContext, R.anim.camera_more_list_show);
        moreHideAnim = AnimationUtils.loadAnimation(appSettings.appContext, R.anim.camera_more_list_hide);
        moreHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                moreAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topMoreList.setVisibility(View.GONE);
                moreAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hideMoreRunnable = new Runnable() {
            @Override
            public void run() {
                if (topMoreList.getVisibility() != View.VISIBLE) {
                    return;
                }
                topMoreList.startAnimation(moreHideAnim);
            }
        };

        // Icons are refreshed before the loop so each item button gets the saved touch and delay
        // state.
        refreshDelayIcons();

        for (int i = 0; i < moreIcons.length; i++) {
            moreItemButtons[i] = (RotateImageView)topMoreList.findViewById(moreItemIds[i]);
            moreItemButtons[i].setImageResource(moreIcons[i]);
            final int idx = i;
            moreItemButtons[idx].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the blur and vignette taps, items are ignored during capture, while
                    // disabled or while switching, and each tap restarts the 3000 ms auto-hide.
                    if (activity.captureInProgress || controlsDisabled || activity.isSwitchingCamera()) {
                        return;
                    }
                    Handler handler = rootView.getHandler();
                    if (handler != null) {
                        handler.removeCallbacks(hideMoreRunnable);
                        handler.postDelayed(hideMoreRunnable, 3000);
                    }
                    String eventString = null;
                    String statDetailOption = null;
                    switch (idx) {
                        case 0:
                            // state is the new setting: 1 when touch capture was off.
                            // flashModes[1] is "on", so turning it on shows the open hint. For
                            // example, off gives state 1, the pressed icon and the open hint.
                            int state = settingManager.isTouchCapture() ? 0 : 1;
                            moreItemButtons[idx].setImageResource(touchScreenIcons[state]);
                            settingManager.setTouchCapture(!settingManager.isTouchCapture());
                            if(flashModes[state].equals("on")) {
                                //手势拍照已打开
                                showHint(activity.getResources().getString(R.string.touch_screen_hint_open), 20);
                            } else {
                                //手势拍照已关闭
                                showHint(activity.getResources().getString(R.string.touch_screen_hint_close), 20);
                            }
                            eventString = "camera_click_touchscreen";
                            statDetailOption = "3";
                            break;
                        case 1:
                            // 拍摄倒计时
                            int delayIndex = getDelayIndex();
                            delayIndex = nextIndexWrapped(delayIndex, delayIcons.length - 1);
                            moreItemButtons[idx].setImageResource(delayIcons[delayIndex]);
                            delayButton.setImageResource(delayCaptureIcons[delayIndex]);
                            settingManager.setDelaySeconds(delaySeconds[delayIndex]);
                            if(activity.timerManager != null) {
                                activity.timerManager.setDelay(delaySeconds[delayIndex]);
                            }
                            if(delaySeconds[delayIndex] > 0) {
                                showHint("" + delaySeconds[delayIndex], 50);
                            }
                            eventString = "camera_click_delaytime";
                            statDetailOption = "4";
                            break;
                        case 2:
                            Intent intent = new Intent(activity, SettingActivity.class);
                            activity.startActivityForResult(intent, 5);
                            eventString = "camera_click_setting";
                            break;
                        default:
                            break;
                    }
                    if (!TextUtils.isEmpty(eventString)) {
                        StatApi.onEvent(appSettings.appContext, eventString);
                    }
                    if (statDetailOption != null) {
                        OptionStats.onEvent(activity, "camerapage_option_click", "setting", statDetailOption);
                    }
                }
            });
        }
        // Blur and vignette buttons and effects are restored from saved settings. Off states keep
        // the layout's default icons.
        cameraButton = (RotateImageView)topMoreList.findViewById(R.id.ctblur);
        cameraButton.setOnClickListener(clickListener);
        if(EffectSettings.getInstance(activity).isBlurOn()) {
            cameraButton.setImageResource(R.drawable.blur_pressed);
            activity.cameraView.setBlur(1f);
        }
        extraRotateButton = (RotateImageView)topMoreList.findViewById(R.id.ctvignette);
        extraRotateButton.setOnClickListener(clickListener);
        if(EffectSettings.getInstance(activity).isVignetteOn()) {
            extraRotateButton.setImageResource(R.drawable.vignette_pressed);
            activity.cameraView.setVignette(1f);
        }
    }

    /**
     * Back stops a running recording first, then closes any open panel. Only with neither does it
     * fall to the base handler.
     */
    @Override
    public boolean onBackPressed() {
        if (recordButton != null && recordButton.isRecording()) {
            stopRecordingIfNeeded();
            return true;
        } else if (isPanelShowing()) {
            hideBeautyPanel();
            resetFilterButton();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    public void dismissMenu() {
        if(menuManager != null) {
            menuManager.dismiss();
        }
    }

    public boolean isSupported() {
        return false;
    }

    /**
     * Selects the saved collage index and scrolls to the stored index plus one.
     */
    @Override
    public void selectDefaultFilter() {
        super.selectDefaultFilter();
        int index = CameraConfig.getInstance(activity.getApplication()).getCollageIndex();
        popupHelper.select(index);
        if(recyclerView != null) {
            recyclerView.scrollToPosition(collageIndexStore.getIndex() + 1);
        }
    }

    /**
     * Only in fast-selfie idle mode does the shutter show pressed (false) or normal (true). The
     * normal icon follows the tall ratio.
     */
    public void updateTakePicIcon(boolean on) {
        if (activity.isFastSelfieMode() && isIdleMode()) {
            if(on) {
                takePicButton.setImageResource(AppGlobals.isTallRatio(previewRatio) ? R.drawable.paizhao_white_select : R.drawable.paizhao_select) ;
            } else {
                takePicButton.setImageResource(R.drawable.paizhao_pressed) ;
            }
        }
    }

    public void selectEmojiCollage() {
        popupHelper.selectByPath("1_1_2_2 _emoji");
    }

    /**
     * Starts a recording or capture in the camera view. Any open panel mode is dropped to 6 so the
     * controls collapse out of the way.
     */
    private void beginCapture(boolean photo){
        shootStartTime = System.currentTimeMillis();
        recordStartTime = System.currentTimeMillis();
        activity.cameraView.startRecord(photo);
        if(currentMode != 0 && currentMode != 6) {
            setViewMode(6);
        }
    }

    /**
     * Formats seconds as "0:SS". For example, 7 gives "0:07". At 60 or more it finishes the
     * recording and shows "1:00".
     */
    public void updateTimerText(int progress) {
        String text;
        if(progress < 60) {
            text = String.format("0:%02d", progress);
        } else {
            finishRecording("");
            text = "1:00";
        }
        if(timerText != null) {
            timerText.setText(text);
        }
    }

    /**
     * Enters the finished state, then stops only after at least 2 seconds of recording. For
     * example, stopping after 800 ms waits 1200 ms more.
     */
    private void finishCaptureDelay(){
        setCaptureState(4097);
        final long duration = System.currentTimeMillis() - recordStartTime;
        // 录制至少持续两秒再停止
        if(duration < 2 * 1000) {
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.cameraView.stopRecord(true);
                }
            }, 2 * 1000 - duration);
        } else {
            activity.cameraView.stopRecord(true);
        }
    }

    public void stopRecordingIfNeeded() {
        if (recordButton.isRecording()) {
            recordButton.finishRecording();
        }
    }

    /**
     * Clears the segments and the camera's recording, then returns the UI to idle.
     */
    public void cancelRecording() {
        recordButton.clearRecord();
        activity.cameraView.cancelRecord();
        setCaptureState(4098);
    }

    public void saveRecording() {
        recordButton.finishRecording();
        activity.cameraView.finishRecord("");
        setCaptureState(4098);
    }

    /**
     * When not recording, a long enough recording is saved and idle restored; a too-short one goes
     * to the finished state. While recording, only the finished state is entered.
     */
    public void finishRecording(final String filePath) {
        if(!recordButton.isRecording()) {
            if(!activity.isRecordingTooShort()) {
                saveRecording();
            }else {
                setCaptureState(4097);
            }
        }else {
            setCaptureState(4097);
        }
    }

    /**
     * A finish request while idle (4098) is ignored and the state stays idle. Each accepted state
     * sets filter, sticker, beauty and video-control visibility and then stores the state.
     * Entering idle also clears FilterManager's recorded filters.
     */
    private void setCaptureState(int state) {
        if (state == 4097) {
            if(captureState == 4098) {
                //从idle到finish，不处理
                return;
            }
            setBeautyBarVisibleInner(false);
            setFilterButtonVisible(false);
            setVideoControlVisible(true);
        }
        else if (state == 4099) {
            setBeautyBarVisibleInner(false);
            setFilterButtonVisible(true);
            setVideoControlVisible(false);
        }
        else if (state == 4098) {
            setFilterButtonVisible(false);
            setBeautyBarVisibleInner(true);
            setVideoControlVisible(false);
            FilterManager.getInstance().clearFilters();
        }
        captureState = state;

        // The delete button loses its selected look on every accepted state change.
        if(deleteButton != null) {
            deleteButton.setSelected(false);
        }
    }

    private void setVideoControlVisible(boolean visible){
        if(videoControlLayout != null) {
            if(visible) {
                videoControlLayout.setVisibility(View.VISIBLE);
                topLayout.findViewById(R.id.camera_btn_cancel_rl).setVisibility(View.VISIBLE);
            } else {
                videoControlLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * true hides the filter and sticker buttons and the cancel container; false shows the filter
     * and sticker buttons again with a fade.
     */
    private void setFilterButtonVisible(boolean visible) {
        if(visible) {
            filterButton.setVisibility(View.INVISIBLE);
            setStickerBtnVisible(false);
            topLayout.findViewById(R.id.camera_btn_cancel_rl).setVisibility(View.INVISIBLE);
        } else {
            setStickerBtnVisible(true);
            filterButton.setVisibility(View.VISIBLE);
            filterButton.animate().alpha(1f).setDuration(300);
            shuffleButton.animate().alpha(1f).setDuration(300);
        }
    }

    /**
     * true restores the beauty button and top entries and hides the cancel container and timer.
     * false hides them, disables flash and more, and shows the timer instead of the wheel.
     */
    private void setBeautyBarVisibleInner(boolean visible) {
        if(visible) {
            filterBar.findViewById(R.id.camera_btn_beauty_rl).setVisibility(View.VISIBLE);
            filterBar.findViewById(R.id.camera_btn_beauty).setVisibility(View.VISIBLE);
            filterBar.findViewById(R.id.camera_btn_beauty).animate().alpha(1f).setDuration(300);
            filterBar.findViewById(R.id.camera_btn_beauty).setSelected(false);
            topLayout.findViewById(R.id.camera_btn_home_rl).setVisibility(View.VISIBLE);
            topLayout.findViewById(R.id.ctphoto).setVisibility(View.VISIBLE);
            topLayout.findViewById(R.id.collage_rl).setVisibility(View.VISIBLE);
            topLayout.findViewById(R.id.camera_btn_more_rl).setVisibility(View.VISIBLE);
            topLayout.findViewById(R.id.camera_btn_cancel_rl).setVisibility(View.GONE);
            if(wheelLayout != null) {
                wheelLayout.setVisibility(View.VISIBLE);
            }
            if(timerText != null) {
                timerText.setVisibility(View.GONE);
            }
        } else {
            filterBar.findViewById(R.id.camera_btn_beauty_rl).setVisibility(View.GONE);
            topLayout.findViewById(R.id.collage_rl).setVisibility(View.GONE);
            topLayout.findViewById(R.id.camera_btn_home_rl).setVisibility(View.GONE);
            topLayout.findViewById(R.id.ctphoto).setVisibility(View.GONE);
            topLayout.findViewById(R.id.camera_btn_more_rl).setVisibility(View.INVISIBLE);
            flashButton.setEnabled(visible);
            moreButton.setEnabled(visible);
            if(timerText != null) {
                timerText.setVisibility(View.VISIBLE);
            }
            if(wheelLayout != null) {
                wheelLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setTopBottomVisible(boolean visible){
        topLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        bottomBtnLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A visible option panel shrinks the shutter to the small size; closing it restores the normal
     * size.
     */
    public void setBeautyBarVisible(boolean visible) {
        if(visible) {
            takePicButton.setLayoutParams(new RelativeLayout.LayoutParams(
                    activity.getResources().getDimensionPixelSize(R.dimen.dimen_take_button_small),
                    activity.getResources().getDimensionPixelSize(R.dimen.dimen_take_button_small)));
        } else {
            takePicButton.setLayoutParams(new RelativeLayout.LayoutParams(
                    activity.getResources().getDimensionPixelSize(R.dimen.dimen_take_button),
                    activity.getResources().getDimensionPixelSize(R.dimen.dimen_take_button)));
        }
    }

    /**
     * For 4:3 the aspect is the real screen width / (height - status bar). For 16:9 it is width /
     * height. For 1:1 the value stays 1. Each division runs only when its denominator is positive.
     */
    public float getPreviewAspect() {
        float ratio = previewRatio;
        if(ratio == 0.75f) {
            AppContext context = AppContext.getInstance();
            if(context.getScreenHeight(activity.getApplicationContext()) - context.statusBarHeight > 0) {
                ratio = (context.screenWidth * 1.0f)/((context.getScreenHeight(activity.getApplicationContext()) - context.statusBarHeight));
            }
        } else if(ratio == 0.5625f) {
            AppContext context = AppContext.getInstance();
            if(context.getScreenHeight(activity.getApplicationContext()) > 0) {
                ratio = (context.screenWidth * 1.0f)/(context.getScreenHeight(activity.getApplicationContext()));
            }
        }
        return ratio;
    }

    /**
     * Posted to the record button so the progress update runs on its UI thread.
     */
    public void updateProgress(final long speed) {
       recordButton.post(new Runnable() {
           @Override
           public void run() {
               recordButton.setProgress(speed);
           }
       });
    }

    /**
     * Shows the timer, enters the recording state and starts the button's progress without a
     * delay.
     */
    public void startRecordingVideo() {
        if (timerText != null) {
            timerText.setVisibility(View.VISIBLE);
        }
        setCaptureState(4099);
        recordButton.setRecording(true);
        recordButton.setDelay(false);
        recordButton.startRecording();
    }

    /**
     * true records the current filter in FilterManager. false picks idle when no segments remain
     * and finished otherwise.
     */
    public void toggleRecording(boolean v) {
        recordButton.resetRecord(v);

        if (v) {
            FilterManager.getInstance().addFilter(filterView.getFilter());
        } else {
            if(recordButton.getProgressList().isEmpty()) {
                setCaptureState(4098);
            } else {
                setCaptureState(4097);
            }
        }
    }

    /**
     * Swaps the sticker and filter buttons for the back and reset buttons and shows the seekbar.
     * It does nothing until all three containers exist.
     */
    private void showBeautyPanel() {
        if (stickerBar != null && filterBar != null && beautySeekLayout != null) {
            stickerBar.findViewById(R.id.sticker_btn).animate().alpha(0f).setDuration(300);
            stickerBar.findViewById(R.id.sticker_btn).setVisibility(View.GONE);
            stickerBar.findViewById(R.id.beauty_back).setVisibility(View.VISIBLE);
            filterBar.findViewById(R.id.ctfilter).animate().alpha(0f).setDuration(300);
            filterBar.findViewById(R.id.ctfilter).setVisibility(View.GONE);
            filterBar.findViewById(R.id.beauty_reset).setVisibility(View.VISIBLE);
            filterBar.findViewById(R.id.beauty_reset).setAlpha(1f);
            filterBar.findViewById(R.id.camera_btn_beauty).animate().alpha(0f).setDuration(300);
            filterBar.findViewById(R.id.camera_btn_beauty).setVisibility(View.GONE);
            beautySeekBar.setVisibility(View.VISIBLE);
            beautySeekLayout.setVisibility(View.VISIBLE);
            beautySeekLayout.startAnimation(panelShowAnim);
        }
    }

    /**
     * Reverses showBeautyPanel and clears the selected state of the filter and beauty buttons.
     */
    private void hideBeautyPanel() {
        if (stickerBar != null && filterBar != null && beautySeekLayout != null) {
            stickerBar.findViewById(R.id.beauty_back).setVisibility(View.GONE);
            stickerBar.findViewById(R.id.sticker_btn).setVisibility(View.VISIBLE);
            stickerBar.findViewById(R.id.sticker_btn).animate().alpha(1f).setDuration(300);
            filterBar.findViewById(R.id.beauty_reset).setVisibility(View.GONE);
            filterBar.findViewById(R.id.ctfilter).setVisibility(View.VISIBLE);
            filterBar.findViewById(R.id.ctfilter).animate().alpha(1f).setDuration(300);
            filterBar.findViewById(R.id.ctfilter).setSelected(false);
            filterBar.findViewById(R.id.camera_btn_beauty).setVisibility(View.VISIBLE);
            filterBar.findViewById(R.id.camera_btn_beauty).animate().alpha(1f).setDuration(300);
            filterBar.findViewById(R.id.camera_btn_beauty).setSelected(false);
            beautySeekBar.setVisibility(View.GONE);
            beautySeekLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all 11 levels to defaults, moves the seekbar to the selected parameter and resets the
     * saved values. Index 6 uses the inverse of the eye-slant mapping: (0.5 - 0.25) * 200 = 50.
     */
    private void resetBeauty() {
        // 恢复默认美颜参数
        facialShapeLevel.setBeautystrength(0.6f);
        facialShapeLevel.setWhitestrength(0.0f);
        facialShapeLevel.setFacesmallLevel(0.5f);
        facialShapeLevel.setEyeenlargeLevel(0.3f);
        facialShapeLevel.setNosenarrowLevel(0.2f);
        facialShapeLevel.setFaceshortLevel(0.0f);
        facialShapeLevel.setEyeslantLevel(0.5f);
        facialShapeLevel.setNoselongLevel(0.5f);
        facialShapeLevel.setForeheadLevel(0.5f);
        facialShapeLevel.setMouthsizeLevel(0.5f);
        facialShapeLevel.setSmileLevel(0.0f);
        filterView.setFacialShapeStrength(facialShapeLevel);
        int progress;
        switch (beautyIndex) {
            case 0:
                progress = (int) (facialShapeLevel.getBeautystrength() * 100);
                break;
            case 1:
                progress = (int) (facialShapeLevel.getWhitestrength() * 100);
                break;
            case 2:
                progress = (int) (facialShapeLevel.getFacesmall() * 100);
                break;
            case 3:
                progress = (int) (facialShapeLevel.getEyeenlarge() * 100);
                break;
            case 4:
                progress = (int) (facialShapeLevel.getNosenarrow() * 100);
                break;
            case 5:
                progress = (int) (facialShapeLevel.getFaceshort() * 100);
                break;
            case 6:
                progress = (int) ((facialShapeLevel.getEyeslant() - 0.25f) * 200);
                break;
            case 7:
                progress = (int) (facialShapeLevel.getNoselong() * 100);
                break;
            case 8:
                progress = (int) (facialShapeLevel.getForehead() * 100);
                break;
            case 9:
                progress = (int) (facialShapeLevel.getMouthsize() * 100);
                break;
            case 10:
                progress = (int) (facialShapeLevel.getSmile() * 100);
                break;
            default:
                progress = 0;
                break;
        }
        beautySeekBar.setProgress(progress);
        CameraConfig.getInstance(activity).resetBeauty();
    }

    /**
     * Stored values are 0..100 and divided by 100. Index 6 maps to value / 200 + 0.25, so 50 gives
     * 0.5. The seekbar shows parameter 0 whatever beautyIndex is. Nothing happens without a level
     * or filter view.
     */
    private void loadBeautyLevels() {
        if (facialShapeLevel != null && filterView != null) {
            CameraConfig config = CameraConfig.getInstance(activity);
            facialShapeLevel.setBeautystrength(config.getBeautyValue(0) / 100.0f);
            facialShapeLevel.setWhitestrength(config.getBeautyValue(1) / 100.0f);
            facialShapeLevel.setFacesmallLevel(config.getBeautyValue(2) / 100.0f);
            facialShapeLevel.setEyeenlargeLevel(config.getBeautyValue(3) / 100.0f);
            facialShapeLevel.setNosenarrowLevel(config.getBeautyValue(4) / 100.0f);
            facialShapeLevel.setFaceshortLevel(config.getBeautyValue(5) / 100.0f);
            facialShapeLevel.setEyeslantLevel(config.getBeautyValue(6) / 200.0f + 0.25f);
            facialShapeLevel.setNoselongLevel(config.getBeautyValue(7) / 100.0f);
            facialShapeLevel.setForeheadLevel(config.getBeautyValue(8) / 100.0f);
            facialShapeLevel.setMouthsizeLevel(config.getBeautyValue(9) / 100.0f);
            facialShapeLevel.setSmileLevel(config.getBeautyValue(10) / 100.0f);
            beautySeekBar.setProgress(config.getBeautyValue(0));
            filterView.setFacialShapeStrength(facialShapeLevel);
        }
    }

    /**
     * Holding the compare button turns effects off and releasing turns them back on. Other touch
     * actions are not consumed.
     */
    private void initBeautyViews() {
        beautyDiffView = (ImageView) rootView.findViewById(R.id.iv_beauty_diff);
        // 按住对比原图
        beautyDiffView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        filterView.setOpenEffect(false);
                        return true;
                    case MotionEvent.ACTION_UP:
                        filterView.setOpenEffect(true);
                        return true;
                    default:
                        return false;
                }
            }
        });
        beautyPanelButton = (RotateImageView) filterBar.findViewById(R.id.camera_btn_beauty);
        beautyPanelButton.setOnClickListener(clickListener);
        beautyBackButton = (RotateImageView) stickerBar.findViewById(R.id.beauty_back);
        beautyBackButton.setOnClickListener(clickListener);
        beautyAdjustView = (BeautyAdjustView) rootView.findViewById(R.id.beauty_adjust_view);
        beautyAdjustView.setOnBeautyAdjustViewListener(this);
        beautySeekBar = (SeekBar) rootView.findViewById(R.id.beauty_adjust_seekbar);
        beautySeekLayout = (LinearLayout) rootView.findViewById(R.id.ll_seekbar_layout);
        beautySeekBar.setOnSeekBarChangeListener(this);
        beautyResetButton = (RotateImageView) filterBar.findViewById(R.id.beauty_reset);
        beautyResetButton.setOnClickListener(clickListener);
        FrameLayout.LayoutParams adjustParams = (FrameLayout.LayoutParams) beautyAdjustView.getLayoutParams();
        adjustParams.bottomMargin = 0;
        beautyAdjustView.setLayoutParams(adjustParams);
        beautyAdjustView.setPadding(0, 0, 0, DisplayUtil.dpToPx(activity, 74));
    }

    /**
     * Selecting a parameter moves the seekbar to its current value without writing anything.
     */
    @Override
    public void onBeautyItemSelected(int index) {
        beautyIndex = index;
        applyBeautyValue(beautyIndex, false);
    }

    /**
     * Programmatic setProgress calls also arrive here with fromUser false, so they too write into
     * the level and config. Only user drags show the percentage hint, which hides after 1000 ms.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
        beautyProgress = progress;
        applyBeautyValue(beautyIndex, true);
        if(fromUser){
            hintHandler.post(new Runnable() {
                @Override
                public void run() {
                    addHintView.setTextSizeAndTxt(20, String.valueOf(progress)+"%");
                    addHintView.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.VISIBLE);

                    addHintView.setLightIconVisible(false);
                    AlphaAnimation alpha = new AlphaAnimation(1, 1);
                    AnimationSet set = new AnimationSet(true);
                    set.addAnimation(alpha);
                    set.setFillEnabled(true);
                    progressLayout.setAnimation(set);
                    set.startNow();
                    hintHandler.removeCallbacks(hideHintRunnable);
                    hintHandler.postDelayed(hideHintRunnable , 1000);
                }
            });
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * One index (0..10) picks the same parameter in the config, in facialShapeLevel and in
     * resetBeauty. With fromTouch false it only moves the seekbar to the current value. With
     * fromTouch true it writes beautyProgress into the level, re-renders and saves the raw
     * progress.
     */
    private void applyBeautyValue(int index, boolean fromTouch) {
        // 未拖动时根据索引显示已保存的值, 拖动时更新对应美颜参数
        switch (index) {
            case 0:{
                if(!fromTouch) {
                    // Index 0 reads the saved config value rather than facialShapeLevel. Every other
                    // index reads the live level.
                    int progress = CameraConfig.getInstance(activity).getBeautyValue(0);
                    beautySeekBar.setProgress(progress);
                    break;
                }
                facialShapeLevel.setBeautystrength(beautyProgress/100.0f);
                break;
            }
            case 1:{
                if(!fromTouch) {
                    int progress = (int) (facialShapeLevel.getWhitestrength() * 100);
                    beautySeekBar.setProgress(progress);
                    break;
                }
                facialShapeLevel.setWhitestrength(beautyProgress/100.0f);
                break;
            }
            case 2:{
                if(!fromTouch) {
                    int progress = (int) (facialShapeLevel.getFacesmall() * 100);
                    beautySeekBar.setProgress(progress);
                    break;
                }
                facialShapeLevel.setFacesmallLevel(beautyProgress/100.0f);

                break;
            }
            case 3:{
                if(!fromTouch) {
                    int progress = (int) (facialShapeLevel.getEyeenlarge() * 100);
                    beautySeekBar.setProgress(progress);
                    break;
                }
                facialShapeLevel.setEyeenlargeLevel(beautyProgress/100.0f);
                break;
            }
            case 4:{
                if(!fromTouch) {
                    int progress = (int) (facialShapeLevel.getNosenarrow() * 100);
                    beautySeekBar.setProgress(progress);
                    break;
                }
                facialShapeLevel.setNosenarrowLevel(beautyProgress/100.0f);
                break;
            }
            case 5:{
                if(!fromTouch) {
                    int progress = (int) (facialShapeLevel.getFaceshort() * 100);
                    beautySeekBar.setProgress(progress);
                    break;
                }
                facialShapeLevel.setFaceshortLevel(beautyProgress/100.0f);
                break;
            }
            case 6:{
                if(!fromTouch) {
                    int progress = (int) ((facialShapeLevel.getEyeslant() - 0.25f) * 200);
                    beautySeekBar.setProgress(progress);
                    break;
                }
                facialShapeLevel.setEyeslantLevel(beautyProgress/200.0f + 0.25f);
                break;
            }
            case 7:{
                if(!fromTouch) {
                    int progress = (int) (facialShapeLevel.getNoselong() * 100);
                    beautySeekBar.setProgress(progress);
                    break;
                }
                facialShapeLevel.setNoselongLevel(beautyProgress/100.0f);
                break;
            }
            case 8:{
                if(!fromTouch) {
                    int progress = (int) (facialShapeLevel.getForehead() * 100);
                    beautySeekBar.setProgress(progress);
                    break;
                }
                facialShapeLevel.setForeheadLevel(beautyProgress/100.0f);
                break;
            }
            case 9:{
                if(!fromTouch) {
                    int progress = (int) (facialShapeLevel.getMouthsize() * 100);
                    beautySeekBar.setProgress(progress);
                    break;
                }
                facialShapeLevel.setMouthsizeLevel(beautyProgress/100.0f);
                break;
            }
            case 10:{
                if(!fromTouch) {
                    int progress = (int) (facialShapeLevel.getSmile() * 100);
                    beautySeekBar.setProgress(progress);
                    break;
                }
                facialShapeLevel.setSmileLevel(beautyProgress/100.0f);
                break;
            }
            default: break;
        }
        // Only touch updates render the new levels and persist the raw progress under the same
        // index.
        if(fromTouch) {
            filterView.renderView.setFacialShapeStrength(facialShapeLevel);
            filterView.renderView.requestRender();

            CameraConfig.getInstance(activity).setBeautyValue(index, beautyProgress);
        }
    }


    // The camera screen's calls that name no member above.
    /** After a shot (or a cancelled one) the controls come back. */
    public void resetCapture() {
        setControlsVisible(true);
        updateTakePicIcon(true);
        enableButtons();
    }

    /** Before a shot the open panel closes. */
    public void resetUi() {
        closePanel();
    }

    /**
     * Only the shutter's enabled state changes; other controls are left alone.
     */
    public void setCaptureEnabled(boolean enabled) {
        takePicButton.setEnabled(enabled);
    }

    /**
     * Starts capture with photo=true, the same path the record button's start uses.
     */
    public void beginRecording() {
        beginCapture(true);
    }

    public StickerMenu getStickerPanel() {
        return getStickerMenu();
    }

    public void refreshFilters() {
        refreshFilterList();
    }

    /** The shop added filters: the last one is selected. */
    public void setFilterCount(int count) {
        // A count of 0 or less selects nothing. For example, 5 selects index 4.
        if (count > 0) {
            selectFilter(count - 1, 1);
        }
    }

    /** The gallery button shows the photo just saved. */
    public void setThumbnailVisible(boolean visible) {
        if (galleryButton != null) {
            galleryButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A null bitmap clears the drawable; otherwise it is wrapped with the activity's resources.
     */
    public void setCollageBackground(Bitmap background) {
        collageView.setBackground(background == null ? null : new android.graphics.drawable.BitmapDrawable(activity.getResources(), background));
    }

    public void setCollageForeground(Bitmap foreground) {
        collageView.setForeground(foreground == null ? null : new android.graphics.drawable.BitmapDrawable(activity.getResources(), foreground));
    }

    /**
     * Re-reads saved beauty values into the levels, renderer and seekbar.
     */
    public void refreshBeautyPanel() {
        loadBeautyLevels();
    }
}
