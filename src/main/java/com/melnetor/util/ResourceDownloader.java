/*
 * Wraps the download in an anonymous BaseDownloadTask. The key passed to execute reaches
 * processPackage, which downloads to zipPath, unpacks into zipPath's parent folder and deletes the
 * zip. onPostExecute then turns the boolean outcome into onComplete or onFailed.
 */
package com.melnetor.util;

import android.content.Context;

import com.evdarel.advanceditor.editbase.util.ZipUtils;
import com.evdarel.advanceditor.shop.mvp.model.BaseDownloadTask;

import java.io.File;
import java.io.IOException;

/**
 * Downloads a resource zip (its key is the package's address) through the shop's download task,
 * unpacks it beside the zip and removes the zip. The listener hears on the main thread.
 */
public class ResourceDownloader {

    public interface DownloadListener {
        void onProgress(int progress);

        void onComplete();

        void onFailed(String msg);
    }

    public void download(final Context context, DownloadListener listener, String key, final String zipPath) {
        new BaseDownloadTask<String, DownloadListener>(context, listener) {
            @Override
            protected Boolean doInBackground(String... keys) {
                return processPackage(keys[0]);
            }

            @Override
            protected boolean processPackage(String url) {
                try {
                    // The && skips unzipping when the download returns false.
                    return downloadFile(url, zipPath, true)
                            && ZipUtils.unzip(context, zipPath, new File(zipPath).getParent(), null);
                } catch (IOException e) {
                    return false;
                } finally {
                    // The zip is deleted on success and failure alike, so only the unpacked files
                    // are meant to stay.
                    new File(zipPath).delete();
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Only the first value of each progress update is passed on.
                listener.onProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Boolean done) {
                if (done) {
                    listener.onComplete();
                } else {
                    // The message names zipPath, not the key, whichever step failed.
                    listener.onFailed("download failed: " + zipPath);
                }
            }
        }.execute(key);
    }
}
