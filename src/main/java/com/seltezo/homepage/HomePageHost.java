package com.seltezo.homepage;

import com.melnetor.ads.AdShowCondition;

/**
 * The screen that holds the home page. Its ads (the start-app dialog, the banner) show while
 * canShowStartAppAd() says so.
 */
public interface HomePageHost extends AdShowCondition {

    boolean canShowStartAppAd();

    @Override
    default boolean canShow() {
        return canShowStartAppAd();
    }
}
