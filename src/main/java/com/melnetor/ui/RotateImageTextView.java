package com.melnetor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** The hint over the preview: a line of text, with a light icon before it when asked. */
public class RotateImageTextView extends TextView {

    public RotateImageTextView(Context context) {
        this(context, null);
    }

    public RotateImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextSizeAndTxt(int size, String text) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        setText(text);
    }

    public void setLightIconVisible(boolean visible) {
        setCompoundDrawablesWithIntrinsicBounds(visible ? android.R.drawable.star_on : 0, 0, 0, 0);
    }
}
