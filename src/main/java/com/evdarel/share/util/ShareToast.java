/*
 * Shows a short toast from a string resource, as a one-line helper for the share screens.
 */
package com.evdarel.share.util;

import android.content.Context;
import android.widget.Toast;

public class ShareToast {
    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
