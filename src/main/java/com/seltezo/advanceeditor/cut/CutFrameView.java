/*
 * Draws a dashed grey rectangle outline around the view's full bounds. Every constructor builds
 * the paint once, so onDraw does not allocate.
 */
package com.seltezo.advanceeditor.cut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.seltezo.advanceeditor.R;

public class CutFrameView extends View {
    private Paint paint;
    public CutFrameView(Context context) {
        super(context);
        initPaint();
    }

    public CutFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CutFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#A3A3A3"));
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width, dash lengths and gap come from dimension resources, so they scale with
        // screen density.
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dp_4));
        // Dash pattern of 8 dp drawn and 4 dp skipped, starting at phase 0.
        PathEffect effects = new DashPathEffect(new float[] {
                getResources().getDimensionPixelSize(R.dimen.dp_8),
                getResources().getDimensionPixelSize(R.dimen.dp_4)}, 0);
        paint.setPathEffect(effects);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the view edge, so about half of the 4 dp width falls outside
        // the bounds and is clipped.
        canvas.drawRect(0,0,getWidth(),getHeight(),paint);
    }
}
