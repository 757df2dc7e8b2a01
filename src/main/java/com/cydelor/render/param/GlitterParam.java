/*
 * Made by ParamFactory for type 113; brush fields plus strength, density and speed.
 */
package com.cydelor.render.param;

public class GlitterParam extends MaskBrushParam {
    public float strength;
    public float density;
    public float speed;
}
