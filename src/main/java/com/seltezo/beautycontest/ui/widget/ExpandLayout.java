/*
 * Stacks four text views: title, description, prize text and tips text. The last two start hidden,
 * and each click on the layout shows or hides both together. setText picks between them by TYPE.
 */
package com.seltezo.beautycontest.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The contest's rules: a title and a description, with the prizes and the tips that a tap on the
 * layout shows or hides.
 */
public class ExpandLayout extends LinearLayout implements View.OnClickListener {
    public enum TYPE {
        WINNING, TIPS
    }

    private final TextView titleText;
    private final TextView descriptionText;
    private final TextView winningText;
    private final TextView tipsText;
    /**
     * Matches the two hidden views, which start GONE.
     */
    private boolean expanded = false;

    public ExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleText = addText(context);
        descriptionText = addText(context);
        winningText = addText(context);
        tipsText = addText(context);
        winningText.setVisibility(GONE);
        tipsText.setVisibility(GONE);
        // Plain text views take no clicks by default, so a tap on any child reaches onClick.
        setOnClickListener(this);
    }

    private TextView addText(Context context) {
        TextView text = new TextView(context);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    /**
     * Any type other than WINNING writes the tips text.
     */
    public void setText(String text, TYPE type) {
        (type == TYPE.WINNING ? winningText : tipsText).setText(text);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setDescription(String description) {
        descriptionText.setText(description);
    }

    @Override
    public void onClick(View v) {
        // The flag is flipped first, so the visibility set below always follows the new state.
        expanded = !expanded;
        winningText.setVisibility(expanded ? VISIBLE : GONE);
        tipsText.setVisibility(expanded ? VISIBLE : GONE);
    }
}
