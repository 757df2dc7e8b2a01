/*
 * The view does not read touches itself; the host passes events to onTouchDown, onTouchMove and
 * onTouchUp. Down sets touching and places the centre, a move follows the finger only while
 * touching, and up clears touching and reports. A move or up with no accepted down is ignored, and
 * a disabled view ignores all three. The radius changes only when updateScale runs after
 * setEffectScale. onDraw draws the circle at the last centre whether or not a finger is down.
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
 * The bulge tool's touch layer: a circle that the finger places; when the finger lifts it reports
 * onAdjust with the circle's centre and radius; a cancelled touch reports onAdjustFinished.
 */
public class ReshapeAdjustView extends View {

    public interface ReshapeAdjustListener {
        void onAdjust(PointF center, float radius);

        void onAdjustFinished();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ReshapeAdjustListener listener;
    private final PointF center = new PointF();
    private final float baseRadius;
    private float radius;
    private float imageScale = 1f;
    private float effectScale = 1f;
    private boolean touching = false;

    public ReshapeAdjustView(Activity activity) {
        super(activity);
        // 60 dp in pixels; at density 2 this is 120 px.
        baseRadius = 60 * activity.getResources().getDisplayMetrics().density;
        radius = baseRadius;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3f);
    }

    public void setOnSexyAdjustListener(ReshapeAdjustListener listener) {
        this.listener = listener;
    }

    public void setImageScale(float imageScale) {
        this.imageScale = imageScale;
    }

    public float getRadius() {
        return radius;
    }

    public PointF getCenter() {
        // A copy, so a caller or listener that changes the returned point cannot move the drawn
        // circle.
        return new PointF(center.x, center.y);
    }

    public void setEffectScale(float effectScale) {
        this.effectScale = effectScale;
    }

    /** The circle keeps its size on the photo as the zoom changes. */
    public void updateScale() {
        // effectScale is clamped to 1..4 before it multiplies the base. At density 2, effectScale
        // 0.5 gives 120 px, 2.5 gives 300 px and 6 gives 480 px.
        radius = baseRadius * Math.min(Math.max(effectScale, 1f), 4f);
        invalidate();
    }

    public void resetTouch() {
        touching = false;
        invalidate();
    }

    public void onTouchDown(MotionEvent event) {
        if (!isEnabled()) {
            return;
        }
        touching = true;
        center.set(event.getX(), event.getY());
    }

    public void onTouchMove(MotionEvent event) {
        if (touching && isEnabled()) {
            center.set(event.getX(), event.getY());
        }
    }

    public void onTouchUp(MotionEvent event) {
        if (!touching || !isEnabled()) {
            return;
        }
        touching = false;
        // The lift position replaces the last move position, so the report matches where the
        // finger left.
        center.set(event.getX(), event.getY());
        if (listener != null) {
            // The listener receives a copy of the centre and the radius current at lift time.
            listener.onAdjust(getCenter(), radius);
        }
    }

    public void cancelTouch() {
        // Unlike onTouchUp, this checks neither touching nor isEnabled, so onAdjustFinished fires
        // on every call.
        touching = false;
        if (listener != null) {
            listener.onAdjustFinished();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before any touch the centre is (0,0), so the circle starts at the top-left corner.
        canvas.drawCircle(center.x, center.y, radius, paint);
    }
}
