package com.seltezo.advanceeditor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tool of the editor's sub menu: its icon and name, and a dot while it carries a tag (2: new,
 * 8: marked).
 */
public class MainItem extends FrameLayout {
    private final ImageView imageView;
    private final TextView textView;
    private final View tagView;

    public MainItem(Context context) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        int icon = (int) (36 * getResources().getDisplayMetrics().density);
        column.addView(imageView, new LinearLayout.LayoutParams(icon, icon));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        column.addView(textView);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tagView = new View(context);
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        addView(tagView, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        resetState();
    }

    /** Clears what a recycled item showed. */
    public void resetState() {
        imageView.setImageDrawable(null);
        textView.setText(null);
        setTypeTag(1);
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setTypeTag(int tagType) {
        tagView.setVisibility(tagType == 1 ? View.GONE : View.VISIBLE);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(tagType == 2 ? Color.RED : Color.YELLOW);
        tagView.setBackground(dot);
    }
}
