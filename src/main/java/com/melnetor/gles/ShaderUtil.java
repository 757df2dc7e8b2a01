package com.melnetor.gles;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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

    /**
     * Writes the bitmap as a JPEG (quality 95) to path, making its folder; throws when it can't.
     */
    public static void compressBitmapToJpeg(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("ShaderUtil", "close " + path, e);
                }
            }
        }
    }
}
