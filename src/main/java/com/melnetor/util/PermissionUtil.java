/*
 * Checks permissions with checkSelfPermission and asks for them in groups. Storage and the guided
 * camera-and-storage set both use code 10, and single camera or microphone requests use code 1100.
 * So a caller can tell the requests that share a code apart only by the permissions in the result.
 */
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
        // Only write access is checked; when it is granted, read access is not asked for, even if
        // it is missing.
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Also includes read storage, so needsPermissionGuide can be true while hasAllPermissions is
     * already true.
     */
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

    // The camera's permissions: camera and storage at its start, the microphone for video. Its
    // dialog codes 1-3 (and 4-6, their "open settings" kind) name camera, storage, microphone.
    private static final String[] CAMERA_NEEDS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Checks only camera and write storage, not the microphone that video needs.
     */
    public static boolean hasAllPermissions(Activity activity) {
        for (String permission : CAMERA_NEEDS) {
            if (!hasPermission(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Maps a dialog code to its permission: 1 and 4 give camera, 3 and 6 give the microphone, and
     * every other code, including 2, 5 or an unknown 0, falls to write storage.
     */
    public static String getPermissionName(int dialogCode) {
        switch (dialogCode) {
            case 1:
            case 4:
                return Manifest.permission.CAMERA;
            case 3:
            case 6:
                return Manifest.permission.RECORD_AUDIO;
            default:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
    }

    public static void requestCameraPermission(Activity activity) {
        // Shares code 1100 with requestRecordPermission and StorageChecker, so the result handler
        // must look at the permissions returned.
        requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1100);
    }

    public static void requestRecordPermission(Activity activity) {
        requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1100);
    }

    /** Storage and phone state, which the contest pages need before they load. */
    public static boolean hasRequiredPermissions(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasLocationPermission(Context context) {
        // Either fine or coarse location is enough.
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
