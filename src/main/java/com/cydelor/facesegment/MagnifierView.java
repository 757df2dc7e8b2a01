/*
 * Draws a magnified loupe of another view, centred on the current touch point. The host passes
 * touch events to setTouchEvent, which records the point, keeps zoom on for every action except up
 * and cancel, and invalidates. onDraw then draws the display view into a translated, doubled
 * canvas, clips it to the box around the corners given to setImageFloats, and draws a brush-sized
 * circle at the centre.
 */
package com.cydelor.facesegment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Loupe over a painting view: while a finger is down it shows the display view around the touch,
 * twice as large and only within the image, with a circle as wide as the brush.
 */
public class MagnifierView extends View {
    /**
     * Used both for the canvas scale and for the circle radius, so the circle stays true to the
     * magnified brush.
     */
    private static final float ZOOM = 2f;

    private View displayView;
    private boolean displayZoom = false;
    private float touchX, touchY;
    private float paintWidth;
    private RectF imageBounds;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MagnifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.WHITE);
    }

    public void setDisplayView(View view) {
        displayView = view;
    }

    public void setTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        // Down and move keep the loupe visible; lifting or cancelling hides it on the next draw.
        setDisplayZoom(event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL);
        invalidate();
    }

    public void setDisplayZoom(boolean zoom) {
        displayZoom = zoom;
    }

    public void setPaintWidth(float width) {
        paintWidth = width;
        invalidate();
    }

    /**
     * The image's four corners (x, y pairs) on screen.
     */
    public void setImageFloats(float[] corners) {
        // Starts as an empty rect at the first corner, so each union grows it to the bounding box.
        // For example, corners (10,20), (110,20), (110,220) and (10,220) give 10,20 to 110,220.
        imageBounds = new RectF(corners[0], corners[1], corners[0], corners[1]);
        for (int i = 2; i + 1 < corners.length; i += 2) {
            imageBounds.union(corners[i], corners[i + 1]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!displayZoom || displayView == null) {
            return;
        }
        int saved = canvas.save();
        // Places the touch point at the view centre after scaling. With width 400 and touchX 150,
        // the shift is 200 - 300 = -100, so x = 150 maps to 300 - 100 = 200.
        canvas.translate(getWidth() / 2f - touchX * ZOOM, getHeight() / 2f - touchY * ZOOM);
        canvas.scale(ZOOM, ZOOM);
        if (imageBounds != null) {
            // Applied after the scale, so the bounds are in the display view's own coordinates.
            canvas.clipRect(imageBounds);
        }
        displayView.draw(canvas);
        // Restored first so the circle is neither scaled nor clipped.
        canvas.restoreToCount(saved);
        // Brush width times the zoom, halved to a radius: a width of 30 gives a radius of 30.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, paintWidth * ZOOM / 2f, circlePaint);
    }
}
