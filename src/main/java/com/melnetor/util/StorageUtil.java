package com.melnetor.util;

import android.Manifest;
import android.content.Context;

/** Whether the app may write the photo folder. */
public class StorageUtil {

    public static boolean hasStorageAccess(Context context) {
        return PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
