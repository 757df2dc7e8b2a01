/*
 * Made by ParamFactory for type 111; a tune type code and a level.
 */
package com.cydelor.render.param;

public class FaceTuneParam extends BaseParam {
    public int tuneType;
    public float level;
}
