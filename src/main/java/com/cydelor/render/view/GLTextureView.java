/*
 * Runs a renderer on a HandlerThread that owns the EGL display, context and surface. setRenderer
 * starts the thread. When the SurfaceTexture becomes available, a queued task builds EGL there,
 * calls onSurfaceCreated and onSurfaceChanged, and draws the first frame. requestRender posts
 * drawTask at most once until it runs, and in continuous mode each frame posts the next, so frames
 * chain without piling up. Destroying the surface queues the EGL teardown and then quits the
 * thread, which still runs that teardown. Attaching again starts a new thread for the same
 * renderer.
 */
package com.cydelor.render.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.TextureView;

import com.cydelor.ui.scaledview.ScaledTextureView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that renders with OpenGL ES on its own GL thread, as GLSurfaceView does. Queued
 * events and frames run on that thread in order; frames are drawn only while the EGL surface
 * exists. Renderers draw with GLES20, so the GL10 argument they get is null.
 */
public class GLTextureView extends ScaledTextureView implements TextureView.SurfaceTextureListener {
    /**
     * Any other mode value makes drawTask draw once per request instead of chaining.
     */
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    public interface EGLConfigChooser {
        EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
    }

    private Renderer renderer;
    private EGLConfigChooser configChooser;
    /**
     * Passed to eglCreateContext as the context client version.
     */
    private int clientVersion = 2;
    private int renderMode = RENDERMODE_CONTINUOUSLY;
    private HandlerThread glThread;
    private Handler glHandler;
    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    /**
     * Written by callers of onPause and onResume and read on the GL thread, hence volatile.
     */
    private volatile boolean paused = false;
    /**
     * Set when a draw is posted and cleared when it starts, so repeated requests before then post
     * only one draw.
     */
    private volatile boolean drawPending = false;

    private final Runnable drawTask = new Runnable() {
        @Override
        public void run() {
            // Cleared before drawing, so a request made during onDrawFrame can queue the next
            // frame.
            drawPending = false;
            // A frame requested before the surface exists or while paused is dropped; onResume
            // requests a new one.
            if (eglSurface == null || paused) {
                return;
            }
            renderer.onDrawFrame(null);
            egl.eglSwapBuffers(eglDisplay, eglSurface);
            if (renderMode == RENDERMODE_CONTINUOUSLY) {
                // Posts the next frame behind any queued events, so events are not starved.
                requestRender();
            }
        }
    };

    public GLTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    /**
     * A translucent view lets what lies below show through its transparent pixels.
     */
    public void initTransparency(boolean translucent, boolean topmost) {
        // Opaque only when neither flag is set: (false, false) is opaque, and (false, true) or
        // (true, false) is not.
        setOpaque(!translucent && !topmost);
    }

    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    public void setEGLConfigChooser(EGLConfigChooser chooser) {
        configChooser = chooser;
    }

    /**
     * Starts the GL thread; call once, before the view is attached. The thread ends when the view
     * is detached, and a new one starts when it is attached again.
     */
    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
        // Each call makes a new thread and handler.
        glThread = new HandlerThread("GLTextureView");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
        requestRender();
    }

    public void requestRender() {
        if (!drawPending) {
            drawPending = true;
            // Needs glHandler, so setRenderer must have run first.
            glHandler.post(drawTask);
        }
    }

    public void requestRedraw() {
        requestRender();
    }

    public void queueEvent(Runnable r) {
        glHandler.post(r);
    }

    public void runOnGlThread(Runnable r) {
        // Same handler as queueEvent, so both run in post order along with drawTask.
        glHandler.post(r);
    }

    public void onResume() {
        paused = false;
        requestRender();
    }

    public void onPause() {
        // Only stops drawing; queued events still run.
        paused = true;
    }

    @Override
    protected void onAttachedToWindow() {
        // After a detach has quit the thread, reattaching restarts it with the kept renderer.
        if (renderer != null && glThread == null) {
            setRenderer(renderer);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A surface still held is destroyed after this call, and its teardown ends the thread.
        if (!isAvailable()) {
            // With no surface held, no destroy callback will come, so the thread is ended here.
            quitGlThread();
        }
    }

    private void quitGlThread() {
        if (glThread != null) {
            // Tasks already queued still run before the thread ends.
            glThread.quitSafely();
            glThread = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Each step needs the one before: display, initialise, config, context, window
                // surface, then make current.
                egl = (EGL10) EGLContext.getEGL();
                eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                egl.eglInitialize(eglDisplay, new int[2]);
                // setEGLConfigChooser must have been called before the surface appears.
                EGLConfig config = configChooser.chooseConfig(egl, eglDisplay);
                // EGL_CONTEXT_CLIENT_VERSION
                eglContext = egl.eglCreateContext(eglDisplay, config, EGL10.EGL_NO_CONTEXT,
                        new int[]{0x3098, clientVersion, EGL10.EGL_NONE});
                eglSurface = egl.eglCreateWindowSurface(eglDisplay, config, surface, null);
                egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
                renderer.onSurfaceCreated(null, config);
                renderer.onSurfaceChanged(null, width, height);
                // Draws the first frame directly, without waiting for a request.
                drawTask.run();
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width, final int height) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.onSurfaceChanged(null, width, height);
                // Redraws so the new size shows even outside continuous mode.
                requestRender();
            }
        });
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // The surface went away before EGL was set up, so only the SurfaceTexture is
                // released.
                if (eglSurface == null) {
                    surface.release();
                    return;
                }
                // Unbinds the surface and context from this thread before destroying them.
                egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroySurface(eglDisplay, eglSurface);
                egl.eglDestroyContext(eglDisplay, eglContext);
                egl.eglTerminate(eglDisplay);
                // drawTask checks this, so any draws still queued are skipped.
                eglSurface = null;
                surface.release();
            }
        });
        // Called after the teardown is queued; quitSafely lets that task run before the thread
        // ends.
        quitGlThread();
        // False tells TextureView not to release the SurfaceTexture itself; the queued task
        // releases it after EGL lets go of it.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
