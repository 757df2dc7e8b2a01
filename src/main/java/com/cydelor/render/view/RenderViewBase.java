/*
 * Hosts a render surface in a FrameLayout and passes calls from the app through to it. init() has
 * the subclass build the surface through setupSurface, adds it full-size as the bottom child and
 * connects the surface-created callback. That callback arrives from the surface and is posted to
 * the UI thread before renderPreparedCallback runs. resume, pause and release map to the surface's
 * onResume, onPause and releaseEngine.
 */
package com.cydelor.render.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cydelor.common.utils.LogUtil2;
import com.cydelor.render.callback.BitmapCallback;
import com.cydelor.render.callback.FrameSizeCallback;
import com.cydelor.render.callback.TextureUpdateListener;
import com.cydelor.render.constant.LogLevel;
import com.cydelor.render.constant.SrcType;
import com.cydelor.render.param.BaseParam;
import com.cydelor.render.param.FaceInfo2;
import com.cydelor.render.param.ParamNormalizedFace;
import com.cydelor.render.sticker.StickerStateManager;

public abstract class RenderViewBase<Surface extends RenderSurfaceBase> extends FrameLayout {
    protected Context context;
    protected Surface surface;
    protected SrcType srcType;
    protected boolean mirrored = false;
    protected RenderPreparedCallback renderPreparedCallback;

    public interface RenderPreparedCallback {
        void onPrepared();
    }

    /**
     * Fields are assigned before init() because init reads srcType, which must be non-null, and
     * mirrored.
     */
    public RenderViewBase(Context context, AttributeSet attrs, boolean mirrored, SrcType srcType) {
        super(context, attrs);
        this.context = context;
        this.srcType = srcType;
        this.mirrored = mirrored;
        init();
    }

    public RenderViewBase(Context context, boolean mirrored, SrcType srcType) {
        super(context);
        this.context = context;
        this.mirrored = mirrored;
        this.srcType = srcType;
        init();
    }

    /**
     * setupSurface must assign surface, since it is used right after. It runs inside the
     * constructor, so subclass field initialisers have not run yet when it is called.
     */
    protected void init() {
        setupSurface(mirrored, srcType.type());
        surface.setSurfaceCreatedCallback(new RenderSurfaceBase.SurfaceCreatedCallback() {
            @Override
            public void onSurfaceCreated() {
                // Posted to the UI thread; renderPreparedCallback is read when the post runs, so a
                // callback set after construction but before that point is still called.
                post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil2.d("RenderViewBase", "onSurfaceCreated");
                        if (renderPreparedCallback != null) {
                            renderPreparedCallback.onPrepared();
                        }
                    }
                });
            }
        });

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Index 0 puts the surface below any children added later.
        addView(surface, 0, params);
    }

    public void setRenderBgColor(int color) {
        surface.setRenderBgColor(color);
    }

    public void setRenderMode(int mode) {
        surface.setRenderMode(mode);
    }

    public void setContentSize(int width, int height) {
        surface.setContentSize(width, height);
    }

    public void setFaceInfo(FaceInfo2 faceInfo) {
        surface.setFaceInfo(faceInfo);
    }

    public void setNormalizedFaceInfo(ParamNormalizedFace face) {
        surface.setNormalizedFaceInfo(face);
    }

    public int getParamValue(int effectId, int paramId) {
        // Effect ids of 0 or less return 0 without asking the surface.
        if (effectId <= 0) {
            return 0;
        }
        return surface.getEffectValue(effectId, paramId);
    }

    public <T extends BaseParam> T getParamById(int paramId) {
        // Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment, not
        // here.
        return (T) surface.getParamById(paramId);
    }

    public void setParamById(int paramId, BaseParam param) {
        surface.setParamById(paramId, param);
        // Unlike the other setters, this one also queues a redraw.
        refresh();
    }

    public void setEffectPriority(int priority, int effectId) {
        // The arguments are forwarded in swapped order, effectId first.
        surface.setEffectPriority(effectId, priority);
    }

    public void setRenderState(int state) {
        // The state value is forwarded to releaseEffect.
        surface.releaseEffect(state);
    }

    public void setToolStep(int step, boolean undo) {
        surface.setToolStep(step, undo);
    }

    public void setMaskAlpha(int id, float alpha) {
        surface.setMaskAlpha(id, alpha);
    }

    public void removeEffect(int effectId) {
        surface.clearStep(effectId);
    }

    public void setTouchEnabled(boolean enabled) {
        // Enabling touch here sets compare mode on the surface.
        surface.setCompareEnabled(enabled);
    }

    // 是否保存镜像
    public void setSaveMirror(boolean enabled) {
        surface.setSaveMirror(enabled);
    }

    public void refresh() {
        // The redraw request is queued on the GL thread rather than made from the caller's thread.
        surface.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                surface.requestRedraw();
            }
        });
    }

    // 设置日志打印等级
    public void setLogLevel(LogLevel level) {
        surface.setLogLevel(level.level);
    }

    public void setDebugMode(boolean enabled) {
        surface.setDebugMode(enabled);
    }

    public void resume() {
        surface.onResume();
    }

    public void pause() {
        surface.onPause();
    }

    public void release() {
        surface.releaseEngine();
    }

    public void setOnTextureUpdateListener(TextureUpdateListener listener) {
        surface.setOnTextureUpdateListener(listener);
    }

    public void setFrameSizeCallback(FrameSizeCallback frameSizeCallback) {
        surface.setFrameSizeCallback(frameSizeCallback);
    }

    public void setRenderPreparedCallback(RenderPreparedCallback callback) {
        renderPreparedCallback = callback;
    }

    public void renderImage(Bitmap output, BitmapCallback callback) {
        // Pixels are read into the given bitmap, and the result arrives through callback.
        surface.readPixelsToBitmap(output, callback);
    }

    public StickerStateManager getStickerStateManager() {
        return surface.getStickerStateManager();
    }

    public abstract void setupSurface(boolean mirror, int type);
}
