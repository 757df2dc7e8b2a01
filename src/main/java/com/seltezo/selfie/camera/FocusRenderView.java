/*
 * Draws a white 1.5dp outlined circle, inscribed in focusRect, as a tap-to-focus marker.
 * startFocusAnimation centres the marker on the given rect and shrinks its radius with an
 * overshoot over 700 ms, redrawing on each frame. It then clears the marker 500 ms after the end.
 * cancelAnimation runs first on each start, dropping a pending clear and the old animator, so an
 * earlier run can neither blank nor redraw the new marker.
 */
package com.seltezo.selfie.camera;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.melnetor.util.DisplayUtil;

 public class FocusRenderView extends View {

    /**
     * Reused for each frame; an empty rect gives a radius of 0.
     */
    private RectF focusRect = null;
    private Paint paint = null;
    private PointF focusCenter = null;

    public FocusRenderView(Context context) {
        super(context);
        initPaint();
    }

    public FocusRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public FocusRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        focusRect = new RectF();
        focusCenter = new PointF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width is set in dp, so the ring keeps the same look on any screen density.
        paint.setStrokeWidth(DisplayUtil.dpToPx(getContext(), 1.5f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the rect's width; the animation keeps the rect square, so it matches
        // the height too.
        canvas.drawCircle(focusRect.centerX(), focusRect.centerY(), focusRect.width() / 2, paint);
    }

    private ValueAnimator animator = null;

    public void startFocusAnimation(final RectF rect) {
        cancelAnimation();
        if (rect != null) {
            focusCenter.set(rect.centerX(), rect.centerY());
            // The radius runs from 0.75 to 0.4 of the rect's width; for a 100 px rect, that is 75
            // px down to 40 px, and the overshoot briefly dips below 40.
            final float maxWidth = 1.5f * rect.width() / 2;
            final float minWidth = 0.8f * rect.width() / 2;

            animator = ObjectAnimator.ofFloat(maxWidth, minWidth);
            animator.setDuration(700);
            animator.setInterpolator(new OvershootInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Rebuilds a square of half-side value around the saved centre, so onDraw's
                    // circle follows the animated radius.
                    focusRect.set(focusCenter.x - value, focusCenter.y - value, focusCenter.x + value, focusCenter.y + value);
                    postInvalidate();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // getHandler() is null while the view is detached, and then no clear is
                    // scheduled.
                    if (getHandler() != null) {
                        getHandler().postDelayed(clearRunnable, 500);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animator.start();
        }
    }

    /**
     * A single shared instance, so removeCallbacks in cancelAnimation can find and drop it.
     */
    private Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            focusRect.setEmpty();
            postInvalidate();
        }
    };

    private void cancelAnimation() {
        if (getHandler() != null) {
            getHandler().removeCallbacks(clearRunnable);
        }
        if (animator != null) {
            // Listeners are removed before cancel, so the cancelled run cannot post a clear for
            // the new marker.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }
}
