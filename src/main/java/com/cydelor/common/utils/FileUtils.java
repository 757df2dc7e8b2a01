package com.cydelor.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
