package com.cydelor.common.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.common.adapter.SpanSizeItem;
import com.cydelor.common.adapter.ViewTypeItem;

import java.util.List;

/**
 * Adapter over a list that the caller keeps and changes; a tap on an item reports its position to
 * the listener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;
    protected List<T> mData;
    private OnItemClickListener listener;

    public BaseRecyclerAdapter(Context context, List<T> data, OnItemClickListener listener) {
        mContext = context;
        mData = data;
        this.listener = listener;
    }

    public abstract BaseViewHolder onCreateHolder(Context context, int viewType);

    /** Called once for each holder made. */
    protected void initHolder(BaseViewHolder holder) {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                T item = getItem(position);
                return item instanceof SpanSizeItem ? ((SpanSizeItem) item).getSpanSize() : 1;
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        return item instanceof ViewTypeItem ? ((ViewTypeItem) item).getItemType() : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = onCreateHolder(mContext, viewType);
        initHolder(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        holder.bindView(position);
        holder.bindData(position, getItem(position), getItemViewType(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
