package com.cydelor.common.utils;

public class FileUtils {

    /**
     * Told when an archive has been extracted, or why it could not be.
     */
    public interface UnzipListener {
        void onUnzipSuccess(String path);

        void onUnzipFailed(String source, String message);
    }
}
