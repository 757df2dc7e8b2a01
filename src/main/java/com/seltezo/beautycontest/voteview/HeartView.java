package com.seltezo.beautycontest.voteview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melnetor.selfie.R;

/**
 * A heart button of the voting page, like (mode 1) or dislike (mode 2); it pulses on a vote.
 */
public class HeartView extends ImageView {

    public HeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        setImageResource(mode == 1 ? R.drawable.vote_heart_like : R.drawable.vote_heart_dislike);
    }

    public void playAnimation() {
        setScaleX(1.3f);
        setScaleY(1.3f);
        animate().scaleX(1f).scaleY(1f).setDuration(300);
    }
}
