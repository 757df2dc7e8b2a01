package com.cydelor.common.utils;

import java.io.File;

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
}
