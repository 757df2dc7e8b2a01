/*
 * Made by ParamFactory for type 118; one float per facial shape adjustment, such as faceSlim,
 * eyeEnlarge and jawWidth.
 */
package com.cydelor.render.param;

public class FacialShapeParam extends BaseParam {
    public float faceSlim;
    public float faceShort;
    public float chinLength;
    public float eyeEnlarge;
    public float eyeDistance;
    public float noseSlim;
    public float mouthSize;
    public float foreheadHeight;
    public float jawWidth;
    public float lipThickness;
}
