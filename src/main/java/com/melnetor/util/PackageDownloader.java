/*
 * Fetches a zip over HTTP on a TaskExecutor thread, streams it to zipPath, then extracts it with
 * unzip. Each step reports through Handler posts, so the listener sees progress posts in read
 * order, followed by exactly one onSuccess or onFailure.
 */
package com.melnetor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.executor.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a resource package (a zip) and unpacks it next to itself, into the zip's path
 * without ".zip"; tells the listener on the main thread.
 */
public class PackageDownloader {
    public interface Listener {
        void onSuccess();

        void onFailure(String message);

        void onProgress(int progress);
    }

    /**
     * Bound to the main looper, so the download thread never calls the listener directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void download(Context context, final Listener listener, final String url, final String zipPath) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // This is -1 when the server sends no length, and progress then stays 0 for
                    // the whole download.
                    int total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(zipPath);
                    byte[] buffer = new byte[8192];
                    int len;
                    int done = 0;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                        done += len;
                        // Percent of the declared length: for example, 4096 of 16384 bytes gives
                        // 25.
                        final int progress = total > 0 ? done * 100 / total : 0;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(progress);
                            }
                        });
                    }
                    out.close();
                    in.close();
                    // zipPath must end in .zip because its last four characters are cut off, so
                    // /x/pack.zip unpacks into /x/pack.
                    unzip(zipPath, zipPath.substring(0, zipPath.length() - ".zip".length()));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a null exception message into the text "null".
                            listener.onFailure(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        });
    }

    private static void unzip(String zipPath, String dir) throws java.io.IOException {
        ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(zipPath));
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File out = new File(dir, entry.getName());
            // Entries whose canonical path is not inside dir, such as names containing ../, are
            // skipped rather than written.
            if (!out.getCanonicalPath().startsWith(new File(dir).getCanonicalPath() + File.separator)) {
                continue;
            }
            if (entry.isDirectory()) {
                out.mkdirs();
                continue;
            }
            // Parent folders are made because an entry's file can come before its directory entry,
            // or without one.
            out.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = zip.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
            os.close();
        }
        zip.close();
    }
}
