/*
 * Base AsyncTask for work on one resource of type T, reporting to a listener of type L. Subclasses
 * implement processPackage. Inside it they call downloadFile to stream an HTTP body to disk, or
 * simulateProgress when nothing needs fetching. Both helpers publish percentages through
 * publishProgress and poll shouldCancel between steps, so a cancel ends them early with false.
 */
package com.evdarel.advanceditor.shop.mvp.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evdarel.advanceditor.shop.async.AsyncTask;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class BaseDownloadTask<T, L> extends AsyncTask<T, Integer, Boolean> {
    protected L listener = null;
    protected Context context = null;

    public BaseDownloadTask(Context context, L listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Publishes 1 through 100 in steps of one, with a 10 ms sleep before each, so the run takes
     * about one second; an interrupt is only printed and the loop carries on.
     */
    protected boolean simulateProgress() {
        int progress = 0;
        while (progress < 100) {
            if (shouldCancel()) {
                return false;
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            progress ++;
            publishProgress(progress);
        }

        return true;
    }

    protected boolean downloadFile(String fileUrl, String path) {
        return downloadFile(fileUrl, path, false);
    }

    /**
     * Returns false on an empty argument, a non-200 response, cancellation or any exception.
     * Whichever way it exits, the finally block closes both streams and disconnects.
     */
    protected boolean downloadFile(String fileUrl, String path, boolean reportProgress) {
        if (TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(path)) {
            return false;
        }

        HttpURLConnection urlConnection = null;
        InputStream is = null;
        FileOutputStream os = null;

        try {
            URL url = new URL(fileUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(30 * 1000);
            // Asks for an uncompressed body so the bytes read can be measured against the content
            // length.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            urlConnection.connect();

            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }

            // getContentLength gives -1 when the server sends no length, and then no progress is
            // published.
            int filelength = urlConnection.getContentLength();
            is = urlConnection.getInputStream();
            os = new FileOutputStream(new File(path));
            byte[] buffer = new byte[4096];
            int total = 0, read = -1;
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
                // Cancel is checked after each chunk of up to 4096 bytes is written, so a partial
                // file stays at path.
                if (shouldCancel()) {
                    return false;
                }

                if (reportProgress && filelength > 0) {
                    total += read;
                    // Example: 2048 of 8192 bytes gives (2048 × 100.0) / 8192 = 25. Doing the
                    // multiply in float keeps total * 100 from overflowing int on large files.
                    int progress = (int) ((total * 100.0f) / filelength);
                    publishProgress(progress);
                }
            }

            return true;
        } catch (Exception e) {
            Log.e("kmiller", "exe--" + e.toString());
            return false;
        } finally {
            CommonUtil.closeSilently(os);
            CommonUtil.closeSilently(is);

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    protected abstract boolean processPackage(T resource);

    /**
     * The default never cancels; DownloadResourceTask overrides it to ask the listener.
     */
    protected boolean shouldCancel() {
        return false;
    }
}
