/*
 * Made by ParamFactory for type 109; a mode code and a strength.
 */
package com.cydelor.render.param;

public class DistortParam extends BaseParam {
    public int mode;
    public float strength;
}
