package com.cydelor.render.detect;

import com.cydelor.render.param.ParamNormalizedFace;

/**
 * Face data in the form the native engine reads: the face count and the 106-point marks.
 */
public class NativeFaceInfo {
    public int count;
    public float[] marks106;

    public NativeFaceInfo(ParamNormalizedFace face) {
        count = face.count;
        marks106 = face.marks106;
    }
}
