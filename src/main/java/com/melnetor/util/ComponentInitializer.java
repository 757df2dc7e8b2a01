package com.melnetor.util;

import android.content.Context;

/**
 * Keeps the screen width for views that lay out before any activity has measured it.
 */
public class ComponentInitializer {
    private static int screenWidth = 0;

    public static void init(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }
}
