/*
 * A process-wide singleton that fetches an image from a URL on the TaskExecutor worker and decodes
 * it with BitmapFactory. It posts the bitmap back through a main-looper Handler so the callback
 * can touch views. Errors are only logged.
 */
package com.evdarel.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.executor.TaskExecutor;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a picture from a URL off the main thread and hands it to the callback on the main thread.
 * A picture that fails to load is not handed over.
 */
public class BitmapLoader {
    private static final String TAG = "BitmapLoader";
    private static BitmapLoader instance = null;

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread first
     * created the loader.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onLoaded(Bitmap bitmap, String uri);
    }

    public static synchronized BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    /**
     * The context is not read. The uri is passed back so one callback can tell several loads
     * apart.
     */
    public void load(Context context, final String uri, final Callback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(uri).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream returns null for bytes it cannot decode, and that case sends
                    // nothing, just as an exception does.
                    if (bitmap != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoaded(bitmap, uri);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "load " + uri + " failed", e);
                }
            }
        });
    }
}
