// Stand-in for Google Mobile Ads' UnifiedNativeAd (ads are not rebuilt here).
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd extends NativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
