// Stand-in for the sticker SDK's native face-shape engine (not rebuilt here): faces keep their shape.
package com.cydelor.stickersdk.facialshape;

import android.content.Context;

import com.lanrovo.render.engine.bean.FacialShapeLevel;

public class FacialShapeEngine {

    public FacialShapeEngine(Context context, int width, int height) {
    }

    public void process(int inputTexture, int outputTexture, FacialShapeLevel level, float[] marks, int faceCount) { }
    public void release() { }
}
