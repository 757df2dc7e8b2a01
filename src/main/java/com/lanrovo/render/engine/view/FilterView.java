package com.lanrovo.render.engine.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.callback.StickerCallback;
import com.cydelor.mediabridgelib.bean.Filter;
import com.evdarel.watermark.WatermarkManager;

/**
 * A view that shows a picture through the render engine: it holds the RenderSurface
 * (renderView) and hands it the filter, its strength, the beauty levels and the sticker.
 */
public class FilterView extends FrameLayout {

    /** Told where the picture is drawn once the view knows it. */
    public interface PreviewDisplayRectDoneListener {
        void onPreviewDisplayRectDone(RectF rect);
    }

    /** The camera screen's name for the same listener. */
    public interface PreviewDisplayRectListener extends PreviewDisplayRectDoneListener {
    }

    /** Told where the loaded image lies in the view. */
    public interface OnImageLayoutDoneListener {
        void onImageLayoutDone(RectF rect);
    }

    /** Crops a JPEG to a rectangle before it is saved. */
    public interface CropHandler {
        byte[] crop(byte[] input, Rect rect);
    }

    public RenderSurface renderView;
    protected Context mContext;
    protected PreviewDisplayRectDoneListener displayRectListener;
    protected OnImageLayoutDoneListener imageLayoutListener;
    protected boolean openEffect = true;
    protected float beauty;
    protected float[] particles;

    public FilterView(Context context) {
        this(context, null);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        renderView = new RenderSurface(context);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPreviewDisplayRectDoneListener(PreviewDisplayRectDoneListener listener) {
        displayRectListener = listener;
    }

    public void setOnImageLayoutDoneListener(OnImageLayoutDoneListener listener) {
        imageLayoutListener = listener;
    }

    public Filter getFilter() {
        return renderView.getFilter();
    }

    public void setFilter(Filter filter) {
        setFilter(filter, 0);
    }

    public void setFilter(Filter filter, int index) {
        renderView.setFilter(filter, index);
    }

    public void setFilterStrength(float strength) {
        renderView.setFilterStrength(strength);
    }

    public float getFilterStrength() {
        return renderView.getFilterStrength();
    }

    public void setBlur(float blur) {
        renderView.setBlur(blur);
    }

    public float getBlur() {
        return renderView.getBlur();
    }

    public void setVignette(float vignette) {
        renderView.setVignette(vignette);
    }

    public float getVignette() {
        return renderView.getVignette();
    }

    public void setBrightness(float brightness) {
        renderView.setBrightNess(brightness);
    }

    public float getBrightness() {
        return renderView.getBrightness();
    }

    public void setBeauty(float level) {
        beauty = level;
        renderView.setCPUBeauty(level);
    }

    public float getBeauty() {
        return beauty;
    }

    public void setFacialShapeStrength(FacialShapeLevel level) {
        renderView.setFacialShapeStrength(level);
    }

    public FacialShapeLevel getFacialShapeStrength() {
        return renderView.getFacialShapeLevel();
    }

    /** Switches the beauty and shape effects on or off (off shows the original to compare). */
    public void setOpenEffect(boolean open) {
        openEffect = open;
        renderView.setOpenEffect(open);
        renderView.requestRender();
    }

    public void setSticker(String path, StickerCallback callback) {
        renderView.setSticker(path, callback);
    }

    public void setDeviceRotation(int rotation) {
        renderView.setDeviceRotation(rotation);
    }

    /** Draws the watermark at that index of the watermark list (none for -1). */
    public void setSelectedWatermark(int index) {
        renderView.setWaterMark(index < 0 ? null : WatermarkManager.getWatermarks().get(index));
    }

    public int getImageWidth() {
        return renderView.getImageWidth();
    }

    public int getImageHeight() {
        return renderView.getImageHeight();
    }

    /** Draws again; a final refresh also reports where the picture lies. */
    public void refresh(boolean reportRect) {
        renderView.requestRender();
        if (reportRect && displayRectListener != null) {
            displayRectListener.onPreviewDisplayRectDone(new RectF(0, 0, getWidth(), getHeight()));
        }
    }

    public void pause() {
        renderView.onPause();
    }

    public void setFaceRect(RectF rect) {
        renderView.setFaceRect(rect);
    }

    public RectF getFaceRect() {
        return renderView.getFaceRect();
    }

    public void setParticles(float[] values) {
        particles = values;
    }

    public float[] getParticles() {
        return particles;
    }

    public int getImageRotation() {
        return renderView.getImageRotation();
    }

    public boolean isMirrorEnabled() {
        return renderView.isPreviewMirror();
    }

    public boolean isFlipEnabled() {
        return renderView.isRotationFlipped();
    }

    /** Whether the filter in that folder asks for the camera tip instead of its name. */
    public boolean hasCameraTip(String root) {
        return false;
    }
}
