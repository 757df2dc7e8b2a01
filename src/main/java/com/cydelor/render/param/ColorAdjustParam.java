/*
 * Made by ParamFactory for type 134; an adjust type code and a values array.
 */
package com.cydelor.render.param;

public class ColorAdjustParam extends BaseParam {
    public int adjustType;
    public float[] values;

    public float[] getValues() {
        return values;
    }
}
