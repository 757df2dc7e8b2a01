/*
 * Draws a photo frame in up to three GPU passes: a multi-pass filter over the input, a blend that
 * draws the filtered image as a background with the original fitted on top into a square target,
 * and an edit pass. init creates two FBOs that the passes take turns writing, through the shared
 * fboIndex, so each pass reads the texture written by the one before. The last pass's texture
 * becomes outputTexture, which getOutputTexture returns instead of the output FBO's texture.
 * setFrame selects which programs exist: a crop-only frame only changes the scale type, an
 * EditFrame gets the edit program, and any other frame gets the background, fit and multi-pass
 * programs.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.data.EditFrame;
import com.lanrovo.render.engine.data.Frame;
import com.lanrovo.render.engine.program.frame.FrameBackgroundProgram;
import com.lanrovo.render.engine.program.frame.FrameEditProgram;
import com.lanrovo.render.engine.program.frame.FrameFitProgram;
import com.lanrovo.render.engine.program.frame.FrameMultiPassProgram;
import com.lanrovo.render.engine.program.frame.FrameProgramFactory;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class FrameEffectComponent extends BaseComponent {

    private FrameBackgroundProgram scaleProgram;
    private FrameFitProgram fitProgram;
    private FrameEditProgram editProgram;
    private FrameMultiPassProgram multiPassProgram;


    private Frame frame;
    private Frame editFrame;
    private boolean editMode = false;
    private int operateIndex = -1;
    /**
     * Next FBO to write. Each pass takes it modulo 2 and then advances it, so with two filter
     * passes starting at 0, the passes write FBOs 0 and 1, the blend writes 0, and the edit writes
     * 1.
     */
    int fboIndex = 0;
    /**
     * Two off-screen targets created in init; release uninitialises them and sets this to null.
     */
    private FBO[] fbos = null;
    /**
     * Texture written by the last pass of the latest render that had a frame; a render without a
     * frame leaves it as it was.
     */
    private Texture outputTexture = null;

    /**
     * Compared against "center_crop" by isCenterCrop; replaced by a new multi-pass frame's scale
     * type or by setScaleType.
     */
    private String scaleType = "fit_center";

    public FrameEffectComponent(Context context) {
        super(context, ComponentType.FrameEffect);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean hasEdit) {
        super.init(context, hasEdit);

        // Exactly two targets are enough, because each pass reads only the result of the pass just
        // before it.
        fbos = new FBO[2];
        for (int i = 0; i < fbos.length; i++) {
            fbos[i] = new FBO();
            fbos[i].initFBO();
        }
    }

    @Override
    public boolean needsRedraw() {
        return false;
    }

    @Override
    public void setInputTexture(Texture texture) {
        super.setInputTexture(texture);
    }

    @Override
    public void setOutputFbo(FBO fbo) {
        super.setOutputFbo(fbo);
    }

    @Override
    public void release() {
        if (scaleProgram != null) {
            scaleProgram.recycle();
            scaleProgram = null;
        }
        if (fitProgram != null) {
            fitProgram.recycle();
            fitProgram = null;
        }
        if (multiPassProgram != null) {
            multiPassProgram.recycle();
            multiPassProgram = null;
        }
        if (editProgram != null) {
            editProgram.recycle();
            editProgram = null;
        }

        for (FBO fbo : fbos) {
            fbo.uninitFBO();
        }
        fbos = null;
        FrameProgramFactory.releaseAll();
    }

    public void setFrame(Frame frame) {
        // A crop-only frame keeps the current frame and programs and only updates the scale type,
        // which also leaves edit mode.
        if (frame != null && frame.isOnlyForCrop()) {
            setScaleType(frame.getScaleType());
        } else {
            this.frame = frame;

            if (this.frame instanceof EditFrame) { //edit frame
                // The edit program is built for the first EditFrame only and reused for later
                // ones.
                if (editProgram == null) {
                    editProgram = FrameProgramFactory.createEditProgram(this.frame);
                }
                editFrame = this.frame;
                editMode = true;
            } else if (this.frame != null) { //multi pass frame
                // The background program is created once, while the fit and multi-pass programs
                // are rebuilt for every new frame; a null frame keeps all programs, but render
                // then draws nothing.
                if (scaleProgram == null) {
                    scaleProgram = FrameProgramFactory.createBackgroundProgram();
                }

                if (fitProgram != null) {
                    fitProgram.recycle();
                }
                fitProgram = FrameProgramFactory.createFitProgram(this.frame);
                scaleType = this.frame.getScaleType();

                if (multiPassProgram != null) {
                    multiPassProgram.recycle();
                }
                multiPassProgram = FrameProgramFactory.createMultiPassProgram(this.frame);
            }
        }
    }

    /**
     * Builds the edit program only if none exists yet; frame and editMode are left as they are.
     */
    public void setEditFrame(EditFrame editFrame) {
        if (editProgram == null) {
            editProgram = FrameProgramFactory.createEditProgram(editFrame);
        }
        this.editFrame = editFrame;
    }

    public int getOperateIndex() {
        return operateIndex;
    }

    public void setOperateIndex(int operateIndex) {
        this.operateIndex = operateIndex;
    }

    /**
     * Rebuilds the fit program for the current frame with the new scale type and leaves edit mode,
     * so editPass stops taking the front operate from the frame.
     */
    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
        if (fitProgram != null) {
            fitProgram.recycle();
        }
        fitProgram = FrameProgramFactory.createFitProgram(this.frame);
        fitProgram.setScaleType(this.scaleType);

        editMode = false;
    }

    public boolean isCenterCrop() {
        return scaleType.equals("center_crop");
    }

    @Override
    public boolean render() {
        if (!enabled) {
            return false;
        }

        if (outputFbo == null || inputTexture == null) {
            return false;
        }

        //绘制所有特效
        if (frame != null) {
            Texture temp = inputTexture;
            temp = multiPassFilter(temp);
            // The original input is fitted on top, while the multi-pass result becomes the scaled
            // background.
            temp = blendFrame(inputTexture, temp);
            temp = editPass(temp);
            outputTexture = temp;
        }
        return true;
    }

    @Override
    public Texture getOutputTexture() {
        if (outputTexture != null) {
            return outputTexture;
        }
        return super.getOutputTexture();
    }

    /**
     * Each pass reads the previous pass's texture and renders at the output FBO's size; without a
     * multi-pass program the input is returned untouched.
     */
    private Texture multiPassFilter(Texture miniTexture) {
        synchronized (this) {
            if (multiPassProgram != null) {
                for (int i = 0; i < multiPassProgram.getPassCount(); i++) {
                    fboIndex %= fbos.length;
                    fbos[fboIndex].setTexSize(outputFbo.getWidth(),outputFbo.getHeight());
                    fbos[fboIndex].bindFrameBuffer();
                    multiPassProgram.setTexture(miniTexture);
                    multiPassProgram.setPassIndex(i);
                    multiPassProgram.updatePassParams();
                    multiPassProgram.draw();
                    fbos[fboIndex].unbindFrameBuffer();
                    miniTexture = fbos[fboIndex].getTexture();
                    fboIndex += 1;
                }
            }
            return miniTexture;
        }
    }

    /**
     * Without a background or fit program, the original input is returned and the multi-pass
     * result is not used. The target is a square with the longer output side, e.g. 720x1280 gives
     * 1280x1280.
     */
    private synchronized Texture blendFrame(Texture miniTexture, Texture bigTexture) {
        if (scaleProgram == null || fitProgram == null) {
            return miniTexture;
        }
        int fw = outputFbo.getWidth();
        int fh = outputFbo.getHeight();
        int size = Math.max(fw, fh);
        fboIndex %= fbos.length;
        fbos[fboIndex].setTexSize(size, size);
        fbos[fboIndex].bindFrameBuffer();
        scaleProgram.setTexture(bigTexture);
        scaleProgram.draw();
        fitProgram.setTexture(miniTexture);
        fitProgram.draw();
        fbos[fboIndex].unbindFrameBuffer();
        miniTexture = fbos[fboIndex].getTexture();
        fboIndex += 1;
        return miniTexture;
    }

    /**
     * In edit mode with an EditFrame, the program takes the frame's front operate and its operate
     * index is read back; otherwise a stored operateIndex other than -1 is pushed into the
     * program. The result goes into a square target with the longer output side.
     */
    private Texture editPass(Texture inputTexture) {
        if (editProgram == null) {
            return inputTexture;
        }
        if(this.frame instanceof EditFrame && editMode){
            editProgram.setOperate(((EditFrame) this.frame).getFrontOperate());
            operateIndex = editProgram.getOperateIndex();
        }

        if (operateIndex != -1) {
            editProgram.setOperateIndex(operateIndex);
        }

        int fw = outputFbo.getWidth();
        int fh = outputFbo.getHeight();
        int size = Math.max(fw, fh);

        fboIndex %= fbos.length;
        fbos[fboIndex].setTexSize(size, size);
        fbos[fboIndex].bindFrameBuffer();
        editProgram.setTexture(inputTexture);
        editProgram.draw();
        fbos[fboIndex].unbindFrameBuffer();
        inputTexture = fbos[fboIndex].getTexture();
        fboIndex += 1;

        return inputTexture;
    }

}
