// Stand-in for the render engine's sticker renderer (not rebuilt here): it draws no sticker, so its
// output is its input; it keeps the settings it is given.
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.sticker.StickerStateHelper;

public class SingleStickerComponent {
    private final Context context;
    private Texture inputTexture;
    private String stickerDir;
    private StickerConfigInfo config;
    private int[] params;

    public SingleStickerComponent(Context context) {
        this.context = context;
    }

    public void setInputTexture(Texture texture) {
        inputTexture = texture;
    }

    public boolean draw() {
        return inputTexture != null;
    }

    public Texture getOutputTexture() {
        return inputTexture;
    }

    public void setStickerDir(String dir) {
        stickerDir = dir;
        config = null;
    }

    /**
     * The Config file of the sticker's directory.
     */
    public StickerConfigInfo getStickerConfig() {
        if (config == null && stickerDir != null) {
            config = new StickerConfigInfo(context, stickerDir + (stickerDir.endsWith("/") ? "" : "/") + "Config");
        }
        return config;
    }

    public int[] getParams() {
        return params;
    }

    public void setParams(int[] params) {
        this.params = params;
    }

    public void setOutputFbo(FBO fbo) { }
    public void setSize(int width, int height) { }
    public void setOnPlayFinishListener(BaseStickerComponent.OnPlayFinishListener listener) { }
    public void stopPlay() { }
    public void setFilterClassName(String name, int index) { }
    public void setVisible(boolean visible) { }
    public void setPaused(boolean paused) { }
    public void setIntensity(float intensity) { }
    public void setFaceData(float[][] rectangles, float[][] angles, float[][] roundnesses, float[][] expressionRates, float[][] landmarks,
                            float[] openess, int frontCamera, int originWidth, int originHeight, StickerStateHelper helper) { }
    public void setEnlargeLevel(float level) { }
    public void setSlimLevel(float level) { }
    public void setFourGridEnabled(boolean fourGrid) { }
    public void release() { }
    public void reset() { }
}
