// Stand-in for the video codec's GL probe (not rebuilt here): GLES 3.0 counts as present.
package com.cydelor.bzmedia.glutils;

import android.content.Context;

public class BZOpenGlUtils {
    public static boolean detectOpenGLES30(Context context) {
        return true;
    }
}
