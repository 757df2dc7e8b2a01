/*
 * Renders a face sticker scene in one of three modes: a single sticker renderer, four renderers
 * blended into a grid, or a pipeline of stickers swapped in as frames are counted. setSticker
 * reads the scene config, picks the mode, rebuilds the renderer slots and sends a matching filter
 * to the component listener. draw then runs the renderers for each frame, advancing the pipeline
 * first when one is loaded. Face data, size, intensity, beauty levels, visibility and pause are
 * passed on to every non-null slot. Renderers built later take the size last stored by setSize.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.text.TextUtils;

import com.lanrovo.render.engine.callback.StickerCallback;
import com.lanrovo.render.engine.data.PipeLineInfo;
import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.filter.BlendFilter;
import com.lanrovo.render.engine.filter.GridBlendFilter;
import com.lanrovo.render.engine.sticker.StickerStateHelper;
import com.lanrovo.render.engine.util.FilterMapHelper;
import com.lanrovo.render.engine.util.RestoreUtil;
import com.cydelor.common.utils.LogUtil2;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

/**
 * Slots 0 to 3 hold the per-grid renderers, and only slot 0 is used outside four-grid mode.
 * configProcessor is handed to every slot along with the face data.
 */
public class StickerMultiComponent extends BaseRenderComponent {

    private static final String TAG = "y";
    /**
     * The constructor fixes this at four slots. release sets it to null, after which every setter
     * that fans out to the slots returns early.
     */
    private SingleStickerComponent[] stickerRenderers;
    private BlendFilter blender;
    private GridBlendFilter gridBlender;
    /**
     * Each grid renderer draws into this intermediate target before its result is blended. It
     * exists only while a four-grid config is loaded.
     */
    private FBO fourGridFbo;
    private int viewWidth;
    private int viewHeight;
    private String stickerPath;
    private StickerConfigInfo stickerConfig;
    /**
     * Receives each loaded config and the face rectangles, and is passed to every renderer with
     * the face data.
     */
    private StickerStateHelper configProcessor;
    /**
     * Frame counter for pipeline mode. It goes up once per draw and is reset to 0 by setSticker,
     * and also by the last stage's play-finish listener when that stage's repeat is 0.
     */
    private int pipeLineCount;
    private StickerCallback callback;
    private PipeLineInfo[] pipeLineInfos;
    private String[] pipeLineStickerDirs;
    /**
     * Last value given to setFourGridEnabled. When true, the fallback filter is the origin bundle
     * instead of the saved one.
     */
    private boolean fourGridFlag;

    private final static float preEnlargeLevel = StickerConfigInfo.PRE_ENLARGE_LEVEL; //预设大眼
    private final static float preSlimLevel = StickerConfigInfo.PRE_SLIM_LEVEL; //预设瘦脸

    public StickerMultiComponent(Context context) {
        super(context, ComponentType.StickerMulti);
        stickerRenderers = new SingleStickerComponent[4]; //max number of grid
        gridBlender = null;
        fourGridFbo = null;
        viewWidth = 0;
        viewHeight = 0;
        stickerPath = null;
        stickerConfig = null;
        configProcessor = null;
        pipeLineCount = 0;
        pipeLineInfos = null;
        pipeLineStickerDirs = null;
        fourGridFlag = false;
        // init creates only slot 0, so a fresh component draws in single mode before any sticker
        // is set.
        init(context, false);
    }

    @Override
    public void init(Context context, boolean reset) {
        super.init(context, reset);
        // A new helper replaces any previous one, so state loaded from an earlier config is
        // dropped on re-init.
        configProcessor = new StickerStateHelper();
        stickerRenderers[0] = new SingleStickerComponent(context);
    }

    @Override
    public void release() {
        if (null != fourGridFbo) {
            fourGridFbo.uninitFBO();
            fourGridFbo = null;
        }

        if (stickerRenderers != null && stickerRenderers.length > 0) {
            for (int i = 0; i < stickerRenderers.length; i++) {
                if (null != stickerRenderers[i]) {
                    stickerRenderers[i].release();
                    stickerRenderers[i] = null;
                }
            }
            // Once the array is null, the setters that fan out to the slots return early.
            stickerRenderers = null;
        }

        if (null != gridBlender) {
            gridBlender.recycle();
            gridBlender = null;
        }
        if (null != blender) {
            blender.recycle();
            blender = null;
        }
    }

    @Override
    public boolean draw() {
        // Both targets come from the base class, and without either one nothing can be drawn, so
        // the frame fails.
        if (null == outputFbo || null == inputTexture) {
            return false;
        }
        // The pipeline advances before drawing, so a stage whose trigger count equals this frame's
        // count is already in slot 0.
        if (null != stickerConfig && stickerConfig.isPipeLine() && null != pipeLineInfos) {
            advancePipeLine();
        }
        // All intermediate and output sizes follow the input texture, not the stored view size.
        int viewLogicWidth = inputTexture.getWidth();
        int viewLogicHeight = inputTexture.getHeight();
        if (null != stickerConfig && stickerConfig.isFourGrid()) {
            // Four-grid path: each slot renders the input into the shared fourGridFbo, and its
            // output is blended into outputFbo with the slot index. A missing FBO or slot, or a
            // failed draw, aborts the whole frame with false.
            for (int i = 0; i < stickerRenderers.length; i++) {
                if (null == fourGridFbo || null == stickerRenderers[i]) {
                    return false;
                }
                Texture texForRender = inputTexture;
                if (null != stickerRenderers[i]) {
                    fourGridFbo.setTexSize(viewLogicWidth, viewLogicHeight);
                    stickerRenderers[i].setOutputFbo(fourGridFbo);
                    stickerRenderers[i].setInputTexture(texForRender);
                    boolean bDraw4Grid = stickerRenderers[i].draw();
                    if (!bDraw4Grid) {
                        LogUtil2.log(TAG, "four grid draw failed!!!");
                        return false;
                    }
                    texForRender = stickerRenderers[i].getOutputTexture();
                }
                // blend
                if (null == gridBlender) {
                    // Created lazily on the first four-grid frame and kept until release.
                    gridBlender = new GridBlendFilter();
                }
                outputFbo.setTexSize(viewLogicWidth, viewLogicHeight);
                outputFbo.bindFrameBuffer();
                gridBlender.setTexture(texForRender);
                gridBlender.draw(i);
                outputFbo.unbindFrameBuffer();
                // Success is reported once the fourth slot, index 3, has been blended.
                if (3 == i) {
                    return true;
                }

            }
            return false;
        } else {
            // Single path: slot 0 renders straight into outputFbo with no intermediate target.
            if (null != stickerRenderers[0]) {
                Texture texForRender = inputTexture;
                outputFbo.setTexSize(viewLogicWidth, viewLogicHeight);

                stickerRenderers[0].setOutputFbo(outputFbo);
                stickerRenderers[0].setInputTexture(texForRender);
                boolean bDrawSingle = stickerRenderers[0].draw();
                if (!bDrawSingle) {
                    LogUtil2.log(TAG, "single sticker draw failed!!!");
                    return false;
                }

            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean needsPreprocess() {
        return false;
    }

    // switches to the pipeline sticker whose trigger count matches the current frame count
    private void advancePipeLine() {
        PipeLineInfo[] byteBufPipeLine = pipeLineInfos;
        // Example: with trigger counts 0 and 90, stage 0 loads on the first draw and stage 1 on
        // the 91st, because the counter is checked before it is incremented.
        for (int i = 0; i < byteBufPipeLine.length; i++) {
            if (pipeLineCount == byteBufPipeLine[i].conditionBean.count) {
                if (null != stickerRenderers[0]) {
                    stickerRenderers[0].release();
                    stickerRenderers[0] = null;
                }
                SingleStickerComponent tempSticker = null;
                // A stage with no matching directory entry leaves slot 0 empty, so the single-mode
                // draw returns false until a later stage fills it.
                if (pipeLineStickerDirs != null && pipeLineStickerDirs.length > i) {
                    tempSticker = new SingleStickerComponent(context);
                    // The new renderer gets only the stored view size and the stage directory.
                    tempSticker.setSize(viewWidth, viewHeight);
                    tempSticker.setStickerDir(pipeLineStickerDirs[i]);
                }
                if (null != tempSticker) {
                    final PipeLineInfo pipeLine = stickerConfig.getmPipeLineInfos()[i];
                    final int position = i;
                    if (null != stickerRenderers[0]) {
                        stickerRenderers[0].release();
                    }
                    stickerRenderers[0] = tempSticker;
                    // When a stage finishes and its repeat is 0, the last stage resets the counter
                    // to 0 so stages are matched again from the start. Any earlier stage stops
                    // playing instead.
                    stickerRenderers[0].setOnPlayFinishListener(new BaseStickerComponent.OnPlayFinishListener() {
                        @Override
                        public void onPlayFinish() {
                            if (pipeLine.conditionBean.repeat == 0) {
                                if (position == (pipeLineInfos.length - 1)) {
                                    pipeLineCount = 0;
                                } else {
                                    stickerRenderers[0].stopPlay();
                                }
                            }
                        }
                    });
                    // The stage's own config replaces the scene config in the helper, using the
                    // callback kept by setSticker.
                    configProcessor.loadConfig(stickerRenderers[0].getStickerConfig(), callback);
                }
            }
        }
        pipeLineCount++;
    }

    /**
     * Filters only reach the outside through the listener, so with no listener the change is
     * dropped.
     */
    private void applyFilter(Filter filter, int index) {
        if (null == componentListener) {
            return;
        }
        componentListener.onFilterChanged(filter, index);
    }

    /**
     * Setting the same non-empty path again does nothing, and an empty or null path loads the
     * bundled default scene. Steps run in order: load the config into the helper, set the mode
     * fields and FBO, rebuild the slots, tell the listener about four-grid, then apply a filter.
     */
    public void setSticker(String stickerPath, StickerCallback callback) {
        if (!TextUtils.isEmpty(stickerPath) && stickerPath.equals(this.stickerPath)) {
            return;
        }
        // The field keeps the path as given, so an empty path never triggers the early return and
        // the default is reloaded each time.
        this.stickerPath = stickerPath;
        String[] stickerDirs = null;
        String[] filterClassNames = null;
        if (!TextUtils.isEmpty(stickerPath)) {
            // The config lives at path/Scene/Config; for example "a/b" reads "a/b/Scene/Config".
            stickerConfig = new StickerConfigInfo(context, stickerPath + "/" + "Scene/" + "Config");
        } else {
            stickerPath = "sticker/-1000.bundle";
            stickerConfig = new StickerConfigInfo(context, stickerPath + "/" + "Scene/" + "Config");
        }

        this.callback = callback;
        configProcessor.loadConfig(stickerConfig, callback);
        int stickerCount = 1;
        if (null != stickerConfig) {
            // Each mode fills stickerDirs and filterClassNames indexed by slot. Only four-grid
            // mode keeps the grid FBO, which is created and initialised once and reused across
            // four-grid stickers.
            if (stickerConfig.isFourGrid()) {
                filterClassNames = stickerConfig.getFourGridsFilterClassName();
                stickerDirs = stickerConfig.getFourGridsStickerDirs();
                if (null == fourGridFbo) {
                    fourGridFbo = new FBO();
                    fourGridFbo.initFBO();
                }
            } else if (stickerConfig.isPipeLine()) {
                filterClassNames = stickerConfig.getPipeLineFilters();
                stickerDirs = stickerConfig.getPipeLineStickerDirs();
                // advancePipeLine matches these stages against the counter restarted here.
                pipeLineInfos = stickerConfig.getmPipeLineInfos();
                pipeLineCount = 0;
                pipeLineStickerDirs = stickerDirs;
                if (null != fourGridFbo) {
                    fourGridFbo.uninitFBO();
                    fourGridFbo = null;
                }
            } else {
                String ConfigFilterClassName = stickerConfig.getFilterClassName();
                filterClassNames = new String[1];
                filterClassNames[0] = ConfigFilterClassName;
                stickerDirs = new String[1];
                // Single mode uses the scene folder itself as the sticker directory.
                stickerDirs[0] = stickerPath + "/" + "Scene/";
                if (null != fourGridFbo) {
                    fourGridFbo.uninitFBO();
                    fourGridFbo = null;
                }
            }
        }

        // Slots below stickerCount (4 in four-grid mode, otherwise 1) are released and rebuilt
        // with the current size, directory, filter, visibility and pause state. Higher slots are
        // released. The config arrays need an entry for each slot below stickerCount.
        if (null != stickerRenderers && null != stickerDirs) {
            if (stickerConfig.isFourGrid()) {
                stickerCount = 4;
            }
            for (int index = 0; index < stickerRenderers.length; index++) {
                if (index < stickerCount) {
                    if (null != stickerRenderers[index]) {
                        stickerRenderers[index].release();
                        stickerRenderers[index] = null;
                    }
                    stickerRenderers[index] = new SingleStickerComponent(context);
                    stickerRenderers[index].setSize(viewWidth, viewHeight);
                    stickerRenderers[index].setStickerDir(stickerDirs[index]);
                    stickerRenderers[index].setFilterClassName(filterClassNames[index], 0);
                    stickerRenderers[index].setVisible(visible);
                    stickerRenderers[index].setPaused(paused);
                } else if (null != stickerRenderers[index]) {
                    stickerRenderers[index].release();
                    stickerRenderers[index] = null;
                }
            }
        }

        if (null != componentListener) {
            componentListener.onFourGridChanged(stickerConfig.isFourGrid());
        }
        // endsWith is called on the default path, so this holds when the given path is that path
        // or any suffix of it, such as "-1000.bundle". A null or empty path was already replaced
        // by the default above, so it matches too.
        if ("sticker/-1000.bundle".endsWith(stickerPath)) {
            restoreDefaultFilter();
        } else {
            applyConfigFilter(stickerConfig);
        }
    }

    /**
     * Returns one entry per slot but stops at the first empty slot, leaving it and every later
     * entry null. Returns null after release.
     */
    public int[][] getStickerParams() {
        if (null == stickerRenderers) {
            return null;
        }
        int[][] stickerParams = new int[stickerRenderers.length][];
        for (int i = 0; i < stickerParams.length; i++) {
            if (null == stickerRenderers[i]) {
                break;
            }
            stickerParams[i] = stickerRenderers[i].getParams();
        }
        return stickerParams;
    }

    /**
     * Entry i of the argument goes to slot i, so there must be an entry for every non-null slot.
     */
    public void setStickerParams(int[][] stickerParams) {
        if (stickerRenderers == null || stickerRenderers.length <= 0) {
            return;
        }
        for (int i = 0; i < stickerRenderers.length; ++i) {
            if (null != stickerRenderers[i]) {
                stickerRenderers[i].setParams(stickerParams[i]);
            }
        }
    }

    public void setIntensity(float stickerLevel) {
        if (stickerRenderers == null || stickerRenderers.length <= 0) {
            return;
        }
        for (int i = 0; i < stickerRenderers.length; ++i) {
            if (null != stickerRenderers[i]) {
                stickerRenderers[i].setIntensity(stickerLevel);
            }
        }
    }

    public void setFaceData(float[][] rectangles, float[][] angles, float[][] roundnesses, float[][] expressionRates, float[][] landmarks, float[] openess, int frontCamera, int originWidth, int originHeight) {
        this.originWidth = originWidth;
        this.originHeight = originHeight;
        // The helper is updated with the rectangles and the current visibility and face mode
        // before any renderer sees the face data, since each renderer is given the helper as well.
        configProcessor.updateFaces(rectangles, visible, faceMode);

        if (stickerRenderers == null || stickerRenderers.length <= 0) {
            return;
        }
        for (int i = 0; i < stickerRenderers.length; ++i) {
            if (null != stickerRenderers[i]) {
                stickerRenderers[i].setFaceData(rectangles, angles, roundnesses, expressionRates, landmarks, openess, frontCamera, originWidth, originHeight, configProcessor);
            }
        }
    }

    public void setSize(int width, int height) {
        if (stickerRenderers == null || stickerRenderers.length <= 0) {
            return;
        }
        for (int i = 0; i < stickerRenderers.length; ++i) {
            if (null != stickerRenderers[i]) {
                stickerRenderers[i].setSize(width, height);
            }
        }
        // The size is stored only while the slot array exists. Renderers later built in setSticker
        // and advancePipeLine read it.
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void setEnlargeLevel(float enlargeLevel) {
        if (stickerRenderers == null || stickerRenderers.length <= 0) {
            return;
        }
        for (int i = 0; i < stickerRenderers.length; ++i) {
            if (null != stickerRenderers[i]) {
                stickerRenderers[i].setEnlargeLevel(enlargeLevel);
            }
        }
    }

    public void setSlimLevel(float slimLevel) {
        if (stickerRenderers == null || stickerRenderers.length <= 0) {
            return;
        }
        for (int i = 0; i < stickerRenderers.length; ++i) {
            if (null != stickerRenderers[i]) {
                stickerRenderers[i].setSlimLevel(slimLevel);
            }
        }
    }

    public void setFourGridEnabled(boolean isFourGrid) {
        if (stickerRenderers == null || stickerRenderers.length <= 0) {
            return;
        }
        for (int i = 0; i < stickerRenderers.length; ++i) {
            if (null != stickerRenderers[i]) {
                stickerRenderers[i].setFourGridEnabled(isFourGrid);
            }
        }
        // Stored for the fallback filter choice in restoreDefaultFilter and applyConfigFilter.
        fourGridFlag = isFourGrid;
    }

    public void reset() {
        if (stickerRenderers == null || stickerRenderers.length <= 0) {
            return;
        }
        for (int i = 0; i < stickerRenderers.length; ++i) {
            if (null != stickerRenderers[i]) {
                stickerRenderers[i].reset();
            }
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // The base flag is set first because setSticker copies it onto newly built slots.
        super.setVisible(visible);
        if (stickerRenderers == null || stickerRenderers.length <= 0) {
            return;
        }
        for (int i = 0; i < stickerRenderers.length; ++i) {
            if (null != stickerRenderers[i]) {
                stickerRenderers[i].setVisible(visible);
            }
        }
    }

    @Override
    public void setPaused(boolean isPause) {
        // As with visibility, setSticker copies the base flag onto newly built slots.
        super.setPaused(isPause);
        if (stickerRenderers == null || stickerRenderers.length <= 0) {
            return;
        }
        for (int i = 0; i < stickerRenderers.length; ++i) {
            if (null != stickerRenderers[i]) {
                stickerRenderers[i].setPaused(isPause);
            }
        }
    }

    // origin filter when the four-grid flag is set, otherwise the last saved filter
    private void restoreDefaultFilter() {
        // Example: with the flag false and an empty saved filter, filterTex stays null and the
        // listener is sent a null filter.
        String lastFilterBundle = "filters/origin/origin";
        if (!fourGridFlag) {
            lastFilterBundle = RestoreUtil.getFilter(context);
        }
        Filter filterTex = null;
        if (!TextUtils.isEmpty(lastFilterBundle)) {
            filterTex = new Filter(context, lastFilterBundle);
        }
        applyFilter(filterTex, 0);
    }

    private void applyConfigFilter(StickerConfigInfo stickerConfig) {
        // Four-grid stickers send a null filter, since their filters are set per slot in
        // setSticker. Otherwise the config's filter is looked up by path, or, when it names none,
        // the same fallback as restoreDefaultFilter is used.
        if (stickerConfig.isFourGrid()) {
            applyFilter(null, 0);
        } else {
            Filter filterTex = null;
            String configFilter = stickerConfig.getFilterClassName();
            if (TextUtils.isEmpty(configFilter)) {
                String lastFilterBundle = "filters/origin/origin";

                if (!fourGridFlag) {
                    lastFilterBundle = RestoreUtil.getFilter(context);
                }
                if (!TextUtils.isEmpty(lastFilterBundle)) {
                    filterTex = new Filter(context, lastFilterBundle);
                }
            } else {
                filterTex = FilterMapHelper.getInstance(context).getFilterByPath(configFilter);
            }
            applyFilter(filterTex, 0);
        }
    }
}
