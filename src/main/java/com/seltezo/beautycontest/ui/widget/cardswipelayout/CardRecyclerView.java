package com.seltezo.beautycontest.ui.widget.cardswipelayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list that holds the card stack.
 */
public class CardRecyclerView extends RecyclerView {

    public CardRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
