/*
 * Wraps a single Camera1 controller in a preview view, forwards lifecycle, focus, flash and facing
 * calls to it, and pushes every preview frame into the filter rendering inherited from
 * CameraFilterView. When the controller reports the camera open, calcViewPort fits the requested
 * preview ratio into the camera's preview size and the view's surface, rounds the result to
 * multiples of four as the final picture size, and hands a bottom-anchored or centred viewport to
 * the render view. Taking a picture computes a save rotation and snapshots render and
 * face-detection state into the shared StickerInfoManager, which setEngineSticker later reads back
 * to configure another render engine. Video is recorded as clips whose paths collect in a list on
 * the UI thread and are merged on a worker thread, with press timing, permissions and free storage
 * gating each clip. The static DetectUtils orientations and the preview flags set by controller
 * callbacks are state shared across these paths.
 */
package com.seltezo.selfie.camera.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.melnetor.collage.Collage;
import com.melnetor.dialog.StorageFullDialog;
import com.melnetor.filter.CameraFilterView;
import com.melnetor.listener.CameraPreviewListener;
import com.melnetor.selfie.AppContext;
import com.melnetor.stat.StatOnEvent;
import com.melnetor.util.AppGlobals;
import com.melnetor.util.ConfigInfo;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.PrefUtil;
import com.melnetor.util.ScreenState;
import com.melnetor.util.TraceLog;
import com.melnetor.util.VipChecker;
import com.evdarel.service.homebutton.AbTestManager;
import com.evdarel.sticker.info.StickerInfoManager;
import com.seltezo.selfie.camera.CameraActivity;
import com.seltezo.selfie.camera.CameraCallback;
import com.seltezo.selfie.camera.SurfaceLayout;
import com.seltezo.selfie.manager.FilterManager;
import com.seltezo.util.OrientationUtil;
import com.lanrovo.camerabase.base.CameraController;
import com.lanrovo.camerabase.callback.CameraDataListener;
import com.lanrovo.camerabase.callback.CameraStateListener;
import com.lanrovo.camerabase.camera1.Camera1Imp;
import com.lanrovo.camerabase.camera1.CameraUtils;
import com.lanrovo.camerabase.camera2.Camera2Imp;
import com.lanrovo.camerabase.config.CameraSizeConfig;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.SessionType;
import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.bean.StickerSaveInfo;
import com.lanrovo.render.engine.callback.StickerLoadCallback;
import com.lanrovo.render.engine.filter.ViewPort;
import com.lanrovo.render.engine.view.RenderSurface;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.glutils.BZOpenGlUtils;
import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.bzmedia.recorder.VideoTacticsManager;
import com.cydelor.bzmedia.utils.BZCPUTool;
import com.cydelor.common.utils.LogUtil2;
import com.cydelor.common.utils.StorageUtil;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.encoder.IEncodeInterface;
import com.cydelor.mediabridgelib.encoder.VideoRecorderCallBack;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements both controller listener interfaces so that init can pass this view as the state and
 * data listener of the Camera1Imp it builds.
 */
public class FaceCameraView extends CameraFilterView implements
        CameraStateListener, CameraDataListener {

    /**
     * Cast from the constructor's context; several methods cast it again to CameraActivity, so
     * those paths need the view to live in that activity.
     */
    private Activity activity = null;
    /**
     * Set by init from the configured screen size and handed to applyVideoWidth on every resume.
     */
    protected int fitVideoWidth;
    private CameraCallback cameraControlListener;
    /**
     * Starts equal to screenWidth and serves as the view width in calcViewPort and in the ratio
     * check of applyPreviewRatio.
     */
    protected int surfaceWidth;
    protected int screenWidth;
    protected int screenHeight;

    private CameraController cameraController;
    /**
     * Refreshed from the controller in onCameraOpened and written by setCameraId;
     * computeCaptureRotation reads it back through getCameraId.
     */
    private int cameraIndex = CameraUtils.getDefaultCameraId();

    private SurfaceHolder surfaceHolder = null;

    private OrientationEventListener orientationListener;
    /**
     * Rounded device orientation produced by OrientationUtil from the raw sensor degree; it feeds
     * the controller, the callback and computeCaptureRotation.
     */
    private int deviceOrientation = 0;

    private AppContext cameraSettings = AppContext.getInstance();


    private int previewWidth;
    private int previewHeight;

    // 切换到后台时，是否需要在重新可见时重新开启捕捉
    public boolean resumeCapturePending = false;

    /**
     * Only stored and returned through its getter and setter here.
     */
    int flashStateIndex = 0;

    /**
     * Raw degree from the orientation listener, kept before rounding.
     */
    public int deviceRotation = 0;
    public int displayOrientation = 0;
    public int picOrientation = 0;
    /**
     * Default used until applySurfaceRotation copies the open camera's orientation into it; the
     * orientation listener passes it to setDeviceRotation.
     */
    public int sensorOrientation = 270;


    /**
     * Compared with the new ratio in applyPreviewRatio to choose between recomputing the viewport
     * and restarting the camera.
     */
    private double aspectRatio = 0f;

    // 照片最终的大小
    private int finalWidth = 1280;
    /**
     * Both final dimensions are rewritten by calcViewPort; with these defaults getFinalAspectRatio
     * gives 720 / 1280 = 0.5625.
     */
    private int finalHeight = 720;

    public int getStyle() {
        return style;
    }

    /**
     * Does nothing when the style is unchanged; style 0 selects a video session and any other
     * value a picture session, which startCamera and restartCamera later use.
     */
    public void setStyle(int v) {
        if (style != v) {
            style = v;

            if (style == 0) {
                sessionType = SessionType.VIDEO;
            } else {
                sessionType = SessionType.PICTURE;
            }

            if (sessionType == SessionType.VIDEO) {
                int fitVideoWidth = VideoTacticsManager.getFitVideoSize(ScreenSizeUtil.getScreenWidth(), ScreenSizeUtil.getScreenHeight()).getVideoWidth();
                if (sessionType == SessionType.VIDEO && fitVideoWidth >= 1080) {
                }
            }
        }
    }

    /**
     * The default 1 matches the PICTURE session type below.
     */
    private int style = 1;
    private SessionType sessionType = SessionType.PICTURE;

    /**
     * A value of exactly 1 is stored as 4:3, so setAspectRatio(1) yields 1.333..., the same float
     * ratio that a 4x3 point gives in applyPreviewRatio.
     */
    public void setAspectRatio(double value) {
        if (value == 1)
            aspectRatio = (float) 4 / 3;
        else
            aspectRatio = value;
    }

    public FaceCameraView(Context context) {
        this(context, null);
    }

    /**
     * The context is cast to Activity, so inflating this view with any other context throws
     * ClassCastException.
     */
    public FaceCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);

        activity = (Activity) context;

    }

    /**
     * Acts only for a Camera2 controller; it quits the handler's looper so already-due messages
     * still run, then drops the handler so a second call does nothing.
     */
    @TargetApi(21)
    private void releaseLooperHandler() {
        if (cameraController instanceof Camera2Imp) {

            if (looperHandler != null) {
                looperHandler.getLooper().quitSafely();
                looperHandler = null;
            }

        }
    }


    /**
     * Must run before resume or startCamera because the controller is created here; until then
     * every delegate method sees a null controller and does nothing.
     */
    public void init() {
        // This local shadows the field and only sizes the controller; the field itself is computed
        // again below from the config dimensions.
        int fitVideoWidth = VideoTacticsManager.getFitVideoSize(ScreenSizeUtil.getScreenWidth(), ScreenSizeUtil.getScreenHeight()).getVideoWidth();

        // The picture width is fixed at 1080 before the controller is built; startCamera sets it
        // again for picture sessions.
        CameraSizeConfig.getInstance().setPictureWidth(1080);
        cameraController = new Camera1Imp(getContext(), this, this, true, fitVideoWidth);

        // Display orientation must reach the controller before facing is set, and the front camera
        // is the starting facing.
        displayOrientation = VipChecker.getDisplayOrientation(getContext());
        cameraController.setDisplayOrientation(displayOrientation);
        cameraController.setFacing(Facing.FRONT);

        // Created here but only enabled in resume and disabled in onViewPause, so no orientation
        // updates arrive while paused.
        orientationListener = new OrientationEventListener(mContext) {
            @Override
            public void onOrientationChanged(int degree) {
                if (degree == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return; // Flat to the ground, don't know what to do
                }
                deviceRotation = degree;
                // The previous rounded value is passed along with the raw degree, so the new
                // rounded orientation can depend on the last one.
                deviceOrientation = OrientationUtil.roundOrientation(degree, deviceOrientation);
                setDeviceRotation(deviceOrientation, sensorOrientation);

                // The controller and the GUI callback each receive the same rounded orientation on
                // every accepted change.
                if (cameraController != null)
                    cameraController.setDeviceOrientation(deviceOrientation);

                if (cameraControlListener != null)
                    cameraControlListener.onIndexChanged(deviceOrientation); // update GUI rotation
            }
        };

        // video encoder
        encoder = this.getEncoder();

        // Caps each recording at 59 * 1000 = 59000 ms; beginVideoRecording and onVideoStop test
        // that limit through attachEdgeTime.
        if (encoder != null) {
            encoder.setMaxRecordDuration(59 * 1000);
        }

        ConfigInfo configInfo = AppGlobals.getConfigInfo(getContext());
        screenWidth = configInfo.getWidth();
        surfaceWidth = screenWidth;
        screenHeight = configInfo.getHeight();
        // viewHeight starts at the screen height and is later replaced by onSizeChanged and by
        // applyPreviewRatio.
        viewHeight = screenHeight;

        this.fitVideoWidth = VideoTacticsManager.getFitVideoSize(screenWidth, screenHeight).getVideoWidth();

        requestLayout();

    }


    /**
     * The camera reopens only when a pause happened and reset is true; the pending flag is cleared
     * either way, so after a resume with reset false a later resume will not reopen the camera
     * until another pause.
     */
    public void resume(boolean reset) {
        super.onViewResume();

        Log.d("Camera2Imp", "onResume.");

        if (resumeCapturePending && reset) {
            startCamera(sessionType);
        }

        resumeCapturePending = false;
        // Reapplies the stored fit video width to the recorder side on every resume.
        applyVideoWidth(fitVideoWidth, false);

        if (orientationListener != null)
            orientationListener.enable();
    }

    @Override
    public void onViewPause() {
        super.onViewPause();

        Log.d("Camera2Imp", "onPause.");

        if (cameraController != null) {
            cameraController.closeCamera();
        }

        releaseRender();
        previewShown = false;

        resumeCapturePending = true;

        if (orientationListener != null)
            orientationListener.disable();
    }

    /**
     * Shrinks the surface layout to 1 x 1 pixel, so it still creates a surface for the Camera1
     * holder while taking almost no space; its callbacks drive startPreview.
     */
    public void bindSurfaceLayout(SurfaceLayout surfaceLayout) {

        Log.d("CameraControlView", "addSurfaceCallBack  start");

        if (surfaceLayout != null) {

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceLayout
                    .getLayoutParams();

            lp.width = 1;
            lp.height = 1;
            surfaceLayout.setLayoutParams(lp);

        }

        surfaceLayout.addSurfaceCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only the local reference is cleared; the controller keeps whatever holder it was
                // last given.
                surfaceHolder = null;
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d("CameraControlView", "addSurfaceCallBack  surface create");

                surfaceHolder = holder;

                // The surface is prepared before the holder is set, and only then is the preview
                // started for any controller that is not Camera2.
                if (cameraController != null
                        && cameraController instanceof Camera1Imp) {
                    ((Camera1Imp) cameraController).prepareSurface();
                    ((Camera1Imp) cameraController).setSurfaceHolder(surfaceHolder);
                }
                if (cameraController != null
                        && !(cameraController instanceof Camera2Imp)) {
                    startPreview();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                Log.d("CameraControlView", "addSurfaceCallBack  surface change");


                // A size change only refreshes the holder; it neither restarts the preview nor
                // recomputes the viewport.
                surfaceHolder = holder;

                if (cameraController != null
                        && cameraController instanceof Camera1Imp) {
                    ((Camera1Imp) cameraController).setSurfaceHolder(surfaceHolder);
                }

                TraceLog.log("CameraControlView", "surfaceChanged");
            }
        });
    }

    public void setCameraControlListener(CameraCallback callback) {
        cameraControlListener = callback;
    }


    /**
     * 获取预览FIT大小
     */
    private int getFitPreviewSize() {

        // Chooses 1080, 720 or 480 as preview width. A 1080-wide screen on API 21+ with OpenGL ES
        // 3.0 gets 1080; a 720-wide screen gets 480 only when total memory is below mCpuLowFreq
        // GiB, which startCamera loads from the "cameramemlowend" key (default 1, so under 1 GiB);
        // otherwise 720.
        int screenMinWidth = Math.min(ScreenSizeUtil.getScreenWidth(), ScreenSizeUtil.getScreenHeight());

        boolean isScreenSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        boolean isOpenglSupport = BZOpenGlUtils.detectOpenGLES30(getContext());
        BZCPUTool.getMaxCpuFreq();

        // 内存
        long totalMemory = BZCPUTool.getTotalMemory(mContext);

        int size = 720;
        if (screenMinWidth >= 1080 && isScreenSupport && isOpenglSupport) {
            size = 1080;
        } else if (screenMinWidth < 720 || totalMemory < mCpuLowFreq * 1024.0F * 1024.0F * 1024.0F) {
            size = 480;
        }

        return size;
    }

    /**
     * Filled by startCamera; the preview listener skips all statistics when it is empty or "off".
     */
    private String mPreviewStatSwitch;

    /**
     * Reads the thresholds from AbTestManager on every call; Integer.valueOf and Float.valueOf
     * throw NumberFormatException if a config value is not numeric.
     */
    public void startCamera(SessionType sessionType) {

        mPreviewStatSwitch = AbTestManager.getInstance().getConfig("camerapreview", "on");
        String mCpuHighFreqStr = AbTestManager.getInstance().getConfig("cameracpuhighend", "2100000");
        String mCpuLowFreqStr = AbTestManager.getInstance().getConfig("cameracpulowend", "1024000");

        String mMemHighRatioStr = AbTestManager.getInstance().getConfig("cameramemhighend", "2");
        String mMemLowRatioStr = AbTestManager.getInstance().getConfig("cameramemlowend", "1");

        mMemHighRatio = Integer.valueOf(mCpuHighFreqStr);
        mMemLowRatio = Integer.valueOf(mCpuLowFreqStr);

        mCpuHighFreq = Float.valueOf(mMemHighRatioStr);
        mCpuLowFreq = Float.valueOf(mMemLowRatioStr);

        if (cameraController != null) {
            // A video session opens directly; a picture session first sets picture and preview
            // widths, the preview ratio and the preview listener, and only then opens.
            if (sessionType == SessionType.VIDEO) {

                cameraController.openCamera(SessionType.VIDEO);
            } else if (sessionType == SessionType.PICTURE) {

                int fitSize = getFitPreviewSize();

                CameraSizeConfig.getInstance().setPictureWidth(1080);
                CameraSizeConfig.getInstance().setPreviewWidth(fitSize);
                // Uses the previewSize field, which starts at 4:3 and changes through
                // applyPreviewRatio.
                cameraController.setPreviewRatio(previewSize);
                cameraController.setOnPreViewListener(previewListener);
                cameraController.openCamera(sessionType);
            }

            // The render view gets the same statistics listener in both session types.
            if (mRenderView != null)
                mRenderView.setOnPreViewListener(previewListener);

        }
    }

    /**
     * Synchronized so the surface callback and resumePreview cannot interleave; the holder passed
     * on is null if the surface has been destroyed.
     */
    private synchronized void startPreview() {
        if (cameraController != null) {
            if (cameraController instanceof Camera1Imp) {
                ((Camera1Imp) cameraController).setSurfaceHolder(surfaceHolder);
            }
            cameraController.startPreview();
        }
    }

    public void stopPreview() {

        if (cameraController != null) {
            cameraController.stopPreview();
        }

    }

    /**
     * The flash string is converted through Flash.fromValue before reaching the controller.
     */
    public void setFlashMode(String flashMode) {

        if (cameraController != null) {
            cameraController.setFlash(Flash.fromValue(flashMode));
        }
    }

    public void resumePreview() {
        startPreview();
    }

    /** The camera panel's names for the recording calls below. */
    public void startRecord(boolean isFaceBeauty) {
        startRecordWithPermission(isFaceBeauty);
    }

    /**
     * Routes through finishRecording, which enforces a minimum press time of two seconds.
     */
    public void stopRecord(boolean isFaceBeauty) {
        finishRecording(isFaceBeauty);
    }

    public void deleteLastClip() {
        deleteLastSegment();
    }

    /**
     * Deletes every recorded clip file, not just the list entries.
     */
    public void cancelRecord() {
        deleteAllSegments();
    }

    public void finishRecord(String path) {
        mergeVideoSegments(path);
    }

    /** The camera screen's names for resumePreview, isCameraReady and the preview flag. */
    public void restartPreview() {
        resumePreview();
    }

    /**
     * Returns the readiness check, so it reports false while switching cameras, during a snapshot
     * or with the preview stopped.
     */
    public boolean isCameraOpened() {
        return isCameraReady();
    }

    public boolean isPreviewActive() {
        return previewActive;
    }

    /** A preview has run since the camera opened; it stays ready while stopped for a picture. */
    public boolean isPreviewReady() {
        // previewShown is set on preview start and cleared only in onViewPause, so this stays true
        // while onPreviewStopped has cleared previewActive.
        return previewActive || previewShown;
    }

    public boolean isSwitchingCamera() {
        if (cameraController != null) {
            return cameraController.isSwitchingCamera();
        }
        return false;
    }

    /**
     * Clears the render view's frame before the controller switches; while the switch runs,
     * isSwitchingCamera makes isCameraReady false.
     */
    public void switchCamera() {

        if (mRenderView != null) {
            mRenderView.resetFrame();
        }

        if (cameraController != null) {
            cameraController.switchCamera();
        }
    }


    public boolean needAutoFocusCall() {

        if (cameraController != null) {
            return cameraController.needAutoFocusCall();
        }
        return false;
    }

    public void autoFocus() {

        if (cameraController != null) {
            cameraController.autoFocus();
        }
    }

    public void manualFocus(float x, float y) {
        if (cameraController != null) {
            cameraController.manualFocus(x, y);
        }
    }

    public void setFocusArea(Rect mCameraFocusArea) {
        if (cameraController != null) {
            cameraController.setFocusArea(mCameraFocusArea);
        }
    }

    public boolean isSupportFocusArea() {

        if (cameraController != null) {
            return cameraController.isSupportFocusArea();
        }
        return false;

    }

    /**
     * Ready means a controller exists, no switch is under way and the state is neither a snapshot
     * in progress nor a stopped preview; every other state counts as ready.
     */
    public boolean isCameraReady() {

        if (cameraController == null) {
            return false;
        }

        if (cameraController.isSwitchingCamera()) {
            return false;
        }

        return cameraController.getCameraState() != CameraState.STATE_SNAPSHOT_IN_PROGRESS
                && cameraController.getCameraState() != CameraState.STATE_PREVIEW_STOPPED;
    }

    public int getDeviceOrientation() {
        return deviceOrientation;
    }

    /**
     * The save rotation is set before capture, and the capture parameters are snapshot right after
     * the capture call; returns false without capturing when the camera is not ready.
     */
    public boolean takePicture() {

        if (cameraController != null && isCameraReady()) {
            picOrientation = computeCaptureRotation();
            cameraController.setPictureOrientation(picOrientation);

            cameraController.capturePicture();
            applyCaptureParams();
            return true;
        }

        return false;

    }

    /**
     * 计算图片保存的旋转角度
     */
    private int computeCaptureRotation() {
        // sensor is 1 only when the activity's collage session has more than one cell; the cast
        // requires the activity to be a CameraActivity.
        int sensor = ((CameraActivity) activity).collageSession == null ? 0 : (
                ((CameraActivity) activity).collageSession.getCellCount() > 1 ? 1 : 0);
        int index = getCameraId();

        // 根据方向 控制照片显示角度
        float rotation = CameraUtils.getPictureRotation(index,
                deviceOrientation) + cameraSettings.getRotationOffset(index);
        // Adding 360 before the modulo keeps results non-negative for sums down to -360; a base of
        // 270 with an offset of 180 gives (450 + 360) % 360 = 90.
        int pictureRotation = ((int) rotation + 360) % 360;

        // Collages with several cells use the rotation for device orientation 0, ignoring how the
        // phone is held.
        if (sensor != 0) {
            pictureRotation = CameraUtils.getPictureRotation(index, 0)
                    + (int) (cameraSettings.getRotationOffset(index));
            pictureRotation = (pictureRotation + 360) % 360;
        }
        return pictureRotation;
    }

    // 照片最终的宽高比， 用于保存照片
    public float getFinalAspectRatio() {
        // Height over width of the final picture, for example 720 / 960 = 0.75; a zero width also
        // falls back to 0.75.
        return finalWidth != 0 ? (finalHeight * 1.0f / finalWidth) : 0.75f;
    }

    /**
     * 保存拍摄参数
     */
    private void applyCaptureParams() {

        // cs is null unless the activity is a CameraActivity with a collage; both branches set the
        // same aspect and differ only in where the rotation comes from.
        Collage cs = activity != null && activity instanceof CameraActivity
                ? ((CameraActivity) activity).collageSession
                : null;

        StickerInfoManager info = StickerInfoManager.getInstance();
        if (cs != null && cs.getCellCount() > 1) {
            info.setAspect(getFinalAspectRatio());
            info.setRotation(getPicRotation()); // 叠加的图片 用照片旋转角度
        } else {

            info.setAspect(getFinalAspectRatio()); // 单图 直接用宽高比
            info.setRotation(getStickerRotation());
        }

        info.setPreviewMirror(isPreviewMirror());
        info.setSaveMirror(isSaveMirror());

        // 预览旋转鉴别(人脸要考虑)
        info.setPreviewRotation(DetectUtils.PREVIEW_DEGREE);
        info.setFrontCamera(mIsFrontCamera);

        // Uses the final size from the last calcViewPort, so the stored size matches the rounded
        // preview that was rendered.
        info.setPreviewSize(finalWidth, finalHeight); // 重要的参数

        info.setCurrentStickerRes(getStickerDir());
        // The current show state is only recorded when an engine exists.
        if (getEngine() != null)
            info.setCurrentShow(getEngine().getCurrentShow());
        info.setMarks(mFaceMarks);
        info.setEulerAngel(mEulerAngles);
        info.setFaceRect(getFaceRect());

        info.setPicOrientation(picOrientation);
        if (mRenderView != null)
            info.setFacialShapeLevel(mRenderView.getFacialShapeLevel());

        info.setSlimFaceStrength(getSlimFaceStrength());
        info.setEnlargeEyeStrength(getEnlargeEyeStrength());
    }

    /*
     * 相机旋转角度 + 多重曝光旋转角度
     */
    public int getStickerRotation() {
        // Needs mRenderView to be non-null; a layout rotation of 270 with an image rotation of 180
        // gives 450 % 360 = 90.
        return (mLayoutRotation + mRenderView.getImageRotation()) % 360;
    }

    public int getPicRotation() {

        // Depends on the static IMAGE_ORIENT that updateDetectOrientation sets when the camera
        // opens.
        return (mRenderView.getImageRotation() + DetectUtils.IMAGE_ORIENT) % 360;
    }

    /**
     * Reports the AUTO string when there is no controller.
     */
    public String getFlashState() {
        if (cameraController != null) {
            return cameraController.getFlash().getStringValue();
        }
        return Flash.AUTO.getStringValue();
    }


    public int getPicOrientation() {
        return picOrientation;
    }

    /**
     * A missing controller reads as a stopped preview.
     */
    public CameraState getCameraState() {
        if (cameraController != null) {
            return cameraController.getCameraState();
        }
        return CameraState.STATE_PREVIEW_STOPPED;
    }

    @Override
    protected void layoutRenderView() {
        // The render view always fills the whole view; the viewport from calcViewPort decides
        // where the picture is drawn inside it.
        mRenderView.layout(0, 0, getWidth(), getHeight());
    }

    @Override
    public void onCameraOpened() {

        if (cameraController == null) {
            return;
        }

        cameraSettings.flashSupported = cameraController.isFlashSupport();

        cameraIndex = cameraController.getCameraId();

        calcViewPort();

        applySurfaceRotation();

        setFaceRect(new RectF(0.25f, 0.25f, 0.75f, 0.75f));
    }

    /**
     * Front cameras get 180 added without wrapping, so a base of 270 reaches 450, and are mirrored
     * per the front-mirror setting; back cameras are never mirrored. The callback receives the
     * same unwrapped value.
     */
    private void applySurfaceRotation() {

        if (cameraController == null) {
            return;
        }

        int displayRotation = CameraUtils.getDisplayRotation(
                cameraController.getFacing(), cameraController.getCameraOrientation(),
                displayOrientation);

        boolean isMirror = false;
        if (cameraController.getFacing() == Facing.FRONT) {
            displayRotation += 180;
            isMirror = true;
            setSurfaceRotation(displayRotation, true, cameraSettings.isFrontMirror());
        } else {
            setSurfaceRotation(displayRotation, false, false);
        }

        // Detection orientations and sensorOrientation are refreshed after the surface rotation so
        // they match the camera now open.
        updateDetectOrientation();
        sensorOrientation = cameraController.getCameraOrientation();

        if (cameraControlListener != null)
            cameraControlListener.onStateChanged(displayRotation, isMirror);

    }


    /**
     * 摄像头选中框确认
     */
    @Override
    public void onFocusPoint(PointF point) {


        // The point is forwarded in the coordinates the controller reports, without conversion.
        if (cameraControlListener != null) {
            cameraControlListener.onPointSelected(point.x, point.y);
        }
    }

    @Override
    public void onPictureTaken(byte[] data) {
        if (cameraControlListener != null) {
            // The picture bytes are passed on unchanged; rotation and sticker state were already
            // stored by takePicture.
            cameraControlListener.onPictureData(data);
        }
    }


    /**
     * 自定义预览
     */
    private CameraPreviewListener previewListener = new CameraPreviewListener() {

        // Frame counter and window start for the fps statistic; they live in this listener and are
        // not reset when the camera reopens.
        private int frameCount = 0;
        private long startTime = 0;

        @Override
        public void onPreviewSize(int width, int height) {
            if (TextUtils.isEmpty(mPreviewStatSwitch) || mPreviewStatSwitch.equalsIgnoreCase("off"))
                return;

            // The preview size is reported once and then suppressed by the stored "onPreviewSize"
            // flag.
            if ((Boolean) PrefUtil.getValue(mContext, "onPreviewSize", false)) {
                return;
            }
            Log.e("StatOnEvent", "camera_preview: " + width + "_" + height);
            StatOnEvent.onEvent(mContext.getApplicationContext(), "camerasdk", "camera_preview", width + "_" + height);
            PrefUtil.putValue(mContext, "onPreviewSize", true);
        }

        @Override
        public void onDrawFrame() {

            if (TextUtils.isEmpty(mPreviewStatSwitch) || mPreviewStatSwitch.equalsIgnoreCase("off"))
                return;

            //只获取10秒内的帧率
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - startTime >= 3 * 1000){
                //如果有10秒就强制终止计算并统计
                if (System.currentTimeMillis() - startTime >= 13 * 1000) {
                    // Frames in the first 3 s are not counted, frames from 3 s to 13 s are, and at
                    // 13 s the count is divided by the 10 s window, so 300 counted frames report
                    // 30; the stored flag limits the report to once.
                    if (!(Boolean) PrefUtil.getValue(mContext, "onDrawFrameFps", false)) {
                        Log.e("StatOnEvent", "camera_fps: " + frameCount / 10);
                        StatOnEvent.onEvent(mContext.getApplicationContext(), "camerasdk", "camera_fps", String.valueOf(frameCount / 10));
                        PrefUtil.putValue(mContext, "onDrawFrameFps", true);
                    }
                    // Resetting starts a new window, but later windows are only counted, never
                    // reported, while the flag is set.
                    frameCount = 0;
                    startTime = 0;
                } else {
                    frameCount++;
                }
            }
        }
    };

    // 手机等级区分
    private int mMemHighRatio = 2100000;
    /**
     * These defaults are overwritten on every startCamera call.
     */
    private int mMemLowRatio = 1024 * 1000;

    private float mCpuHighFreq = 2.0F;
    /**
     * getFitPreviewSize multiplies this value by 1 GiB as its memory threshold.
     */
    private float mCpuLowFreq = 1.0F;

    public void setCameraState(CameraState cameraState) {
        if (cameraController != null) {
            cameraController.setCameraState(cameraState);
        }
    }

    @Override
    public void onPreviewStarted() {
        // previewActive follows the preview's running state, while previewShown records that a
        // preview has run since the last pause.
        previewActive = true;
        previewShown = true;

        if (cameraControlListener != null) {
            cameraControlListener.onPreviewStarted();
        }
    }

    @Override
    public void onPreviewStopped() {
        // Only previewActive is cleared here, so isPreviewReady stays true during a picture.
        previewActive = false;
    }


    @Override
    public void onLevelChanged(int level) {
        if (cameraControlListener != null) {
            cameraControlListener.onLevelChanged(level);
        }
    }

    /**
     * Passes no crop region.
     */
    public boolean setPreviewRatio(Point previewSize, int offset, boolean restart) {

        return applyPreviewRatio(previewSize, offset, null, restart);
    }

    /**
     * Requested ratio as x:y, default 4:3; applyPreviewRatio may replace it with view dimensions
     * when the ratio matches the screen.
     */
    protected Point previewSize = new Point(4, 3);
    protected int previewOffset = 0;
    protected boolean previewActive = false;
    private boolean previewShown = false;


    /**
     * Returns false only when there is no render view. A ratio that matches the screen is swapped
     * for the view size, for example 16:9 on a 1080x1920 screen becomes (viewHeight, 1080).
     */
    protected boolean applyPreviewRatio(Point previewSize, int offset, Rect cropRegion, boolean restart) {

        LogUtil2.info("CameraControlView", "setPreviewRatio " + previewSize.toString());

        if (mRenderView == null)
            return false;

        viewHeight = AppContext.getInstance().getViewHeight(mContext);

        this.previewSize = previewSize;
        this.previewOffset = offset;

        double rateSrc = this.previewSize.x * 1.0 / this.previewSize.y;
        double rateCur = screenHeight * 1.0 / screenWidth;
        // Exact double comparison; 16.0 / 9 and 1920.0 / 1080 round to the same double, so that
        // case matches.
        if (rateSrc == rateCur) {
            this.previewSize = new Point(viewHeight, surfaceWidth);
        }

        if (cameraController != null) {
            cameraController.setPreviewRatio(this.previewSize);
        }

        // Computed from the argument rather than the field, so a swapped field does not change the
        // ratio that is stored and compared.
        float ratio = (previewSize.x * 1.0f / previewSize.y);
        // After setAspectRatio(1), a 4x3 request without restart matches 4 / 3 and only recomputes
        // the viewport; any other ratio, or restart, restarts the camera.
        if ((aspectRatio == ratio) && !restart) {
            calcViewPort();
        } else {
            restartCamera();
        }

        aspectRatio = ratio;

        return true;
    }


    protected int viewHeight;

    /**
     * Needs the ratio, the surface width and the view height to be non-zero. With a 1280x720
     * camera preview and a 4:3 request, the final size is 960x720; on a 1080x1920 view the
     * viewport becomes 1080x1440 at x 0 and, with offset 0, y 480.
     */
    public void calcViewPort() {
        // 需要View已经初始化
        if ((previewSize == null) || (previewSize.x == 0) || (previewSize.y == 0)
                || (surfaceWidth == 0) || (viewHeight == 0)) {
            LogUtil2.error("CameraControlView", "calcViewPort param is error");
            return;
        }

        if (cameraController == null) {
            return;
        }

        previewWidth = cameraController.getPreviewWidth();
        previewHeight = cameraController.getPreviewHeight();

        LogUtil2.debug("CameraControlView", "先以height为标准计算");
        // 取高是基准的
        int width = -1, height = -1;
        // Height-limited first: 720 * 4 / 3 = 960 fits in 1280; a 16:9 request on a 1280x960
        // preview gives 1706, which is too wide, so width becomes 1280 and height 720.
        width = (int) (previewHeight * 1.0f * previewSize.x / previewSize.y);
        height = previewHeight;
        if (width > previewWidth) {
            LogUtil2.debug("CameraControlView", "超出宽度了 以宽来计算");
            // 取宽是基准的
            width = previewWidth;
            height = (int) (width * 1.0f * previewSize.y / previewSize.x);
        }

        // Any combination that still exceeds the preview height falls back to the full preview
        // size.
        if (height > previewHeight) {
            LogUtil2.error("CameraControlView", "calcViewPort 未知尺寸错误 保持原样不变");

            height = previewHeight;
            width = previewWidth;
        }

        // A zero dimension leaves the previous final size and viewport in place.
        if (height == 0 || width == 0)
            return;

        // Integer division then multiplication rounds each side down to a multiple of four, for
        // example 718 becomes 716.
        finalHeight = height / 4 * 4;
        finalWidth = width / 4 * 4;
        Log.d("CameraControlView", "calcViewPort final size mFinalWidth=" + finalWidth + "--mFinalHeight=" + finalHeight);

        ViewPort viewPort = new ViewPort();

        float previewAspectRatio = (float) height / (float) width;
        float viewAspectRatio = (float) surfaceWidth / viewHeight;

        // Above 1 the preview is relatively taller than the view, so the width is pinned to the
        // surface; otherwise the height is pinned to the view.
        float actualAspectRatio = previewAspectRatio / viewAspectRatio;

        int scaledWidth, scaledHeight;
        Log.d("CameraControlView", "mViewHeight=" + viewHeight);
        if (actualAspectRatio > 1.0f) {
            // 视频中没有填满原始视频高宽比所占的宽度
            scaledWidth = surfaceWidth;
            scaledHeight = (int) (scaledWidth / previewAspectRatio + 0.5);
        } else {
            // 视频中没有填满原始视频高宽比所占的高度
            scaledHeight = viewHeight;
            scaledWidth = (int) (scaledHeight * previewAspectRatio + 0.5);
        }

        viewPort.width = scaledWidth;
        viewPort.height = scaledHeight;

        // A viewport taller than three quarters of the view but narrower than the surface is
        // stretched to full width, with its height left unchanged.
        int actualHeight = (viewHeight * 3) / 4;

        if ((viewPort.height > actualHeight) && (viewPort.width < surfaceWidth)) {
            viewPort.width = surfaceWidth;
        }

        // 确定高的平移量
        if (previewOffset >= 0) {
            // A non-negative offset anchors the viewport's bottom edge previewOffset pixels above
            // the view bottom; a negative offset centres it vertically.
            viewPort.y = viewHeight - previewOffset - scaledHeight;
        } else {
            viewPort.y = (int) (((viewHeight - viewPort.height) / 2) + 0.5);
        }

        // 确定宽的平移量
        viewPort.x = (int) (((surfaceWidth - viewPort.width) / 2) + 0.5);

        LogUtil2.debug(
                "CameraControlView",
                String.format(Locale.CHINESE, "View port: x=%d, y=%d, width=%d, height=%d",
                        viewPort.x, viewPort.y, viewPort.width, viewPort.height)
        );

        // The renderer gets the rounded final size, the same size that applyCaptureParams stores
        // for saving.
        super.setPreviewSize(finalWidth, finalHeight);

        if (mRenderView != null)
            mRenderView.setViewPort(viewPort);

        // The area is reported from (0, previewOffset) with the viewport's width and height.
        if (mPreviewAreaListener != null)
            mPreviewAreaListener.onPreviewAreaChanged(new RectF(0, previewOffset, viewPort.width, previewOffset + viewPort.height));
    }

    /**
     * 重新启动 预览
     */
    private void restartCamera() {

        if (mRenderView != null)
            mRenderView.resetFrame();

        if (isCameraReady()) {
            cameraController.reStartCamera();
        } else {
            startCamera(sessionType);
        }
    }

    /**
     * Clip paths in recording order; onVideoStop and the merge callbacks change the list on the UI
     * thread.
     */
    private List<String> videoSegments = new ArrayList<>();    //视频路径记录
    private IEncodeInterface encoder;
    /**
     * Whole seconds as text, set in applyRecordState and cleared when a clip begins.
     */
    private String recordDuration = null;
    /**
     * Set when a release cancels recording; onVideoStop then deletes that clip instead of keeping
     * it.
     */
    private boolean usePicReplaceVideo = false;

    /**
     * 回删时回删一段视频并删除对应的滤镜
     */
    public void deleteLastSegment() {
        if (videoSegments != null && videoSegments.size() > 0) {
            videoSegments.remove(videoSegments.size() - 1);
        }

        if (encoder != null)
            encoder.delVideo();

        FilterManager.getInstance().removeLastFilter();
    }


    /**
     * 删除所有片段，不保存
     */
    public void deleteAllSegments() {
        for (String p : videoSegments
                ) {
            new File(p).delete();
        }
        videoSegments.clear();
    }

    /**
     * Forgets the clips without deleting their files.
     */
    public void clearSegments() {
        videoSegments.clear();
    }


    /**
     * 合成视频片段
     */
    public void mergeVideoSegments(String path) {
        if (videoSegments.size() > 0) {
            String outputPath = CameraUtils.getVideoPath(mContext.getApplicationContext());
            String[] segments = new String[videoSegments.size()];
            for (int i = 0; i < segments.length; i++) {
                segments[i] = videoSegments.get(i);
                File file = new File(segments[i]);
                LogUtil2.error("ggg", "size = " + file.length() + "-----path = " + file.getAbsolutePath());
            }
            if (cameraControlListener != null) {
                cameraControlListener.onCaptureStart();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The merge runs on a worker thread, and both outcomes hop back to the UI
                    // thread before touching the list or the callback.
                    BZMedia.mergeVideo(segments, outputPath, new BZMedia.OnActionListener() {
                        @Override
                        public void progress(float v) {
                            //不管进度
                        }

                        @Override
                        public void fail() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil2.info("TAG", "mergeFail");
                                    for (String p : videoSegments) {
                                        new File(p).delete();
                                    }
                                    videoSegments.clear();
                                    if (cameraControlListener != null) {
                                        cameraControlListener.onCaptureStop();
                                    }
                                }
                            });
                        }

                        @Override
                        public void success() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (cameraControlListener != null) {
                                        cameraControlListener.onCaptureStop();
                                        cameraControlListener.onPairReceived(outputPath, recordDuration);
                                    }
                                    // On success only the list is cleared; the clip files stay on
                                    // disk.
                                    videoSegments.clear();
                                }
                            });
                        }
                    });
                }
            }).start();
        } else {
            LogUtil2.info("TAG", "没有视频");
        }

        if (encoder != null)
            encoder.finish();
    }

    /**
     * Registered by beginVideoRecording. A kept clip returns early and leaves the callback
     * registered for the next clip; a discarded, empty or failed clip ends by unregistering it.
     */
    private VideoRecorderCallBack recorderCallback = new VideoRecorderCallBack() {

        @Override
        public void onVideoStop(final String path) {
            LogUtil2.info("CameraControlView", "onVideoStop = " + path + "  mUsePicReplaceVideo " + usePicReplaceVideo);

            if (activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(path)) {
                        final File file = new File(path);
                        // A cancelled clip's file is deleted and the flag is reset, so the next
                        // clip is kept by default.
                        if (usePicReplaceVideo) {

                            if (file.exists()) {
                                file.delete();
                            }
                            usePicReplaceVideo = false;
                        } else {
                            // Only a non-empty file becomes a segment; a missing or zero-length
                            // file reports the flag as false instead.
                            if (file.exists() && file.length() > 0) {
                                addVideoSegment(path);
                                // attachEdgeTime is true once the 59 s cap is reached, and the
                                // path is then handed on directly.
                                if (encoder != null && encoder.attachEdgeTime()) {
                                    // 到录像视频最大时长
                                    LogUtil2.info("CameraControlView", "到了最长时间了,直接跳转");
                                    if (cameraControlListener != null)
                                        cameraControlListener.onPathSelected(path);
                                }
                                return;
                            } else if (cameraControlListener != null) {

                                cameraControlListener.onFlagChanged(false);
                            }
                        }
                    } else {
                        // An empty path means saving failed, so the encoder is stopped and
                        // finished before the callback is told.
                        LogUtil2.error("CameraControlView", "Save Video Failed !!!");
                        if (encoder != null) {
                            encoder.stopRecord();
                            encoder.finish();
                        }

                        if (cameraControlListener != null) {
                            cameraControlListener.onFlagChanged(false);
                        }

                    }
                    FaceCameraView.this.setVideoRecorderCallBack(null);
                }
            });
        }

        @Override
        public void onProcess(final long progress) {

            // Progress is forwarded on the UI thread and dropped when there is no activity.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        if (cameraControlListener != null)
                            cameraControlListener.onTimeUpdate(progress);
                    }
                });
            }

        }
    };


    /**
     * Errors are only logged; recording state is not changed here.
     */
    private OnRecorderErrorListener recorderErrorListener = new OnRecorderErrorListener() {

        @Override
        public void onVideoError(int what, int extra) {

            Log.e("CameraControlView", "video Error what=" + what + ",extra=" + extra);

        }

        @Override
        public void onAudioError(int what, String msg) {

            Log.e("CameraControlView", "audio what=" + what + ",message=" + msg);

        }
    };


    /**
     * The largest face count seen during the most recent recording, reset when a recording starts.
     */
    public int getFaceNum() {
        LogUtil2.info("FaceNum", "获取人脸数量：" + faceCount);
        return faceCount;
    }

    private int faceCount = 0;
    private boolean countingFaces = false;

    /**
     * Recording starts only when the camera is ready and the preview is running; otherwise nothing
     * happens and counting stays off.
     */
    @Override
    public void startRecord(String fslPath) {
        if (isCameraReady() && previewActive) {
            super.startRecord(fslPath);
            faceCount = 0;
            countingFaces = true;
        }
    }

    @Override
    public void stopRecord() {
        super.stopRecord();
        countingFaces = false;
    }

    public void setBgmVolume(float f) {
        if (mRenderView != null) {
            mRenderView.setBgmVolume(f);
        }
    }

    @Override
    public void onDetect2D(float[][] marks, float[][] confidence, float[][] headPose, float[][] faceRect) {
        if (!isCameraReady()) {
            return;
        }
        super.onDetect2D(marks, confidence, headPose, faceRect);
        marks2D = marks;
        // 录制期间记录检测到的最大人脸数
        if (countingFaces && mFaceDetector != null) {
            if (marks.length > faceCount) {
                faceCount = marks.length;
            }
        }
    }

    @Override
    public void onDetect3D(float[][] marks, float[][] faceRotation, float[][] facePoseCoeffs, float[] headPose) {

        this.marks3DShape = marks;
        this.marks3DPose = faceRotation;
        this.marks3DExpression = facePoseCoeffs;
        this.euler3D = headPose;
        StickerInfoManager.getInstance().set3DInfo(marks, faceRotation, facePoseCoeffs, headPose);
    }

    private float[][] marks2D = null;
    private float[][] marks3DShape;
    private float[][] marks3DPose;
    private float[][] marks3DExpression;
    private float[] euler3D = null;

    /**
     * Copies the live filter settings into another engine, then overrides rotation, size, face
     * data and sticker with the info saved by applyCaptureParams. The rotation and preview
     * rotation set first are replaced later, so this order must be kept.
     */
    public void setEngineSticker(RenderEngine engine, float aspect, boolean isPicMode) {
        // 美颜开启
        engine.setBeautyLevel(getBeauty());
        engine.setImageRotation(0, isSaveMirror());
        engine.setFilter(getFilter(), ((CameraActivity) activity).getFilterParam());
        engine.setPreviewRotation(0);

        engine.setParticles(getParticles()); // 特效
        engine.setFilterStrength(getFilterStrength()); // 滤镜强度

        engine.setVignette(getVignette()); // 暗角
        engine.setBlur(getBlur()); // 模糊程度
        engine.setBrightness(getBrightness()); // color_brightness
        engine.setFaceRect(getFaceRect()); // 脸的位置

        StickerSaveInfo stickerSaveInfo = StickerInfoManager.getInstance().getStickerInfo();
        stickerSaveInfo.setPictureSize(engine.getPictureWidth(), engine.getPictureHeight());

        float[][] mark2D = null;
        float[][] mark66 = null;
        float[][] mark3D = null;
        float[][] faceRect = null;
        if (stickerSaveInfo != null) {
            // Each conversion takes the caller's aspect, so marks, face transform and picture size
            // are all scaled to the same output ratio.
            mark2D = stickerSaveInfo.getConvertMarks(aspect);
        }

        if (stickerSaveInfo != null) {
            mark66 = stickerSaveInfo.getConvert66Marks(aspect);
        }
        if (stickerSaveInfo != null) {
            mark3D = stickerSaveInfo.getConvert3DMarks(aspect);
        }
        if (stickerSaveInfo != null) {
            faceRect = stickerSaveInfo.getConvertTrans(aspect);
        }


        if (mRenderView != null) {
            engine.setFacialShapeStrength(getFacialShapeStrength());

            if (engine != null) {
                engine.enableSticker(true);
                // Picture mode uses the rotation saved at capture; otherwise it uses the live
                // image rotation plus IMAGE_ORIENT, for example (90 + 270) % 360 = 0.
                if (isPicMode) {
                    if (stickerSaveInfo != null)
                        engine.setImageRotation(stickerSaveInfo.getRotation(), isPreviewMirror());
                } else {
                    engine.setImageRotation((getImageRotation() + DetectUtils.IMAGE_ORIENT) % 360, isPreviewMirror());
                }
                // Without a mirrored preview the save mirror is forced on; with one, the
                // saved-mirror setting decides.
                engine.setSaveMirror(isPreviewMirror() ? isSaveMirror() : true);

                if (stickerSaveInfo != null) {
                    Point pictureSize = stickerSaveInfo.getConvertPictureSize(aspect);
                    engine.setPreviewRotation(stickerSaveInfo.getPreviewRotation());
                    engine.setDetectRotation(stickerSaveInfo.getPreviewRotation());
                    engine.setFaceRect(stickerSaveInfo.getFaceRect());

                    engine.setPictureSize(pictureSize.x, pictureSize.y);
                    engine.setStickerRes(stickerSaveInfo.getCurrentStickerRes(), (StickerLoadCallback) null);
                    // The picture size from the converted info is used both for the engine and for
                    // the face info, so landmarks match the output size.
                    engine.setFaceInfo(null, pictureSize.x, pictureSize.y, mark2D, stickerSaveInfo.getEulerAngel(), mark66, mark3D, faceRect, stickerSaveInfo.getImageScale(), 0);

                    int[][] prop = stickerSaveInfo.getCurrentShow();
                    if (prop != null)
                        engine.setCurrentShow(prop);
                }


            }

        }

    }

    /**
     * Only ever released here, never created, and is used only for a Camera2 controller.
     */
    private Handler looperHandler;

    // 视频diff 计算时间
    private long videoStart = 0L;
    private long videoEnd = 0L;

    /**
     * Time of the record press; finishRecording measures the two-second minimum from it.
     */
    private long mTouchTimeDown = 0L;

    /**
     * With audio permission, a back camera whose flash is ON switches to torch while recording.
     * Without it, permission is requested with code 4 and the encoder is reset and stopped.
     */
    public void startRecordWithPermission(final boolean isFaceBeauty) {
        mTouchTimeDown = System.currentTimeMillis();
        if (PermissionUtil.hasPermission(activity, "android.permission.RECORD_AUDIO")) {
            if (cameraController.getFlash() == Flash.ON && cameraController.getFacing() == Facing.BACK)
                setFlashMode(Flash.TORCH.getStringValue());
            checkCameraPermissionThenRecord(isFaceBeauty);
        } else {
            PermissionUtil.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, 4);
            if (encoder != null) {
                encoder.resetRecord();
                encoder.stopRecord(); //防止录音权限没有给出而录制一段
            }
        }
    }

    /**
     * A missing camera permission is requested with code 1; with it, 10 * 1024 * 1024 = 10485760
     * bytes or less of free storage shows the full-storage dialog instead of recording.
     */
    private void checkCameraPermissionThenRecord(boolean isFaceBeauty) {
        if (PermissionUtil.hasPermission(activity, "android.permission.CAMERA")) {
            // 检查存储空间是否小于10M
            if (StorageUtil.getAvailableSize() <= 10 * 1024 * 1024) {
                new StorageFullDialog(activity).show();
                return;
            }

            if (!isCameraReady())
                return;

            beginVideoRecording();

        } else {
            PermissionUtil.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 1);
        }
    }

    /**
     * At the duration cap nothing records and the flag is reported as true; otherwise the
     * callbacks are registered before recording starts so that no stop event is missed.
     */
    private void beginVideoRecording() {

        if (encoder != null && encoder.attachEdgeTime()) {
            // 到录像视频最大时长
            if (cameraControlListener != null)
                cameraControlListener.onFlagChanged(true);
            return;
        }
        if (cameraControlListener != null)
            cameraControlListener.onRelease();

        usePicReplaceVideo = false;
        setVideoRecorderCallBack(recorderCallback);
        setOnRecorderErrorListener(recorderErrorListener);

        videoStart = System.currentTimeMillis();

        recordDuration = null;
        // Each clip gets a new path from CameraUtils and goes through the overridden startRecord,
        // which also checks readiness.
        String videoPath = CameraUtils.getVideoPath(mContext.getApplicationContext());
        startRecord(videoPath);
    }

    /**
     * Enforces a two-second minimum: released after 800 ms, the stop runs 2000 - 800 = 1200 ms
     * later. A torch on the back camera is then turned OFF, not back to ON.
     */
    public void finishRecording(boolean isFaceBeauty) {
        long moveTimeCose = System.currentTimeMillis() - mTouchTimeDown;
        final boolean faceBeauty = isFaceBeauty;
        if (moveTimeCose > 2000) {
            if (cameraController.getFlash() == Flash.TORCH && cameraController.getFacing() == Facing.BACK)
                setFlashMode(Flash.OFF.getStringValue());
            applyRecordState(faceBeauty);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cameraController.getFlash() == Flash.TORCH && cameraController.getFacing() == Facing.BACK)
                        setFlashMode(Flash.OFF.getStringValue());
                    applyRecordState(faceBeauty);
                }
            }, 2000 - moveTimeCose);
        }
    }

    /**
     * Does nothing without audio permission. With isFaceBeauty true the clip is kept, and 7450 ms
     * gives a duration of "7"; otherwise the clip is marked for discard, the encoder is stopped
     * and reset, callbacks are removed and rendering is paused.
     */
    private void applyRecordState(boolean isFaceBeauty) {

        if (!PermissionUtil.hasPermission(activity, "android.permission.RECORD_AUDIO")) {
            return;
        }

        //不管什么模式下，释放就是停止录制
        if (isFaceBeauty) {
            stopRecord();
            videoEnd = System.currentTimeMillis();
            recordDuration = (videoEnd - videoStart) / 1000 + "";
            usePicReplaceVideo = false;
        } else {

            usePicReplaceVideo = true;

            encoder.stopRecord();
            encoder.resetRecord();
            setVideoRecorderCallBack(null);
            setOnRecorderErrorListener(null);
            pauseEngine();

            if (cameraControlListener != null)
                cameraControlListener.onRecordCanceled();
        }

    }

    /**
     * Pauses the render view; nothing here resumes it.
     */
    public void pauseEngine() {
        if (mRenderView != null)
            mRenderView.pause();
    }

    /**
     * The first clip of a recording clears the stored filters, and every kept clip reports the
     * flag as true before its path is added.
     */
    private void addVideoSegment(String videoPath) {
        if (videoSegments.isEmpty()) {
            FilterManager.getInstance().clearFilters();
        }

        if (cameraControlListener != null) {
            cameraControlListener.onFlagChanged(true);
        }

        videoSegments.add(videoPath);

    }

    /**
     * surfaceview onSizeChanged
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        LogUtil2.info("CameraControlView", "onSizeChanged !! w=" + w + "--h=" + h
                + "--oldw=" + oldW + "--oldh=" + oldH);

        ScreenState.setHeightChanged(h != screenHeight);

        viewHeight = h;
        if (previewSize != null && previewSize.y != 0 && oldW != 0) {
            // 铺满全屏
            LogUtil2.debug("CameraControlView", "铺满全屏");
        }
    }

    @Override
    public void onFocusFinished() {
        // 自动对焦完毕 通知照片，避免重复对焦
        if (cameraController != null && cameraController.getCameraState() == CameraState.STATE_CAPTURE_AFTER_FOCUSED)
            ((CameraActivity) activity).takePictureAfterFocus();
    }

    /**
     * Writes static DetectUtils fields that getPicRotation, setEngineSticker and face detection
     * read.
     */
    private void updateDetectOrientation() {
        if (cameraController == null) {
            return;
        }
        DetectUtils.IMAGE_ORIENT = VipChecker.getImageOrientation(getContext(), cameraController.getCameraId());
        DetectUtils.DISPLAY_ORIENT = VipChecker.getDisplayOrientation(getContext());
    }

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
        deleteAllSegments();
        releaseLooperHandler();
    }

    @Override
    public void onCameraClosed() {

    }

    public Rect getCropRegion() {
        return null;
    }


    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        setImage(data, width, height);
    }

    @Override
    public void onPreviewSizeChanged(int width, int height) {

    }

    @Override
    public void onFacingChanged(boolean frontCamera) {

    }

    public int getFlashStateIndex() {
        return flashStateIndex;
    }

    public void setFlashStateIndex(int i) {
        flashStateIndex = i;
    }

    public int getCameraId() {
        return cameraIndex;
    }

    /**
     * With fewer than two cameras the id falls back to the default; the id is stored only when a
     * controller exists and becomes a facing through Facing.fromValue.
     */
    public void setCameraId(int i) {
        if (Camera.getNumberOfCameras() < 2) {
            i = CameraUtils.getDefaultCameraId();
        }
        if (cameraController != null) {
            cameraIndex = i;
            cameraController.setFacing(Facing.fromValue(i));
        }
    }

    /**
     * True only for the front camera with the flash set to ON.
     */
    public boolean isFrontFlashOn() {

        if (cameraController != null
                && cameraController.getFacing() == Facing.FRONT
                && cameraController.getFlash() == Flash.ON) {
            return true;
        }
        return false;
    }

    @Override
    public void setBeauty(float beautyLevel) {
        super.setBeauty(beautyLevel);

        RenderSurface fs = getFilterSurface();
        if (fs != null)
            fs.setBeautyStrength(beautyLevel);
    }

}
