package com.melnetor.util;

/** ExifUtil under the name CaptureSaver uses. */
public class ExifUtils extends ExifUtil {
}
