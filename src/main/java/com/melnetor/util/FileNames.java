package com.melnetor.util;

/** PathUtil under the name the camera uses: the photo save path of a time. */
public class FileNames extends PathUtil {

    public static String generate(long dateTaken) {
        return getSavePath(dateTaken);
    }
}
