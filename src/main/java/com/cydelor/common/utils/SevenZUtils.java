package com.cydelor.common.utils;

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
    public static void extract(String archivePath, String dir, FileUtils.UnzipListener listener) {
        FileUtils.extractAsync(archivePath, dir, true, listener);
    }
}
