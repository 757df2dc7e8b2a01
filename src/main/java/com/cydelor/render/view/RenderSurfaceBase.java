/*
 * Base GL texture view for the render surfaces, holding a native engine handle, a RenderEngine
 * made by the subclass, and the GL setup. The constructor creates and selects the native engine,
 * builds the render engine, picks the GLES version and config, and then installs itself as
 * renderer. Some setters call NativePlayer directly; others queue the engine call with queueEvent
 * and then request a frame. onSurfaceCreated sets glReady under readLock, which releases
 * readPixelsToBitmap callers waiting for GL. Results for the UI come back through post or the
 * registered callbacks.
 */
package com.cydelor.render.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.cydelor.common.utils.LogUtil2;
import com.cydelor.lurker.player.NativePlayer;
import com.cydelor.render.callback.BitmapCallback;
import com.cydelor.render.callback.FrameSizeCallback;
import com.cydelor.render.callback.TextureUpdateListener;
import com.cydelor.render.constant.ScaleType;
import com.cydelor.render.detect.NativeFaceInfo;
import com.cydelor.render.edit.AbsRenderEngine;
import com.cydelor.render.param.BaseParam;
import com.cydelor.render.param.FaceInfo2;
import com.cydelor.render.param.ParamNormalizedFace;
import com.cydelor.render.sticker.StickerStateManager;
import com.cydelor.render.util.TextureHelper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base surface view handle by render view.
 */
public abstract class RenderSurfaceBase<RenderEngine extends AbsRenderEngine> extends
        GLTextureView implements GLTextureView.Renderer {
    /**
     * Surface 尺寸
     */
    protected int surfaceWidth;
    /**
     * Last size reported to onSurfaceChanged.
     */
    protected int surfaceHeight;

    /**
     * 渲染引擎
     **/
    protected RenderEngine renderEngine;
    /**
     * Engine type requested from NativePlayer when the handle is created.
     */
    protected int engineType;
    /**
     * Native engine handle created in the constructor and made current right away.
     */
    protected long engineHandle;
    /**
     * 渲染背景颜色
     **/
    protected int renderBgColor = 0x00000000;
    /**
     * gl是否准备好
     **/
    protected boolean glReady = false;
    /**
     * Lock and monitor for glReady; readers wait on it until onSurfaceCreated notifies.
     */
    protected final Object readLock = new Object();
    /**
     * call render texture id
     **/
    protected TextureUpdateListener textureUpdateListener;

    /**
     * Receives frame sizes through notifyFrameSize.
     */
    protected FrameSizeCallback frameSizeCallback;


    /**
     * 用于回调Surface被创建
     */
    public interface SurfaceCreatedCallback {

        void onSurfaceCreated();
    }

    /**
     * Invoked once GL is marked ready in onSurfaceCreated.
     */
    protected SurfaceCreatedCallback surfaceCreatedCallback;

    public RenderSurfaceBase(Context context, boolean isServer, int engineType) {
        super(context);
        initTransparency(false, false);
        setOpaque(false);
        this.engineType = engineType;
        // The handle is made current before createRenderEngine runs, so the new engine works
        // against this native engine.
        engineHandle = NativePlayer.createEngine(isServer, engineType);
        NativePlayer.useEngineHandle(engineHandle);
        // Called from the superclass constructor, before subclass field initialisers run, so
        // createRenderEngine must not rely on subclass fields.
        renderEngine = createRenderEngine(context);
        // EGL version and config chooser are set before initRenderer installs the renderer.
        setupEgl();
        initRenderer();
    }

    /**
     * 设置 OpenGLES 版本号
     */
    protected void setupEgl() {
        if (TextureHelper.isGles3Supported(getContext())) {
            setEGLContextClientVersion(3);
            // The render engine is told the same version number that is requested from EGL.
            renderEngine.setStep(3);
        } else {
            setEGLContextClientVersion(2);
            renderEngine.setStep(2);
            Log.e("RenderSurfaceBase", "OpenGL ES 3.0 not supported on device");
        }
        setEGLConfigChooser(new GLTextureView.EGLConfigChooser() {
            @Override
            public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
                // EGL_OPENGL_ES3_BIT_KHR or EGL_OPENGL_ES2_BIT
                int value = TextureHelper.isGles3Supported(getContext()) ? 64 : 4;
                int[] configSpec = {
                        EGL10.EGL_RED_SIZE, 8,
                        EGL10.EGL_GREEN_SIZE, 8,
                        EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_ALPHA_SIZE, 8,
                        EGL10.EGL_DEPTH_SIZE, 16,
                        EGL10.EGL_STENCIL_SIZE, 0,
                        EGL10.EGL_RENDERABLE_TYPE, value,
                        EGL10.EGL_NONE
                };
                EGLConfig[] configs = new EGLConfig[1];
                int[] numConfig = new int[1];
                // Asks for one config only; when none matches, null is returned to the chooser's
                // caller.
                egl.eglChooseConfig(display, configSpec, configs, 1, numConfig);
                if (numConfig[0] == 0) {
                    return null;
                } else {
                    return configs[0];
                }
            }
        });
    }

    /**
     * 初始化渲染 Renderer
     */
    protected void initRenderer() {
        // This view is its own renderer, so the GL callbacks below are this class's methods.
        setRenderer(this);
        setRenderMode(0);

        requestRender();
    }

    /**
     * 创建渲染引擎
     */
    public abstract RenderEngine createRenderEngine(Context context);

    protected AbsRenderEngine getRenderEngine() {
        return this.renderEngine;
    }

    /**
     * 设置背景颜色
     */
    public void setRenderBgColor(int color) {
        this.renderBgColor = color;
    }

    /**
     * 填充方式
     */
    public void setRenderScaleType(final ScaleType type) {
        // Forwarded to native directly, without going through the render engine or the render
        // thread.
        NativePlayer.setRenderScaleType(type.type());
    }

    /**
     * 设定渲染内容尺寸
     *
     * @param width  width
     * @param height height
     */
    public void setContentSize(int width, int height) {
        NativePlayer.setContentSize(width, height);
    }

    /**
     * 设置渲染时间戳
     *
     * @param frameTime 渲染时间戳
     */
    public void setFrameTime(final long frameTime) {
        NativePlayer.setFrameTime(frameTime);
    }

    public void setFaceInfo(FaceInfo2 faceInfo) {
        // Unpacks every face array and the frame size and orientation into one native call;
        // faceInfo must not be null.
        NativePlayer.procFaceInfo(faceInfo.faceCount, faceInfo.faceRect, faceInfo.marks,
                faceInfo.euler, faceInfo.marks3d, faceInfo.transMatrix, faceInfo.irisMarks,
                faceInfo.width, faceInfo.height, faceInfo.orientation);
    }

    /**
     * 返回人脸 marks 数据给渲染引擎
     */
    public void setNormalizedFaceInfo(ParamNormalizedFace faceInfo) {
        // Skips null input, zero faces or missing 106-point marks, so the native side never
        // receives an empty face.
        if (faceInfo == null || faceInfo.count == 0 || faceInfo.marks106 == null) {
            return;
        }
        NativeFaceInfo nativeFaceInfo = new NativeFaceInfo(faceInfo);
        NativePlayer.setNormalizedFaceInfo(nativeFaceInfo);
    }

    /**
     * 启用滤镜
     */
    public void setToolStep(final int toolStep, final boolean enable) {
        // The engine change and the redraw request are queued together, so the next frame reflects
        // the new tool step.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderEngine.setToolStep(toolStep, enable);
                requestRender();
            }
        });
    }


    /**
     * 设置mask alpha值
     *
     * @param effectType mask对应的效果枚举
     * @param alpha      mask alpha值
     */
    public void setMaskAlpha(final int effectType, final float alpha) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderEngine.setMaskAlpha(effectType, alpha);
                requestRender();
            }
        });

    }

    /**
     * 取消部分效果
     */
    public void clearStep(final int code) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderEngine.ensureEffect(code);
                requestRender();
            }
        });

    }

    /**
     * 设置是否与原图对比
     */
    public void setCompareEnabled(boolean enable) {
        // The flag is set natively at once; only the redraw is queued.
        NativePlayer.compareSrc(enable);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                requestRender();
            }
        });
    }

    /**
     * 设置输出翻转
     */
    public void setSaveMirror(boolean isMirror) {
        NativePlayer.setCaptureFilpX(isMirror);
    }

    public void setDebugMode(boolean isDebug) {
        // Debug mode is passed to the engine as its paused flag.
        renderEngine.setPaused(isDebug);
    }

    public void setLogLevel(int logLevel) {
        NativePlayer.setLogLevel(logLevel);
    }

    /**
     * 获取滤镜参数,当前效果ID大于0返回参数，否则返回0
     */
    public int getEffectValue(int effect, int index) {
        // 当前效果ID大于0返回参数，否则返回0
        if (effect <= 0) {
            return 0;
        }
        // For a positive effect the engine's addEffect result is returned.
        return renderEngine.addEffect(effect, index);
    }

    public <T extends BaseParam> T getParamById(int index) {
        return renderEngine.<T>getParam(index);
    }

    public void setParamById(int index, BaseParam param) {
        // Runs on the caller's thread, unlike the queued setters, before a frame is requested.
        renderEngine.setParam(index, param);
        requestRender();
    }

    public void setEffectPriority(int effect, int order) {
        renderEngine.setEffectOrder(effect, order);
    }

    /**
     * 重置滤镜参数
     */
    public void releaseEffect(int effect) {
        renderEngine.updateEffectParam(effect);
    }

    public StickerStateManager getStickerStateManager() {
        // The sticker manager belongs to the render engine; this surface only exposes it.
        return renderEngine.getStickerEngine();
    }

    //---------------------------------------------------------------------
    // Renderer implementation
    //---------------------------------------------------------------------

    @Override
    public void onDrawFrame(GL10 gl) {

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The flag is set and waiters are woken inside the lock, so a reader cannot miss the
        // wake-up between its check and its wait.
        synchronized (readLock) {
            glReady = true;
            readLock.notifyAll();
        }
        // The callback runs after glReady is set, so it may already call readPixelsToBitmap
        // without blocking.
        if (surfaceCreatedCallback != null) {
            surfaceCreatedCallback.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void releaseEngine() {
        renderEngine.release();
    }

    /**
     * notify texture update to out
     */
    protected void notifyTextureUpdate(int frameId, int width, int height) {
        if (textureUpdateListener != null) {
            textureUpdateListener.onTextureUpdate(frameId, width, height);
        }
    }

    public void setOnTextureUpdateListener(TextureUpdateListener listener) {
        textureUpdateListener = listener;
    }

    protected void notifyFrameSize(int width, int height) {
        if (frameSizeCallback != null) {
            frameSizeCallback.onFrameSize(width, height);
        }
    }

    public void setFrameSizeCallback(FrameSizeCallback callback) {
        frameSizeCallback = callback;
    }

    public void setSurfaceCreatedCallback(SurfaceCreatedCallback callback) {
        surfaceCreatedCallback = callback;
    }

    /**
     * Blocks the caller until GL is ready, then queues the native read. The callback is posted to
     * this view's thread and always reports true.
     */
    public void readPixelsToBitmap(final Bitmap bitmap, final BitmapCallback callback) {
        synchronized (readLock) {
            // If the wait is interrupted, the exception is printed and the read is queued anyway.
            if (!glReady) {
                try {
                    readLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                LogUtil2.debug("RenderSurfaceBase", " NativePlayer:gl_ReadPixelsToBitmap");
                NativePlayer.gl_ReadPixelsToBitmap(bitmap);
                if (callback != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(true);
                        }
                    });
                }
            }
        });
    }

}
