// Stand-in for the ad SDK's interstitial listener (ads are not rebuilt here).
package com.evdarel.ad.interstitial;

import com.evdarel.ad.AdError;

public interface InterstitialAdListener {
    void onAdLoaded();

    void onInterstitialDisplayed();

    void onAdClicked();

    void onInterstitialDismissed();

    void onLoggingImpression();

    void onAdFailed(String s);

    void onAdError(AdError error);
}
