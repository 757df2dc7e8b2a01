package com.seltezo.selfie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The camera's collage panel, holding the collage list. */
public class CollageView extends FrameLayout {

    public CollageView(Context context) {
        this(context, null);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
