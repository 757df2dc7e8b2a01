/*
 * Particle step of the pipeline: render runs draw and needsRedraw runs needsPreprocess, so a
 * subclass supplies those plus its size, particle loading from a sticker config, and the per-frame
 * face landmarks.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.data.StickerConfigInfo;

/**
 * A component that draws a sticker's particles over the frame.
 */
public abstract class BaseParticleComponent extends BaseComponent {

    public BaseParticleComponent(Context context, ComponentType type) {
        super(context, type);
    }

    public abstract boolean draw();

    public abstract boolean needsPreprocess();

    public abstract void setSize(int width, int height);

    public abstract void loadParticleEngine(String path, StickerConfigInfo configInfo);

    public abstract void setLandmarks(float[][] landmarks, float[][] angles, float[][] roundnesses, float[][] expressionRates,
                                      float[][] rectangles, float[] openess, boolean frontCamera, int originWidth);

    /**
     * Passes draw's result on unchanged, so true still means the output was drawn.
     */
    @Override
    public boolean render() {
        return draw();
    }

    @Override
    public boolean needsRedraw() {
        return needsPreprocess();
    }
}
