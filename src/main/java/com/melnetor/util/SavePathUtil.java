package com.melnetor.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the app saves its photos: Pictures/Selfie on external storage, one JPEG per save named
 * by its time.
 */
public class SavePathUtil {

    public static File getSaveDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Selfie");
    }

    public static String getSavePath(long timestamp) {
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(timestamp));
        return new File(getSaveDir(), "IMG_" + name + ".jpg").getAbsolutePath();
    }
}
