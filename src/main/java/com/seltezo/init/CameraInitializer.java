package com.seltezo.init;

import android.content.Context;

import com.melnetor.selfie.AppContext;

import java.io.File;

/** The camera's setup at its start: the folder stickers unpack into. */
public class CameraInitializer {

    public static void init(Context context) {
        File dir = new File(context.getFilesDir(), "sticker");
        dir.mkdirs();
        AppContext.stickerDir = dir.getAbsolutePath();
    }
}
