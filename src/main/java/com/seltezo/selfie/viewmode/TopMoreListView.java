package com.seltezo.selfie.viewmode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The camera's "more" menu: the row of flash, touch capture, countdown, settings, blur and vignette. */
public class TopMoreListView extends LinearLayout {

    public TopMoreListView(Context context) {
        this(context, null);
    }

    public TopMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
