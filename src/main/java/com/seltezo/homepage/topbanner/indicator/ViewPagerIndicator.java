/*
 * Draws a centered horizontal row of small square dots, one per page, with the dot at the selected
 * index using its own drawable. Each setter removes every child view and then calls
 * refreshIndicators. That method rebuilds the whole row from length, selectedIndex and the two
 * drawable resources, so no per-dot state is kept between calls.
 */
package com.seltezo.homepage.topbanner.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnetor.selfie.R;
import com.cydelor.common.utils.DensityUtil;

public class ViewPagerIndicator extends LinearLayout {

    private int length = 0;
    private int selectedIndex = 0;
    /**
     * Both drawables default to the same resource, so the selected dot only looks different after
     * setSelected(int, int, int) supplies other ones.
     */
    private int selectedDrawable = R.drawable.shape_view_pager_rect_indicator_unselected;
    private int unselectedDrawable = R.drawable.shape_view_pager_rect_indicator_unselected;
    private Context context;

    public ViewPagerIndicator(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void init() {
        this.setOrientation(ViewPagerIndicator.HORIZONTAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setLength(int length) {
        this.removeAllViews();
        this.length = length;
        // A new length always resets the selection to the first dot.
        selectedIndex = 0;
        refreshIndicators();
    }

    public void setSelected(int index) {
        this.removeAllViews();
        if (length == 0) {
            selectedIndex = 0;
        } else {
            // The index wraps by length: with 4 dots, index 6 selects dot 2. A negative index
            // keeps its sign, so -1 matches no dot.
            selectedIndex = index % length;
        }
        refreshIndicators();
    }

    public void setSelected(int index, int selectedDrawable, int unselectedDrawable) {
        this.removeAllViews();
        this.selectedDrawable = selectedDrawable;
        this.unselectedDrawable = unselectedDrawable;
        if (length == 0) {
            selectedIndex = 0;
        } else {
            selectedIndex = index % length;
        }
        refreshIndicators();
    }

    /**
     * Only appends dots and never removes old ones, so callers clear the children first, as the
     * setters do. Each dot is 7dp square with a 3dp margin on every side.
     */
    public void refreshIndicators() {
        int width = DensityUtil.dpToPx(context, 7.0F);
        int margin = DensityUtil.dpToPx(context, 3.0F);

        for (int i = 0; i < length; i++) {
            ImageView view = new ImageView(context);

            LinearLayout.LayoutParams layoutParams = new LayoutParams(width, width);
            layoutParams.setMargins(margin, margin, margin, margin);
            view.setLayoutParams(layoutParams);

            if (i == selectedIndex) {
                view.setImageDrawable(getResources().getDrawable(selectedDrawable));
            } else {
                view.setImageDrawable(getResources().getDrawable(unselectedDrawable));
            }

            this.addView(view);
        }
    }

    public float getDistance() {
        // Needs at least two dots and a finished layout. With 7dp dots and 3dp margins, the gap
        // between dot origins is about 13dp in pixels.
        return (this.getChildAt(1).getX() - this.getChildAt(0).getX());
    }

    public int getSelected() {
        return selectedIndex;
    }

    public int getSum() {
        return length;
    }
}
