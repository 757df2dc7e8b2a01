/*
 * Holds one overlay item as a bitmap, either its own or the one its TextDisplay renders, plus a
 * DisplayElement whose matrix maps that bitmap into view coordinates. A display is placed once:
 * the first time it has both a non-empty display rectangle and a bitmap, place centres the scaled
 * bitmap there. After that, only setMatrix, translate and the TouchHandler change the matrix. Each
 * matrix change is meant to be followed by updateBounds, which recomputes the view-space bounds
 * that getCenter reads and, while the display is focused, puts the control icons on the mapped
 * corners. Hit tests map the touch point back through the inverse matrix, so a rotated item is
 * tested against its true outline.
 */
package com.evdarel.advanceditor.photoedit.timestamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.cydelor.common.ui.editor.TextDisplay;
import com.evdarel.advanceditor.photoedit.font.TextElement;

import java.util.ArrayList;
import java.util.List;

/**
 * One item drawn over the photo (a sticker, a cut-out, a text or a time stamp): a bitmap placed
 * by its element's matrix in view coordinates, with the control icons of its manager on its
 * corners while it is selected.
 */
public class EditorDisplay implements Cloneable {
    protected Context context;
    private Bitmap bitmap;
    private TextDisplay display;
    private Object content;
    private Bitmap mask;
    /**
     * setContent replaces this with a TextElement, which discards any matrix and style set before.
     */
    private DisplayElement element = new DisplayElement();
    private final TouchHandler touchHandler = new TouchHandler(this);
    /**
     * This is often the manager's shared list, so placing its icons moves them for every display
     * that uses it. Only a focused display repositions them.
     */
    private List<ControlIcon> controlIcons = new ArrayList<>();
    private RectF displayRect;
    private RectF originalRect;
    private final RectF bounds = new RectF();
    private View displayView;
    private EditorDisplayManager manager;
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    /**
     * Once this is true, place no longer resets the matrix, so a matrix given by setMatrix or an
     * earlier placement is kept.
     */
    private boolean placed = false;
    private boolean focused = false;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public EditorDisplay(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    public EditorDisplay(Context context) {
        this(context, null);
    }

    public EditorDisplay copy() {
        // The copy shares the bitmap, text display, content, icon list and view by reference; only
        // the matrix values are copied into its own element.
        EditorDisplay copy = new EditorDisplay(context, bitmap);
        copy.display = display;
        copy.content = content;
        copy.controlIcons = controlIcons;
        copy.setMatrix(element.getMatrix());
        // setMatrix has already set placed, so this rectangle does not re-centre the copy; the
        // order of these two calls matters.
        copy.setDisplayRect(displayRect);
        copy.displayView = displayView;
        // A 50px shift right and down keeps the copy from lying exactly over the original.
        copy.getElement().offset(50.0F, 50.0F);
        copy.updateBounds();
        return copy;
    }

    public Bitmap getBitmap() {
        // A text display takes precedence, so a display with both shows the rendered text.
        if (display != null) {
            return display.getBitmap();
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        updateBounds();
    }

    /** The time stamp's text drawn by this display. */
    public void setDisplay(TextDisplay display) {
        this.display = display;
        // Unlike setContent, this keeps the current element, so the matrix survives.
        this.content = display;
    }

    public TextDisplay getDisplay() {
        return display;
    }

    /** What the display shows: a TextDecoration for a text, else its bitmap. */
    public Object getContent() {
        return content != null ? content : bitmap;
    }

    public void setContent(Object content) {
        this.content = content;
        if (content instanceof TextDisplay) {
            this.display = (TextDisplay) content;
            // The new element starts with an identity matrix and style 0; calling this after
            // setMatrix would lose that placement.
            this.element = new TextElement();
        }
    }

    public void setText(String text) {
        if (display != null) {
            display.setText(text);
            updateBounds();
            invalidate();
        }
    }

    public void setMask(Bitmap mask) {
        this.mask = mask;
    }

    public DisplayElement getElement() {
        return element;
    }

    public void setMatrix(Matrix matrix) {
        // The values are copied, so later changes to the caller's matrix do not move the display.
        element.getMatrix().set(matrix);
        placed = true;
        updateBounds();
    }

    public void setStyle(int style) {
        element.setStyle(style);
    }

    public TouchHandler getTouchHandler() {
        return touchHandler;
    }

    public void setTouchState(int state) {
        touchHandler.setTouchState(state);
    }

    public void setDisplayRect(RectF rect) {
        // A copy is kept so later edits to the caller's rectangle do not affect this display;
        // placement is tried at once.
        this.displayRect = rect == null ? null : new RectF(rect);
        place();
    }

    public RectF getDisplayRect() {
        return displayRect;
    }

    public void setOriginalRect(RectF rect) {
        this.originalRect = rect == null ? null : new RectF(rect);
    }

    public void setScale(float scaleX, float scaleY) {
        // place is the only reader of these, so a scale set after the display is placed has no
        // effect.
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setControlIcons(List<ControlIcon> icons) {
        this.controlIcons = icons;
    }

    public void addControlIcon(ControlIcon icon) {
        // This is null only after setControlIcons(null).
        if (controlIcons == null) {
            controlIcons = new ArrayList<>();
        }
        // The icon is appended to whatever list is held; if that is the manager's shared list,
        // every display sharing it gains the icon.
        controlIcons.add(icon);
    }

    public List<ControlIcon> getControlIcons() {
        return controlIcons;
    }

    public void setDisplayView(View view) {
        this.displayView = view;
    }

    public void setManager(EditorDisplayManager manager) {
        this.manager = manager;
    }

    public void translate(float dx, float dy) {
        element.offset(dx, dy);
        updateBounds();
    }

    /** Shows or hides the selection frame and icons of this display. */
    public void setFocus(boolean focused, boolean animate) {
        // Only the flag and a redraw change here; the icons are placed at the next draw or hit
        // test.
        this.focused = focused;
        invalidate();
    }

    public boolean isFocused() {
        return focused;
    }

    public void select() {
        setFocus(true, true);
    }

    /** Places the display at the centre of its rectangle the first time it has one. */
    private void place() {
        Bitmap shown = getBitmap();
        if (placed || displayRect == null || shown == null || displayRect.isEmpty()) {
            return;
        }
        Matrix matrix = element.getMatrix();
        matrix.reset();
        // Scale first, then translate so the scaled bitmap's centre lands on the rectangle's
        // centre. For example, a 200x100 bitmap at scale 0.5 in a rectangle centred at (500, 400)
        // is drawn 100x50 with its top left at (450, 375).
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(displayRect.centerX() - shown.getWidth() * scaleX / 2f,
                displayRect.centerY() - shown.getHeight() * scaleY / 2f);
        placed = true;
        updateBounds();
    }

    public void updateBounds() {
        Bitmap shown = getBitmap();
        if (shown == null) {
            bounds.setEmpty();
            return;
        }
        bounds.set(0, 0, shown.getWidth(), shown.getHeight());
        // mapRect gives the axis-aligned box around the transformed bitmap, so for a rotated item
        // the bounds are larger than the bitmap. Their centre is still the pivot that TouchHandler
        // uses.
        element.getMatrix().mapRect(bounds);
        updateIconPositions();
    }

    /** Puts the control icons (shared by a layer's displays) on the corners of the selected one. */
    public void updateIconPositions() {
        Bitmap shown = getBitmap();
        if (!focused || controlIcons == null || shown == null) {
            return;
        }
        // The bitmap's corners are listed in the order top left, top right, bottom right, bottom
        // left, as x,y pairs.
        float[] corners = {0, 0, shown.getWidth(), 0, shown.getWidth(), shown.getHeight(), 0, shown.getHeight()};
        element.getMatrix().mapPoints(corners);
        float size = 24 * context.getResources().getDisplayMetrics().density;
        for (ControlIcon icon : controlIcons) {
            // Position 4 maps to corner 0 (top left), 5 to 1 (top right), 2 to 2 (bottom right),
            // and any other value to 3 (bottom left). Each icon is a square 24dp on a side,
            // centred on its corner.
            int corner = icon.getPosition() == 4 ? 0 : icon.getPosition() == 5 ? 1 : icon.getPosition() == 2 ? 2 : 3;
            icon.placeAt(corners[corner * 2], corners[corner * 2 + 1], size);
        }
    }

    /** The centre of the display in view coordinates. */
    public float[] getCenter() {
        // This reads the bounds from the last updateBounds, so it is stale if the matrix changed
        // without one.
        return new float[]{bounds.centerX(), bounds.centerY()};
    }

    public boolean contains(float x, float y) {
        Bitmap shown = getBitmap();
        if (shown == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        // If the matrix cannot be inverted, invert leaves the new identity matrix unchanged, and
        // the test then uses raw view coordinates.
        element.getMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Edges are inclusive, so a touch exactly on the bitmap's border counts as a hit.
        return point[0] >= 0 && point[1] >= 0 && point[0] <= shown.getWidth() && point[1] <= shown.getHeight();
    }

    /** The control icon under the point while this display shows its icons, else null. */
    public ControlIcon iconAt(float x, float y) {
        if (!focused || controlIcons == null) {
            return null;
        }
        // Repositioning first makes the hit test use the current matrix even when no draw has
        // happened since it changed.
        updateIconPositions();
        for (ControlIcon icon : controlIcons) {
            if (icon.contains(x, y)) {
                return icon;
            }
        }
        return null;
    }

    public void draw(Canvas canvas, boolean showSelection) {
        // A display added before its manager had a rectangle gets centred here on the first frame
        // after one arrives; once placed, this call returns at once.
        place();
        Bitmap shown = getBitmap();
        if (shown == null || shown.isRecycled()) {
            return;
        }
        canvas.drawBitmap(shown, element.getMatrix(), paint);
        // Icons show only when the manager shows the selection and this display is focused.
        if (showSelection && focused && controlIcons != null) {
            updateIconPositions();
            for (ControlIcon icon : controlIcons) {
                icon.draw(canvas);
            }
        }
    }

    private void invalidate() {
        if (displayView != null) {
            // postInvalidate may be called from any thread; with no view set, nothing is redrawn.
            displayView.postInvalidate();
        }
    }

    public void release() {
        // Only the references are dropped; no bitmap is recycled here.
        bitmap = null;
        display = null;
    }
}
