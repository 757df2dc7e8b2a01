/*
 * Process-wide singleton holding camera flags, timing counters and a 720 size limit, all at their
 * initial values; resetRunnable sets delayed to true when run, and onResume and onPause do
 * nothing.
 */
package com.seltezo.selfie.camera;

import android.graphics.Point;
import android.os.Handler;

import com.melnetor.selfie.AppContext;

public class CameraState2 {
    private static CameraState2 instance = null;
    private boolean active = false;
    private boolean isReady = true;
    /**
     * new Handler() binds to the looper of the thread that first calls getInstance, which must
     * have one.
     */
    private Handler handler = new Handler();
    private AppContext config = AppContext.getInstance();
    private boolean isEnabled = true;

    private long startTime = 0;
    private long lastTime = 0;
    private long elapsedTime = 0;
    private long lastCheckTime = 0;
    private boolean delayed = false;
    private boolean paused = false;
    private int maxSize = 720;
    private Point size = new Point();

    public static CameraState2 getInstance() {
        if (instance == null) {
            instance = new CameraState2();
        }

        return instance;
    }

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            delayed = true;
        }
    };

    public void onResume() {
    }

    public void onPause() {
    }
}
