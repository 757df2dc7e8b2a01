package com.melnetor.util;

/**
 * The home menu's tap guard: true when the tap may go on (ClickUtil's 500 ms rule).
 */
public class ClickGuard {

    public static boolean isFastClick() {
        return ClickUtil.canClick();
    }
}
