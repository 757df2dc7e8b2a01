/*
 * Made by ParamFactory for type 120; holds rotation, scale and x/y translation.
 */
package com.cydelor.render.param;

public class AmbientParam extends BaseParam {
    public float rotate;
    public float scale;
    public float transX;
    public float transY;
}
