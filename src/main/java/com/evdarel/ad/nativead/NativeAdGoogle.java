/*
 * Wraps the Google Mobile Ads AdLoader for the older content and app-install native formats behind
 * NativeAdBase. loadAd asks for both formats, and whichever arrives replaces any ad held before,
 * so at most one of contentAd and installAd is set. Every getter tries the content ad first and
 * the install ad second. createAdChoicesView builds the matching format's ad view and stores it,
 * and registerViews binds assets only when that view exists, so the AdChoices step must run before
 * registration. The protected constructor passes a null context and placement id to the base
 * class.
 */
package com.evdarel.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.evdarel.ad.AdLoadError;
import com.evdarel.ad.util.DisplayUtils;
import com.evdarel.ad.util.Logger;

public class NativeAdGoogle extends NativeAdBase {
    /**
     * After a load only one of these two ads is non-null, and destroy clears both.
     */
    private NativeContentAd contentAd;
    private NativeAppInstallAd installAd;

    /**
     * These are set by createAdChoicesView and read by registerViews. Each stays null until
     * createAdChoicesView runs while an ad of that format is held.
     */
    private NativeContentAdView contentAdView;
    private NativeAppInstallAdView installAdView;

    protected NativeAdGoogle() {
        super((Context) null, (String) null);
    }

    /**
     * 加载广告
     */
    @Override
    public void loadAd() {
        Logger.debug("NativeAdGoogle loadAd PlacementId: %s", placementId);
        AdLoader adLoader = new AdLoader.Builder(context, placementId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        Logger.debug("NativeAdGoogle onAppInstallAdLoaded");
                        // Calling destroy first releases whatever ad an earlier load left behind,
                        // so a content ad and an install ad are never held together.
                        NativeAdGoogle.this.destroy();
                        installAd = nativeAppInstallAd;
                        // Load and impression are reported back to back, so the impression is
                        // counted at load time rather than when the ad is shown.
                        listener.onAdLoaded(NativeAdGoogle.this);
                        listener.onAdImpression(NativeAdGoogle.this);
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        Logger.debug("NativeAdGoogle onContentAdLoaded");
                        NativeAdGoogle.this.destroy();
                        contentAd = nativeContentAd;
                        listener.onAdLoaded(NativeAdGoogle.this);
                        listener.onAdImpression(NativeAdGoogle.this);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // The loader supplies only an error code, so the message is left empty.
                        listener.onAdFailed(new AdLoadError(errorCode, ""));
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // The listener receives the ad being opened as a click.
                        listener.onAdClicked(NativeAdGoogle.this);
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * 销毁原生广告
     */
    @Override
    public void destroy() {
        if (contentAd != null) {
            contentAd.destroy();
            contentAd = null;
        }
        if (installAd != null) {
            installAd.destroy();
            installAd = null;
        }
    }

    @Override
    public boolean isAdLoaded() {
        return contentAd != null || installAd != null;
    }

    @Override
    public void registerViews(AdViewHolder pViewHolder) {
        // Nothing is bound if createAdChoicesView has not run for this format. NativeAdRenderer
        // calls it only when the holder has an adChoicesId above zero.
        if (contentAd != null && contentAdView != null) {
            //注册所有参与交互的视图并配置他们
            if (pViewHolder.titleId > 0) {
                contentAdView.setHeadlineView(pViewHolder.rootView.findViewById(pViewHolder.titleId));
            }
            if (pViewHolder.bodyId > 0) {
                contentAdView.setBodyView(pViewHolder.rootView.findViewById(pViewHolder.bodyId));
            }
            if (pViewHolder.ctaId > 0) {
                contentAdView.setCallToActionView(pViewHolder.rootView.findViewById(pViewHolder.ctaId));
            }
            if (pViewHolder.iconId > 0) {
                //广告商标
                contentAdView.setLogoView(pViewHolder.rootView.findViewById(pViewHolder.iconId));
            }
            if (pViewHolder.mediaId > 0) {
                ViewGroup pic = (ViewGroup) pViewHolder.rootView.findViewById(pViewHolder.mediaId);
                // The first child is the MediaView that NativeAdRenderer inserted from
                // createMediaView. A child of any other type leaves the media slot unset.
                View adView = pic.getChildAt(0);
                if (adView instanceof MediaView) {
                    contentAdView.setMediaView((MediaView) adView);
                }
            }
            //通过NativeAdView设置广告
            contentAdView.setNativeAd(contentAd);
        }
        if (installAd != null && installAdView != null) {
            if (pViewHolder.titleId > 0) {
                installAdView.setHeadlineView(pViewHolder.rootView.findViewById(pViewHolder.titleId));
            }
            if (pViewHolder.bodyId > 0) {
                installAdView.setBodyView(pViewHolder.rootView.findViewById(pViewHolder.bodyId));
            }
            if (pViewHolder.ctaId > 0) {
                installAdView.setCallToActionView(pViewHolder.rootView.findViewById(pViewHolder.ctaId));
            }
            // Install ads register their app icon in the slot where content ads register their
            // logo.
            if (pViewHolder.iconId > 0) {
                installAdView.setIconView(pViewHolder.rootView.findViewById(pViewHolder.iconId));
            }
            if (pViewHolder.mediaId > 0) {
                ViewGroup pic = (ViewGroup) pViewHolder.rootView.findViewById(pViewHolder.mediaId);
                View adView = pic.getChildAt(0);
                if (adView instanceof MediaView) {
                    installAdView.setMediaView((MediaView) adView);
                }
            }
            // The native ad is set only after all asset views have been assigned.
            installAdView.setNativeAd(installAd);
        }
    }

    @Override
    public String getIconUrl() {
        // For a content ad, the logo URI serves as the icon URL; for an install ad, the app icon's
        // URI is used.
        if (contentAd != null && contentAd.getLogo() != null) {
            return contentAd.getLogo().getUri().toString();
        }
        if (installAd != null && installAd.getIcon() != null) {
            return installAd.getIcon().getUri().toString();
        }
        return null;
    }

    @Override
    public String getTitle() {
        // A blank headline is treated like a missing one and falls through, ending in null, which
        // NativeAdRenderer turns into a hidden view. The other text getters work the same way.
        if (contentAd != null && !TextUtils.isEmpty(contentAd.getHeadline())) {
            return contentAd.getHeadline().toString();
        }
        if (installAd != null && !TextUtils.isEmpty(installAd.getHeadline())) {
            return installAd.getHeadline().toString();
        }
        return null;
    }

    @Override
    public String getCallToAction() {
        if (contentAd != null && !TextUtils.isEmpty(contentAd.getCallToAction())) {
            return contentAd.getCallToAction().toString();
        }
        if (installAd != null && !TextUtils.isEmpty(installAd.getCallToAction())) {
            return installAd.getCallToAction().toString();
        }
        return null;
    }

    @Override
    public String getBody() {
        if (contentAd != null && !TextUtils.isEmpty(contentAd.getBody())) {
            return contentAd.getBody().toString();
        }
        if (installAd != null && !TextUtils.isEmpty(installAd.getBody())) {
            return installAd.getBody().toString();
        }
        return null;
    }

    @Override
    public View createMediaView() {
        // A new MediaView is built on each call, and one is returned only while an ad of either
        // format is held.
        if (contentAd == null && installAd == null) {
            return null;
        }
        MediaView mediaView = new MediaView(context);
        return mediaView;
    }

    @Override
    public View createAdChoicesView() {
        if (contentAd != null) {
            // Each call builds a fresh 50 by 15 dp ad view and overwrites the stored one, so
            // registerViews binds to the view from the latest call.
            contentAdView = new NativeContentAdView(context);
            contentAdView.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            DisplayUtils.dpToPx(context, 50.0F), DisplayUtils.dpToPx(context, 15.0F)));
            return contentAdView;
        }
        if (installAd != null) {
            installAdView = new NativeAppInstallAdView(context);
            installAdView.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            DisplayUtils.dpToPx(context, 50.0F), DisplayUtils.dpToPx(context, 15.0F)));
            return installAdView;
        }
        // Without a loaded ad no view is returned, and NativeAdRenderer then leaves the AdChoices
        // container unchanged.
        return null;
    }
}
