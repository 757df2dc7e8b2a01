package com.melnetor.util;

public class MediaUtil {
    /** The MediaStore image id that a file's path gives it: the hash of its path. */
    public static int getImageId(String path) {
        return path.toLowerCase().hashCode();
    }
}
