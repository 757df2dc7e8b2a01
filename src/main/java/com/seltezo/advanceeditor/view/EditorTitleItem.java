/*
 * Builds a menu tab in code from a label filling the frame and a small dot pinned to its top end
 * corner. setItemPressed sets the selected state and the label colour. setTypeTag hides the dot
 * for tag 1 and otherwise shows it red for 2 and yellow for any other value. A new tab starts
 * unselected with no dot.
 */
package com.seltezo.advanceeditor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A tab of the editor's main menu: its name, white when selected and grey otherwise, and a dot
 * while it carries a tag (2: new, 8: marked).
 */
public class EditorTitleItem extends FrameLayout {
    private final TextView textView;
    private final View tagView;

    public EditorTitleItem(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tagView = new View(context);
        // The dot's side is 6 dp in whole pixels, e.g. 18 at density 3.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        LayoutParams tagParams = new LayoutParams(size, size, Gravity.TOP | Gravity.END);
        addView(tagView, tagParams);
        setItemPressed(false);
        setTypeTag(1);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setItemPressed(boolean pressed) {
        setSelected(pressed);
        textView.setTextColor(pressed ? Color.WHITE : Color.GRAY);
    }

    public void setTypeTag(int tagType) {
        tagView.setVisibility(tagType == 1 ? View.GONE : View.VISIBLE);
        // A fresh oval is built on each call, so the colour never carries over from a previous
        // tag.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(tagType == 2 ? Color.RED : Color.YELLOW);
        tagView.setBackground(dot);
    }
}
