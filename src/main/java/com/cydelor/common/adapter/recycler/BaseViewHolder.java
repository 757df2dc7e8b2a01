package com.cydelor.common.adapter.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A holder that binds its views, then its item, for each position.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindView(int position);

    public abstract void bindData(int position, Object data, int viewType);
}
