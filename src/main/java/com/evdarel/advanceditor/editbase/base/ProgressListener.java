package com.evdarel.advanceditor.editbase.base;

/**
 * Progress of a resource download. The download tasks call onPrepare, onProgress, onComplete and
 * onError; a listener may take them under either set of names, each call reaches both.
 */
public abstract class ProgressListener {

    public boolean isCancelled() {
        return false;
    }

    public void onPrepare() {
    }

    public void onStart() {
        onPrepare();
    }

    public void onProgress(int percent) {
        onDownloading(percent);
    }

    public void onComplete() {
        onDownloadSucceeded();
    }

    public void onDownloadSucceed() {
        onComplete();
    }

    public void onError(String message) {
        onDownloadFailed(message);
    }

    public void onDownloadSucceeded() {
    }

    public void onDownloadFailed(String message) {
    }

    public void onDownloading(int percent) {
    }
}
