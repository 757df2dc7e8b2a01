/*
 * Keeps up to nine photos in arrays indexed by cell, alongside each cell's rotation and mirror
 * flag, and fits them into the template's cells. Cell rects hold fractions of the view size.
 * drawCells serves both onDraw, which outlines the selected cell, and getCollageBitmap, which
 * draws no outline. A touch records its cell on down and acts on up.
 */
package com.evdarel.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evdarel.template.CollageItem;

import java.util.List;

/**
 * Draws one photo per cell of a collage template, each cropped to fill its cell with its own
 * rotation and mirroring. A tap selects a cell and asks for its popup; dragging a cell onto
 * another swaps them.
 */
public class CollageView extends View {
    public interface Listener {
        void onCellSelected(int cell);

        void onPopupRequested(boolean visible, RectF focusRect);

        void setCollageEdited(boolean edited);

        void onCellSwapped(int a, int b);
    }

    /**
     * Length of every per-cell array; the setImage and insertImage calls that take a cell ignore
     * any cell outside 0..8.
     */
    private static final int MAX_CELLS = 9;
    private final Bitmap[] images = new Bitmap[MAX_CELLS];
    private final int[] rotations = new int[MAX_CELLS];
    private final boolean[] mirrors = new boolean[MAX_CELLS];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Rects in 0..1 fractions of the view; null until a template is applied, and drawing then
     * shows plain white.
     */
    private List<RectF> cells = null;
    private int bounder = 1;
    /**
     * -1 means no cell is selected.
     */
    private int selected = -1;
    /**
     * Cell under the finger at ACTION_DOWN, -1 outside every cell; reset on each ACTION_UP.
     */
    private int touchCell = -1;
    private Listener listener;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCellListener(Listener listener) {
        this.listener = listener;
    }

    public boolean applyTemplate(CollageItem item) {
        if (item == null || item.getCellCount() == 0) {
            return false;
        }
        cells = item.getCells();
        // Old selection may not exist in the new template; photos, rotations and mirror flags stay
        // in their slots.
        selected = -1;
        postInvalidate();
        return true;
    }

    public void setImage(Bitmap[] bitmaps) {
        for (int i = 0; i < MAX_CELLS; i++) {
            // Cycles the array across all nine slots, e.g. three bitmaps fill 0,1,2,0,1,2,0,1,2;
            // the array must not be empty, since its length is the modulus.
            images[i] = bitmaps[i % bitmaps.length];
        }
        postInvalidate();
    }

    public void setImage(Bitmap bitmap, int cell) {
        setImage(bitmap, cell, true);
    }

    public void setImage(Bitmap bitmap, int cell, boolean redraw) {
        if (cell < 0 || cell >= MAX_CELLS) {
            return;
        }
        images[cell] = bitmap;
        if (redraw) {
            postInvalidate();
        }
    }

    /** A new photo for the cell: its rotation and mirroring start over. */
    public void insertImage(Bitmap bitmap, int cell) {
        if (cell < 0 || cell >= MAX_CELLS) {
            return;
        }
        rotations[cell] = 0;
        mirrors[cell] = false;
        setImage(bitmap, cell);
    }

    public int getRotate() {
        return selected < 0 ? 0 : rotations[selected];
    }

    public void rotate(int degrees) {
        if (selected >= 0) {
            // Stores an absolute angle; drawCells treats odd multiples of 90 as swapping the
            // photo's width and height.
            rotations[selected] = degrees;
            invalidate();
        }
    }

    public void mirror() {
        if (selected >= 0) {
            mirrors[selected] = !mirrors[selected];
        }
    }

    /** Border width level 0..3. */
    public void setBounder(int width) {
        bounder = width;
        invalidate();
    }

    public void clearSelection() {
        selected = -1;
        invalidate();
    }

    public void release() {
        for (int i = 0; i < MAX_CELLS; i++) {
            images[i] = null;
        }
    }

    /** The collage as it shows, at the view's size (1080 px wide before layout). */
    public Bitmap getCollageBitmap() {
        int width = getWidth() > 0 ? getWidth() : 1080;
        int height = getHeight() > 0 ? getHeight() : 1080;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawCells(new Canvas(bitmap), width, height, -1);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCells(canvas, getWidth(), getHeight(), selected);
    }

    private RectF cellRect(int cell, int width, int height) {
        RectF f = cells.get(cell);
        // Example: level 2 on a 1080-wide view insets 6 px, turning a cell spanning 0..0.5 into
        // 6..534 px.
        float inset = bounder * 3;
        return new RectF(f.left * width + inset, f.top * height + inset, f.right * width - inset, f.bottom * height - inset);
    }

    private void drawCells(Canvas canvas, int width, int height, int highlight) {
        canvas.drawColor(Color.WHITE);
        if (cells == null) {
            return;
        }
        for (int i = 0; i < cells.size(); i++) {
            RectF rect = cellRect(i, width, height);
            Bitmap image = images[i];
            if (image == null || image.isRecycled()) {
                continue;
            }
            boolean turned = rotations[i] % 180 != 0;
            float w = turned ? image.getHeight() : image.getWidth();
            float h = turned ? image.getWidth() : image.getHeight();
            // The larger ratio makes the photo cover the cell and the clip cuts the overflow: a
            // 1000x500 photo in a 300x300 cell scales by 0.6 to 600x300.
            float scale = Math.max(rect.width() / w, rect.height() / h);
            Matrix matrix = new Matrix();
            // Centring on the origin first makes the scale, the negative x scale for mirroring and
            // the rotation act about the photo's centre before it moves to the cell's centre.
            matrix.postTranslate(-image.getWidth() / 2f, -image.getHeight() / 2f);
            matrix.postScale(mirrors[i] ? -scale : scale, scale);
            matrix.postRotate(rotations[i]);
            matrix.postTranslate(rect.centerX(), rect.centerY());
            // save and restore confine the clip to this cell, so the outline and later cells are
            // not cut by it.
            canvas.save();
            canvas.clipRect(rect);
            canvas.drawBitmap(image, matrix, paint);
            canvas.restore();
            if (i == highlight) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.rgb(255, 140, 0));
                paint.setStrokeWidth(4);
                canvas.drawRect(rect, paint);
                paint.setStyle(Paint.Style.FILL);
            }
        }
    }

    /**
     * First cell whose inset rect holds the point; a touch in a border gap gives -1.
     */
    private int cellAt(float x, float y) {
        if (cells != null) {
            for (int i = 0; i < cells.size(); i++) {
                if (cellRect(i, getWidth(), getHeight()).contains(x, y)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int cell = cellAt(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchCell = cell;
                return true;
            case MotionEvent.ACTION_UP:
                // Down in one cell and up in another swaps them; down and up in the same cell
                // toggles its selection; a release in a gap does nothing.
                if (touchCell >= 0 && cell >= 0 && cell != touchCell) {
                    swap(touchCell, cell);
                } else if (cell >= 0 && cell == touchCell) {
                    select(cell == selected ? -1 : cell);
                }
                touchCell = -1;
                return true;
            default:
                return true;
        }
    }

    private void select(int cell) {
        selected = cell;
        invalidate();
        if (listener != null) {
            listener.onCellSelected(cell);
            // The popup's focus rect is in view pixels; null hides it when the tap deselected.
            listener.onPopupRequested(cell >= 0, cell >= 0 ? cellRect(cell, getWidth(), getHeight()) : null);
        }
    }

    /**
     * Photo, rotation and mirror flag move together so each photo keeps its look in the new cell;
     * the selection is cleared because the indices changed meaning.
     */
    private void swap(int a, int b) {
        Bitmap image = images[a];
        images[a] = images[b];
        images[b] = image;
        int rotation = rotations[a];
        rotations[a] = rotations[b];
        rotations[b] = rotation;
        boolean mirror = mirrors[a];
        mirrors[a] = mirrors[b];
        mirrors[b] = mirror;
        selected = -1;
        invalidate();
        if (listener != null) {
            listener.onCellSwapped(a, b);
            listener.setCollageEdited(true);
        }
    }
}
