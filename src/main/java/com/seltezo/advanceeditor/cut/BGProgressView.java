/*
 * Draws a circular progress ring over the view's background, using the progress, radius, stroke
 * width, colour and start angle fields it inherits. The ring is sized to fit the padded content
 * area. The arc is drawn with a negative sweep, so it covers the part of the circle that progress
 * has not yet reached. At 100 percent nothing is drawn.
 */
package com.seltezo.advanceeditor.cut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import com.melnetor.ui.ProgressView;

public class BGProgressView extends ProgressView {
    public BGProgressView(Context context) {
        super(context);
        // 270 degrees puts the arc's start at twelve o'clock, because Canvas angles run clockwise
        // from three o'clock.
        startAngle = 270;
    }

    public BGProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startAngle = 270;
    }

    public BGProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        startAngle = 270;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable mDrawabe = getBackground();
        if (mDrawabe != null) {
            mDrawabe.draw(canvas);
        }

        int width = getMeasuredWidth()
                - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight()
                - getPaddingTop() - getPaddingBottom();

        if (width > 0 && height > 0) {
            // Shrinks the radius so the circle fits the content box. This writes back to the
            // inherited field, so the smaller value persists for later draws.
            if (radius > width / 2 || radius > height / 2) {
                radius = Math.min(width, height) / 2;
            }

            // Caps the stroke at the radius, which keeps the inset radius used below from going
            // negative.
            if (strokeWidth > radius) {
                strokeWidth = radius;
            }

            // Sweep angle of the progress arc in degrees
            int tagArcHeight = (int) (progress * 360 / 100f);

            // The oval is inset by half the stroke so the stroke's outer edge lands on the radius.
            // For a 100x100 box with radius 50 and stroke 10, the inset radius is 45 and left is
            // padding plus 5.
            float left = getPaddingLeft() + (width - (radius - strokeWidth / 2f) * 2) / 2f;
            float top = getPaddingTop() + (height - (radius - strokeWidth / 2f) * 2) / 2f;
            float right = width / 2 + getPaddingLeft() + (radius - strokeWidth / 2);
            float bottom = height / 2 + getPaddingTop() + (radius - strokeWidth / 2);

            RectF rectF = new RectF(left, top, right, bottom);
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(progressColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(strokeWidth);

            // The sweep is progress minus a full turn. At 25 percent it is 90 - 360 = -270, so the
            // arc runs anticlockwise from the top over the 270 degrees not yet reached.
            canvas.drawArc(rectF, startAngle, tagArcHeight - 360, false, mPaint);

            canvas.save();

            canvas.restore();
        } else {
            // Reached when padding leaves no positive width or height, for example before the view
            // has been measured.
            Log.w("BGProgressView", "no validate area !");
        }

    }
}
