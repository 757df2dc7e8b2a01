/*
 * Made by ParamFactory for type 114; uses only the inherited brush fields.
 */
package com.cydelor.render.param;

public class HaloParam extends MaskBrushParam {
}
