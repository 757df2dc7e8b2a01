/*
 * Drives the home-screen banner slot: setup sizes the ad view and placeholder image to the
 * caller's width and height, builds the view holder, then gets or creates the native ad loader and
 * starts a load that only reports stat events. renderBanner later puts the placeholder back and,
 * if the gate is open and an ad is loaded, renders the ad and slides it in over the placeholder.
 * canShow joins a local enabled flag with the gate passed to the constructor, and destroy uses it
 * too. setup must run first, since resetViews and renderBanner use the views it finds.
 */
package com.seltezo.selfie.ads;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnetor.selfie.R;
import com.melnetor.selfie.AppContext;
import com.melnetor.stat.StatApi;
import com.melnetor.ui.gcssloop.RCRelativeLayout;
import com.evdarel.ad.AdConfig;
import com.evdarel.ad.core.AdLoadListener;
import com.evdarel.ad.core.AdUtils;
import com.evdarel.ad.log.AdLog;
import com.evdarel.ad.nativead.AdViewHolder;
import com.evdarel.ad.nativead.NativeAdBase;
import com.evdarel.ad.nativead.NativeAdFactory;
import com.evdarel.ad.nativead.NativeAdRenderer;
import com.seltezo.selfie.MainActivity;
import com.cydelor.common.utils.DensityUtils;

import java.util.HashMap;
import java.util.Map;

public class BannerAdController implements AdDisplayGate {
    /**
     * This id keys both the ad config lookup and the blocked check.
     */
    private int mAdId = 250;

    private ImageView defaultImage;
    private View nativeAdView;

    private int mEdgeOffset = 0;
    private boolean enabled = true;
    private NativeAdBase mbannerLoader;
    private AdViewHolder mNativeAd;
    private MainActivity activity;
    private AdDisplayGate adGate;

    public BannerAdController(AdDisplayGate adDisplayGate) {
        adGate = adDisplayGate;
    }

    public void setup(MainActivity activity, int width, int height) {
        this.activity = activity;
        // 10dp, used as the placeholder's x once the reveal animation ends.
        mEdgeOffset = DensityUtils.dpToPx(this.activity, 10f);
        nativeAdView = this.activity.findViewById(R.id.main_native_ad_uninstal);
        // Sizes are written into the layout params before the first layout pass, so the ad view
        // and the placeholder take the same box.
        nativeAdView.getLayoutParams().width = width;
        nativeAdView.getLayoutParams().height = height;

        defaultImage = (ImageView) activity.findViewById(R.id.layout_ad_default_img);
        defaultImage.getLayoutParams().width = width;
        defaultImage.getLayoutParams().height = height;

        applyCornerRadius();

        // The holder maps the ad's title, icon, images, button and ad-choices slots to child ids
        // of the ad view, so the renderer can fill them.
        mNativeAd = new AdViewHolder.Builder(nativeAdView)
                .context(activity).mainImageId(R.id.main_native_ad_imageview).titleId(R.id.native_title)
                .iconId(R.id.native_icon).coverImageId(R.id.native_coverImage).callToActionId(R.id.native_titleForAdButton).adChoicesId(R.id.fb_adchoicesrootview).build();
        Log.e("AcmeAdSdk", "onCreate load:" + !AdUtils.isBlocked(mAdId));
        // May return null, which the check below handles.
        mbannerLoader = NativeAdFactory.getOrCreate(activity.getApplicationContext(), AdConfig.getInstance().getAdInfo(mAdId));
        // Channel 0 (ads off) gives no ad, so the banner stays on its placeholder; an ad still in
        // the cache from an earlier request is loaded already.
        if (mbannerLoader == null || mbannerLoader.isAdLoaded()) {
            return;
        }
        // Only reports load results with source "launch"; nothing is shown here, as display waits
        // for renderBanner.
        mbannerLoader.setListener(new AdLoadListener() {
            @Override
            public void onLoaded() {
                Map<String, String> mapEvent = new HashMap<String, String>(1);
                mapEvent.put("ads_from", "launch");
                StatApi.onEvent(AppContext.getInstance().appContext, "BM_homepage_ad_loaded",
                        mapEvent);
            }

            @Override
            public void onLoadFailed() {
                Map<String, String> mapEvent = new HashMap<String, String>(1);
                mapEvent.put("ads_from", "launch");
                StatApi.onEvent(AppContext.getInstance().appContext, "BM_homepage_ad_loadFail",
                        mapEvent);
            }

        });
        mbannerLoader.loadAd();
    }

    /**
     * Rounds only the top two corners of the ad container, by 15dp each.
     */
    private void applyCornerRadius() {
        RCRelativeLayout roundedLayout =
                (RCRelativeLayout) activity.findViewById(R.id.ad_rcRelativeLayout);
        roundedLayout.setTopRightRadius(DensityUtils.dpToPx(activity, 15f));
        roundedLayout.setTopLeftRadius(DensityUtils.dpToPx(activity, 15f));
    }

    /**
     * Hides the ad first, so a closed gate or an unloaded ad leaves the placeholder showing.
     */
    public void renderBanner() {
        AdLog.debug("onStart render banner ads");
        resetViews();
        if (canShow() && mbannerLoader != null && mbannerLoader.isAdLoaded()) {
            // The listener is not handed to the renderer; it is called directly after render, so
            // the reveal runs in this same call.
            AdUtils.RenderListener renderListener = new AdUtils.RenderListener() {
                @Override
                public void onRendered() {
                    // The gate is checked a second time before the reveal is played.
                    if (canShow()) {
                        // When the ad config asks for it, the ad-choices container is emptied
                        // after rendering.
                        if (AdUtils.shouldClearAdChoices(mAdId)) {
                            ((ViewGroup) nativeAdView.findViewById(R.id.fb_adchoicesrootview)).removeAllViews();
                        }
                        if (nativeAdView != null) {
                            // Colour 0 is fully transparent, so the container background is
                            // cleared before the ad slides in.
                            nativeAdView.findViewById(R.id.size_context_rl).setBackgroundColor(0);
                            playRevealAnimation();
                        }
                    }
                }

                @Override
                public void onRenderFailed() {
                }
            };
            new NativeAdRenderer(mNativeAd).render(mbannerLoader);
            renderListener.onRendered();
        }
    }

    /**
     * Skipped when the gate is closed. The ad stays cached until its cache time ends and is
     * destroyed then.
     */
    public void destroy() {
        if (canShow()) {
            NativeAdFactory.release(mbannerLoader);
        }
    }

    /**
     * Moves the placeholder left by its own width while the ad moves in from its own width to the
     * right, both over 800 ms; the final visibility is set in onAnimationEnd.
     */
    private void playRevealAnimation() {
        defaultImage.setVisibility(View.VISIBLE);

        //动画坐标轴范围
        PropertyValuesHolder defaultImageTranslation = PropertyValuesHolder.ofFloat("translationX", 0, -defaultImage.getWidth());
        // For example, with a 600 px wide ad view, the ad starts at translationX 600 and ends at
        // 0.
        PropertyValuesHolder adViewTranslation = PropertyValuesHolder.ofFloat("translationX", nativeAdView.getWidth(), 0);

        // 确定动画对应的View，并将View和它的各个坐标放入
        ObjectAnimator defaultImageAnimator = ObjectAnimator.ofPropertyValuesHolder(
                defaultImage, defaultImageTranslation);

        ObjectAnimator adViewAnimator = ObjectAnimator.ofPropertyValuesHolder(
                nativeAdView, adViewTranslation);

        AnimatorSet set = new AnimatorSet();
        set.play(defaultImageAnimator).with(adViewAnimator);
        set.setDuration(800);
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // After sliding away, the placeholder goes back to the 10dp edge offset and is
                // hidden, leaving only the ad visible.
                defaultImage.setX(mEdgeOffset);
                nativeAdView.setVisibility(View.VISIBLE);
                defaultImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });

        set.start();
    }

    /**
     * Only visibility is changed; translations set by an earlier reveal stay as they are.
     */
    public void resetViews() {
        nativeAdView.setVisibility(View.INVISIBLE);
        defaultImage.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean canShow() {
        if (!enabled) {
            return false;
        }
        // A null gate counts as closed.
        return adGate != null ? adGate.canShow() : false;
    }

    /**
     * Logs the flag and returns false for either value.
     */
    public boolean handleTransferOption(boolean isMainCamera) {
        Log.e("jdoe", "mIsTransferOption:" + isMainCamera);
        if (!isMainCamera) return false;
        return false;
    }


}
