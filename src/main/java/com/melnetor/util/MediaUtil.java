/*
 * Saves a captured JPEG. insertImage writes the bytes to the given path and, only if that write
 * succeeds, hands the path, time, orientation, byte length and location to the inherited
 * insertImage to record it in MediaStore. getImageId later finds a saved file's row again by its
 * path.
 */
package com.melnetor.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.content.Context;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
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
            // A failed write returns null without touching MediaStore, and the finally block still
            // closes the stream.
            return null;
        } finally {
            AppGlobals.closeQuietly(out);
        }
        return insertImage(path, dateTaken, orientation, jpeg.length, location, resolver);
    }

    public static void scanFiles(Context context, String[] paths) {
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    /** The MediaStore id of the image file at path; 0 when it is not on disk or not recorded. */
    public static int getImageId(String path) {
        if (path == null || !new File(path).exists()) {
            return 0;
        }
        Cursor cursor = AppGlobals.getInstance().context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
        if (cursor == null) {
            return 0;
        }
        try {
            // The match is on the DATA column, so the path must be spelled exactly as it was
            // stored; when several rows match, only the first id is used.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
