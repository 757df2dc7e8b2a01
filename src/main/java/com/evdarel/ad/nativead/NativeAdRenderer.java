/*
 * Fills a layout described by an AdViewHolder from any NativeAdBase. Text and icon views are shown
 * or hidden according to the ad's getters, and the media and AdChoices views the ad creates are
 * placed into their containers. registerViews runs last so that the ad wrappers can find the views
 * they look up. A view id of zero or below skips that part.
 */
package com.evdarel.ad.nativead;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarel.ad.ImageUtils;
import com.evdarel.ad.util.ImageLoader;
import com.evdarel.ad.util.Logger;

/**
 * 原生广告展示类
 */
public class NativeAdRenderer {

    private AdViewHolder holder = null;

    public NativeAdRenderer(AdViewHolder pViewHolder) {
        this.holder = pViewHolder;
    }

    /**
     * 展示广告
     */
    public void render(NativeAdBase ad) {
        Logger.debug("NativeAdRenderer render");
        //标题
        setTextOrHide(holder.rootView, holder.titleId, ad.getTitle());
        //描述
        setTextOrHide(holder.rootView, holder.bodyId, ad.getBody());
        //点击语
        setTextOrHide(holder.rootView, holder.ctaId, ad.getCallToAction());
        //图标
        setImage(holder.rootView, holder.iconId, ad.getIconUrl());

        //媒体显示
        if (holder.mediaId > 0) {
            View mediaView = ad.createMediaView();
            setChildView(holder.rootView, holder.mediaId, mediaView);
        }

        //Android视图内的广告所有者横幅
        if (holder.adChoicesId > 0) {
            // NativeAdGoogle keeps the view built here and needs it later in registerViews, so
            // with no adChoicesId that wrapper binds nothing.
            setChildView(holder.rootView, holder.adChoicesId, ad.createAdChoicesView());
        }

        //注册视图
        ad.registerViews(holder);
    }

    private void setTextOrHide(View rootView, int viewId, String text) {
        if (viewId <= 0) {
            return;
        }
        // The text update is posted to the view's queue rather than applied at once. When render
        // runs on the UI thread, it is therefore applied after registerViews returns and overrides
        // any text or visibility set there.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                TextView textView = (TextView) rootView.findViewById(viewId);
                if (TextUtils.isEmpty(text)) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(text);
                }
            }
        });
    }

    /**
     * 展示图标ICON
     *
     * @param url 使用图片加载器 加载及展示图标
     */
    private void setImage(View rootView, int viewId, String url) {
        if (viewId <= 0) {
            return;
        }
        ImageView imageView = (ImageView) rootView.findViewById(viewId);
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            ImageUtils.clear(imageView);
            ImageLoader.load(imageView, url);
        }
    }

    /**
     * 给某个子项加载一个子视图
     */
    private void setChildView(View rootView, int viewId, View child) {
        if (viewId <= 0 || child == null) {
            return;
        }
        ViewGroup view = (ViewGroup) rootView.findViewById(viewId);

        // Clearing the container leaves the new view as its only child, which the Facebook and
        // older Google wrappers read as getChildAt(0) in registerViews.
        view.removeAllViews();
        // A View may have only one parent, so a child reused from an earlier render is detached
        // first; otherwise addView throws.
        if (child.getParent() != null) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        view.addView(child);
    }
}
