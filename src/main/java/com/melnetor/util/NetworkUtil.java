package com.melnetor.util;

import android.app.Activity;
import android.content.Context;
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

    public static boolean isNetworkAvailable(Context context) {
        return AppGlobals.isNetworkAvailable(context);
    }
}
