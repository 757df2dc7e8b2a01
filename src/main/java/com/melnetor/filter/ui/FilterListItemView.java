/*
 * Text view for one row of the filter list: it shows the filter's name, turns orange when selected
 * and adds " *" after the name of a new filter.
 */
package com.melnetor.filter.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.cydelor.mediabridgelib.bean.Filter;

/** One filter of the list: its name, highlighted when selected, marked when new. */
public class FilterListItemView extends TextView {

    public FilterListItemView(Context context) {
        this(context, null);
    }

    public FilterListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // The padding values are in pixels, so rows look smaller on denser screens.
        setPadding(24, 16, 24, 16);
    }

    public void bind(Filter filter, boolean selected, boolean isNew) {
        setText(isNew ? filter.getName() + " *" : filter.getName());
        setTextColor(selected ? Color.rgb(255, 140, 0) : Color.WHITE);
        // Also sets the view's own selected state, so state-dependent drawables follow the
        // highlight.
        setSelected(selected);
    }
}
