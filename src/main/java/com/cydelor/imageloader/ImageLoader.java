package com.cydelor.imageloader;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * Opens the images that effects draw with.
 */
public interface ImageLoader {
    Bitmap createBitmapByPath(String path);

    InputStream openFileInputStream(String path);
}
