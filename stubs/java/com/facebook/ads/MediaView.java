// Stand-in for Audience Network's MediaView (ads are not rebuilt here): it shows a placeholder image.
package com.facebook.ads;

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
