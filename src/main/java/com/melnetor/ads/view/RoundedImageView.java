/*
 * Draws the image through a rounded-rectangle clip that covers the whole view, with 6 dp corners.
 */
package com.melnetor.ads.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners (6 dp).
 */
public class RoundedImageView extends ImageView {
    private final Path clip = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Converts 6 dp to pixels, e.g. 18 px at density 3.
        float corner = 6 * getResources().getDisplayMetrics().density;
        // Cleared and rebuilt on each draw so the clip matches the current size.
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), corner, corner, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
