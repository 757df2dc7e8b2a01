/*
 * Adapts DelayCapture's CaptureListener callbacks to the camera screen's Listener and renames
 * DelayCapture's control methods, adding no state of its own. The callbacks do not match by name.
 * The countdown's end calls onStarted, and taking the picture calls onStopped. The camera counts
 * as ready while the listener is not paused, and capture is allowed while it is enabled.
 */
package com.seltezo.selfie.camera;

/**
 * DelayCapture under the names the camera screen uses: its countdown (3, 5 or 10 s) and the
 * listener's calls at each tick, at the start, on cancel and when the shot is due.
 */
public class DelayCaptureTimer extends DelayCapture {

    public interface Listener {
        void onCountdown(int seconds);

        void onCancelled();

        void onStarted();

        boolean isPaused();

        boolean isEnabled();

        void onStopped();
    }

    public DelayCaptureTimer(final Listener listener) {
        // Each callback forwards straight to the listener, so the listener's methods run on the
        // thread DelayCapture calls from.
        super(new CaptureListener() {
            @Override
            public boolean isCameraReady() {
                return !listener.isPaused();
            }

            @Override
            public void onCountdownFinished() {
                listener.onStarted();
            }

            @Override
            public void onCountdownTick(int sec) {
                listener.onCountdown(sec);
            }

            @Override
            public void onCaptureCancelled() {
                listener.onCancelled();
            }

            @Override
            public void onTakePicture() {
                listener.onStopped();
            }

            @Override
            public boolean isCaptureAllowed() {
                return listener.isEnabled();
            }
        });
    }

    public boolean isCounting() {
        return isCapturing();
    }

    public void setCounting(boolean counting) {
        setCapturing(counting);
    }

    public void start() {
        startDelayCapture();
    }

    public void cancel() {
        cancelDelayCapture();
    }

    /**
     * True while DelayCapture still has a remaining count, the value setDelay writes.
     */
    public boolean isDelayEnabled() {
        return hasRemaining();
    }

    public void setDelay(int seconds) {
        setRemainingCount(seconds);
    }
}
