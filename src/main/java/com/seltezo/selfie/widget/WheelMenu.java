/*
 * A two-item horizontal mode switcher built in code: the constructor creates the VIDEO and PHOTO
 * TextViews and gives each a click handler. A click first marks its own position through
 * setSelectedItem and then calls the listener. The selected index and the light flag are shared
 * state that refresh turns into text colours, so both setters repaint at once.
 */
package com.seltezo.selfie.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The camera's mode wheel: item 0 is video, item 1 photo. A tap on an item selects it and tells
 * the listener; setSelectedItem only marks it.
 */
public class WheelMenu extends LinearLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private final TextView[] items = new TextView[2];
    private OnItemSelectedListener listener;
    /**
     * -1 means nothing is selected: until setSelectedItem runs, every item gets the unselected
     * colour.
     */
    private int selected = -1;
    private boolean light;

    public WheelMenu(Context context) {
        this(context, null);
    }

    public WheelMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        String[] names = {"VIDEO", "PHOTO"};
        for (int i = 0; i < items.length; i++) {
            // A final copy of the loop index, so each click handler keeps its own position.
            final int position = i;
            items[i] = new TextView(context);
            items[i].setText(names[i]);
            items[i].setPadding(24, 8, 24, 8);
            items[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the item comes before the callback, so a listener that reads
                    // getSelectedItem already sees the tapped position.
                    setSelectedItem(position);
                    if (listener != null) {
                        listener.onItemSelected(position);
                    }
                }
            });
            addView(items[i]);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * There is no range check: a value outside 0..1 is stored and returned by getSelectedItem, but
     * it leaves both items in the unselected colour.
     */
    public void setSelectedItem(int position) {
        selected = position;
        refresh();
    }

    public int getSelectedItem() {
        return selected;
    }

    public void setLightStyle(boolean light) {
        this.light = light;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < items.length; i++) {
            // The selected item is orange in either style. The others are white over a light-style
            // background and dark grey otherwise.
            items[i].setTextColor(i == selected ? Color.rgb(255, 140, 0) : (light ? Color.WHITE : Color.DKGRAY));
        }
    }
}
