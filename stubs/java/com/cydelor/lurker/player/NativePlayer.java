// Stand-in for the native render/edit engine (not rebuilt here): each engine keeps the source
// texture it is given and reads it back on read-out; effects and tools leave the pixels as they are.
package com.cydelor.lurker.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.cydelor.render.detect.NativeFaceInfo;
import com.cydelor.render.sticker.NativeStkCallback;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Each handle from createEngine owns a record of three ints: source texture, width and height.
 * useEngineHandle makes that record current; an unknown handle leaves the current one as it was.
 * setSrcImage, gl_drawContent, getProcSize and gl_ReadPixelsToBitmap act on the current record.
 * Until a handle is used, the current record is a separate zeroed one, so getProcSize gives null
 * and read-out leaves the bitmap as it is. Read-out attaches the texture to a new framebuffer,
 * reads it as RGBA into a bitmap and scales that over the target. The tool and parameter calls
 * return with no effect, and createTool only counts up.
 */
public final class NativePlayer {
    private static final Map<Long, int[]> engines = new HashMap<>();
    private static int[] current = new int[3];
    private static long lastHandle = 0;
    private static int lastTool = 0;

    public static synchronized long createEngine(boolean isServer, int type) {
        engines.put(++lastHandle, new int[3]);
        return lastHandle;
    }

    public static synchronized void useEngineHandle(long handle) {
        if (engines.containsKey(handle)) {
            current = engines.get(handle);
        }
    }

    public static synchronized void destroyEngine(long handle) {
        engines.remove(handle);
    }

    /**
     * The source texture and its size; it is what the engine draws and reads back.
     */
    public static void setSrcImage(int texture, int width, int height) {
        current[0] = texture;
        current[1] = width;
        current[2] = height;
    }

    public static int gl_drawContent() {
        return current[0];
    }

    public static int[] getProcSize() {
        return current[0] == 0 ? null : new int[]{current[1], current[2]};
    }

    /**
     * Reads the source texture back through a framebuffer and draws it over the whole bitmap.
     */
    public static void gl_ReadPixelsToBitmap(Bitmap bitmap) {
        int width = current[1];
        int height = current[2];
        if (current[0] == 0 || width == 0 || height == 0) {
            return;
        }
        int[] fbo = new int[1];
        GLES20.glGenFramebuffers(1, fbo, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, current[0], 0);
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, fbo, 0);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixels.rewind();
        frame.copyPixelsFromBuffer(pixels);
        new Canvas(bitmap).drawBitmap(frame, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        frame.recycle();
    }

    public static synchronized int createTool(int type) {
        return ++lastTool;
    }

    public static void gl_init() { }
    public static void gl_uninit() { }
    public static void gl_preProcess() { }
    public static void gl_drawToScreen() { }
    public static void useTool(int tool) { }
    public static void registerHandle(int tool, Context context, String asset, boolean encrypt) { }
    public static void setStkCallback(int tool, NativeStkCallback callback) { }
    public static void setToolStep(int tool, boolean enable) { }
    public static void setMaskAlpha(int tool, float alpha) { }
    public static void ensureEffect(int tool) { }
    public static void setResource(int tool, String path, boolean local, boolean encrypt) { }
    public static void setResourceTex(int tool, int texture, int width, int height, boolean local) { }
    public static void setMaskBrush(int tool, Bitmap brush, boolean local) { }
    public static void setParamMaskBrush(int tool, int brush, int action, float size, float alpha, float centerX, float centerY) { }
    public static void setFilterStrength(int tool, float strength) { }
    public static void setParamBling(int tool, int strength, int speed) { }
    public static void setBrightNess(int tool, float brightness) { }
    public static void setParamGlitter(int tool, float strength, float density, float speed) { }
    public static void setParamAmbience(int tool, float rotate, float scale, float transX, float transY) { }
    public static void setParamBeautyGPU(int tool, int type, float level) { }
    public static void setParamGpuFacialShape(int tool, float eyeEnlarge, float eyeDistance, float noseSlim, float faceSlim, float chinLength,
                                              float foreheadHeight, float mouthSize, float jawWidth, float lipThickness) { }
    public static void setParamFaceTune(int tool, int type, float level) { }
    public static void setParamColorAdjust(int tool, int type, float[] values) { }
    public static void setParamMakeup(int tool, int type, String path, float strength, boolean local, boolean encrypt,
                                      float left, float top, float width, float height) { }
    public static void setParamTaller(int tool, float a, float b, float c) { }
    public static void setParamBulge(int tool, float x, float y, float radius, float strength) { }
    public static void setParamDeform(int tool, int mode, int direction, float intensity, float radius, float x, float y) { }
    public static void setParamDistort(int tool, int mode, float strength) { }
    public static void setParamFitness(int tool, float strength, float[] params) { }
    public static void setParamTransition(int tool, int mode, float strength, float centerX, float centerY, float angle,
                                          float width, float height, float feather) { }
    public static void setStkPlayPause(int tool, boolean playing) { }
    public static void setStkShowIndex(int tool, int[] indices) { }
    public static void setRenderScaleType(int type) { }
    public static void setContentSize(int width, int height) { }
    public static void setFrameTime(long time) { }
    public static void procFaceInfo(int count, float[] rects, float[] marks, float[] euler, float[] marks3d, float[] trans,
                                    float[] iris, int width, int height, int orientation) { }
    public static void setNormalizedFaceInfo(NativeFaceInfo face) { }
    public static void compareSrc(boolean compare) { }
    public static void setCaptureFilpX(boolean flip) { }
    public static void setLogLevel(int level) { }
    public static void setSrcType(int type) { }
    public static void setCameraTexture(int texture, boolean mirror) { }
    public static void setCameraSize(int width, int height) { }
    public static void setCameraParam(int type, boolean value) { }
    public static void setCameraData(byte[] data, int width, int height, int rotation, boolean mirror) { }
    public static void setClipROI(int x, int y, int width, int height) { }
    public static void setSurfaceROI(int x, int y, int width, int height) { }
    public static void setScreenBgColor(int color) { }
}
