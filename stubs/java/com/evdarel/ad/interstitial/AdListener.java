// Stand-in for the ad SDK's interstitial listener (ads are not rebuilt here).
package com.evdarel.ad.interstitial;

import com.evdarel.ad.AdError;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed(String message);

    void onAdShown();

    void onAdClicked();

    void onAdImpression();

    void onAdDismissed();

    void onAdError(AdError error);
}
