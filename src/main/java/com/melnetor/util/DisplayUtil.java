/*
 * Converts dp to pixels by the screen density; dp2px and dip2px only call dpToPx.
 */
package com.melnetor.util;

import android.content.Context;

public class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 before the cast to round, so 3.4 px becomes 3 and 3.6 becomes 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
