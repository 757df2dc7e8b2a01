/*
 * A filter-editing adapter that keeps all of FilterEditAdapter's behaviour and swaps in its own
 * item layout resource. The constructor passes every argument straight to the parent.
 */
package com.seltezo.advanceeditor.cut;

import android.app.Activity;

import com.evdarel.advanceditor.photoedit.filter.FilterEditAdapter;
import com.evdarel.advanceditor.photoedit.filter.FilterEditListView;
import com.seltezo.advanceeditor.R;
import com.cydelor.mediabridgelib.bean.Filter;

import java.util.List;

public class CutFilterAdapter extends FilterEditAdapter {


    public CutFilterAdapter(Activity context, String filterPath, Listener mOnFilterEdit, int categoryId, List<Filter> data, FilterEditListView v) {
        super(context, filterPath, mOnFilterEdit, categoryId, data, v);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.adedit_cut_filter_edit_item;
    }
}
