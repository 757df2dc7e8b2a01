// Stand-in for the multi-pick gallery's banner ad (ad network not rebuilt here): the same plain ad as GalleryBannerAd.
package com.melnetor.ads;

import android.app.Activity;
import android.os.Handler;
import android.widget.RelativeLayout;

public class MultiGalleryBannerAd extends GalleryBannerAd {

    public MultiGalleryBannerAd(Activity activity, Handler handler, RelativeLayout layout) {
        super(activity, handler, layout);
    }
}
