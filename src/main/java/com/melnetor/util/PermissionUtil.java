package com.melnetor.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Asks for storage with request code 10; the activity's onRequestPermissionsResult handles the
 * answer.
 */
public class PermissionUtil {
    public static final int REQUEST_STORAGE = 10;

    public static void requestStoragePermission(Activity activity) {
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static final String[] GUIDED = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * True while the camera or storage permission is not granted.
     */
    public static boolean needsPermissionGuide(Activity activity) {
        for (String permission : GUIDED) {
            if (!hasPermission(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void requestPermissions(Activity activity) {
        activity.requestPermissions(GUIDED, REQUEST_STORAGE);
    }
}
