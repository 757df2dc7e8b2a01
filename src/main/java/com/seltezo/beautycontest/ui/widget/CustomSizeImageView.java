/*
 * Caps an image view at the screen's pixel width and height once applyCustomSize is called; until
 * then it sizes like any ImageView.
 */
package com.seltezo.beautycontest.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * A picture that is never drawn larger than the screen.
 */
public class CustomSizeImageView extends ImageView {

    public CustomSizeImageView(Context context) {
        super(context);
    }

    public CustomSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyCustomSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The maximum width and height apply only while adjustViewBounds is on.
        setMaxWidth(metrics.widthPixels);
        setMaxHeight(metrics.heightPixels);
    }
}
