/*
 * Receives the tapped row's view and its adapter position at the time of the tap.
 */
package com.cydelor.common.adapter.recycler;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
