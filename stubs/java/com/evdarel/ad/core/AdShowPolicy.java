// Stand-in for the ad SDK's show policy (not rebuilt here): every placement may show.
package com.evdarel.ad.core;

public class AdShowPolicy {

    public static boolean canShow(int placement) {
        return true;
    }
}
