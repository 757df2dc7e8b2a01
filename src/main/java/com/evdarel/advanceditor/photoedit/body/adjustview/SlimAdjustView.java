/*
 * The host passes touch events to onTouchDown, onTouchMove and onTouchUp, as the view does not
 * read them itself. Down records start and sets end to the same point. Each move updates end and
 * reports left or right against the start's x, passing fresh copies of both points. Up reports
 * onDragEnd only if at least one move was accepted since the down. The circle is drawn only while
 * touching, sized as scale times the view's shorter side. trackTouch moves end without any report.
 */
package com.evdarel.advanceditor.photoedit.body.adjustview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The slim tool's touch layer: a drag to the left or right of where the finger went down reports
 * onLeftDrag or onRightDrag while it moves and onDragEnd when the finger lifts; a circle of the
 * tool's size follows the finger.
 */
public class SlimAdjustView extends View {

    public interface SlimAdjustListener {
        void onLeftDrag(PointF start, PointF end);

        void onRightDrag(PointF start, PointF end);

        void onDragEnd(PointF start, PointF end);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SlimAdjustListener listener;
    private final PointF start = new PointF();
    private final PointF end = new PointF();
    private boolean touching = false;
    private boolean moved = false;
    private float imageScale = 1f;
    /**
     * A fraction of the view's shorter side; 0.1 on a 1080 by 1920 view gives a 108 px radius.
     */
    private float scale = 0.1f;

    public SlimAdjustView(Activity activity) {
        super(activity);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3f);
    }

    public void setOnAfinarAdjustLintener(SlimAdjustListener listener) {
        this.listener = listener;
    }

    public void setImageScale(float imageScale) {
        this.imageScale = imageScale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    public void refreshIndicator() {
        invalidate();
    }

    public void onTouchDown(MotionEvent event) {
        if (!isEnabled()) {
            return;
        }
        start.set(event.getX(), event.getY());
        // Setting end to the start lets a touch with no movement still draw the circle under the
        // finger.
        end.set(start);
        touching = true;
        // Cleared so a tap with no move ends without onDragEnd.
        moved = false;
    }

    public void onTouchMove(MotionEvent event) {
        if (!touching || !isEnabled()) {
            return;
        }
        end.set(event.getX(), event.getY());
        moved = true;
        if (listener == null) {
            return;
        }
        // Only a strictly smaller x counts as left; a purely vertical drag, with equal x, is
        // reported as right.
        if (end.x < start.x) {
            // New points are passed, so a listener that keeps them does not see start and end
            // change on later moves.
            listener.onLeftDrag(new PointF(start.x, start.y), new PointF(end.x, end.y));
        } else {
            listener.onRightDrag(new PointF(start.x, start.y), new PointF(end.x, end.y));
        }
    }

    public void onTouchUp(MotionEvent event) {
        // Clearing touching does not depend on isEnabled: a view disabled mid-drag still ends the
        // drag, but onDragEnd is skipped.
        if (!touching) {
            return;
        }
        touching = false;
        end.set(event.getX(), event.getY());
        if (moved && listener != null && isEnabled()) {
            listener.onDragEnd(new PointF(start.x, start.y), new PointF(end.x, end.y));
        }
    }

    /** Where the finger is, for the circle. */
    public void trackTouch(MotionEvent event) {
        // Checks neither touching nor isEnabled and does not redraw; refreshIndicator or another
        // invalidation shows the new place.
        end.set(event.getX(), event.getY());
    }

    public void cancelTouch() {
        // Reports nothing to the listener, so a cancelled drag produces no onDragEnd.
        touching = false;
        moved = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touching) {
            // Drawn at end, the latest finger position.
            canvas.drawCircle(end.x, end.y, scale * Math.min(getWidth(), getHeight()), paint);
        }
    }
}
