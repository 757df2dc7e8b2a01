package com.melnetor.util;

/** Whether the camera shows its small-screen layout (a short screen with a 16:9 preview). */
public class ScreenHelper {
    private static boolean smallScreen;

    public static void setSmallScreen(boolean small) {
        smallScreen = small;
    }

    public static boolean isSmallScreen() {
        return smallScreen;
    }
}
