package com.cydelor.render.param;

/**
 * Faces found in one frame, in the arrays the native engine reads.
 */
public class FaceInfo2 {
    public int faceCount;
    public float[] faceRect;
    public float[] marks;
    public float[] euler;
    public float[] marks3d;
    public float[] transMatrix;
    public float[] irisMarks;
    public int width;
    public int height;
    public int orientation;
}
