package com.melnetor.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.executor.TaskExecutor;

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
}
