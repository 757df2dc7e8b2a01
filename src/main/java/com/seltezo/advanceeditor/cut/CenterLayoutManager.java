/*
 * A linear layout manager whose smooth scroll brings the target item to the centre of the
 * RecyclerView rather than to an edge. It also scrolls more slowly than the default scroller.
 */
package com.seltezo.advanceeditor.cut;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarel.advanceditor.photoedit.filter.FixBugLinearLayoutManager;

public class CenterLayoutManager  extends FixBugLinearLayoutManager {

    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {
        CenterSmoothScroller(Context context) {
            super(context);
        }

        /**
         * Returns the gap between the box centre and the view centre, ignoring snapPreference. For
         * a box of 0..1000 and a view of 800..900 the result is 500 - 850 = -350, so the content
         * moves 350 px toward the start.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd,
                                    int boxStart, int boxEnd,
                                    int snapPreference) {
            return (boxStart + (boxEnd - boxStart) / 2) -
                    (viewStart + (viewEnd - viewStart) / 2);
        }

        /**
         * This is four times the default 25 ms per inch. At 480 dpi it comes to about 0.21 ms per
         * pixel.
         */
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return 100f / displayMetrics.densityDpi;
        }
    }
}
