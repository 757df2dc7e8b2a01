/*
 * Lists every filter from FilterLoader, then the shop packs appended by addItems, then a single
 * "+" store entry at the end. Bind and click split the position into those three ranges with the
 * same bounds. A tap on a filter selects and highlights it and reports it; a tap on a pack
 * requests its purchase; a tap on the last entry goes to the list view's store listener.
 */
package com.melnetor.filter.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.render.engine.filter.FilterLoader;
import com.melnetor.base.ProductInfo;
import com.melnetor.base.PurchaseListener;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters of FilterLoader, then the shop's filter packs added through addItems, then the
 * store entry. A tap on a filter hands it to the listener, on a pack asks to buy it.
 */
public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Of these, only onFilterClick and onPurchaseRequested are called from this adapter.
     */
    public interface Listener {
        void onFilterClick(int position, Filter filter);

        void onFilterListReset();

        void onStoreRequested(FilterItem item);

        void onPurchaseRequested(ProductInfo info, PurchaseListener listener);

        void onAdClosed();
    }

    private final Activity activity;
    private final Listener listener;
    /**
     * Its store listeners are read at click time, so they may be set after the adapter is made.
     */
    private final FilterListView listView;
    private final List<Filter> filters;
    private final List<FilterItem> shopItems = new ArrayList<>();
    /**
     * -1 means no filter row is highlighted.
     */
    private int selectedIndex = -1;

    public FilterAdapter(Activity activity, String newFilterNames, Listener listener, int mode, FilterListView listView) {
        this.activity = activity;
        this.listener = listener;
        this.listView = listView;
        this.filters = FilterLoader.getFilters();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Each call appends, so products passed twice show twice; category is not used.
     */
    public void addItems(List<ProductInfo> products, int category) {
        for (ProductInfo info : products) {
            shopItems.add(new FilterItem(info));
        }
        notifyDataSetChanged();
    }

    /** A filter pack bought or downloaded in the shop shows its change here. */
    @Subscribe
    public void onShopResourceChanged(ProductInfo event) {
        if (event != null && event.getCategory() == 4) {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 72 dp in pixels, e.g. 216 px at density 3.
        int size = (int) (72 * parent.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        // With 10 filters and 3 packs, positions 0 to 9 are filters, 10 to 12 packs and 13 the
        // store entry.
        if (position < filters.size()) {
            Filter filter = filters.get(position);
            view.setText(filter.getName());
            view.setBackgroundColor(position == selectedIndex ? Color.rgb(255, 204, 128) : Color.WHITE);
        } else if (position < filters.size() + shopItems.size()) {
            view.setText(shopItems.get(position - filters.size()).info.getName());
            view.setBackgroundColor(Color.rgb(224, 224, 224));
        } else {
            view.setText("+");
            view.setBackgroundColor(Color.rgb(200, 230, 201));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, since the bound position can be stale after a
                // change; NO_POSITION means the row is being updated or removed.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                if (pos < filters.size()) {
                    selectedIndex = pos;
                    // Redraws every row so the old highlight clears before the listener hears of
                    // the choice.
                    notifyDataSetChanged();
                    listener.onFilterClick(pos, filters.get(pos));
                } else if (pos < filters.size() + shopItems.size()) {
                    // The purchase goes out without a PurchaseListener.
                    listener.onPurchaseRequested(shopItems.get(pos - filters.size()).info, null);
                } else if (listView.storeListener != null) {
                    listView.storeListener.onStoreEntryClick();
                } else if (listView.onStoreListener != null) {
                    listView.onStoreListener.onStoreClick();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra row is the store entry, present even when both lists are empty.
        return filters.size() + shopItems.size() + 1;
    }
}
