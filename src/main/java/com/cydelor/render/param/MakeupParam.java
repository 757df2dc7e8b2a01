package com.cydelor.render.param;

import android.graphics.RectF;

/**
 * Makeup layers as a chain of faces, each with its type, image, strength and rect.
 */
public class MakeupParam extends BaseParam {
    public MakeupFace makeupFace;

    public MakeupFace getMakeupFace() {
        return makeupFace;
    }

    public static class MakeupFace {
        public int makeupType;
        public String resPath;
        public float strength;
        public RectF faceRect;
        public MakeupFace next;
    }
}
