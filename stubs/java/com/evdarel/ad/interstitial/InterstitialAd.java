// Stand-in for the ad network's interstitial (ads are not rebuilt here): it loads at once; shown, it closes at once.
package com.evdarel.ad.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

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

    /** The gallery collage's listener, told under its own names. */
    public void setListener(final AdListener adListener) {
        setListener(new InterstitialListener() {
            public void onLoaded() {
                adListener.onAdLoaded();
            }

            public void onFailed(com.evdarel.ad.AdError error) {
                adListener.onAdError(error);
            }

            public void onFailed(String msg) {
                adListener.onAdFailed(msg);
            }

            public void onShown() {
                adListener.onAdShown();
            }

            public void onClicked() {
                adListener.onAdClicked();
            }

            public void onDismissed() {
                adListener.onAdDismissed();
            }

            public void onImpression() {
                adListener.onAdImpression();
            }
        });
    }

    public void load() {
        loaded = true;
        if (listener != null) {
            listener.onLoaded();
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (adListener != null) {
            // The editors show it from a worker; it closes on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (adListener != null) {
                        adListener.onInterstitialDisplayed();
                        adListener.onInterstitialDismissed();
                    }
                }
            });
        }
        // Held here: a listener may destroy the ad (and drop itself) while it is told.
        InterstitialListener told = listener;
        if (told == null) {
            return;
        }
        told.onShown();
        told.onAdShown();
        told.onImpression();
        told.onDismissed();
        told.onAdDismissed();
    }

    public void destroy() {
        listener = null;
        adListener = null;
        loaded = false;
    }

    private InterstitialAdListener adListener;

    public void setAdListener(InterstitialAdListener listener) {
        adListener = listener;
    }

    public void loadAd() {
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }
}
