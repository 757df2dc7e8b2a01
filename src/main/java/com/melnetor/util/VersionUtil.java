/*
 * Reads this app's version code and version name from its own package info, with 0 or an empty
 * string when the package manager cannot find the package.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

    /**
     * Returns 0 when the package can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 requests no extra sections; only the version fields are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Returns "" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
