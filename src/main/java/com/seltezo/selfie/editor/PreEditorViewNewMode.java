/*
 * Drives the photo pre-edit screen that follows capture. The screen restores the last filter and
 * beauty level, builds the top and bottom controls, tracks where the rendered image sits so the
 * watermark and bar styling can follow it, and routes every button through one click listener. The
 * save button runs a lock check per filter before saving and sharing. Saving always goes through
 * the activity's saveImage callback. For a share, the saved path and uri are stored first, and
 * then either an ad or ShareActivity is shown. The fields startedFromOtherApp, fromCamera and
 * aspectRatio are set once in the constructor and decide many layout branches.
 */
package com.seltezo.selfie.editor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.ads.AdManager;
import com.melnetor.analytics.BuyClickStats;
import com.melnetor.analytics.ClickStats;
import com.melnetor.analytics.EventStats;
import com.melnetor.analytics.ProductSourceResolver;
import com.melnetor.analytics.StatsAgent;
import com.melnetor.base.ProductInfo;
import com.melnetor.base.PurchaseHelper;
import com.melnetor.base.SubscribeCallback;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.melnetor.stat.StatApi;
import com.melnetor.util.AppGlobals;
import com.melnetor.util.DisplayUtil;
import com.melnetor.util.PurchaseUtil;
import com.melnetor.util.UserState;
import com.evdarel.sticker.info.StickerInfoManager;
import com.evdarel.watermark.WatermarkListView;
import com.evdarel.watermark.WatermarkManager;
import com.evdarel.watermark.listener.OnWatermarkSelectedListener;
import com.seltezo.selfie.camera.CameraConfig;
import com.seltezo.selfie.camera.RotateImageView;
import com.seltezo.selfie.viewmode.CaptureViewMode;
import com.seltezo.selfie.widget.PurchaseDialog;
import com.seltezo.selfie.widget.ResourceUnlockUtil;
import com.seltezo.share.ShareActivity;
import com.lanrovo.render.engine.filter.FilterLoader;
import com.lanrovo.render.engine.view.FilterView;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.bean.watermark.WatermarkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views such as filterView, beautyView, shareButton and filterAdapter come from CaptureViewMode,
 * and the activity passed in must be a PreEditorActivity, because every activity call here casts
 * to it.
 */
public class PreEditorViewNewMode extends CaptureViewMode {

    /**
     * Log output from this view mode is tagged with the activity's simple name, not this class's.
     */
    private static final String TAG = PreEditorActivity.class.getSimpleName();
    private ImageView shareImageView, saveImageView;
    private RotateImageView backButton;
    private ImageView backImageView;

    /**
     * When true, the screen acts as a picker for another app: the top share and save icons are
     * hidden and shareButton becomes a done button.
     */
    private boolean startedFromOtherApp = false;
    private RelativeLayout bottomBtnLayout;

    /**
     * Set before a save starts. While it is true, clickListener returns at once for every view it
     * handles.
     */
    private boolean shareInProgress = false;
    private Uri shareUri;
    private String sharePath;
    /**
     * Width-to-height ratio of the image. The constructor always replaces this default, and
     * AppGlobals ratio checks read it to pick icon colours and layouts.
     */
    private float aspectRatio = 0.75f;


    /**
     * Last list position picked in the watermark list, which can differ from the index stored in
     * appConfig.
     */
    private int selectedWatermarkIndex;
    /**
     * Monitor the click listener holds while it reads shareInProgress.
     */
    private Object lock = new Object();
    private CameraConfig cameraSettings;
    /**
     * True when the screen was opened straight from the camera. Most restyling in
     * onImageLayoutChanged and the padding change in hideSaveTip are skipped in that case.
     */
    private boolean fromCamera;

    /**
     * The filter and beauty fields are set before setupViews runs, because setupViews reads
     * startedFromOtherApp and fromCamera and calls selectFilter with the stored filter index.
     */
    public PreEditorViewNewMode(PreEditorActivity activity, FilterView view, String filterPath,
                                float beautyLevel, boolean startedFromOtherApp, boolean isFromCameraToPre, float aspectRatio) {
        super(activity, view, 2);

        this.fromCamera = isFromCameraToPre;
        this.aspectRatio = aspectRatio;
        Log.d(TAG, "PreEditorViewNewMode   isFromCameraToPre =" + isFromCameraToPre + ", aspect = " + aspectRatio);
        cameraSettings = CameraConfig.getInstance(activity.getApplicationContext());
        // check out the last filter
        for (int i = 0; i < filterAdapter.getCount(); i++) {
            if (filterAdapter.getItem(i).getPath().equals(filterPath)) {
                appConfig.filterIndex = i;
                cameraSettings.setFilterIndex(i);
                break;
            }
        }

        // check out the last beauty level
        this.beautyLevel = (int) (beautyLevel / 0.25f);

        this.startedFromOtherApp = startedFromOtherApp;

        setupViews();
    }

    /**
     * Inflates the top bar, binds the click targets and picks the bottom bar for the launch mode.
     * It then applies the stored filter, sets up the watermark and adjusts the layout for the
     * aspect ratio and the sticker state.
     */
    private void setupViews() {
        View.inflate(activity, R.layout.view_mode_normal_top, topContainer);


        // On API 21 and above the top bar gets a 4dp elevation shadow, so the separate divider
        // line is hidden.
        if (Build.VERSION.SDK_INT >= 21) {
            topBar.setElevation(DisplayUtil.dip2px(activity, 4));
            View normalTopLine = rootView.findViewById(R.id.top_line);
            if (normalTopLine != null) {
                normalTopLine.setVisibility(View.GONE);
            }
        }

        shareImageView = (ImageView) topContainer.findViewById(R.id.share_image);
        shareImageView.setOnClickListener(clickListener);

        saveImageView = (ImageView) topContainer.findViewById(R.id.iv_save_img);
        saveImageView.setOnClickListener(clickListener);

        if (startedFromOtherApp) {
            shareImageView.setVisibility(View.INVISIBLE);
            saveImageView.setVisibility(View.INVISIBLE);
        }

        backImageView = (ImageView) topContainer.findViewById(R.id.back_image);
        backImageView.setOnClickListener(clickListener);
        backImageView.setVisibility(View.INVISIBLE);

        // Only the external-app mode keeps shareButton visible, with the done image. It gets the
        // listener either way, but the listener has no case for its id unless that id matches one
        // below.
        if (startedFromOtherApp) {
            shareButton.setImageResource(R.drawable.pre_editor_done_selector);
        } else {
            shareButton.setVisibility(View.GONE);
        }
        shareButton.setOnClickListener(clickListener);

        beautyView.setEnabledState(false);

        bottomBtnLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_btn_rl);
        backButton = (RotateImageView) rootLayout.findViewById(R.id.pre_editor_back);
        Log.d(TAG, "isStartFromOtherApp = " + startedFromOtherApp);
        // In normal mode the bottom bar is rebuilt from its own layout, so beautyButton,
        // filterButton and backButton are rebound to the new views. Otherwise the back button
        // already in rootLayout is used and the sticker button is hidden.
        if (!startedFromOtherApp) {
            bottomBtnLayout.removeAllViews();
            View.inflate(activity, R.layout.view_mode_pre_editor_bottom_btn, bottomBtnLayout);
            beautyButton = (RotateImageView) bottomBtnLayout.findViewById(R.id.ctpercent);
            beautyButton.setOnClickListener(clickListener);
            filterButton = (RotateImageView) bottomBtnLayout.findViewById(R.id.ctfilter);

            bottomBtnLayout.findViewById(R.id.ctfilter).setOnClickListener(clickListener);

            bottomBtnLayout.findViewById(R.id.iv_pre_editor_bottom_camery).setOnClickListener(clickListener);
            backButton = (RotateImageView) bottomBtnLayout.findViewById(R.id.pre_editor_back);
        } else {
            rootLayout.findViewById(R.id.sticker_btn).setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }
        backButton.setOnClickListener(clickListener);
        // Direction 1 wraps an index past the end back to 0. Because initialFilterPending is still
        // true, this first call shows no filter name hint.
        selectFilter(cameraSettings.getFilterIndex(), 1);

        initWatermark();

        setAspectLayout(false);
        if (startedFromOtherApp) {
            showTopLayout();
        }

        // The save tip padding change applies only when the screen was not opened from the camera.
        if (!fromCamera) {
            hideSaveTip();
        }

        // 如果添加贴纸，隐藏滤镜
        if (!TextUtils.isEmpty(StickerInfoManager.getInstance().getStickerPath())) {
            // With a sticker applied, the filter controls and brightness bar are hidden, and
            // selectFilter ignores changes as well.
            filterButton.setVisibility(View.INVISIBLE);
            shuffleButton.setVisibility(View.INVISIBLE);
            brightSeekBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the bottom padding of the shuffle layout from the preview width. The collage height is
     * 160dp, capped at previewWidth. For example, at density 2 that is 320px; if previewWidth is
     * 300 it becomes 300, and since 300 < 300 + 52 the padding is 300 − 236 = 64px.
     */
    private void hideSaveTip() {
        int collageLayoutHeight = DisplayUtil.dip2px(activity, 160);
        if (previewWidth < collageLayoutHeight) {
            collageLayoutHeight = previewWidth;
        }

        FrameLayout beautyCollageLayout = (FrameLayout) bottomLayout.findViewById(R.id.bottom_shuffle_layout);

        if (previewWidth < collageLayoutHeight + DisplayUtil.dip2px(activity, 26)) {
            beautyCollageLayout.setPadding(0, 0, 0, previewWidth - DisplayUtil.dip2px(activity, 118));
        } else {
            beautyCollageLayout.setPadding(0, 0, 0, collageLayoutHeight - DisplayUtil.dip2px(activity, 118));
        }

        // && binds tighter than ||, so the white icon is used for any full-screen ratio, or for a
        // square ratio when the preview is narrower than the collage height plus 26dp.
        boolean needUseWhite = (AppGlobals.isFullScreenRatio(aspectRatio)
                || AppGlobals.isSquareRatio(aspectRatio) && previewWidth < collageLayoutHeight + DisplayUtil.dip2px(activity, 26));
        shuffleButton.setImageResource(needUseWhite ? R.drawable.shuffle_white_selector : R.drawable.shuffle_selector);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after the superclass has resumed.
        UserState.setEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs once a save is allowed, either free, VIP or after purchase. It does nothing unless
     * UserState.canShare() is true. An external-app launch only saves and reports the result,
     * while a normal launch saves and then goes to the ad and share flow.
     */
    private void markUnlocked() {

        if (UserState.canShare()) {
            if (startedFromOtherApp) {
                // mark share in progress.
                shareInProgress = true;
                ((PreEditorActivity) activity).saveImage(new PreEditorActivity.SaveCallback() {
                    @Override
                    public void onSaved(String path, Uri uri) {
                        // A callback with both path and uri null is treated as a failed save.
                        if (path == null && uri == null) {
                            showSaveTip(false);
                        } else {
                            showSaveTip(true);
                        }
                    }
                });
            } else {
                // share straight away
                resetFilterButton();
                shareButton.setImageResource(R.drawable.share_pressed);
                showAdThenShare();
            }
        }
    }

    @Override
    public void resetFilterButton() {
        setViewMode(0);
    }

    @Override
    public void setViewMode(int mode) {

        if (mode != 0) {
            super.setViewMode(mode);
            // The beauty levels lie in beautyView (found there): they show with it.
            if (mode == 1) beautyView.setVisibility(View.VISIBLE);
            return;
        }
        beautyLevelLayout.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(StickerInfoManager.getInstance().getStickerPath())) {
            hideAllOptions();
        } else {
            super.setViewMode(mode);
        }
    }

    /**
     * Saves first and shows nothing if the save failed. On success it asks AdManager to show an
     * interstitial and then hands the saved result on.
     */
    private void showAdThenShare() {
        ((PreEditorActivity) activity).saveImage(new PreEditorActivity.SaveCallback() {
            @Override
            public void onSaved(String path, Uri uri) {
                if (path == null && uri == null) return;
                AdManager.getInstance(null).showInterstitial(activity, null, null);
                handleShareResult(path, uri);
            }
        });
    }

    /**
     * The path and uri are kept in fields because showCameraTip may run later, after an ad, and
     * reads them from there. The share button's pressed image is restored whichever way this goes.
     */
    private void handleShareResult(String path, Uri uri) {

        shareUri = uri;
        sharePath = path;

        // once saved, prepare to share
        if (((PreEditorActivity) activity).isAdLoaded()) {
            ((PreEditorActivity) activity).showAd();
        } else {
            // show the dialog directly if we don't have ad
            showCameraTip();
        }

        // reset the share button.
        shareButton.setImageResource(R.drawable.share_normal);
    }

    /**
     * Opens ShareActivity with the stored uri as data and the path as an extra, with request code
     * 0. A share source of 2 adds a flag marking that the call came from the gallery.
     */
    public void showCameraTip() {

        Intent intent = new Intent(activity, ShareActivity.class);
        intent.setData(shareUri);
        intent.putExtra("shareImagePath", sharePath);
        if (((PreEditorActivity) activity).shareCallSource == 2) {
            intent.putExtra("shareActivityCallFromGallery", 2);
        }
        activity.startActivityForResult(intent, 0);
    }

    /**
     * If the activity has no watermark, this returns before the layout listeners are set.
     * imageLayoutDone then stays false, and filterRect and imageRect stay null.
     */
    protected void initWatermark() {

        watermarkListView = (WatermarkListView) rootView.findViewById(R.id.watermark_list);
        // mirror the watermark list for RTL layouts
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            watermarkListView.setLayoutDirection(AppGlobals.isRtl() ?
                    View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }

        final Watermark watermark = ((PreEditorActivity) activity).getWatermark();
        if (watermark == null) {
            return;
        }

        // Runs each time FilterView finishes laying out the image. It refreshes the watermark
        // image and the two rects that positionWatermark reads.
        filterView.setOnImageLayoutDoneListener(new FilterView.OnImageLayoutDoneListener() {
            @Override
            public void onImageLayoutDone(RectF rectF) {
                // Watermark index 0 makes the overlay fully transparent instead of removing it.
                if (appConfig.getWatermarkIndex() == 0) {
                    watermarkImageView.setAlpha(0);
                } else {
                    watermarkImageView.setAlpha(255);
                }

                // show the default watermark
                int resource = WatermarkManager.getWatermarks().get(appConfig.getWatermarkIndex()).mImageResId;

                if (!fromCamera) {
                    watermarkImageView.setImageResource(resource);
                }

                // filterRect is the drawn image bounds, truncated to ints. imageRect keeps the
                // image's horizontal span but uses the whole FilterView height.
                filterRect = new Rect(
                        (int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
                imageRect = new Rect(
                        (int) rectF.left, filterView.getTop(),
                        (int) rectF.right, filterView.getBottom());

                // After a pause the first layout pass skips repositioning and clears the flag, so
                // the watermark keeps its earlier layout params.
                if (!((PreEditorActivity) activity).paused) {
                    positionWatermark(watermark);
                } else {
                    ((PreEditorActivity) activity).paused = false;
                }
                imageLayoutDone = true;

                // A landscape image in a full-screen ratio leaves room around it, so the dark
                // shuffle icon is used again.
                if (AppGlobals.isFullScreenRatio(aspectRatio) && filterView.getImageWidth() > filterView.getImageHeight()) {
                    shuffleButton.setImageResource(R.drawable.shuffle_selector);
                }
            }
        });

        watermarkListView.setCurrentIndex(appConfig.getWatermarkIndex());

        // Closing the list hides it, plays the push-out animation and returns to the default mode.
        watermarkListView.setDownClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                watermarkListView.setVisibility(View.GONE);
                watermarkListView.startAnimation(pushOutAnimation);

                setViewMode(0);
            }
        });

        watermarkListView
                .setOnWaterSelectedListener(new OnWatermarkSelectedListener() {

                    @Override
                    public void onWatermarkSelected(Watermark water, int position) {

                        // The overlay is moved before the index is stored. indexOf gives −1 for a
                        // watermark not in the manager's list, and any exception from storing or
                        // applying the index is swallowed.
                        selectedWatermarkIndex = position;
                        // get the right position of the watermark.
                        positionWatermark(water);

                        try {
                            appConfig.setWatermarkIndex(WatermarkManager.getWatermarks()
                                    .indexOf(water));
                            filterView.setSelectedWatermark(WatermarkManager.getWatermarks()
                                    .indexOf(water));
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * Asks WatermarkUtil for the watermark's rectangle inside the image and copies its position
     * and size into the overlay's existing RelativeLayout params. filterRect and imageRect must
     * already be set by the layout listener.
     */
    private void positionWatermark(Watermark water) {
        Rect watermarkRect = WatermarkUtil.getFilterWatermarkPosition(
                activity.getResources(), water, filterRect, imageRect);
        ((RelativeLayout.LayoutParams) (watermarkImageView.getLayoutParams())).leftMargin = watermarkRect.left;
        ((RelativeLayout.LayoutParams) (watermarkImageView.getLayoutParams())).topMargin = watermarkRect.top;
        ((RelativeLayout.LayoutParams) (watermarkImageView.getLayoutParams())).width = watermarkRect.width();
        ((RelativeLayout.LayoutParams) (watermarkImageView.getLayoutParams())).height = watermarkRect.height();
    }

    /**
     * Returns 0 without change while a sticker is applied. Otherwise it wraps out-of-range indices
     * by direction, applies the filter and its strength, updates the list selection and hint, and
     * saves the index to CameraConfig.
     */
    @Override
    public int selectFilter(int newFilterIndex, int direction) {

        // 添加贴纸，更换滤镜不生效
        if (!TextUtils.isEmpty(StickerInfoManager.getInstance().getStickerPath())) {
            return 0;
        }

        // left
        if (direction < 0) {
            if (newFilterIndex < 0) {
                newFilterIndex = filterAdapter.getCount() - 1;
            }
        }
        // right
        else if (direction > 0) {
            if (newFilterIndex >= filterAdapter.getCount()) {
                newFilterIndex = 0;
            }
        }

        Filter filter = filterAdapter.getItem(newFilterIndex);

        // For an ad-entrance filter the index is reset only when the adapter is empty, so the
        // filter still gets applied.
        if (filter != null && FilterLoader.isAdEntrance(filter)) {
            if (filterAdapter.getCount() == 0) {
                newFilterIndex = 0;
            }
        }

        currentFilter = filter;
        appConfig.filterIndex = newFilterIndex;

        // apply filter.
        ((PreEditorActivity) activity).applyFilter(filter);

        filterView.setFilterStrength(filter.getPercent());


        // update the selection of filter list
        filterAdapter.setSelectedIndex(newFilterIndex);

        // The first call, made from setupViews, clears the flag instead of showing the filter
        // name.
        if (!initialFilterPending) {
            showHint(filterAdapter.getItem(newFilterIndex).getName(), 30);
        } else {
            initialFilterPending = false;
        }

        scrollToSelectedFilter();
        // 保存滤镜
        CameraConfig.getInstance(activity.getApplicationContext()).setFilterIndex(newFilterIndex);

        // Returns the same index that was just stored in appConfig and CameraConfig.
        return appConfig.filterIndex;
    }

    /**
     * Can be called off the UI thread, so all view changes are posted to it. The image rect
     * decides the styling. If the top is within 54dp and the bottom reaches the view height, the
     * image fills the screen and white controls over it are used. Otherwise a white top bar is
     * sized to the gap above the image.
     */
    public void onImageLayoutChanged(final RectF rectF) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "rectF.top =" + rectF.top + ",  DensityUtil.dip2px="+DisplayUtil.dip2px(activity, 54) + ",rectF.bottom="+rectF.bottom+", mAppConfig.viewHeight="+appConfig.getViewHeight(activity.getApplicationContext()));
                if (rectF.top <= DisplayUtil.dip2px(activity, 54) && rectF.bottom >= appConfig.getViewHeight(activity.getApplicationContext())) {

                    if(!fromCamera) {
                        // 上下的黑边
                        CameraConfig.getInstance(activity.getApplicationContext()).setFilterItemTextColor(false);
                        filterAdapter.notifyDataSetChanged();

                        watermarkListView.getLayoutParams().height = DensityUtil.dip2px(activity, 130);

                        if (bottomBtnLayout != null) {
                            bottomBtnLayout.getLayoutParams().height = DensityUtil.dip2px(activity, 190);
                        }
                        filterPanel.getLayoutParams().height = DensityUtil.dip2px(activity, 105);
                        beautyLevelLayout.getLayoutParams().height = DensityUtil.dip2px(activity, 95);
                        backImageView.setImageResource(R.drawable.close_btn_white_selector);
                        filterButton.setImageResource(R.drawable.camera_filter_btn_hd_selector);
                        beautyLevelLayout.setBackgroundColor(Color.TRANSPARENT);
                        beautyView.setEnabledState(true);
                        backButton.setImageResource(R.drawable.pre_back_white_selector);
                    }
                } else {
                    if (!fromCamera) {
                        CameraConfig.getInstance(activity.getApplicationContext()).setFilterItemTextColor(true);
                        filterAdapter.notifyDataSetChanged();
                        if (rectF.top > 0) {
                            topBar.setBackgroundColor(Color.WHITE);
                            // The top bar height is matched to the gap above the image only for
                            // portrait or square rects.
                            if (rectF.width() <= rectF.height()) {
                                topBar.getLayoutParams().height = (int) rectF.top;
                            }
                        } else {
                            if (AppGlobals.isTallRatio(aspectRatio)) {
                                backImageView.setImageResource(R.drawable.close_btn_white_selector);
                            }
                        }
                        // Records whether the image rect has a positive bottom edge.
                        bottomVisible = rectF.bottom > 0 ? true : false;
                        beautyView.setEnabledState(false);
                    }
                }
                View topLine = findViewById(R.id.top_line);
                if (topLine != null) {
                    if (!fromCamera) {
                        topLine.setVisibility(View.GONE);
                    }
                }
                // Runs in every branch, including the camera case, after the bottom bar height may
                // have changed.
                updateCollageLayoutPadding();
            }
        });
    }

    /**
     * True until the first selectFilter call, which therefore shows no name hint.
     */
    private boolean initialFilterPending = true;
    /**
     * Set only in the image layout listener.
     */
    private boolean imageLayoutDone = false;
    private boolean bottomVisible = false;
    private Handler handler = new Handler();
    private Rect filterRect, imageRect;
    private Dialog dialog = null;

    /**
     * One listener serves every button. Each case may set btnIdString, and a single stat event is
     * sent for it at the end.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {

            // avoid click during sharing
            synchronized (lock) {
                if (shareInProgress) {
                    return;
                }
            }

            Log.d("PreEditor", "onClick");

            final int viewId = v.getId();
            String btnIdString = null;
            Map<String, String> map = new HashMap<String, String>();

            switch (viewId) {
                case R.id.back_image:
                    backImageView.setImageResource(R.drawable.close_pressed);

                    try {
                        activity.onBackPressed();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    btnIdString = "preview_click_back";

                    EventStats.onEvent(activity, "preeditpage_option_click", "option", "cancel");
                    break;
                // Marks the share as in progress and shows the activity's toast once the save
                // reports back, whatever its result.
                case R.id.takePic:
                    shareImageView.setImageResource(R.drawable.done_pressed_top);
                    shareInProgress = true;

                    ((PreEditorActivity) activity).saveImage(new PreEditorActivity.SaveCallback() {
                        @Override
                        public void onSaved(String path, Uri uri) {
                            ((PreEditorActivity) activity).showSaveToast();
                        }
                    });

                    btnIdString = "preview_click_save";
                    break;
                case R.id.share_image:
                    if (startedFromOtherApp) {
                        shareInProgress = true;
                        ((PreEditorActivity) activity).saveImage(new PreEditorActivity.SaveCallback() {
                            @Override
                            public void onSaved(String path, Uri uri) {
                                if (path == null && uri == null) {
                                    showSaveTip(false);
                                } else {
                                    showSaveTip(true);
                                }
                            }
                        });
                    } else {
                        shareButton.setImageResource(R.drawable.share_pressed);
                        showAdThenShare();
                        btnIdString = "preview_click_share";
                    }
                    break;
                // Toggles the beauty panel from its current visibility. On opening, it shows a
                // hint with the current integer level.
                case R.id.ctpercent:
                    if (beautyLevelLayout.getVisibility() == View.VISIBLE) {
                        setViewMode(0);
                    } else {
                        showHint(activity.getResources().getString(R.string.makeup_level_hint) + beautyLevel, 20);
                        setViewMode(1);
                    }
                    ClickStats.onEvent(appConfig.statContext, "preedit_click_beautify");
                    EventStats.onEvent(activity, "preeditpage_option_click", "option", "beauty");
                    break;
                case R.id.ctfilter:
                    if (beautyView.getVisibility() == View.VISIBLE) {
                        setViewMode(0);
                        filterButton.setSelected(false);
                    } else {
                        setViewMode(2);
                        filterButton.setSelected(true);
                        // The first time the filter panel opens, the "new" badge is hidden and
                        // marked as read.
                        View newBtn = rootView.findViewById(R.id.tag_new_btn_filter);
                        if (newBtn.getVisibility() == View.VISIBLE) {
                            newBtn.setVisibility(View.GONE);
                            appConfig.markTagRead("filter_new");
                            refreshNewTagState();
                        }
                    }
                    ClickStats.onEvent(appConfig.statContext, "preedit_click_filter");
                    EventStats.onEvent(activity, "preeditpage_option_click", "option", "filter");
                    break;

                // 点击保存图片，处理内购逻辑
                case R.id.iv_pre_editor_bottom_camery: {
                    final Filter bean = filterView.getFilter();

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("category", ProductSourceResolver.getSourceName(4));
                    if (currentFilter != null) {
                        params.put("filter", currentFilter.getParentName() + "_" + currentFilter.getEnglishName());
                    }
                    BuyClickStats.onEvent(activity.getApplicationContext(), "editpage_resource_save", params);

                    //处理内购
                    final String filterId = FilterLoader.getFilterId(bean);
                    final int resourceType = PurchaseHelper.getLockType(4, filterId);
                    if (resourceType == 0 || AppContext.getInstance().isVip()) {
                        markUnlocked();
                    } else {
                        ProductInfo item = new ProductInfo<>(4, bean.getEnglishName());
                        // Only a successful purchase continues. Lock types 1 and 2 are also
                        // recorded as unlocked, and any other type just proceeds with the save.
                        final SubscribeCallback mPurchaseCallback = new SubscribeCallback() {
                            @Override
                            public void onResult(boolean purchaseSuccess) {
                                if (purchaseSuccess) {
                                    if (resourceType == 1) {
                                        PurchaseHelper.unlock(resourceType, 4, filterId);
                                    } else if (resourceType == 2) {
                                        PurchaseHelper.unlock(resourceType, 4, filterId);
                                    }
                                    markUnlocked();
                                }
                            }
                        };
                        if (resourceType == 2) {
                            if (!PurchaseUtil.isUnlocked(activity, bean.getEnglishName())) {
                                List<ProductInfo> products = new ArrayList<>();
                                products.add(item);
                                new PurchaseDialog().showWithProducts(products, false, true, activity, mPurchaseCallback);
                            } else {
                                markUnlocked();
                            }
                        } else if (resourceType == 3) {
                            List<ProductInfo> products = new ArrayList<>();
                            products.add(item);
                            new PurchaseDialog().showWithProducts(products, false, false, activity, mPurchaseCallback);
                        } else {
                            new ResourceUnlockUtil().unlock(activity, item, mPurchaseCallback);
                        }
                    }

                    // These stats are sent as soon as the button is clicked, whatever the purchase
                    // result.
                    BuyClickStats.onEvent(activity, "preedit_saveShare_click", "mode", "pic");
                    EventStats.onEvent(activity, "preeditpage_option_click", "option", "save");
                    EventStats.onEvent(activity, "preeditpage_option_click", "savebeauty", "" + beautyLevel);
                    if (currentFilter != null) {
                        EventStats.onEvent(activity, "preeditpage_option_click", "savefilter", currentFilter.getName());
                    }

                    // save photo with sticker
                    String stickerPath = StickerInfoManager.getInstance().getStickerPath();
                    String stickerName = "blank";
                    HashMap<String, String> props = new HashMap<>();
                    if (!TextUtils.isEmpty(stickerPath)) {
                        props.put("use_sticker", "yes");
                        // 有贴纸，上报选中的贴纸名称
                        if (stickerPath.contains("/")) {
                            stickerName = stickerPath.substring(stickerPath.lastIndexOf("/") + 1);
                        } else {
                            stickerName = stickerPath;
                        }
                        // 去掉名称中扩展名
                        if (!TextUtils.isEmpty(stickerName) && stickerName.contains(".")) {
                            stickerName = stickerName.substring(0, stickerName.lastIndexOf("."));
                        }
                    } else {
                        props.put("use_sticker", "no"); // 不使用贴纸
                    }
                    props.put("sticker_name", stickerName);
                    StatsAgent.onEvent(activity.getApplicationContext(), "preedit_savePhotoSticker_click", props);
                }
                break;
                case R.id.iv_save_img: {
                    // The save only starts when UserState allows it, but the save stat is still
                    // recorded either way.
                    if (UserState.canSave()) {
                        ((PreEditorActivity) activity).saveImage(new PreEditorActivity.SaveCallback() {
                            @Override
                            public void onSaved(String path, Uri uri) {
                                if (path == null && uri == null) {
                                    showSaveTip(false);
                                } else {
                                    showSaveTip(true);
                                }
                            }
                        });
                    }
                    btnIdString = "preview_click_save";

                    appConfig.getWatermarkIndex();
                }
                break;
                case R.id.pre_editor_back:
                    try {

                        activity.onBackPressed();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
                default:

                    break;
            }

            if (btnIdString != null) {
                StatApi.onEvent(appConfig.statContext, btnIdString);
            }
        }
    };

    /**
     * Bottom padding is half the bottom bar height plus half of 73dp, using integer division. For
     * example, at density 2 with a 190dp bar, 380 / 2 + 146 / 2 = 263px.
     */
    private void updateCollageLayoutPadding() {
        int padding = bottomBtnLayout.getLayoutParams().height / 2 + DisplayUtil.dip2px(activity, 73) / 2;

        FrameLayout bottomCollageLayout = (FrameLayout) findViewById(R.id.beauty_collage_layout);
        if (bottomCollageLayout != null) {
            bottomCollageLayout.setPadding(0, 0, 0, padding);
        }
    }
}
