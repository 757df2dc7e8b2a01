/*
 * Forwards each activity lifecycle step to StatApi and, while an activity is resumed, records its
 * frame metrics in a FrameMetricsAggregator. Resume starts the performance tracer and adds the
 * activity, and pause removes it, so frames are counted only between a resume and the next pause.
 * The save-state and destroy callbacks do nothing.
 */
package com.seltezo.selfie;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.FrameMetricsAggregator;

import com.melnetor.trace.PerformanceTracer;
import com.melnetor.stat.StatApi;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * One aggregator is shared by every activity this callback sees. It needs one remove for each
     * add, and the resume/pause pairing supplies that.
     */
    FrameMetricsAggregator tracer = new FrameMetricsAggregator();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        StatApi.onCreate(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        StatApi.onStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        StatApi.onResume(activity);
        if (activity != null) {
            PerformanceTracer.start(activity.getApplicationContext());
        }
        Log.v("FirebasePerformance", "startTrace:" + activity.getClass().getSimpleName());
        tracer.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        StatApi.onPause(activity);
        // Mirrors the add in onActivityResumed, so frame collection for this activity stops before
        // it leaves the foreground.
        tracer.remove(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        StatApi.onStop(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
