/*
 * Adapts the editor's ImageLoader interface to Glide. A null config loads the URL with Glide
 * defaults; otherwise the config's placeholder is applied and its cache strategy is translated to
 * the matching Glide DiskCacheStrategy.
 */
package com.seltezo.advanceeditor;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evdarel.advanceditor.editbase.ImageLoader;

public class GlideImageLoader implements ImageLoader{
    @Override
    public void loadImage(Context context, String url, ImageView imageView, Options config) {
        if(config == null) {
            Glide.with(context).load(url).into(imageView);
        }else {
            RequestOptions opt = new RequestOptions().placeholder(config.placeholder);
            // A null strategy, or one not matched below, leaves Glide's default disk caching in
            // place.
            if (config.strategy != null) {
                if (config.strategy == Strategy.ALL) {
                    opt.diskCacheStrategy(DiskCacheStrategy.ALL);
                } else if (config.strategy == Strategy.DATA) {
                    opt.diskCacheStrategy(DiskCacheStrategy.DATA);
                } else if (config.strategy == Strategy.RESOURCE) {
                    opt.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                } else if (config.strategy == Strategy.NONE) {
                    opt.diskCacheStrategy(DiskCacheStrategy.NONE);
                }

            }
            Glide.with(context).load(url).apply(opt).into(imageView);
        }
    }
}
