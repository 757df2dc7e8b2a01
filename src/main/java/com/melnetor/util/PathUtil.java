package com.melnetor.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PathUtil {

    /**
     * The photo save path of that time (SavePathUtil's), its folder made if missing.
     */
    public static String getSavePath(long time) {
        SavePathUtil.getSaveDir().mkdirs();
        return SavePathUtil.getSavePath(time);
    }

    /**
     * Movies/Selfie on external storage, made if missing, one MP4 per save named by its time.
     */
    public static String getVideoSavePath(long time) {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES + "/Selfie");
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(time));
        return new File(dir, "VID_" + name + ".mp4").getAbsolutePath();
    }
}
