/*
 * Tells its caller, through onResult, whether an operation succeeded.
 */
package com.evdarel.advanceditor.editbase.base;

public interface ResultCallback<T> {
    void onResult(boolean success);
}
