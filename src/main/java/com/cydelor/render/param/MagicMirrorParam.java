/*
 * Made by ParamFactory for type 138; arrays of offsets, scales and rotations.
 */
package com.cydelor.render.param;

public class MagicMirrorParam extends BaseParam {
    public float[] offsets;
    public float[] scales;
    public float[] rotations;
}
