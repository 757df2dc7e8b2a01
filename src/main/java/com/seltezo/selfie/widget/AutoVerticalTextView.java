/*
 * A TextSwitcher whose two TextViews come from its own makeView, and whose next() installs a
 * slide-up pair of animations so that the following setText rolls the old text out the top while
 * the new one comes in from below.
 */
package com.seltezo.selfie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * Text that rolls up to its next value: next() arms the roll, setText shows the value.
 */
public class AutoVerticalTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    public AutoVerticalTextView(Context context) {
        this(context, null);
    }

    public AutoVerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The factory has to be set before any setText, because TextSwitcher builds both of its
        // child TextViews through makeView.
        setFactory(this);
    }

    @Override
    public View makeView() {
        return new TextView(getContext());
    }

    /**
     * The animations stay installed after this call, so every later setText also rolls, not only
     * the next one.
     */
    public void next() {
        // RELATIVE_TO_SELF offsets are in view heights: the incoming text starts one height below
        // (1f) and ends in place (0f), and the outgoing text moves from place to one height above
        // (-1f), each over 300 ms.
        setInAnimation(roll(1f, 0f));
        setOutAnimation(roll(0f, -1f));
    }

    private Animation roll(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(300);
        return animation;
    }
}
