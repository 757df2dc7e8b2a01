/*
 * Runs a self-timer countdown on a background thread and turns it into listener calls on the
 * thread that created the instance. startDelayCapture spawns a thread that, for remainingCount
 * ticks, beeps, posts a progress message with the seconds left and waits about one second; after
 * the last tick it posts a zero tick and, if the listener allows, a take-picture message.
 * CaptureHandler delivers these to the CaptureListener, and cancelDelayCapture stops the thread,
 * waits for it, drops pending messages and releases the tone generator. The capturing and
 * cancelled flags are shared by the caller, the thread and the handler.
 */
package com.seltezo.selfie.camera;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DelayCapture {
    /**
     * Number of one-second ticks; set it with setRemainingCount before starting. At 0 or below,
     * including the initial -1, the loop is skipped and the picture is requested at once, subject
     * to isCaptureAllowed.
     */
    private int remainingCount = -1;
    private boolean capturing = false;
    private Thread captureThread = null;
    private boolean cancelled = false;
    private boolean muted = false;
    private ToneGenerator toneGenerator = null;
    private CaptureListener listener = null;
    private CaptureHandler handler = null;
    /**
     * Static, so log ids count threads across all instances.
     */
    private static int captureCount = 0;

    public DelayCapture(CaptureListener l) {
        listener = l;
        // The no-arg Handler binds to the constructing thread's looper, so listener callbacks run
        // there and the constructor must run on a looper thread.
        handler = new CaptureHandler();
    }

    public boolean isCapturing() {
        return capturing;
    }

    public void setCapturing(boolean capturing) {
        this.capturing = capturing;
    }

    public void setRemainingCount(int count) {
        this.remainingCount = count;
    }

    public boolean hasRemaining() {
        return remainingCount > 0 ? true : false;
    }

    private void initToneGenerator(){
        toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
    }

    /**
     * Returns silently while the listener reports the camera not ready; the generator is created
     * on first use at maximum volume on the system stream, and again after cancel releases it.
     */
    public synchronized void playTone(int toneType) {
        if (listener != null && !listener.isCameraReady()) {
            return;
        }

        if (toneGenerator == null) {
            initToneGenerator();
        }

        toneGenerator.startTone(toneType);
    }

    /* 开始定时拍照线程 */
    public void startDelayCapture() {
        // A second start while capturing is ignored; capturing stays true after the picture is
        // requested, so it must be cleared with setCapturing(false) or a cancel before another
        // countdown can start.
        if (isCapturing()) {
            return;
        }

        capturing = true;

        if (handler != null) {
            // This message reaches the listener as onCountdownFinished, per the mapping in
            // CaptureHandler.
            handler.sendEmptyMessage(CaptureHandler.MSG_COUNT_DOWN_START);
        }

        captureThread = new Thread(new Runnable() {
            // Nothing counts this latch down, so its timed awaits act as sleeps that still end
            // early on interrupt.
            CountDownLatch latch = new CountDownLatch(1);

            @Override
            public void run() {
                int threadId = captureCount ++;
                Log.d("jdoe", "DelayCaptureThread Start" + threadId);
                // Value shown per tick: a count of 5 gives ticks 5, 4, 3, 2, 1 and then a final 0.
                int remainingTime = remainingCount;
                boolean stopped = false;
                capturing = true;

                for (int i = 0; i < remainingCount; i++) {
                    Log.d("jdoe", "DelayCaptureThread LOop"+ threadId + " i:" + i + " cancel:" + cancelled);
                    // Cancellation is seen only at the top of an iteration, so a cancel waits up
                    // to one tick; stopped then blocks the picture request after the loop.
                    if (cancelled) {
                        cancelled = false;
                        stopped = true;
                        break;
                    }

                    if (i <= remainingCount - 1 && !muted) {
                        playTone(ToneGenerator.TONE_PROP_BEEP);
                    }

                    if (handler != null) {
                        Message msg = handler.obtainMessage(CaptureHandler.MSG_COUNT_DOWN_PROGRESS, remainingTime, 0);
                        handler.sendMessage(msg);
                        remainingTime--;
                    }

                    try {
                        // More than three ticks left: one beep and a 1000 ms wait. Last three
                        // ticks: two 500 ms halves with a second beep between. With a count of 5,
                        // i 0 and 1 beep once and i 2 to 4 twice.
                        if (remainingCount - i > 3) {
                            latch.await(1000, TimeUnit.MILLISECONDS);
                        } else {
                            latch.await(500, TimeUnit.MILLISECONDS);

                            if (!muted) {
                                playTone(ToneGenerator.TONE_PROP_BEEP);
                            }

                            latch.await(500, TimeUnit.MILLISECONDS);
                        }
                    } catch (InterruptedException e) {
                        // On interrupt the listener still gets a 0 tick, capturing is cleared and
                        // no picture is requested.
                        sendFinalProgress();
                        capturing = false;
                        return;
                    }
                }

                // The 0 tick is posted after every normal loop exit, including a cancelled one.
                sendFinalProgress();
                if (!cancelled && !stopped){
                    if (listener != null) {
                        // The listener can veto the shot at the last moment; when it vetoes or is
                        // missing, capturing is cleared instead of posting.
                        if(listener.isCaptureAllowed()) {
                            if (!muted) {
                                playTone(ToneGenerator.TONE_PROP_BEEP2);
                            }
                            if (handler != null)
                                handler.sendEmptyMessage(CaptureHandler.MSG_TAKE_PICTURE);
                            else
                                capturing = false;
                        } else {
                            capturing = false;
                        }
                    }else {
                        capturing = false;
                    }
                }
                Log.d("jdoe", "DelayCaptureThread End" + threadId);
            }

            public void sendFinalProgress() {
                if (handler != null) {
                    Message msg = handler.obtainMessage(CaptureHandler.MSG_COUNT_DOWN_PROGRESS, 0, 0);
                    handler.sendMessage(msg);
                }
            }
        });
        captureThread.setName("Delay Capture Thread");
        // Cleared before start so a flag left by an earlier cancel does not stop this run.
        cancelled = false;
        captureThread.start();
    }

    /* 取消定时拍照 */
    public void cancelDelayCapture() {
        // Does nothing if no countdown was started or it was already cancelled.
        if (captureThread == null) {
            return;
        }

        cancelled = true;
        capturing = false;

        if (captureThread != null) {
            try {
                Log.d("jdoe", "DelayCaptureThread Cancel");
                cancelled = true;
                capturing = false;
                // Blocks the caller until the thread sees the flag, which can take up to one tick
                // wait plus a tone.
                captureThread.join();
            } catch (InterruptedException e) {
                Log.e("DelayCaptureProcess", "Thread.join:" + e.getMessage());
            }
        }

        captureThread = null;

        if (handler != null) {
            // Drops queued ticks and a queued take-picture request so none reach the listener
            // after the cancel; a queued start message is not removed.
            handler.removeMessages(CaptureHandler.MSG_COUNT_DOWN_PROGRESS);
            handler.removeMessages(CaptureHandler.MSG_TAKE_PICTURE);
        }

        if (toneGenerator != null) {
            // playTone creates a new generator on its next use.
            toneGenerator.release();
            toneGenerator = null;
        }

        if (listener != null) {
            // Called on every cancel that found a thread, even one that had already finished.
            listener.onCaptureCancelled();
        }
    }


    class CaptureHandler extends Handler {
        public static final int MSG_COUNT_DOWN_START = 1;
        public static final int MSG_COUNT_DOWN_PROGRESS = 2;
        public static final int MSG_TAKE_PICTURE = 3;
        public static final int MSG_COUNT_DOWN_FINISHED = 4;

        @Override
        public void handleMessage(Message msg) {
            if (listener == null) {
                return;
            }

            switch (msg.what) {
                case MSG_COUNT_DOWN_START:
                    listener.onCountdownFinished();
                    break;
                case MSG_COUNT_DOWN_PROGRESS:
                    listener.onCountdownTick(msg.arg1);
                    break;
                case MSG_TAKE_PICTURE:
                    listener.onTakePicture();
                    break;

                case MSG_COUNT_DOWN_FINISHED:
                    capturing = false;
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }

    public interface CaptureListener {
        boolean isCameraReady();

        void onCountdownFinished();

        void onCountdownTick(int sec);

        void onCaptureCancelled();

        void onTakePicture();

        boolean isCaptureAllowed();
    }
}
