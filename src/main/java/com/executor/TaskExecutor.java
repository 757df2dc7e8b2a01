/*
 * Lazily creates one instance under the class lock. execute hands each task to a cached pool,
 * which reuses idle threads and starts new ones when none is free.
 */
package com.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's background tasks on a shared thread pool.
 */
public class TaskExecutor {
    private static TaskExecutor instance = null;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
