/*
 * Keeps its own copy of the template list, the selected position (-1 for none) and the set of
 * positions being downloaded. onBindViewHolder turns this state into each item's thumbnail, name,
 * marks and frame. Callers change the state through setData, setSelected, setDownloading and
 * setDownloadFinished. Taps go back out through ResourceSelectListener with the item, the template
 * and its position at tap time.
 */
package com.seltezo.selfie.makeup.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.seltezo.selfie.makeup.template.LocalTemplate;
import com.seltezo.selfie.makeup.template.MakeupPackage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The makeup templates in a row: local ones with their own thumbnail, shop packages with the
 * store's thumbnail and a download mark (the progress while they download). A tap hands the
 * template to the listener, except on a package that is downloading.
 */
public class MakeupListAdapter extends RecyclerView.Adapter<MakeupListAdapter.Holder> {

    public interface ResourceSelectListener {
        void onResourceSelected(MakeListItemView view, LocalTemplate resource, int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final MakeListItemView item;

        Holder(MakeListItemView item) {
            super(item);
            this.item = item;
        }
    }

    private final Context context;
    private final ResourceSelectListener listener;
    private final List<LocalTemplate> items = new ArrayList<LocalTemplate>();
    /**
     * The set is keyed by list position, not by template, so an entry refers to whatever template
     * sits at that index.
     */
    private final Set<Integer> downloading = new HashSet<Integer>();
    private int selected = -1;

    public MakeupListAdapter(Context context, ResourceSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<LocalTemplate> templates) {
        items.clear();
        // The entries are copied, so later changes to the caller's list do not show until the next
        // setData.
        items.addAll(templates);
        notifyDataSetChanged();
    }

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public void setDownloading(int position) {
        // This only records the position. The row swaps its download mark for the progress bar at
        // its next bind, which any of the other setters cause.
        downloading.add(position);
    }

    public void setDownloadFinished(int position) {
        downloading.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(new MakeListItemView(context));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final LocalTemplate template = items.get(position);
        MakeListItemView item = holder.item;
        boolean isPackage = template instanceof MakeupPackage;
        if (isPackage) {
            Glide.with(context).load(((MakeupPackage) template).getThumbUrl()).into(item.getThumbView());
        } else {
            // Clearing cancels a package load still pending on a recycled view; otherwise that
            // load could replace the local thumbnail when it finishes.
            Glide.with(context).clear(item.getThumbView());
            item.setMakeupThumb(template.getThumbnail());
        }
        item.setMakeUpName(template.getDisplayName());
        // Example: a package at position 3 shows the download mark. After setDownloading(3) and a
        // rebind, it shows the progress bar instead. After setDownloadFinished(3), the mark shows
        // again.
        item.setDownIconVisible(isPackage && !downloading.contains(position) ? View.VISIBLE : View.GONE);
        item.setProgressDownloadVisible(downloading.contains(position) ? View.VISIBLE : View.GONE);
        item.setItemSelected(position == selected);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because the bound one can be stale after
                // changes. Taps on a row with NO_POSITION, or on a row that is downloading, are
                // ignored.
                int at = holder.getAdapterPosition();
                if (at != RecyclerView.NO_POSITION && !downloading.contains(at)) {
                    listener.onResourceSelected(holder.item, items.get(at), at);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
