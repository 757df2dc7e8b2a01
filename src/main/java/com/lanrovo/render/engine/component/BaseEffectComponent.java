package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.data.StickerConfigInfo;

/**
 * A component that also hears of the surface size, the loaded sticker and the faces found.
 */
public abstract class BaseEffectComponent extends BaseComponent {

    public BaseEffectComponent(Context context, ComponentType type) {
        super(context, type);
    }

    public abstract void onSurfaceSize(int width, int height);

    public abstract void onStickerLoaded(String path, StickerConfigInfo configInfo);

    public abstract void onFaceData(float[][] faceMarks, float[][] skyMarks, float[][] glassEyeMask, float[][] faceMask,
                                    float[][] hairMask, float[] handMask, boolean hasFrontCamera, int faceCount);

    public abstract void onReleased();
}
