// Stand-in for the native ad of ad network 13 (ads are not rebuilt here): it loads at once as a plain ad, a title, a body, a call to action and a placeholder image.
package com.evdarel.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evdarel.ad.server.AdItem;

public class NativeAdChannel13 extends NativeAdBase {
    private boolean loaded = false;

    public NativeAdChannel13(Context context, AdItem.AdInfo info) {
        super(context, info.advertiseKey);
    }

    @Override
    public void loadAd() {
        loaded = true;
        listener.onAdLoaded(this);
    }

    @Override
    public void destroy() {
        loaded = false;
    }

    @Override
    public boolean isAdLoaded() {
        return loaded;
    }

    @Override
    public void registerViews(AdViewHolder viewHolder) {
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getTitle() {
        return loaded ? "Ad" : null;
    }

    @Override
    public String getBody() {
        return loaded ? "A plain ad" : null;
    }

    @Override
    public String getCallToAction() {
        return loaded ? "Open" : null;
    }

    @Override
    public View createMediaView() {
        if (!loaded) {
            return null;
        }
        ImageView image = new ImageView(context);
        image.setImageResource(android.R.drawable.ic_menu_gallery);
        return image;
    }

    @Override
    public View createAdChoicesView() {
        return null;
    }
}
