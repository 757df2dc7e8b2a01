package com.evdarel.advanceditor.editbase;

/**
 * The editor's modes: 0 is the main page, the others are the tools that EditorViewMain opens.
 */
public class EditorMode {
    public static final int MAIN = 0;
    public static final int STAMP = 2;
    public static final int SLIM = 43;
    public static final int SEXY = 44;
    public static final int BEAUTY_MAKEUP = 49;

    private static final int[] MODES = {0, 2, 4, 5, 6, 7, 8, 9, 10, 14, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25,
            41, 42, 43, 44, 45, 46, 47, 49, 97, 98, 1003};
    /** Tools that work on a face: trim, eyes, eye circle, teeth, wing, one-key beauty, reshape, makeup, eye bag. */
    private static final int[] FACE_MODES = {7, 8, 9, 10, 17, 19, 24, 25, 49, 97};

    public static boolean isValid(int mode) {
        return contains(MODES, mode);
    }

    public static boolean needsFace(int mode) {
        return contains(FACE_MODES, mode);
    }

    private static boolean contains(int[] list, int mode) {
        for (int m : list) {
            if (m == mode) {
                return true;
            }
        }
        return false;
    }
}
