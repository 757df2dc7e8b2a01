package com.cydelor.common.utils;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;

public class ExifOrientationUtil {

    /**
     * The clockwise rotation, in degrees, that the JPEG's EXIF data asks for; 0 when it has none.
     */
    public static int getOrientation(byte[] jpeg) {
        try {
            return new ExifInterface(new ByteArrayInputStream(jpeg)).getRotationDegrees();
        } catch (Exception e) {
            return 0;
        }
    }
}
