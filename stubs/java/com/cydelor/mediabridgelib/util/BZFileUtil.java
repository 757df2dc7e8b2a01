// Stand-in for MediaBridge's file helpers (part of a native media library, not rebuilt here); it does the work on the JVM.
package com.cydelor.mediabridgelib.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BZFileUtil {

    /**
     * Free space of the data directory in MB.
     */
    public static long getDataDirLeftSpace() {
        return Environment.getDataDirectory().getUsableSpace() / (1024 * 1024);
    }

    /**
     * Unzips the file into dir off the main thread and tells the listener on the main thread.
     */
    public static void unzipByAsyncTask(final String zipPath, final String dir, final FileUtils.UnzipListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
                    ZipEntry entry;
                    while ((entry = zin.getNextEntry()) != null) {
                        File out = new File(dir, entry.getName());
                        if (entry.isDirectory()) {
                            out.mkdirs();
                            continue;
                        }
                        out.getParentFile().mkdirs();
                        try (OutputStream os = new FileOutputStream(out)) {
                            int n;
                            while ((n = zin.read(buffer)) > 0) {
                                os.write(buffer, 0, n);
                            }
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUnzipSuccess(dir);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUnzipFailed(zipPath, String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }
}
