// Stand-in for the render engine's GL pipeline (not rebuilt here). It keeps the picture it is given
// and hands filter, beauty, face shape, makeup, sticker and face data to its components, which
// render each frame; their stand-in programs and engines leave pixels as they are, so the frame it
// returns, reads out and saves is the given picture.
package com.lanrovo.render.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.callback.StickerCallback;
import com.lanrovo.render.engine.component.BaseComponent;
import com.lanrovo.render.engine.component.BaseRenderComponent;
import com.lanrovo.render.engine.component.ComponentState;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.component.FacialMakeupComponent;
import com.lanrovo.render.engine.component.FacialShapeComponent;
import com.lanrovo.render.engine.component.FilterComponent;
import com.lanrovo.render.engine.component.FrameEffectComponent;
import com.lanrovo.render.engine.component.StickerMultiComponent;
import com.lanrovo.render.engine.component.StickerParticleComponent;
import com.lanrovo.render.engine.util.YuvUtil;

import java.util.ArrayList;
import java.util.List;

public class RenderEngine {
    private final List<BaseComponent> components = new ArrayList<>();
    private final Texture input = new Texture();
    private final FBO output = new FBO();
    private final FacialShapeLevel shapeLevel = new FacialShapeLevel();
    private ComponentState state = new ComponentState();
    private RectF faceRect;
    private float[] particles;

    public RenderEngine(Context context, ComponentType[] types, boolean hasEffect) {
        output.initFBO();
        if (types == null || !hasEffect) {
            return;
        }
        for (ComponentType type : types) {
            switch (type) {
                case Filter:
                    components.add(new FilterComponent(context));
                    break;
                case FrameEffect:
                    components.add(new FrameEffectComponent(context));
                    break;
                case FacialShape:
                    components.add(new FacialShapeComponent(context));
                    break;
                case FacialMakeup:
                    components.add(new FacialMakeupComponent(context));
                    break;
                case StickerParticle:
                    components.add(new StickerParticleComponent(context));
                    break;
                case StickerMulti:
                    StickerMultiComponent sticker = new StickerMultiComponent(context);
                    sticker.setComponentListener(new BaseRenderComponent.ComponentListener() {
                        @Override
                        public void onFilterChanged(Filter filter, int index) {
                            setFilter(filter, index);
                        }

                        @Override
                        public void onFourGridChanged(boolean fourGrid) {
                        }
                    });
                    components.add(sticker);
                    break;
            }
        }
    }

    public <T extends BaseComponent> T getComponent(Class<T> type) {
        for (BaseComponent component : components) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
        }
        return null;
    }

    public void setInputBitmap(Bitmap bitmap) {
        input.load(bitmap);
    }

    public void setSource(Bitmap bitmap) {
        setInputBitmap(bitmap);
    }

    public void addFilter(Filter filter, int index) {
        setFilter(filter, index);
    }

    public void setRenderMode(int mode) { }
    public void enableOutput(boolean enabled) { }

    /** Renders the picture and draws the result into the bitmap. */
    public void render(Bitmap bitmap) {
        renderFrame(true);
        readPixels(bitmap);
    }

    public void setInputJpeg(byte[] jpeg) {
        setInputBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    public void setInputNv21(byte[] nv21, int width, int height) {
        setInputBitmap(YuvUtil.dumpNv21ToBitmap(nv21, width, height));
    }

    public void setNv21Frame(byte[] nv21, int width, int height, float[][] marks, float[][] marks66, float[][] marks3D,
                             float[][] marksTrans, float[][] markBoxes, float[] particles, int rotation) {
        if (nv21 != null) {
            setInputNv21(nv21, width, height);
        }
        setMarks(marks, marks66, marks3D, marksTrans, markBoxes, particles, rotation);
    }

    public void setMarks(float[][] marks, float[][] marks66, float[][] marks3D, float[][] marksTrans, float[][] markBoxes,
                         float[] particles, int rotation) {
        if (getComponent(FacialShapeComponent.class) != null) {
            getComponent(FacialShapeComponent.class).setFaceMarks(marks);
        }
        if (getComponent(FacialMakeupComponent.class) != null) {
            getComponent(FacialMakeupComponent.class).setFaceMarks(marks);
        }
        if (getComponent(StickerMultiComponent.class) != null) {
            getComponent(StickerMultiComponent.class).setFaceData(markBoxes, marks3D, marksTrans, marks66, marks, particles,
                    0, getPictureWidth(), getPictureHeight());
        }
    }

    /**
     * Lets every component render the picture; the returned frame is the picture itself.
     */
    public Texture renderFrame(boolean offscreen) {
        if (input.getBitmap() == null) {
            return null;
        }
        output.setTexSize(input.getWidth(), input.getHeight());
        for (BaseComponent component : components) {
            component.setInputTexture(input);
            component.setOutputFbo(output);
            component.render();
        }
        return input;
    }

    /**
     * Draws the picture over the whole bitmap.
     */
    public void readPixels(Bitmap bitmap) {
        if (input.getBitmap() != null) {
            new Canvas(bitmap).drawBitmap(input.getBitmap(), null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        }
    }

    /**
     * Draws the picture into the bitmap when one is given, and returns the picture's size.
     */
    public Point saveImage(String resource, Bitmap bitmap) {
        if (bitmap != null) {
            readPixels(bitmap);
        }
        return new Point(getPictureWidth(), getPictureHeight());
    }

    public int getPictureWidth() {
        return input.getWidth();
    }

    public int getPictureHeight() {
        return input.getHeight();
    }

    public void setFilter(Filter filter, int index) {
        if (getComponent(FilterComponent.class) != null) {
            getComponent(FilterComponent.class).setFilter(filter, index);
        }
    }

    public void setFilterStrength(float strength) {
        if (getComponent(FilterComponent.class) != null) {
            getComponent(FilterComponent.class).setIntensity(strength);
        }
    }

    public void setFacialShapeLevel(FacialShapeLevel level) {
        shapeLevel.set(level);
        if (getComponent(FacialShapeComponent.class) != null) {
            getComponent(FacialShapeComponent.class).setShapeLevel(shapeLevel);
        }
        if (getComponent(FacialMakeupComponent.class) != null) {
            getComponent(FacialMakeupComponent.class).setMakeupLevels(shapeLevel);
        }
    }

    public void setBeautyStrength(float strength) {
        shapeLevel.setBeautystrength(strength);
        setFacialShapeLevel(shapeLevel);
    }

    public void setWhiteStrength(float strength) {
        shapeLevel.setWhitestrength(strength);
        setFacialShapeLevel(shapeLevel);
    }

    public void setSticker(String path, StickerCallback callback) {
        if (getComponent(StickerMultiComponent.class) != null) {
            getComponent(StickerMultiComponent.class).setSticker(path, callback);
        }
    }

    public void setSlimFaceStrength(float strength) {
        if (getComponent(StickerMultiComponent.class) != null) {
            getComponent(StickerMultiComponent.class).setSlimLevel(strength);
        }
    }

    public void setEnlargeEyeStrength(float strength) {
        if (getComponent(StickerMultiComponent.class) != null) {
            getComponent(StickerMultiComponent.class).setEnlargeLevel(strength);
        }
    }

    public void setEffectEnabled(boolean enabled) {
        for (BaseComponent component : components) {
            component.setEnabled(enabled);
        }
    }

    public void setComponentState(ComponentState state) {
        if (state != null) {
            this.state = state;
        }
    }

    /**
     * Answers the components' state; mirroring is not drawn here.
     */
    public ComponentState setMirror(boolean mirror) {
        return state;
    }

    public void setFaceRect(RectF rect) {
        faceRect = rect;
    }

    public RectF getFaceRect() {
        return faceRect;
    }

    public void setParticles(float[] particles) {
        this.particles = particles;
    }

    public float[] getParticles() {
        return particles;
    }

    public void resetParticles() {
        particles = null;
    }

    public void release() {
        for (BaseComponent component : components) {
            component.release();
        }
        components.clear();
        output.uninitFBO();
    }

    public void setSyncObject(Object sync) { }
    public void setPreviewMode(boolean preview) { }
    public void setImageSize(int width, int height) { }
    public void setEditor(boolean editor) { }
    public void setPreviewFlag(boolean flag) { }
    public void setAspect(float aspect) { }
    public void setVignette(float value) { }
    public void setBlur(float value) { }
    public void setBrightness(float value) { }
    public void setSaturation(float value) { }
    public void setGamma(float value) { }
    public void setSharpness(float value) { }
    public void setContrast(float value) { }
    public void setWhiteBalance(float value) { }
    public void setShadow(float value) { }
    public void setHighlight(float value) { }
    public void setColorTemperature(float value) { }
    public void setRotation(int rotation, boolean mirror) { }
    public void setDeviceRotation(int rotation) { }
    public void setPreviewRotation(int rotation) { }
    public void setPicRotate(int rotation) { }
    public void setMaskMix(Bitmap mask) { }
    public void setCurrentShow(int[][] show) { currentShow = show; }
    private float bgmVolume = 1f;

    public void setBgmVolume(float volume) {
        bgmVolume = volume;
    }

    public float getBgmVolume() {
        return bgmVolume;
    }

    public void setWatermark(Watermark watermark) { }
    public void applyWatermark(Watermark watermark) { }
    public void drawToScreen() { }

    // The camera's save path (FaceCameraView, CaptureSaver): the picture is kept and written as JPEG.
    private int[][] currentShow;
    private boolean outputToFile;

    public void setJpegData(byte[] jpeg, float beauty) {
        setInputJpeg(jpeg);
    }

    public void setNv21Data(byte[] nv21, int width, int height) {
        setInputNv21(nv21, width, height);
    }

    public void setFaceData(byte[] nv21, int width, int height, float[][] marks, float[][] euler, float[][] marks66,
                            float[][] marks3D, float[][] faceRect, float[] particles, int rotation) {
        setMarks(marks, marks66, marks3D, faceRect, null, particles, rotation);
    }

    public void setFaceInfo(byte[] nv21, int width, int height, float[][] marks, float[][] euler, float[][] marks66,
                            float[][] marks3D, float[][] faceRect, float[] particles, int rotation) {
        setFaceData(nv21, width, height, marks, euler, marks66, marks3D, faceRect, particles, rotation);
    }

    public void setOutputToFile(boolean toFile) {
        outputToFile = toFile;
    }

    /** Writes the picture as a JPEG at path; returns its size (0x0 when there is none). */
    public Point saveToFile(String path, Object callback) {
        Bitmap bitmap = input.getBitmap();
        if (bitmap == null || !outputToFile) {
            return new Point(0, 0);
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (java.io.IOException e) {
            return new Point(0, 0);
        }
        return new Point(bitmap.getWidth(), bitmap.getHeight());
    }

    public int[][] getCurrentShow() {
        return currentShow;
    }

    public void setFacialShapeStrength(FacialShapeLevel level) {
        setFacialShapeLevel(level);
    }

    public void setBeauty(float value) {
        setBeautyStrength(value);
    }

    public void setBeautyLevel(float value) {
        setBeautyStrength(value);
    }

    public void setStickerRes(String path, com.lanrovo.render.engine.callback.StickerLoadCallback callback) {
        setSticker(path, null);
    }

    public void setFrontCamera(boolean front) { }
    public void setRotationEnabled(boolean enabled) { }
    public void setImageRotation(int rotation, boolean mirror) { }
    public void setDetectRotation(int rotation) { }
    public void setMainRotation(int rotation) { }
    public void setPictureOrientation(int orientation) { }
    public void setPictureSize(int width, int height) { }
    public void setSaveMirror(boolean mirror) { }
    public void setFlip(boolean flip) { }
    public void setAspectRatio(float aspect) { }
    public void setSaveMode(boolean save) { }
    public void enableSticker(boolean enabled) { }
    public void setStickerEnabled(boolean enabled) { }
}
