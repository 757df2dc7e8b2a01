/*
 * Maps a JPEG's EXIF orientation tag to degrees of rotation, from an open ExifInterface or from a
 * file path.
 */
package com.melnetor.util;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * The rotation in degrees that a JPEG's EXIF orientation asks for.
 */
public class ExifUtil {

    public static int getRotation(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            // Mirrored and transposed orientations, a missing tag and normal all give 0.
            default:
                return 0;
        }
    }

    public static int getOrientation(String path) {
        try {
            return getRotation(new ExifInterface(path));
        } catch (IOException e) {
            return 0;
        }
    }
}
