package com.evdarel.advanceditor.editbase.base;

/**
 * Told how a resource download goes: prepared, progress 0..100, complete or failed; a listener
 * that answers isCancelled() true stops the download.
 */
public abstract class ProgressListener {

    public void onPrepare() {
    }

    public abstract void onProgress(int progress);

    public abstract void onComplete();

    public abstract void onError(String errorMessage);

    public boolean isCancelled() {
        return false;
    }
}
