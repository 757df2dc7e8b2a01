// Stand-in for the particle library's framebuffer (the GPU is not here): it holds a GL texture name.
package com.cydelor.particlelib.glutils;

import android.opengl.GLES20;

public class FrameBufferUtil {
    private final int[] texture = new int[1];

    public FrameBufferUtil(int width, int height) {
        GLES20.glGenTextures(1, texture, 0);
    }

    public int getFrameBufferTextureID() {
        return texture[0];
    }

    public void bindFrameBuffer() { }
    public void unbindFrameBuffer() { }

    public void release() {
        GLES20.glDeleteTextures(1, texture, 0);
    }
}
