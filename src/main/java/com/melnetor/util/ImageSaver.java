/*
 * Writes a bitmap as a JPEG file, registers the file with MediaStore, and makes the folder photos
 * are saved in.
 */
package com.melnetor.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {
    private static final String TAG = "ImageSaver";

    /** Makes sure the save folder exists. */
    public static void prepare() {
        // Builds a sample save path for time 0 only to take its parent folder; createFileName
        // already makes that folder.
        new File(FileNameUtil.createFileName(0)).getParentFile().mkdirs();
    }

    public static boolean saveBitmap(String path, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality is 95 of 100, and the result is compress's own success flag. A failure to
            // open the file is logged and returns false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.e(TAG, "save " + path, e);
            return false;
        } finally {
            AppGlobals.closeQuietly(out);
        }
    }

    /**
     * Adds the saved JPEG to MediaStore's images, as MediaStoreUtil.insertImage does.
     */
    public static Uri insertMediaRecord(String path, long date, int orientation, int size, Object location, ContentResolver resolver) {
        return MediaStoreUtil.insertImage(path, date, orientation, size, location, resolver);
    }
}
