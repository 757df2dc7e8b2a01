// Stand-in for Google Mobile Ads' NativeContentAd (ads are not rebuilt here).
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public Image getLogo() {
        return null;
    }
}
