/*
 * Binds a list of StampCategory sets to plain TextViews built in code, one per set, and hands a
 * tap's view, position and set to the OnItemClickListener. The adapter keeps its own list, filled
 * from the caller's, so it shows only what setCategories or addCategories put there. Colour shows
 * state: the selected position is darkest, and a remote set that neither the downloaded map nor
 * its own flag marks as downloaded is drawn with a lower alpha. addCategories does not call a
 * notify method, so after it the caller has to refresh the list for the change to show.
 */
package com.evdarel.advanceditor.photoedit.stamp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarel.advanceditor.editbase.base.OnItemClickListener;
import com.evdarel.advanceditor.stampdata.StampCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The strip of sticker sets; a tap hands the set to the listener. Sets of the shop not yet
 * downloaded are shown dimmed.
 */
public class StampCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<StampCategory> categories = new ArrayList<>();
    /**
     * Keyed by set id; addCategories replaces the whole map rather than merging into it.
     */
    private Map<Integer, Boolean> downloaded = new HashMap<>();
    private OnItemClickListener listener;
    /**
     * -1 means no set is highlighted, since no bound position ever equals it.
     */
    private int selectedPosition = -1;

    public StampCategoryAdapter(Context context, List<StampCategory> categories) {
        this.context = context;
        this.categories.addAll(categories);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // A full rebind is needed so the previously selected cell also loses its highlight colour.
        notifyDataSetChanged();
    }

    public StampCategory getCategory(int position) {
        // Returns null for an out-of-range position rather than throwing.
        return position >= 0 && position < categories.size() ? categories.get(position) : null;
    }

    public int indexOfName(String name) {
        for (int i = 0; i < categories.size(); i++) {
            // The match ignores case, and with duplicate names the first set in list order wins.
            if (categories.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The set whose folder is the path, -1 if none. */
    public int indexOfResource(String path) {
        for (int i = 0; i < categories.size(); i++) {
            // The folder path has to match exactly, case included.
            if (categories.get(i).mRoot.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    public void setCategories(List<StampCategory> categories, int selectedPosition) {
        this.categories.clear();
        this.categories.addAll(categories);
        // The position is not checked against the new list; a value out of range simply leaves no
        // cell highlighted.
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /** Puts the shop's sets first (none to add when null) and keeps which are downloaded. */
    public void addCategories(List<StampCategory> added, Map<Integer, Boolean> downloaded) {
        if (added != null) {
            // Inserting at the front shifts every existing set by added.size(), and
            // selectedPosition is not shifted with it. For example, adding 3 sets while position 2
            // is selected leaves the highlight on what was position -1, now a shop set.
            this.categories.addAll(0, added);
        }
        if (downloaded != null) {
            // A null map keeps the previous one, so downloaded flags already known survive.
            this.downloaded = downloaded;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // Converts 8dp to pixels; for example, a density of 2.0 gives 16px of padding on each
        // side.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass stands in for a
        // holder type.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final StampCategory category = categories.get(position);
        TextView view = (TextView) holder.itemView;
        view.setText(category.getName());
        Boolean isDownloaded = downloaded.get(category.getId());
        // A set that is not remote is never dimmed; a missing map entry counts as not downloaded.
        boolean dimmed = category.isRemote() && (isDownloaded == null || !isDownloaded) && !category.isDownloaded();
        // Selection wins over dimming: a selected set is drawn in the dark colour even when it is
        // not downloaded.
        view.setTextColor(position == selectedPosition ? Color.parseColor("#FF4D4D4D") : dimmed ? Color.parseColor("#804D4D4D") : Color.DKGRAY);
        view.setSelected(position == selectedPosition);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is the value captured when the cell was bound, not the holder's
                    // current adapter position.
                    listener.onItemClick(v, position, category);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
