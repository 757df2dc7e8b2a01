// Stand-in for the gallery's banner ad (ad network not rebuilt here): loads at once and shows a plain ad, a title on a placeholder colour.
package com.melnetor.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GalleryBannerAd {
    private RelativeLayout layout;
    private TextView adView;

    public GalleryBannerAd(Activity activity, Handler handler, RelativeLayout layout) {
        this.layout = layout;
        adView = new TextView(activity);
        adView.setText("Ad");
        adView.setGravity(Gravity.CENTER);
        adView.setBackgroundColor(Color.LTGRAY);
        adView.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
        layout.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    public void destroy() {
        layout.removeView(adView);
    }
}
