/*
 * Abstract ProgressListener that records when markUpdated was last called. It reports cancelled
 * when its base state or the optional delegate is cancelled, and keeps reporting it once set.
 */
package com.evdarel.advanceditor.shop.mvp.model;

import com.evdarel.advanceditor.editbase.base.ProgressListener;

public abstract class TimedProgressListener extends ProgressListener {
    protected ProgressListener delegate = null;

    /**
     * Holds 0 until markUpdated is first called.
     */
    protected long lastUpdateTime = 0;
    protected boolean cancelled = false;

    public void setDelegate(ProgressListener d) {
        delegate = d;
    }

    public void markUpdated() {
        lastUpdateTime = System.currentTimeMillis();
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    @Override
    public boolean isCancelled() {
        if (cancelled) {
            return cancelled;
        }
        cancelled = super.isCancelled();

        if (delegate != null) {
            cancelled = cancelled || delegate.isCancelled();
        }

        return cancelled;
    }
}
