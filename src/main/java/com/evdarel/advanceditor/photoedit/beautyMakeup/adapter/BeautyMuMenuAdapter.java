/*
 * Shows the fixed row of six makeup categories and tracks which one is selected. Each row's icon
 * and label come from two parallel resource arrays at the same index. A tap on a different row
 * moves the selection, reports the index to the listener and redraws the row so the highlight
 * moves. The selected index exists only in this adapter, and it starts at 0.
 */
package com.evdarel.advanceditor.photoedit.beautyMakeup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarel.advanceditor.photoedit.R;

public class BeautyMuMenuAdapter extends RecyclerView.Adapter<BeautyMuMenuAdapter.MenuViewHolder> {

    private static final String TAG = "BeautyMuMenuAdapter";

    private Context mContext;
    /**
     * Starts at 0, so the first category shows as selected before any tap.
     */
    private int mCurrentPosition = 0;

    private OnBeautyMenuListener mListener;

    /**
     * Index-aligned with mTexts, so position 2 pairs this eyebrow selector with the eyebrow label.
     * getItemCount counts only this array, so both arrays must keep the same length and order.
     */
    private int[] mImages = {
            R.drawable.adedit_editor_beautymu_style_selector,
            R.drawable.adedit_editor_beautymu_lipstick_selector,
            R.drawable.adedit_editor_beautymu_eyebrow_selector,
            R.drawable.adedit_editor_beautymu_eyeshadow_selector,
            R.drawable.adedit_editor_beautymu_trimming_selector,
            R.drawable.adedit_editor_beautymu_blush_selector
    };

    private int[] mTexts = {
            R.string.adedit_makeup_style,
            R.string.adedit_makeup_lipstick,
            R.string.adedit_makeup_eyebrow,
            R.string.adedit_makeup_eyeshadow,
            R.string.adedit_makeup_trimming,
            R.string.adedit_makeup_blush
    };

    public BeautyMuMenuAdapter(Context context) {
        super();
        mContext = context;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adedit_editor_beautymu_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MenuViewHolder holder, final int position) {
        holder.icon.setImageResource(mImages[position]);
        holder.label.setText(mTexts[position]);
        // The selected flag drives the selector drawables, so the icon's look changes without
        // swapping resources.
        holder.itemView.setSelected(mCurrentPosition == position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row that is already selected does nothing, so the listener never
                // hears the same index twice in a row.
                if (position == mCurrentPosition) {
                    return;
                }

                // The selection only moves when a listener is set, so without one, taps change
                // nothing.
                if (mListener != null) {
                    mCurrentPosition = position;
                    mListener.onMenuClick(position);
                    // A full refresh is needed because both the old and the new selected rows must
                    // rebind.
                    BeautyMuMenuAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return mImages.length;
    }

    public void setOnBeautyMenuListener(OnBeautyMenuListener listener) {
        mListener = listener;
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        MenuViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.iv_menu);
            label = (TextView) itemView.findViewById(R.id.tv_menu);
        }
    }

    public interface OnBeautyMenuListener {
        void onMenuClick(int position);
    }
}
