/*
 * Turns two-finger gestures on a view into pan, scale and optional rotation steps on a Matrix that
 * the view draws with. The constructor takes over the view's touch listener. handleTouch first
 * passes each event to the listener set through setTouchListener. For each two-pointer move, it
 * then compares the pointers' midpoint, distance and angle with the values saved from the previous
 * two-pointer event and posts the differences onto the matrix. After each step, an optional limit
 * rect is mapped through the matrix and the matrix is shifted so the rect's centre stays inside
 * the view.
 */
package com.cydelor.ui.scaledview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pans, zooms and (when allowed) rotates a view with two fingers. It keeps the matrix the view
 * draws with and hands every touch on to the view's own listener first.
 */
public class ScaledViewHelper {
    private final View view;
    private final Matrix matrix = new Matrix();
    private View.OnTouchListener touchListener;
    private boolean rotateEnabled = false;
    private boolean scaleEnabled = true;
    private RectF limitRect;
    /**
     * Midpoint, pointer distance and angle in degrees of the previous two-pointer event; lastSpan
     * stays 0 only until the first one is seen.
     */
    private float lastX, lastY, lastSpan, lastAngle;

    public ScaledViewHelper(View view) {
        this.view = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(v, event);
            }
        });
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setScaleOptions(boolean rotateEnabled, boolean scaleEnabled) {
        this.rotateEnabled = rotateEnabled;
        this.scaleEnabled = scaleEnabled;
    }

    public void setTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    /**
     * The content's area in view coordinates: its centre is never panned out of the view.
     */
    public void setLimitRect(RectF rect) {
        limitRect = rect;
    }

    private boolean handleTouch(View v, MotionEvent event) {
        boolean handled = touchListener != null && touchListener.onTouch(v, event);
        if (event.getPointerCount() != 2) {
            // Returning true for ACTION_DOWN keeps the gesture's later events, including the
            // second finger's, coming to this listener.
            return handled || event.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        float x = (event.getX(0) + event.getX(1)) / 2f;
        float y = (event.getY(0) + event.getY(1)) / 2f;
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        float span = (float) Math.hypot(dx, dy);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        // Only moves change the matrix; other two-pointer events, such as the second finger's
        // ACTION_POINTER_DOWN, just record the baseline below, and lastSpan > 0 keeps the scale
        // ratio from dividing by zero.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastSpan > 0) {
            matrix.postTranslate(x - lastX, y - lastY);
            if (scaleEnabled) {
                // Scales about the current midpoint by the change in finger distance: fingers
                // going from 100 px to 150 px apart scale by 1.5.
                matrix.postScale(span / lastSpan, span / lastSpan, x, y);
            }
            if (rotateEnabled) {
                matrix.postRotate(angle - lastAngle, x, y);
            }
            if (limitRect != null) {
                RectF mapped = new RectF(limitRect);
                matrix.mapRect(mapped);
                // Clamps the mapped centre into the view and translates by the difference: with
                // width 1080 and centre x 1200, it shifts by -120.
                matrix.postTranslate(Math.max(0, Math.min(view.getWidth(), mapped.centerX())) - mapped.centerX(),
                        Math.max(0, Math.min(view.getHeight(), mapped.centerY())) - mapped.centerY());
            }
            view.invalidate();
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        lastAngle = angle;
        return true;
    }
}
