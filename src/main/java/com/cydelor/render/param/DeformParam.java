/*
 * Made by ParamFactory for both type 117 and type 133; mode, direction, intensity, radius and a
 * point.
 */
package com.cydelor.render.param;

import android.graphics.PointF;

public class DeformParam extends BaseParam {
    public int mode;
    public int direction;
    public float intensity;
    public float radius;
    public PointF point;
}
