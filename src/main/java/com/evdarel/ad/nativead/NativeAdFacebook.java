/*
 * Wraps a com.facebook.ads NativeAd behind NativeAdBase. loadAd creates the SDK ad and forwards
 * its load, error, click and impression callbacks to the shared listener. The getters and view
 * factories read from the ad only once it reports loaded. NativeAdRenderer places the MediaView
 * from createMediaView into the media container before registerViews runs, because registration
 * looks it up as that container's first child. destroy unregisters and drops the SDK ad, after
 * which the getters return null and isAdLoaded is false.
 */
package com.evdarel.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.evdarel.ad.AdLoadError;
import com.evdarel.ad.util.DisplayUtils;
import com.evdarel.ad.util.Logger;
import com.cydelor.common.utils.CollectionUtils;

public class NativeAdFacebook extends NativeAdBase {

    private NativeAd nativeAd;

    public NativeAdFacebook(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void loadAd() {
        Logger.debug("NativeAdFacebook loadAd PlacementId: %s", placementId);

        // A new SDK ad is built on every call, so the field always refers to the most recent
        // request.
        nativeAd = new NativeAd(context, placementId);
        // 设置监听器
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError e) {
                // The SDK error code and message pass unchanged into AdLoadError.
                listener.onAdFailed(new AdLoadError(e.getErrorCode(), e.getErrorMessage()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                listener.onAdLoaded(NativeAdFacebook.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClicked(NativeAdFacebook.this);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (listener != null) {
                    listener.onAdImpression(NativeAdFacebook.this);
                }
            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });

        nativeAd.loadAd();
    }

    /**
     * 销毁原生广告
     */
    @Override
    public void destroy() {
        if (nativeAd != null) {
            // Views are unregistered before the SDK ad is destroyed. The field is then nulled so
            // that isAdLoaded and every getter treat the wrapper as empty.
            nativeAd.unregisterView();
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public boolean isAdLoaded() {
        return nativeAd != null && nativeAd.isAdLoaded();
    }

    @Override
    public void registerViews(AdViewHolder pViewHolder) {
        // Registration needs a loaded ad, a holder and at least one click view. The last of these
        // keeps the clickViews.get(0) call in the forwarding listener below valid.
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            return;
        }
        if (pViewHolder == null) {
            return;
        }
        if (CollectionUtils.isEmpty(pViewHolder.clickViews)) {
            return;
        }
        try {
            ImageView adIconY = (ImageView) pViewHolder.rootView.findViewById(pViewHolder.iconId);
            FrameLayout pic = (FrameLayout) pViewHolder.rootView.findViewById(pViewHolder.mediaId);
            // The MediaView is the container's first child, placed there by NativeAdRenderer from
            // createMediaView. If the container id is not in the layout, findViewById returns null
            // and the resulting NullPointerException is caught below, so click forwarding still
            // runs.
            MediaView nativeAdMedia = (MediaView) pic.getChildAt(0);
            nativeAd.registerViewForInteraction(pViewHolder.rootView, nativeAdMedia, adIconY, pViewHolder.clickViews);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // 设置点击事件
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pViewHolder.clickViews.get(0).callOnClick();
            }
        };
        //除了第一个view其它view触发第一个view的点击
        for (int i = 1; i < pViewHolder.clickViews.size(); i++) {
            if (pViewHolder.clickViews.get(i).getId() == pViewHolder.mediaId) {
                pViewHolder.clickViews.get(i).setOnClickListener(null);
            } else {
                pViewHolder.clickViews.get(i).setOnClickListener(clickListener);
            }
        }
    }

    @Override
    public String getIconUrl() {
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            return null;
        }
        return "";
    }

    @Override
    public String getTitle() {
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            return null;
        }
        // The title is taken from the advertiser name rather than from a headline.
        return nativeAd.getAdvertiserName();
    }

    @Override
    public String getCallToAction() {
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            return null;
        }
        return nativeAd.getAdCallToAction();
    }

    @Override
    public String getBody() {
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            return null;
        }
        return nativeAd.getAdBodyText();
    }

    @Override
    public View createMediaView() {
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            return null;
        }
        MediaView mediaView = new MediaView(context);
        return mediaView;
    }

    @Override
    public View createAdChoicesView() {
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            return null;
        }
        // The AdChoices view is fixed at 20 by 15 dp, and any TextView inside it is shrunk to size
        // 8 in scaled pixels, the unit TextView.setTextSize(float) uses.
        AdChoicesView adView = new AdChoicesView(context, nativeAd, true);
        adView.getLayoutParams().height = DisplayUtils.dpToPx(context, 15.0F);
        adView.getLayoutParams().width = DisplayUtils.dpToPx(context, 20.0F);
        for (int i = 0; i < adView.getChildCount(); i++) {
            if (adView.getChildAt(i) instanceof TextView) {
                ((TextView) adView.getChildAt(i)).setTextSize(8);
            }
        }
        return adView;
    }

}
