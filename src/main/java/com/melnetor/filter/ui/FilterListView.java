package com.melnetor.filter.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The horizontal list of filters, with the filter store's entry at its end.
 */
public class FilterListView extends RecyclerView {
    public interface StoreListener {
        void onStoreEntryClick();
    }

    private final LinearLayoutManager layoutManager;
    StoreListener storeListener;
    String newFilterList = "";

    public FilterListView(Context context) {
        super(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }

    /** Names of the filters that are new, marked in the list. */
    public void setNewFilterList(String names) {
        newFilterList = names == null ? "" : names;
    }

    public void setOnStoreListeren(StoreListener listener) {
        storeListener = listener;
    }

    public void clearSelection() {
        if (getAdapter() instanceof FilterAdapter) {
            ((FilterAdapter) getAdapter()).setSelectedIndex(-1);
            getAdapter().notifyDataSetChanged();
        }
    }

    public int getFirstVisibleItemPosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int getLastVisibleItemPosition() {
        return layoutManager.findLastVisibleItemPosition();
    }
}
