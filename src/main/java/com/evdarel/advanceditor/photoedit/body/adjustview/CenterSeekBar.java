/*
 * Gives callers one listener for all three platform SeekBar callbacks. The start and stop events
 * carry this bar, and progress changes pass through with their fromUser flag. The constructor
 * installs a single forwarding listener on the superclass, and setOnSeekBarChangeListener only
 * swaps its target. A listener can therefore be set or replaced at any time, and events that
 * arrive before one is set are dropped.
 */
package com.evdarel.advanceditor.photoedit.body.adjustview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A 0..100 bar whose middle (50) is no change; it tells its listener of the start and end of a
 * drag and of each change.
 */
public class CenterSeekBar extends SeekBar {

    public interface SeekBarTouchListener {
        void onSeekStart(CenterSeekBar bar);

        void onSeekStop(CenterSeekBar bar);

        void onProgressChanged(int progress, boolean fromUser);
    }

    private SeekBarTouchListener listener;

    public CenterSeekBar(Context context) {
        this(context, null);
    }

    public CenterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The range is 0..100 and the starting progress 50 is the neutral middle.
        setMax(100);
        setProgress(50);
        // Goes through super because the overload below takes another type. A caller passing a
        // platform OnSeekBarChangeListener to the inherited method would replace this forwarder,
        // and the SeekBarTouchListener would then hear nothing.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onSeekStart(CenterSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onSeekStop(CenterSeekBar.this);
                }
            }
        });
    }

    /**
     * An overload by parameter type: it stores the target only and leaves the platform listener
     * installed by the constructor in place.
     */
    public void setOnSeekBarChangeListener(SeekBarTouchListener listener) {
        this.listener = listener;
    }
}
