package com.melnetor.base;

/**
 * Told how a resource download ends.
 */
public interface DownloadCallback {
    void onDownloadSucceed();

    void onDownloadFailed(String errorMsg);
}
