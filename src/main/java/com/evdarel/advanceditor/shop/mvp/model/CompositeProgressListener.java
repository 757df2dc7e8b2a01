/*
 * Fans one listener's events out to several ProgressListener delegates. When ads are enabled it
 * also reshapes the timeline: download progress is squeezed into 0–75, and completion is held back
 * until at least 2 seconds after the time given to setStartTime, with the rest animated up to 100.
 * Cancellation is its own base state ORed with every delegate's, and it is latched on first
 * detection. At that moment a cancel report is sent for the resource and every delegate gets
 * onPrepare.
 */
package com.evdarel.advanceditor.shop.mvp.model;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.evdarel.advanceditor.editbase.AdvanceEditorSdk;
import com.evdarel.advanceditor.editbase.base.ProgressListener;
import com.evdarel.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class CompositeProgressListener extends ProgressListener {
    /**
     * Holds only the non-null delegates passed to the constructor, so the notify loops need no
     * null checks.
     */
    List<ProgressListener> listeners = new ArrayList<>();

    /**
     * 1 when ads are enabled and 2 when disabled, as set by setAdEnabled; 2 passes events straight
     * through.
     */
    private int adMode = 2;
    private boolean cancelled = false;
    private ProgressReporter reporter = null;
    private ShopResourcePackageV2 resource = null;

    /**
     * Stays 0 unless setStartTime is called; in that case ago in onComplete is the whole epoch
     * time and completion is sent at once.
     */
    private long startTime = 0;

    public CompositeProgressListener(ShopResourcePackageV2 r, ProgressListener... delegates) {
        reporter = new ProgressReporter(AdvanceEditorSdk.getInstance().context);
        resource = r;

        if (delegates == null || delegates.length <= 0) {
            return;
        }

        for (ProgressListener delegate : delegates) {
            if (delegate != null) {
                listeners.add(delegate);
            }
        }
    }

    public void setAdEnabled(boolean enabled) {
        adMode = enabled ? 1 : 2;
        if (CommonUtil.DEBUG) {
            Log.e("jdoe", "enableAd = " + enabled);
        }
    }

    @Override
    public void onComplete() {
        if (adMode == 2) {
            notifyComplete();
        } else {
            if (isCancelled()) {
                return;
            }
            // with ads the download fills 75%, the rest runs until at least 2s after start
            notifyProgress(75);
            final long now = System.currentTimeMillis();
            long ago = now - startTime;
            if (ago >= 2000) {
                notifyProgress(100);
                notifyComplete();
            } else {
                // Example: a start 1200 ms ago gives an 800 ms animation from 75 to 100.
                long delay = 2000 - ago;
                animateProgress(delay);
            }
        }
    }

    private void animateProgress(long delay) {
        ValueAnimator va = ValueAnimator.ofInt(75, 100);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.setDuration(delay);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();

                // Each frame rechecks cancellation and stops the animator. onComplete goes out
                // only when a frame's value is 100, which the ofInt range reaches on its last
                // frame.
                if (isCancelled()) {
                    animation.cancel();
                    return;
                }
                notifyProgress(value);

                if (value == 100) {
                    notifyComplete();
                }
            }
        });
        va.start();
    }

    @Override
    public void onError(String errorMessage) {
        notifyError(errorMessage);
    }

    @Override
    public void onProgress(int progress) {
        if (adMode == 2) {
            notifyProgress(progress);
        } else {
            if (isCancelled()) {
                return;
            }
            // Example: progress 40 becomes 75 × 40 / 100 = 30. The math is integer, so progress 1
            // maps to 0.
            int to = 75 * progress / 100;
            notifyProgress(to);
        }
    }

    @Override
    public boolean isCancelled() {
        // Once true the flag is returned without rechecking, so reportCancel runs at most once per
        // instance.
        if (cancelled) {
            return cancelled;
        }

        boolean tmpCancel = super.isCancelled();

        for (ProgressListener l: listeners) {
            if (l != null && l.isCancelled()) {
                tmpCancel = true;
                break;
            }
        }

        cancelled = tmpCancel;
        if (cancelled) {
            reportCancel();
        }

        return cancelled;
    }

    @Override
    public void onPrepare() {
        notifyPrepare();
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    private void reportCancel() {
        if (reporter != null) {
            reporter.onDownloadCancelled(resource);
        }
        // Cancellation therefore also sends onPrepare to every delegate.
        onPrepare();
    }

    private void notifyProgress(int progress) {
        for (ProgressListener l : listeners) {
            l.onProgress(progress);
        }
    }

    private void notifyComplete() {
        for (ProgressListener l : listeners) {
            l.onComplete();
        }
    }

    private void notifyError(String errorMessage) {
        for (ProgressListener l : listeners) {
            l.onError(errorMessage);
        }
    }

    private void notifyPrepare() {
        for (ProgressListener l: listeners) {
            l.onPrepare();
        }
    }
}
