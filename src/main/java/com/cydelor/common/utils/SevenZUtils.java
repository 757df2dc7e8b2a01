package com.cydelor.common.utils;

import android.os.Handler;
import android.os.Looper;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Extracts 7z archives off the main thread.
 */
public class SevenZUtils {

    public enum ZipType {
        SEVEN_Z(".7z");

        private final String type;

        ZipType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Extracts the archive into dir and tells the listener on the main thread.
     */
    public static void extract(final String archivePath, final String dir, final FileUtils.UnzipListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (SevenZFile archive = new SevenZFile(new File(archivePath))) {
                    File root = new File(dir);
                    SevenZArchiveEntry entry;
                    byte[] buffer = new byte[8192];
                    while ((entry = archive.getNextEntry()) != null) {
                        File out = new File(root, entry.getName());
                        if (entry.isDirectory()) {
                            out.mkdirs();
                            continue;
                        }
                        out.getParentFile().mkdirs();
                        try (OutputStream os = new FileOutputStream(out)) {
                            int n;
                            while ((n = archive.read(buffer)) > 0) {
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
                            listener.onUnzipFailed(archivePath, String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }
}
