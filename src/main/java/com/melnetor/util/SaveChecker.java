package com.melnetor.util;

import android.content.Context;

import com.melnetor.selfie.R;

import java.io.File;

/**
 * Whether a photo can be saved now: the save folder must exist or be made; if not, the user is told.
 */
public class SaveChecker {

    public static boolean canSave(Context context) {
        File dir = SavePathUtil.getSaveDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            ToastUtil.show(context, R.string.file_save_failed);
            return false;
        }
        return true;
    }
}
