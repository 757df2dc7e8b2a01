package com.melnetor.util;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

public class MediaUtil {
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
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
