/*
 * Streams an HTTP GET through one shared OkHttp client into a file on OkHttp's worker threads, and
 * posts each progress step, the success or the failure to the main thread through one Handler.
 * Transport and write errors on calls that were not canceled are stored in a shared, synchronized
 * waiting list. resumeWaiting empties that list and starts each stored download again, while
 * cancelAll empties it and cancels every running call. An HTTP error status is reported but not
 * stored.
 */
package com.cydelor.common.network.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL to a file, reporting progress and the result on the main thread.
 */
public class DownloadManager {
    /**
     * One client serves every download, so cancelAll can reach each call through its dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Downloads that failed for want of a network, started again by resumeWaiting. */
    private static final List<Object[]> waiting = new ArrayList<Object[]>();

    public static void download(final String url, final String savePath, final DownloadCallback callback,
                                final DownloadProgressListener progressListener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A canceled call is not queued for retry, so cancelAll leaves nothing for
                // resumeWaiting to start again.
                if (!call.isCanceled()) {
                    synchronized (waiting) {
                        waiting.add(new Object[]{url, savePath, callback, progressListener});
                    }
                }
                // The failure is reported even when the call has been queued, and the progress
                // reported is always 0.
                fail(savePath, 0, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                long current = 0;
                try (ResponseBody body = response.body()) {
                    // A status outside 200..299 or a missing body fails at once and is not queued
                    // for retry.
                    if (!response.isSuccessful() || body == null) {
                        fail(savePath, 0, "http " + response.code());
                        return;
                    }
                    // OkHttp gives -1 when the length is unknown, and that value reaches the
                    // progress listener as total.
                    final long total = body.contentLength();
                    File file = new File(savePath);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            current += n;
                            // The count is copied into a final local because the posted Runnable
                            // runs later, when current may already have grown.
                            final long done = current;
                            if (progressListener != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressListener.onProgress(url, done, total);
                                    }
                                });
                            }
                        }
                    }
                    // Success is posted after all progress posts on the same Handler, so the main
                    // thread sees the last progress before the success.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(savePath);
                            }
                        }
                    });
                } catch (IOException e) {
                    // The partly written file is removed before the task is queued and the failure
                    // is reported.
                    new File(savePath).delete();
                    if (!call.isCanceled()) {
                        synchronized (waiting) {
                            waiting.add(new Object[]{url, savePath, callback, progressListener});
                        }
                    }
                    fail(savePath, 0, String.valueOf(e.getMessage()));
                }
            }

            private void fail(final String path, final int progress, final String message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(path, progress, message);
                        }
                    }
                });
            }
        });
    }

    public static int getWaitingCount() {
        synchronized (waiting) {
            return waiting.size();
        }
    }

    public static void resumeWaiting() {
        List<Object[]> tasks;
        synchronized (waiting) {
            // The list is copied and cleared under the lock, then each task starts outside it,
            // because download may add to the list again when its call fails.
            tasks = new ArrayList<Object[]>(waiting);
            waiting.clear();
        }
        for (Object[] t : tasks) {
            download((String) t[0], (String) t[1], (DownloadCallback) t[2], (DownloadProgressListener) t[3]);
        }
    }

    public static void cancelAll() {
        synchronized (waiting) {
            waiting.clear();
        }
        // Canceled calls reach onFailure or the catch with isCanceled true, so none of them is
        // added back to the list just cleared.
        client.dispatcher().cancelAll();
    }
}
