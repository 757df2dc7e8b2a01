/*
 * Receives a download's outcome, which DownloadManager posts to the main thread.
 */
package com.cydelor.common.network.download;

public interface DownloadCallback {
    void onSuccess(String path);

    void onFailure(String path, int progress, String message);
}
