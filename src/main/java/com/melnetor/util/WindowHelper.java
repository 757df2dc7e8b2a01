/*
 * Switches an activity to sticky immersive full screen whenever its window gains focus; losing
 * focus leaves the flags as they are.
 */
package com.melnetor.util;

import android.app.Activity;
import android.view.View;

public class WindowHelper {

    /**
     * Hides the system bars while the window has focus.
     */
    public static void applyImmersiveMode(Activity activity, boolean hasFocus) {
        if (hasFocus) {
            // The layout flags keep content placed behind the bars, so it does not shift when they
            // hide.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
