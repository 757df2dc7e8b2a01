// Stand-in for the ad SDK's error (ads are not rebuilt here).
package com.evdarel.ad;

public class AdError {
    public String message;
}
