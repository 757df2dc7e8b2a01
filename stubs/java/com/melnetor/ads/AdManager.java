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

    public static AdManager getInstance() {
        return getInstance(null);
    }

    /**
     * The interstitial of an editor; the stand-in loads at once, and shows and closes at once.
     */
    public com.evdarel.ad.interstitial.InterstitialAd createInterstitialAd(Activity activity) {
        return new com.evdarel.ad.interstitial.InterstitialAd();
    }

    public void setAdState(int slot, int state) {
    }

    public void setLastShowTime(int slot, long time) {
    }

    public boolean isAdEnabled(int slot) {
        return true;
    }

    public boolean isAdExpired(int slot) {
        return true;
    }

    public void reset() {
    }

    /**
     * Placement ads of the maker's network: none is ever ready here, so the screen goes on at once.
     */
    public static void prepare(String placement) {
    }

    public static boolean isReady(String placement) {
        return false;
    }

    public static void show(String placement) {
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
