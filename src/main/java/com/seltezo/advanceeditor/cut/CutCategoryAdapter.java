/*
 * Shows a strip of category titles built from a flat list of background items, where each run of
 * equal consecutive categories becomes one title. Tapping a title highlights it and reports,
 * through onItemClicked, the index of the first item in that category. In the other direction,
 * selectPosition maps an item index to its title, highlights it and reports onItemSelected.
 * syncSelection changes the highlight without refreshing. selectedIndex always indexes titles,
 * never items.
 */
package com.seltezo.advanceeditor.cut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltezo.advanceeditor.R;
import com.seltezo.advanceeditor.cut.model.BgItem;

import java.util.ArrayList;
import java.util.List;

public class CutCategoryAdapter extends RecyclerView.Adapter {

    private       Context          context;
    private       CategoryListener listener;
    /**
     * Index into titles of the highlighted entry.
     */
    private       int              selectedIndex = 0;
    /**
     * items holds every background item; titles holds one entry per run of equal categories in
     * items.
     */
    private       List<BgItem>     items         = new ArrayList<>();
    private       List<String>     titles        = new ArrayList<>();

    public CutCategoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        bindHolder((ItemHolder) holder, position);
    }

    /**
     * The row is built in code rather than inflated. The label carries the tag "txt" so ItemHolder
     * can find it, and its size is given in raw pixels from a dimension resource.
     */
    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_12);
        lp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_12);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        TextView textView = new TextView(context);
        textView.setTag("txt");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dp_14));
        textView.setTextColor(Color.parseColor("#804D4D4D"));
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);

        layout.addView(textView, 0, lp);
        return new ItemHolder(layout);
    }

    public void bindHolder(ItemHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full refresh below rebinds every row, so each row's highlight colour follows
                // the new selectedIndex.
                selectedIndex = position;
                CutCategoryAdapter.this.selectCategory(titles.get(position));
                notifyDataSetChanged();
            }
        });
        // 0x80 alpha draws unselected titles at about half opacity; the selected title is opaque.
        holder.label.setTextColor(Color.parseColor(selectedIndex == position ? "#FF4D4D4D" : "#804D4D4D"));
        holder.label.setText(titles.get(position));
    }

    /**
     * Only the first item in the category is reported. If no item has that category, the listener
     * is not called.
     */
    private void selectCategory(String title) {
        int indexToSelect = -1;
        for (int i = 0; i < items.size(); i++) {
            BgItem item = items.get(i);
            if (item.getCategory().equals(title)) {
                indexToSelect = i;
                if (listener != null) {
                    listener.onItemClicked(indexToSelect);
                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    /**
     * Only adjacent repeats are collapsed: categories A, A, B, A give the titles A, B, A.
     */
    public void setItems(List<BgItem> newItems) {
        items.clear();
        items.addAll(newItems);
        titles.clear();
        String pre = "";
        for (BgItem item : newItems) {
            String newTitle = item.getCategory();
            if (newTitle.equals(pre)) {
                continue;
            }
            titles.add(newTitle);
            pre = newTitle;
        }
        notifyDataSetChanged();
    }

    /**
     * position is an item index, so a value outside items throws. The listener receives the title
     * index, and it does so even when the selection did not change.
     */
    public void selectPosition(int position) {
        setSelectedTitle(getItemTitle(position));
        if (listener != null) {
            listener.onItemSelected(selectedIndex);
        }
    }

    /**
     * The size check guards a stale selectedIndex after setItems has shrunk titles. The early
     * return skips a refresh when the title is already selected. An unknown title leaves the
     * selection unchanged.
     */
    private void setSelectedTitle(String title) {
        if (selectedIndex < titles.size() && titles.get(selectedIndex).equals(title)) {
            return;
        }
        for (int i = 0; i < titles.size(); i++) {
            if (titles.get(i).equals(title)) {
                selectedIndex = i;
                notifyDataSetChanged();
                break;
            }
        }
    }

    private String getItemTitle(int position) {
        BgItem item = items.get(position);
        return item.getCategory();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller has to refresh the list itself. Indices
     * outside items are ignored, and a category missing from titles resets the selection to the
     * first title.
     */
    public void syncSelection(int index) {
        if (index >= 0 && index < items.size()) {
            BgItem curBgItem = items.get(index);
            String title = curBgItem.getCategory();
            if (titles.contains(title)) {
                selectedIndex = titles.indexOf(title);
            } else {
                selectedIndex = 0;
            }
        }
    }

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    public interface CategoryListener {
        void onItemClicked(int position);

        void onItemSelected(int position);
    }


    class ItemHolder extends RecyclerView.ViewHolder {

        private TextView label;

        ItemHolder(View itemView) {
            super(itemView);
            // Matches the tag set in createHolder.
            label = itemView.findViewWithTag("txt");
        }
    }
}
