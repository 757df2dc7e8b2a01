/*
 * Holds one entry of the font list. The no-argument constructor leaves every field null or false.
 * toString reads the name field directly, giving "font_Serif" for the Serif entry.
 */
package com.evdarel.advanceditor.photoedit.font;

import android.graphics.Typeface;

/**
 * A font of the list: its name, thumbnail address and typeface.
 */
public class FontItem {
    private String name;
    /**
     * FontLoader leaves this null for system fonts, an asset URL for asset fonts and an absolute
     * file path for downloaded ones.
     */
    private String thumbnail;
    private Typeface typeface;
    /**
     * FontLoader sets this true only for downloaded shop fonts.
     */
    private boolean isNew;

    public FontItem() {
    }

    public FontItem(String name, String thumbnail, Typeface typeface, boolean isNew) {
        this.name = name;
        this.thumbnail = thumbnail;
        this.typeface = typeface;
        this.isNew = isNew;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public String toString() {
        // Uses the field rather than getName(), so a subclass that overrides getName does not
        // change this text.
        return "font_" + name;
    }
}
