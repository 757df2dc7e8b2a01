// Stand-in for MediaBridge's file helpers (part of a native media library, not rebuilt here); it does the work on the JVM.
package com.cydelor.mediabridgelib.util;

import android.os.Environment;

import com.cydelor.common.utils.FileUtils;

public class BZFileUtil {

    /**
     * Free space of the data directory in MB (where there is none, as on the JVM, of the temp
     * folder that holds the app's data there).
     */
    public static long getDataDirLeftSpace() {
        java.io.File data = Environment.getDataDirectory();
        return (data.exists() ? data : new java.io.File(System.getProperty("java.io.tmpdir"))).getUsableSpace() / (1024 * 1024);
    }

    /**
     * Unzips the file into dir off the main thread and tells the listener on the main thread.
     */
    public static void unzipByAsyncTask(String zipPath, String dir, FileUtils.UnzipListener listener) {
        FileUtils.extractAsync(zipPath, dir, false, listener);
    }
}
