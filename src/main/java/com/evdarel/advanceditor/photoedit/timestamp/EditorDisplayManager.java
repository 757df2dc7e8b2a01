/*
 * Keeps an ordered list of at most 10 EditorDisplay items and draws them first to last, so later
 * ones lie on top. It tracks one selected index in current, with -1 meaning none. onTouch turns a
 * gesture into a selection, a move through the display's TouchHandler, or a control icon action,
 * and reports each outcome to the DisplayOperation.Listener. Control icons are loaded once through
 * the addControlIcons hook, when the view is set or when the first item is added, and that one
 * list is handed to each display that has none of its own. A display keeps the view it was given
 * in addItem, while a rectangle set later reaches only the displays that still have none.
 */
package com.evdarel.advanceditor.photoedit.timestamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evdarel.advanceditor.photoedit.overlay.display.DisplayOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of displays over the photo: it draws them in order, and a touch selects the top one
 * under the finger, moves it, or works its control icons (copy, delete, rotate and scale).
 */
public class EditorDisplayManager {
    protected Context context;
    /**
     * This one list is shared by reference with the displays; subclasses fill it through
     * addControlIcons.
     */
    protected List<ControlIcon> controlIcons = new ArrayList<>();
    protected View displayView;
    protected RectF displayRect;
    protected RectF viewRect;
    protected List<EditorDisplay> displays = new ArrayList<>();
    protected DisplayOperation.Listener listener;
    private boolean iconsLoaded = false;
    private boolean selectionVisible = true;
    /**
     * This is an index into displays, or -1 when nothing is selected; removals reset it to -1
     * because indices shift.
     */
    private int current = -1;
    /**
     * While true, the current gesture is not reported as a tap when the finger lifts.
     */
    private boolean moved = false;
    private boolean tracking = false;
    private float downX;
    private float downY;
    private float threshold;
    private float velocity;

    public EditorDisplayManager(Context context) {
        this.context = context;
    }

    protected void addControlIcons() {
    }

    protected void addControlIcon(ControlIcon icon) {
        controlIcons.add(icon);
    }

    private void loadControlIcons() {
        if (!iconsLoaded) {
            // The flag is set before the hook runs, so the icons are added at most once even
            // though both setDisplayView and addItem lead here.
            iconsLoaded = true;
            addControlIcons();
        }
    }

    protected int getDisplayCount() {
        return displays.size();
    }

    public int getCount() {
        return displays.size();
    }

    public void setDisplayView(View view) {
        this.displayView = view;
        loadControlIcons();
    }

    public void setDisplayRect(RectF rect) {
        // The rectangle is copied, and only displays without a rectangle receive it; those that
        // already have one keep it.
        this.displayRect = rect == null ? null : new RectF(rect);
        for (EditorDisplay display : displays) {
            if (display.getDisplayRect() == null) {
                display.setDisplayRect(displayRect);
            }
        }
    }

    public void setViewRect(RectF rect) {
        this.viewRect = rect == null ? null : new RectF(rect);
    }

    public void updateLayout() {
        for (EditorDisplay display : displays) {
            display.updateBounds();
        }
    }

    public EditorDisplay getCurrentItem() {
        return current >= 0 && current < displays.size() ? displays.get(current) : null;
    }

    public EditorDisplay getCurrent() {
        return getCurrentItem();
    }

    public void draw(Canvas canvas) {
        // Iterating over a snapshot lets the list change while drawing without a
        // ConcurrentModificationException.
        for (EditorDisplay display : new ArrayList<>(displays)) {
            display.draw(canvas, selectionVisible);
        }
    }

    public void setSelectionVisible(boolean visible, boolean animate) {
        selectionVisible = visible;
        EditorDisplay display = getCurrentItem();
        if (display != null) {
            // Only the selected display's focus changes; selectionVisible also decides whether
            // onTouch tests the icons.
            display.setFocus(visible, animate);
        }
    }

    public void updateParams(float threshold, float velocity) {
        this.threshold = threshold;
        this.velocity = velocity;
    }

    public void setListener(DisplayOperation.Listener listener) {
        this.listener = listener;
    }

    public int indexOf(EditorDisplay display) {
        return displays.indexOf(display);
    }

    public void select(int index) {
        for (int i = 0; i < displays.size(); i++) {
            displays.get(i).setFocus(i == index, false);
        }
        // An out-of-range index unfocuses every display and leaves nothing selected; the selection
        // is shown again either way.
        current = index >= 0 && index < displays.size() ? index : -1;
        selectionVisible = true;
    }

    public void remove(int index) {
        if (index >= 0 && index < displays.size()) {
            displays.remove(index);
            // The selection is cleared even when a different item was removed, since the later
            // indices shift.
            current = -1;
        }
    }

    public void clearAll() {
        displays.clear();
        current = -1;
    }

    public void reset() {
        clearAll();
    }

    public void release() {
        clearAll();
    }

    public boolean addImage(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        return addItem(new EditorDisplay(context, bitmap), 1.0F);
    }

    /** Adds the display at the given scale and selects it; false at 10 displays. */
    public boolean addItem(EditorDisplay display, float scale) {
        // The limit is 10 items: with 10 in the list, the call returns false and the display is
        // not added.
        if (display == null || displays.size() >= 10) {
            return false;
        }
        loadControlIcons();
        // A display that arrives with its own icons keeps them; otherwise it gets the shared list.
        if (display.getControlIcons() == null || display.getControlIcons().isEmpty()) {
            display.setControlIcons(controlIcons);
        }
        display.setDisplayView(displayView);
        display.setManager(this);
        // The scale matters only for the first placement, which may happen on the next line or at
        // the first draw.
        display.setScale(scale, scale);
        display.setDisplayRect(displayRect);
        displays.add(display);
        // Each new display becomes the selected one, and all others lose focus.
        select(displays.size() - 1);
        return true;
    }

    /**
     * Only the thumbnail is used here; the other arguments are ignored, and addImage's result is
     * dropped.
     */
    public void addStamp(int frameWidth, Bitmap thumbnail, String filterPath, int resourceId, float maxOpacity) {
        addImage(thumbnail);
    }

    /**
     * Runs the copy icon: the generic copy is appended, then duplicateItem may put the copy of a
     * layer's own kind in its place.
     */
    protected void copyItem(int index) {
        // With 10 items the copy icon does nothing. The copy is appended directly rather than
        // through addItem, so it is not selected and has no manager set.
        EditorDisplay copy = displays.size() >= 10 ? null : displays.get(index).copy();
        if (copy == null) {
            return;
        }
        displays.add(copy);
        // index is the original's position, and the copy now sits last.
        duplicateItem(index);
    }

    public void duplicateItem(int index) {
    }

    /** Runs the delete icon: the page hears of it first and may remove it itself. */
    protected void deleteItem(EditorDisplay display) {
        // The index is taken before removal, so the listener receives the position the item had,
        // or -1 if it is not in the list.
        int index = displays.indexOf(display);
        if (listener != null) {
            listener.onDisplayRemoved(index);
        }
        // If the listener has already removed the display, remove(Object) finds nothing and
        // changes nothing.
        displays.remove(display);
        current = -1;
    }

    /** Takes a gesture that starts on a display or its icons, to its end; false for others. */
    public boolean onTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        EditorDisplay display = getCurrentItem();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                // An icon gesture starts as moved, so lifting the finger after an icon tap never
                // reports a click.
                moved = true;
                // Icons are tested only on the selected display, and only while the selection is
                // shown.
                ControlIcon icon = display == null || !selectionVisible ? null : display.iconAt(x, y);
                if (icon != null) {
                    if (icon.getType() == IconEvent.Type.DELETE) {
                        deleteItem(display);
                    } else if (icon.getType() == IconEvent.Type.COPY) {
                        // The listener is told about the original's index, since the selection
                        // does not move to the copy.
                        copyItem(current);
                        if (listener != null) {
                            listener.onDisplayChanged(current);
                        }
                    } else {
                        // Any icon type other than delete or copy starts a rotate-and-scale
                        // gesture from the touch point.
                        display.getTouchHandler().start(TouchHandler.STATE_ROTATE, x, y);
                    }
                    return true;
                }
                // The search runs from the top of the drawing order down. For example, with items
                // 0 and 1 overlapping, a touch in the overlap selects 1.
                for (int i = displays.size() - 1; i >= 0; i--) {
                    if (displays.get(i).contains(x, y)) {
                        select(i);
                        if (listener != null) {
                            listener.onDisplaySelected(i);
                        }
                        displays.get(i).getTouchHandler().start(TouchHandler.STATE_MOVE, x, y);
                        // Clearing moved lets a lift that never passes the touch slop count as a
                        // click on this display.
                        moved = false;
                        downX = x;
                        downY = y;
                        return true;
                    }
                }
                // The touch missed every display: the selection is cleared, and the listener is
                // told only if something was selected. Returning false leaves the event to the
                // view.
                tracking = false;
                if (display != null) {
                    display.setFocus(false, false);
                    current = -1;
                    if (listener != null) {
                        listener.onCleared();
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return false;
                }
                if (display != null && display.getTouchHandler().getTouchState() != TouchHandler.STATE_NONE) {
                    // The slop is measured from the down point and stays exceeded once passed. For
                    // example, with a 16px slop, moving from (100,100) to (110,110) is about
                    // 14.1px and still counts as a tap.
                    if (Math.hypot(x - downX, y - downY) > ViewConfiguration.get(context).getScaledTouchSlop()) {
                        moved = true;
                    }
                    // display is the current selection at the time of this event, so after a
                    // delete it is null and the move is ignored.
                    display.getTouchHandler().move(x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) {
                    return false;
                }
                tracking = false;
                // end resets the state, so later moves do nothing until a new down starts a
                // gesture.
                if (display != null && display.getTouchHandler().getTouchState() != TouchHandler.STATE_NONE) {
                    display.getTouchHandler().end();
                    if (!moved && listener != null) {
                        listener.onDisplayClicked(display);
                    }
                }
                return true;
            default:
                // Other actions, such as a second pointer going down, are consumed only while a
                // gesture is being tracked.
                return tracking;
        }
    }
}
