/*
 * A filter list item that keeps FilterListItemView's behaviour but inflates its own layout
 * resource through the initLayout hook.
 */
package com.seltezo.advanceeditor.cut;

import android.content.Context;
import android.util.AttributeSet;

import com.evdarel.advanceditor.photoedit.filter.FilterListItemView;
import com.seltezo.advanceeditor.R;

public class CutFilterItem extends FilterListItemView {
    public CutFilterItem(Context context) {
        super(context);
    }

    public CutFilterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLayout() {
        inflate(context, R.layout.adedit_cut_filter_item, this);
    }
}
