package com.melnetor.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** PathUtil under the name the pre-editor uses. */
public class FileNameUtil extends PathUtil {

    public static String buildFileName(long dateTaken) {
        return getSavePath(dateTaken);
    }

    /**
     * The path a photo saved at the given time gets: Pictures/Selfie/IMG_yyyyMMdd_HHmmss_SSS.jpg
     * on external storage.
     */
    public static String createFileName(long date) {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/Selfie");
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(date));
        return new File(dir, "IMG_" + name + ".jpg").getAbsolutePath();
    }
}
