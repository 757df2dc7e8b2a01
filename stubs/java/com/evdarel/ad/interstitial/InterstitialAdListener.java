// Stand-in for the ad network's interstitial listener (ads are not rebuilt here).
package com.evdarel.ad.interstitial;

import com.evdarel.ad.AdError;

public interface InterstitialAdListener {
    void onAdLoaded();

    void onAdClicked();

    void onAdOpened();

    void onInterstitialDismissed();

    void onAdImpression();

    void onAdLoadFailed(String message);

    void onAdError(AdError error);
}
