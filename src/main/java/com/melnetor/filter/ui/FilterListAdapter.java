/*
 * Shows the filter-loader's filters in a RecyclerView and keeps track of which one is selected.
 * reloadFilters rebuilds the list from the loader's regular filters followed by its extra filters,
 * and each adapter position is an index into that combined list. A tap selects the tapped
 * position, redraws the list and passes the index and filter to the Callback. The shop-change
 * handler reloads the list and asks the callback to refresh, and new-filter names only change how
 * items are labelled.
 */
package com.melnetor.filter.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.render.engine.filter.FilterLoader;
import com.melnetor.base.DownloadCallback;
import com.melnetor.base.ProductInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The camera's and pre-editor's filter list: the loader's filters, then the extra ones. A tap
 * selects a filter and hands it to the callback.
 */
public class FilterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Hooks the adapter calls back into; only onFilterSelected and onRefresh are called from this
     * class.
     */
    public interface Callback {
        void onFilterSelected(int index, Filter filter);

        void onRefresh();

        void onLoadShopFilters(FilterGuideDialog dialog);

        void onDownload(ProductInfo productInfo, DownloadCallback callback);
    }

    private final Activity activity;
    private final Callback callback;
    /**
     * Regular filters first, then the extra ones, so position, index and selectedIndex all count
     * through this one list.
     */
    private final List<Filter> filters = new ArrayList<Filter>();
    private final List<ProductInfo> shopFilters = new ArrayList<ProductInfo>();
    private String newNames;
    /**
     * -1 means nothing is selected.
     */
    private int selectedIndex = -1;
    private final Random random = new Random();

    public FilterListAdapter(Activity activity, String newNames, Callback callback, int mode, FilterListView listView) {
        this.activity = activity;
        // Null is stored as "" so the contains check in onBindViewHolder never meets a null
        // string.
        this.newNames = newNames == null ? "" : newNames;
        this.callback = callback;
        reloadFilters();
    }

    public void reloadFilters() {
        // Clearing first keeps a reload from adding the filters twice.
        filters.clear();
        filters.addAll(FilterLoader.getFilterList());
        filters.addAll(FilterLoader.getExtraFilterList());
        notifyDataSetChanged();
    }

    /** A shop resource changed (bought, downloaded): the list is read again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShopResourceChanged(ProductInfo event) {
        reloadFilters();
        callback.onRefresh();
    }

    public void addShopFilters(List<ProductInfo> products, int category) {
        // Replaces the previous shop list instead of adding to it.
        shopFilters.clear();
        shopFilters.addAll(products);
        notifyDataSetChanged();
    }

    public void setNewFilterNames(String names) {
        newNames = names == null ? "" : names;
        notifyDataSetChanged();
    }

    public int getFilterCount() {
        return filters.size();
    }

    public int getCount() {
        return filters.size();
    }

    public Filter getFilter(int index) {
        return index >= 0 && index < filters.size() ? filters.get(index) : null;
    }

    public Filter getItem(int index) {
        return getFilter(index);
    }

    /** A filter index other than the selected one (0 when there is one filter or none). */
    public int getRandomIndex() {
        if (filters.size() < 2) {
            return 0;
        }
        // Drawing from size - 1 values and shifting values at or above the selection up by one
        // skips the selected index; with 5 filters and selectedIndex 2, nextInt(4) gives 0 to 3,
        // so the result is 0, 1, 3 or 4.
        int index = random.nextInt(filters.size() - 1);
        return index >= selectedIndex ? index + 1 : index;
    }

    /**
     * List positions and filter indices are the same here, so the index comes back unchanged.
     */
    public int getDisplayIndex(int filterIndex) {
        return filterIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelected(int index) {
        // setSelectedIndex only stores the index, and the notify call is what redraws the old and
        // new highlight.
        setSelectedIndex(index);
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new FilterListItemView(activity)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Filter filter = filters.get(position);
        ((FilterListItemView) holder.itemView).bind(filter, position == selectedIndex,
                newNames.contains(filter.getName()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is read at tap time, because the bound position
                // can be out of date after the list changes; NO_POSITION means the item is no
                // longer in the adapter.
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                // The selection is stored and redrawn before the callback runs, so the callback
                // already sees the new selectedIndex.
                setSelected(index);
                callback.onFilterSelected(index, filters.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }
}
