package com.cydelor.common.utils;

/**
 * The media library's name for the app's MediaStore helper.
 */
public class MediaStoreUtil extends com.melnetor.util.MediaStoreUtil {
}
