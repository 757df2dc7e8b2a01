/*
 * Receives the bytes written so far and the total length (-1 when unknown) on the main thread.
 */
package com.cydelor.common.network.download;

public interface DownloadProgressListener {
    void onProgress(String url, long current, long total);
}
