/*
 * Gives a listener the picture paths of a sticker set, first downloading its package through
 * ProgressReporter when the set's folder is empty. A generation counter works as a cancel token:
 * each load records the value it saw at its start, cancel increments it, and every main-thread
 * delivery drops a reply whose recorded value no longer matches.
 */
package com.evdarel.advanceditor.shop.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evdarel.advanceditor.editbase.base.ProgressListener;
import com.evdarel.advanceditor.shop.core.ThumbMapManager;
import com.evdarel.advanceditor.shop.mvp.model.ProgressReporter;
import com.evdarel.advanceditor.stampdata.StampCategory;
import com.evdarel.advanceditor.stampdata.StampItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a remote sticker set: its package (listed and so registered by ShopResourcePresenter)
 * is downloaded through ProgressReporter and unpacked in the set's folder, whose pictures are
 * then its thumbnails. The listener hears on the main thread; a cancelled load is not told.
 */
public class StampDownloader {
    private static final StampDownloader instance = new StampDownloader();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Example: a load starts at 0 and cancel raises the counter to 1, so that load's reply is
     * discarded; a load started after the cancel records 1 and is answered.
     */
    private int generation = 0;

    public static StampDownloader getInstance() {
        return instance;
    }

    public synchronized void cancel() {
        generation++;
    }

    public void loadThumbMap(Context context, final StampCategory category, final ThumbMapManager.OnLoadThumbMapListener listener) {
        final int started;
        synchronized (this) {
            started = generation;
        }
        // An unpacked set skips the download, but the answer is still posted, so the listener
        // never hears during this call.
        if (category.isDownloaded()) {
            answer(started, category, listener);
            return;
        }
        // mRoot serves as the package key, so this finds a package only when the set's folder path
        // equals a registered resource path; any other path ends in onError at once.
        new ProgressReporter(context).startDownload(category.mRoot, false, new ProgressListener() {
            @Override
            public void onComplete() {
                answer(started, category, listener);
            }

            @Override
            public void onError(String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && started == generation) {
                            listener.onLoadThumbMapFailed();
                        }
                    }
                });
            }
        });
    }

    private void answer(final int started, final StampCategory category, final ThumbMapManager.OnLoadThumbMapListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Items are listed when this runs on the main thread, so the paths reflect the
                // folder's contents at delivery.
                if (listener == null || started != generation) {
                    return;
                }
                List<String> thumbs = new ArrayList<>();
                for (StampItem item : category.getItems()) {
                    thumbs.add(item.getPath());
                }
                listener.onLoadThumbMapSucceed(thumbs);
            }
        });
    }
}
