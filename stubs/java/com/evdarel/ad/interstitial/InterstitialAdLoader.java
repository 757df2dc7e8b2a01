// Stand-in for the ad network's interstitial under its loader's name (ads are not rebuilt here): the listener hears what the interstitial does (it loads at once; shown, it closes at once).
package com.evdarel.ad.interstitial;

import com.evdarel.ad.AdError;

public abstract class InterstitialAdLoader {

    public abstract void setListener(InterstitialListener listener);

    public abstract void load();

    public abstract void show();

    public abstract void destroy();

    public void setAdListener(final InterstitialAdListener adListener) {
        setListener(new InterstitialListener() {
            @Override
            public void onLoaded() {
                adListener.onAdLoaded();
            }

            @Override
            public void onFailed(AdError error) {
                adListener.onAdError(error);
            }

            @Override
            public void onFailed(String message) {
                adListener.onAdLoadFailed(message);
            }

            @Override
            public void onShown() {
                adListener.onAdOpened();
            }

            @Override
            public void onClicked() {
                adListener.onAdClicked();
            }

            @Override
            public void onDismissed() {
                adListener.onInterstitialDismissed();
            }

            @Override
            public void onImpression() {
                adListener.onAdImpression();
            }
        });
    }
}
