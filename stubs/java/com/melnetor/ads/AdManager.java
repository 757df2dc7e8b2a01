// Stand-in for the maker's ad manager (ads are not rebuilt here): a banner loads at once as a plain ad, a title and a placeholder image; an interstitial loads at once and closes at once.
package com.melnetor.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarel.ad.callback.AdCallbacks;
import com.evdarel.ad.interstitial.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

public class AdManager {
    private static AdManager instance = null;

    /** State of each ad slot: 2 loading, 4 loaded, 8 failed. */
    private final Map<Integer, Integer> states = new HashMap<Integer, Integer>();
    private final Map<Integer, Long> loadTimes = new HashMap<Integer, Long>();

    public static synchronized AdManager getInstance() {
        return getInstance(null);
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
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

    public InterstitialAd createInterstitial(Activity activity) {
        return new InterstitialAd(activity);
    }

    public void setAdState(int slot, int state) {
        states.put(slot, state);
    }

    public void setLoadTime(int slot, long time) {
        loadTimes.put(slot, time);
    }

    public boolean isLoaded(int slot) {
        Integer state = states.get(slot);
        return state != null && state == 4;
    }

    /** A loaded ad expires once shown (load time 0). */
    public boolean isExpired(int slot) {
        Long time = loadTimes.get(slot);
        return time == null || time == 0L;
    }

    public void clearInterstitial() {
    }

    // The gallery collage's names for the same calls.
    public void setAdTime(int slot, long time) {
        setLoadTime(slot, time);
    }

    public boolean isReady(int slot) {
        return isLoaded(slot);
    }

    public boolean isShownRecently(int slot) {
        return isExpired(slot);
    }

    /** The slots' ads are gone: each loads again. */
    public void release() {
        states.clear();
    }

    public InterstitialAd createInterstitialAd(Activity activity) {
        return createInterstitial(activity);
    }

    public void setLastShowTime(int slot, long time) {
        setLoadTime(slot, time);
    }

    public boolean isAdEnabled(int slot) {
        return true;
    }

    public boolean isAdExpired(int slot) {
        return isExpired(slot);
    }

    public void reset() {
        clearInterstitial();
    }

    /**
     * Placement ads of the maker's network: none is ever ready here, so the screen goes on at once.
     */
    public static void prepare(String placement) {
    }

    public static void preload(String placement) {
    }

    public static boolean isReady(String placement) {
        return false;
    }

    public static void show(String placement) {
    }

    // The pre-editor's names for the members above.
    public InterstitialAd newInterstitialAd(Activity activity) {
        return createInterstitial(activity);
    }

    public boolean isAdReady(int slot) {
        return isLoaded(slot) && !isExpired(slot);
    }

    /** An ad loaded is shown once: a shown (expired) one is loaded again. */
    public boolean isCooldown(int slot) {
        return isExpired(slot);
    }

    /** The pre-editor's share waits for no interstitial: none is loaded here for it. */
    public void showInterstitial(Activity activity, Object listener, Object extra) {
    }

    /** Every ad slot is on. */
    public boolean isEnabled(int slot) {
        return true;
    }

    public boolean needsLoad(int slot) {
        return !isLoaded(slot) || isExpired(slot);
    }

    public void setAdLoadTime(int slot, long time) {
        setLoadTime(slot, time);
    }
}
