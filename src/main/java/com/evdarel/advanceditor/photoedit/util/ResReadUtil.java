package com.evdarel.advanceditor.photoedit.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Opens a resource of the editor by its path: a file when the path is absolute, else an asset;
 * null when neither opens.
 */
public class ResReadUtil {
    private final Context context;

    public ResReadUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public InputStream open(String path) {
        try {
            if (path.startsWith(File.separator)) {
                return new FileInputStream(path);
            }
            return context.getAssets().open(path);
        } catch (Exception e) {
            return null;
        }
    }
}
