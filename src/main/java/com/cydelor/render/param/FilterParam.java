/*
 * Made by ParamFactory for type 107; one strength on top of the inherited resPath.
 */
package com.cydelor.render.param;

public class FilterParam extends BaseParam {
    public float strength;
}
