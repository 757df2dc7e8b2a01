package com.seltezo.selfie.viewmode;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdarel.watermark.WatermarkListView;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.melnetor.ads.view.CircleImageView;
import com.seltezo.selfie.camera.CameraConfig;
import com.seltezo.selfie.camera.RotateImageView;
import com.seltezo.selfie.helper.ViewModeHelper;

/**
 * The control panel laid over a camera or editor screen: a top bar, left and right button
 * columns, a bottom bar with the main button and a list area, the watermark in use (a tap opens
 * the watermark list) and the list itself. Subclasses inflate their own buttons into these areas.
 */
public class BaseViewMode {
    protected Activity hostActivity;
    protected AppContext appContext = AppContext.getInstance();
    protected View rootView;
    protected View topBar;
    protected ViewGroup topLayout;
    protected ViewGroup leftButtonLayout;
    protected ViewGroup rightButtonLayout;
    protected ViewGroup bottomLayout;
    protected ViewGroup bottomListLayout;
    protected ImageView takePicButton;
    protected View watermarkView;
    protected WatermarkListView watermarkListView;

    // The names the camera and pre-editor panels (CaptureViewMode and its subclasses) use: the
    // same objects as above, and the camera's own areas of this layout.
    protected Activity activity;
    protected AppContext appSettings = appContext;
    protected AppContext appConfig = appContext;
    protected CameraConfig settings;
    protected ViewGroup leftLayout;
    protected ViewGroup rightLayout;
    protected ViewGroup topContainer;
    protected ViewGroup rootLayout;
    protected View bottomView;
    protected ImageView shareButton;
    protected ImageView watermarkImageView;
    protected ViewGroup bottomPanel;
    protected ViewGroup bottomContainer;
    protected ViewGroup moreListContainer;
    protected View filterBar;
    protected View stickerBar;
    protected RotateImageView delayButton;
    protected CircleImageView collageDismissCircle;
    protected CollageIndexStore collageIndexStore;
    protected PopupHelper collageIndicator;
    protected ViewModeHelper helper;
    protected Handler hintHandler = new Handler();
    protected Runnable hideHintRunnable;
    protected Animation panelShowAnim;

    /** The camera's collage index, kept in CameraConfig. */
    public class CollageIndexStore {
        public int getIndex() {
            return settings.getCollageIndex();
        }

        public void setIndex(int index) {
            settings.setCollageIndex(index);
        }
    }

    public BaseViewMode(Activity activity) {
        hostActivity = activity;
        // The camera's and pre-editor's panels (CaptureViewMode) lay their areas out on their own base.
        rootView = View.inflate(activity, this instanceof CaptureViewMode ? R.layout.view_mode_capture_base
                : R.layout.view_mode_base, null);
        topBar = rootView.findViewById(R.id.top_bar);
        topLayout = (ViewGroup) rootView.findViewById(R.id.top_layout);
        leftButtonLayout = (ViewGroup) rootView.findViewById(R.id.left_btn_layout);
        rightButtonLayout = (ViewGroup) rootView.findViewById(R.id.right_btn_layout);
        bottomLayout = (ViewGroup) rootView.findViewById(R.id.bottom_layout);
        bottomListLayout = (ViewGroup) rootView.findViewById(R.id.bottom_list_layout);
        takePicButton = (ImageView) rootView.findViewById(R.id.takePic);
        watermarkView = rootView.findViewById(R.id.watermark_view);
        watermarkListView = (WatermarkListView) rootView.findViewById(R.id.watermark_list);
        this.activity = activity;
        settings = CameraConfig.getInstance(activity.getApplicationContext());
        leftLayout = leftButtonLayout;
        rightLayout = rightButtonLayout;
        topContainer = topLayout;
        rootLayout = (ViewGroup) rootView;
        bottomView = rootView.findViewById(R.id.bottom_btn_rl);
        shareButton = takePicButton;
        watermarkImageView = (ImageView) watermarkView;
        bottomPanel = (ViewGroup) rootView.findViewById(R.id.camera_bottom_panel);
        bottomContainer = (ViewGroup) rootView.findViewById(R.id.bottom_container);
        moreListContainer = (ViewGroup) rootView.findViewById(R.id.top_more_container);
        // The camera's bars: stickers on the left, filter and beauty on the right.
        stickerBar = leftButtonLayout;
        filterBar = rightButtonLayout;
        if (moreListContainer != null) {
            // The countdown button is the one of the more list, once the camera inflates it.
            moreListContainer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    delayButton = (RotateImageView) child.findViewById(R.id.delay_time_image);
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
        }
        collageIndexStore = new CollageIndexStore();
        panelShowAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        hideHintRunnable = new Runnable() {
            @Override
            public void run() {
                View hint = rootView.findViewById(R.id.add_hint_view);
                if (hint != null) {
                    hint.setVisibility(View.GONE);
                }
            }
        };
        watermarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watermarkListView.setVisibility(View.VISIBLE);
            }
        });
    }

    public View getRootView() {
        return rootView;
    }

    public View getView() {
        return getRootView();
    }

    /**
     * The screen only shows a result to confirm: the side buttons go.
     */
    public void enterPreviewMode() {
        leftButtonLayout.setVisibility(View.GONE);
        rightButtonLayout.setVisibility(View.GONE);
    }

    public void showBottomBar(boolean show) {
        bottomLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * True when the panel used the back key.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean handleBack() {
        return onBackPressed();
    }

    public void onPaySuccess() {
    }

    public void release() {
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** Stops what the panel runs in the background (the camera's leaves its screen). */
    public void refreshRandomFilter() {
    }

    public void refreshNewTagState() {
    }

    public void refreshLayout() {
        rootView.requestLayout();
    }

    /** The bars over a preview that fills the screen: clear backgrounds. */
    public void setSpecialMode() {
        topBar.setBackgroundColor(Color.TRANSPARENT);
        bottomLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    /** The bars beside the preview: plain backgrounds. */
    public void setNormalMode() {
        topBar.setBackgroundColor(Color.BLACK);
        bottomLayout.setBackgroundColor(Color.BLACK);
    }

    public void setControlsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        topBar.setVisibility(visibility);
        leftButtonLayout.setVisibility(visibility);
        rightButtonLayout.setVisibility(visibility);
        bottomLayout.setVisibility(visibility);
    }

    public void showTopLayout() {
        topBar.setVisibility(View.VISIBLE);
    }

    /** With the photo's aspect laid out, the bottom bar sits over it (true) or below it. */
    public void setAspectLayout(boolean overPicture) {
        bottomLayout.setBackgroundColor(overPicture ? Color.TRANSPARENT : Color.WHITE);
    }
}
