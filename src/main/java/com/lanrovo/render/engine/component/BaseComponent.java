/*
 * Base for one render pipeline step: a caller sets the input texture and output FBO, asks
 * needsRedraw, and calls render, whose result tells whether the output was drawn. Flags for
 * enablement, camera facing, camera mode and display orientation are kept here for subclasses to
 * read.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

/**
 * One step of the render pipeline: it draws inputTexture into outputFbo.
 */
public abstract class BaseComponent {
    protected Context context;
    protected ComponentType type;
    protected boolean enabled = true;
    protected Texture inputTexture;
    protected FBO outputFbo;
    protected boolean isFrontCamera = false;
    protected boolean isCameraMode = false;
    protected int displayOrientation = 0;

    public BaseComponent(Context context, ComponentType type) {
        this.context = context;
        this.type = type;
    }

    public void init(Context context, boolean reInit) {
        this.context = context;
    }

    public void setInputTexture(Texture texture) {
        inputTexture = texture;
    }

    public void setOutputFbo(FBO fbo) {
        outputFbo = fbo;
    }

    /**
     * Null until a non-null FBO is set with setOutputFbo.
     */
    public Texture getOutputTexture() {
        return outputFbo == null ? null : outputFbo.getTexture();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract boolean needsRedraw();

    /**
     * True when something was drawn into the output.
     */
    public abstract boolean render();

    public abstract void release();
}
