/*
 * A filter edit list that keeps FilterEditListView's behaviour but inflates its own layout
 * resource through the initLayout hook.
 */
package com.seltezo.advanceeditor.cut;

import android.content.Context;
import android.util.AttributeSet;

import com.evdarel.advanceditor.photoedit.filter.FilterEditListView;
import com.seltezo.advanceeditor.R;

public class CutFilterList extends FilterEditListView {
    public CutFilterList(Context context) {
        super(context);
    }

    public CutFilterList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLayout() {
        inflate(context, R.layout.adedit_cut_filter_edit_list, this);
    }
}
