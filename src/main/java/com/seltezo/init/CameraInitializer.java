package com.seltezo.init;

import android.content.Context;

import com.lanrovo.render.engine.filter.FilterLoader;
import com.melnetor.selfie.AppContext;

import java.io.File;

/** The camera's setup at its start: the folder stickers unpack into, and the built-in filters. */
public class CameraInitializer {

    public static void init(Context context) {
        File dir = new File(context.getFilesDir(), "sticker");
        dir.mkdirs();
        AppContext.stickerDir = dir.getAbsolutePath();
        FilterLoader.loadBundled(context);
    }
}
