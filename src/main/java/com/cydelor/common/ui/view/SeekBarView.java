/*
 * Draws a vertical line with a round thumb and maps touches on it to an integer progress. A down
 * or move sets progress from the touch's height and snaps it to the adsorb value when within a
 * twentieth of the range. It then redraws and reports both the progress and the clamped y in
 * pixels. Up and cancel only report the end of tracking. onDraw places the thumb from progress and
 * colours it with adsorbColor while progress equals the adsorb value.
 */
package com.cydelor.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical seek bar over a range (min..max, with an adsorb point the thumb snaps to near it):
 * the top is max, the bottom min. The listener hears the progress and the thumb's y.
 */
public class SeekBarView extends View {

    /**
     * onTouchEvent calls these on the UI thread: start once per down, change on the down and on
     * each move, and stop on up or cancel.
     */
    public interface OnSeekBarChangeListener {
        void onStartTrackingTouch(SeekBarView seekBarView);

        void onProgressChanged(SeekBarView seekBarView, int progress, int y);

        void onStopTrackingTouch(SeekBarView seekBarView);
    }

    /** The range of the bar and its adsorb point. */
    public static class ProgressRange {
        final int adsorb;
        final int min;
        final int max;

        public ProgressRange(int adsorb, int min, int max) {
            this.adsorb = adsorb;
            this.min = min;
            this.max = max;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The default range is 0..100 with the snap point at 0.
     */
    private ProgressRange range = new ProgressRange(0, 0, 100);
    private OnSeekBarChangeListener listener;
    private int progress;
    private int adsorbColor = Color.WHITE;
    private boolean saveAdsorbState = true;

    public SeekBarView(Context context) {
        this(context, null);
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgressRange(ProgressRange range) {
        this.range = range;
        // Changing the range moves the thumb to its adsorb value without telling the listener.
        progress = range.adsorb;
        invalidate();
    }

    public void setSaveAdsorbState(boolean save) {
        saveAdsorbState = save;
    }

    public void setAdSorbColor(int color) {
        adsorbColor = color;
        invalidate();
    }

    public int getMax() {
        return range.max;
    }

    public int getMin() {
        return range.min;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isAdsorbed() {
        return progress == range.adsorb;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The height is kept at least 1 so the division below never divides by zero before layout.
        int height = Math.max(1, getHeight());
        // Touches above or below the view are clamped to its edges, which give max or min.
        int y = (int) Math.max(0, Math.min(height, event.getY()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // fall through: the touch point sets the progress too
            case MotionEvent.ACTION_MOVE:
                // y 0 gives max and y equal to the height gives min: for 0..100 on a 400 px view,
                // y 190 gives 100 - round(47.5) = 52.
                int value = range.max - Math.round((range.max - range.min) * (y * 1f / height));
                // The snap window is a twentieth of the span by integer division: 5 for 0..100, so
                // 52 with adsorb 50 becomes 50. Spans under 20 get a window of 0, so the thumb
                // only snaps on an exact hit.
                if (Math.abs(value - range.adsorb) <= (range.max - range.min) / 20) {
                    value = range.adsorb;
                }
                progress = value;
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(this, progress, y);
                }
                // Returning true keeps the following move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4);
        canvas.drawLine(x, 0, x, getHeight(), paint);
        // This is the inverse of the touch mapping: max at the top, min at the bottom.
        float y = getHeight() * (range.max - progress) * 1f / Math.max(1, range.max - range.min);
        paint.setColor(isAdsorbed() ? adsorbColor : Color.WHITE);
        // The radius is half the view's width, capped at 12 px.
        canvas.drawCircle(x, y, Math.min(getWidth(), 24) / 2f, paint);
    }
}
