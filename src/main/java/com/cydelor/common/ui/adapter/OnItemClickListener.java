package com.cydelor.common.ui.adapter;

/**
 * The recycler adapter family's item tap, under the name the contest's personal works use.
 */
public interface OnItemClickListener extends com.cydelor.common.adapter.recycler.OnItemClickListener {
}
