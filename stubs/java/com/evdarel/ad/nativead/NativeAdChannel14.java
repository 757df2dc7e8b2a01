// Stand-in for the native ad of ad network 14 (ads are not rebuilt here): the same plain ad as network 13's.
package com.evdarel.ad.nativead;

import android.content.Context;

import com.evdarel.ad.server.AdItem;

public class NativeAdChannel14 extends NativeAdChannel13 {

    public NativeAdChannel14(Context context, AdItem.AdInfo info) {
        super(context, info);
    }
}
