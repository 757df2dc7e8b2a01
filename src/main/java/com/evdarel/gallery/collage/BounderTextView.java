/*
 * A tappable label that cycles a border width from 0 to 3 and tells an optional listener each new
 * width. reset() puts it back to 1 without telling the listener.
 */
package com.evdarel.gallery.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The border button: each tap steps the border width 0, 1, 2, 3 and round again.
 */
public class BounderTextView extends TextView implements View.OnClickListener {
    public interface Listener {
        void onBounderChanged(int width);
    }

    private int width = 1;
    private Listener listener;

    public BounderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setText(String.valueOf(width));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void reset() {
        width = 1;
        setText(String.valueOf(width));
    }

    @Override
    public void onClick(View v) {
        // Modulo 4 keeps the width in 0..3, so from 3 a tap gives (3+1)%4 = 0.
        width = (width + 1) % 4;
        setText(String.valueOf(width));
        if (listener != null) {
            listener.onBounderChanged(width);
        }
    }
}
