package com.melnetor.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Shows the string resId; duration 0 is Toast.LENGTH_SHORT, 1 Toast.LENGTH_LONG.
     */
    public static void show(Context context, int duration, int resId) {
        Toast.makeText(context, resId, duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
