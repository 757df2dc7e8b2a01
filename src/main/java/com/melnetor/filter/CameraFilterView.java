/*
 * Wraps the FilterView's RenderSurface as the camera's preview and recorder. Preview frames go in
 * through setImage together with the face marks last stored by onDetect2D, so detection results
 * reach the following frames. Rotation, mirroring, output size and watermark are forwarded to the
 * surface. Recording runs through the VideoEncoder attached in the constructor. Subclasses supply
 * setCameraState and may override layoutRenderView, which runs after every layout.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.encoder.IEncodeInterface;
import com.cydelor.mediabridgelib.encoder.VideoEncoder;
import com.cydelor.mediabridgelib.encoder.VideoRecorderCallBack;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.view.FilterView;
import com.lanrovo.render.engine.view.RenderSurface;

/**
 * The camera's render view: each NV21 preview frame goes to the RenderSurface with the face
 * data found in it, and the picture effects (filter, blur, vignette, beauty, sticker,
 * watermark) are set on it; segments are recorded through its encoder.
 */
public abstract class CameraFilterView extends FilterView {

    /** Told where the preview lies in the view. */
    public interface PreviewAreaListener {
        void onPreviewAreaChanged(RectF rect);
    }

    /**
     * The same surface as the inherited renderView, set in the constructor.
     */
    protected RenderSurface mRenderView;
    protected Object mFaceDetector;
    /**
     * Null until onDetect2D first runs. Each preview frame is drawn with whatever is stored here.
     */
    protected float[][] mFaceMarks;
    protected float[][] mEulerAngles;
    protected boolean mIsFrontCamera;
    protected int mLayoutRotation;
    protected boolean scaleToFit;
    protected int videoWidth;
    /**
     * Forwards the preview area to displayRectListener when one is set; otherwise the rect is
     * dropped.
     */
    protected PreviewAreaListener mPreviewAreaListener = new PreviewAreaListener() {
        @Override
        public void onPreviewAreaChanged(RectF rect) {
            if (displayRectListener != null) {
                displayRectListener.onPreviewDisplayRectDone(rect);
            }
        }
    };

    public CameraFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderView = renderView;
        // Attaches the encoder that getEncoder, startRecord and stopRecord go through.
        mRenderView.setEncoder(new VideoEncoder());
    }

    public abstract void setCameraState(CameraState state);

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-lays the render view after every layout pass; empty here.
        layoutRenderView();
    }

    protected void layoutRenderView() {
    }

    /**
     * Pausing the surface happens in releaseRender, not in onViewPause.
     */
    public void onViewResume() {
        mRenderView.onResume();
    }

    public void onViewPause() {
    }

    public void onViewDestroy() {
        // Drops the recorder callback so no recording events reach a destroyed screen.
        mRenderView.setVideoRecorderCallBack(null);
    }

    protected void releaseRender() {
        mRenderView.onPause();
    }

    /** The preview frame, drawn with the face data found so far. */
    public void setImage(byte[] data, int width, int height) {
        // Passes the face marks found so far along with the frame.
        mRenderView.setImage(data, width, height, mFaceMarks, null, null, null, null, particles);
    }

    public void setPreviewSize(int width, int height) {
        mRenderView.setPreviewSize(width, height);
    }

    public void setSurfaceRotation(int rotation, boolean front, boolean mirror) {
        mIsFrontCamera = front;
        mRenderView.setRotation(rotation, mirror, false);
        mRenderView.setIsPreviewMirror(mirror);
    }

    public void setDeviceRotation(int deviceOrientation, int sensorOrientation) {
        mLayoutRotation = deviceOrientation;
        mRenderView.setDeviceRotation(deviceOrientation);
    }

    public boolean isFrontCamera() {
        return mIsFrontCamera;
    }

    public boolean isPreviewMirror() {
        return mRenderView.isPreviewMirror();
    }

    /** A front camera's photo is saved as the preview shows it. */
    public boolean isSaveMirror() {
        // True only for a front camera whose preview is mirrored.
        return mIsFrontCamera && mRenderView.isPreviewMirror();
    }

    public void setScaleToFit(boolean fit) {
        scaleToFit = fit;
    }

    /** The ratio change is drawn at the next frame. */
    public void startRatioTransform() {
        mRenderView.requestRender();
    }

    public void resetState() {
        // Goes through the subclass's setCameraState.
        setCameraState(CameraState.STATE_IDLE);
    }

    public boolean isFaceDetected() {
        // An empty marks array counts as no face.
        return mFaceMarks != null && mFaceMarks.length > 0;
    }

    public String getStickerDir() {
        return mRenderView.getCurrStickerRs();
    }

    public float getSlimFaceStrength() {
        return mRenderView.getSlimFaceStrength();
    }

    public float getEnlargeEyeStrength() {
        return mRenderView.getEnlargeEyeStrength();
    }

    public void setWaterMark(Watermark watermark) {
        mRenderView.setWaterMark(watermark);
    }

    public RenderSurface getFilterSurface() {
        return mRenderView;
    }

    public RenderEngine getEngine() {
        return mRenderView.getMainEngine();
    }

    public IEncodeInterface getEncoder() {
        return mRenderView.encoder;
    }

    public void applyVideoWidth(int width, boolean restart) {
        videoWidth = width;
        // The output height is width*16/9 in integer arithmetic: 720 gives 1280, 1080 gives 1920.
        mRenderView.setOutputSize(width, width * 16 / 9);
    }

    public void setVideoRecorderCallBack(VideoRecorderCallBack callback) {
        mRenderView.setVideoRecorderCallBack(callback);
    }

    public void setOnRecorderErrorListener(OnRecorderErrorListener listener) {
        mRenderView.setOnRecorderErrorListener(listener);
    }

    public void startRecord(String path) {
        mRenderView.startRecording(path);
    }

    public void stopRecord() {
        // Does nothing when the surface has no encoder.
        if (mRenderView.encoder != null) {
            mRenderView.encoder.stopRecord();
        }
    }

    /** The face tracker's 2D result: its marks are kept for the frames that follow. */
    public void onDetect2D(float[][] marks, float[][] confidence, float[][] headPose, float[][] faceRect) {
        // Only the marks and head pose are kept; confidence and face rectangles are not stored.
        mFaceMarks = marks;
        mEulerAngles = headPose;
    }

    public void onDetect3D(float[][] marks, float[][] faceRotation, float[][] facePoseCoeffs, float[] headPose) {
    }
}
