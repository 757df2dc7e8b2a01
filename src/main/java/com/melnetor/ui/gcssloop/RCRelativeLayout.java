/*
 * Clips the children's drawing to a rectangle the size of the view with rounded top corners and
 * square bottom ones. It rebuilds the path from the current size and radii on every dispatchDraw,
 * and each radius setter invalidates to trigger that redraw.
 */
package com.melnetor.ui.gcssloop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose children are clipped to rounded top corners.
 */
public class RCRelativeLayout extends RelativeLayout {
    private int topLeftRadius = 0;
    private int topRightRadius = 0;
    private final Path clipPath = new Path();

    public RCRelativeLayout(Context context) {
        super(context);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopLeftRadius(int radius) {
        topLeftRadius = radius;
        invalidate();
    }

    public void setTopRightRadius(int radius) {
        topRightRadius = radius;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        clipPath.reset();
        // Four x/y pairs in the order top-left, top-right, bottom-right, bottom-left; the bottom
        // pairs stay 0, so only the top corners round.
        float[] radii = {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, 0, 0, 0, 0};
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
        canvas.save();
        // Clipping sits in dispatchDraw, so only children are clipped; the layout's own
        // background, drawn before this, keeps square corners.
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        // Restoring removes the clip so it does not reach anything drawn after the children.
        canvas.restore();
    }
}
