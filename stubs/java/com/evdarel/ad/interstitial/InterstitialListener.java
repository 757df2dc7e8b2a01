// Stand-in for the ad network's interstitial callbacks (ads are not rebuilt here).
package com.evdarel.ad.interstitial;

import com.evdarel.ad.AdError;

public interface InterstitialListener {
    void onLoaded();

    void onFailed(AdError error);

    void onFailed(String msg);

    void onShown();

    void onClicked();

    void onDismissed();

    void onImpression();
}
