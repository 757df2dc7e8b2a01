/*
 * A ViewPager with both standard constructors, so it can be built in code or inflated from XML; it
 * adds nothing else.
 */
package com.seltezo.selfie.menu.sticker;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The sticker menu's pages, one per scene. */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
