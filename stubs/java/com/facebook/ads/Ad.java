// Stand-in for Audience Network's Ad (ads are not rebuilt here).
package com.facebook.ads;

public interface Ad {
}
