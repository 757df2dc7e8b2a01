package com.melnetor.util;

import android.app.Activity;
import android.content.Context;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import com.executor.TaskExecutor;
import com.melnetor.selfie.R;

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

    public static void check(boolean condition) {
        assertTrue(condition);
    }

    public static void runOnIoThread(Activity activity, Runnable task, Handler handler) {
        execute(activity, task, handler);
    }

    /**
     * Runs the task off the main thread when the network is up, else toasts the network error.
     */
    public static void runWithNetworkCheck(final Activity activity, Runnable task, Handler handler) {
        if (!isNetworkAvailable(activity)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(activity, R.string.common_network_error);
                }
            });
            return;
        }
        execute(activity, task, handler);
    }

    /**
     * Runs the task (a save) off the main thread; the task posts its results back itself.
     */
    public static void runWithCheck(Activity activity, Runnable task, Handler handler) {
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * Runs the task on the handler's thread half a second later.
     */
    public static void runDelayed(Activity activity, Runnable task, Handler handler) {
        handler.postDelayed(task, 500L);
    }

    /**
     * Runs the task off the main thread behind a progress dialog, which closes through the
     * handler once the task ends.
     */
    public static void runWithProgress(Activity activity, final Runnable task, Handler handler) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.camera_panel_progress);
        dialog.setCancelable(false);
        dialog.show();
        final Handler uiHandler = handler;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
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

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /**
     * The network state is read when asked (isNetworkAvailable), so a screen has nothing to
     * register.
     */
    public static void register(Activity activity) {
    }

    public static void registerGlobal(Context context) {
    }

    // The camera's and pre-editor's calls.
    /** The remote switch is checked again (AppRegServer) when the camera starts unregistered. */
    public static void init(Activity activity) {
        register(activity);
    }

    public static void register(Context context) {
        registerGlobal(context);
    }

    /** Counts the photos taken (a counter kept in preferences). */
    public static void onCapture(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("capture_count", Context.MODE_PRIVATE);
        prefs.edit().putInt("count", prefs.getInt("count", 0) + 1).apply();
    }

    public static void runWithNetwork(Activity activity, Runnable task, Handler handler) {
        runOnIoThread(activity, task, handler);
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

    /** Runs the task off the main thread; the task posts its results itself. */
    public static void runInBackground(Activity activity, Runnable task, Handler handler) {
        execute(activity, task, handler);
    }

    public static void runOnUi(Activity activity, Runnable task, Handler handler) {
        handler.post(task);
    }
}
