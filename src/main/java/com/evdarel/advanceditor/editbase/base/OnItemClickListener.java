/*
 * Callback for a tapped item, given its view, position and item object.
 */
package com.evdarel.advanceditor.editbase.base;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position, Object item);
}
