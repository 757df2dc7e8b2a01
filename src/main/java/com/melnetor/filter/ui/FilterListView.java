/*
 * Horizontal RecyclerView for the filter list, with small helpers that work on whichever adapter
 * is attached. It reads visible positions through its own LinearLayoutManager, and refreshList and
 * scrollToFilter do nothing while no adapter is set. It also holds the store listeners and the
 * new-filter names that callers hand it.
 */
package com.melnetor.filter.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The horizontal list of filters, with the filter store's entry at its end.
 */
public class FilterListView extends RecyclerView {
    public interface StoreListener {
        void onStoreEntryClick();
    }

    /** The camera panel's name for the store entry's listener. */
    public interface OnStoreListener {
        void onStoreClick();
    }

    private final LinearLayoutManager layoutManager;
    StoreListener storeListener;
    OnStoreListener onStoreListener;
    String newFilterList = "";

    public FilterListView(Context context) {
        this(context, null);
    }

    public FilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lays the items out left to right without reversing their order.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }

    /** Names of the filters that are new, marked in the list. */
    public void setNewFilterList(String names) {
        newFilterList = names == null ? "" : names;
    }

    /**
     * This setter and the one below share a name and differ only in listener type, so the compiler
     * picks one from the argument's declared type.
     */
    public void setOnStoreListeren(StoreListener listener) {
        storeListener = listener;
    }

    public void setOnStoreListeren(OnStoreListener listener) {
        onStoreListener = listener;
    }

    public void clearSelection() {
        if (getAdapter() instanceof FilterAdapter) {
            ((FilterAdapter) getAdapter()).setSelectedIndex(-1);
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Returns RecyclerView.NO_POSITION when no item is laid out.
     */
    public int getFirstVisibleItemPosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int getLastVisibleItemPosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    public void refreshList() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void scrollToFilter(int position) {
        // Positions outside the adapter's range, and calls made while no adapter is set, are
        // ignored and do not scroll.
        if (getAdapter() != null && position >= 0 && position < getAdapter().getItemCount()) {
            scrollToPosition(position);
        }
    }
}
