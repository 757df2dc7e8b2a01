/*
 * One-method callback that hands back a checked state as a boolean.
 */
package com.evdarel.advanceditor.editbase.base;

public interface ConfirmCallback {
    void onChecked(boolean checked);
}
