/*
 * Draws an unfilled circular arc centred in the view. Its size comes from the radius and stroke
 * width fixed at construction, and its length from progress, which setCurrentProgress stores and
 * redraws.
 */
package com.melnetor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring: an arc from startAngle over progress percent of the circle.
 */
public class ProgressView extends View {
    protected float startAngle = 0;
    protected float radius;
    protected float strokeWidth;
    protected float progress = 0;
    protected int progressColor = Color.WHITE;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp: at density 2 the radius is 32 px and the stroke 6 px.
        radius = 16 * density;
        strokeWidth = 3 * density;
    }

    public void setCurrentProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getCurrentProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Pulls the path inward by half the stroke so the stroke's outer edge lies on radius: with
        // 32 and 6, r is 29 and the ring spans 26 to 32 px from the centre.
        float r = radius - strokeWidth / 2f;
        // The sweep is progress out of 100 (25 gives 90 degrees), clockwise from startAngle, where
        // 0 is three o'clock; progress is not clamped here.
        canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), startAngle, progress * 360 / 100f, false, paint);
    }
}
