// Stand-in for the ad SDK's interstitial: it loads at once, and shows and closes at once.
package com.evdarel.ad.interstitial;

import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private InterstitialAdListener listener;

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDisplayed();
                    listener.onInterstitialDismissed();
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
