package com.melnetor.gles;

import android.opengl.GLES20;
import android.util.Log;

public class ShaderUtil {

    /**
     * Logs any GL error left by the named step.
     */
    public static void checkGlError(String step) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("ShaderUtil", step + ": glError " + error);
        }
    }
}
