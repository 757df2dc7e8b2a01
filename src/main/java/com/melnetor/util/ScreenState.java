package com.melnetor.util;

/** Whether the camera view's height differs from the screen's (a navigation bar shown). */
public class ScreenState {
    private static boolean heightChanged;

    public static void setHeightChanged(boolean changed) {
        heightChanged = changed;
    }

    public static boolean isHeightChanged() {
        return heightChanged;
    }
}
