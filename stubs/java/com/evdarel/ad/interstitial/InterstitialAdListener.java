// Stand-in for the ad SDK's interstitial listener (ads are not rebuilt here); the editors implement it under two sets of names.
package com.evdarel.ad.interstitial;

import com.evdarel.ad.AdError;

public interface InterstitialAdListener {
    void onAdLoaded();

    void onAdClicked();

    void onInterstitialDismissed();

    void onAdError(AdError error);

    default void onInterstitialDisplayed() {
    }

    default void onLoggingImpression() {
    }

    default void onAdFailed(String s) {
    }

    default void onAdOpened() {
    }

    default void onAdImpression() {
    }

    default void onAdLoadFailed(String message) {
    }
}
