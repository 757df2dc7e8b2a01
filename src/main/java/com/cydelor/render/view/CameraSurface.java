/*
 * Renders camera preview frames through the native player, taking them either from a
 * SurfaceTexture bound to an external GL texture or from YUV byte arrays, depending on the source
 * type. Producers on other threads only store data and request a redraw, and all GL work runs on
 * the GL thread. onDrawFrame latches the texture or hands the stored YUV buffer to NativePlayer,
 * pushes engine parameters, draws the content and then the screen, and reports the processed size
 * and output texture to listeners. onSurfaceCreated builds the texture and native GL state.
 * onPause queues their teardown, and releaseEngine destroys the native engine handle.
 */
package com.cydelor.render.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;

import com.cydelor.common.utils.LogUtil2;
import com.cydelor.lurker.player.NativePlayer;
import com.cydelor.render.constant.SrcType;
import com.cydelor.render.edit.AbsRenderEngine;
import com.cydelor.render.edit.CamRenderEngine;
import com.cydelor.render.param.CameraFrameData;
import com.cydelor.render.param.FaceInfo2;
import com.cydelor.render.util.TextureHelper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class CameraSurface extends RenderSurfaceBase {
    /**
     * Last frame size given by setYuvData or setCameraSize; onDrawFrame compares it with the
     * stored YUV frame so a buffer queued before a size change is never passed with mismatched
     * dimensions.
     */
    protected int cameraWidth;
    protected int cameraHeight;
    /**
     * Processed output size read back from NativePlayer after each draw; it keeps its previous
     * value whenever getProcSize returns null.
     */
    protected int procWidth;
    protected int procHeight;

    /**
     * Remembered so onDrawFrame can re-apply the content size through setContentSize when
     * needsResize is set.
     */
    protected int contentWidth;
    protected int contentHeight;

    private SurfaceTexture surfaceTexture;
    /**
     * External texture created in onSurfaceCreated; 0 means no texture, and attachTexture and
     * updateTexture then do nothing.
     */
    private int textureId;

    private boolean useTexture = true;
    private boolean needsResize = false;
    private boolean ready = true;

    private Object frameLock = new Object();
    /**
     * Single reusable holder written only inside GL-thread runnables, so onDrawFrame reads it
     * without locking; each new YUV frame overwrites the one before, and only the latest is drawn.
     */
    private CameraFrameData frameData;

    CameraSurface(Context context, boolean mirror, int srcType) {
        super(context, mirror, srcType);
        // Source type 2 delivers frames through a SurfaceTexture
        useTexture = engineType == 2;
        frameData = new CameraFrameData();
    }

    @Override
    protected void initRenderer() {
        setRenderer(this);
        setRenderMode(0);
    }

    @Override
    public AbsRenderEngine createRenderEngine(Context context) {
        return createEngine(context);
    }

    public CamRenderEngine createEngine(Context context) {
        return new CamRenderEngine(context);
    }

    /**
     * Returns early when the type is unchanged; otherwise it switches between the texture and YUV
     * paths, tells the native side and requests a redraw so the next frame uses the new path.
     */
    public void setInputType(SrcType inputType) {
        if (inputType.type() == engineType) {
            return;
        }
        Log.e("CamSurface", "inputType changed: " + inputType);
        engineType = inputType.type();
        useTexture = engineType == 2;
        NativePlayer.setSrcType(engineType);
        requestRedraw();
    }

    /**
     * Called both after setSurfaceTexture and from onSurfaceCreated, so whichever of the two comes
     * second completes the attach; it needs both a SurfaceTexture and a nonzero texture id.
     * Exceptions are printed and swallowed so the GL callback carries on.
     */
    private void attachTexture() {
        if (surfaceTexture != null && textureId != 0) {
            try {
                LogUtil2.trace("CamSurface", "attachSurfaceTexture");
                surfaceTexture.attachToGLContext(textureId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Latches the newest camera image into textureId; it needs the GL context current and is
     * called only from onDrawFrame.
     */
    private void updateTexture() {
        if (engineType == 2 && surfaceTexture != null && textureId != 0) {
            try {
                LogUtil2.trace("CamSurface", "updateSurfaceTexture");
                surfaceTexture.updateTexImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If detachFromGLContext throws, release and the null assignment are skipped and the field
     * keeps the old object.
     */
    private void detachTexture() {
        if (surfaceTexture != null) {
            try {
                LogUtil2.trace("CamSurface", "detachSurfaceTexture");
                surfaceTexture.detachFromGLContext();
                surfaceTexture.release();
                surfaceTexture = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null) {
            return;
        }
        LogUtil2.trace("CamSurface", "setSurfaceTexture");
        this.surfaceTexture = surfaceTexture;
        // The listener asks for a redraw only while the texture path is active, so frames arriving
        // in YUV mode do not cause draws.
        this.surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                if (useTexture) {
                    LogUtil2.trace("CamSurface", "refresh: texture");
                    requestRedraw();
                }
            }
        });

        // Attaching needs the GL context, so it is queued on the GL thread rather than done on the
        // caller's thread.
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                attachTexture();
            }
        });
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * The value is the timestamp of the image last latched by updateTexture; the YUV path always
     * reports 0.
     */
    public long getFrameTimestamp() {
        if (useTexture && surfaceTexture != null) {
            return surfaceTexture.getTimestamp();
        }

        return 0L;
    }

    private void bindCameraTexture(int textureId, boolean mirror) {
        NativePlayer.setCameraTexture(textureId, mirror);
    }

    /**
     * The size is stored at once on the caller's thread, while the buffer and its metadata go into
     * frameData on the GL thread. Only the array reference is stored, so later writes to it by the
     * caller are seen by the draw.
     */
    public void setYuvData(byte[] yuvData, final int width, final int height, final int rotation, final boolean mirror) {
        if (useTexture) {
            return;
        }
        LogUtil2.trace("CamSurface", "refresh: yuv w " + width + " h " + height);

        cameraWidth = width;
        cameraHeight = height;

        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                frameData.data = yuvData;
                frameData.width = width;
                frameData.height = height;
                frameData.rotation = rotation;
                frameData.mirror = mirror;

                ((CamRenderEngine) renderEngine).setSize(width, height);

                if (frameLock != null) {
                    synchronized (frameLock) {
                        requestRedraw();
                    }
                } else {
                    requestRedraw();
                }
            }
        });
    }

    /**
     * Sets the size on the native side and in the engine; the YUV size check in onDrawFrame also
     * uses it.
     */
    public void setCameraSize(int width, int height) {
        cameraWidth = width;
        cameraHeight = height;
        LogUtil2.trace("CamSurface", "setCameraSize:  w " + width + " h " + height);

        NativePlayer.setCameraSize(width, height);
        ((CamRenderEngine) renderEngine).setSize(width, height);
    }

    public void setCameraParam(int type, boolean value) {
        NativePlayer.setCameraParam(type, value);
    }

    /**
     * roi needs at least four entries, passed in order 0 to 3; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setClipRegion(int[] roi) {
        NativePlayer.setClipROI(roi[0], roi[1], roi[2], roi[3]);
    }

    @Override
    public void setContentSize(int width, int height) {
        super.setContentSize(width, height);
        contentWidth = width;
        contentHeight = height;
    }

    @Override
    public void setFaceInfo(FaceInfo2 faceInfo) {
        super.setFaceInfo(faceInfo);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LogUtil2.trace("CamSurface", "onSurfaceCreated");

        ready = true;
        // The texture must exist before attachTexture so that a SurfaceTexture set earlier can
        // bind to it now.
        textureId = TextureHelper.createExternalTexture();

        attachTexture();

        glReady = true;

        ((CamRenderEngine) renderEngine).markAllDirty();
        // The engine handle is selected before gl_init so that native initialisation and the calls
        // after it act on this surface's engine.
        NativePlayer.useEngineHandle(engineHandle);
        NativePlayer.gl_init();

        // The camera texture is always bound with mirror true here, whatever mirror value the
        // constructor received.
        bindCameraTexture(textureId, true);
        NativePlayer.setScreenBgColor(renderBgColor);

        // Wakes threads blocked on readLock until GL is ready; glReady is set above, before the
        // notify.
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
        LogUtil2.trace("CamSurface", "onSurfaceChanged w: " + width + " h: " + height);

        surfaceWidth = width;
        surfaceHeight = height;

        NativePlayer.setSurfaceROI(0, 0, surfaceWidth, surfaceHeight);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (!ready) {
            return;
        }
        if (useTexture) {
            updateTexture();
        } else if (frameData.data != null) {
            // Example: a 640x480 frame is queued, then setCameraSize(1280, 720) runs; the sizes
            // differ, so this frame returns before clearing or drawing.
            if (cameraWidth != frameData.width || cameraHeight != frameData.height) {
                return;
            }

            NativePlayer.setCameraData(frameData.data, frameData.width, frameData.height, frameData.rotation, frameData.mirror);
        }
        // The timestamp is stored before drawing; the YUV path passes 0.
        setFrameTime(getFrameTimestamp());

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        if (needsResize) {
            needsResize = false;
            setContentSize(contentWidth, contentHeight);
        }

        ((CamRenderEngine) renderEngine).updateAllParams();

        // txtBack is the texture holding the processed content, passed on with the processed size
        // to the texture update listener.
        int txtBack = NativePlayer.gl_drawContent();

        NativePlayer.gl_drawToScreen();

        int[] procSize = NativePlayer.getProcSize();
        if (procSize != null) {
            procWidth = procSize[0];
            procHeight = procSize[1];

            notifyFrameSize(procSize[0], procSize[1]);
        }

        notifyTextureUpdate(txtBack, procWidth, procHeight);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // GL teardown is queued before super.onPause(). The external texture is deleted only on
        // the texture path, while the engine and native GL state are released on both paths.
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                glReady = false;

                if (useTexture) {
                    detachTexture();

                    TextureHelper.deleteTexture(textureId);
                    textureId = 0;
                }

                ((CamRenderEngine) renderEngine).release();
                NativePlayer.gl_uninit();
            }
        });

        super.onPause();
    }

    @Override
    public void releaseEngine() {
        super.releaseEngine();
        // A handle of 0 means there is no native engine; resetting it makes a repeated call skip
        // destroyEngine.
        if (engineHandle != 0) {
            NativePlayer.destroyEngine(engineHandle);
            engineHandle = 0;
        }
        glReady = false;
    }

    public int getProcWidth() {
        return procWidth;
    }

    public int getProcHeight() {
        return procHeight;
    }
}
