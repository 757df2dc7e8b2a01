package com.evdarel.advanceditor.photoedit.filter;

import android.app.Activity;

import com.cydelor.mediabridgelib.bean.Filter;

import java.util.List;

/**
 * The filter list of an edit page: it asks its listener for the shop's filters of its group at
 * once. newFilterNames lists the filters to tag as new.
 */
public class FilterEditAdapter extends FilterAdapter {
    protected final String newFilterNames;
    protected final FilterEditListView listView;

    public FilterEditAdapter(Activity context, String newFilterNames, Listener listener, int categoryId, List<Filter> data, FilterEditListView listView) {
        super(context, listener, data);
        this.newFilterNames = newFilterNames;
        this.listView = listView;
        if (listener != null) {
            listener.onLoadShopResources(new FilterGroup(categoryId));
        }
    }
}
