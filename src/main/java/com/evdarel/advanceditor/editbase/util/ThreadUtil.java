package com.evdarel.advanceditor.editbase.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Work threads of the editor pages: start a job, wait for it, or run a task behind the activity's
 * progress dialog (message 4102 of its handler).
 */
public class ThreadUtil {

    public interface Job {
        void execute();
    }

    public static Thread start(Activity activity, String title, String message, final Job job) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                job.execute();
            }
        }, "EditorWork");
        thread.start();
        return thread;
    }

    public static void join(Thread thread) {
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void runWithProgress(Activity activity, String title, String message, Runnable task, Handler handler) {
        Message msg = handler.obtainMessage(4102, task);
        handler.sendMessage(msg);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
