/*
 * Turns touches on a transparent view into listener calls through a GestureDetector that the view
 * itself listens to. Each move and up is first reported raw through onMove and onTouchUp, before
 * the detector sees the event. A tap gives onSingleTap, then onFocusTouch with its point.
 * Horizontal scrolling adds up distance and reports whole quarter-widths as steps. A mostly
 * horizontal fling is reported only when the same gesture made no step. Taps are on by default;
 * scroll and fling stay off until enabled.
 */
package com.seltezo.selfie.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A transparent layer over a preview that turns touches into steps: a tap, a horizontal scroll
 * (one step each quarter of the view's width) and a horizontal fling (a flick too short to step).
 */
public class TouchControlView extends View implements GestureDetector.OnGestureListener {
    /**
     * The pre-editor listens to taps, steps, adjusting and flings; the camera to the tap's point
     * (onFocusTouch) and the steps (onScrollDelta). Each implements its own.
     */
    public interface TouchControlListener {
        default void onSingleTap() {
        }

        default void onStep(int deltaValue) {
        }

        default void onAdjust(float value, boolean adjusting) {
        }

        default void onFling(boolean scrollLeft) {
        }

        default void onFocusTouch(float x, float y) {
        }

        default void onTapCapture() {
        }

        default void onScrollDelta(int delta) {
        }

        default void onValueChanged(float value, boolean reset) {
        }

        default void onToggle(boolean enabled) {
        }

        default void onMove(float x, float y) {
        }

        default void onTouchUp() {
        }
    }

    private final GestureDetector detector;
    private TouchControlListener listener;
    private boolean tapEnabled = true;
    private boolean scrollEnabled = false;
    private boolean flingEnabled = false;
    /**
     * Scroll distance not yet turned into a step, and whether the current gesture has stepped;
     * onDown resets both at the start of each gesture.
     */
    private float scrolled = 0;
    private boolean stepped = false;

    public TouchControlView(Context context) {
        this(context, null);
    }

    public TouchControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, this);
    }

    public void setTouchControlListener(TouchControlListener listener) {
        this.listener = listener;
    }

    public void setTapEnabled(boolean enabled) {
        tapEnabled = enabled;
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setFlingEnabled(boolean enabled) {
        flingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null && event.getAction() == MotionEvent.ACTION_MOVE) {
            listener.onMove(event.getX(), event.getY());
        } else if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
            listener.onTouchUp();
        }
        // onDown returns true, so the detector claims each gesture from its down and receives the
        // rest of its events.
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        scrolled = 0;
        stepped = false;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (tapEnabled && listener != null) {
            listener.onSingleTap();
            listener.onFocusTouch(e.getX(), e.getY());
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!scrollEnabled || listener == null || getWidth() == 0) {
            return false;
        }
        // GestureDetector's distanceX is the previous x minus the current x, so a drag to the left
        // adds a positive amount.
        scrolled += distanceX;
        // The cast truncates toward zero and the remainder is kept: on a 400 px wide view a
        // quarter is 100 px, so 250 px gives 2 steps and leaves 50.
        int steps = (int) (scrolled / (getWidth() / 4f));
        if (steps != 0) {
            scrolled -= steps * (getWidth() / 4f);
            stepped = true;
            listener.onStep(steps);
            listener.onScrollDelta(steps);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A drag that has already stepped is not a fling too: one swipe, one change.
        if (!flingEnabled || stepped || listener == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
            // Returning false lets the gesture end without a fling; a velocityX below zero is a
            // leftward flick, reported as scrollLeft true.
            return false;
        }
        listener.onFling(velocityX < 0);
        return true;
    }
}
