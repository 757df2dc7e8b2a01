package com.seltezo.selfie.camera;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows the device's orientation in degrees while started (the camera stops it at a shot and
 * in onPause, and releases it in onDestroy; nothing in the code starts it).
 */
public class OrientationTracker {
    private static OrientationTracker instance;
    private OrientationEventListener listener;
    private int orientation = OrientationEventListener.ORIENTATION_UNKNOWN;

    public static synchronized OrientationTracker getInstance() {
        if (instance == null) {
            instance = new OrientationTracker();
        }
        return instance;
    }

    public void start(Context context) {
        if (listener == null) {
            listener = new OrientationEventListener(context.getApplicationContext()) {
                @Override
                public void onOrientationChanged(int degrees) {
                    orientation = degrees;
                }
            };
        }
        listener.enable();
    }

    public int getOrientation() {
        return orientation;
    }

    public void stop() {
        if (listener != null) {
            listener.disable();
        }
    }

    public void release() {
        stop();
        listener = null;
    }
}
