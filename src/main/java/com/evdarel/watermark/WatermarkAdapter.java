/*
 * Binds each Watermark's thumbnail into an inflated watermark_item row. selectedPosition marks the
 * one row drawn selected, and a tap moves the selection and reports the watermark to the listener.
 * The list is kept by reference, so the caller's changes show after a notify.
 */
package com.evdarel.watermark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.melnetor.selfie.R;

import java.util.List;

/**
 * Watermark thumbnails; the selected one is drawn selected, a tap selects and reports it.
 */
public class WatermarkAdapter extends RecyclerView.Adapter<WatermarkAdapter.ViewHolder> {

    public interface OnWatermarkSelectListener {
        void onWatermarkSelected(Watermark watermark, int position);
    }

    private Context context;
    private List<Watermark> watermarks;
    /**
     * Starts at 0, the first watermark, and is never checked against the list size.
     */
    private int selectedPosition = 0;
    private OnWatermarkSelectListener listener;

    public WatermarkAdapter(Context context, List<Watermark> watermarks) {
        this.context = context;
        this.watermarks = watermarks;
    }

    /**
     * Rebinds every row, so both the old and the new selected rows redraw their state.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnWatermarkSelectListener(OnWatermarkSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.watermark_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // mThumbResId is a drawable id. Each bind also replaces this holder's click listener.
        holder.image.setImageResource(watermarks.get(position).mThumbResId);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than taken from bind, since rows can
                // move after binding. NO_POSITION, for a row being removed or not yet laid out,
                // makes the tap do nothing.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // The selection is updated before the listener runs, so a listener that reads the
                // adapter already sees the new row.
                setSelectedPosition(pos);
                if (listener != null) {
                    listener.onWatermarkSelected(watermarks.get(pos), pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return watermarks.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.watermark_image);
        }
    }
}
