/*
 * File helpers built on Apache Commons Compress. extractAsync runs on a new thread and reads the
 * entries of a 7z or zip archive in order, passing each to writeEntry. writeEntry refuses paths
 * that resolve outside the target folder and copies the entry's bytes with copy. The first
 * IOException stops the run, and the listener hears the outcome on the main thread. saveToFile and
 * the recursive delete are separate from this path.
 */
package com.cydelor.common.utils;

import android.os.Handler;
import android.os.Looper;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Told when an archive has been extracted, or why it could not be.
     */
    public interface UnzipListener {
        void onUnzipSuccess(String path);

        void onUnzipFailed(String source, String message);
    }

    public static boolean isFileExist(String path) {
        return new File(path).isFile();
    }

    /**
     * Copies the stream into the file, making its folders; the stream is closed.
     */
    public static void saveToFile(String path, InputStream in) {
        if (in == null) {
            return;
        }
        File file = new File(path);
        // Folders are made first because FileOutputStream does not create them.
        file.getParentFile().mkdirs();
        // The caller's stream is closed here along with the file.
        try (InputStream input = in; FileOutputStream out = new FileOutputStream(file)) {
            copy(input, out);
        } catch (IOException e) {
            // Failures are only printed. The caller is not told, and bytes already written stay in
            // the file.
            e.printStackTrace();
        }
    }

    /**
     * Extracts a 7z or zip archive into dir off the main thread and tells the listener on the main
     * thread.
     */
    public static void extractAsync(final String archivePath, final String dir, final boolean sevenZ,
                                    final UnzipListener listener) {
        // The Handler is built on the main looper, so results reach the listener there whatever
        // thread called.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    if (sevenZ) {
                        try (SevenZFile archive = new SevenZFile(new File(archivePath))) {
                            for (SevenZArchiveEntry entry : archive.getEntries()) {
                                writeEntry(dir, entry, archive.getInputStream(entry));
                            }
                        }
                    } else {
                        try (ZipArchiveInputStream archive = new ZipArchiveInputStream(new FileInputStream(archivePath))) {
                            ArchiveEntry entry;
                            while ((entry = archive.getNextEntry()) != null) {
                                // The zip stream itself yields the current entry's bytes until
                                // getNextEntry moves on.
                                writeEntry(dir, entry, archive);
                            }
                        }
                    }
                } catch (IOException e) {
                    // Entries written before the error stay on disk.
                    error = String.valueOf(e.getMessage());
                }
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            // The listener is called without a null check, so one must be given.
                            listener.onUnzipSuccess(dir);
                        } else {
                            listener.onUnzipFailed(archivePath, message);
                        }
                    }
                });
            }
        }).start();
    }

    private static void writeEntry(String dir, ArchiveEntry entry, InputStream in) throws IOException {
        File out = new File(dir, entry.getName());
        String base = new File(dir).getCanonicalPath();
        String target = out.getCanonicalPath();
        // Canonical paths resolve .. and links, so an entry named ../x lands outside dir and ends
        // the whole extraction with an error. The separator check keeps a sibling folder such as
        // dir2 from passing as dir.
        if (!target.equals(base) && !target.startsWith(base + File.separator)) {
            throw new IOException("Entry outside target folder: " + entry.getName());
        }
        if (entry.isDirectory()) {
            out.mkdirs();
            return;
        }
        // Files may come before their folder entries, so the parent folder is made here too.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            copy(in, os);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // read gives -1 at the end of the stream, and a non-empty buffer never gets 0.
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(String path) {
        deleteFile(new java.io.File(path));
    }

    private static void deleteFile(java.io.File file) {
        // listFiles gives null for a plain file or an unreadable folder, which stops the recursion
        // there.
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                deleteFile(child);
            }
        }
        // The delete runs after the children are gone, because a folder must be empty to be
        // deleted. A failed delete is ignored.
        file.delete();
    }
}
