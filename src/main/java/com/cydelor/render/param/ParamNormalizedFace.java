package com.cydelor.render.param;

/**
 * Faces with 106 marks each, normalised to the frame.
 */
public class ParamNormalizedFace {
    public int count;
    public float[] marks106;
}
