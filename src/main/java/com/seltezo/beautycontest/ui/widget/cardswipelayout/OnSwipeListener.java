package com.seltezo.beautycontest.ui.widget.cardswipelayout;

import androidx.recyclerview.widget.RecyclerView;

public interface OnSwipeListener<T> {

    /** While a card is dragged: ratio from -1 (left) to 1 (right), direction ItemTouchHelper.LEFT, RIGHT or 0. */
    void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction);

    /** A card left the stack: direction CardItemTouchHelperCallback.SWIPED_LEFT or SWIPED_RIGHT. */
    void onSwiped(RecyclerView.ViewHolder viewHolder, T t, int direction);

    /** The last card left the stack. */
    void onSwipedClear();
}
