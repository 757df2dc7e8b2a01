/*
 * Renders a still bitmap through the native player with editing parameters held by an
 * EditParamRenderer. setImage stores the bitmap and queues deletion of the old GL texture. The
 * next onDrawFrame uploads the bitmap once, gives it and its size to the native side, then
 * preprocesses, pushes the parameters, draws to the screen and reads back the processed size.
 * onPause queues GL teardown as an AsyncResult task on the GL thread. releaseEngine waits up to
 * two seconds for that task before it destroys the native engine.
 */
package com.cydelor.render.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.cydelor.common.utils.LogUtil2;
import com.cydelor.lurker.player.NativePlayer;
import com.cydelor.render.edit.AbsRenderEngine;
import com.cydelor.render.edit.EditParamRenderer;
import com.cydelor.render.task.AsyncResult;
import com.cydelor.render.util.TextureHelper;

import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class EditSurface extends RenderSurfaceBase {
    protected int procWidth;
    protected int procHeight;

    protected int imageWidth;
    protected int imageHeight;

    /**
     * Sentinel for "no texture"; while textureId equals it, the next draw uploads the bitmap
     * again.
     */
    private static int defaultTexture = TextureHelper.NO_TEXTURE;
    private int textureId = defaultTexture;

    private Bitmap bitmap;
    /**
     * Teardown task from the latest onPause, kept so that a second pause can cancel it and
     * releaseEngine can wait on it.
     */
    protected AsyncResult<Boolean> pendingResult;

    @Override
    public AbsRenderEngine createRenderEngine(Context context) {
        return createEngine(context);
    }

    EditSurface(Context context) {
        super(context, false, 0);
    }

    public EditParamRenderer createEngine(Context context) {
        return new EditParamRenderer(context);
    }

    public boolean isNotBound(int stickerId) {
        return !((EditParamRenderer) renderEngine).isBound(stickerId);
    }

    /**
     * image must be non-null; the processed size starts at the image size until the native side
     * reports one after a draw.
     */
    public void setImage(Bitmap image) {
        bitmap = image;
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();

        procWidth = imageWidth;
        procHeight = imageHeight;

        ((EditParamRenderer) renderEngine).setSize(imageWidth, imageHeight);
        LogUtil2.d("EditSurface", "setImage w " + imageWidth + " h " + imageHeight);

        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // Drop the old texture; the next frame uploads the new bitmap
                if (textureId != defaultTexture) {
                    TextureHelper.deleteTexture(textureId);
                    textureId = defaultTexture;
                }

                requestRedraw();
            }
        });
    }

    public int getProcWidth() {
        return procWidth;
    }

    public int getProcHeight() {
        return procHeight;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LogUtil2.trace("EditSurface", "onSurfaceCreated");

        glReady = true;

        ((EditParamRenderer) renderEngine).markAllDirty();
        NativePlayer.useEngineHandle(engineHandle);
        NativePlayer.setScreenBgColor(renderBgColor);
        NativePlayer.gl_init();

        synchronized (readLock) {
            if (glReady) {
                readLock.notifyAll();
            }
        }

        if (surfaceCreatedCallback != null) {
            surfaceCreatedCallback.onSurfaceCreated();
        }

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glEnable(GLES20.GL_BLEND);

        requestRedraw();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LogUtil2.trace("EditSurface", "onSurfaceChanged w " + width + " h " + height);

        surfaceWidth = width;
        surfaceHeight = height;

        NativePlayer.setSurfaceROI(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Upload is lazy and happens on the GL thread; after setImage or onPause resets textureId,
        // the same bitmap is uploaded here once and then reused by later frames.
        if (textureId == defaultTexture && bitmap != null) {
            textureId = TextureHelper.loadTexture(bitmap);
            NativePlayer.setSrcImage(textureId, imageWidth, imageHeight);
            NativePlayer.setContentSize(imageWidth, imageHeight);
        }

        // The order matters: native preprocessing, then the engine's parameters, then the final
        // draw to the screen.
        NativePlayer.gl_preProcess();
        ((EditParamRenderer) renderEngine).updateAllParams();
        NativePlayer.gl_drawToScreen();

        int[] procSize = NativePlayer.getProcSize();
        if (procSize != null) {
            procWidth = procSize[0];
            procHeight = procSize[1];

            notifyFrameSize(procSize[0], procSize[1]);
        }
    }

    @Override
    public void onResume() {
        LogUtil2.d("EditSurface", "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        LogUtil2.d("EditSurface", "onPause");
        // With no native engine, the method returns before super.onPause() as well.
        if (engineHandle == 0) {
            return;
        }

        if (pendingResult != null) {
            // The previous teardown is cancelled without interrupting it if it is already running,
            // and the new task repeats the same work.
            pendingResult.getTask().cancel(false);
            pendingResult = null;
        }

        pendingResult = new AsyncResult<Boolean>() {
            @Override
            public Boolean compute() {
                LogUtil2.d("EditSurface", "onPause glthread");

                TextureHelper.deleteTexture(textureId);
                textureId = defaultTexture;

                ((EditParamRenderer) renderEngine).release();
                NativePlayer.gl_uninit();

                glReady = false;
                return true;
            }
        };

        runOnGlThread(pendingResult.getTask());

        super.onPause();
    }

    @Override
    public void releaseEngine() {
        super.releaseEngine();

        LogUtil2.d("EditSurface", "onDestroy");
        if (pendingResult != null) {
            // Waits at most 2000 ms; if the teardown has not finished, the engine is destroyed
            // anyway.
            pendingResult.waitFor(2000L, TimeUnit.MILLISECONDS);
        }

        if (engineHandle != 0) {
            NativePlayer.destroyEngine(engineHandle);
            engineHandle = 0;
        }
        // Reset so that after a new engine is set up, the next draw uploads the bitmap again.
        textureId = defaultTexture;
        glReady = false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
