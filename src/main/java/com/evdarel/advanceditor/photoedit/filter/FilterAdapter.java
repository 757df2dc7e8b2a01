/*
 * One adapter over two lists: positions below filters.size() are local filters, and the rest index
 * shopItems after subtracting that size. A tap on a filter goes through choose, which moves the
 * selection, rebinds every row and tells the listener. A tap on a shop item asks the listener to
 * download it. Download completion and EventBus events go through the main-thread handler, where
 * addDownloaded moves the entry from shopItems into filters. Whether a shop entry is already
 * present is decided by Filter equality on the resource path.
 */
package com.evdarel.advanceditor.photoedit.filter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.mediabridgelib.bean.Filter;
import com.evdarel.advanceditor.editbase.base.ProgressListener;
import com.evdarel.advanceditor.editbase.base.ResourceInfo;
import com.evdarel.advanceditor.shop.mvp.model.ResourcePaths;
import com.lanrovo.render.engine.filter.FilterLoader;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The filter list: "Origin", the render engine's filters (those in the assets, "filter/") and
 * those downloaded from the shop (category 4); then the shop's filters not yet downloaded, which
 * a tap downloads through the listener.
 */
public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context context;
    protected Listener listener;
    protected final List<Filter> filters = new ArrayList<>();
    private final List<ResourceInfo> shopItems = new ArrayList<>();
    /**
     * Posts download completions and bus events to the main thread, so both lists change and
     * notifications fire there even if the callbacks arrive on another thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * An index into filters only; shop items cannot be selected. When loadFilters builds the list,
     * 0 is "Origin".
     */
    private int selectedPosition = 0;

    public interface Listener {
        void onFilterSelected(int position, Filter filter);

        void onListChanged();

        void onLoadShopResources(FilterGroup group);

        void onDownload(ResourceInfo info, ProgressListener listener);
    }

    public FilterAdapter(Context context, Listener listener, List<Filter> data) {
        this.context = context;
        this.listener = listener;
        // A given list is copied into the adapter's own list; only a null one triggers loading
        // from disk.
        this.filters.addAll(data != null ? data : loadFilters(context));
    }

    private static List<Filter> loadFilters(Context context) {
        List<Filter> list = new ArrayList<>();
        list.add(new Filter(context, "Origin"));
        FilterLoader.loadFilters();
        list.addAll(FilterLoader.getFilters());
        // Each subdirectory of files/shop_res/4 becomes a filter built from its absolute path, and
        // plain files are skipped. listFiles returns null when the folder does not exist, so no
        // downloads are added then.
        File[] downloaded = new File(context.getFilesDir(), "shop_res/4").listFiles();
        if (downloaded != null) {
            for (File folder : downloaded) {
                if (folder.isDirectory()) {
                    list.add(new Filter(context, folder.getAbsolutePath()));
                }
            }
        }
        return list;
    }

    /**
     * 0 means no layout, so onCreateViewHolder builds a bare FilterListItemView; a subclass
     * returns its own layout id instead.
     */
    protected int getItemLayoutId() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getItemLayoutId() != 0 ? LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false)
                : new FilterListItemView(context);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    private static FilterListItemView cellOf(View view) {
        if (view instanceof FilterListItemView) {
            return (FilterListItemView) view;
        }
        // For an inflated layout, the cell must be the first child of the root ViewGroup, or the
        // cast fails.
        return (FilterListItemView) ((ViewGroup) view).getChildAt(0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Example: with 5 filters and 3 shop items, position 6 binds shopItems.get(1).
        if (position < filters.size()) {
            final Filter filter = filters.get(position);
            // Only the row equal to selectedPosition is bound as selected; shop rows below pass
            // false.
            cellOf(holder.itemView).setName(filter.getEnglishName(), position == selectedPosition);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(position);
                }
            });
        } else {
            final ResourceInfo info = shopItems.get(position - filters.size());
            // Shop entries without a title show their event name.
            cellOf(holder.itemView).setName(info.getTitle() != null ? info.getTitle() : info.getEventname(), false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download(info);
                }
            });
        }
    }

    private void choose(int position) {
        selectedPosition = position;
        // Rebinding every row clears the old selected cell and marks the new one.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onFilterSelected(position, filters.get(position));
        }
    }

    /** Downloads a shop filter; once unpacked it joins the list and is chosen. */
    private void download(final ResourceInfo info) {
        if (listener == null) {
            return;
        }
        listener.onDownload(info, new ProgressListener() {
            @Override
            public void onComplete() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The download is added, or found if already present, and then chosen as
                        // in a tap.
                        choose(addDownloaded(info));
                    }
                });
            }
        });
    }

    /** Puts the downloaded filter in the list (once) and gives its position. */
    private int addDownloaded(ResourceInfo info) {
        String path = ResourcePaths.getResourcePath(info);
        Filter filter = new Filter(context, path);
        // indexOf depends on Filter.equals. A path already in the list keeps its position instead
        // of being added twice.
        int index = filters.indexOf(filter);
        if (index == -1) {
            filters.add(filter);
            index = filters.size() - 1;
        }
        // Walks backwards so that remove(i) does not skip the next entry. Every shop entry with
        // the same path is dropped, duplicates included.
        for (int i = shopItems.size() - 1; i >= 0; i--) {
            if (path.equals(ResourcePaths.getResourcePath(shopItems.get(i)))) {
                shopItems.remove(i);
            }
        }
        notifyDataSetChanged();
        return index;
    }

    @Override
    public int getItemCount() {
        return filters.size() + shopItems.size();
    }

    public void selectFilter(String name) {
        for (int i = 0; i < filters.size(); i++) {
            // Case-insensitive; the first match wins. With no match the previous selection stays
            // but all rows still rebind, and the listener is not called.
            if (filters.get(i).getEnglishName().equalsIgnoreCase(name)) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getFilterCount() {
        return filters.size();
    }

    public Filter getFilter(int position) {
        return filters.get(position);
    }

    /** Adds the shop's filters of the category that are not downloaded yet. */
    public void addShopResources(List<ResourceInfo> resources, int category) {
        for (ResourceInfo info : resources) {
            // Compared only against filters, not against entries already in shopItems.
            if (!filters.contains(new Filter(context, ResourcePaths.getResourcePath(info)))) {
                shopItems.add(info);
            }
        }
        notifyDataSetChanged();
        // Called after notifyDataSetChanged, so the listener sees the new item count.
        if (listener != null) {
            listener.onListChanged();
        }
    }

    /** A filter downloaded elsewhere (the shop) joins the list; "use" chooses it. */
    @Subscribe
    public void onShopResourceInfoEventAttached(final ResourceInfo info) {
        // Only category 4 (filters) is handled; null and other categories are ignored.
        if (info == null || info.getCategory() != 4) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                int index = addDownloaded(info);
                // Action 2 also selects the filter and tells the listener; any other action only
                // adds it to the list.
                if (info.getAction() == 2) {
                    choose(index);
                }
            }
        });
    }
}
