/*
 * Binds each CollageItem to a CollageListItemView and marks the one at selectedIndex. A tap,
 * select and selectByPath all go through select. select ignores out-of-range indices and sends a
 * locked item (lock state 1) to onLockedItemClick without changing the selection. Otherwise it
 * moves the highlight, rebinds the rows and reports onItemClick.
 */
package com.seltezo.selfie.viewmode;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.collage.CollageItem;
import com.melnetor.collage.CollageListItemView;

import java.util.List;

/**
 * The camera's collage list. Selecting a collage (a tap, or select by position or path) tells
 * the listener; a locked one goes to onLockedItemClick and stays unselected.
 */
public class CollageAdapter extends PopupHelper {
    private final Activity activity;
    private final List<CollageItem> items;
    private final CollageListItemView.CollageItemListener listener;
    /**
     * Takes the constructor's value unchecked; an index outside the list highlights no row.
     */
    private int selectedIndex;

    public CollageAdapter(Activity activity, List<CollageItem> items, int selectedIndex,
                          CollageListItemView.CollageItemListener listener) {
        this.activity = activity;
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void select(int index) {
        // Also catches the -1 that getAdapterPosition returns for a row that has been removed.
        if (index < 0 || index >= items.size()) {
            return;
        }
        CollageItem item = items.get(index);
        if (item.getLockState() == 1) {
            listener.onLockedItemClick(item);
            return;
        }
        selectedIndex = index;
        // Rebinds every row, so the old highlight clears and the new one shows.
        notifyDataSetChanged();
        listener.onItemClick(item);
    }

    @Override
    public void selectByPath(String path) {
        for (int i = 0; i < items.size(); i++) {
            // The first item with an equal path is selected; with no match, nothing changes.
            if (items.get(i).getPath().equals(path)) {
                select(i);
                return;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new CollageListItemView(activity)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((CollageListItemView) holder.itemView).bind(items.get(position), position == selectedIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than at bind, so it stays correct after
                // rows move.
                select(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
