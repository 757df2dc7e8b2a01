package com.evdarel.advanceditor.photoedit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.render.callback.BitmapCallback;
import com.cydelor.render.param.BaseParam;
import com.cydelor.render.param.BulgeParam;
import com.cydelor.render.param.DeformParam;
import com.cydelor.render.param.ParamFactory;
import com.cydelor.render.view.EditRenderView;
import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.editbase.view.EditorViewBase;

import java.util.ArrayList;

/**
 * The page of a body tool: the photo in a render view that runs the tool's effect (its param),
 * the tool's adjust view over it and its bottom panel. Each touch records a step and refreshes the
 * preview; confirm renders the photo with the effect, commits it to the history and goes back.
 */
public abstract class EditorViewBodyBase extends EditorViewBase {

    /** The effect of the page and its param, as the render view takes them. */
    public static class EffectData {
        public final int effectId;
        public final BaseParam param;

        EffectData(int effectId, BaseParam param) {
            this.effectId = effectId;
            this.param = param;
        }
    }

    /** The render view of a body page; it takes the page's effect data. */
    public static class BodyRenderView extends EditRenderView {

        public BodyRenderView(Context context) {
            super(context);
        }

        private int paramId;

        /** The first call makes the page's effect; every call sets its params. */
        public void setEffectData(EffectData data) {
            if (paramId <= 0) {
                paramId = getParamValue(data.effectId, 0);
            }
            if (paramId > 0) {
                setParamById(paramId, data.param);
                setRenderState(paramId);
            }
        }

        public void renderToBitmap(Bitmap output, BitmapCallback callback) {
            renderImage(output, callback);
        }
    }

    /** The layer over the photo that hides it while the page loads. */
    public static class MaskView extends View {
        private boolean enableScaled = true;

        public MaskView(Context context) {
            super(context);
        }

        public void setEnableScaled(boolean enableScaled) {
            this.enableScaled = enableScaled;
        }
    }

    protected Activity activity;
    protected EditorData host;
    protected EditorData editorEngine;
    protected BodyRenderView renderView;
    protected View adjustView;
    protected MaskView maskView;
    protected ViewGroup bottomContainer;
    protected TextView progressText;
    protected EffectData effectData;
    private BaseParam params;
    private int steps = 0;
    private int committedSteps = 0;
    private boolean loading = false;
    private boolean confirming = false;

    public EditorViewBodyBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildBodyViews(context);
    }

    public EditorViewBodyBase(Context context, EditorData data, int mode) {
        super(context, data, mode);
        host = data;
        editorEngine = data;
        buildBodyViews(context);
    }

    private void buildBodyViews(Context context) {
        activity = (Activity) context;
        params = ParamFactory.create(getEffectId());
        if (params instanceof DeformParam) {
            ((DeformParam) params).point = new PointF();
        } else if (params instanceof BulgeParam) {
            ((BulgeParam) params).bulgeList = new ArrayList<float[]>();
        }
        effectData = new EffectData(getEffectId(), params);
        renderView = new BodyRenderView(context);
        addView(renderView, 0, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setVisibility(View.GONE);
        editedView = renderView;
        adjustView = createAdjustView();
        adjustView.setVisibility(View.GONE);
        addView(adjustView, 1, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskView = new MaskView(context);
        addView(maskView, 2, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressText = new TextView(context);
        progressText.setVisibility(View.GONE);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_IN_PARENT);
        addView(progressText, textParams);
        bottomContainer = new FrameLayout(context);
        bottomPanel.addView(bottomContainer);
        inflateBottomPanel();
        previousButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
    }

    protected abstract void inflateBottomPanel();

    protected abstract View createAdjustView();

    protected abstract int getEffectId();

    protected abstract void onAdjustShown();

    protected abstract void applyEffect();

    protected abstract void initButtons();

    protected abstract boolean hasBottomBar();

    protected abstract void restoreState();

    protected abstract boolean supportsReset();

    public BaseParam getParams() {
        return params;
    }

    protected boolean hasImage() {
        return host != null && host.isImageLoaded();
    }

    protected void initBaseViews() {
        if (hasImage()) {
            onAdjustShown();
        }
    }

    /** A page opened before the photo was loaded sets it up now. */
    @Override
    public void onImageLoaded() {
        super.onImageLoaded();
        if (hasImage() && adjustView.getVisibility() != View.VISIBLE) {
            restoreState();
            onAdjustShown();
        }
    }

    /** 1 while the result renders, 0 when done; a confirm then goes back to the main page. */
    protected void setLoadingState(int state) {
        loading = state == 1;
        maskView.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (!loading && confirming) {
            confirming = false;
            finishWithResult(0);
        }
    }

    protected boolean isBusy() {
        return loading;
    }

    @Override
    public boolean isProcessing() {
        return loading;
    }

    /** Renders and commits the edits, or goes back at once when there are none. */
    protected void confirmEdit() {
        if (committedSteps == 0) {
            finishWithResult(0);
            return;
        }
        confirming = true;
        setLoadingState(1);
        applyEffect();
    }

    /** A drag whose preview is still rendering; previews here render at once. */
    protected boolean isDragging() {
        return false;
    }

    protected void cancelDrag() {
    }

    protected float getMatrixScale() {
        return renderView.getScaleView().getScale();
    }

    /** A point of the view as (u, v) in 0..1 of the photo. */
    protected float[] mapToImage(PointF point) {
        RectF area = renderView.getImageArea();
        if (area.isEmpty()) {
            area = new RectF(0, 0, Math.max(1, getWidth()), Math.max(1, getHeight()));
        }
        return new float[]{(point.x - area.left) / area.width(), (point.y - area.top) / area.height()};
    }

    protected void recordStep() {
        steps++;
    }

    protected void refreshPreview() {
        renderView.setEffectData(effectData);
    }

    protected void applyPreview() {
        refreshPreview();
    }

    /** The steps recorded so far become part of what confirm renders. */
    protected void commitEdit() {
        committedSteps = steps;
    }

    /** The number of edits that confirm will render. */
    public int getCommittedSteps() {
        return committedSteps;
    }

    public boolean shouldShowGuide() {
        return false;
    }

    @Override
    public void onDestroy() {
        renderView.release();
        super.onDestroy();
    }
}
