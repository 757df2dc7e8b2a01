/*
 * Requests one EGL config matching fixed red, green, blue, alpha, depth and stencil sizes and
 * returns it, or null when none matches.
 */
package com.melnetor.filter;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the first EGL config with the given channel, depth and stencil sizes.
 */
public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * Attribute/value pairs, ending with EGL_NONE as eglChooseConfig requires.
     */
    private final int[] spec;

    public EglConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
        spec = new int[]{EGL10.EGL_RED_SIZE, r, EGL10.EGL_GREEN_SIZE, g, EGL10.EGL_BLUE_SIZE, b,
                EGL10.EGL_ALPHA_SIZE, a, EGL10.EGL_DEPTH_SIZE, depth, EGL10.EGL_STENCIL_SIZE, stencil, EGL10.EGL_NONE};
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for at most one config; count receives how many were written.
        egl.eglChooseConfig(display, spec, configs, 1, count);
        return count[0] > 0 ? configs[0] : null;
    }
}
