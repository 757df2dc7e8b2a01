/*
 * Runs each task's work on a shared cached thread pool and returns its result and progress through
 * a Handler bound to the main looper. execute calls onPreExecute directly on the caller's thread,
 * queues doInBackground, then posts the final step. A volatile cancel flag is checked when that
 * step runs, and publishProgress checks it before posting.
 */
package com.evdarel.advanceditor.shop.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shop's own copy of android.os.AsyncTask: doInBackground runs on a pool thread, the other
 * steps on the main thread; a cancelled task gets onCancelled instead of onPostExecute.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    /**
     * Static, so every task shares it; a cached pool starts a new thread when none is idle, so
     * tasks run side by side.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled = false;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Only sets the flag and returns true; doInBackground keeps running unless it polls
     * isCancelled.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return true;
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is read when the post runs, so a cancel that arrives after
                        // doInBackground returned still selects onCancelled.
                        if (cancelled) {
                            onCancelled(result);
                        } else {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
        return this;
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        if (cancelled) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }
}
