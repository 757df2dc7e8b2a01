package com.cydelor.render.param;

/**
 * showIndices is sent once and then cleared; playStateChanged likewise sends playing once.
 */
public class StickerParam extends BaseParam {
    public boolean playStateChanged;
    public boolean playing;
    public int[] showIndices;
}
