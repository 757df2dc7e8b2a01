package com.evdarel.advanceditor.editbase.base;

/**
 * How an editor page asks its activity to open another page (a mode) or to go back.
 */
public abstract class OnActionListener {

    public void onModeSwitch(int targetMode) {
    }

    public void onAction(int action) {
        onModeSwitch(action);
    }

    public void onBack(int sourceMode) {
    }
}
