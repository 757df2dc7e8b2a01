package com.evdarel.advanceditor.photoedit.font;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A bar of text colours: its progress runs from black through the hues to white.
 */
public class ColorSeekBar extends SeekBar {

    public ColorSeekBar(Context context) {
        super(context);
        setMax(100);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    /** The colour at the progress: 0 black, 100 white, the hues between. */
    public int getColor(int progress) {
        if (progress <= 5) {
            return Color.BLACK;
        }
        if (progress >= 95) {
            return Color.WHITE;
        }
        return Color.HSVToColor(new float[]{(progress - 5) * 360f / 90f, 1f, 1f});
    }

    /** A round thumb in the colour at the progress. */
    public Drawable getThumbDrawable(Context context, int progress) {
        GradientDrawable thumb = new GradientDrawable();
        thumb.setShape(GradientDrawable.OVAL);
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        thumb.setSize(size, size);
        thumb.setColor(getColor(progress));
        thumb.setStroke(2, Color.GRAY);
        return thumb;
    }
}
