package com.melnetor.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import com.executor.TaskExecutor;

import java.util.Locale;

public class NetworkUtil {

    public static void assertTrue(boolean condition) {
        Logger.assertTrue(condition);
    }

    /**
     * Runs the network task off the main thread; the task posts its results through the handler.
     */
    public static void execute(Activity activity, Runnable task, Handler handler) {
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * False for an empty package name.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return AppGlobals.isNetworkAvailable(context);
    }

    /** A file Uri's path; null for any other Uri. */
    public static String getPathFromUri(Context context, Uri uri) {
        return "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }

    /** A count as shown on the contest pages: 999, 1.2k, 3.4m. */
    public static String formatCount(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            return String.format(Locale.US, "%.1fk", count / 1000f);
        }
        return String.format(Locale.US, "%.1fm", count / 1000000f);
    }
}
