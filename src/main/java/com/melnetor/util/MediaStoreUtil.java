package com.melnetor.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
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
        putFile(values, path);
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

    /**
     * Nothing in the code reads a backup of the photo records; callers ask for it before a save.
     */
    public static void getBackupPhotoInfo() {
    }

    public static Uri insertVideo(String path, long date, int duration, long size, Object location, ContentResolver resolver) {
        ContentValues values = new ContentValues();
        putFile(values, path);
        values.put(MediaStore.Video.Media.DATE_TAKEN, date);
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.SIZE, size > 0 ? size : new File(path).length());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The file's path; from Android 10 on, MediaStore takes its folder (e.g. "Pictures/Selfie")
     * instead.
     */
    private static void putFile(ContentValues values, String path) {
        File file = new File(path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        if (Build.VERSION.SDK_INT < 29) {
            values.put(MediaStore.MediaColumns.DATA, path);
        } else {
            File dir = file.getParentFile();
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir.getParentFile().getName() + "/" + dir.getName());
        }
    }
}
