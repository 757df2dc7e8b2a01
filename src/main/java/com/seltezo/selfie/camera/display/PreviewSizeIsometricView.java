/*
 * Paints filler bands around a centred rectangle of a chosen width-to-height ratio, and optionally
 * a translucent cover bitmap and an emoji bitmap. setTargetRatio fits the largest rectangle of
 * that ratio into the view, or into the vertical band given by setFrameRect. It stores the result
 * in the rect fields and in activeRect. onDraw then fills the space outside that rectangle on the
 * side where it falls short. A full-screen ratio empties activeRect and zeroes the fitted size, so
 * no bands or cover are drawn.
 */
package com.seltezo.selfie.camera.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melnetor.config.AppGlobals;

public class PreviewSizeIsometricView extends View{
    /**
     * view的宽高
     */
    private int viewWidth, viewHeight;

    /**
     * 显示预览区域四周黑边用的画笔
     */
    private Paint bgPaint;
    /**
     * Size of the fitted rectangle, written by getOptimalSize; both are zero for a full-screen
     * ratio.
     */
    private int optHeight;
    private int optWidth;
    /**
     * Top of the frame rect once one is set, otherwise 0; it is added to every vertical coordinate
     * used for drawing.
     */
    private int topOffset;
    private int rectTop = 0;
    private int rectBottom = 0;
    private int rectLeft = 0;
    private int rectRight = 0;
    private RectF frameRect = null;
    private RectF activeRect = null;
    private Bitmap emoji = null;
    private Bitmap cover = null;
    private Paint coverPaint = null;
    /**
     * Width divided by height, so the default 3/4 is a portrait 0.75.
     */
    private float targetRatio = 3/4f;

    public PreviewSizeIsometricView(Context context) {
        super(context);
        initPaints();
    }

    public PreviewSizeIsometricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PreviewSizeIsometricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#e7e7e7"));
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);

        coverPaint = new Paint();
        // Alpha 153 of 255 draws the cover at about 60% opacity.
        coverPaint.setAlpha(153);

        activeRect = new RectF();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // After setFrameRect, the frame's height and top stay in force, and a size change only
        // updates the width.
        if (frameRect == null) {
            topOffset = 0;
            viewHeight = getHeight();
        } 
        viewWidth = getWidth();
        // Recomputes the rectangle for the new size with the current ratio.
        setTargetRatio(targetRatio);

    }

    public void setTargetRatio(float targetRatio) {
        this.targetRatio = targetRatio;

        if (AppGlobals.isFullScreenRatio(targetRatio)) {
            activeRect.setEmpty();
            topOffset = 0;
            optWidth = optHeight = 0;
            return;
        }

        // Re-reads the frame top in case a full-screen ratio had reset topOffset to 0.
        if (frameRect != null) topOffset = (int) frameRect.top;
        getOptimalSize();
        rectLeft = (viewWidth - optWidth) / 2;
        // With a 1080×1920 view at ratio 0.75, the rectangle is 1080×1440, so rectTop = (1920 −
        // 1440) / 2 = 240 and rectBottom = 1680, plus topOffset.
        rectTop = (viewHeight - optHeight) / 2 + topOffset;
        rectRight = rectLeft + optWidth;
        rectBottom = rectTop + optHeight;
        activeRect.set(rectLeft, rectTop, rectRight, rectBottom);
    }

    private void getOptimalSize() {
        int width = viewWidth;
        int height = viewHeight;

        // A view narrower than the ratio fills the width: 1080/1920 = 0.5625 ≤ 0.75 gives
        // 1080×1440. A wider one fills the height: a 1200×1200 view gives 900×1200.
        if (width * 1.f / height <= targetRatio) {
            optWidth = width;
            optHeight = (int) (optWidth / targetRatio);
        } else {
            optHeight = height;
            optWidth = (int) (optHeight * targetRatio);
        }
    }

    /**
     * 逻辑：
     * 由于目标的宽高是个固定的比例。根据当前的view的宽高。可以计算出一个匹配当前view的时候，目标宽高的尺寸。
     * 结果有两种情况，
     * 1. 铺满宽，
     * 2. 铺满高。
     * 两种情况都会导致上下或者左右有黑边。也有可能填满，这时候宽或者高颠倒一下比较即可。两方向不会同时有黑边。
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // Top and bottom bands, drawn when the rectangle spans the full width.
        if (viewWidth == optWidth) {
            canvas.drawRect(0, topOffset, viewWidth, rectTop, bgPaint);
            canvas.drawRect(0, rectBottom, viewWidth, viewHeight + topOffset, bgPaint);
        }

        // Left and right bands, drawn when the rectangle spans the full height; if both sizes
        // match exactly, both pairs are drawn with zero thickness.
        if (viewHeight == optHeight) {
            canvas.drawRect(0, topOffset, rectLeft, viewHeight + topOffset, bgPaint);
            canvas.drawRect(rectRight, topOffset, viewWidth, viewHeight + topOffset, bgPaint);
        }

        canvas.restore();
        drawCover(canvas);
        drawEmoji(canvas);
    }

    private void drawEmoji(Canvas canvas) {
        if (null == emoji) return ;

        // For a 1080-wide view, size is 216 and margin 54, so the emoji sits at rectTop + 810,
        // near the lower left of a square whose side is the view width.
        float size = viewWidth / 5f;
        float margin = viewWidth / 20f;
        float top = rectTop + viewWidth - margin - size;
        RectF re = new RectF(margin, top, margin + size, top + size);
        canvas.drawBitmap(emoji, null, re, null);
    }

    private void drawCover(Canvas canvas) {
        if (cover == null) return ;

        if (viewWidth == optWidth) {
            canvas.drawBitmap(cover, null, new RectF(0, rectTop, viewWidth, rectBottom), coverPaint);
        }

        if (viewHeight == optHeight) {
            canvas.drawBitmap(cover, null, new RectF(rectLeft, topOffset, rectRight, topOffset + viewHeight), coverPaint);
        }
    }
    public void setEmoji(Bitmap emoji) {
        this.emoji = emoji;
        postInvalidate();
    }
    public void setCover(Bitmap bitmap) {
        // Does not invalidate, so a new cover appears only on the next draw.
        cover = bitmap;
    }

    public void updateRatio(float ratio) {
        setTargetRatio(ratio);
        invalidate();
    }

    public void setFrameRect(RectF rect) {
        frameRect = rect;
        topOffset = (int) frameRect.top;
        // Replaces the view's own height for fitting; the band is then centred within the frame
        // rather than the whole view.
        viewHeight = (int) frameRect.height();
        updateRatio(targetRatio);
    }

    public int getTopOffset() {
        return topOffset;
    }

    /**
     * Returns the same RectF instance that setTargetRatio updates in place, so holders see later
     * changes.
     */
    public RectF getActiveRectF() { return activeRect; }
}
