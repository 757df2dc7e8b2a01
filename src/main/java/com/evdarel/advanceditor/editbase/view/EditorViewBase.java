/*
 * Base of every editor page, a RelativeLayout holding the edited photo, a hidden original-photo
 * view stacked on it, top and bottom panels, and three 40dp buttons above the bottom panel. The
 * shown image is never set by callers; the image view pulls it from EditorData whenever it is
 * invalidated or drawn. Holding the compare button swaps visibility between the edited view and
 * the original view. Navigation goes through OnActionListener: openEditAction switches mode, and
 * finishWithResult returns to mode 0 or, from the main page, calls onBack. The hooks that
 * subclasses override default to doing nothing, false or null.
 */
package com.evdarel.advanceditor.editbase.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evdarel.advanceditor.editbase.AdvanceEditorSdk;
import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.editbase.base.AnimationEndListener;
import com.evdarel.advanceditor.editbase.base.OnActionListener;
import com.evdarel.advanceditor.editbase.base.ResourceInfo;
import com.evdarel.advanceditor.editbase.base.ResourceListener;
import com.evdarel.advanceditor.editbase.engine.EditorEngine;

import java.util.List;

/**
 * An editor page: the photo in the middle, a top panel, a bottom panel for the page's tools, the
 * undo and redo buttons and the compare button (held: the original). Mode 0 is the main page;
 * a tool page goes back to it with finishWithResult.
 */
public abstract class EditorViewBase extends RelativeLayout {

    protected Context context;
    protected EditorData editor;
    /**
     * The SDK singleton is read when the field is set, before the constructor body runs.
     */
    protected AdvanceEditorSdk editorHelper = AdvanceEditorSdk.getInstance();
    protected int editMode;
    protected ViewGroup topPanel;
    protected ViewGroup bottomPanel;
    protected ImageView imageView;
    protected ImageView originButton;
    protected ImageView previousButton;
    protected ImageView nextButton;
    protected ImageView originalPressedView;
    protected View editedView;
    protected View backButton;
    protected OnActionListener actionListener;
    protected ResourceListener resourceListener;
    private Uri uri;

    public EditorViewBase(Context context, EditorData editor, int editMode) {
        super(context);
        this.context = context;
        this.editor = editor;
        this.editMode = editMode;
        // Only the first page built sets the application context; later pages keep it.
        if (editorHelper.appContext == null) {
            editorHelper.appContext = context.getApplicationContext();
        }
        buildViews();
    }

    /**
     * This constructor leaves editor null and editMode 0, so the page counts as the main page and
     * shows no image.
     */
    public EditorViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        buildViews();
    }

    /**
     * The order of addView is the drawing order: the original view lies over the edited image, and
     * the panels and buttons lie over both.
     */
    private void buildViews() {
        imageView = new EditorImageView(context);
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, imageParams);
        // setOriginal hides editedView, which starts as the image view.
        editedView = imageView;

        originalPressedView = new ImageView(context);
        originalPressedView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        originalPressedView.setVisibility(View.GONE);
        // Copies imageParams, so the original fills the same area as the edited image.
        addView(originalPressedView, new LayoutParams(imageParams));

        topPanel = new FrameLayout(context);
        LayoutParams topParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topParams.addRule(ALIGN_PARENT_TOP);
        addView(topPanel, topParams);

        bottomPanel = new FrameLayout(context);
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomPanel, bottomParams);

        // Undo sits at the left, redo one button width to its right, and compare at the right
        // edge.
        previousButton = addButton(ALIGN_PARENT_LEFT, 0);
        nextButton = addButton(ALIGN_PARENT_LEFT, 1);
        originButton = addButton(ALIGN_PARENT_RIGHT, 0);
        originButton.setContentDescription("compare");
        previousButton.setContentDescription("undo");
        nextButton.setContentDescription("redo");
        // Returning true takes every event so UP and CANCEL arrive; CANCEL brings the edited view
        // back if the gesture is taken away.
        originButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    setOriginal(true);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    setOriginal(false);
                }
                return true;
            }
        });
    }

    private ImageView addButton(int side, int index) {
        ImageView button = new ImageView(context);
        // 40dp in pixels, e.g. 120 px at density 3.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(side);
        params.addRule(ALIGN_PARENT_BOTTOM);
        // The bottom margin is the SDK's bottom panel height, read once here, so the buttons sit
        // just above the panel.
        params.bottomMargin = editorHelper.getBottomPanelHeight();
        // For index 1 the left margin is one button width; for index 0 it is zero.
        params.leftMargin = index * size;
        addView(button, params);
        return button;
    }

    /** Draws the editor's current image. */
    private class EditorImageView extends ImageView {
        private Bitmap shown;

        EditorImageView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Refreshing before drawing lets a new bitmap in EditorData show up without callers
            // setting it.
            showCurrentImage();
            super.onDraw(canvas);
        }

        @Override
        public void invalidate() {
            // setImageBitmap inside showCurrentImage calls invalidate again; that nested call
            // finds the bitmap already shown and stops there.
            super.invalidate();
            showCurrentImage();
        }

        private void showCurrentImage() {
            Bitmap bitmap = editor == null ? null : editor.getImage().getBitmap();
            // The comparison is by identity, so a bitmap changed in place is not set again and is
            // only redrawn.
            if (bitmap != shown) {
                // shown is set before setImageBitmap, so the nested invalidate finds the two equal
                // and returns.
                shown = bitmap;
                setImageBitmap(bitmap);
            }
        }
    }

    /** The current image of the editor as the image shown. */
    public Bitmap getShownImage() {
        // Reads EditorData and not the view, so it can be ahead of what is drawn.
        return editor == null ? null : editor.getImage().getBitmap();
    }

    protected void adjustLayoutHeights() {
    }

    public void onImageLoaded() {
        // The compare view gets the original only when one exists; the invalidate then pulls the
        // current image.
        if (editor != null && editor.getOriginalImage().getBitmap() != null) {
            originalPressedView.setImageBitmap(editor.getOriginalImage().getBitmap());
        }
        imageView.invalidate();
    }

    /** Compare: the original while pressed. */
    protected void setOriginal(boolean pressed) {
        originalPressedView.setVisibility(pressed ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the edited view's place in the layout while the original is shown.
        editedView.setVisibility(pressed ? View.INVISIBLE : View.VISIBLE);
    }

    public void recordOriginalState() {
    }

    public boolean isModified() {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    public void setBackVisible(boolean visible) {
        // backButton stays null unless a subclass sets it, and then nothing happens.
        if (backButton != null) {
            backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Opens the tool of the given mode. */
    public void openEditAction(int mode) {
        // Without a listener the mode switch is dropped.
        if (actionListener != null) {
            actionListener.onModeSwitch(mode);
        }
    }

    /** The main page leaves the editor; a tool page goes back to the main page. */
    public void finishWithResult(int result) {
        if (actionListener == null) {
            return;
        }
        // The main page passes its mode, 0, to onBack; a tool page switches to mode 0.
        if (isMainView()) {
            actionListener.onBack(editMode);
        } else {
            actionListener.onModeSwitch(0);
        }
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getEditMode() {
        return editMode;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    public void setResourceListener(ResourceListener listener) {
        this.resourceListener = listener;
    }

    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        return null;
    }

    public Thread getWorkThread() {
        return null;
    }

    public boolean isProcessing() {
        return false;
    }

    public boolean isMainView() {
        return editMode == 0;
    }

    public EditorEngine getEngine() {
        // Null for a page built without EditorData.
        return editor == null ? null : editor.getEngine();
    }

    public void onSaved() {
    }

    public void onEnter() {
        // Entering a page reloads the compare original and redraws the current image.
        onImageLoaded();
    }

    public void playEnterAnimation() {
    }

    public void playExitAnimation(AnimationEndListener listener) {
        // With no animation the end is reported at once, with a null animation, so callers go on.
        if (listener != null) {
            listener.onAnimationEnd(null);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
