package com.cydelor.common.ui.adapter;

import android.view.View;

/**
 * The recycler adapter family's holder, with a look-up of its item's views.
 */
public abstract class BaseViewHolder extends com.cydelor.common.adapter.recycler.BaseViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }
}
