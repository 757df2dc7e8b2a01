package com.cydelor.common.utils;

/**
 * Turns the common library's debug logging on or off.
 */
public class DebugSwitch {
    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
