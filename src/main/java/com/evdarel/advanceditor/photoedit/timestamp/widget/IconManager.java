/*
 * Specialises EditorDisplayManager for text. addText wraps a string in a TextDecoration inside a
 * new display and adds it like any other item. The alpha, typeface and colour setters act only on
 * the selected display, and only when its content is a TextDecoration; otherwise they do nothing.
 * Icons come from the loadIcons hook, which the base class's one-time icon loading runs and which
 * adds nothing here; addIcon appends to the shared list that displays receive.
 */
package com.evdarel.advanceditor.photoedit.timestamp.widget;

import android.content.Context;
import android.graphics.Typeface;

import com.evdarel.advanceditor.photoedit.font.TextDecoration;
import com.evdarel.advanceditor.photoedit.overlay.display.DisplayOperation;
import com.evdarel.advanceditor.photoedit.timestamp.ControlIcon;
import com.evdarel.advanceditor.photoedit.timestamp.EditorDisplay;
import com.evdarel.advanceditor.photoedit.timestamp.EditorDisplayManager;

import java.util.List;

/**
 * The text layer: a layer of displays whose items are texts, with the icon set its subclass
 * loads.
 */
public class IconManager extends EditorDisplayManager {
    protected List<ControlIcon> icons;

    public interface Listener extends DisplayOperation.Listener {
    }

    public IconManager(Context context) {
        super(context);
    }

    @Override
    protected void addControlIcons() {
        // icons is the same list object as the base class's controlIcons, not a copy.
        icons = controlIcons;
        loadIcons();
    }

    protected void loadIcons() {
    }

    protected void addIcon(ControlIcon icon) {
        addControlIcon(icon);
    }

    /** Adds a text display in the current colour and typeface. */
    public boolean addText(String text, float scale) {
        EditorDisplay display = new EditorDisplay(context);
        // setContent swaps in a TextElement and makes the decoration the display's bitmap source.
        display.setContent(new TextDecoration(context, text));
        // At the limit of 10 items this returns false and the new display is discarded.
        return addItem(display, scale);
    }

    private TextDecoration currentText() {
        EditorDisplay display = getCurrentItem();
        // A display showing a plain bitmap yields null here, so the setters below skip it.
        return display != null && display.getContent() instanceof TextDecoration ? (TextDecoration) display.getContent() : null;
    }

    public void setAlpha(int alpha) {
        if (currentText() != null) {
            currentText().setAlpha(alpha);
        }
    }

    public void setTypeface(Typeface typeface) {
        if (currentText() != null) {
            currentText().setTypeface(typeface);
        }
    }

    public void setTextColor(int color) {
        if (currentText() != null) {
            currentText().setTextColor(color);
        }
    }
}
