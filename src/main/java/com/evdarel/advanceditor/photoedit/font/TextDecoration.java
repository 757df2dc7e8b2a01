package com.evdarel.advanceditor.photoedit.font;

import android.content.Context;

import com.cydelor.common.ui.editor.TextDisplay;

/**
 * The content of a text added on the text page: tapping it opens the text dialog.
 */
public class TextDecoration extends TextDisplay {

    public TextDecoration(Context context, String text) {
        super(context, text);
    }
}
