/*
 * Draws makeup image layers over each detected face on top of the camera or edit image.
 * setMakeupLevels loads up to seven layer images into MakeupTextureCache, each with its own
 * strength and rectangle. setFaceMarks hands over one landmark array per face under a lock that
 * render also holds. render first copies the input texture into the output FBO, then for each face
 * converts its marks (building or resizing the makeup engine on the way) and draws layers 0 to 3
 * one by one and layers 4 to 6 together at layer 4's strength. release frees the engine, textures
 * and copy program and clears the cached size, so the next render builds a fresh engine.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import com.melnetor.gles.ShaderUtil;
import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.program.FilterProgram;
import com.lanrovo.render.engine.util.FilterUtil;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.imageloader.BaseImageLoader;
import com.cydelor.imageloader.ImageLoader;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.stickersdk.facialmakeup.FacialMakeupEngine;

import java.io.File;
import java.io.InputStream;

public class FacialMakeupComponent extends BaseComponent {


    /**
     * Null until the first render whose input has a non-zero size; after that, updateEngineSize
     * creates it and rebuilds it when the size changes.
     */
    private FacialMakeupEngine makeupEngine;

    /**
     * Holds seven layer slots, indexed 0 to 6, that render reads by index.
     */
    private MakeupTextureCache textureCache = new MakeupTextureCache();

    private boolean ready = false;

    /**
     * One landmark array per face, where a null entry means that slot has no face; it is read and
     * written only while holding lock.
     */
    private float[][] faceMarks = null;
    /**
     * Monitor shared by setFaceMarks and render, so the face array cannot be swapped halfway
     * through a frame.
     */
    private Object lock = new Object();

    private ImageLoader imageLoader = null;

    private FilterProgram filterProgram = null;

    /**
     * Size that the current engine was built for; zero means no engine has been built since
     * construction or release.
     */
    private int cachedWidth = 0, cachedHeight = 0, spare = 0;

    public FacialMakeupComponent(Context context) {
        super(context, ComponentType.FacialMakeup);
        init(context, false);
        // Decodes layer images through ImageLoader2, which keeps straight (non-premultiplied)
        // alpha on API 19 and up.
        imageLoader = new ImageLoader2(context.getApplicationContext(), "", false);
    }

    /**
     * Three cases: a non-zero size with nothing cached builds the engine, a zero size or the
     * cached size does nothing, and any other size rebuilds it; e.g. 720x1280 builds once,
     * 720x1280 again is ignored, and 1080x1920 releases and rebuilds.
     */
    public void updateEngineSize(int width, int height) {
        if (!(width == 0 || height == 0) && (cachedWidth == 0 || cachedHeight == 0)) {
            if (makeupEngine == null) {
                makeupEngine = new FacialMakeupEngine(context, width, height);
                ShaderUtil.checkGlError("FacialMakeupEngine init");
            }
            cachedWidth = width;
            cachedHeight = height;
        } else if ((width == 0 || height == 0) || (cachedWidth == width && cachedHeight == height)) {
        }
        else { //宽高变化，重建引擎
            // The engine built for the old size is released before the new one is created, so only
            // one engine exists at a time.
            if (makeupEngine != null) {
                makeupEngine.release();
                makeupEngine = null;
            }
            makeupEngine = new FacialMakeupEngine(context, width, height);
            ShaderUtil.checkGlError("FacialMakeupEngine init");
            cachedWidth = width;
            cachedHeight = height;
        }
    }

    @Override
    public void release() {
        if (makeupEngine != null) {
            makeupEngine.release();
            makeupEngine = null;
        }
        // Zeroing the cached size sends the next updateEngineSize into its first branch, which
        // builds a new engine.
        cachedWidth = 0;
        cachedHeight = 0;

        if (textureCache != null) {
            textureCache.releaseAll();
        }

        if (filterProgram != null) {
            filterProgram.recycle();
            filterProgram = null;
        }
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
    public boolean needsRedraw() {
        return false;
    }

    @Override
    public boolean render() {
        synchronized (lock) {
            if (outputFbo == null || faceMarks == null || !enabled) {
                return false;
            }
            if (!textureCache.hasMakeup) {
                return false;
            }
            // The pass-through program is created lazily on the first frame that actually draws.
            if (filterProgram == null) {
                filterProgram = new FilterProgram(FilterUtil.getEmptyFilter());
            }
            // The input is copied unchanged into the output first, so the makeup passes below
            // composite onto the output texture itself.
            outputFbo.bindFrameBuffer();
            filterProgram.setTexture(inputTexture);
            filterProgram.draw();
            outputFbo.unbindFrameBuffer();

            for (int f = 0; f < faceMarks.length; f++) {
                float[] marks = faceMarks[f];
                if (marks == null) { //没有人脸
                    continue;
                }
                // This has to run before the engine is used: updateEngineSize inside revertMarks
                // is what creates the engine on the first frame.
                marks = revertMarks(marks, inputTexture.getWidth(), inputTexture.getHeight());
                makeupEngine.setFaceMarks(marks);
                // Layers 0 to 3 are drawn in index order, each with its own strength and
                // rectangle, and a later layer draws over an earlier one.
                for (int m = 0; m <= 3; m++) { //0~3 逐个绘制
                    applyMakeupLevel(m, outputFbo.getTexName(), textureCache.getTextureId(m), textureCache.getLevel(m), textureCache.getRect(m));
                }
                // Layers 5 and 6 have no strength of their own here, so when layer 4's level is 0
                // all three are skipped, even if images 5 and 6 are loaded.
                if (textureCache.getLevel(4) > 0) { //4~6 使用 4 的强度一起绘制
                    applyMakeupRects(outputFbo.getTexName(),
                            textureCache.getTextureId(4), textureCache.getRect(4),
                            textureCache.getTextureId(5), textureCache.getRect(5),
                            textureCache.getTextureId(6), textureCache.getRect(6),
                            textureCache.getLevel(4));
                }
            }
            return true;
        }
    }

    /**
     * Skips a negative texture or output id and an exact zero level, then picks the engine call by
     * index; layer 0 gets no rectangle, and an index outside 0 to 3 draws nothing.
     */
    private void applyMakeupLevel(int makeupIndex, int output, int textureId, float level, Rect rect) {
        if (textureId < 0 || output < 0 || level == 0) {
            return;
        }
        switch (makeupIndex) {
            case 0:
                makeupEngine.applyFirstMakeup(output, textureId, level);
                break;
            case 1:
                makeupEngine.applySecondMakeup(output, textureId, level, rect);
                break;
            case 2:
                makeupEngine.applyThirdMakeup(output, textureId, level, rect);
                break;
            case 3:
                makeupEngine.applyFourthMakeup(output, textureId, level, rect);
                break;
        }
    }

    /**
     * The three rectangles are passed in layer order 4, 5, 6. This method does no level check of
     * its own, because render only calls it when layer 4's level is positive.
     */
    private void applyMakeupRects(int output, int texId0, Rect rect0, int texId1, Rect rect1, int texId2, Rect rect2, float level) {
        makeupEngine.applyCombinedMakeup(output, texId0, texId1, texId2, level, new Rect[]{rect0, rect1, rect2});
    }

    /**
     * A null argument leaves every slot unchanged. hasMakeup becomes true when any slot was loaded
     * or just cleared, so it can be true while every level is 0, and then render copies the input
     * but applyMakeupLevel draws no layer.
     */
    public void setMakeupLevels(FacialShapeLevel makeupLevel) {
        if (makeupLevel == null) {
            return;
        }
        boolean hasMakeup = false;
        for (int i = 0; i <= 6; i++) {
            if (textureCache.setMakeupLevel(i, makeupLevel.getMakeupImagePath(i), makeupLevel.getRtMakeupLevel(i), makeupLevel.getRtMakeupRect(i))) {
                hasMakeup = true;
            }
        }
        textureCache.hasMakeup = hasMakeup;
    }

    /**
     * The caller's outer array is stored as is, without copying; null makes render return false
     * until new marks arrive.
     */
    public void setFaceMarks(float[][] faceMarks) {
        synchronized (lock) {
            if (faceMarks == null) {
                this.faceMarks = null;
                return;
            }
            this.faceMarks = faceMarks;
        }
    }

    /**
     * Resizes the engine to the input texture before converting. The conversion takes camera
     * facing, camera versus edit mode and display orientation; null is returned only when the
     * output FBO or face data is missing, which render has already ruled out.
     */
    private float[] revertMarks(float[] marks, int width, int height) {
        updateEngineSize(width, height); //大小没有变化则不会执行
        if (outputFbo != null && faceMarks != null) {
            return DetectUtils.revertProcessMarks(marks, isFrontCamera, !isCameraMode, displayOrientation, width, height);
        }
        return null;
    }

    /**
     * Parallel arrays of seven slots, one per layer, holding the source path, GL texture, decoded
     * bitmap, strength and a rectangle owned by the slot.
     */
    class MakeupTextureCache {
        private Texture textures[] = new Texture[7];
        private Bitmap bitmaps[] = new Bitmap[7];
        private String paths[] = new String[7];
        private float levels[] = new float[7];
        private Rect rects[] = new Rect[7];

        public boolean hasMakeup = false; //是否需要绘制

        /**
         * Returns whether the slot now draws or has just stopped drawing. An empty path with no
         * earlier path returns false, and an empty path after a non-empty one clears the level,
         * texture, bitmap and rectangle and returns true.
         */
        public boolean setMakeupLevel(int makeupIndex, String path, float level, Rect rect) {
            if (TextUtils.isEmpty(path)) {
                if (TextUtils.isEmpty(paths[makeupIndex])) {
                    return false;
                } else {
                    // The stored path is kept, so each later call with an empty path takes this
                    // branch again and keeps returning true.
                    levels[makeupIndex] = 0;
                    if (textures[makeupIndex] != null) {
                        textures[makeupIndex].recycle();
                        textures[makeupIndex] = null;
                        // The bitmap is freed only inside this texture check, so a slot without a
                        // texture keeps whatever bitmap it holds.
                        if (bitmaps[makeupIndex] != null && !bitmaps[makeupIndex].isRecycled()) {
                            bitmaps[makeupIndex].recycle();
                            bitmaps[makeupIndex] = null;
                        }
                    }
                    rects[makeupIndex] = null;
                    return true;
                }
            }
            // The path counts as changed when the slot had no path or a different one; the same
            // path keeps the loaded texture and only updates the level and rectangle.
            boolean pathChanged = TextUtils.isEmpty(paths[makeupIndex]) || !paths[makeupIndex].equals(path);
            paths[makeupIndex] = path;
            if (textures[makeupIndex] != null && pathChanged) {
                textures[makeupIndex].recycle();
                textures[makeupIndex] = null;
                if (bitmaps[makeupIndex] != null && !bitmaps[makeupIndex].isRecycled()) {
                    bitmaps[makeupIndex].recycle();
                    bitmaps[makeupIndex] = null;
                }
            }

            if (textures[makeupIndex] == null) {
                Texture tempTexture = new Texture();
                // API 19 and up decode into a bitmap that is kept alongside the texture; older
                // versions load the texture from a file path instead.
                if (Build.VERSION.SDK_INT >= 19) {
                    bitmaps[makeupIndex] = imageLoader.createBitmapByPath(path);
                    // The new path is already stored, so a retry with the same path finds no
                    // texture and tries to load it again.
                    if (bitmaps[makeupIndex] == null) { //加载失败
                        levels[makeupIndex] = 0;
                        tempTexture.recycle();
                        return false;
                    }
                    tempTexture.load(bitmaps[makeupIndex]);
                } else {
                    // A relative path such as "makeup/lip.png" is copied once to that name under
                    // the cache directory, and later calls reuse the file if it exists.
                    if (!path.startsWith(File.separator)) { //非绝对路径
                        String localPath = context.getCacheDir().getPath() + File.separator + path;
                        if (!FileUtils.isFileExist(localPath)) {
                            FileUtils.saveToFile(localPath, imageLoader.openFileInputStream(path));
                        }
                        path = localPath;
                    }
                    tempTexture.load(path); //拿到文件后进行texture的创建
                }
                // The slot receives the texture only after it has loaded, so a failed decode
                // leaves it null.
                textures[makeupIndex] = tempTexture;
            }
            levels[makeupIndex] = level;
            // The caller's rectangle is copied into a Rect owned by the slot, so later edits to
            // the caller's object do not move the layer; null clears it.
            if (rect != null) {
                if (rects[makeupIndex] == null) {
                    rects[makeupIndex] = new Rect();
                }
                rects[makeupIndex].set(rect);
            } else {
                rects[makeupIndex] = null;
            }
            return true;
        }

        public int getTextureId(int i) {
            if (textures[i] == null) {
                // An empty slot reports texture id 0, not a negative value, so applyMakeupLevel
                // does not filter it out.
                return 0;
            }
            return textures[i].getTexName();
        }

        public Rect getRect(int i) {
            return rects[i];
        }

        public float getLevel(int i) {
            return levels[i];
        }

        /**
         * Frees textures and bitmaps only; paths, levels, rectangles and hasMakeup are left as
         * they were.
         */
        public void releaseAll() {
            for (int i = 0; i < textures.length; i++) {
                if (textures[i] != null) {
                    textures[i].recycle();
                    textures[i] = null;
                }
                if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                }
            }
        }
    }

    /**
     * Overrides decoding so that any failure, exceptions included, yields null, which
     * setMakeupLevel treats as a failed load; the stream is closed whether decoding works or not.
     */
    private class ImageLoader2 extends BaseImageLoader {

        public ImageLoader2(Context context, String path, boolean local) {
            super(context, path, local);
        }

        @Override
        public Bitmap createBitmapByPath(String assetPath) {
            Bitmap bitmap = null;
            InputStream inputStream = null;
            try {
                inputStream = openFileInputStream(assetPath);
                if (inputStream != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The base loader chooses the sample size; BitmapFactory reads a value of 2 as
                    // half the width and half the height.
                    options.inSampleSize = getSampleSize();
                    if (Build.VERSION.SDK_INT >= 19) {
                        // Keeps the colour channels unmultiplied by alpha, so the texture gets
                        // straight alpha.
                        options.inPremultiplied = false;
                    }
                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                }
            } catch (Exception e) {
            } finally {
                closeSilently(inputStream);
            }
            return bitmap;
        }
    }

}
