package com.melnetor.util;

/**
 * Guards the pre-editor's save and share buttons: while a save or share is marked as running
 * (setEnabled(true)) they wait; the pre-editor clears the mark (setEnabled(false)) when it resumes.
 */
public class UserState {
    private static boolean running = false;

    public static void setEnabled(boolean on) {
        running = on;
    }

    public static boolean canSave() {
        return !running;
    }

    public static boolean canShare() {
        return !running;
    }
}
