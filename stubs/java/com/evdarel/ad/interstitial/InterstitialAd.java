// Stand-in for the ad network's interstitial (ads are not rebuilt here): it loads at once; shown, it closes at once.
package com.evdarel.ad.interstitial;

import android.app.Activity;

public class InterstitialAd extends InterstitialAdLoader {
    private final Activity activity;
    private InterstitialListener listener;
    private boolean loaded = false;

    public InterstitialAd(Activity activity) {
        this.activity = activity;
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        loaded = true;
        if (listener != null) {
            listener.onLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (listener == null) {
            return;
        }
        listener.onShown();
        listener.onImpression();
        listener.onDismissed();
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
