package com.seltezo.selfie.viewmode;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdarel.watermark.WatermarkListView;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;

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
    protected View bottomLayout;
    protected ViewGroup bottomListLayout;
    protected ImageView takePicButton;
    protected View watermarkView;
    protected WatermarkListView watermarkListView;

    public BaseViewMode(Activity activity) {
        hostActivity = activity;
        rootView = View.inflate(activity, R.layout.view_mode_base, null);
        topBar = rootView.findViewById(R.id.top_bar);
        topLayout = (ViewGroup) rootView.findViewById(R.id.top_layout);
        leftButtonLayout = (ViewGroup) rootView.findViewById(R.id.left_btn_layout);
        rightButtonLayout = (ViewGroup) rootView.findViewById(R.id.right_btn_layout);
        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        bottomListLayout = (ViewGroup) rootView.findViewById(R.id.bottom_list_layout);
        takePicButton = (ImageView) rootView.findViewById(R.id.takePic);
        watermarkView = rootView.findViewById(R.id.watermark_view);
        watermarkListView = (WatermarkListView) rootView.findViewById(R.id.watermark_list);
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
}
