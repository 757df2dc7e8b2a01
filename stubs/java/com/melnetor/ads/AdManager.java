// Stand-in for the maker's ad manager (ads are not rebuilt here): a banner loads at once as a plain ad, a title and a placeholder image.
package com.melnetor.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarel.ad.callback.AdCallbacks;

public class AdManager {
    private static AdManager instance = null;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private final java.util.Map<Integer, Integer> states = new java.util.HashMap<>();
    private final java.util.Map<Integer, Long> times = new java.util.HashMap<>();

    public static AdManager getInstance() {
        return getInstance(null);
    }

    public com.evdarel.ad.interstitial.InterstitialAd createInterstitial(Activity activity) {
        return new com.evdarel.ad.interstitial.InterstitialAd();
    }

    /** State 4 is loaded. */
    public void setAdState(int slot, int state) {
        states.put(slot, state);
    }

    public void setAdTime(int slot, long time) {
        times.put(slot, time);
    }

    public boolean isReady(int slot) {
        Integer state = states.get(slot);
        return state != null && state == 4;
    }

    public boolean isShownRecently(int slot) {
        return false;
    }

    public void release() {
        states.clear();
    }

    public void showBanner(Activity activity, View container, AdCallbacks.Listener listener) {
        LinearLayout ad = new LinearLayout(activity);
        ImageView image = new ImageView(activity);
        image.setImageResource(android.R.drawable.ic_menu_gallery);
        TextView title = new TextView(activity);
        title.setText("Ad");
        ad.addView(image);
        ad.addView(title);
        ((ViewGroup) container).addView(ad);
        if (listener != null) {
            listener.onAdLoaded();
        }
    }
}
