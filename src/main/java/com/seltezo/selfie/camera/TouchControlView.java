package com.seltezo.selfie.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A transparent layer over a preview that turns touches into steps: a tap, a horizontal scroll
 * (one step each quarter of the view's width) and a horizontal fling.
 */
public class TouchControlView extends View implements GestureDetector.OnGestureListener {
    public interface TouchControlListener {
        void onSingleTap();

        void onStep(int deltaValue);

        void onAdjust(float value, boolean adjusting);

        void onFling(boolean scrollLeft);
    }

    private final GestureDetector detector;
    private TouchControlListener listener;
    private boolean tapEnabled = true;
    private boolean scrollEnabled = false;
    private boolean flingEnabled = false;
    private float scrolled = 0;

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
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        scrolled = 0;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (tapEnabled && listener != null) {
            listener.onSingleTap();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!scrollEnabled || listener == null || getWidth() == 0) {
            return false;
        }
        scrolled += distanceX;
        int steps = (int) (scrolled / (getWidth() / 4f));
        if (steps != 0) {
            scrolled -= steps * (getWidth() / 4f);
            listener.onStep(steps);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!flingEnabled || listener == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
            return false;
        }
        listener.onFling(velocityX < 0);
        return true;
    }
}
