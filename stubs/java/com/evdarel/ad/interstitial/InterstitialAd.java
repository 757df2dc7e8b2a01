// Stand-in for the ad SDK's interstitial (ads are not rebuilt here): it loads at once, shows and closes at once.
package com.evdarel.ad.interstitial;

public class InterstitialAd {
    private AdListener listener;

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public void show() {
        if (listener != null) {
            listener.onAdShown();
            listener.onAdDismissed();
        }
    }

    public void destroy() {
        listener = null;
    }
}
