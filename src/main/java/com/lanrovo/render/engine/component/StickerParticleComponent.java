/*
 * Draws a face-driven particle effect over each frame. loadParticleEngine builds the engine from a
 * config's particle list, and setSize supplies the face and point counts. setLandmarks feeds
 * landmarks to the engine, and setParticleParams chooses between cached and parameter-driven
 * drawing. Each draw copies the input texture into an offscreen buffer, draws the particles on top
 * and copies that buffer into outputFbo. GL objects are made lazily and rebuilt when the input
 * size changes.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.particle.StickerParticleEngine;
import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.glutils.BaseProgram;
import com.cydelor.particlelib.glutils.FrameBufferUtil;

public class StickerParticleComponent extends BaseParticleComponent {
    private StickerParticleEngine particleEngine;
    private int viewWidth;
    private int viewHeight;
    private float[][] landmarks;
    private int faceCount;
    private int pointCount;
    private String particleConfigPath;
    private FrameBufferUtil particleFbo;
    private BaseProgram blendProgram;
    private BaseProgram drawProgram;
    private FrameBufferUtil resultFbo;
    private float[][] particleParams;
    private boolean useCache;

    public StickerParticleComponent(Context context) {
        super(context, ComponentType.StickerParticle);
        viewWidth = 0;
        viewHeight = 0;
        particleEngine = null;
        particleConfigPath = null;
        init(context, false);
    }

    @Override
    public boolean draw() {
        // Any missing input skips the frame with false, and landmarks must have been set at least
        // once and be non-empty.
        if (landmarks == null || landmarks.length == 0 || particleEngine == null || inputTexture == null || outputFbo == null) {
            BZParticleUtil.particlesOnDrawFrame(0, -1);
            return false;
        }

        // recreate the GL resources when the input size changes
        if (viewWidth != inputTexture.getWidth() || viewHeight != inputTexture.getHeight()) {
            if (particleFbo != null) {
                particleFbo.release();
                particleFbo = null;
            }
            if (blendProgram != null) {
                blendProgram.release();
                blendProgram = null;
            }
            if (drawProgram != null) {
                drawProgram.release();
                drawProgram = null;
            }
            if (resultFbo != null) {
                resultFbo.release();
                resultFbo = null;
            }
        }
        // Sizes are recorded after the check, so the first frame (sizes 0) and every size change
        // end with fresh objects at the new size.
        viewWidth = inputTexture.getWidth();
        viewHeight = inputTexture.getHeight();

        if (particleFbo == null) {
            particleFbo = new FrameBufferUtil(inputTexture.getWidth(), inputTexture.getHeight());
        }
        if (blendProgram == null) {
            blendProgram = new BaseProgram(false);
        }
        if (drawProgram == null) {
            drawProgram = new BaseProgram(false);
        }
        if (resultFbo == null) {
            resultFbo = new FrameBufferUtil(inputTexture.getWidth(), inputTexture.getHeight());
        }

        particleFbo.bindFrameBuffer();
        drawProgram.draw(inputTexture.getTexName());

        GLES20.glDisable(GLES20.GL_BLEND);

        // When useCache is set, the engine's cached draw runs and particleParams is ignored.
        if (useCache) {
            particleEngine.drawCache();
        } else {
            particleEngine.draw(particleParams);
        }
        particleFbo.unbindFrameBuffer();

        // The composed buffer is copied into outputFbo, so the output holds the frame plus
        // particles.
        outputFbo.bindFrameBuffer();
        blendProgram.draw(particleFbo.getFrameBufferTextureID());
        outputFbo.unbindFrameBuffer();

        return true;
    }

    @Override
    public boolean needsPreprocess() {
        return false;
    }

    @Override
    public void setSize(int width, int height) {
        // Width and height are reused as face count and point count. For example, setSize(2, 106)
        // gives faceCount 2 and pointCount 106.
        faceCount = width;
        pointCount = height;
    }

    @Override
    public void loadParticleEngine(String path, StickerConfigInfo configInfo) {
        // Null arguments are ignored, and a live engine for the same path is kept. Otherwise the
        // old engine is paused and released before the new one is built.
        if (configInfo == null || path == null) {
            return;
        }

        if (particleEngine != null && !TextUtils.isEmpty(particleConfigPath) && particleConfigPath.equals(path)) {
            return;
        }

        if (particleEngine != null) {
            particleEngine.onPause();
            particleEngine.release();
        }
        particleEngine = new StickerParticleEngine(context, path, configInfo.getParticleInfos());

        particleConfigPath = path;
    }

    @Override
    public void setLandmarks(float[][] landmarks, float[][] angles, float[][] roundnesses, float[][] expressionRates, float[][] rectangles, float[] openess, boolean frontCamera, int originWidth) {
        this.landmarks = landmarks;
        // Landmarks are always stored for draw's check, but they reach the engine only once
        // setSize has given non-zero counts. Of the other arguments, only frontCamera is used.
        if (particleEngine != null && faceCount != 0 && pointCount != 0) {
            particleEngine.setLandMarks(landmarks, pointCount, faceCount, frontCamera);
        }
    }

    @Override
    public void release() {
        if (particleEngine != null) {
            // The engine is paused before release, as in loadParticleEngine.
            particleEngine.onPause();
            particleEngine.release();
            particleEngine = null;
        }
        if (particleFbo != null) {
            particleFbo.release();
            particleFbo = null;
        }
        if (blendProgram != null) {
            blendProgram.release();
            blendProgram = null;
        }
        if (drawProgram != null) {
            drawProgram.release();
            drawProgram = null;
        }
        if (resultFbo != null) {
            resultFbo.release();
            resultFbo = null;
        }
    }

    /**
     * Both values are read on the next draw.
     */
    public void setParticleParams(float[][] params, boolean useCache) {
        particleParams = params;
        this.useCache = useCache;
    }
}
