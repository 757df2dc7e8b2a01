package com.seltezo.selfie.editor;

import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.lanrovo.render.engine.view.FilterView;

/**
 * PreEditorViewNewMode under the name and the member names the pre-editor screen uses.
 */
public class PreEditorController extends PreEditorViewNewMode {

    public PreEditorController(PreEditorActivity activity, FilterView view, String filterPath, float beautyLevel,
                               boolean startedFromOtherApp, boolean isFromCameraToPre, float aspectRatio) {
        super(activity, view, filterPath, beautyLevel, startedFromOtherApp, isFromCameraToPre, aspectRatio);
    }

    public void onDisplayRectReady(RectF rect) {
        onImageLayoutChanged(rect);
    }

    public void setSubscribeBanner(TextView banner) {
        setVipTipView(banner);
    }

    /** After the interstitial closes, the photo saved goes to the share screen. */
    public void doSave() {
        showCameraTip();
    }

    public boolean isMenuShown() {
        return isPanelShowing();
    }

    public void hideMenu() {
        resetFilterButton();
    }

    /** A tap on the photo shows or hides the bars. */
    public void toggleControls() {
        setControlsVisible(bottomLayout.getVisibility() != View.VISIBLE);
    }

    public void switchFilter(int index, int direction) {
        selectFilter(index, direction);
    }

    public void scrollToFilter(int index, int direction) {
        applyFilterSilently(index, direction);
    }

    public void selectFilter(int index) {
        selectFilter(index, 0);
    }

    public boolean handleBackKey() {
        return onBackPressed();
    }

    /** Nothing in the code shows what the end of a touch does on the pre-editor. */
    public void onTouchUp() {
    }
}
