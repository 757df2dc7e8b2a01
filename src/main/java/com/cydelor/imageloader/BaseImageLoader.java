/*
 * Resolves a path against an optional base path and opens it as a file or an asset stream.
 * createBitmapByPath decodes that stream and always closes it. Any open failure yields null.
 */
package com.cydelor.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens an image by path: a path starting with "/" is a file, any other an asset, under the base
 * path when one is given. Local loaders read files only.
 */
public class BaseImageLoader implements ImageLoader {
    protected Context context;
    protected String basePath;
    protected boolean local;

    public BaseImageLoader(Context context, String basePath, boolean local) {
        this.context = context;
        this.basePath = basePath;
        this.local = local;
    }

    @Override
    public Bitmap createBitmapByPath(String path) {
        InputStream in = openFileInputStream(path);
        try {
            // A null stream, for example from a missing file, gives a null bitmap without
            // decoding.
            return in == null ? null : BitmapFactory.decodeStream(in);
        } finally {
            // Runs even when decoding throws, so the stream is not left open.
            closeSilently(in);
        }
    }

    @Override
    public InputStream openFileInputStream(String path) {
        // An empty or null base path uses the path as is. Otherwise "effects" and "a.png" become
        // "effects/a.png".
        String full = basePath == null || basePath.isEmpty() ? path : new File(basePath, path).getPath();
        try {
            // An absolute base path also makes the joined path start with the separator, so it is
            // read as a file.
            if (local || full.startsWith(File.separator)) {
                return new FileInputStream(full);
            }
            return context.getAssets().open(full);
        } catch (IOException e) {
            // Missing files or assets come back as null rather than an exception.
            return null;
        }
    }

    public int getSampleSize() {
        return 1;
    }

    public void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
