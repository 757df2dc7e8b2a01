/*
 * Made by ParamFactory for type 112; uses only the inherited brush fields.
 */
package com.cydelor.render.param;

public class SkinColorParam extends MaskBrushParam {
}
