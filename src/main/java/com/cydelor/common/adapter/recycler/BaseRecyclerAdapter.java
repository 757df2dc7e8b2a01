/*
 * Base adapter for a RecyclerView whose rows come straight from a list of span-aware items that
 * the caller owns. RecyclerView asks onCreateViewHolder for holders, which the subclass builds in
 * createHolder. It asks onBindViewHolder for each row, which calls the holder's bindView and then
 * its bindData. The same list feeds getItemCount and the span lookup, so a grid can give each item
 * its own width.
 */
package com.cydelor.common.adapter.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.common.adapter.SpanSizeItem;

import java.util.List;

/**
 * Adapter over a list that the caller keeps and changes; a tap on an item reports its position.
 */
public abstract class BaseRecyclerAdapter<T extends SpanSizeItem> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;
    /**
     * The field holds the caller's list itself, so after the caller changes it, the usual notify
     * calls are needed before RecyclerView rebinds.
     */
    protected List<T> mData;
    private OnItemClickListener listener;

    public BaseRecyclerAdapter(Context context, List<T> data, RecyclerView recyclerView) {
        mContext = context;
        mData = data;
    }

    public abstract BaseViewHolder createHolder(Context context, int type);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The lookup returned here only takes effect once it is set on the GridLayoutManager. Each
     * position's width in columns is read from its item at the time of the call.
     */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mData.get(position).getSpanSize();
            }
        };
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(mContext, viewType);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        holder.bindView(position);
        // bindView runs before bindData for the same position. The view type passed is whatever
        // getItemViewType returns, which is 0 unless a subclass overrides it.
        holder.bindData(position, mData.get(position), getItemViewType(position));
        // A fresh click listener is set on each bind. It reads the holder's adapter position when
        // the row is tapped, not the position it was bound at, so a row moved since binding
        // reports where it is now, and a row being removed (NO_POSITION) reports nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }
}
