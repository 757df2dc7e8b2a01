package com.cydelor.common.utils;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/** The rotation in degrees that a JPEG's EXIF orientation asks for, read from its bytes. */
public class JpegUtils {

    public static int getRotation(byte[] jpeg) {
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            return com.melnetor.util.ExifUtil.getRotation(exif);
        } catch (IOException e) {
            return 0;
        }
    }
}
