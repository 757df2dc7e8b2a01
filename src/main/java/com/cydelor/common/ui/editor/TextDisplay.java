/*
 * Renders one line of text into a cached ARGB bitmap using a single Paint. Each setter that
 * changes how the text looks drops the cache, and getBitmap builds a new bitmap, sized to the
 * measured text, on its next call. The CtrlTransBean is only held for the caller.
 */
package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.cydelor.common.ui.bean.CtrlTransBean;

/**
 * A text drawn as a bitmap in its colour, size, typeface and alpha; the bitmap is drawn again
 * after each change.
 */
public class TextDisplay {
    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private Bitmap bitmap;
    private CtrlTransBean ctrlTransBean;

    public TextDisplay(Context context, String text) {
        this.context = context;
        // Null text becomes empty, so measuring and drawing never get null.
        this.text = text == null ? "" : text;
        paint.setColor(Color.BLACK);
        // The default size is 24 dp in pixels, and CtrlTransBean.createDisplay may replace it.
        paint.setTextSize(24 * context.getResources().getDisplayMetrics().density);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        bitmap = null;
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
        bitmap = null;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        bitmap = null;
    }

    public int getTextColor() {
        return paint.getColor();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        bitmap = null;
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    public void setAlpha(int alpha) {
        // This changes only the colour's alpha; a later setTextColor replaces it with the new
        // colour's own alpha.
        paint.setAlpha(alpha);
        bitmap = null;
    }

    public void setCtrlTransBean(CtrlTransBean bean) {
        // Setting the bean does not drop the bitmap, because the bean plays no part in drawing.
        this.ctrlTransBean = bean;
    }

    public CtrlTransBean getCtrlTransBean() {
        return ctrlTransBean;
    }

    public Bitmap getBitmap() {
        if (bitmap == null) {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // The bitmap is kept at least 1x1 because createBitmap rejects zero sizes, which empty
            // text would give.
            int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
            int height = Math.max(1, (int) Math.ceil(metrics.bottom - metrics.top));
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Drawing at -top puts the top of the text at the bitmap's top edge. With top -22.3
            // and bottom 5.8, the height is 29 and the baseline sits at 22.3.
            new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);
        }
        return bitmap;
    }
}
