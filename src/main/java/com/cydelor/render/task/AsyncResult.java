package com.cydelor.render.task;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Work handed to another thread whose result can be waited for.
 */
public abstract class AsyncResult<T> {
    private final FutureTask<T> task = new FutureTask<>(new Callable<T>() {
        @Override
        public T call() {
            return compute();
        }
    });

    public abstract T compute();

    public FutureTask<T> getTask() {
        return task;
    }

    /**
     * Null when the work failed, was cancelled or did not finish in time.
     */
    public T waitFor(long timeout, TimeUnit unit) {
        try {
            return task.get(timeout, unit);
        } catch (Exception e) {
            return null;
        }
    }
}
