/*
 * Made by ParamFactory for types 124, 125 and 126; mode, strength, centre, angle, size, feather
 * and scale ratio.
 */
package com.cydelor.render.param;

import android.graphics.PointF;

public class TransitionParam extends BaseParam {
    public int mode;
    public float strength;
    public PointF center;
    public float angle;
    public float width;
    public float height;
    public float feather;
    public float scaleRatio;
}
