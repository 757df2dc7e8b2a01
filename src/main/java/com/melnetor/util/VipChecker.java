package com.melnetor.util;

import android.content.Context;
import android.util.Log;

import com.cydelor.mediabridgelib.detect.DetectUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VipChecker {

    /**
     * The face tracker's image orientation for a saved picture: the camera's one, mirrored for a
     * mirrored preview (orientations are 0..3, quarter turns).
     */
    public static int getImageOrient(Context context, int mirror) {
        return mirror == 1 ? (4 - DetectUtils.IMAGE_ORIENT) % 4 : DetectUtils.IMAGE_ORIENT;
    }

    /**
     * Exports the recorded video to dst. The native transcode is not rebuilt here: the source is
     * copied as it is. False when the source cannot be read or dst not written.
     */
    public static boolean process(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e("VipChecker", "video export failed: " + e.getMessage());
            return false;
        } finally {
            AppGlobals.closeQuietly(in);
            AppGlobals.closeQuietly(out);
        }
    }
}
