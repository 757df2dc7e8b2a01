/*
 * Lays a collage template over the view and draws the photos given through setImages into its
 * cells. onMeasure sizes the view to the template's aspect. draw is shared by onDraw and save, so
 * the screen and the JPEG use the same geometry at different sizes. draw and setImages lock the
 * same monitor, so the photo array cannot change mid-draw. A touch-down dismisses the panel, and a
 * touch-up inside a cell reports that cell's index.
 */
package com.melnetor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.bean.watermark.WatermarkUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the camera's photos in the cells of a collage template, with a white border of one of four
 * levels between them and the watermark in use; a tap on a cell asks for a retake of that cell, and
 * save(path) writes the collage as a JPEG.
 */
public class CollageView extends View {
    /**
     * dismissPanel fires on every touch-down; onCollageClick fires on a touch-up inside a cell.
     */
    public interface OnCollageClickListener {
        void onCollageClick(CollageView view, int position);

        void dismissPanel();
    }

    public interface OnLayoutParamsDoneListener {
        /**
         * The collage's size in the view: its width in pixels and its height to width.
         */
        void onLayoutParamsDone(int index, float scale);
    }

    // Border width of each level, in parts of the collage's width.
    private static final float[] BORDERS = {0f, 0.01f, 0.02f, 0.03f};
    /**
     * Caps the width save uses, keeping the output bitmap's memory bounded.
     */
    private static final int MAX_SAVE_WIDTH = 2048;

    private CollageLayout collage;
    private Bitmap[] images;
    /**
     * Index into BORDERS, so it must be 0 to 3; draw reads BORDERS[borderLevel] unchecked.
     */
    private int borderLevel = 0;
    private Watermark watermark;
    private OnCollageClickListener clickListener;
    private OnLayoutParamsDoneListener layoutListener;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCollageClickListener(OnCollageClickListener listener) {
        clickListener = listener;
    }

    public void setOnLayoutParamsDoneListener(OnLayoutParamsDoneListener listener) {
        layoutListener = listener;
    }

    public void setCollage(CollageLayout collage) {
        this.collage = collage;
        // The view's size follows the template's aspect (onMeasure); the caller may be off the UI
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
        // postInvalidate, unlike invalidate, may be called from any thread.
        postInvalidate();
    }

    public CollageLayout getCollage() {
        return collage;
    }

    /**
     * May be called from any thread; the view keeps its own copy of the array.
     */
    public synchronized void setImages(Bitmap[] bitmaps) {
        // Only the array is copied; the bitmaps are shared, so a caller that recycles one makes
        // draw skip that cell.
        images = bitmaps.clone();
        postInvalidate();
    }

    public synchronized Bitmap[] getImages() {
        return images;
    }

    /**
     * Called once the cells' photos are final; the view draws them again.
     */
    public void showCell(int index) {
        // The index is ignored: every cell is redrawn.
        invalidate();
    }

    public void setBorderLevel(int level) {
        borderLevel = level;
        invalidate();
    }

    public int getBorderLevel() {
        return borderLevel;
    }

    public void applyWatermark(Watermark mark) {
        setWaterMark(mark);
    }

    public void setWaterMark(Watermark mark) {
        watermark = mark;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (layoutListener != null && w > 0) {
            // The width goes in the "index" argument and height over width in "scale", e.g. 1080 x
            // 1440 gives 1080 and 1.333.
            layoutListener.onLayoutParamsDone(w, h / (float) w);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        float aspect = collage == null ? 1f : collage.getAspect();
        // The measure spec modes are ignored. With w=1080, h=1920 and aspect 0.75, 1080/0.75=1440
        // fits, so h becomes 1440; with h=1200 it does not fit, so w becomes 1200*0.75=900. A
        // height of 0 always takes the height from the width.
        if (h == 0 || w / aspect <= h) {
            h = (int) (w / aspect);
        } else {
            w = (int) (h * aspect);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        draw(canvas, getWidth(), getHeight());
    }

    private synchronized void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(Color.WHITE);
        if (collage == null || images == null) {
            return;
        }
        // Level 2 at width 1000 gives 20 px: each cell is inset 10 px per side, so neighbours sit
        // 20 px apart and the outer edge shows 10 px.
        float border = BORDERS[borderLevel] * width;
        // Stops at whichever is shorter, the template's cells or the photos; a missing or recycled
        // photo leaves its cell white.
        for (int i = 0; i < collage.getCellCount() && i < images.length; i++) {
            Bitmap image = images[i];
            if (image == null || image.isRecycled()) {
                continue;
            }
            RectF cell = cellRect(i, width, height);
            cell.inset(border / 2, border / 2);
            // Crops the photo to the cell's shape so it fills the cell without stretching.
            canvas.drawBitmap(image, centerCrop(image, cell.width() / cell.height()), cell, paint);
        }
        if (watermark != null) {
            Drawable mark = ContextCompat.getDrawable(getContext(), watermark.mImageResId);
            if (mark != null) {
                RectF r = WatermarkUtil.getCollageWatermarkPosition(width, height / (float) width, watermark, getResources());
                mark.setBounds((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
                mark.draw(canvas);
            }
        }
    }

    private RectF cellRect(int i, int width, int height) {
        // Cells are in fractions of the collage (0 to 1), scaled here to the given size.
        RectF unit = collage.getCell(i);
        return new RectF(unit.left * width, unit.top * height, unit.right * width, unit.bottom * height);
    }

    /**
     * Keeps the centre of the photo at the given width/height aspect. A 4000x3000 photo at aspect
     * 1 gives (500,0,3500,3000); a 3000x4000 photo gives (0,500,3000,3500).
     */
    private static Rect centerCrop(Bitmap image, float aspect) {
        int w = image.getWidth();
        int h = image.getHeight();
        if (w / (float) h > aspect) {
            int cw = (int) (h * aspect);
            return new Rect((w - cw) / 2, 0, (w + cw) / 2, h);
        }
        int ch = (int) (w / aspect);
        return new Rect(0, (h - ch) / 2, w, (h + ch) / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on the down event makes the view receive the matching up event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (clickListener != null) {
                clickListener.dismissPanel();
            }
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && collage != null && clickListener != null) {
            for (int i = 0; i < collage.getCellCount(); i++) {
                // Hit tests use the cells without the border inset, so a tap on a border still
                // picks a cell, the first one that contains it.
                if (cellRect(i, getWidth(), getHeight()).contains(event.getX(), event.getY())) {
                    clickListener.onCollageClick(this, i);
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Writes the collage at the photos' own size (its widest cell's photo sets the scale, up to
     * 2048 px wide) as a JPEG; false when it cannot be written.
     */
    public boolean save(String path) {
        if (collage == null) {
            return false;
        }
        int width = 0;
        Bitmap[] bitmaps = getImages();
        for (int i = 0; bitmaps != null && i < bitmaps.length && i < collage.getCellCount(); i++) {
            if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                // A photo's width divided by its cell's fractional width gives the collage width
                // at that photo's scale: 1000 px in a cell 0.5 wide gives 2000.
                width = Math.max(width, (int) (bitmaps[i].getWidth() / collage.getCell(i).width()));
            }
        }
        // With no usable photo the width stays 0 and becomes 1, so createBitmap always gets a
        // positive size.
        width = Math.max(1, Math.min(width, MAX_SAVE_WIDTH));
        int height = Math.max(1, (int) (width / collage.getAspect()));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The border scales with this width because draw derives it from the width it is given.
        draw(new Canvas(result), width, height);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return result.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return false;
        } finally {
            // The bitmap is recycled whether or not the write succeeded.
            result.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
