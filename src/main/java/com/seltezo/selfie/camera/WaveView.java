/*
 * Draws two translucent white bands that hug the top and bottom arcs of a circle spanning the
 * view's width, each band's thickness rippling with a sine wave. onSizeChanged precomputes the
 * circle edge for every pixel column and one sine period across the width; onDraw rotates the sine
 * by phaseA and phaseB, builds each band's start and end per column, and draws one line per column
 * in the layout picked by setOrientation. Before onSizeChanged the width is 0, so no lines are
 * drawn.
 */
package com.seltezo.selfie.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.melnetor.util.DisplayUtil;

public class WaveView extends View {
    private final String logTag = "WaveView";
    private final int waveColor = Color.parseColor("#80ffffff");
    private final float waveScale = 3.0f;
    private Paint wavePaint = null;
    private DrawFilter drawFilter = null;

    private int viewWidth = 0;
    private int viewHeight = 0;
    private float[] sineOffsets = null;
    private float[] shiftedSineA = null;
    private float[] shiftedSineB = null;
    private float[] topWaveA = null;
    private float[] bottomWaveA = null;
    private float[] topWaveB = null;
    private float[] bottomWaveB = null;
    private float[] edgeHeights = null;
    private float angleStep = 0;

    private final int amplitudeA = 3;
    private final int amplitudeB = 2;
    private final int amplitudeC = 1;
    /**
     * Set to 3 dp in pixels: the sine's peak and each band's base thickness.
     */
    private int amplitude = 0;

    private int strokeSmall = 0;
    private int strokeMedium = 0;
    private int strokeThin = 0;

    private int orientation = 0;
    private int unusedCounter = 0;

    private boolean running = false;
    private long frameDelay = 30;

    private int phaseA = 0;
    private int phaseB = 0;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // setKeepScreenOn keeps the display awake while this view is shown.
        setKeepScreenOn(true);

        strokeSmall = DisplayUtil.dpToPx(context, amplitudeA);
        strokeMedium = DisplayUtil.dpToPx(context, amplitudeB);
        strokeThin = DisplayUtil.dpToPx(context, amplitudeC);
        amplitude = DisplayUtil.dpToPx(context, 3);

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(waveColor);
        // Set on the canvas in onDraw, turning on anti-aliasing and bitmap filtering for every
        // line drawn.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.alpha(0));
        canvas.setDrawFilter(drawFilter);

        shiftWaves();
        // Each band runs from the circle's edge inwards by the amplitude plus its shifted sine:
        // wave A at the top, wave B at the bottom.
        for (int i = 0; i < viewWidth; i++) {
            topWaveA[i] = edgeHeights[i];
            // Band thickness is the amplitude plus the sine, so it ranges from 0 to twice the
            // amplitude along the width.
            topWaveB[i] = edgeHeights[i] + amplitude + shiftedSineA[i];
            bottomWaveA[i] = viewHeight - edgeHeights[i] - amplitude - shiftedSineB[i];
            bottomWaveB[i] = viewHeight - edgeHeights[i];
        }

        // Any angle other than 0, 90, 180 or 270 draws no band.
        switch (orientation) {
            case 0:
                drawUpright(canvas);
                break;
            case 90:
                drawRotated90(canvas);
                break;
            case 180:
                drawRotated180(canvas);
                break;
            case 270:
                drawRotated270(canvas);
                break;
        }
    }

    /**
     * Rotates the sine table left by each phase, so shiftedSineA[k] holds sineOffsets[(k + phaseA)
     * mod width]; with width 200 and phaseA 50, entry 0 takes sine entry 50.
     */
    private void shiftWaves() {
        try {
            // Shift first wave by phaseA
            System.arraycopy(sineOffsets, phaseA, shiftedSineA, 0, sineOffsets.length - phaseA);
            System.arraycopy(sineOffsets, 0, shiftedSineA, sineOffsets.length - phaseA, phaseA);

            // Shift second wave by phaseB
            System.arraycopy(sineOffsets, phaseB, shiftedSineB, 0, sineOffsets.length - phaseB);
            System.arraycopy(sineOffsets, 0, shiftedSineB, sineOffsets.length - phaseB, phaseB);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // Every per-column array is reallocated on each size change, so its length always equals
        // viewWidth.
        sineOffsets = new float[viewWidth];
        shiftedSineA = new float[viewWidth];
        shiftedSineB = new float[viewWidth];

        topWaveA = new float[viewWidth];
        bottomWaveA = new float[viewWidth];
        topWaveB = new float[viewWidth];
        bottomWaveB = new float[viewWidth];
        edgeHeights = new float[viewWidth];

        int y;
        for (y = 0; y < viewWidth; y++) {
            edgeHeights[y] = computeWaveHeight(y);
            // Values below 1 become 0.1 so the draw methods' zero tests do not skip the columns
            // touching the top of the circle.
            if (edgeHeights[y] < 1) {
                edgeHeights[y] = 0.1f;
            }

            Log.v("WaveView", y + ":" + edgeHeights[y]);
        }

        // One full sine period spans the width: with width 200, column 50 gets the full amplitude
        // and column 150 its negative.
        angleStep = (float) (2 * Math.PI / viewWidth);
        for (y = 0; y < viewWidth; y++) {
            sineOffsets[y] = (float) (amplitude * Math.sin(y * angleStep));
        }
    }

    /**
     * Distance from the top of the view to the upper arc of a circle of radius r = width/2
     * centered at (r, r), r minus the square root of r squared minus (x - r) squared. With width
     * 200, x 0 gives 100, x 50 about 13.4 and x 100 gives 0.
     */
    private float computeWaveHeight(int x) {
        int halfWidth = viewWidth / 2;
        double radius = halfWidth;
        return (float) (radius - Math.sqrt(halfWidth * 2 * x - x * x));
    }

    /**
     * No redraw is requested here; the angle applies at the next onDraw.
     */
    public void setOrientation(int angle) {
        orientation = angle;
    }

    /**
     * Draws each band as a vertical line at column i, skipping a band whose endpoints include a
     * zero.
     */
    private void drawUpright(Canvas canvas) {
        for (int i = 0; i < viewWidth; i++) {
            if (topWaveA[i] != 0 && topWaveB[i] != 0) {
                canvas.drawLine(i, topWaveA[i], i, topWaveB[i], wavePaint);
            }

            if (bottomWaveA[i] != 0 && bottomWaveB[i] != 0) {
                canvas.drawLine(i, bottomWaveA[i], i, bottomWaveB[i], wavePaint);
            }
        }
    }

    /**
     * Turns the layout 90 degrees: column i becomes row viewHeight - i and band values become x
     * positions.
     */
    private void drawRotated90(Canvas canvas) {
        for (int i = 0; i < viewWidth; i++) {
            if (topWaveA[i] != 0 && topWaveB[i] != 0) {
                canvas.drawLine(topWaveA[i], viewHeight - i, topWaveB[i], viewHeight - i, wavePaint);
            }

            if (bottomWaveA[i] != 0 && bottomWaveB[i] != 0) {
                canvas.drawLine(bottomWaveA[i], viewHeight - i, bottomWaveB[i], viewHeight - i, wavePaint);
            }
        }
    }

    /**
     * Mirrors both axes: column i becomes x viewWidth - i and each band value y becomes viewHeight
     * - y.
     */
    private void drawRotated180(Canvas canvas) {
        for (int i = 0; i < viewWidth; i++) {
            if (topWaveA[i] != 0 && topWaveB[i] != 0) {
                canvas.drawLine(viewWidth - i, viewHeight - topWaveB[i], viewWidth - i, viewHeight - topWaveA[i], wavePaint);
            }

            if (bottomWaveA[i] != 0 && bottomWaveB[i] != 0) {
                canvas.drawLine(viewWidth - i, viewHeight - bottomWaveB[i], viewWidth - i, viewHeight - bottomWaveA[i], wavePaint);
            }
        }
    }

    /**
     * Column i becomes row i and each band value v becomes x viewWidth - v.
     */
    private void drawRotated270(Canvas canvas) {
        for (int i = 0; i < viewWidth; i++) {
            if (topWaveA[i] != 0 && topWaveB[i] != 0) {
                canvas.drawLine(viewWidth - topWaveB[i], i, viewWidth - topWaveA[i], i, wavePaint);
            }

            if (bottomWaveA[i] != 0 && bottomWaveB[i] != 0) {
                canvas.drawLine(viewWidth - bottomWaveB[i], i, viewWidth - bottomWaveA[i], i, wavePaint);
            }
        }
    }

}
