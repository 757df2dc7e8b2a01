package com.seltezo.selfie.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The panel under the preview holding the beauty levels (beauty_level_ll) and the filter list
 * (camera_filter_panel).
 */
public class BeautyView extends FrameLayout {

    public BeautyView(Context context) {
        this(context, null);
    }

    public BeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Light style: a see-through panel over a full-screen preview. */
    public void setLightStyle(boolean light) {
        setBackgroundColor(light ? Color.argb(80, 0, 0, 0) : Color.BLACK);
    }

    public void setEnabledState(boolean enabled) {
        setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
