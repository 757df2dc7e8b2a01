package com.evdarel.ad.core;

import com.evdarel.ad.AdLoadError;
import com.evdarel.ad.nativead.NativeAdBase;

/**
 * Hears what a native ad reports. A caller that only counts loads and failures overrides onLoaded
 * and onLoadFailed.
 */
public abstract class AdLoadListener {

    public void onAdLoaded(NativeAdBase ad) {
        onLoaded();
    }

    public void onAdFailed(AdLoadError error) {
        onLoadFailed();
    }

    public void onAdClicked(NativeAdBase ad) {
    }

    public void onAdImpression(NativeAdBase ad) {
    }

    public void onLoaded() {
    }

    public void onLoadFailed() {
    }
}
