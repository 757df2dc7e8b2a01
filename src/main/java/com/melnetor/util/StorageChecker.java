package com.melnetor.util;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

public class StorageChecker {

    /**
     * True when external storage is mounted and may be written; else asks for the permission.
     */
    public static boolean check(Activity activity) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        if (PermissionUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1100);
        return false;
    }
}
