/*
 * Loads the image at a URL into an ImageView through Glide, tied to the view's context.
 */
package com.evdarel.ad.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {

    public static void load(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
