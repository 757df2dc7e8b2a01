package com.seltezo.launchad;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdarel.ad.AdConfig;
import com.evdarel.ad.AdLoadError;
import com.evdarel.ad.core.AdLoadListener;
import com.evdarel.ad.nativead.AdViewHolder;
import com.evdarel.ad.nativead.NativeAdBase;
import com.evdarel.ad.nativead.NativeAdFactory;
import com.evdarel.ad.nativead.NativeAdRenderer;
import com.melnetor.selfie.R;

/**
 * The launch ad: a view over the whole screen that shows the native ad of slot 300 for
 * SHOW_TIME ms, or until it is skipped or closed. On start it posts MSG_START_APP_ALLOWED to the
 * handler; once the view is gone it posts MSG_LAUNCH_VIEW_HIDDEN and hands the listener the ad
 * once more, for the start-app dialog. An ad that fails to load ends it at once (the listener
 * closes it).
 */
public class LaunchAdController {
    public static final int MSG_START_APP_ALLOWED = 36865;
    public static final int MSG_LAUNCH_VIEW_HIDDEN = 36866;
    public static final int SLOT = 300;
    public static final long SHOW_TIME = 3000;

    private Activity activity;
    private Handler handler;
    private AdLoadListener listener;
    private View launchView;
    private NativeAdBase ad;
    private boolean closed = false;

    private final Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    public static class Builder {
        private final LaunchAdController controller = new LaunchAdController();

        /** fullScreen: the view covers the whole window. */
        public Builder setActivity(Activity activity, boolean fullScreen) {
            controller.activity = activity;
            return this;
        }

        public Builder setHandler(Handler handler) {
            controller.handler = handler;
            return this;
        }

        public Builder setListener(AdLoadListener listener) {
            controller.listener = listener;
            return this;
        }

        public LaunchAdController build() {
            controller.start();
            return controller;
        }
    }

    private void start() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        launchView = LayoutInflater.from(activity).inflate(R.layout.launch_ad_view, content, false);
        content.addView(launchView);
        launchView.findViewById(R.id.launch_ad_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        handler.sendEmptyMessage(MSG_START_APP_ALLOWED);
        handler.postDelayed(closeTask, SHOW_TIME);

        ad = NativeAdFactory.getOrCreate(activity.getApplicationContext(), AdConfig.getInstance().getAdInfo(SLOT));
        if (ad == null) {
            listener.onAdFailed(null);
            close();
            return;
        }
        ad.setListener(new AdLoadListener() {
            @Override
            public void onAdLoaded(NativeAdBase loaded) {
                showAd(loaded);
            }

            @Override
            public void onAdFailed(AdLoadError error) {
                listener.onAdFailed(error);
            }
        });
        if (ad.isAdLoaded()) {
            showAd(ad);
        } else {
            ad.loadAd();
        }
    }

    private void showAd(NativeAdBase loaded) {
        if (!closed) {
            AdViewHolder holder = new AdViewHolder.Builder(launchView).context(activity)
                    .titleId(R.id.launch_ad_title).coverImageId(R.id.launch_ad_cover)
                    .callToActionId(R.id.launch_ad_action).build();
            new NativeAdRenderer(holder).render(loaded);
        }
        listener.onAdLoaded(loaded);
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Takes the view away; an ad already loaded then goes to the listener again.
     */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacks(closeTask);
        ((ViewGroup) launchView.getParent()).removeView(launchView);
        handler.sendEmptyMessage(MSG_LAUNCH_VIEW_HIDDEN);
        // Posted after the message, so the listener hears of the ad once the view is known hidden.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ad != null && ad.isAdLoaded()) {
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    /** The screen went away: the launch view does not outlast it. */
    public void pause() {
        close();
    }

    public void stop() {
        close();
    }

    public void destroy() {
        handler.removeCallbacks(closeTask);
        NativeAdFactory.release(ad);
        ad = null;
    }
}
