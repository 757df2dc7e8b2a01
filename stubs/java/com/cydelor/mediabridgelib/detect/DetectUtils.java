// Stand-in for the face tracker's settings and mark maths (not rebuilt here): 106 points a face,
// and marks come back in the frame's own coordinates.
package com.cydelor.mediabridgelib.detect;

public class DetectUtils {
    public static boolean mPrintTimeLog = false;
    public static int IMAGE_ORIENT = 0;

    public static int getFaceCountNum() {
        return 106;
    }

    public static float[] revertProcessMarks(float[] marks, boolean frontCamera, boolean notCamera, int orientation, int width, int height) {
        return marks;
    }
}
