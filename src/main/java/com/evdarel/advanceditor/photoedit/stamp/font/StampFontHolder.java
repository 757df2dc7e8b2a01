package com.evdarel.advanceditor.photoedit.stamp.font;

import android.graphics.Typeface;

/**
 * The typeface a text sticker is drawn in.
 */
public class StampFontHolder {
    public Typeface typeface;
}
