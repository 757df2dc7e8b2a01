// Stand-in for Google Mobile Ads' native ad formats' base (ads are not rebuilt here): a plain ad, a headline, a body and a call to action, with no icon.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }

    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return "A plain ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return null;
    }

    public void destroy() {
    }
}
