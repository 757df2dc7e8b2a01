/*
 * Turns horizontal flings into swipe callbacks. With no listener the fling is left unhandled
 * (false); otherwise it is always consumed, even when no swipe is reported.
 */
package com.seltezo.selfie.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.seltezo.selfie.camera.TouchControlView;

public class TouchEditorControlView extends TouchControlView {
    private TouchEditorControlListener listener = null;
    public TouchEditorControlView(Context context) {
        super(context);
    }

    public TouchEditorControlView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public void setTouchEditorControlListener(TouchEditorControlListener  l){
        listener = l;
    }

    @Override
    public boolean onFling(MotionEvent firstEvent, MotionEvent secondEvent,
                                  float velocity_x, float velocity_y) {
        if(listener == null){
            return false;
        }
        float Verpos = 100;

        // Needs horizontal speed above the vertical and a magnitude over 100. A rightward fling
        // reports -1 and a leftward one 1; for example, vx 80 and vy 10 reports nothing.
        if(Math.abs(velocity_x)>Math.abs(velocity_y)) {

            if (velocity_x > Verpos) {
                listener.onSwipe(-1);
            } else if (velocity_x < -Verpos) {
                listener.onSwipe(1);
            }
        }

        return true;
    }

    public interface TouchEditorControlListener{
        void onSwipe(int direction);
    }
}
