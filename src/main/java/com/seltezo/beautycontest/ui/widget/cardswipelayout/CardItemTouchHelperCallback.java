/*
 * Handles horizontal swipes of a card stack through ItemTouchHelper, with dragging off. During a
 * finger swipe, onChildDraw tilts the card by its offset and reports a ratio from -1 to 1. A
 * finished swipe reaches onSwiped, which removes the item from the list, refreshes the adapter and
 * reports the item, then calls onSwipedClear once the adapter is empty. swipeCard runs the same
 * path without a finger by animating the top card off and calling clearView and onSwiped after the
 * duration.
 */
package com.seltezo.beautycontest.ui.widget.cardswipelayout;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Swipes the top card of the stack left or right, by finger or by swipeCard, takes its item out of
 * the list and tells the listener.
 */
public class CardItemTouchHelperCallback<T> extends ItemTouchHelper.Callback {
    /**
     * These are the listener's own codes, not ItemTouchHelper direction flags; onSwiped translates
     * between them.
     */
    public static final int SWIPED_LEFT = 1;
    public static final int SWIPED_RIGHT = 4;
    /**
     * Degrees of tilt at a full swipe, ratio -1 or 1.
     */
    private static final float MAX_ROTATION = 15f;

    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter adapter;
    private final List<T> dataList;
    private OnSwipeListener<T> listener;

    public CardItemTouchHelperCallback(RecyclerView recyclerView, RecyclerView.Adapter adapter, List<T> dataList) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.dataList = dataList;
    }

    public void setOnSwipeListener(OnSwipeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getLayoutPosition();
        // A stale holder can give no position (-1) or one past the list's end; then nothing is
        // removed or reported.
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        T item = dataList.remove(position);
        adapter.notifyDataSetChanged();
        if (listener != null) {
            // Any direction other than LEFT maps to SWIPED_RIGHT.
            listener.onSwiped(viewHolder, item, direction == ItemTouchHelper.LEFT ? SWIPED_LEFT : SWIPED_RIGHT);
            if (adapter.getItemCount() == 0) {
                listener.onSwipedClear();
            }
        }
    }

    /** Swipes the top card away to ItemTouchHelper.LEFT or RIGHT over duration ms. */
    public void swipeCard(final int direction, long duration) {
        // Position 0 is the top card; with none laid out there is nothing to swipe.
        final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
        if (holder == null) {
            return;
        }
        float ratio = direction == ItemTouchHelper.LEFT ? -1f : 1f;
        if (listener != null) {
            // The full ratio is reported once here, since onChildDraw does not run for this
            // animated swipe.
            listener.onSwiping(holder, ratio, direction);
        }
        // Slides the card one list width out and tilts it fully: on a 1080 px list, LEFT ends at
        // translationX -1080 and -15 degrees.
        holder.itemView.animate().translationX(ratio * recyclerView.getWidth()).rotation(ratio * MAX_ROTATION).setDuration(duration);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                clearView(recyclerView, holder);
                onSwiped(holder, direction);
            }
        }, duration);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            return;
        }
        View itemView = viewHolder.itemView;
        // Half the list width counts as a full swipe. On a 1080 px list, dX -270 gives ratio -0.5
        // and a -7.5 degree tilt, and beyond 540 px the ratio stays at -1 or 1.
        float ratio = Math.max(-1f, Math.min(1f, dX / (recyclerView.getWidth() / 2f)));
        itemView.setRotation(ratio * MAX_ROTATION);
        // A card already swiped away is still drawn until the next layout, with no adapter
        // position: it reports no more swiping after onSwiped.
        if (listener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            listener.onSwiping(viewHolder, ratio, ratio < 0 ? ItemTouchHelper.LEFT : ratio > 0 ? ItemTouchHelper.RIGHT : 0);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Stops a swipeCard animation that is still running, so it cannot move the reset view.
        viewHolder.itemView.animate().cancel();
        viewHolder.itemView.setTranslationX(0f);
        viewHolder.itemView.setRotation(0f);
    }
}
