package com.melnetor.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {
    private static final String TAG = "ImageSaver";

    /** Makes sure the save folders exist. */
    public static void prepare() {
        new File(FileNameUtil.createFileName(0)).getParentFile().mkdirs();
    }

    public static boolean saveBitmap(String path, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.e(TAG, "save " + path, e);
            return false;
        } finally {
            AppGlobals.closeQuietly(out);
        }
    }

    /**
     * Adds the saved JPEG to MediaStore's images.
     */
    public static Uri insertMediaRecord(String path, long date, int id, int size, Object location, ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.TITLE, new File(path).getName());
        values.put(MediaStore.Images.Media.DATE_TAKEN, date);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, new File(path).length());
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
