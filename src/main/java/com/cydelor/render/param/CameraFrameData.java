package com.cydelor.render.param;

/**
 * One YUV camera frame waiting to be drawn.
 */
public class CameraFrameData {
    public byte[] data;
    public int width;
    public int height;
    public int rotation;
    public boolean mirror;
}
