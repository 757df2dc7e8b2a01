/*
 * Reshapes faces in the input texture through a face-shape engine. setFaceMarks joins the usable
 * per-face landmark arrays into one flat buffer and counts the faces, and setShapeLevel copies the
 * shape strengths into a component-owned object. render converts the flat marks to texture
 * coordinates, building or resizing the engine to the input size on the way, and hands the input
 * texture, output texture, strengths, marks and face count to the engine. The converted marks are
 * kept as lastResult, and release drops the engine and cached size so the next render rebuilds it.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.stickersdk.facialshape.FacialShapeEngine;

public class FacialShapeComponent extends BaseComponent {

    private static final String tag = "m";

    private FacialShapeEngine shapeEngine = null;
    /**
     * Component-owned copy, filled through set, so the caller's FacialShapeLevel is never kept.
     */
    private FacialShapeLevel shapeLevel = new FacialShapeLevel();
    private int faceCount = 0;
    /**
     * All usable faces packed back to back, each taking at least 2 * getFaceCountNum floats.
     */
    private float[] faceMarks;
    private boolean mirrored = false;
    private int rotation = 0;

    private int cachedWidth = 0, cachedHeight = 0, spare = 0;
    /**
     * Converted marks from the latest render that reached the conversion step; faceMarks itself
     * stays unconverted.
     */
    private float[] lastResult = null;

    public FacialShapeComponent(Context context) {
        super(context, ComponentType.FacialShape);
        init(context, false);
    }

    /**
     * Builds the engine on the first non-zero size, ignores a zero size or the cached size, and
     * releases and rebuilds on any other size.
     */
    public void updateEngineSize(int width, int height) {
        if (!(width == 0 || height == 0) && (cachedWidth == 0 || cachedHeight == 0)) {
            if (shapeEngine == null) {
                shapeEngine = new FacialShapeEngine(context, width, height);
            }
            cachedWidth = width;
            cachedHeight = height;
        } else if ((width == 0 || height == 0) || (cachedWidth == width && cachedHeight == height)) {
        }
        else { //宽高变化，重建引擎
            if (shapeEngine != null) {
                shapeEngine.release();
                shapeEngine = null;
            }
            shapeEngine = new FacialShapeEngine(context, width, height);
            cachedWidth = width;
            cachedHeight = height;
        }
    }

    @Override
    public void release() {
        if (shapeEngine != null) {
            shapeEngine.release();
            shapeEngine = null;
        }
        cachedWidth = 0;
        cachedHeight = 0;
    }

    @Override
    public void setInputTexture(Texture texture) {
        super.setInputTexture(texture);
    }

    public void setMirrored(boolean flipped) {
        mirrored = flipped;
    }

    @Override
    public void setOutputFbo(FBO fbo) {
        super.setOutputFbo(fbo);
    }

    public float[] getLastResult() {
        return lastResult;
    }

    @Override
    public boolean render() {
        if (outputFbo == null || faceMarks == null || faceCount == 0 || !enabled) {
            return false;
        }

        lastResult = revertMarks(inputTexture.getWidth(), inputTexture.getHeight());

        if (lastResult == null) {
            return false;
        }

        if (shapeEngine != null) {
            shapeEngine.process(inputTexture.getTexName(), outputFbo.getTexName(), shapeLevel, lastResult, faceCount);
        }
        return true;
    }

    public void setShapeLevel(FacialShapeLevel shapeLevel) {
        if (shapeLevel != null) {
            this.shapeLevel.set(shapeLevel);
        }
    }

    /**
     * Works in two passes: the first adds up the lengths of the non-null arrays holding at least 2
     * * getFaceCountNum floats, and the second copies them in order. The buffer is reallocated
     * only when that total changes.
     */
    public void setFaceMarks(float[][] faceMarks) {
        if (faceMarks == null) {
            this.faceMarks = null;
            faceCount = 0;
            return;
        }
        int total = 0;
        for (float[] marks : faceMarks) {
            if (marks == null) {
                continue;
            }
            if (marks.length < 2 * DetectUtils.getFaceCountNum()) { //跳过点数不足的数据
                continue;
            }
            total += marks.length;
        }
        if (this.faceMarks == null || this.faceMarks.length != total) {
            this.faceMarks = new float[total];
        }
        // Zero points per face gives zero faces instead of dividing by zero; with 10 points per
        // face, arrays of 20 and 25 floats give 45 floats and faceCount 2.
        faceCount = DetectUtils.getFaceCountNum() == 0 ? 0 : this.faceMarks.length / (DetectUtils.getFaceCountNum() * 2);
        int offset = 0;
        for (float[] marks : faceMarks) {
            if (marks == null) {
                continue;
            }
            if (marks.length < 2 * DetectUtils.getFaceCountNum()) {
                continue;
            }
            // The marks are copied, so the caller can reuse its arrays after this returns.
            System.arraycopy(marks, 0, this.faceMarks, offset, marks.length);
            offset += marks.length;
        }
    }

    /**
     * All faces are converted in one call on the flat buffer, after the engine has been sized to
     * the input.
     */
    private float[] revertMarks(int width, int height) {
        updateEngineSize(width, height);
        if (outputFbo == null || faceMarks == null || faceCount == 0) {
            return null;
        }
        return DetectUtils.revertProcessMarks(faceMarks, isFrontCamera, !isCameraMode, displayOrientation, width, height);
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public boolean needsRedraw() {
        return false;
    }

}
