package com.melnetor.util;

/** ExifUtil under the name the pre-editor uses. */
public class ImageUtil extends ExifUtil {

    public static int getExifOrientation(String path) {
        return getOrientation(path);
    }
}
