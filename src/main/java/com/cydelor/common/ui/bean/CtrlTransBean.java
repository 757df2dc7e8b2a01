/*
 * Holds a text style read from a template and turns it, together with the text set on it, into a
 * TextDisplay. The colour, the size converted from dp and a font file under rootPath are each
 * applied only when given.
 */
package com.cydelor.common.ui.bean;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.cydelor.common.ui.editor.TextDisplay;

import java.io.File;

/**
 * A time stamp's template (its config.json): text colour, size in dp and font file beside it.
 */
public class CtrlTransBean {
    private String textColor;
    private float textSize;
    private String font;
    /**
     * These two fields are transient, so they stay out of the serialized form, and the caller sets
     * them after reading the template.
     */
    private transient String rootPath;
    private transient String text;

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public TextDisplay createDisplay(Context context) {
        TextDisplay display = new TextDisplay(context, text);
        if (!TextUtils.isEmpty(textColor)) {
            display.setTextColor(Color.parseColor(textColor));
        }
        if (textSize > 0) {
            // The template size is in dp: 12 at density 2.0 becomes 24 px.
            display.setTextSize(textSize * context.getResources().getDisplayMetrics().density);
        }
        if (!TextUtils.isEmpty(font) && rootPath != null && new File(rootPath, font).isFile()) {
            display.setTypeface(Typeface.createFromFile(new File(rootPath, font)));
        }
        return display;
    }
}
