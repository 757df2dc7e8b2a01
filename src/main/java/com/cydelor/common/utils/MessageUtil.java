/*
 * Shows a string resource through ToastUtil.showToast; showToast is the same call under another
 * name.
 */
package com.cydelor.common.utils;

import android.content.Context;

import com.melnetor.util.ToastUtil;

public class MessageUtil {

    public static void show(Context context, int resId) {
        ToastUtil.showToast(context, resId);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }
}
