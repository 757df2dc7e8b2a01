package com.evdarel.shop.extension.model;

import android.app.Activity;

import com.melnetor.base.DownloadCallback;

/**
 * Downloads a shop resource for the filter list by its priority. No shop pack enters the
 * camera's list (ShopPackageLoader hands on none), so there is nothing of it to download.
 */
public class ResourceDownloader {

    public ResourceDownloader(Activity activity) {
    }

    public void download(int priority, boolean silent, DownloadCallback callback) {
        callback.onDownloadFailed("no such resource: " + priority);
    }
}
