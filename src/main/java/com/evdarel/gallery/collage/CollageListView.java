/*
 * A horizontal RecyclerView of collage templates that holds the list and the selected index
 * itself. setItems replaces the list and can fire the listener for the preselected entry. Each tap
 * moves the selection, rebinds every row to move the highlight, and passes the tapped template,
 * its view and its position to the listener. The inner adapter reads the outer items and selected
 * fields directly, so both change only through these methods.
 */
package com.evdarel.gallery.collage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarel.collage.CollageListItemView;
import com.evdarel.template.CollageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal list of templates; a tap hands the template to the listener.
 */
public class CollageListView extends RecyclerView {
    private final List<CollageItem> items = new ArrayList<>();
    private CollageListItemView.Listener listener;
    /**
     * -1 means no row is highlighted. Any other index that no position equals also leaves every
     * row plain.
     */
    private int selected = -1;

    public CollageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new ItemAdapter());
    }

    public void setListener(CollageListItemView.Listener listener) {
        this.listener = listener;
    }

    /**
     * Shows the templates with one selected; with apply, the selected one is handed to the
     * listener as if tapped.
     */
    public void setItems(List<CollageItem> list, int selected, boolean apply) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        this.selected = selected;
        getAdapter().notifyDataSetChanged();
        // With apply, the listener gets a null view because the row may not be bound yet. An index
        // outside 0..size-1 skips the call, e.g. selected 3 with 3 items.
        if (apply && listener != null && selected >= 0 && selected < items.size()) {
            listener.onCollageItemClick(items.get(selected), null, selected);
        }
    }

    public void release() {
        items.clear();
    }

    private class ItemAdapter extends Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CollageListItemView view = new CollageListItemView(parent.getContext());
            // Each cell is a fixed 64 dp square, converted to pixels by dp().
            view.setLayoutParams(new LayoutParams(dp(64), dp(64)));
            return new ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final CollageListItemView view = (CollageListItemView) holder.itemView;
            final CollageItem item = items.get(position);
            view.setTitle(item.getName());
            view.setBackgroundColor(position == selected ? Color.rgb(255, 204, 128) : Color.rgb(238, 238, 238));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not captured at bind time. A row that has
                    // moved reports its current index, and one being removed gives NO_POSITION and
                    // is ignored.
                    int pos = holder.getAdapterPosition();
                    if (pos == NO_POSITION) {
                        return;
                    }
                    selected = pos;
                    // The whole list is rebound so the old row loses its highlight colour and the
                    // new one gains it.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onCollageItemClick(items.get(pos), view, pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private int dp(int value) {
        // The cast truncates: at density 1.33, 64 dp is 85.12 and becomes 85 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
