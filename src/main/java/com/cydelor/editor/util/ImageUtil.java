package com.cydelor.editor.util;

import android.content.Context;

import java.io.File;

public class ImageUtil {

    /** The file where the crop screen writes the crop that it returns under this name. */
    public static File getCropFile(Context context, String name) {
        File dir = new File(context.getCacheDir(), "crop");
        dir.mkdirs();
        return new File(dir, name);
    }
}
