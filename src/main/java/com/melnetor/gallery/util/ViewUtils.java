package com.melnetor.gallery.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Scrolls a horizontal list so that an item sits in its middle. */
public class ViewUtils {

    public static void scrollPositionToCenter(RecyclerView list, int position) {
        if (!(list.getLayoutManager() instanceof LinearLayoutManager)) {
            list.scrollToPosition(position);
            return;
        }
        int offset = list.getWidth() / 2 - list.getHeight() / 2;
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, Math.max(0, offset));
    }
}
