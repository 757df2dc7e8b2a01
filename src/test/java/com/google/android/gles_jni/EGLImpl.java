// Stand-in for the device's native EGL (test scope; it replaces android-all's class, whose native
// library the JVM lacks): EGLContext.getEGL() hands it out. It has one display, config and surface
// and answers yes to every call; a config reports the attributes it was chosen with.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Every create and get call returns the same single display, surface, context or config object, so
 * identity checks between them always match.
 */
public class EGLImpl implements EGL10 {
    private final EGLDisplay display = new EGLDisplayImpl(1);
    private final EGLSurface surface = new EGLSurfaceImpl(1);
    private final EGLContext context = new EGLContextImpl(1);
    private final EGLConfig config = new EGLConfigImpl(1);
    /**
     * Holds the caller's own array from the last eglChooseConfig call, not a copy. Before any
     * choose it is empty, so every attribute reads as 0.
     */
    private int[] attribs = new int[0];

    /**
     * Even with a null configs array or a size of 0, num[0] is set to 1, so a first call that only
     * asks how many configs exist learns that there is one. num itself must not be null.
     */
    public boolean eglChooseConfig(EGLDisplay d, int[] attribList, EGLConfig[] configs, int size, int[] num) {
        attribs = attribList;
        if (configs != null && size > 0) configs[0] = config;
        num[0] = 1;
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) {
        value[0] = 0;
        // Reads the list as key/value pairs. The i + 1 bound skips a trailing lone entry such as
        // the EGL_NONE terminator: for a list of length 3, only the pair at 0 and 1 is read. A key
        // that appears twice gives its last value, and a missing key leaves 0.
        for (int i = 0; i + 1 < attribs.length; i += 2) {
            if (attribs[i] == attribute) value[0] = attribs[i + 1];
        }
        return true;
    }

    /**
     * Passes the stored list back to eglChooseConfig, so attribs is reassigned to itself and the
     * reported attributes stay the same.
     */
    public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int size, int[] num) { return eglChooseConfig(d, attribs, configs, size, num); }
    public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] attribList) { return context; }
    public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribList) { return surface; }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object pixmap, int[] attribList) { return surface; }
    public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object window, int[] attribList) { return surface; }
    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object pixmap) { return true; }
    public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
    public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
    public EGLContext eglGetCurrentContext() { return context; }
    public EGLDisplay eglGetCurrentDisplay() { return display; }
    public EGLSurface eglGetCurrentSurface(int readdraw) { return surface; }
    public EGLDisplay eglGetDisplay(Object nativeDisplay) { return display; }
    public int eglGetError() { return EGL_SUCCESS; }
    public boolean eglInitialize(EGLDisplay d, int[] version) { return true; }
    public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return true; }
    /**
     * Like eglQuerySurface, it returns true without writing value, so the caller reads back
     * whatever its array already held.
     */
    public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) { return true; }
    public String eglQueryString(EGLDisplay d, int name) { return ""; }
    public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) { return true; }
    public boolean eglReleaseThread() { return true; }
    public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }
    public boolean eglTerminate(EGLDisplay d) { return true; }
    public boolean eglWaitGL() { return true; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
