/*
 * Covers the view in white until setAnimListeren is called. From then on, each draw opens a gap
 * around the vertical centre, moving the top and bottom bars apart by centerY/40 px per frame. It
 * redraws itself for 40 steps, then calls the listener. Sizes come from onSizeChanged, so the
 * animation only works once the view has been laid out.
 */
package com.seltezo.selfie.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GuideAnimView extends View {
    public interface AnimEndListener {
        void onAnimEnd();
    }

    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private int centerY;
    private int animStep;
    private boolean animating = false;
    private AnimEndListener listener;

    public GuideAnimView(Context context) {
        super(context);
        initPaint();
    }

    public GuideAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Also starts the animation: it resets the step and turns on the opening mode.
     */
    public void setAnimListeren(AnimEndListener listener) {
        this.listener = listener;
        animStep = 0;
        animating = true;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        centerY = viewHeight / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (animating) {
            animStep++;
            // With integer steps, a height of 800 gives centerY 400 and 10 px per step, so the top
            // bar reaches 0 at step 40; with a height of 810, 405/40 is 10, and 5 px of bar
            // remain.
            int topY = centerY - (centerY / 40) * animStep;
            canvas.drawRect(0, 0, viewWidth, topY, paint);

            int bottomY = centerY + (centerY / 40) * animStep;
            canvas.drawRect(0, bottomY, viewWidth, viewHeight, paint);
            // Each frame asks for the next one until step 40, then reports the end.
            if (animStep < 40) {
                invalidate();
            } else {
                if (listener != null) {
                    listener.onAnimEnd();
                }
            }
        } else {
            canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
        }
        super.onDraw(canvas);
    }
}
