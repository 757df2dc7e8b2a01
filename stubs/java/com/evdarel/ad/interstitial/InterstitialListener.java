// Stand-in for the ad network's interstitial callbacks (ads are not rebuilt here); the editor's and
// the pre-editor's listeners use different names of the same events, so each is empty until implemented.
package com.evdarel.ad.interstitial;

import com.evdarel.ad.AdError;

public interface InterstitialListener {
    default void onLoaded() {
    }

    default void onFailed(AdError error) {
    }

    default void onFailed(String msg) {
    }

    default void onShown() {
    }

    default void onClicked() {
    }

    default void onDismissed() {
    }

    default void onImpression() {
    }

    default void onAdLoaded() {
    }

    default void onAdShown() {
    }

    default void onAdFailed(String msg) {
    }

    default void onAdClicked() {
    }

    default void onAdCompleted() {
    }

    default void onAdDismissed() {
    }

    default void onAdError(AdError error) {
    }
}
