package com.melnetor.base;

/**
 * Told how a resource download goes, from its start; a listener that answers isCancelled() true
 * stops it.
 */
public interface DownloadListener extends DownloadCallback {
    void onProgress(int progress);

    void onStart();

    boolean isCancelled();
}
