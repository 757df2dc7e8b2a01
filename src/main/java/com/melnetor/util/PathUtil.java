package com.melnetor.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PathUtil {

    /**
     * The camera folder on external storage, made if missing.
     */
    private static String getSaveDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static String timeName(long time) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(time));
    }

    public static String getSavePath(long time) {
        return getSaveDir() + "/IMG_" + timeName(time) + ".jpg";
    }

    public static String getVideoSavePath(long time) {
        return getSaveDir() + "/VID_" + timeName(time) + ".mp4";
    }
}
