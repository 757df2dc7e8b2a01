// Stand-in for the video codec's media tools (BZMedia, a native library not rebuilt here): a merge copies the segments' bytes in order.
package com.cydelor.bzmedia;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BZMedia {

    public interface OnActionListener {
        void progress(float progress);

        void fail();

        void success();
    }

    public static void mergeVideo(String[] inputs, String output, OnActionListener listener) {
        try (OutputStream out = new FileOutputStream(output)) {
            byte[] buffer = new byte[8192];
            for (String input : inputs) {
                try (InputStream in = new FileInputStream(input)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            listener.fail();
            return;
        }
        listener.progress(1f);
        listener.success();
    }
}
