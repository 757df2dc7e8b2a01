package com.evdarel.advanceditor.photoedit.timestamp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A control icon on a corner of the selected display: position 2 is the bottom right, 4 the top
 * left, 5 the top right (any other the bottom left).
 */
public class ControlIcon {
    private final int position;
    private final IconEvent.Type type;
    private final Bitmap bitmap;
    private final RectF bounds = new RectF();

    public ControlIcon(int position, IconEvent.Type type, Bitmap bitmap) {
        this.position = position;
        this.type = type;
        this.bitmap = bitmap;
    }

    public int getPosition() {
        return position;
    }

    public IconEvent.Type getType() {
        return type;
    }

    /** Centres the icon on the point. */
    void placeAt(float x, float y, float size) {
        bounds.set(x - size / 2f, y - size / 2f, x + size / 2f, y + size / 2f);
    }

    boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }

    void draw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, bounds, null);
        }
    }
}
