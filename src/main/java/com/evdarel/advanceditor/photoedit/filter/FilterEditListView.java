/*
 * Both constructors run initLayout and then bind. bind looks up filter_recycler in what initLayout
 * added, so an override of initLayout must provide a RecyclerView with that id. The list scrolls
 * horizontally with FixBugLinearLayoutManager. The store button is wired only if the layout holds
 * a filter_store view.
 */
package com.evdarel.advanceditor.photoedit.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.selfie.R;

/**
 * The filter list of a page: its subclass inflates the layout holding the list (filter_recycler)
 * and, where shown, the store button (filter_store).
 */
public class FilterEditListView extends FrameLayout {
    protected Context context;
    private RecyclerView recyclerView;

    public interface OnStoreListener {
        void onStoreClick();
    }

    public FilterEditListView(Context context) {
        super(context);
        this.context = context;
        // initLayout must run first, since bind finds the list it adds.
        initLayout();
        bind();
    }

    public FilterEditListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
        bind();
    }

    /**
     * Called from the superclass constructor chain, so an override runs before the subclass's own
     * field initialisers and constructor body.
     */
    protected void initLayout() {
        RecyclerView list = new RecyclerView(context);
        list.setId(R.id.filter_recycler);
        addView(list);
    }

    private void bind() {
        // A view with this id that is not a RecyclerView fails the cast here, and a missing one
        // fails at setLayoutManager.
        recyclerView = (RecyclerView) findViewById(R.id.filter_recycler);
        FixBugLinearLayoutManager layoutManager = new FixBugLinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView getmRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(FilterAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void refresh() {
        if (recyclerView.getAdapter() != null) {
            // Rebinds every row of whichever adapter is set; with none, nothing happens.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void setOnStoreListeren(final OnStoreListener listener) {
        // Without a filter_store view the call does nothing and the listener is not kept.
        View store = findViewById(R.id.filter_store);
        if (store != null) {
            store.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStoreClick();
                }
            });
        }
    }
}
