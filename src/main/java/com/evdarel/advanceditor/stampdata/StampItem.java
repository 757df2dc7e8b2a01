/*
 * Holds one sticker's path and decodes it to a Bitmap on each call, reading a path starting with
 * "/" as a file and any other as an asset.
 */
package com.evdarel.advanceditor.stampdata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * A sticker picture of a set: an absolute file path, or a path in the assets.
 */
public class StampItem {
    protected final Context context;
    private final String path;

    public StampItem(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        if (path.startsWith("/")) {
            return BitmapFactory.decodeFile(path);
        }
        // A missing or undecodable asset gives null after the stack trace is printed; decodeFile
        // returns null for an unreadable file.
        try {
            InputStream in = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return path;
    }
}
