// Stand-in for Google Mobile Ads' MediaView (ads are not rebuilt here): it shows a placeholder image.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
        ImageView image = new ImageView(context);
        image.setImageResource(android.R.drawable.ic_menu_gallery);
        addView(image);
    }
}
