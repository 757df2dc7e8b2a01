/*
 * Shows one collage as a centred row of text: bind sets the name, adds " (locked)" for a locked
 * item, and colours the selected one orange.
 */
package com.melnetor.collage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** One collage of the camera's collage list: its name, marked when selected or locked. */
public class CollageListItemView extends TextView {

    public interface CollageItemListener {
        void onItemClick(CollageItem item);

        void onLockedItemClick(CollageItem item);
    }

    public CollageListItemView(Context context) {
        this(context, null);
    }

    public CollageListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // setPadding takes raw pixels, so this spacing does not scale with screen density.
        setPadding(24, 16, 24, 16);
    }

    public void bind(CollageItem item, boolean selected) {
        // Only a lock state of exactly 1 gets the suffix; every other value shows the plain name.
        setText(item.getLockState() == 1 ? item.name + " (locked)" : item.name);
        setTextColor(selected ? Color.rgb(255, 140, 0) : Color.WHITE);
        // Marks the view selected so selector backgrounds follow the same state.
        setSelected(selected);
    }
}
