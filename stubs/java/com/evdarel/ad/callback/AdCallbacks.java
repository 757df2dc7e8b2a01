// Stand-in for the ad SDK's callbacks (ads are not rebuilt here).
package com.evdarel.ad.callback;

public class AdCallbacks {

    public interface Listener {
        void onAdLoaded();

        void onAdFailed();
    }
}
