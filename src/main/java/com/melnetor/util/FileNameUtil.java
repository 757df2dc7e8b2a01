package com.melnetor.util;

/** PathUtil under the name the pre-editor uses. */
public class FileNameUtil extends PathUtil {

    public static String buildFileName(long dateTaken) {
        return getSavePath(dateTaken);
    }
}
