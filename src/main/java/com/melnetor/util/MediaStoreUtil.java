package com.melnetor.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Saved photos go into MediaStore, so that the gallery and other apps see them.
 */
public class MediaStoreUtil {

    /** Makes the save folder. */
    public static void prepareSave() {
        SavePathUtil.getSaveDir().mkdirs();
    }

    public static void ensureSaveDir() {
        prepareSave();
    }

    /**
     * Adds the JPEG at path, taken at dateTaken, with its orientation and size; returns its
     * MediaStore Uri, or null when the insert fails.
     */
    public static Uri insertImage(String path, long dateTaken, int orientation, long size, Object location, ContentResolver resolver) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        values.put(MediaStore.Images.Media.SIZE, size > 0 ? size : file.length());
        try {
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            LogUtil.debug("MediaStoreUtil", "insert failed: " + e);
            return null;
        }
    }
}
