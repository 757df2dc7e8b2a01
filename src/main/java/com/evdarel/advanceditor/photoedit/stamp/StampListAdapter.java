/*
 * Fills a grid of square ImageViews, each 96dp on a side, with the stickers of one StampCategory.
 * A DisplayStampItem is previewed through the TimeStampFactory when one is set; any other item, or
 * any item when no factory is set, shows its own bitmap. Taps report the holder's current adapter
 * position to the OnStampClickListener.
 */
package com.evdarel.advanceditor.photoedit.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarel.advanceditor.photoedit.timestamp.TimeStampFactory;
import com.evdarel.advanceditor.stampdata.DisplayStampItem;
import com.evdarel.advanceditor.stampdata.StampCategory;
import com.evdarel.advanceditor.stampdata.StampItem;

import java.util.List;

/**
 * The stickers of a set in a grid; each cell holds its StampItem as its tag, and a tap goes to
 * the listener. A time stamp shows its preview from the factory.
 */
public class StampListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<StampItem> items;
    private TimeStampFactory displayFactory;
    private OnStampClickListener listener;

    public interface OnStampClickListener {
        void onStampClick(View view, int position);
    }

    public StampListAdapter(Context context, StampCategory category) {
        this.context = context;
        // The adapter holds the list that getItems returns and makes no copy of its own.
        this.items = category.getItems();
    }

    public void setDisplayFactory(TimeStampFactory factory) {
        this.displayFactory = factory;
    }

    public void setOnStampClickListener(OnStampClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        // Converts 96dp to pixels; for example, a density of 3.0 gives 288px square cells.
        int size = (int) (96 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        StampItem item = items.get(position);
        ImageView view = (ImageView) holder.itemView;
        // A factory set after cells are bound takes effect only when they are bound again.
        Bitmap thumb = item instanceof DisplayStampItem && displayFactory != null
                ? displayFactory.getPreviewBitmap(context, (DisplayStampItem) item) : item.getBitmap();
        view.setImageBitmap(thumb);
        view.setTag(item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition reflects inserts and removals made since the bind;
                    // RecyclerView gives NO_POSITION (-1) while the holder is not laid out.
                    listener.onStampClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
