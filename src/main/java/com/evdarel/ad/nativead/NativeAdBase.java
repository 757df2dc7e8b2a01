package com.evdarel.ad.nativead;

import android.content.Context;
import android.view.View;

import com.evdarel.ad.core.AdLoadListener;

/**
 * A native ad of one network under one placement. Set the listener before loadAd: the networks
 * report their results to it.
 */
public abstract class NativeAdBase {
    protected Context context;
    protected String placementId;
    protected AdLoadListener listener;

    public NativeAdBase(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public abstract void loadAd();

    public abstract void destroy();

    public abstract boolean isAdLoaded();

    public abstract void registerViews(AdViewHolder viewHolder);

    public abstract String getIconUrl();

    public abstract String getTitle();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract View createMediaView();

    public abstract View createAdChoicesView();
}
