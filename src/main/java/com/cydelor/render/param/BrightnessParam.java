/*
 * Made by ParamFactory for type 132; carries one brightness value.
 */
package com.cydelor.render.param;

public class BrightnessParam extends BaseParam {
    public float brightness;
}
