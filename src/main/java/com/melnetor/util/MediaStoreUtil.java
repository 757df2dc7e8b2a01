package com.melnetor.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreUtil {

    /**
     * Nothing in the code reads a backup of the photo records; callers ask for it before a save.
     */
    public static void getBackupPhotoInfo() {
    }

    /**
     * The file's path; from Android 10 on, MediaStore takes its name and folder instead.
     */
    private static void putFile(ContentValues values, String path) {
        if (Build.VERSION.SDK_INT < 29) {
            values.put(MediaStore.MediaColumns.DATA, path);
            return;
        }
        File file = new File(path);
        String root = Environment.getExternalStorageDirectory().getPath() + "/";
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, file.getParent().replace(root, ""));
    }

    public static Uri insertImage(String path, long date, int degrees, int size, Object location, ContentResolver resolver) {
        ContentValues values = new ContentValues();
        putFile(values, path);
        values.put(MediaStore.Images.Media.DATE_TAKEN, date);
        values.put(MediaStore.Images.Media.ORIENTATION, degrees);
        values.put(MediaStore.Images.Media.SIZE, size);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static Uri insertVideo(String path, long date, int duration, long size, Object location, ContentResolver resolver) {
        ContentValues values = new ContentValues();
        putFile(values, path);
        values.put(MediaStore.Video.Media.DATE_TAKEN, date);
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.SIZE, size);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
