package com.cydelor.mediabridgelib.util;

import android.content.res.Resources;

/** The screen's size in pixels. */
public class ScreenSizeUtil {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
