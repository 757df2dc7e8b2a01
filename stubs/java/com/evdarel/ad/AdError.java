// Stand-in for the ad network's error (ads are not rebuilt here).
package com.evdarel.ad;

public class AdError {
    public String message;

    public AdError(String message) {
        this.message = message;
    }
}
