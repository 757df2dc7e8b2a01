package com.cydelor.common.utils.bitmap;

import android.content.Context;

/**
 * Asks the image server for a picture scaled to a width.
 */
public class BitmapServerUtil {

    /**
     * Adds the width parameter "w" to the URL; an empty URL stays as it is.
     */
    public static String getScaledUrl(String url, int width) {
        if (url == null || url.isEmpty() || width <= 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "w=" + width;
    }

    /** The picture scaled to the screen width. */
    public static String getClipUrl(String url, Context context) {
        return getScaledUrl(url, context.getResources().getDisplayMetrics().widthPixels);
    }
}
