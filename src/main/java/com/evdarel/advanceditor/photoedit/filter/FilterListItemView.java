/*
 * Both constructors call initLayout, which here adds a bare TextView with id filter_item_name. A
 * subclass overrides it to inflate its own cell, which must contain that id or setName fails.
 */
package com.evdarel.advanceditor.photoedit.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnetor.selfie.R;

/**
 * A cell of the filter list; its subclass inflates the cell's layout, which holds the filter's
 * name (filter_item_name).
 */
public class FilterListItemView extends FrameLayout {
    protected Context context;

    public FilterListItemView(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public FilterListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    /**
     * Runs from the constructor, before a subclass's fields are initialised.
     */
    protected void initLayout() {
        TextView name = new TextView(context);
        name.setId(R.id.filter_item_name);
        addView(name);
    }

    public void setName(String name, boolean selected) {
        // Looked up on every bind, so it works whatever layout initLayout built.
        TextView view = (TextView) findViewById(R.id.filter_item_name);
        view.setText(name);
        // ViewGroup passes the selected state on to its children, so state-based drawables inside
        // the cell follow the chosen filter.
        setSelected(selected);
    }
}
