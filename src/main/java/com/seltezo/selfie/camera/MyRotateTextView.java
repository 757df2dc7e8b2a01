/*
 * A TextView that turns its drawn text about the view centre by the negative of a set angle.
 * Measuring and layout stay those of a normal TextView, so only the drawing is turned.
 */
package com.seltezo.selfie.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyRotateTextView extends TextView {
    private int orientation = 0;

    public MyRotateTextView(Context context) {
        super(context);
    }

    public MyRotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating before super.onDraw turns everything the TextView draws.
        canvas.rotate(-orientation, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    /**
     * The value is in degrees; setting it redraws at once.
     */
    public void setOrientation(int value) {
        orientation = value;
        invalidate();
    }
}
