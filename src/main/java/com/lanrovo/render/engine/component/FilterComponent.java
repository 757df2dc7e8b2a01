/*
 * Applies one colour filter program from the input texture into the output FBO. setFilter builds a
 * program through FilterProgramFactory whenever the filter changes, recycling the old one and
 * resetting intensity to 0.7. render first lets the two blend program types blend directly when
 * they choose to; otherwise it draws normally with the output aspect ratio, a rotation in camera
 * mode, the intensity and the region. While the component is disabled or paused, render only keeps
 * the program's size in step with the input, and the face and sticker callbacks are ignored.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.RectF;

import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.manager.FilterProgramFactory;
import com.lanrovo.render.engine.program.FilterProgram;
import com.lanrovo.render.engine.program.RotationFilterProgram;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.stickersdk.filter.Blend2FilterProgram;
import com.cydelor.stickersdk.filter.BlendFilterProgram;

public class FilterComponent extends BaseEffectComponent {

    /**
     * Filter strength for the normal draw; setFilter resets it to 0.7 each time the filter
     * changes.
     */
    private float intensity = 0.7f;
    private FilterProgram filterProgram = null;
    private Filter filter = null;
    /**
     * Passed to the program on every normal draw, null included.
     */
    private RectF region = null;
    private boolean paused = false;
    private int rotation = 0;

    public FilterComponent(Context context) {
        super(context, ComponentType.Filter);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean reInit) {
        super.init(context, reInit);
    }

    @Override
    public void onSurfaceSize(int width, int height) {
        //do nothing
    }

    @Override
    public void onStickerLoaded(String path, StickerConfigInfo configInfo) {
        //do nothing
    }

    @Override
    public void onFaceData(float[][] faceMarks, float[][] skyMarks, float[][] glassEyeMask, float[][] faceMask, float[][] hairMask, float[] handMask, boolean hasFrontCamera, int faceCount) {
        //do nothing
    }

    @Override
    public void setInputTexture(Texture texture) {
        super.setInputTexture(texture);
    }

    @Override
    public Texture getOutputTexture() {
        return super.getOutputTexture();
    }

    @Override
    public void setOutputFbo(FBO fbo) {
        super.setOutputFbo(fbo);
    }

    @Override
    public void release() {
        if (filterProgram != null) {
            filterProgram.recycle();
            filterProgram = null;
        }
        filter = null;
    }

    @Override
    public void onReleased() {
        //do nothing
    }

    @Override
    public boolean needsRedraw() {
        return false;
    }

    @Override
    public boolean render() {
        if (outputFbo == null || filterProgram == null || filter == null || inputTexture == null) {
            return false;
        }

        //未启用或暂停时不绘制，只更新尺寸
        if (!enabled || paused) {
            filterProgram.updateSize(inputTexture.getWidth(), inputTexture.getHeight());
            return false;
        }

        // -1 means no blend program did the work; 0 and 1 record which blend type drew, and either
        // one skips the normal draw.
        int filterType = -1;
        boolean filterNeedBlend = false;
        if (filterProgram instanceof Blend2FilterProgram) {
            // Blend2FilterProgram decides by input size and writes to the output FBO's texture
            // name.
            filterNeedBlend = ((Blend2FilterProgram) filterProgram).shouldBlend(inputTexture.getWidth(), inputTexture.getHeight(), isFrontCamera);
            if (filterNeedBlend) {
                Blend2FilterProgram program = (Blend2FilterProgram) filterProgram;
                program.blend(inputTexture.getTexName(), outputFbo.getTexName());
                filterType = 0;
            }
        }
        if (filterProgram instanceof BlendFilterProgram) {
            // BlendFilterProgram decides by output FBO size instead, and is given the name of the
            // output FBO's texture object.
            filterNeedBlend = ((BlendFilterProgram) filterProgram).shouldBlend(outputFbo.getWidth(), outputFbo.getHeight(), isFrontCamera);
            if (filterNeedBlend) {
                BlendFilterProgram program = (BlendFilterProgram) filterProgram;
                program.blend(inputTexture.getTexName(), outputFbo.getTexture().getTexName());
                filterType = 1;
            }
        }
        if (filterType == -1) { //没有做混合时按普通滤镜绘制
            float finalVal = intensity;
            outputFbo.bindFrameBuffer();
            filterProgram.beginDraw();
            // Output width over height, e.g. 1080x1920 gives 0.5625.
            filterProgram.setAspectRatio(outputFbo.getWidth() * 1f / outputFbo.getHeight());
            if (filterProgram instanceof RotationFilterProgram) {
                if (isCameraMode) {
                    // In camera mode the ratio is 4:3 for rotations of 90 and 270 and 3:4
                    // otherwise, and the front camera reverses the angle as 360 - rotation, so 90
                    // becomes 270 and 0 becomes 360; in edit mode the rotation is 0 and the ratio
                    // comes from the output size.
                    float ratio = rotation == 270 || rotation == 90 ? (4f / 3) : 0.75f;
                    ((RotationFilterProgram) filterProgram).setRotation(isFrontCamera ? (360 - rotation) : rotation, ratio);
                } else {
                    ((RotationFilterProgram) filterProgram).setRotation(0, outputFbo.getWidth() * 1f / outputFbo.getHeight());
                }
            }
            filterProgram.setTexture(inputTexture);
            filterProgram.setIntensity(finalVal);

            filterProgram.setRegion(region);
            filterProgram.draw();
            outputFbo.unbindFrameBuffer();
        }

        return true;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * An equal filter returns early and keeps the current intensity and params. Otherwise the old
     * program is recycled, and a null filter leaves no program, so render returns false.
     */
    public void setFilter(Filter filter, int screenOrientation) {
        if (this.filter != null && this.filter.equals(filter)) {
            return;
        }
        this.filter = filter;

        if (filterProgram != null) {
            filterProgram.recycle();
            filterProgram = null;
        }
        if (filter != null) {
            filterProgram = FilterProgramFactory.createFilterProgram(filter);
            // The program is prepared right away only in camera mode; outside it, prepareFilter
            // does this.
            filterProgram.setOrientation(screenOrientation); //设置屏幕方向
            if(isCameraMode){
                filterProgram.prepare();
            }
        }

        // Reset even when the filter is null, so a filter set again starts at 0.7.
        intensity = 0.7f;
    }

    public void setIntensity(float factor) {
        intensity = factor;
    }

    public Filter getFilter() {
        return filter;
    }

    public synchronized void setRegion(RectF region) {
        this.region = region;
    }

    public RectF getRegion() {
        return region;
    }

    public void prepareFilter() {
        if (filterProgram != null) {
            filterProgram.prepare();
        }
    }

    /**
     * Params are dropped while no program exists, and a new program built by setFilter starts
     * without earlier params.
     */
    public void setFilterParams(float[] filterParams) {
        if (filterProgram != null) {
            filterProgram.setParams(filterParams);
        }
    }

    public float[] getFilterParams() {
        return filterProgram != null ? filterProgram.getParams() : null;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }



}
