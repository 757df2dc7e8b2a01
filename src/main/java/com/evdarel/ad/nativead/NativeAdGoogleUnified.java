/*
 * Wraps a Google Mobile Ads UnifiedNativeAd behind NativeAdBase. loadAd requests the ad with video
 * starting muted and forwards load, failure and open (as a click) to the shared listener.
 * registerViews binds the holder's asset views to a UnifiedNativeAdView found in the layout and
 * fills their text and icon from the ad. It locates the media view by the fixed id 8977 that
 * createMediaView assigns, so that MediaView must already sit inside the media container. No
 * AdChoices view is supplied.
 */
package com.evdarel.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.evdarel.ad.AdLoadError;
import com.evdarel.ad.util.Logger;

public class NativeAdGoogleUnified extends NativeAdBase {

    private UnifiedNativeAd unifiedAd;

    public NativeAdGoogleUnified(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * 请求加载原声广告
     */
    @Override
    public void loadAd() {
        Logger.debug("NativeAdGoogle loadAd PlacementId: %s", placementId);
        AdLoader.Builder builder = new AdLoader.Builder(context, placementId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // A new load destroys the previous ad first, so only the latest one is held.
                if (unifiedAd != null) {
                    unifiedAd.destroy();
                }
                unifiedAd = unifiedNativeAd;
                listener.onAdLoaded(NativeAdGoogleUnified.this);
                // The impression is reported right after the load, before any view shows the ad.
                listener.onAdImpression(NativeAdGoogleUnified.this);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        AdLoader adLoader = builder.withNativeAdOptions(adOptions).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Only the error code is available here, so the message is left empty.
                listener.onAdFailed(new AdLoadError(errorCode, ""));
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                listener.onAdClicked(NativeAdGoogleUnified.this);
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * 销毁原生广告
     */
    @Override
    public void destroy() {
        if (unifiedAd != null) {
            unifiedAd.destroy();
            unifiedAd = null;
        }
    }

    @Override
    public boolean isAdLoaded() {
        return unifiedAd != null;
    }

    @Override
    public void registerViews(AdViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }
        // Binding needs a UnifiedNativeAdView in the layout. An adViewId of zero or below, no
        // loaded ad, or no view at that id makes this method return without binding.
        if (viewHolder.adViewId <= 0) {
            return;
        }
        if (unifiedAd == null) {
            return;
        }
        UnifiedNativeAdView adView = (UnifiedNativeAdView) viewHolder.rootView.findViewById(viewHolder.adViewId);
        if (adView == null) {
            return;
        }
        if (viewHolder.titleId > 0) {
            adView.setHeadlineView(viewHolder.rootView.findViewById(viewHolder.titleId));
        }
        if (viewHolder.bodyId > 0) {
            adView.setBodyView(viewHolder.rootView.findViewById(viewHolder.bodyId));
        }
        if (viewHolder.ctaId > 0) {
            adView.setCallToActionView(viewHolder.rootView.findViewById(viewHolder.ctaId));
        }
        if (viewHolder.iconId > 0) {
            adView.setIconView(viewHolder.rootView.findViewById(viewHolder.iconId));
        }
        if (viewHolder.mediaId > 0) {
            ViewGroup pic = (ViewGroup) viewHolder.rootView.findViewById(viewHolder.mediaId);
            // 8977 为 createMediaView 中设置的 MediaView id
            MediaView fuckMedia = (MediaView) pic.findViewById(8977);
            // If the container has no view with that id, the lookup yields null and null is passed
            // as the media view.
            adView.setMediaView(fuckMedia);
        }
        // The views are filled here as well as by NativeAdRenderer. The headline view is written
        // only when the ad has a headline.
        if (adView.getHeadlineView() != null && unifiedAd.getHeadline() != null) {
            ((TextView) adView.getHeadlineView()).setText(unifiedAd.getHeadline());
        }
        // A missing body or call to action makes its view INVISIBLE, while a missing icon below is
        // made GONE. NativeAdRenderer's posted text updates can still change the text views'
        // visibility afterwards.
        if (unifiedAd.getBody() == null && adView.getBodyView() != null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else if (adView.getBodyView() != null) {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(unifiedAd.getBody());
        }
        if (unifiedAd.getCallToAction() == null && adView.getCallToActionView() != null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else if (adView.getCallToActionView() != null) {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(unifiedAd.getCallToAction());
        }
        if (unifiedAd.getIcon() == null && adView.getIconView() != null) {
            adView.getIconView().setVisibility(View.GONE);
        } else if (adView.getIconView() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    unifiedAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // setNativeAd comes last, after every asset view has been assigned and filled.
        adView.setNativeAd(unifiedAd);
    }

    @Override
    public String getIconUrl() {
        // Each check guards the next call, so a missing icon or URI yields null instead of an
        // exception.
        if (unifiedAd != null && unifiedAd.getIcon() != null && unifiedAd.getIcon().getUri() != null) {
            return unifiedAd.getIcon().getUri().toString();
        }
        return null;
    }

    @Override
    public String getTitle() {
        // Empty text counts as missing and becomes null.
        if (unifiedAd != null && !TextUtils.isEmpty(unifiedAd.getHeadline())) {
            return unifiedAd.getHeadline().toString();
        }
        return null;
    }

    @Override
    public String getCallToAction() {
        if (unifiedAd != null && !TextUtils.isEmpty(unifiedAd.getCallToAction())) {
            return unifiedAd.getCallToAction().toString();
        }
        return null;
    }

    @Override
    public String getBody() {
        if (unifiedAd != null && !TextUtils.isEmpty(unifiedAd.getBody())) {
            return unifiedAd.getBody().toString();
        }
        return null;
    }

    @Override
    public View createMediaView() {
        if (unifiedAd == null) {
            return null;
        }
        MediaView mediaView = new MediaView(context);
        // registerViews looks up this id inside the media container, so changing one requires
        // changing the other.
        mediaView.setId(8977);
        return mediaView;
    }

    @Override
    public View createAdChoicesView() {
        // Returning null leaves the AdChoices container untouched, because NativeAdRenderer skips
        // null children.
        return null;
    }
}
