/*
 * Made by ParamFactory for type 116; a beauty type code and a level.
 */
package com.cydelor.render.param;

public class GpuBeautyParam extends BaseParam {
    public int beautyType;
    public float level;
}
