package com.cydelor.facesegment;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The cut-out view: a FaceSegmentView with the step, preview and auto-cut calls of the cut-out
 * screen. Step type 1 is undo and 2 is redo.
 */
public class SpliteView extends FaceSegmentView {
    private boolean autoCut = false;

    public SpliteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoCut(boolean autoCut) {
        this.autoCut = autoCut;
    }

    /**
     * Segments the image when auto-cut is on; may run off the UI thread.
     */
    public void autoCut() {
        if (autoCut) {
            reloadSegmentation();
        }
    }

    public boolean canStep(int type) {
        return hasStrokes(type);
    }

    public int getStepCount(int type) {
        return getStrokeCount(type);
    }

    /**
     * While shown, the mask overlay is hidden so the picture appears as it was given.
     */
    public void showOriginal(boolean show) {
        maskPaint.setAlpha(show ? 0 : maskAlpha);
        invalidate();
    }

    public void release() {
        reset();
    }
}
