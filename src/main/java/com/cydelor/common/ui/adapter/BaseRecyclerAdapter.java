package com.cydelor.common.ui.adapter;

import android.content.Context;

import com.cydelor.common.adapter.SpanSizeItem;
import com.cydelor.common.adapter.ViewTypeItem;

import java.util.List;

/**
 * The recycler adapter family with the hooks the contest's personal works use: onCreateHolder,
 * then initHolder for each holder made; an item's view type is its ViewTypeItem type.
 */
public abstract class BaseRecyclerAdapter<T extends SpanSizeItem> extends com.cydelor.common.adapter.recycler.BaseRecyclerAdapter<T> {

    public BaseRecyclerAdapter(Context context, List<T> data, OnItemClickListener listener) {
        super(context, data, null);
        setOnItemClickListener(listener);
    }

    public abstract BaseViewHolder onCreateHolder(Context context, int viewType);

    protected void initHolder(BaseViewHolder holder) {
    }

    @Override
    public com.cydelor.common.adapter.recycler.BaseViewHolder createHolder(Context context, int type) {
        BaseViewHolder holder = onCreateHolder(context, type);
        initHolder(holder);
        return holder;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        return item instanceof ViewTypeItem ? ((ViewTypeItem) item).getItemType() : 0;
    }
}
