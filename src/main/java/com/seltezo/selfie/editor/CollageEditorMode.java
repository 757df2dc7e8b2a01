/*
 * Builds the collage editor's controls on top of the base view mode and passes their clicks to the
 * hosting CollageActivity, which owns the collage view and does the saving and sharing. The
 * constructor stores the preview flag and then inflates and wires the views. Outside preview it
 * rebuilds the bottom button row and points the border and back fields at the new views. One click
 * listener serves every control and logs a stat event per action. Watermark setup waits for the
 * collage view to report its layout, then positions an overlay view and follows picks from the
 * watermark list.
 */
package com.seltezo.selfie.editor;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.collage.CollageView;
import com.melnetor.selfie.R;
import com.melnetor.stat.StatApi;
import com.melnetor.util.AppGlobals;
import com.melnetor.util.AuthKeyUtil;
import com.melnetor.util.DisplayUtil;
import com.evdarel.watermark.WatermarkData;
import com.evdarel.watermark.WatermarkListView;
import com.evdarel.watermark.listener.OnWatermarkSelectedListener;
import com.seltezo.selfie.camera.RotateImageView;
import com.seltezo.selfie.viewmode.BaseViewMode;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.bean.watermark.WatermarkUtil;

import java.util.HashMap;

public class CollageEditorMode extends BaseViewMode {

    private ImageView shareImageView;
    private ImageView backImageView;
    private ImageView saveImageView;
    private RotateImageView borderButton;
    private RotateImageView backButton;
    private RelativeLayout bottomBtnLayout;
    private RelativeLayout saveTipsLayout;

    private Runnable hideTipsTask;
    private boolean isPreview = false;
    private boolean busy = false;
    /**
     * isPreview must be set before initViews runs, because initViews reads it to pick the
     * done-button icon and the layouts to build. Later code casts hostActivity to CollageActivity,
     * so the activity passed here has to be one.
     */
    public CollageEditorMode(CollageActivity activity,boolean preview) {
        super(activity);
        hostActivity = activity;
        isPreview = preview;
        initViews();
    }

    /**
     * Order matters here. The base layouts are inflated first so the findViewById calls below
     * resolve. The border button is first taken from the right-side layout; outside preview it is
     * then replaced by the one in the rebuilt bottom row, so the listener and border level are set
     * again on the replacement.
     */
    private void initViews(){
        View.inflate(hostActivity,R.layout.view_collage_mode_normal_top,topLayout);
        View.inflate(hostActivity,R.layout.view_mode_collage_right_btn,rightButtonLayout);
        View.inflate(hostActivity,R.layout.view_mode_collage_left_btn,leftButtonLayout);
        View.inflate(hostActivity,R.layout.view_collage_mode_capture_bottom_list,bottomListLayout);
        // Elevation and ripple backgrounds exist only from API 21, so each such call is guarded by
        // the SDK check.
        if (Build.VERSION.SDK_INT >= 21) {
            topBar.setBackgroundColor(Color.WHITE);
            topBar.setElevation(DisplayUtil.dpToPx(hostActivity, 4.0F));
        }
        bottomListLayout.findViewById(R.id.ctshuffle).setVisibility(View.GONE);
        if (!isPreview) {
            takePicButton.setImageResource(R.drawable.share_normal);
        } else {
            takePicButton.setImageResource(R.drawable.pre_editor_done_selector);
        }
        takePicButton.setOnClickListener(clickListener);

        borderButton = (RotateImageView)rightButtonLayout.findViewById(R.id.paddingButton);
        // Field initializers have run by the time the constructor calls this, so borderIndex is 1
        // here and the collage starts at border level 1.
        setBorder(borderIndex);
        borderButton.setOnClickListener(clickListener);

        shareImageView = (ImageView)topLayout.findViewById(R.id.share_image);
        shareImageView.setOnClickListener(clickListener);
        if (Build.VERSION.SDK_INT >= 21) {
            shareImageView.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }
        backImageView = (ImageView)topLayout.findViewById(R.id.back_image);
        backImageView.setOnClickListener(clickListener);
        backImageView.setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT >= 21) {
            backImageView.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }
        saveImageView = (ImageView)topLayout.findViewById(R.id.iv_save_img);
        saveImageView.setOnClickListener(clickListener);
        if (Build.VERSION.SDK_INT >= 21) {
            saveImageView.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }

        if (isPreview){
            shareImageView.setVisibility(View.INVISIBLE);
            saveImageView.setVisibility(View.INVISIBLE);
            enterPreviewMode();
        }

        // Raises the bottom button row above its siblings so the views inflated into the other
        // containers do not cover it.
        rootView.findViewById(R.id.bottom_btn_rl).bringToFront();
        bottomLayout.setBackgroundColor(Color.WHITE);
        backButton = (RotateImageView)leftButtonLayout.findViewById(R.id.pre_editor_back);
        if (!isPreview) {
            bottomBtnLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_btn_rl);
            bottomBtnLayout.removeAllViews();
            View.inflate(hostActivity, R.layout.view_mode_collage_bottom_btn, bottomBtnLayout);
            backButton = (RotateImageView) bottomBtnLayout.findViewById(R.id.pre_editor_back);
            borderButton = (RotateImageView) bottomBtnLayout.findViewById(R.id.paddingButton);
            borderButton.setOnClickListener(clickListener);
            if (Build.VERSION.SDK_INT >= 21) {
                borderButton.setBackgroundResource(R.drawable.ripple_round_bg);
            }
            bottomBtnLayout.findViewById(R.id.iv_sure).setOnClickListener(clickListener);
            AuthKeyUtil.loadKey(hostActivity.getApplicationContext(),"sFUstampKe");
            setBorder(borderIndex);
        }
        backButton.setOnClickListener(clickListener);
        // initSaveTips must run before any save callback calls showSaveTips, since that method
        // uses saveTipsLayout and hideTipsTask.
        initSaveTips();
        initWatermark();
        if (!isPreview) {
            showBottomBar(true);
        }
    }
    @Override
    public View getRootView() {
        return rootView;
    }
    /**
     * The hide task is created once so that showSaveTips can cancel and re-post the same Runnable
     * instance; removeCallbacks matches that instance.
     */
    private void initSaveTips(){
        saveTipsLayout = (RelativeLayout)bottomListLayout.findViewById(R.id.rl_save_tips);
        hideTipsTask = new Runnable() {
            @Override
            public void run() {
                hideSaveTips();
            }
        };
    }

    /**
     * Does nothing if the tip is already visible. Otherwise it shows the tip with the push-in
     * animation, loaded on first use, and schedules hideTipsTask 2000 ms later. Clearing pending
     * callbacks first keeps a single hide pending. When the root view has no handler, no hide is
     * scheduled.
     */
    protected void showSaveTips() {
         if (saveTipsLayout.getVisibility() == View.VISIBLE)
             return;
         saveTipsLayout.setVisibility(View.VISIBLE);
         if (showAnimation == null) {
             showAnimation = AnimationUtils.loadAnimation(appContext.context, R.anim.push_in);
         }
         saveTipsLayout.startAnimation(showAnimation);
         Handler handler = rootView.getHandler();
         if (handler != null){
             handler.removeCallbacks(hideTipsTask);
             handler.postDelayed(hideTipsTask, 2000);
         }
    }

    /**
     * The save tips and the watermark list share these animations. initWatermark preloads both
     * when a watermark index is stored.
     */
    protected Animation showAnimation = null;
    protected Animation hideAnimation = null;
    /**
     * Mirrors showSaveTips: it returns early unless the tip is visible, then hides it with the
     * push-out animation, loading it on first use.
     */
    private void hideSaveTips(){
        if (saveTipsLayout.getVisibility() != View.VISIBLE)
            return;
        saveTipsLayout.setVisibility(View.GONE);
        if (hideAnimation == null) {
            hideAnimation = AnimationUtils.loadAnimation(appContext.context, R.anim.push_out);
        }
        saveTipsLayout.startAnimation(hideAnimation);
    }

    /**
     * Icons for border levels 0 to 3, indexed by borderIndex. Entry 0 is the borderless icon,
     * matching the level 0 that hideBorderButton sets.
     */
    private int[] borderIcons = {
            R.drawable.ic_camera_collage_nobound_selector,
            R.drawable.ic_camera_collage_bound_small_selector,
            R.drawable.ic_camera_collage_bound_middle_selector,
            R.drawable.ic_camera_collage_bound_large_selector
    };
    private int borderIndex = 1;
    /**
     * Passes the level straight to the collage view. A NullPointerException, such as when the
     * activity's collageView is not set yet, is swallowed, so the call does nothing.
     */
    public void setBorder(int index){
        try {
            ((CollageActivity) hostActivity).collageView.setBorderLevel(index);
        }catch (NullPointerException e){

        }
    }
    /**
     * A template without borders has no use for the border button.
     */
    public void updateForCollage() {
        hideBorderButton();
    }

    /**
     * Forces border level 0 and hides whichever border button is current. Outside preview it also
     * hides the separator in the rebuilt bottom row, which relies on initViews having set
     * bottomBtnLayout.
     */
    public void hideBorderButton(){
        try {
            ((CollageActivity) hostActivity).collageView.setBorderLevel(0);
        }catch (NullPointerException e){
        }
        borderButton.setVisibility(View.GONE);
        if (!isPreview) {
            View seperator = bottomBtnLayout.findViewById(R.id.collage_button_seperator);
            seperator.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on the clicked view's id. When a case sets event, that name is logged through
     * StatApi after the switch; the bottom-row back button sets none.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // While busy, every click is ignored. For saves, busy clears only in the save
            // callback, so clicks stay blocked until it runs; a save that could not start sets none.
            if (busy) {
                return;
            }
            String event = null;
            HashMap<String, String> data = new HashMap<>();
            switch (view.getId()) {
                case R.id.pre_editor_back:
                    try {
                        hostActivity.finish();
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.back_image:
                    hostActivity.finish();
                    event = "collage_click_back";
                    break;
                // Drops a second tap within the system double-tap timeout. For example, with a 300
                // ms timeout, taps at 0 ms and 200 ms share only once.
                case R.id.share_image:
                    // 防考拉多击
                    if (System.currentTimeMillis() - lastShareTime > ViewConfiguration.getDoubleTapTimeout()) {
                        lastShareTime = System.currentTimeMillis();
                        // shareImage runs synchronously, so busy is raised only for the length of
                        // that call and then lowered.
                        busy = true;
                        shareImage();
                        busy = false;
                        event = "collage_click_share";
                    }
                    break;

                case R.id.iv_sure:
                    busy = true;
                    shareImage();
                    busy = false;
                    event = "collage_click_share";
                    break;
                case R.id.takePic:
                    if(isPreview){
                        // busy takes saveCollage's return value, so it stays false when no save
                        // was started.
                        busy = ((CollageActivity) hostActivity).saveCollage(new CollageActivity.SaveCallback() {
                            @Override
                            public void onSaved(String fileName, Uri imgUri) {
                                ((CollageActivity) hostActivity).showSaveToast();
                                busy = false;
                            }
                        });

                    }else {
                        // shareImage sets the normal icon right away, so the pressed icon lasts
                        // only until that call.
                        takePicButton.setImageResource(R.drawable.share_pressed);
                        shareImage();
                        event = "collage_click_share";
                    }
                    break;
                case R.id.paddingButton:
                    borderIndex++;
                    // Cycles the level through 0 to 3. For example, from 3 the index becomes 4 and
                    // 4 % 4 gives 0, the borderless level.
                    borderIndex = borderIndex%borderIcons.length;
                    borderButton.setImageResource(borderIcons[borderIndex]);
                    setBorder(borderIndex);
                    event = "collage_click_border";
                    break;
                case R.id.iv_save_img:
                    busy = ((CollageActivity) hostActivity).saveCollage(new CollageActivity.SaveCallback() {
                        @Override
                        public void onSaved(String fileName, Uri imgUri) {
                            showSaveTips();
                            busy = false;
                        }
                    });
                    event = "collage_click_save";
                    appContext.getWatermarkIndex();
                    break;
                default:
                    break;
            }
            if(event!=null){
                StatApi.onEvent(appContext.context, event);
            }
        }
    };
    /**
     * Time in epoch milliseconds of the last share tap that passed the double-tap check; 0 lets
     * the first tap through.
     */
    public long lastShareTime = 0;

    private void shareImage() {
        takePicButton.setImageResource(R.drawable.share_normal);
        ((CollageActivity) hostActivity).shareCollage();
    }

    /**
     * Layout index and scale last reported by the collage view. showWatermark reuses them; before
     * the first report both are 0.
     */
    private int watermarkIndex;
    private float watermarkScale;
    /**
     * Setting the layout direction needs API 17. The values 1 and 0 are View's RTL and LTR
     * constants, chosen from the app's RTL flag. A negative stored watermark index ends setup
     * here, so no layout, list or selection listener is registered and the animations are not
     * preloaded.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initWatermark() {
        watermarkListView = (WatermarkListView) rootView.findViewById(R.id.watermark_list);
        watermarkListView.setLayoutDirection(AppGlobals.isRtlLayout()?1:0);
        if (appContext.getWatermarkIndex() < 0) {
            return;
        }
        showAnimation = AnimationUtils.loadAnimation(appContext.context, R.anim.push_in);
        hideAnimation = AnimationUtils.loadAnimation(appContext.context, R.anim.push_out);

        ((CollageActivity) hostActivity).collageView.setOnLayoutParamsDoneListener(new CollageView.OnLayoutParamsDoneListener() {
            // Runs once the collage view has a layout. It stores the index and scale, then applies
            // the stored watermark, passing null for index 0. It then sizes the overlay from
            // WatermarkUtil's rectangle. Index 0 still positions the overlay but makes it fully
            // transparent.
            @Override
            public void onLayoutParamsDone(int index, float scale) {
                watermarkIndex = index;
                watermarkScale = scale;
                Watermark watermark = WatermarkData.getWatermarks().get(appContext.getWatermarkIndex());
                ((CollageActivity) hostActivity).collageView.applyWatermark(appContext.getWatermarkIndex()==0?null:watermark);
                RectF collageRect = new RectF(((CollageActivity) hostActivity).collageView.getLeft(),
                        ((CollageActivity) hostActivity).collageView.getTop(), ((CollageActivity) hostActivity).collageView.getRight(),
                        ((CollageActivity) hostActivity).collageView.getBottom());
                RectF watermarkRect = WatermarkUtil.getCollageWatermarkPosition(watermarkIndex, watermarkScale,watermark,hostActivity.getResources());
                RelativeLayout.LayoutParams pa = (RelativeLayout.LayoutParams) watermarkView.getLayoutParams();
                // The int casts truncate the rectangle's float edges; for example, a left edge of
                // 12.7 becomes a 12 px margin.
                pa.leftMargin = (int) watermarkRect.left;
                pa.topMargin = (int) watermarkRect.top;
                pa.width = (int) watermarkRect.width();
                pa.height = (int) watermarkRect.height();
                watermarkView.setLayoutParams(pa);
                watermarkView.setVisibility(View.VISIBLE);
                if(appContext.getWatermarkIndex() ==0){
                    watermarkView.setAlpha(0);
                }
            }
        });
        // Pre-selects the stored watermark in the list so the list and the collage agree on which
        // one is shown.
        watermarkListView.setCurrentIndex(appContext.getWatermarkIndex());
        watermarkListView.setDownClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWatermarkList();
            }
        });
        // Position 0 clears the collage watermark and hides the overlay through alpha 0. Any other
        // position makes the overlay opaque and repositions it for the new mark. The stored index
        // comes from indexOf in WatermarkData's list, not from position.
        watermarkListView.setOnWaterSelectedListener(new OnWatermarkSelectedListener() {
            @Override
            public void onWatermarkSelected(Watermark mark, int position) {
                if (position == 0) {
                    ((CollageActivity) hostActivity).collageView.setWaterMark(null);
                    watermarkView.setAlpha(0);
                } else {
                    watermarkView.setAlpha(255);
                    showWatermark(mark);
                }
                appContext.setWatermarkIndex(WatermarkData.getWatermarks().indexOf(mark));
            }
        });
    }

    /**
     * Uses the index and scale from the collage layout callback, so the overlay is placed
     * correctly only after that callback has run.
     */
    private void showWatermark(Watermark mark) {
        CollageView collageView = ((CollageActivity) hostActivity).collageView;
        RectF watermarkRect = WatermarkUtil.getCollageWatermarkPosition(watermarkIndex, watermarkScale,mark,hostActivity.getResources());
        RelativeLayout.LayoutParams pa = (RelativeLayout.LayoutParams) watermarkView.getLayoutParams();
        pa.leftMargin = (int) watermarkRect.left;
        pa.topMargin = (int) watermarkRect.top;
        pa.width = (int) watermarkRect.width();
        pa.height = (int) watermarkRect.height();
        watermarkView.setLayoutParams(pa);
        watermarkView.setVisibility(View.VISIBLE);
        collageView.setWaterMark(mark);
    }
    /**
     * Hides the list with the push-out animation only when it exists and is visible; otherwise it
     * does nothing.
     */
    public void hideWatermarkList() {
        if (watermarkListView != null && watermarkListView.getVisibility() == View.VISIBLE){
            watermarkListView.setVisibility(View.GONE);
            watermarkListView.startAnimation(hideAnimation);
        }
    }

    /**
     * A visible watermark list is closed first and the back press is consumed, without the hide
     * animation. Otherwise the base mode handles it.
     */
    @Override
    public boolean onBackPressed() {
        if (watermarkListView != null && watermarkListView.getVisibility() == View.VISIBLE) {
            Log.i("CollageDebug","null");
            watermarkListView.setVisibility(View.GONE);
            return true;
        }else{
            return super.onBackPressed();
        }
    }
}
