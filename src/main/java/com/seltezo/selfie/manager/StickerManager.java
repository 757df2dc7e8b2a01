/*
 * Downloads sticker archives, unpacks them, and reports progress, success and failure both to a
 * per-call callback and to registered listeners keyed by URL. A download records its start time.
 * Progress that reaches 100% before MIN_TIME has passed is replaced by a smaller random value, and
 * success is posted only once MIN_TIME has passed. Failure clears the start time at once. init
 * must be called before any other method, because the listener list and both maps are created
 * there.
 */
package com.seltezo.selfie.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.evdarel.sticker.server.response.Sticker;
import com.cydelor.common.network.download.DownloadCallback;
import com.cydelor.common.network.download.DownloadManager;
import com.cydelor.common.network.download.DownloadProgressListener;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.LogUtil2;
import com.cydelor.common.utils.SevenZUtils;
import com.cydelor.mediabridgelib.util.BZFileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StickerManager {

    private static StickerManager instance;

    private Context context;
    private Sticker sticker;
    /**
     * Registered listeners; copies are iterated, so listeners may add or remove themselves during
     * a callback.
     */
    private List<StickerDownloadListener> listeners;
    /**
     * Start time in milliseconds per URL, used to compute how long success must still be held
     * back.
     */
    private androidx.collection.ArrayMap<String, Long> downloadStartTimes;
    /**
     * Last percent reported per URL, shared by all listeners of that URL.
     */
    private androidx.collection.ArrayMap<String, Integer> progressMap;
    public static StickerManager getInstance() {
        if (instance == null) {
            // Created lazily on first call, without locking.
            instance = new StickerManager();
        }
        return instance;
    }

    public void setSticker(Sticker sticker) {
        this.sticker = sticker;
    }

    public void init(Context context) {
        this.context = context;
        listeners = new ArrayList<>();
        downloadStartTimes = new androidx.collection.ArrayMap<>();
        progressMap = new androidx.collection.ArrayMap<>();
    }

    public void addListener(StickerDownloadListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(StickerDownloadListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private List<StickerDownloadListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    public void downloadSticker(final String url, final String dir, final String fileName, final DownloadCallback callback) {
        // dir and fileName are joined directly, so dir needs a trailing separator for the archive
        // to land inside it.
        final String savePath = dir + fileName;
        recordStartTime(url);
        DownloadManager.download(url, savePath, new DownloadCallback() {
            private FileUtils.UnzipListener unzipListener = new FileUtils.UnzipListener() {
                @Override
                public void onUnzipSuccess(String path) {
                    notifySuccess(url, path, callback);
                }

                @Override
                public void onUnzipFailed(String source, String message) {
                    notifyFailed(url, source, 100, message, callback);
                }
            };

            @Override
            public void onSuccess(String path) {
                LogUtil2.log("StickerManager","download success realOutPath:"+dir);
                long leftSpace = BZFileUtil.getDataDirLeftSpace();
                // A low free-space reading is reported as a failure with progress 100 and an empty
                // message.
                if (leftSpace<10) {
                    notifyFailed(url, url, 100, "", callback);
                    return;
                }

                // With an empty fileName nothing is extracted, and neither success nor failure is
                // reported.
                if (!TextUtils.isEmpty(fileName)) {
                    // The extractor is chosen by the file's extension; both report through the
                    // same unzipListener.
                    if (fileName.endsWith(SevenZUtils.ZipType.SEVEN_Z.getType())) {
                        SevenZUtils.extract(savePath, dir+"/", unzipListener);
                    } else {
                        BZFileUtil.unzipByAsyncTask(savePath, dir+"/", unzipListener);
                    }
                }

            }

            @Override
            public void onFailure(String path, int progress, String message) {
                notifyFailed(url, url, progress, message, callback);
            }
        }, new DownloadProgressListener() {
            @Override
            public void onProgress(String u, long c, long t) {
                onDownloadProgress(u, c, t);
            }
        });
    }

    private Handler handler;
    /**
     * Created on first use, so it posts to the looper of the thread that first calls it.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    public void notifySuccess(final String key, final String path, final DownloadCallback callback) {
        // If the download started 1000 ms ago, diff is 2500 − 1000 = 1500, and delivery waits 1.5
        // s. If it started 3000 ms ago, diff is −500, and the post delay is clamped to 0. With no
        // recorded start, diff is 0.
        final long diff = getRemainingDelay(key);
        LogUtil2.log("StickerManager", "download url="+key+",diff="+diff);

        // success is reported only once the minimum download time has passed
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(path);
                }

                if (listeners != null) {
                    for (StickerDownloadListener l : copyListeners()) {
                        if (l.matchesUrl(key)) {
                            // A final 100% is sent only when success was held back, because
                            // intercepted progress never reached 100.
                            if (diff>0) {
                                l.onProgress(key, 100);
                            }

                            LogUtil2.log("StickerManager", "onSuccess,时间到了="+diff);
                            l.onSuccess(key);
                            // The start time is cleared only if a listener matches key; otherwise
                            // the entry stays.
                            clearStartTime(key);
                        }
                    }
                }
            }
        }, diff < 0 ? 0:diff);
    }

    public void onDownloadProgress(String key, long current, long total) {
        // A non-positive total reports nothing and avoids dividing by zero.
        if (listeners != null && !listeners.isEmpty() && total > 0) {
            for (StickerDownloadListener l : copyListeners()) {
                if (l != null && l.matchesUrl(key)) {
                    // For 750 of 1000 bytes, percent is 75.
                    int percent = (int)(current * 1.f / total * 100);

                    if (percent >= 100) {
                        long remainingDelay = getRemainingDelay(key);
                        // keep the progress below 100 until the minimum download time has passed
                        if (remainingDelay > 0) {
                            // If the last report was 60, maxPercent is 40, and the new value is 60
                            // plus a random 0–19, so 60–79.
                            int lastProgress = progressMap.get(key)!=null?progressMap.get(key):0;

                            int maxPercent = 100 - lastProgress;
                            if (maxPercent <= 1) {
                                // This return leaves the whole method, so any later listeners get
                                // no update for this event.
                                return;
                            }

                            int newPercent = lastProgress + new Random().nextInt(maxPercent / 2);
                            LogUtil2.log("StickerManager", "onProgress,newPercent="+newPercent);
                            percent = newPercent;
                        }
                    }
                    // Stored before notifying, so the next intercepted 100% builds on this value.
                    progressMap.put(key, percent);
                    l.onProgress(key, percent);
                }
            }

        }
    }

    public void notifyFailed(String key, String url, int progress, String message, DownloadCallback callback) {
        // Cleared first, so a retry of the same URL starts a fresh minimum-time window.
        clearStartTime(key);
        if (callback != null) {
            callback.onFailure(url, progress, message);
        }

        // Every non-null listener gets the error, not only those matching key.
        if (listeners != null && !listeners.isEmpty()) {
            for (StickerDownloadListener l: copyListeners()) {
                if (l != null) {
                    l.onError(key, progress, message);
                }
            }
        }
    }

    public abstract static class StickerDownloadListener {

        private String url;

        public StickerDownloadListener(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
        public boolean matchesUrl(String url) {
            // A listener built with a null URL never matches.
            return getUrl()!=null && getUrl().equals(url);
        }

        public abstract void onProgress(String url, int progress);
        public abstract void onError(String url, int code, String message);
        public abstract void onSuccess(String url);
    }
    // minimum time in milliseconds a sticker download is shown as running
    private static final long MIN_TIME = 1000*2 + 500;
    public void recordStartTime(String url) {
        synchronized (downloadStartTimes) {
            downloadStartTimes.put(url, System.currentTimeMillis());
        }
    }

    /**
     * MIN_TIME minus the time since the start; for example, 2500 − 800 = 1700 ms remain. It is 0
     * when no start was recorded, and negative once MIN_TIME has passed.
     */
    public long getRemainingDelay(String url) {
        long remainingDelay = 0;
        if (downloadStartTimes.get(url)!=null) {
            remainingDelay = (MIN_TIME) - (System.currentTimeMillis() - downloadStartTimes.get(url));
        }
        return remainingDelay;
    }

    public void clearStartTime(String url) {
        synchronized (downloadStartTimes) {
            downloadStartTimes.remove(url);
        }
    }

}
