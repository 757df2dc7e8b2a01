package com.melnetor.util;

/**
 * Guards the pre-editor's save and share buttons: once one starts, the buttons wait until it is
 * enabled again.
 */
public class UserState {
    private static boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean canSave() {
        return enabled;
    }

    public static boolean canShare() {
        return enabled;
    }
}
