/*
 * A camera and photo preview view that acts as its own GLSurfaceView renderer and drives a
 * RenderEngine on the GL thread to draw an NV21 frame or a decoded JPEG with filters, beauty,
 * stickers, landmarks and colour adjustments, and to save a picture or feed a video encoder. Most
 * setters store their value in a field on the caller's thread and queue the matching engine call
 * with queueEvent. onDrawFrame, once an engine exists, calls applyEngineState on every draw, so
 * stored values also reach an engine created later. onSurfaceCreated builds the engine only when
 * none exists and loads whichever input is present, and onPause releases it on the GL thread so
 * the next surface creation builds a new one. A capture is requested by setting captureType and
 * calling requestRender, and the following draw acts on it; the blocking helpers wait on
 * surfaceLock for a ready surface and then on drawLock until their queued GL task has run.
 */
package com.lanrovo.render.engine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.melnetor.listener.OnPreviewListener;
import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.RenderEngineInit;
import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.bean.StickerSaveInfo;
import com.lanrovo.render.engine.callback.StickerCallback;
import com.lanrovo.render.engine.component.ComponentState;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.filter.Viewport;
import com.lanrovo.render.engine.shader.AdjustDefaults;
import com.lanrovo.render.engine.shader.WatermarkFilter;
import com.lanrovo.render.engine.util.CropTextureUtil;
import com.lanrovo.render.engine.util.TextureImageSaver;
import com.lanrovo.render.engine.util.TextureImageSaverGlReadPixels;
import com.lanrovo.render.engine.util.YuvUtil;
import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.common.utils.ExifOrientationUtil;
import com.cydelor.common.utils.bitmap.BitmapUtil;
import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.bean.watermark.WatermarkUtil;
import com.cydelor.mediabridgelib.beauty.BeautyReflectUtil;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.detect.PrecisionType;
import com.cydelor.mediabridgelib.encoder.IEncodeInterface;
import com.cydelor.mediabridgelib.encoder.VideoRecorderCallBack;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.mediabridgelib.util.CommonUtil;
import com.cydelor.mediabridgelib.util.LogUtil;
import com.cydelor.render.util.TextureHelper;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Render canvas that handles all the details of feature rendering
 */
public class RenderSurface extends GLSurfaceView implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {

    private static final String TAG = RenderSurface.class.getSimpleName();
    // background render engine
    protected RenderEngine engine = null;
    // input image
    protected byte[] imageBytes = null;
    // current image
    protected Bitmap cachedBitmap = null;
    // beautified image
    protected Bitmap beautifiedBitmap = null;
    // size of the edited picture
    protected volatile int imageWidth = 0;
    /**
     * Both sizes are volatile because setImageAsync and setImage(bytes, ...) write them from the
     * caller's thread while onDrawFrame reads them on the GL thread.
     */
    protected volatile int imageHeight = 0;
    /**
     * Mirrors the face rectangle mapping in setImage and is passed with imageRotation to
     * engine.setRotation on each frame.
     */
    private boolean previewMirror = false;
    private boolean rotationFlipped = false;
    /**
     * Only updateRenderState reads this: while true the stored renderState is pushed to the
     * engine, and while false the engine's state is read back instead.
     */
    private boolean stateChanged = true;
    private int imageRotation = 0;
    private int deviceRotation = 0;
    /**
     * Face rectangle in 0..1 coordinates of the image; setImage(bytes) builds it by dividing pixel
     * edges by the bitmap size, and setImage for NV21 maps it back to pixels.
     */
    private RectF faceRect = null;
    //current filter
    private int filterIndex = 0;
    protected boolean modified = false;
    protected boolean editorMode = false;
    /**
     * Both values go to the RenderEngine constructor in createEngine; hasComponents also gates the
     * CPU beauty pass in both setImage methods that run it.
     */
    protected ComponentType[] components = null;
    protected boolean hasComponents = false;
    // nv21 input data
    protected volatile byte[] nv21Data = null;
    /**
     * Scratch matrix reused by setImage to map faceRect into pixel space; it is reset before each
     * use.
     */
    private Matrix transformMatrix = new Matrix();
    /**
     * Each landmark set has a live array, passed to the engine with every NV21 frame, and a
     * pending array; applyMarks copies pending into live and clearMarks nulls both.
     */
    private float[][] matrixPrimary = null;
    private float[][] matrixPending = null;
    private float[][] matrixSecondary = null;
    private float[][] matrixSecondaryPending = null;
    private float[][] matrixTertiary = null;
    private float[][] matrixTertiaryPending = null;
    private float[][] matrixQuaternary = null;
    private float[][] matrixQuaternaryPending = null;
    private float[][] matrixQuinary = null;
    private float[][] matrixQuinaryPending = null;
    /**
     * Float data passed with the landmark sets; it follows the same live and pending scheme as the
     * matrices.
     */
    private float[] particleData = null;
    private float[] particleDataPending = null;
    private Filter filter;
    // viewport used when drawing
    private Viewport viewport = null;
    /**
     * Optional encoder; the VIDEO branch of onDrawFrame passes it rendered textures, and the PIC
     * branch stops and resets it when not recording.
     */
    public IEncodeInterface encoder;
    private VideoRecorderCallBack videoCallback = null;
    /**
     * Recomputed on each drawn frame: true only when setOutputSize gave both sizes above zero, in
     * which case the encoder gets those sizes instead of the texture size.
     */
    private boolean outputSizeSet = false;
    /**
     * Passed to the engine and inverted for renderFrame, so preview mode renders with false and
     * any other mode with true.
     */
    private boolean previewMode = true;
    protected boolean previewFlag;
    /**
     * Written by takePicture, startRecording and startVideoPreview; in the VIDEO branch false
     * makes the next draw stop the encoder.
     */
    private boolean recording;
    private float[] particles = null;
    // path the next picture is saved to
    private String outputPath;
    /**
     * Set true in onSurfaceCreated and false on the GL thread in onPause; the blocking helpers
     * wait on surfaceLock while it is false.
     */
    private boolean surfaceReady = false;
    /**
     * drawLock guards each blocking helper's done flag; surfaceLock guards the wait for
     * surfaceReady.
     */
    protected Object drawLock = new Object();
    protected Object surfaceLock = new Object();
    private StickerSaveInfo stickerSaveInfo = null;
    /**
     * applyEngineState sends this first and then replaces it with the sticker save info's
     * orientation when save info is set.
     */
    private int picRotate = 0;
    private ComponentState renderState = null;
    /**
     * Size of the last texture rendered in onDrawFrame (or of the collage crop); saveTexture sizes
     * its reader from it.
     */
    private int outWidth = 0;
    private int outHeight = 0;
    /**
     * Output size for the encoder, -1 until setOutputSize is called.
     */
    private int outputWidth = -1;
    private int outputHeight = -1;
    private int videoFps = 30;
    /**
     * Volatile because takePicture writes it on the caller's thread while onDrawFrame reads and
     * resets it on the GL thread.
     */
    private volatile TYPE captureType = TYPE.NONE;
    /**
     * Queued tasks and clearMarks return early when this is true.
     */
    private boolean released = false;
    /**
     * When released is true, onDrawFrame applies the watermark at most once: watermarkState turns
     * 1 after the first such frame.
     */
    private boolean watermarkPending = false;
    private boolean renderEnabled = true;
    private int watermarkState = 0;
    /**
     * Width to height ratio sent to the engine and used to convert the landmarks and picture size
     * stored in StickerSaveInfo.
     */
    private float aspect = 0.75f;
    /**
     * openEffect is the live on/off switch; initEnableEffect false forces effects off in
     * applyEngineState whatever openEffect holds.
     */
    private boolean openEffect = true;
    private boolean initEnableEffect = true;
    /**
     * Set by the task posted from onSurfaceCreated; the next frame with a dualBitmapListener
     * renders the before and after bitmaps and clears it.
     */
    private boolean beautyRefresh = false;
    /**
     * Created on the thread that builds the view, so posted tasks run on that thread's looper.
     */
    private Handler mainHandler = new Handler();
    private CropTextureUtil cropTextureUtil = null;
    protected OnPreviewListener previewListener = null;
    /**
     * When non-null, notifyGlSync wakes one thread waiting on it each time a frame ends without a
     * texture and when onPause releases the engine.
     */
    private Object glSyncObject = null;
    /**
     * frameCount counts draws in the current one-second window; totalFrames and fpsSamples add up
     * finished windows for getRenderFps.
     */
    private int frameCount = 0;
    private long fpsStartTime = 0L;
    private int totalFrames = 0;
    private int fpsSamples = 0;
    /**
     * Requested from other threads and acted on at the start of the next draw, so the counters are
     * only changed on the GL thread.
     */
    private boolean fpsReset = false;
    /**
     * Sticker applied on every frame by applyEngineState unless the sticker save info supplied its
     * own.
     */
    private String stickerResource = "sticker/-1000.bundle";
    long lastTime = 0;
    PathCallback pathCallback = null;
    /**
     * Weak references, so the listeners can be collected while this view lives; each use checks
     * get() for null.
     */
    public WeakReference<FrameCaptureListener> frameCaptureListener;
    private WeakReference<RenderSurfaceListener> renderSurfaceListener;
    /**
     * Created and recycled within a single saveTexture call.
     */
    private TextureImageSaver textureSaver = null;
    private Watermark watermark = null;
    private StickerCallback stickerCallback;

    /**
     * Stored adjustment values are resent on every frame by applyEngineState, so values set before
     * the engine exists still apply.
     */
    private float filterStrength = 0.7f;
    private float vignette = 0f;
    private float blur = 0.f;
    private float brightness = 0.5f;
    /**
     * Holds the beauty strength read by both setImage methods and setCPUBeauty;
     * setFacialShapeStrength copies into this same instance.
     */
    private FacialShapeLevel facialShapeLevel = new FacialShapeLevel();
    private float slimFaceStrength;
    private float enlargeEyeStrength;

    private float saturation = AdjustDefaults.SATURATION;
    private float gamma = AdjustDefaults.GAMMA;
    private float sharpness = AdjustDefaults.SHARPNESS;
    private float contrast = AdjustDefaults.CONTRAST;
    private float whiteBalance = AdjustDefaults.WHITE_BALANCE;
    private float shadow = AdjustDefaults.SHADOW;
    private float highlight = AdjustDefaults.HIGHLIGHT;
    private float colorTemperature = AdjustDefaults.COLOR_TEMPERATURE;
    private Bitmap maskBitmap;
    /**
     * One-shot: onSizeChanged calls it once and then clears it.
     */
    private SizeListener sizeListener = null;
    private float bgmVolume = 1.0f;
    private Collage collage = null;

    //image marks
    int marksWidth;
    int marksHeight;
    int marksRotation;

    /**
     * Both constructors run init, which sets up the GLES version, EGL config and renderer before
     * the view is attached.
     */
    public RenderSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RenderSurface(Context context) {
        super(context);
        init();
    }

    public void setStickerSaveInfo(StickerSaveInfo saveInfo) {
        stickerSaveInfo = saveInfo;
    }

    public void setPreviewMode(boolean is) {
        previewMode = is;
    }

    public void setFaceDetectPrecisionType(PrecisionType type) {
        fpsReset = true;
    }

    public void setOnPreViewListener(OnPreviewListener l) {
        previewListener = l;
    }

    public void setFrameCaptureListener(FrameCaptureListener listener) {
        frameCaptureListener = new WeakReference<FrameCaptureListener>(listener);
    }

    public void setRenderSurfaceListener(RenderSurfaceListener listener) {
        renderSurfaceListener = new WeakReference<RenderSurfaceListener>(listener);
    }

    public void setInitEnableEffect(boolean initEnable) {
        initEnableEffect = initEnable;
    }

    public void setEditor(boolean edit) {
        editorMode = edit;
    }

    public void setComponents(ComponentType[] comp, boolean hasEffect) {
        components = comp;
        hasComponents = hasEffect;
    }

    public void setEncoder(IEncodeInterface encoder) {
        this.encoder = encoder;
        if (this.encoder != null) {
            this.encoder.setGLSurfaceView(this);
        }
    }

    /**
     * GLSurfaceView needs the client version and config chooser set before setRenderer, and
     * setRenderer may run only once per view, so this order must be kept.
     */
    public void init() {
        RenderEngineInit.init(getContext(), false);
        initImageHandler();

        // Uses GLES 3 where the device reports support and falls back to 2 otherwise.
        if (TextureHelper.isGles3Supported(getContext())) {
            setEGLContextClientVersion(3);
        } else {
            setEGLContextClientVersion(2);
            Log.e(TAG,"OpenGL ES 3.0 not supported on device");
        }
        configureEglConfig();
        setRenderer(this);
        // Frames are drawn only when requestRender is called, so a changed value becomes visible
        // only after some call requests a render.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        if (this.encoder != null) {
            this.encoder.setGLSurfaceView(this);
        }
    }

    /**
     * Background looper thread for setImageAsync, so JPEG decoding and CPU beauty run off the
     * caller's thread; release quits it.
     */
    private void initImageHandler() {
        HandlerThread thread = new HandlerThread("Image Handler Thread");
        thread.start();
        imageHandler = new Handler(thread.getLooper());
    }

    private Handler imageHandler;

    protected void configureEglConfig() {
        // RGBA with 8 bits per channel and no depth or stencil buffer; subclasses may override.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
    }

    /**
     * Runs on the GL thread for each new EGL surface; an engine already present is kept, and the
     * input is reloaded only when a new engine is built.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // surfaceReady is set before the lock is taken, and waiters recheck it under surfaceLock,
        // so setBitmapAndWait and the other blocking helpers are released here.
        surfaceReady = true;
        synchronized (surfaceLock) {
            if (surfaceReady) {
                surfaceLock.notifyAll();
            }
        }
        clearBackground(gl);
        GLES20.glEnable(GLES20.GL_BLEND);
        // The engine survives surface recreation unless onPause released it; returning here skips
        // rebuilding it and reloading input.
        if (engine != null) return;
        engine = createEngine();
        engine.setSyncObject(glSyncObject);
        engine.setPreviewMode(previewMode);
        // Preview size may have been given by setPreviewSize before any engine existed; it is
        // stored and applied here.
        if (previewWidth != 0 && previewHeight != 0) {
            engine.setImageSize(previewWidth, previewHeight);

        }
        // JPEG bytes take precedence over an NV21 frame as the input of a new engine.
        if (imageBytes != null) {
            cachedBitmap = loadBitmap(true);
            engine.setInputBitmap(cachedBitmap);
        } else if (nv21Data != null) {//video
            engine.setInputNv21(nv21Data, imageWidth, imageHeight);
        }
        // Pushes the pending landmark sets to the new engine before the first frame.
        applyMarks();
        applyEngineState();
        engine.setFilter(filter, filterIndex);
        if (this.particles != null) {
            engine.setParticles(this.particles);
        }
        requestRender();

        if (this.renderSurfaceListener != null && this.renderSurfaceListener.get() != null) {
            this.renderSurfaceListener.get().onSurfaceReady();
        }
        // Runs on the main looper: reapplying the stored beauty strength re-decodes the JPEG on
        // the image thread, and beautyRefresh makes the next frame produce the before and after
        // bitmaps.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setCPUBeauty(facialShapeLevel.getBeautystrength());
                beautyRefresh = true;
                requestRender();
            }
        });
        if (this.encoder != null)
            this.encoder.init();
    }

    /**
     * In editor mode the stored image size is not pushed, so the engine keeps the size it was last
     * given.
     */
    protected void refreshEngineSize() {
        if (!editorMode) {
            engine.setImageSize(imageWidth, imageHeight);
        }
    }

    /**
     * Called at the start of every drawn frame and from measureSticker; it resends all stored
     * state, and the sticker save info block then overrides rotation, size, mirror and sticker.
     */
    private void applyEngineState() {
        if (engine == null) return;
        refreshEngineSize();
        engine.setEditor(editorMode);
        // Effects are enabled only when both flags allow it: initEnableEffect false gives false
        // even if openEffect is true.
        engine.setEffectEnabled(initEnableEffect ? openEffect : false);
        engine.setPreviewFlag(previewFlag);
        engine.setAspect(aspect);
        engine.setFilterStrength(filterStrength);
        engine.setVignette(vignette);
        engine.setBlur(blur);
        engine.setBrightness(brightness);
        engine.setSaturation(saturation);
        engine.setGamma(gamma);
        engine.setSharpness(sharpness);
        engine.setContrast(contrast);
        engine.setWhiteBalance(whiteBalance);
        engine.setShadow(shadow);
        engine.setHighlight(highlight);
        engine.setColorTemperature(colorTemperature);
        engine.setFaceRect(faceRect);
        engine.setRotation(imageRotation, previewMirror);
        engine.setDeviceRotation(deviceRotation);
        engine.setMaskMix(maskBitmap);
        engine.setFacialShapeLevel(facialShapeLevel);
        engine.setPicRotate(picRotate);
        // set when the save info applied its own sticker
        boolean handleChanged = false;
        StickerSaveInfo _saveInfo = stickerSaveInfo;
        // Save info takes over picture orientation, image size and mirror for every frame it stays
        // set.
        if (_saveInfo != null) {
            engine.setPicRotate(_saveInfo.getPicOrientation());
            // The engine's picture size is used when known; a width of 0, for example, falls back
            // to imageWidth.
            int w = engine.getPictureWidth() == 0 ? imageWidth : engine.getPictureWidth();
            int h = engine.getPictureHeight() == 0 ? imageHeight : engine.getPictureHeight();
            _saveInfo.setPictureSize(w, h);
            float[][] marks = null, marks66 = null, marks3D = null, markTrans = null;
            if (_saveInfo != null) {
                marks = _saveInfo.getConvertMarks(aspect);
            }
            if (_saveInfo != null) {
                marks66 = _saveInfo.getConvert66Marks(aspect);
            }
            if (_saveInfo != null) {
                marks3D = _saveInfo.getConvert3DMarks(aspect);
            }
            if (_saveInfo != null) {
                markTrans = _saveInfo.getConvertTrans(aspect);
            }
            // The converted size replaces the size refreshEngineSize sent above.
            Point convert = _saveInfo.getConvertPictureSize(aspect);
            engine.setImageSize(convert.x, convert.y);
            // For the back camera mirror is true; for the front camera it follows the save info's
            // mirror choice.
            engine.setMirror(_saveInfo.isFrontCamera() ? _saveInfo.isSaveMirror() : true);
            handleChanged = false;
            // When the save info names its own sticker, its rotation and sticker are applied and
            // handleChanged stops the stored sticker from replacing it below.
            if (!TextUtils.isEmpty(_saveInfo.getCurrentStickerRes())) {
                engine.setRotation(_saveInfo.getRotation(), _saveInfo.isPreviewMirror());
                engine.setDeviceRotation(_saveInfo.getPreviewRotation());
                engine.setPreviewRotation(_saveInfo.getPreviewRotation());
                engine.setSticker(_saveInfo.getCurrentStickerRes(), null);
                handleChanged = true;
            }
            // Sends the converted landmarks with no pixel data, so the engine gets marks at the
            // converted size.
            engine.setNv21Frame(null, convert.x, convert.y, marks,
                    _saveInfo.getEulerAngel(), marks66, marks3D, markTrans, _saveInfo.getImageScale(),
                    _saveInfo.getRotation());
            setImageMarks(w, h, marks, _saveInfo.getEulerAngel(), marks66, marks3D, markTrans, _saveInfo.getImageScale(), _saveInfo.getRotation());
            int[][] piccurShow = _saveInfo.getCurrentShow();
            if (piccurShow != null) {
                engine.setCurrentShow(piccurShow);
            }
        }
        // The stored sticker is resent with its callback on each frame unless the save info set
        // its own.
        if (!TextUtils.isEmpty(stickerResource) && !handleChanged) {
            engine.setSticker(stickerResource, stickerCallback);
        }


        engine.setBgmVolume(bgmVolume);


        engine.setSlimFaceStrength(slimFaceStrength);
        engine.setEnlargeEyeStrength(enlargeEyeStrength);
        engine.setWatermark(watermark);
    }


    /**
     * Reads only the JPEG bounds, without decoding pixels, and swaps width and height for a 90 or
     * 270 degree EXIF rotation: a 4000x3000 image with rotation 90 gives imageWidth 3000 and
     * imageHeight 4000.
     */
    protected void decodeImageSize(byte[] imageBytes) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        int rotation = ExifOrientationUtil.getOrientation(imageBytes);
        if (rotation % 180 == 0) {
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
        } else {
            imageWidth = options.outHeight;
            imageHeight = options.outWidth;
        }
    }

    /**
     * Clears to opaque black; subclasses may override for another background.
     */
    protected void clearBackground(GL10 gl) {
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    }

    /**
     * Factory for the engine, called on the GL thread from onSurfaceCreated only when no engine
     * exists; subclasses may return their own engine.
     */
    public RenderEngine createEngine() {
        return new RenderEngine(getContext(), components, hasComponents);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, final int width, final int height) {
        gl.glViewport(0, 0, width, height);
        // Picks the beauty library mode by surface width: 1080 gives true, 720 gives false.
        BeautyReflectUtil.beautifyUseBeauty4(width > 720);
    }

    /**
     * Average frames per finished one-second window: 270 frames over 9 windows gives 30; it is 0
     * until the first window closes.
     */
    public float getRenderFps() {
        if (fpsSamples == 0) {
            return 0;
        } else {
            return totalFrames * 1.0f / fpsSamples;
        }
    }

    /**
     * Runs on the GL thread for each requestRender; it resends state, feeds the NV21 frame,
     * renders, handles any capture, draws to screen and then runs the one-shot before and after
     * pass.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // With no engine there is nothing to draw, but waiters on glSyncObject are still woken so
        // they do not stay blocked.
        if (engine == null) {
            notifyGlSync("engine null");
            return;
        }
        if (fpsReset) {
            frameCount = 0;
            fpsStartTime = 0L;
            totalFrames = 0;
            fpsSamples = 0;
            fpsReset = false;
        }
        // A window opens on the first frame after a reset; once 1000 ms have passed its count is
        // added to the totals and the next frame opens a new window, so the frame that closes a
        // window is counted in neither.
        if (fpsStartTime == 0L) {
            fpsStartTime = System.currentTimeMillis();
            frameCount = 0;
        } else if (System.currentTimeMillis() - fpsStartTime >= 1000L) {
            if (DetectUtils.mPrintTimeLog)
                Log.e("Performance", "onDrawFrame costTime: " + frameCount + " t/s");
            totalFrames += frameCount;
            fpsSamples++;
            fpsStartTime = 0L;
        }

        frameCount++;
        // When released is set, the watermark is applied only on the first such frame when
        // watermarkPending is set; watermarkState then stays 1.
        if (released) {
            if (watermarkState == 0 && watermarkPending) {
                engine.applyWatermark(watermark);
            }
            watermarkState = 1;
        }
        if (renderEnabled) {
            updateRenderState();
            if(renderState!=null){
                // Rotation 0 or 180 passes true then false, and 90 or 270 passes false then true.
                renderState.setOrientation(deviceRotation % 180 == 0, deviceRotation % 180 != 0);
            }
        }
        // Copied to a local so a listener cleared on another thread between the check and the call
        // is not dereferenced.
        OnPreviewListener l = previewListener;
        if (l != null) {
            l.onPreview();
        }
        applyEngineState();
        // A frame is fed only if its length matches the NV21 size for the stored dimensions:
        // 640x480 needs 640*480*3/2 = 460800 bytes, so a frame of another size is skipped and the
        // engine keeps its previous input.
        if (nv21Data != null && nv21Data.length != 0 && (nv21Data.length == imageWidth * imageHeight * 3 / 2)) {
            engine.setNv21Frame(nv21Data, imageWidth, imageHeight, matrixPrimary, matrixSecondary, matrixTertiary, matrixQuaternary, matrixQuinary, particleData, deviceRotation);
        }
        if (viewport != null) {
            GLES20.glViewport(viewport.x, viewport.y, viewport.width, viewport.height);
        } else {
            GLES20.glViewport(0, 0, getWidth(), getHeight());
        }
        // Rendering comes before the viewport reset below because capture work may bind other
        // framebuffers.
        Texture texture = engine.renderFrame(!previewMode);
        if (texture == null) {
            notifyGlSync("texture null");
            return;
        }
        outWidth = texture.getWidth();
        outHeight = texture.getHeight();
        outputSizeSet = outputWidth > 0 && outputHeight > 0;

        // The capture type set by takePicture, startRecording or startVideoPreview decides what
        // happens to the rendered texture before the screen draw.
        switch (captureType) {
            case PIC:
                // Saves the texture and returns to NONE so only one picture is written per
                // request; with no recording running, the encoder is stopped and reset.
                saveTexture(texture);
                captureType = TYPE.NONE;
                if (!recording && encoder != null) {
                    encoder.stopRecord();
                    encoder.resetRecord();
                }
                break;
            case VIDEO:
                // While recording with a frame present, the texture is cropped to the collage if
                // one is set and sent to the encoder at the output size if given, else at the
                // texture size, at videoFps.
                if (recording && nv21Data != null) {
                    if (encoder == null || !encoder.attachEdgeTime()) {
                        if (collage != null && cropTextureUtil != null) {
                            texture = cropTextureUtil.cropByCollage(texture, collage);
                            outWidth = texture.getWidth();
                            outHeight = texture.getHeight();
                        }
                        if (encoder != null)
                            encoder.updateTexture(getContext(), texture,
                                    outputSizeSet ? outputWidth : outWidth, outputSizeSet ? outputHeight : outHeight,
                                    videoFps);
                    } else {
                        // When the encoder reports attachEdgeTime, recording switches to preview
                        // and this frame is not drawn to screen.
                        startVideoPreview();
                        return;
                    }
                } else {
                    // Not recording, or no NV21 frame: the encoder is stopped and capture returns
                    // to NONE.
                    if (encoder != null)
                        encoder.stopRecord();
                    captureType = TYPE.NONE;
                }
                break;
        }

        // Set again so the screen draw uses the view's viewport whatever the capture step above
        // left in place.
        if (viewport != null) {
            GLES20.glViewport(viewport.x, viewport.y, viewport.width, viewport.height);
        } else {
            GLES20.glViewport(0, 0, getWidth(), getHeight());
        }
        engine.drawToScreen();

        //dual bitmap draw part:
        if (beautyRefresh) {
            beautyRefresh = false;
            if (dualBitmapListener != null) {
                try {
                    engine.setEffectEnabled(false);
                    Bitmap originBitmap = loadBitmap(true);
                    engine.setInputBitmap(originBitmap);
                    Texture originTexture = engine.renderFrame(true);
                    final Bitmap beforeBitmap = Bitmap.createBitmap(originTexture.getWidth(), originTexture.getHeight(), Bitmap.Config.ARGB_8888);
                    engine.readPixels(beforeBitmap);
                    // Effects are turned back on and the beautified input is restored, else the
                    // NV21 frame, so the screen shows effects again on the next frame.
                    engine.setEffectEnabled(true);
                    if (beautifiedBitmap != null && !beautifiedBitmap.isRecycled()) {
                        engine.setInputBitmap(beautifiedBitmap);
                    } else if (nv21Data != null) {
                        engine.setInputNv21(nv21Data, imageWidth, imageHeight);
                    }
                    final Texture beautifyTexture = engine.renderFrame(true);
                    final Bitmap afterBitmap = Bitmap.createBitmap(beautifyTexture.getWidth(), beautifyTexture.getHeight(), Bitmap.Config.ARGB_8888);
                    engine.readPixels(afterBitmap);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is cleared before it is called so it fires once; it is
                            // skipped when neither JPEG nor NV21 input remains.
                            DualBitmapListener listener = dualBitmapListener;
                            dualBitmapListener = null;
                            if (listener != null && (imageBytes != null || nv21Data != null)) {
                                listener.onBitmapsReady(beforeBitmap, afterBitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // On any failure the listener is dropped and another frame is requested so the
                    // screen is drawn again.
                    dualBitmapListener = null;
                    requestRender();
                }

            }
        }
    }

    /**
     * Wakes one thread waiting on glSyncObject, if set; the label is not used.
     */
    private void notifyGlSync(String from) {
        if (glSyncObject != null) {
            synchronized (glSyncObject) {
                glSyncObject.notify();
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }

    public void setFrameSyncObj(Object obj) {
    }

    /**
     * Either reads the engine's component state back, keeping the previous one when the engine
     * returns null, or pushes the stored state into the engine.
     */
    private void updateRenderState() {
        if (!stateChanged) {
            ComponentState st = engine.setMirror(stateChanged);
            if (st != null) {
                renderState = st;
            }
        } else {
            engine.setComponentState(renderState);
        }
    }

    /**
     * The encoder uses these only when both are above zero; otherwise it takes the rendered
     * texture's size.
     */
    public void setOutputSize(int w, int h) {
        outputWidth = w;
        outputHeight = h;
    }

    public void setVideoFPS(int fpsx) {
        videoFps = fpsx;
    }

    private int previewWidth;
    private int previewHeight;

    /**
     * The new size is applied on the GL thread between frames, and imageWidth and imageHeight
     * change with it so the NV21 length check in onDrawFrame matches frames of the new size.
     */
    public synchronized void setPreviewSize(int previewWidth, int previewHeight) {
        Log.e(TAG,"setPreviewSize width=" + previewWidth + "--height=" + previewHeight);
        final int width = previewWidth;
        final int height = previewHeight;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (released) return;
                if (engine != null) {
                    engine.setImageSize(width, height);
                }
                // Kept so onSurfaceCreated can give the size to an engine built later.
                RenderSurface.this.previewWidth = width;
                RenderSurface.this.previewHeight = height;
                imageWidth = width;
                imageHeight = height;
            }
        });
    }


    /**
     * The sticker and callback are stored so applyEngineState resends them on each frame and to a
     * new engine; the queued call applies them at once when an engine exists.
     */
    public void setSticker(final String file, final StickerCallback callback) {
        stickerResource = file;
        stickerCallback = callback;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setSticker(file, callback);
                }
            }
        });
        requestRender();
    }

    public String getCurrStickerRs() {
        return stickerResource;
    }

    /**
     * Clears both live and pending sets, so a later applyMarks cannot bring them back; ignored
     * once released.
     */
    public void clearMarks() {
        if (released) {
            return;
        }
        matrixPrimary = matrixPending = null;
        matrixSecondary = matrixSecondaryPending = null;
        matrixTertiary = matrixTertiaryPending = null;
        matrixQuinary = matrixQuinaryPending = null;
        matrixQuaternary = matrixQuaternaryPending = null;
        particleData = particleDataPending = null;
        if (engine != null) {
            engine.setMarks(matrixPrimary, matrixSecondary, matrixTertiary, matrixQuaternary, matrixQuinary, particleData, deviceRotation);
        }
        requestRender();
    }

    /**
     * Promotes the pending landmark sets to live and sends them to the engine, if one exists.
     */
    public void applyMarks() {
        matrixPrimary = matrixPending;
        matrixSecondary = matrixSecondaryPending;
        matrixTertiary = matrixTertiaryPending;
        matrixQuaternary = matrixQuaternaryPending;
        matrixQuinary = matrixQuinaryPending;
        particleData = particleDataPending;
        if (engine != null) {
            engine.setMarks(matrixPrimary, matrixSecondary, matrixTertiary, matrixQuaternary, matrixQuinary, particleData, deviceRotation);
        }
        requestRender();
    }

    /**
     * Size is read on the caller's thread so getImageWidth and getImageHeight are correct at once;
     * decoding and beauty run later on the image thread.
     */
    public void setImageAsync(final byte[] bytes) {
        decodeImageSize(bytes);
        imageHandler.post(new Runnable() {
            @Override
            public void run() {
                setImage(bytes);
                requestRender();
            }
        });
    }

    /**
     * Beauty, when strength is above 0.01, effects are on and components exist, is applied in
     * place to the NV21 bytes on the caller's thread, before the frame is queued to the GL thread.
     */
    public synchronized void setImage(final byte[] bytes, final int width, final int height, final float[][] marks,
                                      final float[][] marks66, final float[][] marks3D, final float[][] marksTrans,
                                      final float[][] markboxes, final float[] particles) {
        if (facialShapeLevel.getBeautystrength() > .01f && openEffect && hasComponents) {
            Rect rect = null;
            // Maps the 0..1 face rect to pixels: with faceRect 0.25..0.75 on both axes, no mirror,
            // rotation 0 and a 640x480 frame, centring gives -0.25..0.25, scaling gives -160..160
            // by -120..120, and the shift gives 160..480 by 120..360.
            if (faceRect != null) {
                RectF faceRange = new RectF(faceRect);
                transformMatrix.reset();
                transformMatrix.postTranslate(-0.5f, -0.5f);
                if (previewMirror) {
                    transformMatrix.postScale(-1.0f, 1.0f);
                }

                // Rotates by the inverse of the image rotation: imageRotation 90 rotates by 270.
                transformMatrix.postRotate(360 - imageRotation);
                transformMatrix.postScale(width, height);
                transformMatrix.postTranslate(width / 2.0f, height / 2.0f);
                transformMatrix.mapRect(faceRange);
                rect = CommonUtil.RectFtoRect(faceRange);
            }
            LogUtil.startLogTime("zhl beautifyNv21");
            if (openEffect) {
                BeautyReflectUtil.beautifyNv21(bytes, width, height, (int) (facialShapeLevel.getBeautystrength() * 100), rect);
            }
            LogUtil.stopLogTime("zhl beautifyNv21");
        }
        // Frame, size and landmarks are replaced together on the GL thread, so a draw never sees a
        // new frame with the old size; live and pending sets get the same arrays.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }

                nv21Data = bytes;
                imageWidth = width;
                imageHeight = height;
                matrixPrimary = matrixPending = marks;
                matrixSecondary = matrixSecondaryPending = marks66;
                matrixTertiary = matrixTertiaryPending = marks3D;
                matrixQuaternary = matrixQuaternaryPending = marksTrans;
                matrixQuinary = matrixQuinaryPending = markboxes;
                particleData = particleDataPending = particles;
                // When glSyncObject is set, the render is requested while holding its monitor.
                if (glSyncObject != null) {
                    synchronized (glSyncObject) {
                        requestRender();
                    }
                } else {
                    requestRender();
                }
            }
        });
    }

    /**
     * Replaces frame, size and two landmark sets on the caller's thread with no beauty pass; the
     * other live sets are cleared, but the pending sets keep their values for a later applyMarks.
     */
    public synchronized void setImage(final byte[] bytes, final int width, final int height, final float[][] marks,
                                      final float[][] marks66) {
        if (released) {
            return;
        }
        nv21Data = bytes;
        imageWidth = width;
        imageHeight = height;
        matrixPrimary = marks;
        matrixSecondary = marks66;
        matrixTertiary = null;
        matrixQuaternary = null;
        matrixQuinary = null;
        particleData = null;
        requestRender();
    }

    /**
     * JPEG input: a different array reference marks the image modified and drops the cached
     * decode; passing the same array again keeps both.
     */
    public synchronized void setImage(final byte[] bytes) {
        if (bytes != imageBytes) {
            modified = true;
            cachedBitmap = null;
        }
        imageBytes = bytes;
        // Without an engine only the bytes are kept; onSurfaceCreated decodes them when the engine
        // is built.
        if (engine == null) {
            return;
        }

        // With beauty active the JPEG is decoded, beautified in place and used as input; a face
        // rect from the beauty library is stored only when none is set yet.
        if (facialShapeLevel.getBeautystrength() > .01f && openEffect && hasComponents) {
            LogUtil.startLogTime("zhl beautifyJpeg");
            beautifiedBitmap = loadBitmap(true);
            BeautyReflectUtil.beautifyBitmap(beautifiedBitmap, (int) (facialShapeLevel.getBeautystrength() * 100));
            if (faceRect == null) {
                Rect rect = BeautyReflectUtil.beautifyGetFaceRect();
                if (rect != null && beautifiedBitmap != null) {
                    int width = beautifiedBitmap.getWidth();
                    int height = beautifiedBitmap.getHeight();
                    RectF faceRect = new RectF(rect);
                    // Pixel edges become 0..1: a left edge at 100 on a 600 pixel wide bitmap gives
                    // about 0.167.
                    faceRect.left = faceRect.left / width;
                    faceRect.right = faceRect.right / width;
                    faceRect.top = faceRect.top / height;
                    faceRect.bottom = faceRect.bottom / height;
                    setFaceRect(faceRect);
                }
            }
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (engine == null) {
                        return;
                    }
                    engine.setInputBitmap(beautifiedBitmap);
                }
            });
        } else {
            // The unbeautified bitmap is decoded once per image and reused by later calls and by
            // disableEffects.
            if (cachedBitmap == null) {
                cachedBitmap = loadBitmap(true);
            }
            // With beauty off, the beautified slot points at the same bitmap, so enableEffects
            // shows this image and not an older beautified one.
            if (facialShapeLevel.getBeautystrength() < .01f || !openEffect) {
                beautifiedBitmap = cachedBitmap;
            }
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (engine == null) {
                        return;
                    }
                    engine.setInputBitmap(cachedBitmap);
                    requestRender();
                }
            });
        }
    }

    /**
     * Clearing recording makes the PIC branch also stop and reset the encoder; the picture is
     * written during the next draw.
     */
    public void takePicture() {
        recording = false;
        captureType = TYPE.PIC;
        requestRender();
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * Engine release is queued to the GL thread before the GL thread pauses; clearing surfaceReady
     * makes the blocking helpers wait for the next onSurfaceCreated, which builds a new engine.
     */
    @Override
    public void onPause() {
        fpsReset = true;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.release();
                    engine = null;
                }
                if (cropTextureUtil != null) {
                    cropTextureUtil.onPause();
                }
                notifyGlSync("onPause");
                surfaceReady = false;
            }
        });
        super.onPause();
    }

    /**
     * Writes only for a picture request with a non-empty output path and a texture; the path is
     * cleared afterwards, so takePicture() with no new path writes nothing.
     */
    private void saveTexture(Texture texture) {
        if (captureType == TYPE.PIC && !TextUtils.isEmpty(outputPath) && texture != null) {
            WatermarkFilter filter = null;
            FBO fbo = null;
            // With a watermark, the texture is drawn through the watermark filter into a new FBO
            // of the same size, and the FBO's texture is saved instead.
            if (watermark != null) {
                Bitmap wr = watermark.getImage(getContext().getResources());
                filter = new WatermarkFilter();
                filter.setWatermarkBitmap(wr);
                int width = texture.getWidth();
                int height = texture.getHeight();
                filter.setWatermarkMatrix(WatermarkUtil.getFilterWatermarkMatrix(getContext().getResources(), watermark,
                        new Rect(0, 0, width, height)));
                fbo = new FBO();
                fbo.initFBO();
                fbo.setTexSize(texture.getWidth(), texture.getHeight());
                fbo.bindFrameBuffer();
                filter.setInputTexture(texture);
                filter.draw();
                fbo.unbindFrameBuffer();
                texture = fbo.getTexture();
            }
            int outWidth = this.outWidth;
            int outHeight = this.outHeight;

            final int ret;
            if (textureSaver != null) {
                textureSaver.recycle();
            }
            // The reader is sized from this frame's outWidth and outHeight and freed right after
            // writing; a result of 1 means written, and the callback then gets the path, else
            // null.
            textureSaver = new TextureImageSaverGlReadPixels(outWidth, outHeight);
            textureSaver.bindTexture(texture);
            ret = textureSaver.readPixelsToFile(outputPath);
            textureSaver.recycle();
            textureSaver = null;
            if (pathCallback != null) {
                pathCallback.onPathReady(ret == 1 ? outputPath : null);
            }
            if (filter != null) {
                filter.recycle();
            }
            if (fbo != null) {
                fbo.uninitFBO();
            }
            outputPath = null;
        }
    }

    public Filter getFilter() {
        return filter;
    }

    /**
     * What the next draw does with the rendered texture: nothing, save one picture, or feed the
     * encoder.
     */
    public static enum TYPE {
        NONE, PIC, VIDEO
    }

    /**
     * Stored on the GL thread so a draw never sees it change mid-frame; null draws to the whole
     * view.
     */
    public void setViewPort(final Viewport port) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                viewport = port;
            }
        });
    }


    /**
     * load bitmap from the nv21 data or the jpeg byte array, the resulting bitmap is supposed to be
     * recycled by the caller
     *
     * @param limitSize whether to limit the image width to the width of the parent view,
     *                  clamped to the range 480..1080
     * @return the loaded bitmap
     */
    protected Bitmap loadBitmap(boolean limitSize) {
        if (nv21Data != null && imageWidth != 0 && imageHeight != 0) {
            return YuvUtil.dumpNv21ToBitmap(nv21Data, imageWidth, imageHeight);
        }
        final int minSize = 480;
        final int smallMaxSize = 1080;
        final int width = getWidth();
        final View parent = (View) getParent();
        final int size = parent != null ? parent.getWidth() : width;
        final int maxWidth = Math.max(minSize, Math.min(smallMaxSize, size));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (limitSize) {
            // Decode bounds
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            int w = options.outWidth;
            // Integer ratio used as sample size: 4000/1080 gives 3, which BitmapFactory rounds
            // down to 2; a ratio of 0 is treated as 1.
            int scale = w / maxWidth;
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
        }
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPreferQualityOverSpeed = true;
        Bitmap ret = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        int orientation = ExifOrientationUtil.getOrientation(imageBytes);
        // EXIF rotation is applied after decoding, so width checks below see the upright image.
        if (ret != null && orientation != 0) {
            ret = BitmapUtil.rotate(ret, orientation);
        }

        if (!limitSize || ret == null || ret.getWidth() <= 0 || ret.getHeight() <= 0) {
            return ret;
        }
        // Final width is at most maxWidth and even; a bitmap already within the limit with an even
        // width is returned unscaled.
        int scaleWidth = Math.min(ret.getWidth(), maxWidth);
        int alignWidth = scaleWidth / 2 * 2;
        if (ret.getWidth() <= scaleWidth && ret.getWidth() % 2 == 0) {
            return ret;
        }
        // Height keeps the aspect ratio: 2000x1500 with maxWidth 1080 becomes 1080x810; a 1079
        // pixel wide image is drawn into 1078 pixels at its own height.
        int scaleHeight = ret.getHeight() * scaleWidth / ret.getWidth();
        scaleWidth = alignWidth;
        Bitmap scaled = Bitmap.createBitmap(scaleWidth, scaleHeight, Bitmap.Config.ARGB_8888);
        new Canvas(scaled).drawBitmap(ret, null, new Rect(0, 0, scaleWidth, scaleHeight), null);

        // The unscaled bitmap is recycled here; only the scaled copy is returned to the caller.
        ret.recycle();
        return scaled;
    }

    /**
     * Applied on the GL thread; it also drops the current NV21 frame and primary landmarks so the
     * next draw does not show old data under the new rotation.
     */
    public void setRotation(final int rotation, final boolean mirror, final boolean flipped) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                imageRotation = rotation;
                previewMirror = mirror;
                rotationFlipped = flipped;
                nv21Data = null;
                matrixPrimary = null;
            }
        });
    }

    public void setIsPreviewMirror(boolean mirror) {
        previewMirror = mirror;
    }

    public boolean isPreviewMirror() {
        return previewMirror;
    }

    public boolean isRotationFlipped() {
        return rotationFlipped;
    }

    public void setDeviceRotation(int rotation) {
        deviceRotation = rotation;
    }

    public int getImageRotation() {
        return imageRotation;
    }

    /**
     * Applied on the GL thread; getFaceRect returns the engine's value while one exists, else this
     * stored value.
     */
    public synchronized void setFaceRect(final RectF rect) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setFaceRect(rect);
                }
                faceRect = rect;
            }
        });
    }

    public RectF getFaceRect() {
        if (engine != null) {
            return engine.getFaceRect();
        } else {
            return faceRect;
        }
    }

    /**
     * Stored for saveTexture and applyEngineState, and forwarded to the encoder if one is set.
     */
    public void setWaterMark(Watermark watermark) {
        this.watermark = watermark;
        if (encoder != null) {
            encoder.setWaterMark(watermark);
        }
    }

    public void setVideoRecorderCallBack(VideoRecorderCallBack callback) {
        this.videoCallback = callback;
        if (encoder != null) {
            encoder.setVideoRecorderCallBack(callback);
        }
    }

    /**
     * Switched on the GL thread so a draw sees captureType and recording change together; the
     * encoder starts with the current imageRotation, and frames are encoded by later draws that
     * have an NV21 frame.
     */
    public void startRecording(final String path) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                captureType = TYPE.VIDEO;
                recording = true;
                if (encoder != null) {
                    encoder.startRecord(RenderSurface.this.getContext(), path, imageRotation);
                }
            }
        });
    }

    /**
     * VIDEO without recording makes the next draw stop the encoder and return capture to NONE.
     */
    public void startVideoPreview() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                captureType = TYPE.VIDEO;
                recording = false;
                requestRender();
            }
        });
    }

    /**
     * Ignored unless the filter and both its shaders are non-null; the stored filter and index are
     * reapplied when a new engine is built.
     */
    public void setFilter(final Filter newFilter, final int filterIndex) {
        if (newFilter == null || newFilter.getFragmentShader() == null || newFilter.getVertextShader() == null) {
            return;
        }
        filter = newFilter;
        this.filterIndex = filterIndex;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setFilter(newFilter, filterIndex);
                    requestRender();
                }
            }
        });
    }

    public void setFilterStrength(final float strength) {
        filterStrength = strength;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setFilterStrength(strength);
                }
                requestRender();
            }
        });
    }

    public float getFilterStrength() {
        return filterStrength;
    }

    /**
     * Vignette and blur mark the image modified; most of the other adjustment setters below do
     * not.
     */
    public void setVignette(final float i) {
        modified = true;
        vignette = i;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setVignette(i);
                }
            }
        });
    }

    public float getVignette() {
        return vignette;
    }

    public void setBlur(final float i) {
        modified = true;
        blur = i;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setBlur(i);
                }
            }
        });
    }

    public float getBlur() {
        return blur;
    }

    public void setBrightNess(final float i) {
        brightness = i;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setBrightness(i);
                }
            }
        });
    }

    public float getBrightness() {
        return brightness;
    }

    /**
     * With JPEG input, the image is reprocessed on the image thread from its original bytes so the
     * new strength applies.
     */
    public void setCPUBeauty(float i) {
        setBeautyStrength(i);
        if (imageBytes != null) {
            setImageAsync(imageBytes);
        }
    }

    public float getCPUBeauty() {
        return facialShapeLevel.getBeautystrength();
    }

    public float getSlimFaceStrength() {
        return slimFaceStrength;
    }

    public float getEnlargeEyeStrength() {
        return enlargeEyeStrength;
    }

    /**
     * Marks the image modified only when the value differs exactly from the stored one.
     */
    public void setBeautyStrength(final float i) {
        if (i != facialShapeLevel.getBeautystrength()) {
            modified = true;
        }
        facialShapeLevel.setBeautystrength(i);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setBeautyStrength(i);
                }
            }
        });
    }

    public void setWhiteStrength(final float i) {
        if (i != facialShapeLevel.getWhitestrength()) {
            modified = true;
        }
        facialShapeLevel.setWhitestrength(i);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setWhiteStrength(i);
                }
            }
        });
    }

    /**
     * Copies into the existing level object, so the instance resent by applyEngineState carries
     * the new values.
     */
    public void setFacialShapeStrength(FacialShapeLevel i) {
        facialShapeLevel.set(i);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setFacialShapeLevel(facialShapeLevel);
                }
            }
        });
    }

    public FacialShapeLevel getFacialShapeLevel() {
        return facialShapeLevel;
    }

    public void setSlimFaceStrength(final float slimFaceStrength) {
        this.slimFaceStrength = slimFaceStrength;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setSlimFaceStrength(slimFaceStrength);
                }
            }
        });
    }

    public void setEnlargeEyeStrength(final float enlargeEyeStrength){
        this.enlargeEyeStrength = enlargeEyeStrength;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setEnlargeEyeStrength(enlargeEyeStrength);
                }
            }
        });
    }

    public void setSaturation(final float i) {
        saturation = i;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setSaturation(i);
                    requestRender();
                }
            }
        });
    }

    public void setGamma(final float i) {
        gamma = i;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setGamma(i);
                    requestRender();
                }
            }
        });
    }

    public void setSharpness(final float i) {
        sharpness = i;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setSharpness(i);
                    requestRender();
                }
            }
        });
    }

    public void setContrast(final float i) {
        contrast = i;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setContrast(i);
                    requestRender();
                }
            }
        });
    }

    public void setWhiteblance(final float i) {
        whiteBalance = i;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setWhiteBalance(i);
                    requestRender();
                }
            }
        });
    }

    public void setShadow(final float i) {
        shadow = i;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setShadow(i);
                    requestRender();
                }
            }
        });
    }

    public void setHighlight(final float i) {
        highlight = i;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setHighlight(i);
                    requestRender();
                }
            }
        });
    }

    public void setColortemprature(final float i) {
        colorTemperature = i;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setColorTemperature(i);
                    requestRender();
                }
            }
        });
    }

    public void setMaskMix(final Bitmap mask) {
        maskBitmap = mask;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.setMaskMix(mask);
                }
            }
        });
    }

    public boolean isEngineReady() {
        return engine != null;
    }

    /** The camera view's names: stop drawing, and forget the last frame before a restart. */
    public void pause() {
        onPause();
    }

    /**
     * Clears the frame and size; until a new size is set the NV21 length check fails and no frame
     * is fed.
     */
    public void resetFrame() {
        nv21Data = null;
        imageWidth = 0;
        imageHeight = 0;
    }

    /** Told when the surface's layout is done (SurfaceLayout). */
    public interface LayoutDoneCallback {
        void onLayoutDone();
    }

    public interface SizeListener {
        void onSizeUpdated();
    }

    /**
     * Calls the size listener once, on the first size change after it was set, and then drops it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            sizeListener.onSizeUpdated();
            sizeListener = null;
        }
    }

    public void setOnRecorderErrorListener(OnRecorderErrorListener listener) {
        if (encoder != null) {
            encoder.setOnRecorderErrorListener(listener);
        }
    }

    /**
     * Unlike most setters this calls the engine directly on the caller's thread; applyEngineState
     * also resends the volume on each frame.
     */
    public void setBgmVolume(float volume) {
        bgmVolume = volume;
        if (engine != null) {
            engine.setBgmVolume(bgmVolume);
        }
    }

    /**
     * The collage and a lazily created crop helper are set on the GL thread, where the VIDEO
     * branch uses them.
     */
    public void setCollage(final Collage collage) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                RenderSurface.this.collage = collage;
                if (cropTextureUtil == null) {
                    cropTextureUtil = new CropTextureUtil(RenderSurface.this.getContext());
                }
            }
        });
    }

    /**
     * Releases the encoder and recycles both bitmaps on the caller's thread, lets the image thread
     * finish its queued work and stop, and frees the crop helper on the GL thread.
     */
    public void release() {
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        if (beautifiedBitmap != null && !beautifiedBitmap.isRecycled()) {
            beautifiedBitmap.recycle();
            beautifiedBitmap = null;
        }
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        imageHandler.getLooper().quitSafely();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (cropTextureUtil != null) {
                    cropTextureUtil.onDestroy();
                    cropTextureUtil = null;
                }
            }
        });
    }

    public RenderEngine getMainEngine() {
        return engine;
    }

    /**
     * Blocks until the surface is ready and the GL thread has read the current output into bitmap;
     * calling it on the GL thread would block forever, since the queued task could not run.
     */
    public void setBitmapAndWait(final Bitmap bitmap) {
        synchronized (surfaceLock) {
            if (!surfaceReady) {
                try {
                    surfaceLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // done tells the wait that the task ran, also when it ran before the wait began.
        final boolean[] done = {false};
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.readPixels(bitmap);
                }
                // The done flag covers a task that finishes before the caller begins waiting, so
                // that notify is not lost.
                synchronized (drawLock) {
                    done[0] = true;
                    drawLock.notifyAll();
                }
            }
        });
        try {
            synchronized (drawLock) {
                while (!done[0]) {
                    drawLock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        modified = false;
    }

    /**
     * Renders input through the current effects and reads the result into output, blocking as
     * setBitmapAndWait does.
     */
    public void setBitmapsAndWait(Bitmap input, Bitmap output) {
        BeautyReflectUtil.beautifyUnInit();
        BeautyReflectUtil.beautifySetIsEditor(true);
        final Bitmap first = input;
        final Bitmap second = output;
        synchronized (surfaceLock) {
            if (!surfaceReady) {
                try {
                    surfaceLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // done tells the wait that the task ran, also when it ran before the wait began.
        final boolean[] done = {false};
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine == null) {
                    synchronized (drawLock) {
                        done[0] = true;
                        drawLock.notifyAll();
                    }
                    return;
                }
                RenderEngine mainEngine = getMainEngine();
                mainEngine.setInputBitmap(first);
                mainEngine.renderFrame(true);
                mainEngine.readPixels(second);
                synchronized (drawLock) {
                    done[0] = true;
                    drawLock.notifyAll();
                }
            }
        });
        try {
            synchronized (drawLock) {
                while (!done[0]) {
                    drawLock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        modified = false;
    }

    public interface RenderSurfaceListener {
        void onSurfaceReady();
    }

    public interface FrameCaptureListener {
    }

    /**
     * Renders the given JPEG, or the stored one when bytes is null, with all stored state and the
     * watermark, saves it through the engine with the sticker resource and returns the size; a
     * result of 0x0 means nothing was produced and keeps modified unchanged.
     */
    public synchronized Point measureSticker(final byte[] imageBytes, final String stickerRes, final Watermark watermark) {
        BeautyReflectUtil.beautifyUnInit();
        BeautyReflectUtil.beautifySetIsEditor(true);
        final byte[] bytes = imageBytes;
        final String resource = stickerRes;
        final Point size = new Point();
        synchronized (surfaceLock) {
            if (!surfaceReady) {
                try {
                    surfaceLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // done tells the wait that the task ran, also when it ran before the wait began.
        final boolean[] done = {false};
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine == null) {
                    synchronized (drawLock) {
                        done[0] = true;
                        drawLock.notifyAll();
                    }
                    return;
                }
                byte[] data = bytes;
                if (data == null) {
                    data = RenderSurface.this.imageBytes;
                }
                RenderEngine mainEngine = engine;
                mainEngine.setEffectEnabled(true);
                mainEngine.setInputJpeg(data);
                applyEngineState();
                mainEngine.setWatermark(watermark);
                mainEngine.renderFrame(true);
                Point s = mainEngine.saveImage(resource, (Bitmap) null);
                size.x = s.x;
                size.y = s.y;
                synchronized (drawLock) {
                    done[0] = true;
                    drawLock.notifyAll();
                }
            }
        });
        try {
            synchronized (drawLock) {
                while (!done[0]) {
                    drawLock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (size.x > 0 && size.y > 0) {
            modified = false;
        }
        return size;
    }

    public int getOutWidth() {
        return outWidth;
    }

    public int getOutHeight() {
        return outHeight;
    }


    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void markModified() {
        this.modified = true;
    }

    public float getAspect() {
        return aspect;
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    public void setParticles(final float[] particles) {
        this.particles = particles;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) { //engine maybe null, May be it is not initialized.
                    engine.setParticles(particles);
                }
            }
        });
    }

    /**
     * A locally stored particle array wins over the engine's.
     */
    public float[] getParticles() {
        if (particles != null) {
            return particles;
        }
        if (engine == null) {
            return null;
        }
        return engine.getParticles();
    }

    /**
     * Only the engine's particles are reset; a locally stored array is kept, so getParticles still
     * returns it.
     */
    public void resetParticles() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.resetParticles();
                }
            }
        });
    }

    /**
     * Calls the engine on the caller's thread; applyEngineState also applies the flag on the next
     * frame.
     */
    public void setOpenEffect(boolean openEffect) {
        this.openEffect = openEffect;
        if (engine != null) {
            engine.setEffectEnabled(openEffect);
        }
    }

    /**
     * Switches the engine back to the unbeautified decode, when one exists, and turns effects off
     * on the GL thread.
     */
    public void disableEffects() {
        openEffect = false;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine == null) {
                    return;
                }
                if (cachedBitmap != null) {
                    engine.setInputBitmap(cachedBitmap);
                }
                engine.setEffectEnabled(false);
            }
        });
    }

    public void enableEffects() {
        openEffect = true;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (engine == null) {
                    return;
                }
                // In background processing, if the facial beauty is enable, so should select the beautifiedBitmap.
                if (beautifiedBitmap != null) {
                    engine.setInputBitmap(beautifiedBitmap);
                }
                engine.setEffectEnabled(true);
            }
        });

    }

    /**
     * Sets the live and pending landmark sets together and sends them to the engine directly
     * without requesting a render; applyEngineState calls this on the GL thread.
     */
    public void setImageMarks(int imgw, int imgh, float[][] marks, float[][] marks66,
                              float[][] marks3D, float[][] marksTrans, float[][] markboxes, float[] particles, int rotation) {
        this.marksWidth = imgw;
        this.marksHeight = imgh;
        this.matrixPrimary = matrixPending = marks;
        this.matrixSecondary = this.matrixSecondaryPending = marks66;
        this.matrixTertiary = this.matrixTertiaryPending = marks3D;
        this.matrixQuaternary = this.matrixQuaternaryPending = marksTrans;
        this.matrixQuinary = this.matrixQuinaryPending = markboxes;
        this.particleDataPending = this.particleData = particles;
        this.marksRotation = rotation;
        if (engine != null) {
            engine.setMarks(matrixPrimary, matrixSecondary, matrixTertiary, matrixQuaternary, matrixQuinary, particleData, deviceRotation);
        }
    }

    /**
     * Drops the NV21 frame and gives the engine an empty frame with zero size and no landmarks.
     */
    public void clearImage() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                nv21Data = null;
                if (engine != null) {
                    engine.setNv21Frame(null, 0, 0, null, null, null, null, null, null, 0);
                }
            }
        });
    }

    /**
     * applyEngineState sends this on each frame unless sticker save info replaces it.
     */
    public void setPicRotate(int r) {
        this.picRotate = r;
    }

    /**
     * One-shot listener for the before and after bitmaps; onDrawFrame clears it once it has been
     * used.
     */
    public DualBitmapListener dualBitmapListener;

    public interface DualBitmapListener {
        /**
         * beforeBmp is original bitmap
         *
         * @param beforeBmp
         * @param afterBmp
         */
        void onBitmapsReady(Bitmap beforeBmp, Bitmap afterBmp);
    }

    public interface PathCallback {
        void onPathReady(String path);
    }

    /**
     * Takes a picture as takePicture does, writing it to path; callback gets the path, or null if
     * it could not be written.
     */
    public void takePicture(String path, PathCallback callback) {
        // Path and callback are set before the capture flag so the next draw finds them in
        // saveTexture.
        outputPath = path;
        pathCallback = callback;
        takePicture();
    }
}
