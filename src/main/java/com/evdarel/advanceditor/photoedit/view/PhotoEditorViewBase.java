/*
 * Each constructor calls init, which first has the subclass inflate its layout, then finds the
 * shared views by id, then asks the subclass for its engine and adds a full-size DisplayView
 * beneath the inflated views. Because of this, inflateLayout and createEngine run inside the super
 * constructor, before any subclass field initialisers, and createEngine sees a null editorData on
 * the attribute-set path. Only an EditEngine gets drawing, sizing and touch calls; any other
 * engine is only released. Most other methods are empty defaults that pages override.
 */
package com.evdarel.advanceditor.photoedit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdarel.advanceditor.editbase.AdvanceEditorSdk;
import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.editbase.base.OnActionListener;
import com.evdarel.advanceditor.editbase.base.ResourceInfo;
import com.evdarel.advanceditor.editbase.base.ResourceListener;
import com.evdarel.advanceditor.editbase.engine.EditorEngine;
import com.evdarel.advanceditor.photoedit.EditEngine;
import com.melnetor.selfie.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An editor page drawn by a canvas engine: the subclass inflates its layout (holding the bottom
 * panel, the original button and hint, the edit panel and the strength bar) and makes its engine,
 * which draws in displayView and takes its touches.
 */
public abstract class PhotoEditorViewBase extends RelativeLayout {
    protected Context mContext;
    protected EditorData editorData;
    protected EditorEngine editorEngine;
    /**
     * Taken from the SDK singleton when the view is built.
     */
    protected AdvanceEditorSdk editorConfig = AdvanceEditorSdk.getInstance();
    protected ViewGroup bottomPanel;
    protected View originalButton;
    protected View originalHintView;
    protected View editPanel;
    protected View displayView;
    protected SeekBar seekBar;
    protected View seekBarLayout;
    protected TextView progressHint;
    protected int editorType;
    protected ResourceListener resourceListener;
    protected OnActionListener actionListener;

    public PhotoEditorViewBase(Context context, EditorData editorData, int editorType) {
        super(context);
        this.mContext = context;
        this.editorData = editorData;
        this.editorType = editorType;
        init();
    }

    public PhotoEditorViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // On this path editorData stays null and editorType stays 0.
        init();
    }

    private void init() {
        inflateLayout();
        // These ids must exist in the inflated layout; a missing originalButton makes
        // setOnTouchListener below throw.
        bottomPanel = (ViewGroup) findViewById(R.id.editor_panel_bottom);
        originalButton = findViewById(R.id.editor_btn_original);
        originalHintView = findViewById(R.id.editor_original_hint);
        editPanel = findViewById(R.id.editor_panel_edit);
        seekBar = (SeekBar) findViewById(R.id.editor_strength_seekbar);
        seekBarLayout = findViewById(R.id.editor_strength_layout);
        progressHint = (TextView) findViewById(R.id.editor_progress_hint);
        // The engine is created once the layout views are found and before the display view
        // exists; setDisplayView joins the two a few lines on.
        editorEngine = createEngine(editorData);
        displayView = new DisplayView(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(ABOVE, R.id.editor_panel_bottom);
        // Index 0 puts it under the inflated views, and ABOVE keeps it from covering the bottom
        // panel.
        addView(displayView, 0, params);
        if (editorEngine instanceof EditEngine) {
            ((EditEngine) editorEngine).setDisplayView(displayView);
        }
        originalButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                // A press shows the original and a release or cancel hides it; returning true
                // keeps the rest of the gesture coming to this listener.
                if (action == MotionEvent.ACTION_DOWN) {
                    setOriginal(true);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    setOriginal(false);
                }
                return true;
            }
        });
    }

    /** Draws the engine and hands it the touches. */
    private class DisplayView extends View {

        DisplayView(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Keeps the engine's view size in step with each layout change of the display view.
            if (editorEngine instanceof EditEngine) {
                ((EditEngine) editorEngine).setViewSize(w, h);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (editorEngine instanceof EditEngine) {
                ((EditEngine) editorEngine).draw(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false lets the touch go on past this view.
            if (!(editorEngine instanceof EditEngine)) {
                return false;
            }
            boolean handled = ((EditEngine) editorEngine).onTouchEvent(event);
            // The hooks run after the engine has handled the event, so pages see its updated
            // state; ACTION_UP has no hook.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                onStampTouchDown();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                onStampTouchMove();
            }
            // Redraws after every event, whether the engine handled it or not.
            invalidate();
            return handled;
        }
    }

    protected abstract void inflateLayout();

    protected abstract EditorEngine createEngine(EditorData editorData);

    protected void setTitle(int resId) {
        // Sets the content description rather than a visible title.
        setContentDescription(getResources().getString(resId));
    }

    public void onBackgroundSelected() {
    }

    protected void initControlListeners() {
    }

    public void setResourceListener(ResourceListener listener) {
        this.resourceListener = listener;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    /** Fits the engine to the view again (after a new photo) and redraws. */
    public void requestRender() {
        // Before layout the width is 0, so sizing is skipped and left to onSizeChanged.
        if (editorEngine instanceof EditEngine && displayView.getWidth() > 0) {
            ((EditEngine) editorEngine).setViewSize(displayView.getWidth(), displayView.getHeight());
        }
        // postInvalidate can be called off the UI thread.
        displayView.postInvalidate();
    }

    public void onImageLoaded() {
        requestRender();
    }

    public EditorEngine getEngine() {
        return editorEngine;
    }

    public Thread getWorkThread() {
        return null;
    }

    public void applyChanges() {
    }

    public boolean hasChanges() {
        // True only with an EditEngine that reports items; any other engine always gives false.
        return editorEngine instanceof EditEngine && ((EditEngine) editorEngine).hasItems();
    }

    /** Ends the page with the result code, through the activity's listener. */
    protected void finish(int result) {
        // With no listener set, the result goes nowhere and the page stays.
        if (actionListener != null) {
            actionListener.onAction(result);
        }
    }

    public boolean handleBackPressed() {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    protected void onConfirm() {
        applyChanges();
    }

    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        return new ArrayList<>();
    }

    public void show() {
        setVisibility(VISIBLE);
        showBottomPanel();
    }

    public void dismiss(Animation.AnimationListener animationListener) {
        // Hides at once and calls onAnimationEnd with null straight away, since no animation runs;
        // listeners must accept a null animation.
        setVisibility(GONE);
        if (animationListener != null) {
            animationListener.onAnimationEnd(null);
        }
    }

    protected void showBottomPanel() {
        bottomPanel.setVisibility(VISIBLE);
    }

    protected void setOriginal(boolean showOriginal) {
    }

    /** Whether the page starts with a text on the photo: none does. */
    protected boolean shouldAddText() {
        return false;
    }

    public void release() {
        // Any engine type is released here, not only an EditEngine.
        if (editorEngine != null) {
            editorEngine.release();
        }
    }

    // The sticker engine's listener calls (StampEngine.StampEngineListener); pages that take
    // them override them.
    public void onTextTouched() {
    }

    public void onStampTouched() {
    }

    public void onNothingTouched() {
    }

    public void onStampTouchDown() {
    }

    public void onStampTouchMove() {
    }

    protected void hideProgressHintDelayed() {
        // Removing the pending run first restarts the timer, so repeated calls hide the hint 1000
        // ms after the last call.
        removeCallbacks(hideProgressHint);
        postDelayed(hideProgressHint, 1000L);
    }

    private final Runnable hideProgressHint = new Runnable() {
        @Override
        public void run() {
            progressHint.setVisibility(GONE);
        }
    };
}
