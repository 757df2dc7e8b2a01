/*
 * Creates, uploads and deletes OpenGL ES textures, and checks the device's GL ES version. Both
 * texture creators go through createTexture, which generates one name, binds it and sets linear
 * filtering with clamped edges. loadTexture then fills the bound 2D texture from a bitmap. Nothing
 * unbinds afterwards, so later GL calls on that target act on the new texture.
 */
package com.cydelor.render.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * GL texture helpers; all but isGles3Supported run on a GL thread.
 */
public class TextureHelper {
    /**
     * deleteTexture skips this value, so callers can hold it for "no texture" and delete without a
     * check.
     */
    public static final int NO_TEXTURE = -1;

    public static int createExternalTexture() {
        return createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    public static int loadTexture(Bitmap bitmap) {
        return loadTexture(bitmap, false);
    }

    /**
     * Uploads the bitmap to a new 2D texture, recycling it afterwards when asked.
     */
    public static int loadTexture(Bitmap bitmap, boolean recycle) {
        int texture = createTexture(GLES20.GL_TEXTURE_2D);
        // Fills whatever texture is bound, which is the one createTexture just bound; mip level 0,
        // border 0, format taken from the bitmap.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        if (recycle) {
            // Done only after the upload, since GL has copied the pixels by then.
            bitmap.recycle();
        }
        return texture;
    }

    public static void deleteTexture(int texture) {
        if (texture != NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    public static boolean isGles3Supported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
        // so 0x30000 is 3.0 and 0x30001 is 3.1, which also passes.
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
    }

    private static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        // Linear filtering without mipmaps and clamp-to-edge wrapping keep level 0 complete, which
        // GLES 2 needs for non-power-of-two textures.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }
}
