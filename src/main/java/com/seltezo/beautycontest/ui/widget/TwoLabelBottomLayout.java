/*
 * Lays out two equal, centred labels in a row, vote at position 0 and join at position 1. A tap
 * reports this layout's id and the label's position to the one listener set by setCheckListener.
 * While no listener is set, a tap does nothing.
 */
package com.seltezo.beautycontest.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.selfie.R;

/**
 * The contest's bottom bar: two labels side by side, vote (position 0) and join (position 1).
 */
public class TwoLabelBottomLayout extends LinearLayout {
    public interface OnCheckListener {
        void onCheck(int viewId, int pos);
    }

    private OnCheckListener checkListener = null;
    private final TextView[] labels = new TextView[2];

    public TwoLabelBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int[] texts = new int[]{R.string.text_bct_vote, R.string.text_bct_join};
        for (int i = 0; i < labels.length; i++) {
            // A final copy, so each click handler keeps its own position.
            final int pos = i;
            labels[i] = new TextView(context);
            labels[i].setText(texts[i]);
            labels[i].setGravity(Gravity.CENTER);
            labels[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkListener != null) {
                        // getId() is the bar's id, not the label's, so one listener can serve
                        // several bars.
                        checkListener.onCheck(getId(), pos);
                    }
                }
            });
            addView(labels[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setCheckListener(OnCheckListener listener) {
        checkListener = listener;
    }

    public void setBtnEnable(boolean enable) {
        for (TextView label : labels) {
            // A disabled label does not perform clicks, so the listener hears nothing until the
            // labels are re-enabled.
            label.setEnabled(enable);
        }
    }
}
