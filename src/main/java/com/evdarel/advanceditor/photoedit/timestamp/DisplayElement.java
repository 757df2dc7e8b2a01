package com.evdarel.advanceditor.photoedit.timestamp;

import android.graphics.Matrix;

/**
 * The placement of a display: the matrix from its bitmap to the view, and its style.
 */
public class DisplayElement {
    private final Matrix matrix = new Matrix();
    private int style = 0;

    public Matrix getMatrix() {
        return matrix;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void offset(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }
}
