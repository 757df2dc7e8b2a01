/*
 * Starts a store package download through ProgressReporter and adapts its ProgressListener events
 * to a DownloadCallback. Success and failure reach every callback. Start, progress and
 * cancellation are bridged only when the callback is also a DownloadListener.
 */
package com.evdarel.shop.extension.model;

import android.app.Activity;

import com.evdarel.advanceditor.editbase.base.ProgressListener;
import com.evdarel.advanceditor.editbase.base.ResourceInfo;
import com.evdarel.advanceditor.shop.mvp.model.ProgressReporter;
import com.evdarel.advanceditor.shop.mvp.model.ResourcePaths;
import com.evdarel.shop.extension.model.info.ShopResourcePackageV2;
import com.melnetor.base.DownloadCallback;
import com.melnetor.base.DownloadListener;

/**
 * Downloads and unpacks a store package for an editor page, through ProgressReporter (the page's
 * list has registered it), telling the callback how it goes.
 */
public class ResourceInstaller {
    private final Activity activity;

    public ResourceInstaller(Activity activity) {
        this.activity = activity;
    }

    public void install(ShopResourcePackageV2 resource, boolean adEnabled, final DownloadCallback callback) {
        // ResourcePaths builds the download path from this info, so the package's category and
        // event name decide where it lands.
        ResourceInfo info = new ResourceInfo(resource.getCategory(), resource.getEventname());
        info.setEventname(resource.getEventname());
        new ProgressReporter(activity).startDownload(ResourcePaths.getResourcePath(info), adEnabled, new ProgressListener() {
            @Override
            public boolean isCancelled() {
                // A plain DownloadCallback has no way to cancel, so this reports false and the
                // download runs to its end.
                return callback instanceof DownloadListener && ((DownloadListener) callback).isCancelled();
            }

            @Override
            public void onPrepare() {
                if (callback instanceof DownloadListener) {
                    ((DownloadListener) callback).onStart();
                }
            }

            @Override
            public void onDownloading(int percent) {
                if (callback instanceof DownloadListener) {
                    ((DownloadListener) callback).onProgress(percent);
                }
            }

            @Override
            public void onDownloadSucceeded() {
                callback.onDownloadSucceed();
            }

            @Override
            public void onDownloadFailed(String message) {
                callback.onDownloadFailed(message);
            }
        });
    }
}
