package com.melnetor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a taken JPEG to its path in the save folder and adds it to MediaStore.
 */
public class MediaUtil extends MediaStoreUtil {
    public static String saveDir = SavePathUtil.getSaveDir().getAbsolutePath();

    public static void prepareSaveDir() {
        prepareSave();
    }

    public static Uri insertImage(ContentResolver resolver, String path, long dateTaken, Location location,
                                  byte[] jpeg, int orientation, int size) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(jpeg);
        } catch (IOException e) {
            LogUtil.debug("MediaUtil", "write failed: " + e);
            return null;
        } finally {
            AppGlobals.closeQuietly(out);
        }
        return insertImage(path, dateTaken, orientation, jpeg.length, location, resolver);
    }

    public static void scanFiles(Context context, String[] paths) {
        MediaScannerConnection.scanFile(context, paths, null, null);
    }
}
